/*
 * Binds file-list rows (music, video, unsupported music, image, plain file, folder) for a
 * RecyclerView, and decides per row which controls show and what taps do. showItemView fills each
 * row through the title, time, info and right-side updaters, and wires a long press to batch
 * management. Taps go to play (preview popups, or opening a folder through onOpenPathListener), to
 * more (per-type menus whose delete and rename results edit the list in place), or to callback,
 * which hands chosen entities to the OnFile5Listener. In multi-choice mode selectStateList holds
 * one boolean per position; checkSelectList resizes it to the data size before each use, and
 * selection changes are reported through OnSelectStateListener.
 */
package www.imxiaoyu.com.musiceditor.module.file.file5.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syvivel.common.base.adapter.XBaseRecViewHolder;
import com.syvivel.common.base.adapter.XRecyclerAdapter;
import com.syvivel.common.base.popup.MenuBottomPopup;
import com.syvivel.common.base.popup.ToastPopup;
import com.syvivel.common.utils.BrowserUtil;
import com.syvivel.common.utils.MusicTimeUtils;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.tool.media.utils.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.impl.OnTListener;
import www.imxiaoyu.com.musiceditor.core.emun.MusicSelectTypeEnum;
import www.imxiaoyu.com.musiceditor.core.http.config.ApiConfig;
import www.imxiaoyu.com.musiceditor.core.utils.MyMediaUtils;
import www.imxiaoyu.com.musiceditor.module.file.file4.emun.FileTypeEnum;
import www.imxiaoyu.com.musiceditor.module.file.file5.entity.File5Entity;
import www.imxiaoyu.com.musiceditor.module.file.file5.entity.OnFile5Listener;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.MediaBatchManagementPopupWindow;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.MusicMenu3PopupWindow;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.MusicPlayPopupWindow;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.VideoMenuPopupWindow;
import www.imxiaoyu.com.musiceditor.module.tool.video.popup.VideoPlayPopupWindow;

/**
 * 适配器
 */
public class File5Adapter extends XRecyclerAdapter<File5Entity> {

    /**
     * 是否升序
     */
    private final boolean isNameAsc;
    /**
     * 选择类型
     */
    private final MusicSelectTypeEnum selectTypeEnum;
    /**
     * 是否为多选
     */
    private final boolean isManyChoice;
    /**
     * 选择的文件列表
     */
    private final List<Boolean> selectStateList = new ArrayList<>();
    /**
     * 回调
     */
    private final OnFile5Listener onCallbackListener;
    /**
     * 选择状态回调
     */
    private OnSelectStateListener onSelectStateListener;
    /**
     * 打开路径监听器
     */
    private OnTListener<File5Entity> onOpenPathListener;

    /**
     * 构造
     *
     * @param isNameAsc        是否为名称升序
     * @param isManyChoice     是否为多选
     * @param selectTypeEnum   选择类型
     * @param onCallbackListener 回调
     */
    public File5Adapter(Activity activity, boolean isNameAsc, boolean isManyChoice, MusicSelectTypeEnum selectTypeEnum, OnFile5Listener onCallbackListener) {
        super(activity);
        // All four settings are final, so sort order, multi-choice and select mode stay fixed for
        // the adapter's life; changing any of them needs a new adapter.
        this.isNameAsc = isNameAsc;
        this.selectTypeEnum = selectTypeEnum;
        this.isManyChoice = isManyChoice;
        this.onCallbackListener = onCallbackListener;
    }

    /**
     * 批量管理
     */
    private void batchManagement(int position, int fileType) {
        // In NORMAL mode only music and video rows open the batch popup. In VIDEO mode every long
        // press is refused with a toast. In MUSIC mode any row type, folders included, reaches
        // showBatchManagement. Any other combination, such as a folder in NORMAL mode, falls
        // through to the final toast.
        if (Objects.equals(selectTypeEnum, MusicSelectTypeEnum.NORMAL)
                && (Objects.equals(fileType, FileTypeEnum.MUSIC.getType()) || Objects.equals(fileType, FileTypeEnum.VIDEO.getType()))) {
            showBatchManagement(position, fileType);
            return;
        }
        if (Objects.equals(selectTypeEnum, MusicSelectTypeEnum.VIDEO)) {
            ToastUtils.showToast(getActivity(), "视频不支持多选模式");
            return;
        }
        if (Objects.equals(selectTypeEnum, MusicSelectTypeEnum.MUSIC)) {
            showBatchManagement(position, fileType);
            return;
        }
        ToastUtils.showToast(getActivity(), "当前文件类型不支持多选模式");
    }

