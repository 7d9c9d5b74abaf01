/*
 * Click-style callback that passes one MusicEntity through onClick.
 */
package www.imxiaoyu.com.musiceditor.common.impl;

import com.syvivel.tool.media.entity.MusicEntity;

public interface OnMusicListener {

    void onClick(MusicEntity musicEntity);

}
