/*
 * Callback that passes a single VideoEntity to the listener.
 */
package www.imxiaoyu.com.musiceditor.common.impl;

import com.syvivel.tool.media.entity.VideoEntity;

public interface OnVideoListener {

    void callback(VideoEntity videoEntity);
}
