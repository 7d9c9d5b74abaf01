/*
 * Lets the user pick one audio or video file, keeps the picked files in BigFileCache, and uploads
 * a chosen file through BaiduBosHelper to get a shareable URL. Each call to initList rebuilds the
 * adapter from the cache, and each row derives its state (waiting, expired or uploaded) from the
 * entity's URL and finish time. Non-members must pass a points check before uploading and are
 * charged through PointView only after a URL comes back; members skip both. Row menus let the user
 * play, share or remove a file, and removal deletes it from both the cache and the adapter.
 */
package www.imxiaoyu.com.musiceditor.module.share;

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
import com.syvivel.common.base.popup.MenuBottomPopup;
import com.syvivel.common.base.popup.ToastPopup;
import com.syvivel.common.utils.DateUtil;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.tool.media.config.FormatConfig;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.entity.VideoEntity;
import com.syvivel.tool.media.utils.MediaUtils;

import java.io.File;
import java.util.List;
import java.util.UUID;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppActivity;
import www.imxiaoyu.com.musiceditor.core.bos.BaiduBosHelper;
import www.imxiaoyu.com.musiceditor.core.cache.BigFileCache;
import www.imxiaoyu.com.musiceditor.core.cache.user.UserCache;
import www.imxiaoyu.com.musiceditor.core.emun.UsePointTypeEnum;
import www.imxiaoyu.com.musiceditor.core.event.base.BaseEvent;
import www.imxiaoyu.com.musiceditor.core.http.PointHttp;
import www.imxiaoyu.com.musiceditor.core.http.entity.BigFileEntity;
import www.imxiaoyu.com.musiceditor.core.http.impl.OnUsePointListener;
import www.imxiaoyu.com.musiceditor.core.umeng.UMengUtils;
import www.imxiaoyu.com.musiceditor.module.file.file5.File5Activity;
import www.imxiaoyu.com.musiceditor.module.file.file5.entity.File5Entity;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.BigFilePopupWindow;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.MusicPlayPopupWindow;
import www.imxiaoyu.com.musiceditor.module.member.MemberActivity;
import www.imxiaoyu.com.musiceditor.module.member.PointView;

/**
 * 大文件分享，用于上传音频视频之类的文件
 */
public class ShareBigFileActivity extends BaseAppActivity implements View.OnClickListener {
    /**
     * recyclerView and pointView are set in initView. adapter is replaced on every initList call.
     */
    private RecyclerView recyclerView;
    private XRecyclerAdapter<BigFileEntity> adapter;
    private PointView pointView;

    /**
     * Rebuilds the whole list after adding, because the rows are always read from the cache, not
     * kept in the adapter.
     */
    private void addFile(String path){
        BigFileCache.add(path);
        initList();
    }

