/*
 * Builds a request signature from a parameter map whose keys are sorted, plus a key read from
 * WeChatConfig.
 */
package www.imxiaoyu.com.musiceditor.module.noad;

import android.text.TextUtils;

import com.syvivel.common.utils.Md5Utils;

import java.util.Map;
import java.util.SortedMap;

import www.imxiaoyu.com.musiceditor.core.config.WeChatConfig;

/**
 * 微信支付请求签名
 */
public class WechatSignUtils {

    /**
     * 参数按名字排好序，跳过空值和 sign，拼成 k1=v1&k2=v2&key=密钥，取 MD5 后转大写
     */
    public static String createSign(SortedMap<String, Object> parameters) {
        StringBuilder builder = new StringBuilder();
        // The SortedMap's key order makes the string stable. For example, {b=2, a=1, sign=x}
        // yields a=1&b=2&key=K.
        for (Map.Entry<String, Object> entry : parameters.entrySet()) {
            Object value = entry.getValue();
            // An empty-string value is skipped just like null, so passing a parameter with an
            // empty value is the same as leaving it out.
            if (value == null || TextUtils.isEmpty(value.toString()) || "sign".equals(entry.getKey())) {
                continue;
            }
            builder.append(entry.getKey()).append('=').append(value).append('&');
        }
        builder.append("key=").append(WeChatConfig.getMd5KeyV1());
        return Md5Utils.getLower32(builder.toString()).toUpperCase();
    }
}