    /**
     * 回调
     *
     * @param f1s f1数据
     */
    private void callback(File5Entity... f1s) {
        // The listener is optional; with none set, chosen entities are dropped silently.
        if (onCallbackListener != null) {
            onCallbackListener.callback(f1s);
        }
    }

    /**
     * 检测选中列表
     */
    private void checkSelectList() {
        // Pads the selection list with false until it has an entry for every position below
        // getDataSize(); entries already present keep their state, so selections survive a rebind.
        // Entries at or beyond getDataSize() are dropped.
        if (getDataSize() > selectStateList.size()) {
            while (selectStateList.size() < getDataSize()) {
                selectStateList.add(false);
            }
        }
        while (selectStateList.size() > getDataSize()) {
            selectStateList.remove(selectStateList.size() - 1);
        }
    }

    /**
     * 更多
     *
     * @param f1       f1实体
     * @param position 位置
     */
    private void more(File5Entity f1, int position) {
        //打开音乐菜单
        if (Objects.equals(f1.getFileType(), FileTypeEnum.MUSIC.getType())) {
            // Delete and rename act on the position captured when the row was bound. The value the
            // rename listener supplies goes through initMusicToFile5, the same builder the
            // fallback below feeds with the file path.
            MusicMenu3PopupWindow musicMenu3PopupWindow = new MusicMenu3PopupWindow(getActivity());
            musicMenu3PopupWindow.setOnDeleteListener(view -> removeElement(position));
            musicMenu3PopupWindow.setOnRenameListener(name -> updateElement(MyMediaUtils.initMusicToFile5(name), position));
            musicMenu3PopupWindow.setOnToToolListener(view -> callback(f1));
            // A cached music entity is used as is; otherwise one is rebuilt from the path. The
            // menu only opens if the file exists and the rebuild gives a non-empty result; if not,
            // a "file not found" toast appears.
            if (XyObjUtils.isNotEmpty(f1.getMusicEntity())) {
                musicMenu3PopupWindow.showMusic(f1.getMusicEntity());
            } else {
                File5Entity musicToFile5 = MyMediaUtils.initMusicToFile5(f1.getPath());
                if (MyFileUtils.isFile(f1.getPath()) && XyObjUtils.isNotEmpty(musicToFile5)) {
                    musicMenu3PopupWindow.showMusic(musicToFile5.getMusicEntity());
                } else {
                    ToastUtils.showToast(getActivity(), "文件不存在");
                }
            }
        }
        //打开视频菜单
        if (Objects.equals(f1.getFileType(), FileTypeEnum.VIDEO.getType())) {
            VideoMenuPopupWindow videoMenuPopupWindow = new VideoMenuPopupWindow(getActivity());
            if (XyObjUtils.isNotEmpty(f1.getVideoEntity())) {
                videoMenuPopupWindow.showVideo(f1.getVideoEntity());
            } else {
                // With no cached video entity, one is built from the path with
                // MediaUtils.initVideo, and no existence check is made first.
                videoMenuPopupWindow.showVideo(MediaUtils.initVideo(f1.getPath()));
            }
            videoMenuPopupWindow.setOnDeleteListener(view -> removeElement(position));
            // The rename result is turned back into a row entity with File5Entity.initByFile and
            // replaces the row at the captured position.
            videoMenuPopupWindow.setOnRenameListener(f2 -> updateElement(File5Entity.initByFile(f2), position));
            videoMenuPopupWindow.setOnToToolListener(view -> {
                callback(f1);
            });
        }
        //不支持菜单
        if (Objects.equals(f1.getFileType(), FileTypeEnum.MUSIC_NOT.getType())) {
            // Unsupported music gets a three-item bottom menu: a popup explaining the format,
            // copying the file name, and launching a separate helper app.
            MenuBottomPopup bottomPopup = new MenuBottomPopup(getActivity());
            bottomPopup.addMenu("音乐不支持原因", view -> {
                ToastPopup toastPopup = new ToastPopup(getActivity());
                toastPopup.setContent("格式不支持", "该格式为音乐软件加密格式，无法直接使用，您可以使用嗅探大师尝试重新下载该音乐");
                toastPopup.showForAlpha();
            });
            bottomPopup.addMenu("复制文件名", view -> {
                // The row's real name is copied as plain text under a label, so it can be pasted
                // elsewhere.
                ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("音乐名称", f1.getRealName());
                cmb.setPrimaryClip(mClipData);
                ToastUtils.showToast(getActivity(), "已复制到粘贴板");
            });
            bottomPopup.addMenu("打开嗅探大师", view -> {
                try {
                    // If that package is not installed, the launch intent is null and starting it
                    // throws. The catch then shows a toast and opens the download page from
                    // ApiConfig in a browser.
                    Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage("com.syvivel.sniffingmaster");
                    getActivity().startActivity(intent);
                } catch (Exception e) {
                    ToastUtils.showToast(getActivity(), "请先下载嗅探大师");
                    BrowserUtil.openBrowser(getActivity(), ApiConfig.XIUTAN.getUrl());
                }
            });
            bottomPopup.showForAlpha();
        }
    }

