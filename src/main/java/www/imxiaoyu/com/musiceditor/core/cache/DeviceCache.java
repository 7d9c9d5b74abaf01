/*
 * Gives the install a persistent random identifier. It is created on first request and reused
 * after that.
 */
package www.imxiaoyu.com.musiceditor.core.cache;

import android.app.Activity;
import android.text.TextUtils;

import com.syvivel.common.base.db.BaseSharedPreferences;

import java.util.UUID;

public class DeviceCache extends BaseSharedPreferences {

    private static final String CACHE_DEVICE_ID = "CACHE_DEVICE_ID";

    /**
     * A missing or empty stored value makes this generate a random UUID string and save it. Every
     * later call returns that same value until the preference is cleared.
     */
    public static String getDeviceId(Activity activity){
        String result = getString(activity, CACHE_DEVICE_ID, null);
        if(!TextUtils.isEmpty(result)){
            return result;
        }
        // 生成新ID
        result = UUID.randomUUID().toString();
        setString(activity, CACHE_DEVICE_ID, result);
        return result;
    }
}
