/*
 * A read-only set of seven String values for a payment call, each with a getter and none with a
 * setter. Nothing here assigns them, so each getter returns null until the object is filled from
 * outside the class.
 */
package www.imxiaoyu.com.musiceditor.module.member.entity;

/**
 * 微信支付订单（服务器返回，用于调起微信支付）
 */
public class Order1Entity {
    //应用 id
    private String appId;
    //商户号
    private String partnerid;
    //预支付交易会话 id
    private String prepayid;
    //扩展字段
    private String packageVal;
    //随机字符串
    private String nonceStr;
    //时间戳
    private String timeStamp;
    //签名
    private String sign;

    public String getAppId() {
        return appId;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getPackageVal() {
        return packageVal;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    /**
     * The timestamp is kept as text, so callers pass it on as is with no numeric conversion.
     */
    public String getTimeStamp() {
        return timeStamp;
    }

    public String getSign() {
        return sign;
    }
}
