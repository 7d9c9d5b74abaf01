/*
 * Stores one like count as an int in shared preferences, using the app-wide context. The value is
 * 15 until a different count is saved.
 */
package www.imxiaoyu.com.musiceditor.core.cache;

import com.syvivel.common.base.db.BaseSharedPreferences;
import com.syvivel.common.utils.SystemUtils;

public class LikeCache extends BaseSharedPreferences {
    private static final String CACHE_LIKE_NUM = "CACHE_LIKE_NUM";

    public static int getNum(){
        return getInt(SystemUtils.context, CACHE_LIKE_NUM, 15);
    }

    public static void setNum(int num){
        setInt(SystemUtils.context, CACHE_LIKE_NUM, num);
    }
}
