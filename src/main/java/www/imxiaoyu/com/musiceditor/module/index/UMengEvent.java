/*
 * Reports two counted events to the Umeng analytics SDK through MobclickAgent, each with one
 * "type" attribute supplied by the caller.
 */
package www.imxiaoyu.com.musiceditor.module.index;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class UMengEvent {

    /**
     * 事件：音乐制作后保存操作
     * @param activity
     */
    public static void musicFinish(Activity activity,String fun){
        // Each call builds a new map; the "type" value splits the event counts.
        Map<String,String> map = new HashMap<>();
        map.put("type",fun);
        MobclickAgent.onEvent(activity,"music_finish",map);
    }

    /**
     * 事件：打开APP主页面次数
     * @param activity
     */
    public static void openPageIndex(Activity activity,String type){
        Map<String,String> map = new HashMap<>();
        map.put("type",type);
        MobclickAgent.onEvent(activity,"music_open_page_index",map);
    }


}
