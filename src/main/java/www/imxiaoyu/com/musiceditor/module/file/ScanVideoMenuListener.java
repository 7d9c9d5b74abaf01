/*
 * Opens a video menu popup for one scanned row. It builds a VideoEntity from the file's path and
 * shows it in a VideoMenuPopupWindow on the adapter's activity, then attaches rename and delete
 * listeners that both hold this object.
 */
package www.imxiaoyu.com.musiceditor.module.file;

import android.view.View;

import java.io.File;

import www.imxiaoyu.com.musiceditor.common.util.VideoUtils;
import com.syvivel.tool.media.entity.VideoEntity;
import www.imxiaoyu.com.musiceditor.module.file.FileAllScanActivity.ScanFileAdapter;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.VideoMenuPopupWindow;

class ScanVideoMenuListener implements View.OnClickListener {
    
    final ScanFileAdapter adapter;
    
    final File entity;
    
    /**
     * The row index that ScanVideoDeleteListener hands to the adapter's removeElement.
     */
    final int position;
    
    ScanVideoMenuListener(ScanFileAdapter adapter, File file, int position) {
        super();
        this.adapter = adapter;
        entity = file;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        VideoEntity videoEntity = VideoUtils.initVideo(entity.getPath());

        VideoMenuPopupWindow menuPopupWindow = new VideoMenuPopupWindow(adapter.getActivity());
        menuPopupWindow.showVideo(videoEntity);
        menuPopupWindow.setOnRenameListener(new ScanVideoRenameListener(this));
        // A fresh delete listener is made on each click, and each one reads this object's
        // position.
        menuPopupWindow.setOnDeleteListener(new ScanVideoDeleteListener(this));
    }
}
