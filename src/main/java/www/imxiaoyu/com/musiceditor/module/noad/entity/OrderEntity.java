/*
 * Two read-only strings with no setters. The getters return null until the object is filled from
 * outside the class.
 */
package www.imxiaoyu.com.musiceditor.module.noad.entity;

/**
 * 去广告订单（服务器返回）
 */
public class OrderEntity {
    //预支付交易会话 id
    private String prepay_id;
    //支付授权码
    private String pay_token;

    public String getPrepay_id() {
        return prepay_id;
    }

    public String getPay_token() {
        return pay_token;
    }
}
