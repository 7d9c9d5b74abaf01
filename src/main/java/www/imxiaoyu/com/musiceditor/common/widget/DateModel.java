/*
 * Plain holder for one calendar cell: its date, whether it falls in the month being shown, and
 * whether the dot marker should appear.
 */
package www.imxiaoyu.com.musiceditor.common.widget;

import java.util.Date;

class DateModel {
    //日期
    private Date date;

    //是否本月
    private boolean isThisMonth;

    /**
     * isHave drives the dot in DateAdapter; DateView's setMonth sets it false for each cell.
     */
    private boolean isHave;

    public Date getDate() {
        return date;
    }

    public boolean isHave() {
        return isHave;
    }

    public boolean isThisMonth() {
        return isThisMonth;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setHave(boolean have) {
        isHave = have;
    }

    public void setThisMonth(boolean thisMonth) {
        isThisMonth = thisMonth;
    }
}
