/*
 * Shows a popup listing audio entries with per-item selection, then acts on the selected entries:
 * open the compose, convert, mix or db screens, export their paths, copy them into one of four app
 * folders, or delete them. initView binds the views and posts onCreate to the RecyclerView, and
 * onCreate is where the adapter is built. show fills the adapter 100 ms later and selects the
 * given index. The adapter's selection listener keeps the select-all toggle, the count title and
 * the action buttons' highlight in step. Most actions then close the popup and pass the selection
 * to the callback listener, and delete and copy also push the changed entries to
 * MediaListObserver.
 */
package www.imxiaoyu.com.musiceditor.module.index.popup_window;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvivel.common.base.popup.BasePopup;
import com.syvivel.common.base.popup.MenuBottomPopup;
import com.syvivel.common.base.popup.TextLoadingPopupWindow;
import com.syvivel.common.base.popup.ToastPopup;
import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.tool.media.entity.MusicEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.core.cache.SettingsCache;
import www.imxiaoyu.com.musiceditor.core.data.MediaListObserver;
import www.imxiaoyu.com.musiceditor.core.emun.MusicSelectTypeEnum;
import www.imxiaoyu.com.musiceditor.core.route.AppRoute;
import www.imxiaoyu.com.musiceditor.core.utils.MyMediaUtils;
import www.imxiaoyu.com.musiceditor.module.file.file1.ExportFileActivity;
import www.imxiaoyu.com.musiceditor.module.file.file5.adapter.File5Adapter;
import www.imxiaoyu.com.musiceditor.module.file.file5.entity.File5Entity;
import www.imxiaoyu.com.musiceditor.module.file.file5.entity.OnFile5Listener;
import www.imxiaoyu.com.musiceditor.module.index.IndexEvent;
import www.imxiaoyu.com.musiceditor.module.index.helper.AutoNameHelper;
import www.imxiaoyu.com.musiceditor.module.tool.convert.MusicManyConvertActivity;
import www.imxiaoyu.com.musiceditor.module.tool.db.DbActivity;

/**
 * 批量管理选中的音频文件：复制、导出、合成、转换、混音、删除等
 */
public class MediaBatchManagementPopupWindow extends BasePopup {

    /**
     * Chooses which header is visible: NORMAL shows llyTypeNormal, any other value shows
     * rlyTypeSelect. It is also passed to the adapter.
     */
    private final MusicSelectTypeEnum selectTypeEnum;
    private RecyclerView recyclerView;
    /**
     * Built in onCreate rather than initView, so it stays null until the task posted to
     * recyclerView has run.
     */
    private File5Adapter adapter;
    private LinearLayout llyTypeNormal;
    private RelativeLayout rlyTypeSelect;
    private RelativeLayout rlyDelete;
    private RelativeLayout rlyCopy;
    private RelativeLayout rlySelect;
    private TextView tvSelectTitle;
    private RelativeLayout rlyPath;
    private RelativeLayout rlyTrans;
    private RelativeLayout rlyMix;
    private RelativeLayout rlyDb;
    private RelativeLayout rlyCompose;

    private OnFile5Listener onCallbackListener;    //  当前界面点击回调地址
    /**
     * When this is null, deleteFile returns at once and the delete button does nothing.
     */
    private OnFile5Listener onDeleteListener;    //   删除完成回调

    public MediaBatchManagementPopupWindow(Activity activity, MusicSelectTypeEnum selectTypeEnum) {
        super(activity);
        this.selectTypeEnum = selectTypeEnum;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_editor_music;
    }

    @Override
    protected void initView() {
        llyTypeNormal = findView(R.id.lly_type_normal);
        rlyTypeSelect = findView(R.id.rly_type_select);
        recyclerView = findView(R.id.recyclerView);                                     //  文件列表
        // The ids fetched with this as the second argument are the ones onClick switches on. The
        // rest are only read or hidden.
        rlySelect = findView(R.id.rly_select, this);                        //  全选
        rlyCopy = findView(R.id.rly_copy, this);                            //  复制
        rlyPath = findView(R.id.rly_path, this);                            //  路径
        rlyCompose = findView(R.id.rly_compose, this);                      //  合成
        rlyTrans = findView(R.id.rly_trans, this);                          //  转换
        rlyMix = findView(R.id.rly_mix, this);                              //  混音
        rlyDb = findView(R.id.rly_db, this);
        rlyDelete = findView(R.id.rly_delete, this);                        //  删除
        tvSelectTitle = findView(R.id.tv_select_title);                           //  已选择多少个文件
        findView(R.id.rly_close, this);                                           //  关闭
        findView(R.id.tv_select, this);                                           //  选择

        //  等待VIEW绘制完成
        recyclerView.post(() -> onCreate());
    }

