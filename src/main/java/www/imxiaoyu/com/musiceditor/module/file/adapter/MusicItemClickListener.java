/*
 * Opens the music menu popup for one file row in browse mode. It keeps the adapter, the File and
 * the row position from bind time. On click it builds a MusicEntity from the path and shows it in
 * a new MusicMenuPopupWindow. It then registers a MusicDeleteListener and a MusicRenameListener,
 * which reach back through this object's fields.
 */
package www.imxiaoyu.com.musiceditor.module.file.adapter;

import android.app.Activity;
import android.view.View;

import java.io.File;

import www.imxiaoyu.com.musiceditor.common.util.MusicUtil;
import com.syvivel.tool.media.entity.MusicEntity;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.MusicMenuPopupWindow;

class MusicItemClickListener implements View.OnClickListener {

    final FileAdapter adapter;
    final File entity;
    /**
     * This is the adapter index when the row was bound, and MusicDeleteListener removes the
     * element at this index.
     */
    final int position;

    MusicItemClickListener(FileAdapter adapter, File entity, int position) {
        this.adapter = adapter;
        this.entity = entity;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        MusicEntity musicEntity = MusicUtil.initMusicEntity(entity.getPath());
        Activity activity = adapter.getActivity();
        MusicMenuPopupWindow musicMenuPopupWindow = new MusicMenuPopupWindow(activity);
        musicMenuPopupWindow.showMusic(musicEntity);
        MusicDeleteListener musicDeleteListener = new MusicDeleteListener(MusicItemClickListener.this);
        musicMenuPopupWindow.setOnDeleteListener(musicDeleteListener);
        MusicRenameListener musicRenameListener = new MusicRenameListener(MusicItemClickListener.this);
        musicMenuPopupWindow.setOnRenameListener(musicRenameListener);
    }
}
