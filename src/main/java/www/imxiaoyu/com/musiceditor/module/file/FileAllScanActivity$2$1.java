package www.imxiaoyu.com.musiceditor.module.file;

import android.view.View;

import java.io.File;

import www.imxiaoyu.com.musiceditor.module.index.popup_window.MusicPlayPopupWindow;

/**
 * Plays this row's music file in a new popup on every click of its icon.
 */
class FileAllScanActivity$2$1 implements View.OnClickListener {

    final FileAllScanActivity$2 this$1;

    final File val$entity;

    FileAllScanActivity$2$1(FileAllScanActivity$2 fileallscanactivity$2, File file) {
        super();
        this$1 = fileallscanactivity$2;
        val$entity = file;
    }

    @Override
    public void onClick(View v) {
        MusicPlayPopupWindow musicPlayPopupWindow = new MusicPlayPopupWindow(this$1.getActivity());
        musicPlayPopupWindow.musicPlay(val$entity.getPath());
    }
}
