/*
 * Large-file sharing screen. It lists files kept in BigFileCache, lets the user add one audio or
 * video file from a picker, and hands a chosen row to UploadService. Adding a file stores it in
 * the cache and rebuilds the whole list from the cache. Upload state comes back as UploadEvent
 * events, and update swaps the matching row by id. Each row shows its text and upload button
 * according to its upload status, and a finished upload older than seven days is offered again.
 * Callers open the screen through startThisActivity, which goes through AgreementActivity until
 * the terms have been accepted.
 */
package www.imxiaoyu.com.musiceditor.module.upload;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvivel.common.base.adapter.XBaseRecViewHolder;
import com.syvivel.common.base.adapter.XRecyclerAdapter;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.DateUtil;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StringUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjectUtils;

import java.io.File;
import java.util.List;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppActivity;
import www.imxiaoyu.com.musiceditor.common.util.MusicUtil;
import www.imxiaoyu.com.musiceditor.core.cache.BigFileCache;
import www.imxiaoyu.com.musiceditor.core.cache.FormatCache;
import www.imxiaoyu.com.musiceditor.core.cache.SettingsCache;
import www.imxiaoyu.com.musiceditor.core.emun.UsePointTypeEnum;
import www.imxiaoyu.com.musiceditor.core.event.base.BaseEvent;
import www.imxiaoyu.com.musiceditor.core.http.config.ApiConfig;
import www.imxiaoyu.com.musiceditor.core.http.entity.BigFileEntity;
import www.imxiaoyu.com.musiceditor.core.http.impl.OnUsePointListener;
import www.imxiaoyu.com.musiceditor.core.route.AppRoute;
import www.imxiaoyu.com.musiceditor.core.umeng.UMengUtils;
import www.imxiaoyu.com.musiceditor.core.utils.MyMediaUtils;
import www.imxiaoyu.com.musiceditor.module.file.file5.File5Activity;
import www.imxiaoyu.com.musiceditor.module.file.file5.entity.File5Entity;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.entity.VideoEntity;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.BigFilePopupWindow;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.MusicPlayPopupWindow;
import www.imxiaoyu.com.musiceditor.module.member.PointView;
import www.imxiaoyu.com.musiceditor.module.tool.video.popup.VideoPlayPopupWindow;
import www.imxiaoyu.com.musiceditor.service.UploadService;

public class UploadActivity extends BaseAppActivity implements View.OnClickListener {

    public static void startThisActivity(Activity activity, String filePath) {

        boolean agreement = SettingsCache.getBigFileAgreement(activity);

        // Without a stored agreement, the path goes to AgreementActivity, which forwards it here
        // once the terms are accepted.
        if (!agreement) {
            AgreementActivity.startThisActivity(activity, filePath);
        } else {
            Intent intent = new Intent(activity, UploadActivity.class);
            intent.putExtra("filePath", filePath);
            activity.startActivity(intent);
        }
    }


    private RecyclerView recyclerView;
    private XRecyclerAdapter<BigFileEntity> adapter;

    private RelativeLayout rlyPoint;
    private PointView pointView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_upload;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        recyclerView = findView(R.id.rlv_file);

        findView(R.id.lly_select_music, this);
        findView(R.id.lly_select_video, this);

