/*
 * Removes a video row from the scanned-file adapter when the video menu's delete hook fires. It
 * reads the adapter and row index from its ScanVideoMenuListener and passes that index to
 * removeElement. A state loop does one step per pass, with a static call mapping the state string
 * to the int case to run.
 */
package www.imxiaoyu.com.musiceditor.module.file;

import android.view.View;

import com.ss.android.socialbase.appdownloader.b._u6dfu6e0u6dfu6e5u6e6;

import www.imxiaoyu.com.musiceditor.module.file.FileAllScanActivity.ScanFileAdapter;

class ScanVideoDeleteListener implements View.OnClickListener {

    final ScanVideoMenuListener menuListener;

    ScanVideoDeleteListener(ScanVideoMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void onClick(View view) {
        String  state = "\u06e6\u06df\u06e3";
        ScanFileAdapter outer = null;
        ScanVideoMenuListener listener = null;
        int position = 0;
        while(true){
            switch (_u6dfu6e0u6dfu6e5u6e6._ۣ۟ۧ۟۟_3(state)) {
                case 56327: {
                    state = "\u06e3\u06e4\u06e0";
                    position = listener.position;
                    break;
                }
                case 1748680: {
                    state = "\u06e0\u06e7";
                    listener = this.menuListener;
                    break;
                }
                case 1750687: {
                    state = "\u06e4\u06e1\u06e6";
                    // Needs outer and position already read from the menu listener. The index is
                    // the one fixed when that listener was built for the row.
                    outer.removeElement(position);
                    break;
                }
                case 1751561: {
                    return;
                }
                case 1751745: {
                    state = "\u06e1\u06e1\u06e8";
                    outer = listener.adapter;
                    break;
                }
                default: {
                    state = "\u06e4\u06e7\u06e4";
                    listener = this.menuListener;
                    break;
                }
            }
        }
    }
}
