/*
 * Callback that delivers a list of MusicEntity items to the listener.
 */
package www.imxiaoyu.com.musiceditor.common.impl;

import com.syvivel.tool.media.entity.MusicEntity;

import java.util.List;

public interface OnMusicListListener {

    void onCallback(List<MusicEntity> list);
}
