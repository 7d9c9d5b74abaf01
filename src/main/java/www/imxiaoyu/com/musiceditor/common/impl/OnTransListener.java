package www.imxiaoyu.com.musiceditor.common.impl;

import com.syvivel.tool.media.entity.MusicEntity;

import java.util.List;

/**
 * Passes a list of MusicEntity items, plus an index move from one position to another.
 */
public interface OnTransListener {

    void onClick(List<MusicEntity> list);

    void onIndex(int type, int from, int to);
}
