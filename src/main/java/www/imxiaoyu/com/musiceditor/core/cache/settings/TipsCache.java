/*
 * Remembers, per caller-supplied key, whether a tips panel is expanded, as one prefixed boolean
 * per key.
 */
package www.imxiaoyu.com.musiceditor.core.cache.settings;

import com.syvivel.common.base.db.BaseSharedPreferences;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.SystemUtils;

/**
 * @Description: 提示版缓存
 */
public class TipsCache extends BaseSharedPreferences {

    private static final String CACHE_TIPS_IS_OPEN = "CACHE_TIPS_IS_OPEN";

    /**
     * 是否打开界面
     */
    public static boolean isOpen(String key) {
        // For example, "intro" becomes "CACHE_TIPS_IS_OPEN_intro"; true is the default, so unseen
        // panels start open.
        key = StrUtils.format("{}_{}", CACHE_TIPS_IS_OPEN, key);
        return getBoolean(SystemUtils.context, key, true);
    }

    /**
     * 设置界面是否展开
     * @param isOpen
     */
    public static void setIsOpen(String key, boolean isOpen) {
        // Must build the same prefixed key as isOpen, or the saved state is never read back.
        key = StrUtils.format("{}_{}", CACHE_TIPS_IS_OPEN, key);
        setBoolean(SystemUtils.context, key, isOpen);
    }

}
