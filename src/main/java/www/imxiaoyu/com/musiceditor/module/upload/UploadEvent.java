/*
 * Defines event code 1007. update broadcasts a BigFileEntity under that code, and
 * UploadActivity.onMainEvent uses it to refresh the matching row.
 */
package www.imxiaoyu.com.musiceditor.module.upload;

import www.imxiaoyu.com.musiceditor.core.event.base.BaseEvent;
import www.imxiaoyu.com.musiceditor.core.http.entity.BigFileEntity;

public class UploadEvent extends BaseEvent {
    public static final int ONFINISH_1 = 1007;


    public static void update(BigFileEntity entity) {
        sendEvent(ONFINISH_1, entity);
    }

}
