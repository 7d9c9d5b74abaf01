/*
 * Remembers which index page was last selected, as an int in shared preferences using the app-wide
 * context. It returns 0 when unset.
 */
package www.imxiaoyu.com.musiceditor.core.cache;

import com.syvivel.common.base.db.BaseSharedPreferences;
import com.syvivel.common.utils.SystemUtils;

public class IndexPageCache extends BaseSharedPreferences {

    private static final String CACHE_INDEX_PAGE = "CACHE_INDEX_PAGE";

    public static void setPage(int index){
        setInt(SystemUtils.context, CACHE_INDEX_PAGE, index);
    }

    public static int getPage(){
        return getInt(SystemUtils.context, CACHE_INDEX_PAGE, 0);
    }
}
