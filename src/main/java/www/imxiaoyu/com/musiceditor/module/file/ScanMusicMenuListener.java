/*
 * Opens a music menu popup for one scanned row and wires up its rename and delete hooks. On click
 * it takes the adapter's activity, builds a MusicMenuPopupWindow on it, and turns the row's file
 * path into a MusicEntity through MusicUtil.initMusicEntity, which the popup then shows. It then
 * attaches a ScanMusicRenameListener and a ScanMusicDeleteListener that both hold this object. A
 * state loop runs these steps one per pass, with a static call mapping each state string to the
 * int case to run.
 */
package www.imxiaoyu.com.musiceditor.module.file;

import android.app.Activity;
import android.view.View;

import com.ss.android.socialbase.appdownloader.b._u6dfu6e0u6dfu6e5u6e6;

import java.io.File;

import www.imxiaoyu.com.musiceditor.common.util.MusicUtil;
import com.syvivel.tool.media.entity.MusicEntity;
import www.imxiaoyu.com.musiceditor.module.file.FileAllScanActivity.ScanFileAdapter;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.MusicMenuPopupWindow;

class ScanMusicMenuListener implements View.OnClickListener {

    final ScanFileAdapter adapter;
    final File entity;
    /**
     * Index of this row in the adapter. ScanMusicDeleteListener reads it when the menu's delete
     * hook fires.
     */
    final int position;

    ScanMusicMenuListener(ScanFileAdapter adapter, File file, int position) {
        this.adapter = adapter;
        this.entity = file;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        String  state = "\u06e1\u06e5\u06e5";
        ScanMusicRenameListener renameListener = null;
        MusicEntity musicEntity = null;
        String  path = null;
        File file = null;
        ScanMusicDeleteListener deleteListener = null;
        MusicMenuPopupWindow  window = null;
        Activity activity = null;
        ScanFileAdapter outer = null;
        while(true){
            switch (_u6dfu6e0u6dfu6e5u6e6._ۣ۟ۧ۟۟_3(state)) {
                case 56389: {
                    state = "\u06e1\u06e4\u06e1";
                    // Needs both window and musicEntity from earlier steps. Calling it while
                    // window is still null throws NullPointerException.
                    window.showMusic(musicEntity);
                    break;
                }
                case 56572: {
                    state = "\u06e2\u06e0\u06df";
                    // Rename results are dropped by ScanMusicRenameListener, so a rename does
                    // not change this row.
                    window.setOnRenameListener(renameListener);
                    break;
                }
                case 1747712: {
                    state = "\u06e4\u06e0\u06e1";
                    file = this.entity;
                    break;
                }
                case 1747905: {
                    state = "\u06e6\u06df\u06e8";
                    activity = outer.getActivity();
                    break;
                }
                case 1748766: {
                    state = "\u06e8\u06e4";
                    renameListener = new ScanMusicRenameListener(this);
                    break;
                }
                case 1748801: {
                    state = "\u06e0\u06e7\u06e8";
                    outer = this.adapter;
                    break;
                }
                case 1749601: {
                    state = "\u06e4\u06e5\u06e0";
                    // Each click builds a new delete listener, but every one of them holds this
                    // object and so removes the same position.
                    deleteListener = new ScanMusicDeleteListener(this);
                    break;
                }
                case 1751525: {
                    state = "\u06e8\u06e7\u06e8";
                    path = file.getPath();
                    break;
                }
                case 1751679: {
                    state = "\u06e7\u06e8\u06e7";
                    // The delete hook calls removeElement with position from this object.
                    window.setOnDeleteListener(deleteListener);
                    break;
                }
                case 1753423: {
                    state = "\u06e0\u06e1\u06e1";
                    // Must come after the getActivity step, since the popup is built on that
                    // activity.
                    window = new MusicMenuPopupWindow(activity);
                    break;
                }
                case 1754662: {
                    return;
                }
                default: {
                    state = "\u06e2\u06e7";
                    // Works on the path stored by the getPath step, which in turn needs file
                    // copied from entity first.
                    musicEntity = MusicUtil.initMusicEntity(path);
                    break;
                }
            }
        }
    }
}
