/*
 * Lists every video from the shared media list and offers two ways to pick a video outside it: a
 * file picker and a gallery picker. initThisView wires the views and then builds the list, which
 * also registers the view on the VIDEO_ALL channel; list updates come back through callback. Both
 * pickers are blocked by checkVideoType unless the host is in NORMAL or VIDEO mode. A file picked
 * in the file picker goes through videoMore, which either hands the file straight to the host or
 * first shows a preview menu.
 */
package www.imxiaoyu.com.musiceditor.module.file.file5.view;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.tool.media.utils.MediaUtils;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import java.util.List;
import java.util.Objects;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppView;
import www.imxiaoyu.com.musiceditor.common.widget.MySwipeRefreshLayout;
import www.imxiaoyu.com.musiceditor.core.cache.FileStatusCache;
import www.imxiaoyu.com.musiceditor.core.data.MediaListObserver;
import www.imxiaoyu.com.musiceditor.core.data.OnMediaListListener;
import www.imxiaoyu.com.musiceditor.core.emun.MusicListTypeEnum;
import www.imxiaoyu.com.musiceditor.core.emun.MusicSelectTypeEnum;
import www.imxiaoyu.com.musiceditor.module.file.file1.SelectActivity;
import www.imxiaoyu.com.musiceditor.module.file.file5.File5Activity;
import www.imxiaoyu.com.musiceditor.module.file.file5.adapter.File5Adapter;
import www.imxiaoyu.com.musiceditor.module.file.file5.entity.File5Entity;
import www.imxiaoyu.com.musiceditor.module.index.entity.FileStatusEntity;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.VideoMenuPopupWindow;

public class AllVideo2View extends BaseAppView implements OnMediaListListener {
    private final File5Activity file5Activity;
    private File5Adapter adapter;
    private MySwipeRefreshLayout mSrlList;

    public AllVideo2View(Activity activity) {
        super(activity);
        file5Activity = (File5Activity) activity;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select2_all_video2;
    }

    public void initThisView() {
        initView();
        onCreateView();
    }

    /**
     * 初始化控件
     */
    @Override
    protected void initView() {
        mSrlList = findView(R.id.m_srl_list);
        findView(R.id.lly_file_select, this);
        findView(R.id.lly_album_select, this);
    }

    /**
     * 创建View
     */
    @Override
    protected void onCreateView() {
        initList();

        FileStatusEntity entity = new FileStatusEntity();
        // Type 2 is recorded in the status cache once, when the view is created. No search key is
        // stored.
        entity.setType(2);
        FileStatusCache.setStatus(getActivity(), entity);
    }

    /**
     * 初始化列表
     */
    private void initList() {
        mSrlList.getSwipeRefreshLayout().setOnRefreshListener(() ->
                MediaListObserver.updateList(MusicListTypeEnum.VIDEO_ALL));
        mSrlList.getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new File5Adapter(getActivity(), false, false, file5Activity.getTypeEnum(), entitys -> {
            file5Activity.callback(entitys);
        });
        // The observer is added before the adapter is attached, but callback only needs the
        // adapter object itself, which already exists at this point.
        MediaListObserver.addObserver(MusicListTypeEnum.VIDEO_ALL, this);
        mSrlList.getRecyclerView().setAdapter(adapter);
    }

    @Override
    public void callback(List<File5Entity> list) {
        // The incoming list is shown unfiltered; this view has no search.
        adapter.setData(list);
        mSrlList.updateState();
    }

    @Override
    public void finishRefresh() {
        mSrlList.getSwipeRefreshLayout().setRefreshing(false);
    }

    /**
     * Returns true when selection must be refused. It shows a toast and returns true for every
     * mode except NORMAL and VIDEO, and callers return at once.
     */
    private boolean checkVideoType() {
        if (Objects.equals(file5Activity.getTypeEnum(), MusicSelectTypeEnum.NORMAL)) {
            return false;
        }
        if (Objects.equals(file5Activity.getTypeEnum(), MusicSelectTypeEnum.VIDEO)) {
            return false;
        }
        ToastUtils.showToast(getActivity(), "当前模式不可选择视频");
        return true;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lly_file_select:
                if (checkVideoType()) return;
                SelectActivity.startThisActivity(getActivity(), s -> {
                    if (s == null) return;
                    // The extension check ignores case: "Clip.MP4" becomes "clip.mp4" and is
                    // accepted. Only the five listed extensions pass, so "clip.mkv" gets the error
                    // toast.
                    String temp = s.toLowerCase();
                    if (temp.endsWith(".mp4") || temp.endsWith(".3gp") || temp.endsWith(".avi")
                            || temp.endsWith(".mov") || temp.endsWith(".flv")) { // 有视频格式
                        File5Entity entity = File5Entity.initByFile(s);
                        videoMore(entity);
                    } else {
                        ToastUtils.showToast(getActivity(), StrUtils.get(R.string.toast_147));
                    }
                });
                break;
            case R.id.lly_album_select:
                if (checkVideoType()) return;
                // Opens the gallery picker limited to videos, with at most one selection. The
                // result comes back to File5Activity under REQUEST_CODE_CHOOSE, not to this view.
                Matisse.from(getActivity())
                        .choose(MimeType.ofVideo())
                        .countable(true)
                        .maxSelectable(1)
                        .gridExpectedSize(400)
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                        .thumbnailScale(0.85f)
                        .theme(R.style.Matisse_Dracula)
                        .imageEngine(new GlideEngine())
                        .forResult(File5Activity.REQUEST_CODE_CHOOSE);
                break;
        }
    }

    public void videoMore(final File5Entity entity) {
        ALog.e("选中文件：{}", new Gson().toJson(entity));
        // In VIDEO mode the file is returned to the host at once with no preview.
        if (Objects.equals(file5Activity.getTypeEnum(), MusicSelectTypeEnum.VIDEO)) {
            file5Activity.callback(entity);
            return;
        }

        // 显示播放menu
        VideoMenuPopupWindow popupWindow = new VideoMenuPopupWindow(getActivity());
        // A stored video entity is reused when present. Otherwise one is built from the file path
        // so the popup can still preview it.
        if (XyObjUtils.isNotEmpty(entity.getVideoEntity())) {
            popupWindow.showVideo(entity.getVideoEntity());
        } else {
            popupWindow.showVideo(MediaUtils.initVideo(entity.getPath()));
        }
        // The entity reaches the host only when the user chooses the tool action in the popup.
        // Closing the popup any other way selects nothing.
        popupWindow.setOnToToolListener(v -> {
            file5Activity.callback(entity);
        });
    }
}
