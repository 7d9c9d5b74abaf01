/*
 * Delete callback for the music menu popup: it removes the adapter element at the position that
 * its MusicItemClickListener captured at bind time.
 */
package www.imxiaoyu.com.musiceditor.module.file.adapter;

import android.view.View;

class MusicDeleteListener implements View.OnClickListener {

    final MusicItemClickListener listener;

    MusicDeleteListener(MusicItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        listener.adapter.removeElement(listener.position);
    }
}
