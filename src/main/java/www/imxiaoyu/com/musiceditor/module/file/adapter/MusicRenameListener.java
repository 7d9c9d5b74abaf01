/*
 * Rename callback registered on the music menu popup. It keeps the MusicItemClickListener that
 * created it, and callback receives a name string.
 */
package www.imxiaoyu.com.musiceditor.module.file.adapter;

import com.syvivel.common.impl.OnStringListener;

class MusicRenameListener implements OnStringListener{

    final MusicItemClickListener listener;

    MusicRenameListener(MusicItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void callback(String name) {
    }
}
