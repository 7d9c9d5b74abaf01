package www.imxiaoyu.com.musiceditor.module.file;

import android.view.View;
import android.widget.CheckBox;

import java.io.File;

class FileAllScanActivity$2$8 implements View.OnClickListener {
    
    final FileAllScanActivity$2 this$1;
    
    final CheckBox val$cbSelect;
    
    final File val$entity;
    
    FileAllScanActivity$2$8(FileAllScanActivity$2 fileallscanactivity$2, CheckBox checkbox, File file) {
        super();
        this$1 = fileallscanactivity$2;
        val$cbSelect = checkbox;
        val$entity = file;
    }

    @Override
    public void onClick(View v) {
        // Flips the box by hand, so a click on this view toggles it.
        if(val$cbSelect.isChecked()) {
            val$cbSelect.setChecked(false);
        } else {
            val$cbSelect.setChecked(true);
        }
        // The selection follows the state after the flip: checked adds the path, unchecked removes
        // it.
        if(val$cbSelect.isChecked()) {
            FileEvent.addFile(val$entity.getPath());
        } else {
            FileEvent.removeFile(val$entity.getPath());
        }
    }
}
