/*
 * Reads and writes one stored oaid string in shared preferences through XyAdUtils.context; the
 * getter returns null when nothing has been saved.
 */
package com.syvivel.xyad.cache;

import com.syvivel.common.base.db.BaseSharedPreferences;
import com.syvivel.xyad.core.XyAdUtils;

public class OaidCache extends BaseSharedPreferences {

    private static final String AD_CACHE_KEY_OAID = "AD_CACHE_KEY_OAID";

    /**
     * 获得本地oaid
     * @return
     */
    public static String getOaid(){
        return getString(XyAdUtils.context,AD_CACHE_KEY_OAID,null);
    }

    /**
     * 设置oaid
     * @param oaid
     */
    public static void setOaid(String oaid){
        setString(XyAdUtils.context,AD_CACHE_KEY_OAID,oaid);
    }
}
