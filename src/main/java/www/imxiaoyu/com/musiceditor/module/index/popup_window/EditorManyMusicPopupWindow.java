/*
 * Shows a popup listing music entries with multi-select, and runs an action on the chosen entries.
 * The adapter owns the list and the selection, and reports changes back through two listeners that
 * update the select-all icon, the count title and the highlight of the action rows. Clicks reach
 * onClick, which copies files on a background task, opens another screen with the selected
 * entities, or hands the selection to a listener. The two show overloads pick which bottom bar is
 * visible: action rows in normal mode, a single confirm button in select mode.
 */
package www.imxiaoyu.com.musiceditor.module.index.popup_window;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvivel.common.base.popup.BasePopupWindow;
import com.syvivel.common.base.popup.MenuBottomPopupWindow;
import com.syvivel.common.base.popup.TextLoadingPopupWindow;
import com.syvivel.common.base.popup.ToastPopupWindow;
import com.syvivel.common.impl.OnBooleanListener;
import com.syvivel.common.impl.OnIntListener;
import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.impl.OnIntListListener;
import www.imxiaoyu.com.musiceditor.common.impl.OnStringListListener;
import www.imxiaoyu.com.musiceditor.common.util.MusicUtil;
import www.imxiaoyu.com.musiceditor.common.util.PathUtil;
import www.imxiaoyu.com.musiceditor.core.route.AppRoute;
import www.imxiaoyu.com.musiceditor.module.file.file1.ExportFileActivity;
import www.imxiaoyu.com.musiceditor.module.index.IndexEvent;
import www.imxiaoyu.com.musiceditor.module.index.adapter.EditorMusicListAdapter;
import com.syvivel.tool.media.entity.MusicEntity;
import www.imxiaoyu.com.musiceditor.module.tool.batch.MusicManyTransActivity;
import www.imxiaoyu.com.musiceditor.module.tool.db.DbActivity;

/**
 * BasePopupWindow inflates the layout from getLayoutId, and initView wires the views. Every view
 * whose id onClick handles is found with the two-argument findView form and given this popup.
 */
public class EditorManyMusicPopupWindow extends BasePopupWindow {

    private ImageView ivSelect;
    private TextView tvSelectTitle;
    /**
     * Action rows that onClick handles. The selection-size listener switches all seven between
     * selected and unselected together.
     */
    private RelativeLayout rlyCopy, rlyPath, rlyCompose, rlyTrans, rlyMix, rlyDb, rlyDelete;
    private RelativeLayout rlySelect;
    /**
     * Bottom bar shown by show(list, index). It is swapped with rlyTypeSelect, so only one of the
     * two is visible at a time.
     */
    private LinearLayout llyTypeNormal;
    /**
     * Bottom bar with the confirm button, shown only by the show overload that takes a path-list
     * listener.
     */
    private RelativeLayout rlyTypeSelect;
    private RecyclerView recyclerView;
    /**
     * Holds the entries and the selection state. nowSelectIndex, getSelectForEntity and
     * getSelectForIndex are read from here on every click.
     */
    EditorMusicListAdapter adapter;

    /**
     * Receives the positions of the selected entries once deletion is confirmed. With no listener
     * set, the delete row does nothing.
     */
    private OnIntListListener onDeleteListener;
    /**
     * Set only by the select-mode show overload. tv_select hands it the selected file paths.
     */
    private OnStringListListener onStringListListener;

    public EditorManyMusicPopupWindow(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_editor_music;
    }

