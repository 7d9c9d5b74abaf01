/*
 * Presents one category of media, chosen by MusicListTypeEnum, in a pull-to-refresh list that sits
 * behind a storage-permission card. In initList the view subscribes to MediaListObserver for its
 * category, and it unsubscribes in onDestroy. The observer pushes lists through callback and stops
 * the spinner through finishRefresh. The card's button either reloads all lists or asks for
 * access: the all-files-access settings page on Android R and later, a runtime
 * WRITE_EXTERNAL_STORAGE request below that. Each data push checks the permission again and
 * updates the card.
 */
package www.imxiaoyu.com.musiceditor.module.index.view.music;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;

import com.syvivel.common.base.popup.ToastPopup;
import com.syvivel.common.base.ui.BaseActivity;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.StoragePermissionUtils;

import java.util.List;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppView;
import www.imxiaoyu.com.musiceditor.common.widget.MySwipeRefreshLayout;
import www.imxiaoyu.com.musiceditor.core.cache.InstructionsCache;
import www.imxiaoyu.com.musiceditor.core.data.MediaListObserver;
import www.imxiaoyu.com.musiceditor.core.data.OnMediaListListener;
import www.imxiaoyu.com.musiceditor.core.emun.MusicListTypeEnum;
import www.imxiaoyu.com.musiceditor.core.emun.MusicSelectTypeEnum;
import www.imxiaoyu.com.musiceditor.module.file.file5.adapter.File5Adapter;
import www.imxiaoyu.com.musiceditor.module.file.file5.entity.File5Entity;
import www.imxiaoyu.com.musiceditor.module.index.IndexActivity;

/**
 * Description: 歌曲列表
 */
public class MusicListView extends BaseAppView implements OnMediaListListener {

    /**
     * Card asking for storage access. The permission checks show it when access is missing and
     * hide it when access is granted.
     */
    private CardView cvPermission;
    private MySwipeRefreshLayout mSrlList;

    /**
     * Cast from the host activity in the constructor, so this view can only be built inside
     * IndexActivity; any other host throws ClassCastException.
     */
    private final IndexActivity indexActivity;
    private File5Adapter adapter;
    /**
     * Name sort order passed to the adapter; it starts false and this class never changes it.
     */
    private boolean isNameAsc = false;

    private MusicListTypeEnum musicListTypeEnum;
    public MusicListView(Activity activity, MusicListTypeEnum musicListTypeEnum) {
        super(activity);
        this.musicListTypeEnum = musicListTypeEnum;
        indexActivity = (IndexActivity) getActivity();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_index_music_list;
    }

    @Override
    protected void initView() {
        mSrlList = findView(R.id.m_srl_list);
        cvPermission = findView(R.id.cv_permission);
        // Sets the card's state before any list data arrives.
        updatePermissionState();
        findView(R.id.tv_permission, v -> {

            StoragePermissionUtils.checkStoragePermission(indexActivity, status -> {

                if (status) {//有权限
                    cvPermission.setVisibility(View.GONE);
                    // Access already granted: hide the card, ask the observer to reload every
                    // category, then have the activity refresh.
                    MediaListObserver.updateAllList();
                    indexActivity.refreshList();
                } else {//没权限
                    ToastPopup popup = new ToastPopup(getActivity());
                    popup.setContent("请求存储权限", "我们需要访问您的存储权限，用于读取和写入媒体文件，是否确认授权？");
                    popup.setOnClickRightListener("前往授权", view -> {

                        // On R and later a runtime grant does not give broad file access, so the
                        // system all-files-access page for this package is opened. The card is
                        // hidden and the cache flag is set before the user decides. The result
                        // returns to the activity with request code 1.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {//AndroidR存储权限，需要特殊处理
                            cvPermission.setVisibility(View.GONE);
                            InstructionsCache.setPermissionStorageStatus(true);
                            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                            intent.setData(Uri.parse("package:" + indexActivity.getPackageName()));
                            indexActivity.startActivityForResult(intent, 1);
                        } else {
                            // Below R a normal runtime request is made, and the lists reload only
                            // if it is granted.
                            indexActivity.permissionRequests(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, isGranted -> {
                                if (isGranted) {
                                    cvPermission.setVisibility(View.GONE);
                                    MediaListObserver.updateAllList();
                                    indexActivity.refreshList();
                                }
                            });
                        }

                    });
                    popup.show();
                }

            });
        });
    }

    @Override
    protected void onCreateView() {
        initList();
    }

    /**
     * 列表初始化
     */
    private void initList() {
        mSrlList.getSwipeRefreshLayout().setColorSchemeResources(R.color.app_title_color, R.color.app_title_color, R.color.app_title_color, R.color.app_title_color);
        // A pull reloads only this view's category; the spinner is stopped later by finishRefresh.
        mSrlList.getSwipeRefreshLayout().setOnRefreshListener(() -> MediaListObserver.updateList(musicListTypeEnum));

        // A single-column list adapter in normal (non-selecting) mode.
        adapter = new File5Adapter(getActivity(), isNameAsc, false, MusicSelectTypeEnum.NORMAL, null);
        mSrlList.getRecyclerView().setLayoutManager(new GridLayoutManager(getActivity(), 1));
        mSrlList.getRecyclerView().setAdapter(adapter);

        // Registered last, so no callback can arrive before the adapter exists.
        MediaListObserver.addObserver(musicListTypeEnum, this);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so the observer no longer calls back into a destroyed view.
        MediaListObserver.removeObserver(musicListTypeEnum, this);
    }

    /**
     * Runs both permission checks on the card, then lets MySwipeRefreshLayout update its own
     * display for the new data.
     */
    private void updateShow() {
        checkPermission();
        updatePermissionState();
        mSrlList.updateState();
    }

    @Override
    public void callback(List<File5Entity> fileList) {
        adapter.setData(fileList);
        updateShow();
    }

    @Override
    public void finishRefresh() {
        mSrlList.getSwipeRefreshLayout().setRefreshing(false);
    }

    public void updatePermissionState() {
        StoragePermissionUtils.checkStoragePermission((BaseActivity) getActivity(), granted -> {
            if (granted) {
                cvPermission.setVisibility(View.GONE);
            } else {
                cvPermission.setVisibility(View.VISIBLE);
            }
        });
    }


    private void checkPermission() {
        // On R and later, access is checked directly with Environment.isExternalStorageManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {//AndroidR存储权限，需要特殊处理
            ALog.e("AndroidR存储权限，需要特殊处理");
            if (Environment.isExternalStorageManager()) {
                ALog.e("有存储权限了");
                cvPermission.setVisibility(View.GONE);
            } else {
                cvPermission.setVisibility(View.VISIBLE);
            }
        } else {
            // Below R the check goes through the activity and reports its result in a callback.
            indexActivity.permissionCheck(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, isGranted -> {
                if (isGranted) {
                    cvPermission.setVisibility(View.GONE);
                } else {
                    cvPermission.setVisibility(View.VISIBLE);
                }
            });
        }
    }
}
