/*
 * Plays a scanned row's video in a new VideoPlayPopupWindow built on the adapter's activity, once
 * per click. A state loop runs one step per pass, with a static call turning the state string into
 * the case to run. The default case returns, so a state that maps to no listed case ends the
 * click.
 */
package www.imxiaoyu.com.musiceditor.module.file;

import android.app.Activity;
import android.view.View;

import com.ss.android.socialbase.appdownloader.b._u6dfu6e0u6dfu6e5u6e6;

import java.io.File;

import www.imxiaoyu.com.musiceditor.module.file.FileAllScanActivity.ScanFileAdapter;
import www.imxiaoyu.com.musiceditor.module.tool.video.popup.VideoPlayPopupWindow;

class ScanVideoIconListener implements View.OnClickListener {

    final ScanFileAdapter adapter;
    final File entity;

    ScanVideoIconListener(ScanFileAdapter adapter, File file) {
        this.adapter = adapter;
        this.entity = file;
    }

    @Override
    public void onClick(View view) {
        String  state = "\u06e8\u06df\u06e8";
        File file = null;
        ScanFileAdapter outer = null;
        String path = null;
        VideoPlayPopupWindow window = null;
        Activity activity = null;
        while(true){
            switch (_u6dfu6e0u6dfu6e5u6e6._ۣ۟ۧ۟۟_3(state)) {
                case 56478: {
                    state = "\u06e7\u06e0\u06e0";
                    path = file.getPath();
                    break;
                }
                case 1746726: {
                    state = "\u06e0\u06e5\u06e1";
                    activity = outer.getActivity();
                    break;
                }
                case 1747836: {
                    state = "\u06e1\u06e0\u06e6";
                    // Must follow the getActivity step, since the popup is built on that activity.
                    window = new VideoPlayPopupWindow(activity);
                    break;
                }
                case 1748647: {
                    state = "\u06e5\u06e3";
                    file = this.entity;
                    break;
                }
                case 1754407: {
                    state = "\u06df\u06e5\u06e0";
                    // Needs window from the popup step and path from the getPath step. If either
                    // is still null, this step cannot play the row's file.
                    window.playVideo(path);
                    break;
                }
                case 1755345: {
                    state = "\u06df\u06e0\u06e7";
                    outer = this.adapter;
                    break;
                }
                default: {
                    return;
                }
            }
        }
    }
}
