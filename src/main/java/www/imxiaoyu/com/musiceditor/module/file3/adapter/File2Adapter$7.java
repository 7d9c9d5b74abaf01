package www.imxiaoyu.com.musiceditor.module.file3.adapter;

import android.app.Activity;
import android.view.View;

import com.ss.android.socialbase.appdownloader.b._u6dfu6e0u6dfu6e5u6e6;

import www.imxiaoyu.com.musiceditor.common.util.VideoUtils;
import com.syvivel.tool.media.entity.VideoEntity;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.VideoMenuPopupWindow;

/**
 * Click handler for a video row. It opens VideoMenuPopupWindow for the row's file, with rename and
 * delete listeners bound to this row's position.
 */
class File2Adapter$7 implements View.OnClickListener {
    final File2Adapter adapter;
    final File2Adapter.File2Entity entity;
    final int position;

    File2Adapter$7(File2Adapter adapter, File2Adapter.File2Entity entity, int position) {
        this.adapter = adapter;
        this.entity = entity;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        String state = "\u06e1\u06e3\u06df";
        File2Adapter$7$2 deleteListener = null;
        File2Adapter$7$1 renameListener = null;
        VideoEntity video = null;
        String path = null;
        File2Adapter.File2Entity fileEntity = null;
        VideoMenuPopupWindow popupWindow = null;
        Activity activity = null;
        File2Adapter fileAdapter = null;

        while (true) {
            // Each state relies on values set by earlier states. activity comes from fileAdapter,
            // and the popup needs activity. path needs fileEntity and activity. The VideoEntity is
            // built from path, and both listeners are attached to popupWindow.
            switch (_u6dfu6e0u6dfu6e5u6e6._ۣ۟ۧ۟۟_3(state)) {
                case 56443:
                    path = fileEntity.getPath(activity);
                    state = "\u06e4\u06df\u06e6";
                    break;
                case 1746881:
                    fileAdapter = this.adapter;
                    state = "\u06e2\u06e6\u06e8";
                    break;
                case 1748733:
                    fileAdapter = this.adapter;
                    state = "\u06e6\u06df\u06e6";
                    break;
                case 1748835:
                    popupWindow.setOnRenameListener(renameListener);
                    state = "\u06e3\u06e3\u06e7";
                    break;
                case 1749792:
                    popupWindow.showVideo(video);
                    state = "\u06df\u06e3";
                    break;
                case 1749796:
                    activity = fileAdapter.getActivity();
                    state = "\u06e4\u06df";
                    break;
                case 1750663:
                    deleteListener = new File2Adapter$7$2(this);
                    state = "\u06e5\u06e1\u06e0";
                    break;
                case 1751499:
                    // The VideoEntity is built from the file path on each click, not stored on the
                    // entity.
                    video = VideoUtils.initVideo(path);
                    state = "\u06e2\u06e6\u06e4";
                    break;
                case 1751655:
                    return;
                case 1752516:
                    popupWindow.setOnDeleteListener(deleteListener);
                    state = "\u06e4\u06e4\u06e7";
                    break;
                case 1752703:
                    fileEntity = this.entity;
                    state = "\u06df\u06e5\u06e7";
                    break;
                case 1753421:
                    activity = fileAdapter.getActivity();
                    state = "\u06e7\u06e5\u06e8";
                    break;
                case 1754570:
                    popupWindow = new VideoMenuPopupWindow(activity);
                    state = "\u06e5\u06e7\u06e1";
                    break;
                default:
                    renameListener = new File2Adapter$7$1(this);
                    state = "\u06e1\u06e6\u06e8";
                    break;
            }
        }
    }
}