    @Override
    public void onClick(View v) {
        // Compose, convert, mix, db and copy return early on an empty selection and leave the
        // popup open. The path action keeps the popup open after starting the export screen.
        switch (v.getId()) {
            case R.id.rly_compose:      //  合成
                if (adapter.getSelectFileList().size() == 0) {
                    return;
                }
                AppRoute.startComposeActivity(getActivity(), MyMediaUtils.getMusicListByFile5(adapter.getSelectFileList()));
                // The popup is dismissed first, and callback then reads the selection from the
                // adapter, which still holds it.
                dismiss();
                callback();
                break;
            case R.id.rly_trans:        //  转换
                if (adapter.getSelectFileList().size() == 0) {
                    return;
                }
                MusicManyConvertActivity.startThisActivity(getActivity(), null, MyMediaUtils.getMusicListByFile5(adapter.getSelectFileList()));
                dismiss();
                callback();
                break;
            case R.id.rly_mix:          //  混合
                if (adapter.getSelectFileList().size() == 0) {
                    return;
                }
                AppRoute.startMixActivity(getActivity(), MyMediaUtils.getMusicListByFile5(adapter.getSelectFileList()));
                dismiss();
                callback();
                break;
            case R.id.rly_path:         //  路径
                List<String> list = new ArrayList<>();
                for (File5Entity entity : adapter.getSelectFileList()) {
                    list.add(entity.getPath());
                }
                ExportFileActivity.startThisActivity(getActivity(), list);
                break;
            case R.id.rly_db:
                if (adapter.getSelectFileList().size() == 0) {
                    return;
                }
                DbActivity.startThisActivity(getActivity(), MyMediaUtils.getMusicListByFile5(adapter.getSelectFileList()));
                dismiss();
                callback();
                break;
            case R.id.rly_copy:         //  复制
                if (adapter.getSelectFileList().size() == 0) {
                    return;
                }
                MenuBottomPopup menuBottomPopup = new MenuBottomPopup(getActivity());
                // Each entry copies into its own folder and passes a page number (1, 2, 3 or 5).
                // copyFileList forwards that number to IndexEvent.toMusicList when the copy
                // finishes.
                menuBottomPopup.addMenu(getActivity().getString(R.string.toast_061), v1 -> copyFileList(1, MyPathConfig.getCutPath()));
                menuBottomPopup.addMenu(getActivity().getString(R.string.toast_062), v1 -> copyFileList(2, MyPathConfig.getSplicePath()));
                menuBottomPopup.addMenu(getActivity().getString(R.string.toast_063), v1 -> copyFileList(3, MyPathConfig.getConvertPath()));
                menuBottomPopup.addMenu(getActivity().getString(R.string.toast_064), v1 -> copyFileList(5, MyPathConfig.getOtherPath()));
                menuBottomPopup.show();
                break;
            case R.id.rly_close:        //  关闭
                dismiss();
                break;
            case R.id.rly_select:       //  全选
                // rlySelect's selected flag is set by the adapter's selectAll, selectNormal and
                // selectNotAll callbacks. A click clears everything when all items are selected
                // and otherwise selects all.
                if (rlySelect.isSelected()) {
                    adapter.selectAllNot();
                } else {
                    adapter.selectAll();
                }
                break;
            case R.id.tv_select:       //  选择
                // Unlike the other actions, this one reports the selection before dismissing.
                callback();
                dismiss();
                break;
            case R.id.rly_delete:        //  删除
                deleteFile();
                break;
            default:
                break;
        }
    }

    /**
     * 当前对话框点击回调
     */
    private void callback() {
        if (onCallbackListener != null) {
            onCallbackListener.callback(adapter.getSelectFileList().toArray(new File5Entity[0]));
        }
    }