    @Override
    protected void initView() {
        // rly_select is kept in a field but only used here. The tv_select and rly_close results
        // are not stored because only their click ids are needed.
        rlySelect = findView(R.id.rly_select, this);
        ivSelect = findView(R.id.iv_select);
        tvSelectTitle = findView(R.id.tv_select_title);
        findView(R.id.tv_select, this);
        findView(R.id.rly_close, this);
        llyTypeNormal = findView(R.id.lly_type_normal);
        rlyTypeSelect = findView(R.id.rly_type_select);

        rlyCopy = findView(R.id.rly_copy, this);
        rlyPath = findView(R.id.rly_path, this);
        rlyCompose = findView(R.id.rly_compose, this);
        rlyTrans = findView(R.id.rly_trans, this);
        rlyMix = findView(R.id.rly_mix, this);
        rlyDb = findView(R.id.rly_db, this);
        rlyDelete = findView(R.id.rly_delete, this);

        recyclerView = findView(R.id.recyclerView);
        adapter = new EditorMusicListAdapter(getActivity());
        // The adapter decides when everything is selected. This callback only swaps the icon
        // between the pressed and normal images.
        adapter.setOnSelectAllListener(new OnBooleanListener() {
            @Override
            public void callback(boolean isSelect) {
                if (isSelect) {
                    ivSelect.setImageResource(R.mipmap.ic_window_select_30_press);
                } else {
                    ivSelect.setImageResource(R.mipmap.ic_window_select_30_nor);
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        // Receives the number of selected entries. With 3 selected the title reads the m_select_
        // string, then " 3 ", then the m_music string. Any count above zero highlights every
        // action row, and zero clears them all.
        this.adapter.setOnSelectSizeListener(new OnIntListener() {
            @Override
            public void callback(int postion) {
                tvSelectTitle.setText(getActivity().getString(R.string.m_select_) + " " + postion + " " + getActivity().getString(R.string.m_music));
                if (postion == 0) {
                    rlyCopy.setSelected(false);
                    rlyPath.setSelected(false);
                    rlyCompose.setSelected(false);
                    rlyTrans.setSelected(false);
                    rlyMix.setSelected(false);
                    rlyDb.setSelected(false);
                    rlyDelete.setSelected(false);
                } else {
                    rlyCopy.setSelected(true);
                    rlyPath.setSelected(true);
                    rlyCompose.setSelected(true);
                    rlyTrans.setSelected(true);
                    rlyMix.setSelected(true);
                    rlyDb.setSelected(true);
                    rlyDelete.setSelected(true);

                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rly_close:
                dismiss();
                break;
            // Selection logic lives in the adapter. The select-all icon and count title update
            // through the two listeners registered in initView.
            case R.id.rly_select:
                adapter.selectAll();
                break;
            case R.id.rly_copy: {
                // A zero result means nothing to act on, so the menu is never built. The same
                // guard appears in compose, trans, mix and db.
                int index = adapter.nowSelectIndex();
                if (index == 0) {
                    return;
                }
                // One loading popup is shared by the four menu choices. Each choice shows it
                // before its copy runs, and its finish callback dismisses it.
                TextLoadingPopupWindow textLoadingPopupWindow = new TextLoadingPopupWindow(getActivity());
                textLoadingPopupWindow.setText(getActivity().getString(R.string.m_saving));
                MenuBottomPopupWindow menuWindow = new MenuBottomPopupWindow(getActivity());
                menuWindow.addMenu(getActivity().getString(R.string.m_m_cache), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The selection is read when the menu item is clicked, not when the menu
                        // was opened.
                        List<MusicEntity> list = adapter.getSelectForEntity();
                        // A one-element array lets the anonymous callback store the copied paths
                        // from run so that finish can read them. finish depends on run having
                        // replaced the placeholder first.
                        final String[][] paths = {new String[1]};
                        XyObservable.addTask(new XyCallBack() {
                            @Override
                            public void finish() {
                                // Each copied file is reported to the media library one by one, in
                                // the order copyMusicList returned them.
                                for (int i = 0; i < paths[0].length; i++) {
                                    MusicUtil.updateMediaLibraryInsert(getActivity(), paths[0][i]);
                                }
                                textLoadingPopupWindow.dismiss();
                                // The number passed to IndexEvent differs per menu item: 1 here,
                                // then 2, 3 and 5 for the other three choices. The popup closes
                                // only after the copy has finished.
                                IndexEvent.toMusicList(1);
                                dismiss();
                            }

                            @Override
                            public void run() {
                                PathUtil pathUtil = new PathUtil(getActivity());
                                // The destination folder is the only thing, besides the IndexEvent
                                // number, that differs between the four copy choices.
                                String path = pathUtil.getMusicCutEditorPath();
                                String[] newPath = copyMusicList(list, path);
                                paths[0] = newPath;
                            }
                        });
                        textLoadingPopupWindow.show();
                    }
                });
                // Same copy flow as the previous choice, but with the compose editor folder and
                // IndexEvent number 2.
                menuWindow.addMenu(getActivity().getString(R.string.m_edit), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        List<MusicEntity> list = adapter.getSelectForEntity();
                        final String[][] paths = {new String[1]};
                        XyObservable.addTask(new XyCallBack() {
                            @Override
                            public void finish() {
                                for (int i = 0; i < paths[0].length; i++) {
                                    MusicUtil.updateMediaLibraryInsert(getActivity(), paths[0][i]);
                                }
                                textLoadingPopupWindow.dismiss();
                                IndexEvent.toMusicList(2);
                                dismiss();
                            }

                            @Override
                            public void run() {
                                PathUtil pathUtil = new PathUtil(getActivity());
                                String path = pathUtil.getMusicComposeEditorPath();
                                String[] newPath = copyMusicList(list, path);
                                paths[0] = newPath;
                            }
                        });
                        textLoadingPopupWindow.show();
                    }
                });
                // Same copy flow, but with the trans editor folder and IndexEvent number 3.
                menuWindow.addMenu(getActivity().getString(R.string.m_trans), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        List<MusicEntity> list = adapter.getSelectForEntity();
                        final String[][] paths = {new String[1]};
                        XyObservable.addTask(new XyCallBack() {
                            @Override
                            public void finish() {
                                for (int i = 0; i < paths[0].length; i++) {
                                    MusicUtil.updateMediaLibraryInsert(getActivity(), paths[0][i]);
                                }
                                textLoadingPopupWindow.dismiss();
                                IndexEvent.toMusicList(3);
                                dismiss();
                            }

                            @Override
                            public void run() {
                                PathUtil pathUtil = new PathUtil(getActivity());
                                String path = pathUtil.getMusicTransEditorPath();
                                String[] newPath = copyMusicList(list, path);
                                paths[0] = newPath;
                            }
                        });
                        textLoadingPopupWindow.show();
                    }
                });
                // Same copy flow, but with the order folder and IndexEvent number 5.
                menuWindow.addMenu(getActivity().getString(R.string.m_save), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        List<MusicEntity> list = adapter.getSelectForEntity();
                        final String[][] paths = {new String[1]};
                        XyObservable.addTask(new XyCallBack() {
                            @Override
                            public void finish() {
                                for (int i = 0; i < paths[0].length; i++) {
                                    MusicUtil.updateMediaLibraryInsert(getActivity(), paths[0][i]);
                                }
                                textLoadingPopupWindow.dismiss();
                                IndexEvent.toMusicList(5);
                                dismiss();
                            }

                            @Override
                            public void run() {
                                PathUtil pathUtil = new PathUtil(getActivity());
                                String path = pathUtil.getMusicOrderPath();
                                String[] newPath = copyMusicList(list, path);
                                paths[0] = newPath;
                            }
                        });
                        textLoadingPopupWindow.show();
                    }
                });

                // Nothing is copied until a menu item is clicked. Closing the menu leaves the
                // selection and this popup as they were.
                menuWindow.show();
                break;
            }
            case R.id.rly_path: {
                // This case has no nowSelectIndex guard. With nothing selected, an empty path list
                // is passed to ExportFileActivity, and unlike the other launch cases the popup
                // stays open.
                List<String> pathList = new ArrayList<>();
                List<MusicEntity> selectList = adapter.getSelectForEntity();
                for (MusicEntity musicEntity : selectList) {
                    pathList.add(musicEntity.getPath());
                }
                ExportFileActivity.startThisActivity(getActivity(), pathList);
                break;
            }
            case R.id.rly_compose: {
                int index = adapter.nowSelectIndex();
                if (index == 0) {
                    return;
                }
                // The selected entities are handed over directly, and the popup closes once the
                // screen is started.
                AppRoute.startComposeActivity(getActivity(), adapter.getSelectForEntity());
                dismiss();
                break;
            }
            case R.id.rly_trans: {
                int index = adapter.nowSelectIndex();
                if (index == 0) {
                    return;
                }
                // The second argument is passed as null. Only the selected entities are supplied.
                MusicManyTransActivity.startThisActivity(getActivity(), null, adapter.getSelectForEntity());
                dismiss();
                break;
            }
            case R.id.rly_mix: {
                int index = adapter.nowSelectIndex();
                if (index == 0) {
                    return;
                }
                AppRoute.startMixActivity(getActivity(), adapter.getSelectForEntity());
                dismiss();
                break;
            }
            case R.id.rly_db: {
                int index = adapter.nowSelectIndex();
                if (index == 0) {
                    return;
                }
                // Same pattern as compose and mix: guard on the selection, launch with the
                // entities, then dismiss.
                DbActivity.startThisActivity(getActivity(), adapter.getSelectForEntity());
                dismiss();
                break;
            }
            case R.id.rly_delete: {
                // Deletion works on adapter positions, not entities. The list is captured before
                // the confirmation appears, so the listener gets the positions selected at click
                // time. The popup neither dismisses itself nor changes the adapter here.
                if (onDeleteListener != null) {
                    List<Integer> list = adapter.getSelectForIndex();
                    int size = list.size();
                    if (size == 0) {
                        return;
                    }
                    ToastPopupWindow toastWindow = new ToastPopupWindow(getActivity());
                    toastWindow.setContent(getActivity().getString(R.string.m_is_delete_music));
                    toastWindow.setOnClickRightListener(getActivity().getString(R.string.m_delete), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Runs only when the right-hand button of the confirmation is clicked.
                            onDeleteListener.onCallback(list);
                        }
                    });
                    toastWindow.show();
                }
                break;
            }
            case R.id.tv_select: {
                // Only the file paths of the selection are passed on, in the order
                // getSelectForEntity returns them.
                List<MusicEntity> list = adapter.getSelectForEntity();
                List<String> pathList = new ArrayList<>();
                for (int i = 0, size = list.size(); i < size; i++) {
                    pathList.add(list.get(i).getPath());
                }
                // The popup dismisses whether or not a listener was given, and even when the path
                // list is empty.
                if (onStringListListener != null) {
                    onStringListListener.callback(pathList);
                }
                dismiss();
                break;
            }
        }
    }

    public void setOnDeleteListener(OnIntListListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    /**
     * A null or empty list shows an error toast and leaves the popup hidden. Otherwise the adapter
     * receives the list with index, the view scrolls to that position, and the action bar is
     * shown.
     */
    public void show(List<MusicEntity> musicEntityList, int index) {
        if (musicEntityList != null) {
            int size = musicEntityList.size();
            if (size > 0) {
                adapter.setData(musicEntityList, index);
                recyclerView.scrollToPosition(index);
                llyTypeNormal.setVisibility(View.VISIBLE);
                rlyTypeSelect.setVisibility(View.GONE);
                showForAlpha();
            } else {
                ToastUtils.showToast(getActivity(), getActivity().getString(R.string.m_get_music_file_error));
            }

        } else {
            ToastUtils.showToast(getActivity(), getActivity().getString(R.string.m_get_music_file_error));
        }
    }

    /**
     * The listener is stored before the list is checked. A null or empty list still replaces any
     * earlier listener, even though the popup is not shown.
     */
    public void show(List<MusicEntity> musicEntityList, int index, OnStringListListener onStringListListener) {
        this.onStringListListener = onStringListListener;
        if (musicEntityList != null) {
            int size = musicEntityList.size();
            if (size > 0) {
                adapter.setData(musicEntityList, index);
                recyclerView.scrollToPosition(index);
                llyTypeNormal.setVisibility(View.GONE);
                rlyTypeSelect.setVisibility(View.VISIBLE);
                showForAlpha();
            } else {
                ToastUtils.showToast(getActivity(), getActivity().getString(R.string.m_get_music_file_error));
            }
        } else {
            ToastUtils.showToast(getActivity(), getActivity().getString(R.string.m_get_music_file_error));
        }
    }

    /**
     * Copies each entry into the folder path under its own file name and returns the new paths in
     * input order, with one slot per entry. For example, "/a/song.mp3" with path "/x" becomes
     * "/x/song.mp3". Two sources with the same file name map to the same destination path.
     */
    final String[] copyMusicList(List<MusicEntity> list, String path) {
        String[] strings = new String[list.size()];
        for (int i = 0, size = list.size(); i < size; i++) {
            File file = new File(list.get(i).getPath());
            String newPath = path + "/" + file.getName();
            // The copy result is not checked. The new path is recorded in strings either way.
            MyFileUtils.copyFile(file.getPath(), newPath);
            strings[i] = newPath;
        }
        return strings;
    }
}
