/*
 * Holds one past order as a flat record. It covers who placed it (user ID and phone), when and
 * from which IP it was created, what was bought (buyType and buyTimeLength), and how it was paid
 * (trade number, pay state, time, IP, token and amount). It has no logic; each getter returns the
 * stored value and each setter stores its argument unchanged, with no trimming.
 */
package www.imxiaoyu.com.musiceditor.core.http.entity;

public class OrderHistoryEntity {

    private int id;

    private String userId;

    private String userPhone;

    /**
     * createTime is a long while payTime is an int, so the two time fields hold different ranges
     * and are set independently.
     */
    private long createTime;

    private String createIp;

    private int buyType;

    private int buyTimeLength;

    private String tradeNo;

    private int payState;

    private int payTime;

    private String payIp;

    private String payToken;

    /**
     * payMoney is a plain int with no unit or scaling applied in this class; it reads 0 until set.
     */
    private int payMoney;

    public int getBuyTimeLength() {
        return buyTimeLength;
    }

    public int getBuyType() {
        return buyType;
    }

    public String getCreateIp() {
        return createIp;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getId() {
        return id;
    }

    public String getPayIp() {
        return payIp;
    }

    public int getPayMoney() {
        return payMoney;
    }

    public int getPayState() {
        return payState;
    }

    public int getPayTime() {
        return payTime;
    }

    public String getPayToken() {
        return payToken;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setBuyTimeLength(int buyTimeLength) {
        this.buyTimeLength = buyTimeLength;
    }

    public void setBuyType(int buyType) {
        this.buyType = buyType;
    }

    public void setCreateIp(String createIp) {
        this.createIp = createIp;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPayIp(String payIp) {
        this.payIp = payIp;
    }

    public void setPayMoney(int payMoney) {
        this.payMoney = payMoney;
    }

    public void setPayState(int payState) {
        this.payState = payState;
    }

    public void setPayTime(int payTime) {
        this.payTime = payTime;
    }

    public void setPayToken(String payToken) {
        this.payToken = payToken;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }
}
