package www.imxiaoyu.com.musiceditor.module.index;

import java.util.List;

import www.imxiaoyu.com.musiceditor.core.event.base.BaseEvent;

/**
 * 消息收发处理类
 */
public class IndexEvent extends BaseEvent {

    /**
     * Each code must match a branch in IndexActivity.onMainEvent. 1018 is not among the codes
     * handled there.
     */
    public static void toMusicList(int sourceId){
        sendEvent(1001,sourceId);
    }

    public static void updateHistoryStatus(){
        sendEvent(1006,null);
    }

    public static void shareMusic(String musicOriginPath){
        sendEvent(1004,musicOriginPath);
    }

    public static void shareVideo(String videoOriginPath){
        sendEvent(1003,videoOriginPath);
    }

    public static void shareMusicList(List<String> musicOriginPaths){
        sendEvent(1005,musicOriginPaths);
    }

    //前往首页
    public static void goIndex(){
        sendEvent(1018,null);
    }

}