    /**
     * 播放
     *
     * @param f1 音乐参数
     */
    private void play(File5Entity f1) {
        // Each type is tested in its own if, so exactly one branch runs per row. Image and
        // plain-file rows do nothing here.
        if (Objects.equals(f1.getFileType(), FileTypeEnum.VIDEO.getType())) {
            new VideoPlayPopupWindow(getActivity()).playVideo(f1.getPath());
        }

        if (Objects.equals(f1.getFileType(), FileTypeEnum.MUSIC.getType())) {
            List<String> musicPathList = new ArrayList<>();
            // The playlist is built only when the first and last rows have the same type; every
            // non-empty row's path is then queued. Otherwise the popup gets the tapped path and an
            // empty list. Reading index 0 needs a non-empty data source, which holds because this
            // is reached from a bound row.
            if (Objects.equals(getDataSource().get(0).getFileType(), getDataSource().get(getDataSize() - 1).getFileType())) {
                for (File5Entity musicPathEntity : getDataSource()) {
                    if (XyObjUtils.isNotEmpty(musicPathEntity)) {
                        musicPathList.add(musicPathEntity.getPath());
                    }
                }
            }
            new MusicPlayPopupWindow(getActivity()).playByStr(f1.getPath(), musicPathList);
        }
        // Folders are not played; they go to onOpenPathListener, and nothing happens if it is
        // unset.
        if (Objects.equals(f1.getFileType(), FileTypeEnum.FOLDER.getType())) {
            if (onOpenPathListener != null) {
                onOpenPathListener.callback(f1);
            }
        }
        if (Objects.equals(f1.getFileType(), FileTypeEnum.MUSIC_NOT.getType())) {
            ToastUtils.showToast(getActivity(), "不支持的音乐格式");
        }
    }

    /**
     * 显示批量管理
     */
    private void showBatchManagement(int position, int fileType) {
        // In multi-choice mode the batch popup never opens, whatever selectTypeEnum is.
        if (isManyChoice) {
            return;
        }
        MediaBatchManagementPopupWindow batchManagementPopupWindow = new MediaBatchManagementPopupWindow(getActivity(), selectTypeEnum);
        // Entities chosen in the popup go to the outer callback. Deleted ones are removed from
        // this adapter's data.
        batchManagementPopupWindow.setOnCallbackListener(fiveList -> {
            callback(fiveList);
        });
        batchManagementPopupWindow.setOnDeleteListener(fileList -> {
            removeElements(fileList);
        });
        // When the first and last rows share a type, the whole list goes to the popup with the
        // original position. Otherwise only rows of the pressed type are passed, and p becomes the
        // pressed row's index in that filtered list. Example: rows [folder, music, music, video],
        // long press at position 2 (music) gives the filtered list [music, music] and p = 1.
        if (Objects.equals(getDataSource().get(0).getFileType(), getDataSource().get(getDataSize() - 1).getFileType())) {
            batchManagementPopupWindow.show(getDataSource(), position);
        } else {
            List<File5Entity> onePathEntityList = new ArrayList<>();
            int p = 0;
            int pos = 0;
            for (int a = 0; a < getDataSize(); a++) {
                // pos counts matching rows seen so far, so when a equals position it holds the
                // pressed row's index in onePathEntityList.
                if (Objects.equals(fileType, getDataSource().get(a).getFileType())) {
                    onePathEntityList.add(getDataSource().get(a));
                    if (Objects.equals(a, position)) {
                        p = pos;
                    }
                    pos++;
                }
            }
            batchManagementPopupWindow.show(onePathEntityList, p);
        }
    }

