/*
 * Rename callback registered on the video menu popup. It keeps the VideoItemClickListener that
 * created it, and callback receives a name string.
 */
package www.imxiaoyu.com.musiceditor.module.file.adapter;

import com.syvivel.common.impl.OnStringListener;

class VideoRenameListener implements OnStringListener{

    final VideoItemClickListener listener;

    VideoRenameListener(VideoItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void callback(String name) {
    }
}