    /**
     * Shows a confirmation popup and does the deletion only when the user taps its right button.
     */
    private void deleteFile() {
        if (XyObjUtils.isEmpty(onDeleteListener)) {
            return;
        }
        ToastPopup toastPopup = new ToastPopup(getActivity());
        toastPopup.setContent("删除警告", "文件删除之后不可恢复，请谨慎操作，是否确认删除？");
        toastPopup.showForAlpha();
        toastPopup.setOnClickRightListener("删除", (view) -> {
            List<File5Entity> deleteList = new ArrayList<>();
            List<File5Entity> selectList = adapter.getSelectFileList();
            int errorDeleteNumber = 0;
            int successDeleteNumber = 0;
            // The loop walks from the end. If removeElement also shrinks selectList, the indices
            // not yet visited stay valid.
            for (int m = selectList.size() - 1; m >= 0; m--) {
                // An entry is skipped and counted as a failure if it has a DocumentFile, if the
                // delete lock is on and its path lies outside the app's own folder, or if its path
                // lies under the root's Android folder. Example: lock on, 3 selected, 1 outside
                // the app folder gives success 2 and error 1, and the summary popup then shows 3,
                // 2 and 1.
                if (XyObjUtils.isNotEmpty(selectList.get(m).getDocumentFile())
                        || (SettingsCache.isDeleteLocking() && !selectList.get(m).getPath().startsWith(MyPathConfig.getMusicEditorPath()))    //  开启删除锁时只允许删除本应用目录下的文件
                        || selectList.get(m).getPath().startsWith(StrUtils.format("{}{}{}", MyPathConfig.getPath(), File.separator, "Android"))) {     //  系统保护文件夹内容不动
                    errorDeleteNumber++;
                } else {
                    successDeleteNumber++;
                    deleteList.add(selectList.get(m));     //  增加删除集合
                    MyFileUtils.deleteFile(selectList.get(m).getPath());
                    adapter.removeElement(selectList.get(m));
                }
            }
            // Clearing the selection makes selectNum report 0, which resets the title and dims the
            // action buttons.
            adapter.selectAllNot();
            if (errorDeleteNumber <= 0) {
                ToastUtils.showToast(getActivity(), "删除成功");
                // The popup closes only when nothing failed and the list is now empty. Otherwise
                // it stays open on the remaining entries.
                if (adapter.getDataSize() <= 0) {
                    dismiss();
                }
            } else {
                ToastPopup toast = new ToastPopup(getActivity());
                toast.setContent(StrUtils.format("共计{}项，其中成功删除{}项，剩余{}项因误删保护和无权限目录导致删除失败。", selectList.size(), successDeleteNumber, errorDeleteNumber));
                toast.showForAlpha();
            }
            // Both receivers get only the entries actually deleted. When every entry was blocked,
            // they get an empty array.
            onDeleteListener.callback(deleteList.toArray(new File5Entity[0]));
            MediaListObserver.updateMusic(deleteList.toArray(new File5Entity[0]));
        });
    }

    /**
     * 批量复制文件
     */
    private void copyFileList(final int toPage, final String outputFolder) {
        // Shows a loading popup, copies each selected file in XyObservable's task, then in finish
        // refreshes the lists, closes both popups and switches the index page.
        TextLoadingPopupWindow textLoadingPopupWindow = new TextLoadingPopupWindow(getActivity());
        textLoadingPopupWindow.setText(getActivity().getString(R.string.toast_060));
        textLoadingPopupWindow.show();
        // The selection is captured before the task starts. outputList is filled in run and read
        // in finish.
        final List<File5Entity> musicEntityList = adapter.getSelectFileList();
        final List<File5Entity> outputList = new ArrayList<>();
        XyObservable.addTask(new XyCallBack() {
            @Override
            public void run() {
                for (File5Entity musicEntity : musicEntityList) {
                    // The output path comes from AutoNameHelper.getNotRepeatName, built from the
                    // folder, the entry's real name and its suffix. Each copy is then wrapped with
                    // File5Entity.initByFile.
                    final String outPath = AutoNameHelper.getNotRepeatName(outputFolder, musicEntity.getRealName(), musicEntity.getSuffix());
                    MyFileUtils.copyFile(musicEntity.getPath(), outPath);
                    outputList.add(File5Entity.initByFile(outPath));
                }
            }

            @Override
            public void finish(String result) {
                // Only the copies are reported to the observer, not the source entries. The
                // loading popup is closed before the page switch and before this popup is
                // dismissed.
                MediaListObserver.updateMusic(outputList.toArray(new File5Entity[0]));
                textLoadingPopupWindow.dismiss();
                IndexEvent.toMusicList(toPage);
                MediaBatchManagementPopupWindow.this.dismiss();
                // callback still reports the source selection, not the new copies.
                MediaBatchManagementPopupWindow.this.callback();
            }
        });
    }

