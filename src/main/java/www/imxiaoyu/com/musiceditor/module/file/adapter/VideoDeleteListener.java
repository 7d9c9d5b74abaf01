/*
 * Delete callback for the video menu popup: it removes the adapter element at the position that
 * its VideoItemClickListener captured at bind time.
 */
package www.imxiaoyu.com.musiceditor.module.file.adapter;

import android.view.View;

class VideoDeleteListener implements View.OnClickListener {

    final VideoItemClickListener listener;

    VideoDeleteListener(VideoItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        listener.adapter.removeElement(listener.position);
    }
}
