package www.imxiaoyu.com.musiceditor.module.file3.adapter;

import com.syvivel.common.impl.OnStringListener;

/**
 * Rename listener given to VideoMenuPopupWindow. The name it receives is ignored.
 */
class File2Adapter$7$1 implements OnStringListener {
    final File2Adapter$7 outer;

    File2Adapter$7$1(File2Adapter$7 listener) {
        this.outer = listener;
    }

    @Override
    public void callback(String name) {
    }
}
