/*
 * Plain data holder for one price option: a product name, a memberTime value, a payType code and
 * two integer prices, realPrice and ratedPrice. No units or conversions are applied here; every
 * numeric field defaults to 0 and the name to null until set.
 */
package www.imxiaoyu.com.musiceditor.core.http.entity;

public class MemberPriceEntity {

    private String productName;
    private int memberTime;
    private int payType;
    private int realPrice;
    private int ratedPrice;

    public int getMemberTime() {
        return memberTime;
    }

    public int getPayType() {
        return payType;
    }

    public String getProductName() {
        return productName;
    }

    public int getRatedPrice() {
        return ratedPrice;
    }

    public int getRealPrice() {
        return realPrice;
    }

    public void setMemberTime(int memberTime) {
        this.memberTime = memberTime;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setRatedPrice(int ratedPrice) {
        this.ratedPrice = ratedPrice;
    }

    public void setRealPrice(int realPrice) {
        this.realPrice = realPrice;
    }
}
