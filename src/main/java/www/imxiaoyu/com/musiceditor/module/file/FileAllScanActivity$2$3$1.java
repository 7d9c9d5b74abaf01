package www.imxiaoyu.com.musiceditor.module.file;

import com.syvivel.common.impl.OnStringListener;

// 重命名回调，不做处理
class FileAllScanActivity$2$3$1 implements OnStringListener{

    final FileAllScanActivity$2$3 this$2;

    FileAllScanActivity$2$3$1(FileAllScanActivity$2$3 fileAllScanActivity$2$3) {
        this.this$2 = fileAllScanActivity$2$3;
    }

    /**
     * The new path is ignored, so nothing here updates the row after a rename.
     */
    @Override // com.syvivel.common.impl.OnStringListener
    public void callback(String path) {

    }
}
