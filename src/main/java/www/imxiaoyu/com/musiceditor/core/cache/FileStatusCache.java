/*
 * Saves and restores one FileStatusEntity as JSON in shared preferences, using the Activity
 * context.
 */
package www.imxiaoyu.com.musiceditor.core.cache;

import android.app.Activity;

import com.google.gson.Gson;
import com.syvivel.common.base.db.BaseSharedPreferences;

import www.imxiaoyu.com.musiceditor.module.index.entity.FileStatusEntity;

public class FileStatusCache extends BaseSharedPreferences {

    private static final String CACHE_LAST_OPEN_STATUS = "CACHE_LAST_OPEN_STATUS";


    public static void setStatus(Activity activity, FileStatusEntity fileStatusEntity){
        String json = new Gson().toJson(fileStatusEntity);
        setString(activity, CACHE_LAST_OPEN_STATUS, json);
    }

    /**
     * An unset key yields an empty string, which Gson decodes to null. Callers must handle a null
     * result when no status has been saved.
     */
    public static FileStatusEntity getStatus(Activity activity){
        String json = getString(activity, CACHE_LAST_OPEN_STATUS,"");
        return new Gson().fromJson(json, FileStatusEntity.class);
    }
}
