package www.imxiaoyu.com.musiceditor.module.file;

import android.view.View;

import java.io.File;

import www.imxiaoyu.com.musiceditor.module.file.FileAllScanActivity.ScanFileAdapter;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.MusicPlayPopupWindow;

/**
 * Plays this row's music file in a new popup on every click of its icon.
 */
class ScanMusicIconListener implements View.OnClickListener {

    final ScanFileAdapter adapter;

    final File entity;

    ScanMusicIconListener(ScanFileAdapter adapter, File file) {
        super();
        this.adapter = adapter;
        entity = file;
    }

    @Override
    public void onClick(View v) {
        MusicPlayPopupWindow musicPlayPopupWindow = new MusicPlayPopupWindow(adapter.getActivity());
        musicPlayPopupWindow.musicPlay(entity.getPath());
    }
}
