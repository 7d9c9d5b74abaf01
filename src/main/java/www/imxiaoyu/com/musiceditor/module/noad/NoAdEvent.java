/*
 * Provides two static senders on top of BaseEvent.sendEvent: account deletion with no payload, and
 * payment end carrying a Boolean success flag, whose ids NoAdActivity.onMainEvent checks.
 */
package www.imxiaoyu.com.musiceditor.module.noad;

import www.imxiaoyu.com.musiceditor.core.event.base.BaseEvent;

public class NoAdEvent extends BaseEvent {

    private static final int EVENT_DELETE_USER =        1019;      // 用户注销
    private static final int EVENT_PAY_FINISH =         1002;      // 支付结束

    public static void deleteUserSuccess() {
        sendEvent(EVENT_DELETE_USER, null);
    }

    public static void payFinish(boolean isSuccess) {
        sendEvent(EVENT_PAY_FINISH, isSuccess);
    }

}
