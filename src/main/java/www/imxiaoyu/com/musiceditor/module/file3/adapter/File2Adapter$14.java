package www.imxiaoyu.com.musiceditor.module.file3.adapter;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import www.imxiaoyu.com.musiceditor.common.util.MusicUtil;
import com.syvivel.tool.media.entity.MusicEntity;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.EditorManyMusicPopupWindow;

/**
 * Long-press handler for one file row. It collects every adapter entry whose getFileType is 1,
 * then opens the multi-music editor popup with the pressed file preselected.
 */
class File2Adapter$14 implements View.OnLongClickListener {
    final File2Adapter adapter;
    final File2Adapter.File2Entity entity;

    File2Adapter$14(File2Adapter adapter, File2Adapter.File2Entity entity) {
        this.adapter = adapter;
        this.entity = entity;
    }

    @Override
    public boolean onLongClick(View view) {
        // XORed with 0x2a78b7 below: 0x2a78b6 ^ 0x2a78b7 = 1, which is the step added to index on
        // each pass.
        Integer step = new Integer(2783414);
        List<MusicEntity> musicList = new ArrayList<>();
        // position of the long-pressed file within musicList
        int selectedIndex = 0;
        int index = 0;

        scan:
        while (true) {
            // The size is re-read on every pass of the scan. An empty data source goes straight to
            // the popup with an empty list and selectedIndex 0.
            int dataSize = this.adapter.getDataSize();
            int state = 1616;

            while (true) {
                // 1616 ^ 0x661 = 49 runs the bounds check. 1709 ^ 0x661 = 204 processes the entry
                // at index. 1678 ^ 0x661 = 239 opens the popup once index reaches dataSize.
                state ^= 0x661;
                switch (state) {
                    case 14:
                        break;
                    case 49:
                        if (index < dataSize) {
                            state = 1709;
                            continue;
                        }
                        break;
                    case 204:
                        {
                            String path = ((File2Adapter.File2Entity) this.adapter.getDataSource().get(index))
                                    .getPath(this.adapter.getActivity());
                            int fileType = File2Adapter.getFileType(path);
                            int typeState = 1740;

                            while (true) {
                                // 1740 ^ 0x6dd = 17. When fileType is 1, 1833 ^ 0x6dd = 500 adds
                                // the entry and falls through to the pressed-file check at 471.
                                // Other types reach 471 directly through 1802 ^ 0x6dd.
                                typeState ^= 0x6dd;
                                switch (typeState) {
                                    case 17:
                                        if (fileType == 1) {
                                            typeState = 1833;
                                            continue;
                                        }
                                        break;
                                    case 54:
                                        break;
                                    case 500:
                                        {
                                            musicList.add(MusicUtil.initMusicEntity(path));
                                        }
                                    case 471:
                                        {
                                            // The pressed-file check runs for every entry, music
                                            // or not. Paths are compared with equals, so if the
                                            // same path appears twice the later match wins.
                                            boolean isPressed = path.equals(this.entity.getPath(this.adapter.getActivity()));
                                            int matchState = 1864;

                                            while (true) {
                                                matchState ^= 0x759;
                                                switch (matchState) {
                                                    case 17:
                                                        if (isPressed) {
                                                            matchState = 48736;
                                                            continue;
                                                        }
                                                        break;
                                                    case 47417:
                                                        // This is the index of the entry just added. If the
                                                        // pressed file was not type 1, it instead points at
                                                        // the last entry added before it, or is -1 if there
                                                        // is none.
                                                        selectedIndex = musicList.size() - 1;
                                                    case 47384:
                                                        {
                                                            // advances the index by one
                                                            index = (((Integer) (new Object[]{step})[0]).intValue()
                                                                    ^ 0x2a78b7) + index;
                                                            int nextState = 48767;

                                                            while (true) {
                                                                nextState ^= 0xbe90;
                                                                switch (nextState) {
                                                                    case 14:
                                                                        // Restarts the outer scan at the advanced index. A
                                                                        // match (47417) and a non-match (48705 ^ 0x759 =
                                                                        // 47384) both end up here.
                                                                        continue scan;
                                                                    case 239:
                                                                        nextState = 48798;
                                                                        continue;
                                                                    default:
                                                                        continue;
                                                                }
                                                            }
                                                        }
                                                    case 47483:
                                                        break;
                                                    default:
                                                        continue;
                                                }

                                                matchState = 48705;
                                            }
                                        }
                                    default:
                                        continue;
                                }

                                typeState = 1802;
                            }
                        }
                    case 239:
                        {
                            EditorManyMusicPopupWindow popupWindow = new EditorManyMusicPopupWindow(this.adapter.getActivity());
                            popupWindow.show();
                            // The no-argument show runs first. This overload then supplies the
                            // list, the preselected index and the callback that forwards results
                            // to the adapter's selectMusicPopupWindow.
                            popupWindow.show(musicList, selectedIndex, new File2Adapter$14$1(this));
                            // Returning false reports the long click to the View as not consumed.
                            return false;
                        }
                    default:
                        continue;
                }

                state = 1678;
            }
        }
    }
}