    /**
     * 【回调】更新信息视图
     *
     * @param fileEntity     f1实体
     * @param position      位置
     * @param fileType      文件类型
     * @param infoView      信息视图
     * @param fileTypeView  文件类型视图
     * @param fileTypeLayout 文件类型布局
     */
    private void updateInfoView(File5Entity fileEntity, int position, int fileType, TextView infoView, ImageView fileTypeView, RelativeLayout fileTypeLayout) {
        // Starting from an empty string means any type not matched below shows blank info text.
        String info = "";
        // Rows are recycled, so any pending Glide load on this ImageView is cancelled first.
        // Without this, a video thumbnail from an earlier binding could land on a reused non-video
        // row.
        Glide.with(getActivity()).clear(fileTypeView);
        //音乐
        if (Objects.equals(fileType, FileTypeEnum.MUSIC.getType())) {
            //是否SAF
            if (XyObjUtils.isEmpty(fileEntity.getDocumentFile())) {
                // Plain-path entries show duration, suffix and size. SAF entries, which carry a
                // DocumentFile, show only suffix and size.
                info = StrUtils.format("{}    {}    {}", MusicTimeUtils.intToChineseSecond(fileEntity.getDuration()), fileEntity.getSuffix(), MyFileUtils.getFileSizeName(getActivity(), fileEntity.getFileLength()));
            } else {
                info = StrUtils.format("{}    {}", fileEntity.getSuffix(), MyFileUtils.getFileSizeName(getActivity(), fileEntity.getFileLength()));
            }
            fileTypeView.setImageResource(R.drawable.ic_file_music);
        }
        //视频
        if (Objects.equals(fileType, FileTypeEnum.VIDEO.getType())) {
            if (XyObjUtils.isEmpty(fileEntity.getDocumentFile())) {
                info = StrUtils.format("{}    {}    {}", MusicTimeUtils.intToChineseSecond(fileEntity.getDuration()), fileEntity.getSuffix(), MyFileUtils.getFileSizeName(getActivity(), fileEntity.getFileLength()));
            } else {
                info = StrUtils.format("{}    {}", fileEntity.getSuffix(), MyFileUtils.getFileSizeName(getActivity(), fileEntity.getFileLength()));
            }
            // The static video icon is set first. Glide then replaces it with a frame loaded from
            // a file URI for plain paths, or from the document URI for SAF entries.
            fileTypeView.setImageResource(R.drawable.ic_file_video);
            //是否SAF
            if (XyObjUtils.isEmpty(fileEntity.getDocumentFile())) {
                Glide.with(getActivity()).load(Uri.fromFile(new File(fileEntity.getPath()))).into(fileTypeView);
            } else {
                Glide.with(getActivity()).load(fileEntity.getDocumentFile().getUri()).into(fileTypeView);
            }
        }
        //不支持的音乐
        if (Objects.equals(fileType, FileTypeEnum.MUSIC_NOT.getType())) {
            info = StrUtils.format("{}    {}    不支持的音乐格式，点击查看详情", fileEntity.getSuffix(), MyFileUtils.getFileSizeName(getActivity(), fileEntity.getFileLength()));
            fileTypeView.setImageResource(R.drawable.ic_file_video);
        }
        //图片
        if (Objects.equals(fileType, FileTypeEnum.IMAGE.getType())) {
            info = StrUtils.format("{}    {}", fileEntity.getSuffix(), MyFileUtils.getFileSizeName(getActivity(), fileEntity.getFileLength()));
            fileTypeView.setImageResource(R.drawable.ic_file_file);
        }
        //文件
        if (Objects.equals(fileType, FileTypeEnum.FILE.getType())) {
            info = StrUtils.format("{}    {}", fileEntity.getSuffix(), MyFileUtils.getFileSizeName(getActivity(), fileEntity.getFileLength()));
            fileTypeView.setImageResource(R.drawable.ic_file_file);
        }
        //文件夹
        if (Objects.equals(fileType, FileTypeEnum.FOLDER.getType())) {
            // Folders show their file count followed by the Chinese unit for items, for example 12
            // items renders as "12项".
            info = StrUtils.format("{}项", fileEntity.getNumOfFiles());
            fileTypeView.setImageResource(R.drawable.ic_file_folder);
        }
        // Tapping the icon area always goes to play, whatever the select mode or multi-choice
        // setting.
        fileTypeLayout.setOnClickListener(v -> play(fileEntity));
        infoView.setText(info);
    }

