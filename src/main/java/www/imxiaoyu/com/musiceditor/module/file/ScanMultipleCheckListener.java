/*
 * Flips a row's checkbox on click and mirrors the new state into the FileEvent selection. The
 * file's path is added when the box ends up checked and removed when it ends up unchecked.
 */
package www.imxiaoyu.com.musiceditor.module.file;

import android.view.View;
import android.widget.CheckBox;

import java.io.File;

import www.imxiaoyu.com.musiceditor.module.file.FileAllScanActivity.ScanFileAdapter;

class ScanMultipleCheckListener implements View.OnClickListener {
    
    final ScanFileAdapter adapter;
    
    final CheckBox cbSelect;
    
    final File entity;
    
    ScanMultipleCheckListener(ScanFileAdapter adapter, CheckBox checkbox, File file) {
        super();
        this.adapter = adapter;
        cbSelect = checkbox;
        entity = file;
    }

    @Override
    public void onClick(View v) {
        if(cbSelect.isChecked()) {
            cbSelect.setChecked(false);
        } else {
            cbSelect.setChecked(true);
        }
        // The box is read again after the flip, so the selection follows the state just set, not
        // the state before the click.
        if(cbSelect.isChecked()) {
            FileEvent.addFile(entity.getPath());
        } else {
            FileEvent.removeFile(entity.getPath());
        }
    }
}
