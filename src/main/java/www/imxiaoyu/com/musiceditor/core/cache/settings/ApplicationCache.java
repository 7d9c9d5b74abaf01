/*
 * Persists one flag recording whether the user has accepted the privacy policy, using the
 * inherited shared-preference helpers under a fixed key.
 */
package www.imxiaoyu.com.musiceditor.core.cache.settings;

import android.content.Context;

import com.syvivel.common.base.db.BaseSharedPreferences;

/**
 * @Description: 应用缓存
 */
public class ApplicationCache extends BaseSharedPreferences {

    private static final String CACHE_APP_IS_AGREE_POLICY = "CACHE_APP_IS_AGREE_POLICY";

    /**
     * 是否同意隐私协议
     * @param context 上下文
     * @return true已经同意
     */
    public static boolean isAgreePolicy(Context context) {
        // Passes false as the default, so a fresh install reads as not agreed.
        return getBoolean(context, CACHE_APP_IS_AGREE_POLICY, false);
    }

    /**
     * 设置已同意隐私协议
     * @param context 上下文
     */
    public static void setAgreePolicy(Context context) {
        setBoolean(context, CACHE_APP_IS_AGREE_POLICY, true);
    }

}
