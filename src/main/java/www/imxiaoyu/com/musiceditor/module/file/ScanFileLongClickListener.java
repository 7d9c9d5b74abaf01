/*
 * Handles a long press on a scanned-file row. It moves the static FileIndexActivity.openType into
 * its selection counterpart, adds this row's path to the FileEvent selection when the row's type
 * is 1, and then calls FileEvent.switchType.
 */
package www.imxiaoyu.com.musiceditor.module.file;

import android.view.View;

import java.io.File;

import www.imxiaoyu.com.musiceditor.module.file.FileAllScanActivity.ScanFileAdapter;

class ScanFileLongClickListener implements View.OnLongClickListener {
    
    final ScanFileAdapter adapter;
    
    final int finalType;
    
    final File entity;
    
    ScanFileLongClickListener(ScanFileAdapter adapter, int finalType, File file) {
        super();
        this.adapter = adapter;
        this.finalType = finalType;
        entity = file;
    }

    @Override
    public boolean onLongClick(View v) {
        // Move the open type to its selection counterpart (0 -> 1, 2 -> 3)
        if (FileIndexActivity.openType == 0) {
            FileIndexActivity.openType = 1;
        }
        // The first test can only leave 1, which never matches 2, so 0 ends as 1 and never as 3.
        // Values 1 and 3 pass through unchanged.
        if (FileIndexActivity.openType == 2) {
            FileIndexActivity.openType = 3;
        }
        if (finalType == 1) {
            FileEvent.addFile(entity.getPath());
        }
        FileEvent.switchType();
        // The long press is consumed, so no click follows on release.
        return true;
    }
}