    /**
     * 【回调】更新右侧视图
     *
     * @param f1             f1实体
     * @param position      位置
     * @param fileType      文件类型
     * @param folderMoreView 文件夹更多菜单
     * @param moreView      更多菜单
     * @param checkLayout   选择框布局
     * @param checkBox      选择框
     */
    private void updateRightView(File5Entity f1, int position, int fileType, RelativeLayout folderMoreView, RelativeLayout moreView, RelativeLayout checkLayout, CheckBox checkBox, LinearLayout mLayout) {
        // The check state is restored only in multi-choice mode; both listeners below are attached
        // in every mode.
        if (isManyChoice) {
            checkBox.setChecked(isSelect(position));
        }
        // A CheckBox toggles itself before its click listener runs, so its current state is passed
        // as is. A tap on the surrounding layout must invert it instead.
        checkBox.setOnClickListener(v -> selectItem(position, checkBox.isChecked()));
        checkLayout.setOnClickListener(v -> selectItem(position, !checkBox.isChecked()));
        // Recycled rows keep the previous binding's visibility and click handler, so all three
        // controls are hidden and the row click cleared before the branches below switch on what
        // this row needs.
        folderMoreView.setVisibility(View.GONE);
        moreView.setVisibility(View.GONE);
        checkLayout.setVisibility(View.GONE);
        mLayout.setOnClickListener(null);
        //文件夹
        if (Objects.equals(fileType, FileTypeEnum.FOLDER.getType())) {
            folderMoreView.setVisibility(View.VISIBLE);
            // A folder row opens its path on tap in every select mode, and folderMoreView stays
            // visible.
            mLayout.setOnClickListener(v -> play(f1));
        } else {
            //非文件夹
            switch (selectTypeEnum) {
                case NORMAL:
                    //全部
                    if (Objects.equals(fileType, FileTypeEnum.MUSIC.getType()) || Objects.equals(fileType, FileTypeEnum.VIDEO.getType())) {
                        if (isManyChoice) {//事后多选
                            checkLayout.setVisibility(View.VISIBLE);
                            mLayout.setOnClickListener(v -> selectItem(position, !checkBox.isChecked()));
                        } else {
                            moreView.setVisibility(View.VISIBLE);
                            moreView.setOnClickListener(v -> more(f1, position));
                            mLayout.setOnClickListener(v -> play(f1));
                        }
                    }
                    //不支持的音乐
                    if (Objects.equals(fileType, FileTypeEnum.MUSIC_NOT.getType())) {
                        moreView.setVisibility(View.VISIBLE);
                        moreView.setOnClickListener(v -> more(f1, position));
                        mLayout.setOnClickListener(v -> play(f1));
                    }
                    break;
                //音乐
                case MUSIC:
                    // In MUSIC mode a music row either toggles selection or, in single choice, is
                    // returned through callback on tap, with folderMoreView shown as its
                    // right-side marker.
                    if (Objects.equals(fileType, FileTypeEnum.MUSIC.getType())) {
                        if (isManyChoice) {//事后多选
                            checkLayout.setVisibility(View.VISIBLE);
                            mLayout.setOnClickListener(v -> selectItem(position, !checkBox.isChecked()));
                        } else {
                            folderMoreView.setVisibility(View.VISIBLE);
                            mLayout.setOnClickListener(v -> callback(f1));
                        }
                    }
                    if (Objects.equals(fileType, FileTypeEnum.VIDEO.getType())) {
                        // Video rows are not selectable here; tapping only explains that audio is
                        // required. Other non-folder types keep no click handler.
                        mLayout.setOnClickListener(v -> ToastUtils.showToast(getActivity(), "当前只能选择音频文件"));
                    }
                    break;
                //视频
                case VIDEO:
                    // VIDEO mode mirrors MUSIC mode without a multi-choice branch: video rows are
                    // returned on tap, and music rows only show a toast.
                    if (Objects.equals(fileType, FileTypeEnum.MUSIC.getType())) {
                        mLayout.setOnClickListener(v -> ToastUtils.showToast(getActivity(), "当前只能选择视频文件"));
                    }
                    if (Objects.equals(fileType, FileTypeEnum.VIDEO.getType())) {
                        folderMoreView.setVisibility(View.VISIBLE);
                        mLayout.setOnClickListener(v -> callback(f1));
                    }
                    break;
            }
        }
    }

