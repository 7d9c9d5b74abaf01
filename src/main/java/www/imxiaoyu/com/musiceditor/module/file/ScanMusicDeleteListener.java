/*
 * Removes a music row from the scanned-file adapter when the menu's delete hook fires. It takes
 * both the adapter and the row index from the ScanMusicMenuListener that built it, then calls
 * removeElement with that index. The work runs as a state loop: a static call maps each state
 * string to an int case, and each case does one step and sets the next string.
 */
package www.imxiaoyu.com.musiceditor.module.file;

import android.view.View;

import com.ss.android.socialbase.appdownloader.b._u6dfu6e0u6dfu6e5u6e6;

import www.imxiaoyu.com.musiceditor.module.file.FileAllScanActivity.ScanFileAdapter;

class ScanMusicDeleteListener implements View.OnClickListener {

    final ScanMusicMenuListener menuListener;

    ScanMusicDeleteListener(ScanMusicMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void onClick(View view) {
        String  state = "\u06e0\u06df\u06e1";
        ScanMusicMenuListener listener = null;
        ScanFileAdapter outer = null;
        int position = 0;
        while(true){
            switch (_u6dfu6e0u6dfu6e5u6e6._ۣ۟ۧ۟۟_3(state)) {
                case 1747650: {
                    state = "\u06e2\u06e6\u06e0";
                    listener = this.menuListener;
                    break;
                }
                case 1750562: {
                    state = "\u06e6\u06e7\u06e2";
                    listener = this.menuListener;
                    break;
                }
                case 1751686: {
                    return;
                }
                case 1752676: {
                    state = "\u06e4\u06e5\u06e7";
                    // Needs outer and position already read from the menu listener. The index is
                    // the one fixed when that listener was constructed, not looked up from the
                    // file.
                    outer.removeElement(position);
                    break;
                }
                case 1753665: {
                    state = "\u06e5\u06e6\u06e5";
                    position = listener.position;
                    break;
                }
                default: {
                    state = "\u06e3\u06e0\u06df";
                    outer = listener.adapter;
                    break;
                }
            }
        }
    }
}
