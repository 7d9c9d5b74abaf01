/*
 * Sends this row's file path to FileEvent.singleCallback on click. A state loop does one step per
 * pass, with a static call turning the state string into the case to run. The loop repeats until
 * it reaches the case that returns.
 */
package www.imxiaoyu.com.musiceditor.module.file;

import android.view.View;

import com.ss.android.socialbase.appdownloader.b._u6dfu6e0u6dfu6e5u6e6;

import java.io.File;

import www.imxiaoyu.com.musiceditor.module.file.FileAllScanActivity.ScanFileAdapter;

class ScanSingleCallbackListener implements View.OnClickListener {

    final ScanFileAdapter adapter;
    final File entity;

    ScanSingleCallbackListener(ScanFileAdapter adapter, File file) {
        this.adapter = adapter;
        this.entity = file;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        String  state = "\u06e8\u06e4\u06e5";
        File file = null;
        String path = null;
        while(true){
            switch (_u6dfu6e0u6dfu6e5u6e6._ۣ۟ۧ۟۟_3(state)) {
                case 1749638: {
                    state = "\u06e6\u06e3\u06e6";
                    // file must already hold entity here, or getPath throws
                    // NullPointerException.
                    path = file.getPath();
                    break;
                }
                case 1749825: {
                    return;
                }
                case 1753545: {
                    state = "\u06e2\u06e7\u06e6";
                    // path starts out null, so this case must follow the getPath step for the
                    // callback to receive the row's path.
                    FileEvent.singleCallback(path);
                    break;
                }
                default: {
                    state = "\u06e2\u06e1\u06e5";
                    // Copies entity into file, which the getPath step needs before it can run.
                    file = this.entity;
                    break;
                }
            }
        }
    }
}
