package www.imxiaoyu.com.musiceditor.module.file;

import android.view.View;

import java.io.File;

class FileAllScanActivity$2$7 implements View.OnLongClickListener {
    
    final FileAllScanActivity$2 this$1;
    
    final int val$finalType;
    
    final File val$entity;
    
    FileAllScanActivity$2$7(FileAllScanActivity$2 fileallscanactivity$2, int i, File file) {
        super();
        this$1 = fileallscanactivity$2;
        val$finalType = i;
        val$entity = file;
    }

    @Override
    public boolean onLongClick(View v) {
        // Move the open type to its selection counterpart (0 -> 1, 2 -> 3)
        if (FileIndexActivity.openType == 0) {
            FileIndexActivity.openType = 1;
        }
        if (FileIndexActivity.openType == 2) {
            FileIndexActivity.openType = 3;
        }
        // Only a finalType of 1 adds the long-pressed file to the selection before the type
        // switch.
        if (val$finalType == 1) {
            FileEvent.addFile(val$entity.getPath());
        }
        FileEvent.switchType();
        // The long press is consumed, so no click follows on release.
        return true;
    }
}
