/*
 * Stores boolean display flags in shared preferences. The instruction flags and the test flags
 * each get one key per numeric id, made by appending the id to a prefix. The storage-permission
 * and privacy flags have one fixed key each.
 */
package www.imxiaoyu.com.musiceditor.core.cache;

import android.app.Activity;

import com.syvivel.common.base.db.BaseSharedPreferences;
import com.syvivel.common.utils.SystemUtils;

public class InstructionsCache extends BaseSharedPreferences {

    /** 说明显示状态 */
    public static final String CACHE_INSTRUCTIONS_STATUS = "CACHE_INSTRUCTIONS_STATUS_";
    /** 存储权限提示 */
    public static final String CACHE_NOT_PERMISSION_STORAGE_STATUS = "CACHE_NOT_PERMISSION_STORAGE_STATUS";
    /** 隐私条款 */
    public static final String CACHE_YINSI_STATUS = "CACHE_YINSI_STATUS_1";
    /** 测试状态 */
    public static final String CACHE_TEST_STATUS_ = "CACHE_TEST_STATUS_";

    /**
     * The key is the prefix plus the id, so id 3 reads "CACHE_INSTRUCTIONS_STATUS_3". An id never
     * set gives true, which means the item should be shown.
     */
    public static boolean getStatus(Activity activity, int id){
        return getBoolean(activity, CACHE_INSTRUCTIONS_STATUS+id, true);
    }

    public static void setStatus(Activity activity, int id, boolean is){
        setBoolean(activity, CACHE_INSTRUCTIONS_STATUS+id, is);
    }

    /**
     * This is the only flag here that defaults to false, and it is read through the app-wide
     * context rather than an Activity.
     */
    public static boolean getPermissionStorageStatus(){
        return getBoolean(SystemUtils.context, CACHE_NOT_PERMISSION_STORAGE_STATUS, false);
    }

    public static void setPermissionStorageStatus(boolean is){
        setBoolean(SystemUtils.context, CACHE_NOT_PERMISSION_STORAGE_STATUS, is);
    }

    /**
     * Defaults to true until setYinsiStatus stores false.
     */
    public static boolean getYinsiStatus(Activity activity){
        return getBoolean(activity, CACHE_YINSI_STATUS, true);
    }

    public static void setYinsiStatus(Activity activity, boolean is){
        setBoolean(activity, CACHE_YINSI_STATUS, is);
    }

    /**
     * Built the same way as getStatus, from CACHE_TEST_STATUS_ plus the id, and it also defaults
     * to true.
     */
    public static boolean getStatusTest(Activity activity, int id){
        return getBoolean(activity, CACHE_TEST_STATUS_+id, true);
    }

    public static void setStatusTest(Activity activity, int id, boolean is){
        setBoolean(activity, CACHE_TEST_STATUS_+id, is);
    }
}
