package www.imxiaoyu.com.musiceditor.common.impl;

import com.syvivel.tool.media.entity.MusicEntity;

import java.util.List;

/**
 * Passes a list of MusicEntity items, plus the position, progress and time of the item being
 * converted.
 */
public interface OnTransListener {

    void onClick(List<MusicEntity> list);

    void onIndex(int position, int progress, int time);
}
