/*
 * Announces that a payment has finished by sending event 1002 through BaseEvent.sendEvent, with a
 * flag for success.
 */
package www.imxiaoyu.com.musiceditor.module.member;

import www.imxiaoyu.com.musiceditor.core.event.base.BaseEvent;

public class MemberEvent extends BaseEvent {
    public static void payFinish(boolean isPayOk){
        sendEvent(1002, isPayOk);
    }
}
