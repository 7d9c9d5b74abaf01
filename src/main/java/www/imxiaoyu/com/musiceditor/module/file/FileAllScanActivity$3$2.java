package www.imxiaoyu.com.musiceditor.module.file;

import android.os.Message;

import com.syvivel.common.impl.OnStringListener;

class FileAllScanActivity$3$2 implements OnStringListener {
    
    final FileAllScanActivity$3 this$1;
    
    FileAllScanActivity$3$2(FileAllScanActivity$3 fileallscanactivity$3) {
        super();
        this$1 = fileallscanactivity$3;
    }

    /**
     * Posts the progress text as what 0, so the handler applies it on its own thread.
     */
    @Override
    public void callback(String content) {
        Message msg = new Message();
        msg.what = 0;
        msg.obj = content;
        this$1.handlerCallback.sendMessage(msg);
    }
}
