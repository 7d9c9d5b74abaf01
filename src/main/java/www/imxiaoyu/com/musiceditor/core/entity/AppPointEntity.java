/*
 * Two separate point balances, plain mutable ints. PointHttp stores an instance parsed from the
 * server reply into UserCache, or a fresh zeroed one when logged out.
 */
package www.imxiaoyu.com.musiceditor.core.entity;

/**
 * 用户积分记录；一个新对象的积分是 0
 */
public class AppPointEntity {
    /**
     * 付费积分
     */
    private int payPoint = 0;
    /**
     * 会员赠送的积分
     */
    private int memberPoint = 0;

    public int getPayPoint() {
        return payPoint;
    }

    public void setPayPoint(int payPoint) {
        this.payPoint = payPoint;
    }

    public int getMemberPoint() {
        return memberPoint;
    }

    public void setMemberPoint(int memberPoint) {
        this.memberPoint = memberPoint;
    }
}