    /**
     * Case-insensitive extension match against the configured music formats. If the list contains
     * mp3, a path ending in .MP3 passes. An empty path returns false.
     */
    private boolean checkMusicFormat(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        for (String format : FormatConfig.getMusicFormatList()) {
            if (path.toLowerCase().endsWith("." + format)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same matching as checkMusicFormat, against the video format list.
     */
    private boolean checkVideoFormat(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        for (String format : FormatConfig.getVideoFormatList()) {
            if (path.toLowerCase().endsWith("." + format)) {
                return true;
            }
        }
        return false;
    }

    private void initList(){
        // A new adapter is built on each call, and every row's click handlers capture the position
        // from that row's binding.
        adapter = new XRecyclerAdapter<BigFileEntity>(getActivity()) {
            @Override
            public int getItemLayoutId() {
                return R.layout.item_big_file;
            }

            @Override
            public void showItemView(XBaseRecViewHolder holder, BigFileEntity entity, int position) {
                ((TextView) holder.findView(R.id.tv_title)).setText(MyFileUtils.isFile(entity.getFilePath())
                        ? new File(entity.getFilePath()).getName() : "文件不存在");

                // 是否已上传
                boolean isUploaded = false;
                // Set back to visible on each bind because rows are recycled; only the uploaded
                // branch below hides it.
                RelativeLayout rlyUpload = holder.findView(R.id.rly_upload);
                rlyUpload.setVisibility(View.VISIBLE);
                TextView tvInfo = holder.findView(R.id.tv_info);
                // There are three states. With no URL, the row is waiting. If a URL exists but
                // finish time plus 604800000 ms (7 × 24 × 60 × 60 × 1000, seven days) is before
                // now, the row is expired. Otherwise the row is uploaded. For example, a file
                // finished at time T expires once now passes T + 604800000.
                if(StrUtils.isEmpty(entity.getFileUrl())){
                    tvInfo.setText("等待上传，请点击右边的上传按钮。");
                }else{
                    // 上传后七天过期
                    if(604800000L + entity.getFinishTime() < DateUtil.getTimeForLong()){
                        tvInfo.setText("文件已过期，请重新上传");
                    }else {
                        isUploaded = true;
                        rlyUpload.setVisibility(View.GONE);
                        tvInfo.setText("已上传");
                    }
                }

                // Copied into an effectively final local so the lambdas below can capture it.
                boolean finalIsUploaded = isUploaded;
                holder.findView(R.id.lly_bg, view ->{
                    // A row tap reacts only for music files. Before upload it plays the local
                    // file; after upload it opens a menu to share or play.
                    if (checkMusicFormat(entity.getFilePath())) {
                        // 未上传则为试听歌曲，否则为分享文件
                        if (!finalIsUploaded) {
                            new MusicPlayPopupWindow(getActivity()).playByStr(entity.getFilePath(), null);
                        } else {
                            MenuBottomPopup menuPopup = new MenuBottomPopup(getActivity());
                            menuPopup.addMenu("分享", view1 -> {
                                // The callback given to showMore deletes the entry from the cache
                                // and removes this row from the adapter.
                                new BigFilePopupWindow(getActivity()).showMore(entity, view2 ->{
                                    BigFileCache.delete(entity);
                                    adapter.removeElement(position);
                                });
                            });
                            menuPopup.addMenu("试听原声", view1 -> {
                                new MusicPlayPopupWindow(getActivity()).playByStr(entity.getFilePath(), null);
                            });
                            menuPopup.show();
                        }
                    }
                });

                holder.findView(R.id.rly_more, view -> {

                    // A row that is not uploaded gets a menu with just a remove item. An uploaded
                    // row opens the share window, whose callback removes the entry in the same
                    // way.
                    if(!finalIsUploaded) {
                        MenuBottomPopup menu = new MenuBottomPopup(getActivity());

                        menu.addMenu("移除文件", view1 -> {
                            BigFileCache.delete(entity);
                            adapter.removeElement(position);
                        });
                        menu.show();
                    }else{
                        new BigFilePopupWindow(getActivity()).showMore(entity, view1 -> {
                            BigFileCache.delete(entity);
                            adapter.removeElement(position);
                        });
                    }
                });

                rlyUpload.setOnClickListener(view -> {
                    // Checked first, so a file deleted since import fails with a toast before any
                    // points check or upload.
                    if(!MyFileUtils.isFile(entity.getFilePath())){
                        ToastUtils.showToast(getActivity(), "上传失败，文件不存在，请重新导入文件后重试。");
                        return;
                    }
                    // Members skip the points check. For others, if checkPoint returns false, a
                    // dialog offers to buy points and nothing is uploaded.
                    if (!UserCache.getIsMember() && !pointView.checkPoint()) {
                        ToastPopup toastPopup = new ToastPopup(getActivity());
                        toastPopup.setContent("积分不足", "当前可用积分不足，请获取积分后重试！如您有积分但是数据未更新，可前往会员中心页面重新登录后更新积分数据。");
                        toastPopup.show();
                        toastPopup.setOnClickRightListener("购买积分", view1 ->{
                            MemberActivity.startThisActivity(getActivity());
                        });
                        return;
                    }
                    // Reported before the upload starts, so the use is recorded whether or not a
                    // URL comes back.
                    UMengUtils.memberTask(UsePointTypeEnum.BIG_FILE);
                    // The remote key is input/, then a random UUID, then a dot and the value
                    // MyFileUtils.getPrefix returns for the path. The UUID keeps repeated uploads
                    // of the same file from reusing a key.
                    String filePath = StrUtils.format("input/{}.{}", UUID.randomUUID().toString(), MyFileUtils.getPrefix(entity.getFilePath()));
                    BaiduBosHelper bosHelper = new BaiduBosHelper(getActivity());

                    // The lambda receives the resulting URL. Points are charged only inside it,
                    // after a URL has been returned.
                    bosHelper.uploadImage(getActivity(), new File(entity.getFilePath()), filePath,
                            fileUrl -> {
                                // 如果是会员，则不需要使用积分
                                if (UserCache.getIsMember()) {
                                    // The member path saves the same fields as the success path
                                    // below, without charging points.
                                    entity.setFinishTime(DateUtil.getTimeForLong());
                                    entity.setFileUrl(fileUrl);
                                    BigFileCache.update(entity);
                                    updateElement(entity,position);
                                    return;
                                }
                                // 使用积分
                                pointView.usePoint(UsePointTypeEnum.BIG_FILE.getType(), new OnUsePointListener() {
                                    @Override
                                    public void error() {
                                        // When charging fails, the points are requested again
                                        // through PointHttp and a toast is shown. The entity gets
                                        // no URL, so the row stays in the waiting state.
                                        PointHttp http = new PointHttp();
                                        http.getUserPoint();
                                        ToastPopup.showByToast(getActivity(), "积分使用失败");
                                    }

                                    @Override
                                    public void success(int type, Integer count) {
                                        // Stamps now as the finish time, which starts the
                                        // seven-day window, then stores the URL, saves the entity
                                        // to the cache and redraws only this row.
                                        entity.setFinishTime(DateUtil.getTimeForLong());
                                        entity.setFileUrl(fileUrl);
                                        BigFileCache.update(entity);
                                        updateElement(entity, position);
                                    }
                                });
                            });
                        }
                );
            }
        };
        // Sets the layout manager and adapter on each rebuild, then loads every row from the
        // cache.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        List<BigFileEntity> list = BigFileCache.getList();
        adapter.setData(list);
    }

    /**
     * The path is added to the cache only if it is an existing file. The intent carries no extra,
     * so the new screen picks the file up from the cache when it builds its list.
     */
    public static void startThisActivity(Activity activity, String path) {
        if(MyFileUtils.isFile(path)){
            BigFileCache.add(path);
        }
        Intent intent = new Intent(activity, ShareBigFileActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share_big_file;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // Binds the list and the two picker buttons. initList needs recyclerView, so this must run
        // before onCreateActivity calls initList.
        recyclerView = findView(R.id.rlv_file);

        findView(R.id.lly_select_music, this);
        findView(R.id.lly_select_video, this);
        // Empties the container and puts in a new PointView; the upload handler calls checkPoint
        // and usePoint on this same instance.
        RelativeLayout rlyPoint = findView(R.id.rly_point);
        rlyPoint.removeAllViews();
        pointView = PointView.initForMember(getActivity());
        rlyPoint.addView(pointView.getView());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lly_select_music: {
                // Adds only the first selected entry that MediaUtils can read as music, and the
                // return stops the loop after that one file.
                File5Activity.selectMusic(getActivity(), list -> {
                    for (File5Entity entity : list) {
                        MusicEntity music = MediaUtils.initMusic(entity.getPath());
                        if(XyObjUtils.isNotEmpty(music)){
                            addFile(music.getPath());
                            // 本界面只允许选择一个文件
                            return;
                        }
                    }
                });
            }
            break;
            case R.id.lly_select_video: {
                // Same rule for video: only the first readable selection is added.
                File5Activity.selectVideo(getActivity(), list -> {
                    for (File5Entity entity : list) {
                        VideoEntity video = MediaUtils.initVideo(entity.getPath());
                        if(XyObjUtils.isNotEmpty(video)){
                            addFile(video.getPath());
                            return;
                        }
                    }
                });
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onCreateActivity() {
        initTitle("大文件分享");
        setTitleBack();
        setTitleMore();
        // The list is built first, then any filePath extra is posted to the root view. addFile
        // therefore runs on a later turn of the main thread, after onCreateActivity returns, and
        // rebuilds the list with the new file.
        initList();
        String filePath = getIntent().getStringExtra("filePath");
        if(!TextUtils.isEmpty(filePath)){
            getView().post(()->{
                addFile(filePath);
            });
        }
        // Reports that this tool screen was opened.
        UMengUtils.onOpenTool("大文件分享");
    }

    @Override
    public void onMainEvent(int type, Object object) {
        // Event type EVENT_GO_INDEX closes this screen.
        if(type == BaseEvent.EVENT_GO_INDEX){
            finish();
        }
    }
}
