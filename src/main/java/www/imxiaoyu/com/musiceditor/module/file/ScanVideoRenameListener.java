/*
 * An OnStringListener whose callback ignores the path it gets, holding only the
 * ScanVideoMenuListener it was built with.
 */
package www.imxiaoyu.com.musiceditor.module.file;

import com.syvivel.common.impl.OnStringListener;

// 重命名回调，不做处理
class ScanVideoRenameListener implements OnStringListener {

    final ScanVideoMenuListener menuListener;

    ScanVideoRenameListener(ScanVideoMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    /**
     * Any path, null included, is accepted and nothing changes.
     */
    @Override // com.syvivel.common.impl.OnStringListener
    public void callback(String path) {

    }
}
