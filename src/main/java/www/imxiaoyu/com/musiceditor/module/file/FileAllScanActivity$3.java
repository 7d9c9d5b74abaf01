package www.imxiaoyu.com.musiceditor.module.file;

import android.os.Handler;

import com.syvivel.common.observable.XyCallBack;

import www.imxiaoyu.com.musiceditor.common.util.PathUtil;
import www.imxiaoyu.com.musiceditor.core.db.MusicListDB;

class FileAllScanActivity$3 extends XyCallBack {
    
    final FileAllScanActivity this$0;
    
    public Handler handlerCallback;
    
    final String val$key;
    
    FileAllScanActivity$3(FileAllScanActivity fileallscanactivity, String s) {
        super();
        this$0 = fileallscanactivity;
        val$key = s;
        // Built in the constructor, so the handler binds to the looper of the thread that creates
        // this callback.
        handlerCallback = new FileAllScanActivity$3$1(this);
    }

    @Override
    public void finish() {
        // A newer scan has replaced this one; stopping now would stop the newer scan.
        if (this$0.scanTask == this) {
            this$0.stopScanMusicList();
        }
    }

    @Override
    public void run() {
        if (this$0.scanTask != this) {
            return;
        }
        String keyword = val$key;
        String path = PathUtil.sdInternalPath();
        // The first listener feeds the status text (what 0) and the second feeds each match (what
        // 1).
        MusicListDB.startSoMusic(path, keyword, new FileAllScanActivity$3$2(this), new FileAllScanActivity$3$3(this));
    }
}
