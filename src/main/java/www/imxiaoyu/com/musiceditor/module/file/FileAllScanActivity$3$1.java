package www.imxiaoyu.com.musiceditor.module.file;

import android.os.Handler;
import android.os.Message;

import java.io.File;

/**
 * Handles messages on the looper of the thread that built it: what 0 sets the status text, and
 * what 1 appends a found file.
 */
class FileAllScanActivity$3$1 extends Handler {
    
    final FileAllScanActivity$3 this$1;
    
    FileAllScanActivity$3$1(FileAllScanActivity$3 fileallscanactivity$3) {
        super();
        this$1 = fileallscanactivity$3;
    }

    @Override
    public void handleMessage(Message msg) {
        // Hits of a scan that a newer one replaced are dropped.
        if (this$1.this$0.scanTask != this$1) {
            return;
        }
        if (msg.what == 0) {
            String str = (String) msg.obj;
            this$1.this$0.setShowTxt(str);
        }
        if (msg.what == 1) {
            String str = (String) msg.obj;
            this$1.this$0.adapter.addElement(new File(str));
        }
    }
}