    /**
     * 【回调】更新时间视图
     *
     * @param f1        f1实体
     * @param position 位置
     * @param timeView 时间视图
     */
    private void updateTimeView(File5Entity f1, int position, TextView timeView) {
        if (XyObjUtils.isEmpty(f1)) {
            return;
        }
        // When sorted by ascending name, time headers are hidden, since consecutive rows are not
        // grouped by time.
        if (isNameAsc) {//正序
            timeView.setVisibility(View.GONE);
            return;
        }
        String timeStr = MusicTimeUtils.lastModifiedToChineseSecond(f1.lastModified());
        timeView.setText(timeStr);
        timeView.setVisibility(View.VISIBLE);
        //防止多次重复出现
        if (position > 0) {
            long lastModified2 = XyObjUtils.isNotEmpty(getDataSource().get(position - 1)) ? getDataSource().get(position - 1).lastModified() : 0;
            String timeStr2 = MusicTimeUtils.lastModifiedToChineseSecond(lastModified2);
            if (Objects.equals(timeStr2, timeStr)) {
                timeView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 【回调】更新名称视图
     *
     * @param fileEntity 文件参数
     * @param position  位置
     * @param nameView  名称视图
     */
    private void updateTitleView(File5Entity fileEntity, int position, TextView nameView) {
        // An empty or null real name is shown as an empty title rather than passed on as is.
        String suffix = fileEntity.getRealName();
        String result = StrUtils.isEmpty(suffix) ? "" : suffix;
        nameView.setText(result);
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_file5;
    }

    /**
     * 获取
     *
     * @return 获取选中文件列表
     */
    public List<File5Entity> getSelectFileList() {
        // The list is resized first so that index a in selectStateList matches row a of the data.
        // The result keeps list order.
        checkSelectList();
        List<File5Entity> selectList = new ArrayList<>();
        for (int a = 0; a < selectStateList.size(); a++) {
            if (Objects.equals(true, selectStateList.get(a))) {
                selectList.add(getDataSource().get(a));
            }
        }
        return selectList;
    }

    /**
     * 获取是否已经被选中
     *
     * @param position 位置
     * @return 是否为选中
     */
    public boolean isSelect(int position) {
        // After resizing, any position below the data size is valid; a larger one throws
        // IndexOutOfBoundsException.
        checkSelectList();
        return selectStateList.get(position);
    }

    //===============================多选模块===============================

    /**
     * 全选
     */
    public void selectAll() {
        checkSelectList();
        // Every row is marked, and the reported count is the full data size.
        for (int a = 0; a < selectStateList.size(); a++) {
            selectStateList.set(a, true);
        }
        if (onSelectStateListener != null) {
            onSelectStateListener.selectAll();
            onSelectStateListener.selectNum(getDataSize());
        }
        // A full rebind is needed because every visible checkbox may have changed.
        notifyDataSetChanged();
    }

    /**
     * 全不选
     */
    public void selectAllNot() {
        // Every row is cleared, and a count of 0 is reported to the listener.
        checkSelectList();
        for (int a = 0; a < selectStateList.size(); a++) {
            selectStateList.set(a, false);
        }
        if (onSelectStateListener != null) {
            onSelectStateListener.selectNormal();
            onSelectStateListener.selectNum(0);
        }
        notifyDataSetChanged();
    }

    /**
     * 选中
     *
     * @param position 位置
     */
    public void selectItem(int position, boolean isSelect) {
        checkSelectList();
        // The list is resized before the set, so a position from a bound row is always in range.
        selectStateList.set(position, isSelect);
        if (XyObjUtils.isNotEmpty(onSelectStateListener)) {
            // The states are recounted on every change. All true fires selectAll, all false fires
            // selectNotAll, and a mix fires selectNormal. Example: three rows [true, false, true]
            // report selectNum(2) and then selectNormal.
            boolean selectAll = true;
            boolean selectNot = true;
            int selectNum = 0;
            for (boolean b : selectStateList) {
                if (b) {
                    selectNum++;
                    selectNot = false;
                } else {
                    selectAll = false;
                }
            }
            onSelectStateListener.selectNum(selectNum);
            if (selectAll) {
                onSelectStateListener.selectAll();
            }
            if (selectNot) {
                onSelectStateListener.selectNotAll();
            }
            if (!selectNot && !selectAll) {
                onSelectStateListener.selectNormal();
            }
        }
        // Only this row is rebound, which is enough because only its state changed.
        notifyItemChanged(position);
    }

    /**
     * 设置打开路径监听器
     *
     * @param onOpenPathListener 监听器
     */
    public void setOnOpenPathListener(OnTListener<File5Entity> onOpenPathListener) {
        this.onOpenPathListener = onOpenPathListener;
    }

    public void setOnSelectStateListener(OnSelectStateListener onSelectStateListener) {
        this.onSelectStateListener = onSelectStateListener;
    }

    @Override
    public void showItemView(XBaseRecViewHolder holder, File5Entity f1, int position) {
        // An empty entity leaves the recycled row's views and listeners as they were.
        if (XyObjUtils.isEmpty(f1)) {
            return;
        }
        int fileType = f1.getFileType();
        //初始化歌曲视图
        TextView titleView = holder.findView(R.id.tv_title);
        TextView timeView = holder.findView(R.id.tv_time);
        ImageView fileTypeView = holder.findView(R.id.iv_file_type);
        TextView infoView = holder.findView(R.id.tv_info);
        RelativeLayout fileTypeLayout = holder.findView(R.id.rly_file_type);
        RelativeLayout folderMoreView = holder.findView(R.id.rly_right);
        RelativeLayout moreLayout = holder.findView(R.id.rly_more);
        RelativeLayout checkLayout = holder.findView(R.id.rly_select);
        CheckBox checkBox = holder.findView(R.id.cb_select);
        //多选
        LinearLayout mLayout = holder.findView(R.id.lly_bg);
        //标题文本
        updateTitleView(f1, position, titleView);
        //时间
        updateTimeView(f1, position, timeView);
        //信息视图
        updateInfoView(f1, position, fileType, infoView, fileTypeView, fileTypeLayout);
        //右侧视图
        updateRightView(f1, position, fileType, folderMoreView, moreLayout, checkLayout, checkBox, mLayout);
        //多选
        mLayout.setOnLongClickListener(v -> {
            batchManagement(position, fileType);
            return true;
        });
    }

    /**
     * Lets the host screen track selection: selectNum gives the checked count, and exactly one of
     * the other three callbacks reports whether all, none or some rows are checked.
     */
    public interface OnSelectStateListener {
        /**
         * 选择全部
         */
        void selectAll();

        /**
         * 选择全部非
         */
        void selectNotAll();

        /**
         * 选择正常
         */
        void selectNormal();

        /**
         * 选择数量
         *
         * @param num 数量
         */
        void selectNum(int num);
    }
}
