package www.imxiaoyu.com.musiceditor.core.cache;

import android.content.Context;

import com.syvivel.common.base.db.BaseSharedPreferences;

/**
 * The "a task was running" marker. A tool stores its task name when it starts and removes it when
 * it ends; a name still stored at the next start means the app closed during that task.
 */
public class TaskCache extends BaseSharedPreferences {

    private static final String CACHE_TASK = "CACHE_TASK";

    /**
     * 记录正在处理的任务
     */
    public static void addTask(Context context, String name) {
        setString(context, CACHE_TASK, name);
    }

    /**
     * 任务结束
     */
    public static void removeTask(Context context) {
        setString(context, CACHE_TASK, "");
    }

    /**
     * 是否有未结束的任务
     */
    public static boolean isTask(Context context) {
        String task = getTask(context);
        return task != null && !task.isEmpty();
    }

    /**
     * 未结束任务的名字，没有时为空字符串
     */
    public static String getTask(Context context) {
        return getString(context, CACHE_TASK, "");
    }
}
