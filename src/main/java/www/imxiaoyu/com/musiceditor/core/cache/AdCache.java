/*
 * Stores one on/off flag for ads in shared preferences, keyed by a fixed string and read through
 * the app-wide context.
 */
package www.imxiaoyu.com.musiceditor.core.cache;

import com.syvivel.common.base.db.BaseSharedPreferences;
import com.syvivel.common.utils.SystemUtils;

public class AdCache extends BaseSharedPreferences {
    private static final String CACHE_AD_JINGZHUN = "CACHE_AD_JINGZHUN";

    /**
     * If nothing has been stored yet this returns true, so the flag counts as on until setStatus
     * writes false.
     */
    public static boolean getStatus(){
        return getBoolean(SystemUtils.context, CACHE_AD_JINGZHUN, true);
    }

    public static void setStatus(boolean is){
        setBoolean(SystemUtils.context, CACHE_AD_JINGZHUN, is);
    }
}
