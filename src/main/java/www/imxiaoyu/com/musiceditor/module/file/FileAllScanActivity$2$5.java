package www.imxiaoyu.com.musiceditor.module.file;

import android.view.View;

import java.io.File;

import www.imxiaoyu.com.musiceditor.common.util.VideoUtils;
import com.syvivel.tool.media.entity.VideoEntity;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.VideoMenuPopupWindow;

/**
 * Opens the video menu for this row's file. The rename and delete listeners receive this handler,
 * so they can reach the row's file and position.
 */
class FileAllScanActivity$2$5 implements View.OnClickListener {
    
    final FileAllScanActivity$2 this$1;
    
    final File val$entity;
    
    final int val$position;
    
    FileAllScanActivity$2$5(FileAllScanActivity$2 fileallscanactivity$2, File file, int i) {
        super();
        this$1 = fileallscanactivity$2;
        val$entity = file;
        val$position = i;
    }

    @Override
    public void onClick(View v) {
        VideoEntity videoEntity = VideoUtils.initVideo(val$entity.getPath());

        VideoMenuPopupWindow menuPopupWindow = new VideoMenuPopupWindow(this$1.getActivity());
        menuPopupWindow.showVideo(videoEntity);
        menuPopupWindow.setOnRenameListener(new FileAllScanActivity$2$5$1(this));
        menuPopupWindow.setOnDeleteListener(new FileAllScanActivity$2$5$2(this));
    }
}