        rlyPoint = findView(R.id.rly_point);
        // The container is cleared before the PointView is added, so it holds only one PointView.
        rlyPoint.removeAllViews();
        pointView = new PointView(getActivity());
        pointView.setToast("本功能每次使用需1积分，会员可享每月赠送积分");
        rlyPoint.addView(pointView.getView());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lly_select_music: {
                // Only the first selected entry that yields a non-empty MusicEntity is added. The
                // return leaves the callback, so the remaining selections are ignored.
                File5Activity.selectMusic(getActivity(), entitys -> {

                    for (File5Entity file5Entity : entitys) {
                        MusicEntity musicEntity = MusicUtil.initMusicEntity(file5Entity.getPath());
                        if (XyObjectUtils.isNotEmpty(musicEntity)) {
                            addFile(musicEntity.getPath());
                            return;
                        }
                    }
                });
            }
            break;
            case R.id.lly_select_video: {
                File5Activity.selectVideo(getActivity(), entitys -> {

                    for (File5Entity file5Entity : entitys) {
                        // The video picker follows the same rule: the first entry that yields a
                        // non-empty VideoEntity is added, and the rest are ignored.
                        VideoEntity model = MyMediaUtils.initVideo(file5Entity.getPath());
                        if (XyObjectUtils.isNotEmpty(model)) {
                            addFile(model.getPath());
                            return;
                        }
                    }

                });
            }
            break;
        }
    }

    private void addFile(String filePath) {
        // The path is stored in the cache first, because initList rebuilds the list from
        // BigFileCache.getList rather than appending a row.
        BigFileCache.add(filePath);
        initList();
    }

    private void initList() {

        // Each call builds a new adapter that replaces the previous one. Row clicks refer to this
        // field, so they always act on the current adapter.
        adapter = new XRecyclerAdapter<BigFileEntity>(getActivity()) {
            @Override
            public int getItemLayoutId() {
                return R.layout.item_big_file;
            }

            @Override
            public void showItemView(XBaseRecViewHolder holder, BigFileEntity entity, int position) {

                TextView tvTitle = holder.findView(R.id.tv_title);
                TextView tvInfo = holder.findView(R.id.tv_info);

                // Tapping a row plays the file in the popup that matches its extension. A path
                // that matched both format lists would open both popups.
                holder.findView(R.id.lly_bg, v -> {
                    if (checkMusicFormat(entity.getFilePath())) {
                        MusicPlayPopupWindow musicPlayPopupWindow = new MusicPlayPopupWindow(getActivity());
                        musicPlayPopupWindow.playByStr(entity.getFilePath(), null);
                    }
                    if (checkVideoFormat(entity.getFilePath())) {

                        VideoPlayPopupWindow videoPlayPopupWindow = new VideoPlayPopupWindow(getActivity());
                        videoPlayPopupWindow.playVideo(entity.getFilePath());
                    }
                });

                RelativeLayout rlyUpload = holder.findView(R.id.rly_upload, v -> {

                    // Existence is checked at tap time, because the file may have been removed
                    // after it was added to the cache.
                    if (!MyFileUtils.isFile(entity.getFilePath())) {
                        ToastUtils.showToast(getActivity(), "源文件文件不存在");
                        return;
                    }

                    long length = new File(entity.getFilePath()).length();
                    // The limit is 209,715,200 bytes, and the check is strictly greater than, so a
                    // file of exactly that size is allowed.
                    if (length > MAX_UPLOAD_LENGTH) {
                        ToastUtils.showToast(getActivity(), "文件过大，仅支持小于200M的文件。");
                        return;
                    }

                    // 积分扣除当前未启用
                    boolean usePoint = false;
                    if (usePoint) {
                        pointView.usePoint(UsePointTypeEnum.SEPARATE.getType(), new OnUsePointListener() {
                            @Override
                            public void success(int balance, Integer point) {
                                UploadService.startThisService(getActivity(), entity);
                            }

                            @Override
                            public void error() {

                            }
                        });
                        return;
                    }
                    // The whole entity goes to UploadService, which reports progress back through
                    // UploadEvent.
                    UploadService.startThisService(getActivity(), entity);

                });

                holder.findView(R.id.rly_more, v -> {

                    BigFilePopupWindow bigFilePopupWindow = new BigFilePopupWindow(getActivity());
                    bigFilePopupWindow.showMore(entity, v1 -> {
                        // The entry is deleted from the cache by id, and the row at the position
                        // this item was bound with is removed from the adapter.
                        BigFileCache.delete(entity.getId());
                        adapter.removeElement(position);
                    });

                });

                // The row title falls back to a "file missing" text when the path no longer points
                // to a file.
                String fileName = MyFileUtils.isFile(entity.getFilePath()) ? new File(entity.getFilePath()).getName() : "文件不存在";
                tvTitle.setText(fileName);

                // Status 1 waits for upload, 2 is uploading, 3 is finished and 4 has failed. Each
                // value is checked with its own if, and each branch sets the text and visibility
                // it needs.
                if (entity.getUploadStatus() ==1){
                    tvInfo.setText("等待上传，请点击右边的上传按钮。");
                    rlyUpload.setVisibility(View.VISIBLE);
                    tvInfo.setVisibility(View.VISIBLE);
                }
                if (entity.getUploadStatus() ==2){
                    // Progress shows the current and total sizes as formatted size strings.
                    tvInfo.setText(StringUtils.format("正在上传（{}/{})",
                            MyFileUtils.getFileSizeName(getActivity(), entity.getCurrentSize()),
                            MyFileUtils.getFileSizeName(getActivity(), entity.getTotalSize())));
                    rlyUpload.setVisibility(View.GONE);
                    tvInfo.setVisibility(View.VISIBLE);
                }
                if (entity.getUploadStatus() ==3){
                    tvInfo.setVisibility(View.GONE);
                    rlyUpload.setVisibility(View.GONE);
                    //超过7天
                    if((entity.getFinishTime() + (3600 * 24 * 7) < DateUtil.getTimeForInt())){
                        tvInfo.setText("文件已过期，请重新上传");
                        tvInfo.setVisibility(View.VISIBLE);
                        rlyUpload.setVisibility(View.VISIBLE);
                    }

                }
                if (entity.getUploadStatus() ==4){
                    tvInfo.setText("上传失败，请重新上传。");
                    rlyUpload.setVisibility(View.VISIBLE);
                    tvInfo.setVisibility(View.VISIBLE);
                }

            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        List<BigFileEntity> list = BigFileCache.getList();
        // The data is loaded after the adapter is attached, so the list shows the cache as it is
        // at the time of this call.
        adapter.setData(list);
    }

    /**
     * 检查音频格式
     *
     * @param ext 文件路径
     * @return 是否为支持的音频格式
     */
    private boolean checkMusicFormat(String ext) {
        // Null or empty paths never match. The path is lowercased, so "a.MP3" matches "mp3".
        if (TextUtils.isEmpty(ext)) {
            return false;
        }
        List<String> types = FormatCache.getMusicFormatList();
        for (String str : types) {
            if (ext.toLowerCase().endsWith("." + str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检查视频格式
     *
     * @param ext 文件路径
     * @return 是否为支持的视频格式
     */
    private boolean checkVideoFormat(String ext) {
        // Null or empty paths never match. The match is a suffix test on "." plus the format,
        // with the path lowercased.
        if (TextUtils.isEmpty(ext)) {
            return false;
        }
        List<String> types = FormatCache.getVideoFormatList();
        for (String str : types) {
            if (ext.toLowerCase().endsWith("." + str)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onCreateActivity() {
        initTitle("大文件分享");
        setTitleBack();
        setTitleRight(getString(R.string.btn_091), v -> {
            // The right title button opens a page showing the ApiConfig.SYSM address.
            AppRoute.startDirectionActivity(getActivity(), getString(R.string.toast_035), ApiConfig.SYSM.getUrl());
        });

        // The list is built before any intent file is added, so that the adapter already exists
        // when addFile runs.
        initList();

        String filePath = getIntent().getStringExtra("filePath");
        if (!TextUtils.isEmpty(filePath)) {
            // Adding the file is posted to the view's queue, so it runs after creation finishes.
            // addFile then rebuilds the list with the new entry.
            getView().post(() -> addFile(filePath));
        }

        UMengUtils.onOpenTool("大文件分享");
    }


    @Override
    public void onMainEvent(int eventType, Object object) {
        // Events of type ONFINISH_1 carry a BigFileEntity, which is cast and merged into the list.
        if (eventType == UploadEvent.ONFINISH_1) {
            update((BigFileEntity) object);
        }
        // Event type EVENT_GO_INDEX closes this screen.
        if (eventType == BaseEvent.EVENT_GO_INDEX) {
            finish();
        }
    }

    /**
     * The product is 209,715,200, which still fits in int before it is widened to long.
     */
    private static final long MAX_UPLOAD_LENGTH = 200 * 1024 * 1024;


    /**
     * Finds the row whose id equals the entity's id, replaces it and refreshes the whole list.
     * Only the first match is replaced. If no row matches, nothing changes. Each row in the list
     * needs a non-null id for equals to be called.
     */
    public void update(BigFileEntity entity) {
        List<BigFileEntity> list = adapter.getDataSource();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId().equals(entity.getId())) {
                ALog.e("更新");
                adapter.getDataSource().set(i, entity);
                adapter.notifyDataSetChanged();
                break;
            }
        }

    }
}
