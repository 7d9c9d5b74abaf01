package www.imxiaoyu.com.musiceditor.core.config;

import com.syvivel.common.utils.Md5Utils;

/**
 * WeChat pay settings and the key that signs the stored member state and the pay token. The
 * values are placeholders to be filled in for a real build, like the other WeChat ids in the code.
 */
public class WeChatConfig {

    private static final String APP_ID = "WECHAT_APP_ID";
    private static final String PARTNER_ID = "WECHAT_PARTNER_ID";
    private static final String MD5_KEY_V1 = "MD5_KEY_V1";

    /** 微信开放平台的 AppID */
    public static String getAppId() {
        return APP_ID;
    }

    /** 商户号 */
    public static String getPartnerId() {
        return PARTNER_ID;
    }

    /** Appended to the signed text before hashing. */
    public static String getMd5KeyV1() {
        return MD5_KEY_V1;
    }

    /** 32 位小写 MD5 */
    public static String md5Password(String str) {
        return Md5Utils.getLower32(str);
    }
}
