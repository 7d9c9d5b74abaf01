package www.imxiaoyu.com.musiceditor.module.file;

import android.view.View;

import com.ss.android.socialbase.appdownloader.b._u6dfu6e0u6dfu6e5u6e6;

import java.io.File;

/**
 * Row click that hands the file's path to FileEvent.manyCallback.
 */
class FileAllScanActivity$2$13 implements View.OnClickListener {

    final FileAllScanActivity$2 this$1;
    final File val$entity;

    FileAllScanActivity$2$13(FileAllScanActivity$2 fileAllScanActivity$2, File file) {
        this.this$1 = fileAllScanActivity$2;
        this.val$entity = file;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        String  state = "\u06e7\u06e0\u06e7";
        File file = null;
        String path = null;
        while(true){
            // Each pass runs one step and stores the next key. Only the return case leaves the
            // loop.
            switch (_u6dfu6e0u6dfu6e5u6e6._ۣ۟ۧ۟۟_3(state)) {
                case 56443: {
                    return;
                }
                case 1747870: {
                    state = "\u06e4\u06e0\u06e5";
                    // file must already hold val$entity here, or getPath throws
                    // NullPointerException.
                    path = file.getPath();
                    break;
                }
                case 1754414: {
                    state = "\u06e0\u06e6\u06e4";
                    file = this.val$entity;
                    break;
                }
                default: {
                    state = "\u06e4\u06df";
                    FileEvent.manyCallback(path);
                    break;
                }
            }
        }
    }
}
