/*
 * Keeps the adapter and the row's File so that a click can build a popup on the adapter's
 * activity. The File object is stored rather than its path string, and its path is read only when
 * the click happens.
 */
package www.imxiaoyu.com.musiceditor.module.file;

import android.view.View;

import java.io.File;

import www.imxiaoyu.com.musiceditor.module.file.FileAllScanActivity.ScanFileAdapter;
import www.imxiaoyu.com.musiceditor.module.tool.video.popup.VideoPlayPopupWindow;

/**
 * Plays this row's file in a new popup on every click, using the file's path.
 */
class ScanVideoPlayListener implements View.OnClickListener {
    
    final ScanFileAdapter adapter;
    
    final File entity;
    
    ScanVideoPlayListener(ScanFileAdapter adapter, File file) {
        super();
        this.adapter = adapter;
        entity = file;
    }

    @Override
    public void onClick(View v) {

        VideoPlayPopupWindow videoPlayPopupWindow = new VideoPlayPopupWindow(adapter.getActivity());
        videoPlayPopupWindow.playVideo(entity.getPath());
    }
}
