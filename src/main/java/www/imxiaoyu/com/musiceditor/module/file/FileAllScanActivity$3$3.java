package www.imxiaoyu.com.musiceditor.module.file;

import android.os.Message;

import com.syvivel.common.impl.OnStringListener;

class FileAllScanActivity$3$3 implements OnStringListener {
    
    final FileAllScanActivity$3 this$1;
    
    FileAllScanActivity$3$3(FileAllScanActivity$3 fileallscanactivity$3) {
        super();
        this$1 = fileallscanactivity$3;
    }

    /**
     * Posts each matched path as what 1, and the handler appends it to the adapter as a File.
     */
    @Override
    public void callback(String content) {
        Message msg = new Message();
        msg.what = 1;
        msg.obj = content;
        this$1.handlerCallback.sendMessage(msg);
    }
}
