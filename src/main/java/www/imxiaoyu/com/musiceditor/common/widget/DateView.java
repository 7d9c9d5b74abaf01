/*
 * Builds a month calendar from layout_date_view: a title, left and right arrows, and a GridView
 * backed by DateAdapter. setMonth rebuilds the whole cell list for the month holding a date and
 * installs a fresh adapter. setDate picks the selected day and shows its month, and the arrows
 * step thisMonth by one month. Cell taps come back through onMyDateClickListener, which selects
 * same-month days and forwards them outward, or flips the month for spill-over days. thisMonth
 * starts null, so setDate or setMonth must run before the arrows or cells are used.
 */
package www.imxiaoyu.com.musiceditor.common.widget;

import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvivel.common.impl.OnDateClickListener;
import com.syvivel.common.utils.DateUtil;
import com.syvivel.common.utils.ViewUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import www.imxiaoyu.com.musiceditor.R;

/**
 * 带有dot标识的日历视图
 */

public class DateView {

    private Context context;

    private View view;

    //日期显示
    private TextView dateTv;

    //月份面板 - 左移动 右移动
    private RelativeLayout monthLeftRly;
    private RelativeLayout monthRightRly;

    private DateAdapter dateAdapter;

    //日期按钮
    private GridView dateGridView;

    //工具插件
    private DateUtil dateUtil = new DateUtil();

    //今天的日期 - 被选中的日期
    private Date today;

    //本月
    private Date thisMonth;

    //数据模型
    private List<DateModel> dateModels = new ArrayList<>();

    private OnDateClickListener onDateClickListener;

    /**
     * Only month numbers are compared; a later or earlier cell from a neighbouring month moves the
     * view instead of selecting a day.
     */
    private OnDateClickListener onMyDateClickListener = new OnDateClickListener() {
        @Override
        public void onClick(Date date) {
            if (date.getMonth() == thisMonth.getMonth()) {
                setDate(date);

                if (onDateClickListener != null) {
                    onDateClickListener.onClick(date);
                }
            } else if (date.getTime() > thisMonth.getTime()) {
                setNextMonth();
            } else if (date.getTime() < thisMonth.getTime()) {
                setLastMonth();
            }

        }
    };

    public DateView(Context context) {
        this.context = context;
        initDateView();
    }

    public View getView() {
        return view;
    }

    public void initDateView() {
        view = ViewUtil.getView(context, R.layout.layout_date_view);

        dateGridView = view.findViewById(R.id.date_gv);

        // This first adapter gets an empty list and a null today, which DateAdapter turns into the
        // current time; setMonth later replaces it.
        dateAdapter = new DateAdapter(context, dateModels, today, onMyDateClickListener);
        dateGridView.setAdapter(dateAdapter);

        monthLeftRly = view.findViewById(R.id.month_left_rly);
        monthRightRly = view.findViewById(R.id.month_right_rly);
        dateTv = view.findViewById(R.id.date_content_tv);

        monthLeftRly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setLastMonth();
            }
        });

        monthRightRly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setNextMonth();
            }
        });
    }

    public void setDate(Date date) {
        // Formatting and parsing back as yyyy-MM-dd drops the time of day, so the adapter's
        // compareTo can match a cell. today is assigned before setMonth so that the new adapter
        // receives it.
        today = DateUtil.string2Date(DateUtil.date2String(new Date(date.getTime()), "yyyy-MM-dd"), "yyyy-MM-dd");
        setMonth(today);
    }

    public void setLastMonth() {
        thisMonth = dateUtil.addMonth(thisMonth, -1);
        setMonth(thisMonth);
    }

    public void setMonth(Date date) {
        // The same round trip with yyyy-MM gives midnight on the first of the month.
        thisMonth = DateUtil.string2Date(DateUtil.date2String(new Date(date.getTime()), "yyyy-MM"), "yyyy-MM");

        dateTv.setText("" + DateUtil.date2String(thisMonth, "yyyy年MM月"));

        // getDay() is 0 for Sunday, so this steps back to the Sunday that starts the first grid
        // row; a month beginning on a Wednesday starts three days early.
        Date countdDate = dateUtil.addDay(new Date(thisMonth.getTime()), thisMonth.getDay() * -1);

        dateModels = new ArrayList<>();
        // Example for a month that starts on a Wednesday and has 31 days: i 0 to 2 are last month
        // and i 3 to 33 are this month. i 34 is added, and i 35 (35 % 7 == 0) breaks, giving 35
        // cells. The i > 8 test keeps the leading days from stopping the loop.
        for (int i = 0; i < 100; i++) {
            DateModel dateModel = new DateModel();
            dateModel.setDate(new Date(countdDate.getTime()));
            dateModel.setHave(false);

            if (countdDate.getMonth() == thisMonth.getMonth()) {
                dateModel.setThisMonth(true);
            } else {
                dateModel.setThisMonth(false);

                if (i > 8 && (i % 7) == 0) {
                    break;
                }
            }

            dateModels.add(dateModel);

            countdDate = dateUtil.addDay(countdDate, 1);
        }

        dateAdapter = new DateAdapter(context, dateModels, today, onMyDateClickListener);
        dateGridView.setAdapter(dateAdapter);
    }

    public void setNextMonth() {
        thisMonth = dateUtil.addMonth(thisMonth, 1);
        setMonth(thisMonth);
    }

    public void setOnClick(OnDateClickListener onClick) {
        this.onDateClickListener = onClick;
        // The adapter's listener reads onDateClickListener at tap time, so the new callback
        // applies without a rebuild.
        dateAdapter.notifyDataSetChanged();
    }
}
