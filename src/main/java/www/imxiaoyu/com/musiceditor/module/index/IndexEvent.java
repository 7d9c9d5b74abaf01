/*
 * Static senders that each post one BaseEvent code with its payload through sendEvent;
 * IndexActivity.onMainEvent handles these codes.
 */
package www.imxiaoyu.com.musiceditor.module.index;

import java.util.List;

import www.imxiaoyu.com.musiceditor.core.event.base.BaseEvent;

/**
 * 消息收发处理类
 */
public class IndexEvent extends BaseEvent {

    /**
     * Each code must match a branch in IndexActivity.onMainEvent. EVENT_GO_INDEX is not among the codes
     * handled there.
     */
    public static void toMusicList(int sourceId){
        // sourceId becomes the tab index passed to doSwitch; the sniff import sends 5.
        sendEvent(EVENT_GOTO_MUSIC_LIST,sourceId);
    }

    public static void updateHistoryStatus(){
        // The payload is null; the handler ignores data for this code.
        sendEvent(EVENT_UPDATE_INDEX_HISTORY_LIST,null);
    }

    public static void shareMusic(String musicOriginPath){
        sendEvent(EVENT_GOTO_SHARE_MUSIC,musicOriginPath);
    }

    public static void shareVideo(String videoOriginPath){
        sendEvent(EVENT_GOTO_SHARE_VIDEO,videoOriginPath);
    }

    public static void shareMusicList(List<String> musicOriginPaths){
        // The handler casts the payload back to a List of String.
        sendEvent(EVENT_GOTO_SHARE_MUSIC_LIST,musicOriginPaths);
    }

    //前往首页
    public static void goIndex(){
        sendEvent(EVENT_GO_INDEX,null);
    }

}
