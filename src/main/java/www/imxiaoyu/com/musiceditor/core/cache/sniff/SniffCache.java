/*
 * Records per event name whether that event has been removed, as one prefixed boolean that this
 * class can set but never clear.
 */
package www.imxiaoyu.com.musiceditor.core.cache.sniff;

import com.syvivel.common.base.db.BaseSharedPreferences;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.SystemUtils;

/**
 * @Description: 检测缓存
 */
public class SniffCache extends BaseSharedPreferences {

    private static final String CACHE_SNIFF = "CACHE_SNIFF";

    /**
     * 是否已移除
     */
    public static boolean isMove(String event) {
        event = StrUtils.format("{}_{}", CACHE_SNIFF, event);
        // Default false, so an event never passed to setMove reads as not removed.
        return getBoolean(SystemUtils.context, event, false);
    }

    /**
     * 设置是否移除
     */
    public static void setMove(String event) {
        event = StrUtils.format("{}_{}", CACHE_SNIFF, event);
        setBoolean(SystemUtils.context, event, true);
    }

}
