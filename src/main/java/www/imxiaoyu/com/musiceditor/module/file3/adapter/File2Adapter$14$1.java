package www.imxiaoyu.com.musiceditor.module.file3.adapter;

import com.ss.android.socialbase.appdownloader.b._u6dfu6e0u6dfu6e5u6e6;

import java.util.List;

import www.imxiaoyu.com.musiceditor.common.impl.OnStringListListener;
import www.imxiaoyu.com.musiceditor.module.file3.SelectMusicPopupWindow;

/**
 * Callback handed to EditorManyMusicPopupWindow by the long-click listener. It forwards the
 * returned string list to the adapter's selectMusicPopupWindow through manyCallback.
 */
class File2Adapter$14$1 implements OnStringListListener {
    final File2Adapter$14 outer;

    File2Adapter$14$1(File2Adapter$14 listener) {
        this.outer = listener;
    }

    @Override
    public void callback(List<String> list) {
        String state = "\u06e3\u06e0\u06e8";
        SelectMusicPopupWindow popupWindow = null;
        File2Adapter adapter = null;
        File2Adapter$14 listener = null;

        while (true) {
            switch (_u6dfu6e0u6dfu6e5u6e6._ۣ۟ۧ۟۟_3(state)) {
                case 1746969:
                    adapter = listener.adapter;
                    state = "\u06e4\u06e4\u06e2";
                    break;
                case 1751650:
                    popupWindow = adapter.selectMusicPopupWindow;
                    state = "\u06e4\u06e8\u06e6";
                    break;
                case 1751778:
                    // popupWindow is read from the adapter just before this call, so a null
                    // selectMusicPopupWindow on the adapter throws NullPointerException here.
                    popupWindow.manyCallback(list);
                    state = "\u06e7\u06e3\u06e0";
                    break;
                case 1754500:
                    return;
                default:
                    listener = this.outer;
                    state = "\u06df\u06e8\u06e2";
                    break;
            }
        }
    }
}
