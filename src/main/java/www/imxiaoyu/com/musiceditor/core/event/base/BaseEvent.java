/*
 * Defines integer event codes and a helper that broadcasts them on the process-wide default
 * EventBus. sendEvent wraps a code and a payload in an EventEntity and posts it, so subscribers
 * receive EventEntity and branch on its code. The payload type is not checked, so each receiver
 * must cast data to whatever the sender passed for that code.
 */
package www.imxiaoyu.com.musiceditor.core.event.base;

import org.greenrobot.eventbus.EventBus;

import www.imxiaoyu.com.musiceditor.core.event.entity.EventEntity;

public class BaseEvent {


    /**
     * These codes share the 1001 range with ToolTypeEnum codes but are a separate set; 1007 and
     * 1008 are not defined here.
     */
    public static final int EVENT_GOTO_MUSIC_LIST = 1001;
    public static final int EVENT_GOTO_NO_AD_PAY_FINISH = 1002;
    public static final int EVENT_GOTO_SHARE_VIDEO = 1003;
    public static final int EVENT_GOTO_SHARE_MUSIC = 1004;
    public static final int EVENT_GOTO_SHARE_MUSIC_LIST = 1005;
    public static final int EVENT_UPDATE_INDEX_HISTORY_LIST = 1006;

    public static final int EVENT_FILE_ADD = 1009;
    public static final int EVENT_FILE_REMOVE = 1010;
    public static final int EVENT_FILE_OPEN = 1011;
    public static final int EVENT_FILE_CLOSE = 1012;
    public static final int EVENT_FILE_SWITCH_TYPE = 1013;
    public static final int EVENT_FILE_FINISH = 1014;
    public static final int EVENT_FILE_VIDEO_CALLBACK = 1015;
    public static final int EVENT_FILE_SINGLE_CALLBACK = 1016;
    public static final int EVENT_FILE_MANY_CALLBACK = 1017;
    public static final int EVENT_GO_INDEX = 1018;

    public static final int EVENT_USER_DELETE_SUCCESS = 1019;

    public static void sendEvent(int code, Object data) {
        EventEntity eventEntity = new EventEntity();
        eventEntity.setCode(code);
        eventEntity.setData(data);
        EventBus.getDefault().post(eventEntity);
    }
}
