/*
 * Plays a scanned row's music file in a new MusicPlayPopupWindow built on the adapter's activity,
 * once per click. A state loop does one step per pass: a static call turns the state string into a
 * case, and that case runs and stores the next string. The loop repeats until it reaches the case
 * that returns.
 */
package www.imxiaoyu.com.musiceditor.module.file;

import android.app.Activity;
import android.view.View;

import com.ss.android.socialbase.appdownloader.b._u6dfu6e0u6dfu6e5u6e6;

import java.io.File;

import www.imxiaoyu.com.musiceditor.module.file.FileAllScanActivity.ScanFileAdapter;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.MusicPlayPopupWindow;

class ScanMusicPlayListener implements View.OnClickListener {

    final ScanFileAdapter adapter;
    final File entity;

    ScanMusicPlayListener(ScanFileAdapter adapter, File file) {
        this.adapter = adapter;
        this.entity = file;
    }

    @Override
    public void onClick(View view) {
        String  state = "\u06e8\u06e3";
        File file = null;
        String  path = null;
        MusicPlayPopupWindow window = null;
        Activity activity = null;
        ScanFileAdapter outer = null;
        while(true){
            switch (_u6dfu6e0u6dfu6e5u6e6._ۣ۟ۧ۟۟_3(state)) {
                case 56571: {
                    state = "\u06e6\u06e2\u06e7";
                    outer = this.adapter;
                    break;
                }
                case 1748860: {
                    state = "\u06e6\u06e5\u06e5";
                    file = this.entity;
                    break;
                }
                case 1749756: {
                    return;
                }
                case 1751585: {
                    state = "\u06e1\u06e7\u06e2";
                    window = new MusicPlayPopupWindow(activity);
                    break;
                }
                case 1752488: {
                    state = "\u06e2\u06e5\u06df";
                    // Needs window from the popup step and path from the getPath step. Those two
                    // need the activity, and the copy of entity into file, to be in place first.
                    window.musicPlay(path);
                    break;
                }
                case 1753606: {
                    state = "\u06e5\u06e0\u06e3";
                    path = file.getPath();
                    break;
                }
                default: {
                    state = "\u06e4\u06e2\u06df";
                    // Reads the adapter stored by the outer = this.adapter case. If outer is still
                    // null here, NullPointerException is thrown.
                    activity = outer.getActivity();
                    break;
                }
            }
        }
    }
}