    /**
     * 批量复制音频
     *
     * @param musicEntityList 音乐文件
     * @param outputFolder    输出目录
     * @return 复制后的文件路径
     */
    private String[] copyMusicList(List<MusicEntity> musicEntityList, String outputFolder) {
        // Copies each entry into outputFolder under its original file name, with no renaming. It
        // returns the output paths in the same order as the input list.
        String[] paths = new String[musicEntityList.size()];
        for (int i = 0; i < musicEntityList.size(); i++) {
            File file = new File(musicEntityList.get(i).getPath());
            String outPath = StrUtils.format("{}{}{}", outputFolder, File.separator, file.getName());
            MyFileUtils.copyFile(file.getPath(), outPath);      //  文件拷贝
            paths[i] = outPath;
        }
        return paths;
    }

    /**
     * 初始化完成
     */
    private void onCreate() {
        // NORMAL shows the toolbar with the action buttons. Other types show the select bar, whose
        // tv_select reports the selection and closes the popup.
        if (Objects.equals(selectTypeEnum, MusicSelectTypeEnum.NORMAL)) {
            rlyTypeSelect.setVisibility(View.GONE);
            llyTypeNormal.setVisibility(View.VISIBLE);
        } else {
            rlyTypeSelect.setVisibility(View.VISIBLE);
            llyTypeNormal.setVisibility(View.GONE);
        }

        adapter = new File5Adapter(getActivity(), true, true, selectTypeEnum, null);
        // The adapter and layout manager are attached here, after the view has been laid out,
        // because onCreate runs from recyclerView.post.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        //  选中状态监听
        adapter.setOnSelectStateListener(new File5Adapter.OnSelectStateListener() {
            @Override
            public void selectAll() {
                rlySelect.setSelected(true);
            }

            @Override
            public void selectNormal() {
                rlySelect.setSelected(false);
            }

            @Override
            public void selectNotAll() {
                rlySelect.setSelected(false);
            }

            // Sets the title to the localized text around the count. It also highlights all seven
            // action buttons when at least one item is selected and dims them all at 0. The
            // highlight is only visual, since onClick checks the selection size itself.
            @Override
            public void selectNum(int num) {
                tvSelectTitle.setText(StrUtils.format("{} {} {}", getActivity().getString(R.string.toast_059), num, getActivity().getString(R.string.btn_094)));
                if (num == 0) {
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

    /**
     * 显示对话框
     */
    public void show(List<File5Entity> musicList, int index) {
        // For a null or empty list, only a toast is shown and the popup does not open.
        if (musicList != null && musicList.size() > 0) {
            //  延迟填充数据并选中指定项
            recyclerView.postDelayed(() -> {
                // This runs 100 ms after the popup is shown, so the adapter built in onCreate
                // exists by then. index is used both to preselect and to scroll, so it must be a
                // valid position in musicList.
                adapter.setData(musicList);
                adapter.selectItem(index, true);
                recyclerView.scrollToPosition(index);
            }, 100);
            showForAlpha();
        } else {
            ToastUtils.showToast(getActivity(), getActivity().getString(R.string.toast_065));
        }
    }

    /**
     * 文件列表集合点击回调监听
     */
    public void setOnCallbackListener(OnFile5Listener onCallbackListener) {
        // The listener receives the adapter's selected entries as an array each time callback
        // runs: after compose, convert, mix, db, copy or the select button.
        this.onCallbackListener = onCallbackListener;
    }

    public void setOnDeleteListener(OnFile5Listener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }
}
