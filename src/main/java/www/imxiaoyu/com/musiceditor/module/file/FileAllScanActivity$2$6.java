package www.imxiaoyu.com.musiceditor.module.file;

import android.view.View;

import java.io.File;

import www.imxiaoyu.com.musiceditor.module.tool.video.popup.VideoPlayPopupWindow;

/**
 * Plays this row's file in a new popup on every click, using the file's path.
 */
class FileAllScanActivity$2$6 implements View.OnClickListener {
    
    final FileAllScanActivity$2 this$1;
    
    final File val$entity;
    
    FileAllScanActivity$2$6(FileAllScanActivity$2 fileallscanactivity$2, File file) {
        super();
        this$1 = fileallscanactivity$2;
        val$entity = file;
    }

    @Override
    public void onClick(View v) {

        VideoPlayPopupWindow videoPlayPopupWindow = new VideoPlayPopupWindow(this$1.getActivity());
        videoPlayPopupWindow.playVideo(val$entity.getPath());
    }
}
