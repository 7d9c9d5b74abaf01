/*
 * Sends this row's file path to FileEvent.manyCallback on click. The body is a state loop: a
 * static call maps the state string to an int case label, and that case does one step and stores
 * the next state string. The loop repeats until it reaches the case that returns.
 */
package www.imxiaoyu.com.musiceditor.module.file;

import android.view.View;

import com.ss.android.socialbase.appdownloader.b._u6dfu6e0u6dfu6e5u6e6;

import java.io.File;

import www.imxiaoyu.com.musiceditor.module.file.FileAllScanActivity.ScanFileAdapter;

class ScanManyCallbackListener implements View.OnClickListener {

    final ScanFileAdapter adapter;
    final File entity;

    ScanManyCallbackListener(ScanFileAdapter adapter, File file) {
        this.adapter = adapter;
        this.entity = file;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        String  state = "\u06e7\u06e0\u06e7";
        File file = null;
        String path = null;
        while(true){
            switch (_u6dfu6e0u6dfu6e5u6e6._ۣ۟ۧ۟۟_3(state)) {
                case 56443: {
                    return;
                }
                case 1747870: {
                    state = "\u06e4\u06e0\u06e5";
                    // file must already hold entity here, or getPath throws
                    // NullPointerException.
                    path = file.getPath();
                    break;
                }
                case 1754414: {
                    state = "\u06e0\u06e6\u06e4";
                    file = this.entity;
                    break;
                }
                default: {
                    state = "\u06e4\u06df";
                    // path starts out null, so the callback gets a real path only if the getPath
                    // step has already run. That step in turn needs the entity copy made first.
                    FileEvent.manyCallback(path);
                    break;
                }
            }
        }
    }
}
