/*
 * Lets the user queue local audio files for accompaniment/vocal separation, upload them, track the
 * server task and download the two results. A path from the intent extra or the file picker goes
 * through addMusic, which checks size and duration and stores the song in SeparateCache. doRefresh
 * then reloads the adapter from that cache, so the cache is the single list every action writes
 * to. A row with no server task offers upload: uploadTask checks the OS, the file and points,
 * uploadMusic sends the file to object storage, and taskCreate registers the task and charges
 * points. Rows with a finished task open a download menu whose saves go through downMusic and
 * downFile, one at a time.
 */
package www.imxiaoyu.com.musiceditor.module.tool.separate;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.syvivel.common.base.adapter.XBaseRecViewHolder;
import com.syvivel.common.base.adapter.XRecyclerAdapter;
import com.syvivel.common.base.popup.EditorPopupWindow;
import com.syvivel.common.base.popup.MenuBottomPopup;
import com.syvivel.common.base.popup.TextLoadingPopupWindow;
import com.syvivel.common.base.popup.ToastPopup;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.DateUtil;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.utils.MediaUtils;
import com.syvivel.xyhttp.core.XyHttpUtils;
import com.syvivel.xyhttp.impl.OnXyFileListener;
import com.syvivel.xyhttp.impl.OnXyTListener;

import java.io.File;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppActivity;
import www.imxiaoyu.com.musiceditor.common.impl.OnCallbackListener;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.core.bos.BaiduBosHelper;
import www.imxiaoyu.com.musiceditor.core.cache.SeparateCache;
import www.imxiaoyu.com.musiceditor.core.cache.user.UserCache;
import www.imxiaoyu.com.musiceditor.core.emun.SeparateTaskStatusEnum;
import www.imxiaoyu.com.musiceditor.core.emun.UsePointTypeEnum;
import www.imxiaoyu.com.musiceditor.core.event.base.BaseEvent;
import www.imxiaoyu.com.musiceditor.core.http.PointHttp;
import www.imxiaoyu.com.musiceditor.core.http.SeparateHttp;
import www.imxiaoyu.com.musiceditor.core.http.entity.AppSeparateEntity;
import www.imxiaoyu.com.musiceditor.core.http.entity.WebSeparateEntity;
import www.imxiaoyu.com.musiceditor.core.http.impl.OnUsePointListener;
import www.imxiaoyu.com.musiceditor.core.umeng.UMengUtils;
import www.imxiaoyu.com.musiceditor.module.file.file5.File5Activity;
import www.imxiaoyu.com.musiceditor.module.file.file5.entity.File5Entity;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.MusicPlayPopupWindow;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.Percent2PopupWindow;
import www.imxiaoyu.com.musiceditor.module.member.MemberActivity;
import www.imxiaoyu.com.musiceditor.module.member.PointView;

public class SeparateActivity extends BaseAppActivity {


    /** 最大支持文件 50M */
    private static final int FILE_MAX_SIZE_50M = 1024 * 1024 * 50;

    /** 任务保存时间 7天 */
    private static final int TIME_MAX_DAY7 = 60 * 60 * 24 * 7;

    /** 最大支持时长 20分钟 */
    private static final int TIME_MAX_M20 = (1000 * 60 * 20);

    /** 是否正在下载 */
    private boolean isDownloading;

    /**
     * Created on the first downTask call and reused afterwards; its info and both listeners are
     * set again on every call, so it never keeps a previous entity's URLs.
     */
    private SeparateMenuPopupWindow separateMenuPopupWindow;

    // 各项控件
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView rlvFile;
    /**
     * Holds the rows loaded from SeparateCache.getList(); doRefresh replaces its data wholesale
     * after every change to the cache.
     */
    private XRecyclerAdapter<AppSeparateEntity> adapter;
    private TextView tvNoData;
    private RelativeLayout rlyPoint;
    /**
     * Used only for non-members: checkPoint gates uploadTask and usePoint charges points in
     * taskCreate after the server accepts the task.
     */
    private PointView pointView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_separate;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

        refreshLayout = findView(R.id.refreshLayout);
        rlvFile = findView(R.id.rlv_file);
        tvNoData = findView(R.id.tv_no_data);

        // The picker may return several files, but the loop stops at the first one MediaUtils can
        // parse, so each selection adds at most one song.
        findView(R.id.lly_select_music, v -> {
            File5Activity.selectMusic(getActivity(), entitys -> {
                for (File5Entity entity : entitys) {
                    MusicEntity musicEntity = MediaUtils.initMusic(entity.getPath());
                    if (XyObjUtils.isNotEmpty(musicEntity)) {
                        addMusic(musicEntity.getPath());
                        break;
                    }
                }
            });
        });

        // 积分和会员操作
        rlyPoint = findView(R.id.rly_point);
        // The container is emptied first so it holds only the PointView created here.
        rlyPoint.removeAllViews();
        pointView = PointView.initForMember(getActivity());
        rlyPoint.addView(pointView.getView());
    }

    /**
     * initList must run before any addMusic call, because addMusic ends in doRefresh, which writes
     * to the adapter that initList creates.
     */
    @Override
    protected void onCreateActivity() {

        initTitle("伴奏/人声分离");
        setTitleBack();
        setTitleMore();

        initList();

        String path = getIntent().getStringExtra("music_path");
        // 传入了音乐路径则直接添加
        if (!TextUtils.isEmpty(path)) {
            // Posting defers addMusic to the view's message queue, so it runs after
            // onCreateActivity has finished setting up the list.
            getView().post(() -> {
                addMusic(path);
            });
        }

        UMengUtils.onOpenTool("伴奏/人声分离");
    }


    /** 初始化list */
    private void initList() {
        rlvFile.setLayoutManager(new LinearLayoutManager(getContext()));

        // 下拉刷新
        refreshLayout.setColorSchemeResources(R.color.app_title_color,
                R.color.app_title_color,
                R.color.app_title_color,
                R.color.app_title_color
        );
        // Pull-to-refresh only reloads the list from the local cache; it makes no server request
        // itself.
        refreshLayout.setOnRefreshListener(() -> {
            doRefresh();
        });

        adapter = new XRecyclerAdapter<AppSeparateEntity>(getActivity()) {
            @Override
            public int getItemLayoutId() {
                return R.layout.item_separate;
            }

            // Holders are recycled, so both action buttons are hidden first and shown again only
            // for the state of this entity. The entity uid is stored as the status view's tag so
            // late network callbacks can tell whether the row still shows the same task.
            @Override
            public void showItemView(XBaseRecViewHolder holder, AppSeparateEntity entity, int position){
                TextView tvTitle = holder.findView(R.id.tv_title);
                TextView tvStatus = holder.findView(R.id.tv_status);
                RelativeLayout rlyDown = holder.findView(R.id.rly_down);
                RelativeLayout rlyUpload = holder.findView(R.id.rly_upload);
                RelativeLayout rlyMore = holder.findView(R.id.rly_more);
                if (StrUtils.isNotEmpty(entity.getMusicEntity().getName())) {
                    tvTitle.setText(entity.getMusicEntity().getName());
                }
                rlyDown.setVisibility(View.GONE);
                rlyUpload.setVisibility(View.GONE);
                tvStatus.setTag(entity.getUid());

                // No server task info means the song was never uploaded, or the task was not
                // saved, so only the upload button is offered.
                if (XyObjUtils.isEmpty(entity.getWebSeparateEntity())) {
                    tvStatus.setText("音乐未上传，请点击右边的上传按钮");
                    rlyUpload.setVisibility(View.VISIBLE);
                } else {
                    setTaskStatusTxt(tvStatus, entity);
                    // 成功显示下载按钮
                    if (entity.getWebSeparateEntity().getTaskStatus() == SeparateTaskStatusEnum.SUCCESS.getType()) {
                        rlyDown.setVisibility(View.VISIBLE);
                        // 判断是否过期
                        long nowTime = DateUtil.getTimeForInt();
                        // An expired task keeps its download button; only the status text changes
                        // to warn that the files may no longer be reachable.
                        if (nowTime - entity.getCreateTime() > TIME_MAX_DAY7) {
                            tvStatus.setText("任务已过期，如无法下载请重新分离");
                        }
                    }

                    // 请求刷新状态
                    if (Objects.equals(entity.getWebSeparateEntity().getTaskStatus(), Integer.valueOf(0))
                            || Objects.equals(entity.getWebSeparateEntity().getTaskStatus(), Integer.valueOf(1))) {
                        new SeparateHttp().taskInfo(entity.getWebSeparateEntity().getTaskId(), new OnXyTListener<WebSeparateEntity>(WebSeparateEntity.class) {
                            @Override
                            protected void onError(String code, Exception e) {

                            }

                            @Override
                            protected void onSuccess(WebSeparateEntity data) {
                                // A null body is passed to onError, which does nothing, so the row
                                // keeps its previous text.
                                if (data == null) {
                                    onError("-1", null);
                                    return;
                                }
                                entity.setWebSeparateEntity(data);
                                // The cache is updated even when the row has since been recycled,
                                // so the new status is not lost. The tag check below only stops
                                // the callback from writing into a row that now shows a different
                                // task.
                                SeparateCache.update(getActivity(), entity);
                                if (!Objects.equals(tvStatus.getTag(), entity.getUid())) {
                                    return;
                                }
                                setTaskStatusTxt(tvStatus, entity);
                                // 成功显示下载按钮
                                if (entity.getWebSeparateEntity().getTaskStatus() == SeparateTaskStatusEnum.SUCCESS.getType()) {
                                    rlyDown.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                }

                rlyMore.setOnClickListener(v -> {
                    moreTask(entity);
                });

                // 上传歌曲
                rlyUpload.setOnClickListener(v -> {
                    uploadTask(entity);
                });

                // 点击下载歌曲
                rlyDown.setOnClickListener(v -> {
                    downTask(entity);
                });

                // 点击歌曲弹窗处理
                holder.findView(R.id.lly_music, v -> {
                    // The menu needs the local original, so a missing file stops here with a
                    // prompt to remove and re-import.
                    if (!MyFileUtils.isFile(entity.getMusicEntity().getPath())) {
                        ToastUtils.showToast(getActivity(), "音乐文件不存在，请移除后重新导入");
                        return;
                    }
                    MenuBottomPopup popup = new MenuBottomPopup(getActivity());
                    // The download entry follows the download button's visibility, so it appears
                    // only once the task is successful, either at bind time or after a poll.
                    if (rlyDown.getVisibility() == View.VISIBLE) {
                        popup.addMenu("试听、下载成品", v1 -> {
                            downTask(entity);
                        });
                    }
                    popup.addMenu("试听原曲", v1 -> {
                        MusicPlayPopupWindow playPopupWindow = new MusicPlayPopupWindow(getActivity());
                        playPopupWindow.playByStr(entity.getMusicEntity().getPath(), null);
                    });
                    popup.show();
                });
            }
        };
        rlvFile.setAdapter(adapter);

        // 刷新
        doRefresh();
    }

    /** 刷新列表 */
    private void doRefresh() {
        // The cache is the source for the list. An empty or missing list shows the no-data text
        // instead of rows.
        List<AppSeparateEntity> list = SeparateCache.getList();
        adapter.setData(list);
        if (XyObjUtils.isEmpty(list)) {
            tvNoData.setVisibility(View.VISIBLE);
        } else {
            tvNoData.setVisibility(View.GONE);
        }
        // Stops the spinner for both pull-to-refresh and the programmatic calls after cache
        // changes.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }


    /** 更多任务 */
    private void moreTask(AppSeparateEntity entity) {
        // Removing a task only deletes its cache entry, after a confirmation popup; uploaded and
        // downloaded files are left alone.
        MenuBottomPopup popup = new MenuBottomPopup(getActivity());
        // 移除任务
        popup.addMenu("移除任务", v -> {
            ToastPopup toastPopup = new ToastPopup(getActivity());
            toastPopup.setContent("任务移除之后不会删除已上传或者一下载的音乐，但是任务移除之后不可恢复，是否确认移除？");
            toastPopup.setOnClickRightListener("移除", v1 -> {
                SeparateCache.remove(getActivity(), entity.getUid());
                doRefresh();
            });
            toastPopup.showForAlpha();
        });

        // The refund entry appears only when SeparateCache.isSeparateRefund accepts the entity.
        if (SeparateCache.isSeparateRefund(entity)) {
            popup.addMenu("效果不满意，退回积分", v -> {
                ToastPopup toastPopup = new ToastPopup(getActivity());
                toastPopup.setContent("积分清退之后会同步移除当前任务，且移除之后不可恢复，是否确认清退积分？");
                toastPopup.setOnClickRightListener("清退积分", v1 -> {
                    // The refund is requested with the pointId saved when points were charged in
                    // taskCreate. On success the task is removed from the cache. On failure the
                    // pointId is shown as the error code, and the list is refreshed either way.
                    new PointHttp().refundPoint(entity.getPointId(), aBoolean -> {
                        ToastPopup resultPopup = new ToastPopup(getActivity());
                        // 退款成功
                        if (aBoolean) {
                            SeparateCache.remove(getActivity(), entity.getUid());
                            resultPopup.setContent("积分清退成功", "清退成功请注意收，若积分清退未到账，请联系客服");
                        } else {
                            resultPopup.setContent("积分清退失败", StrUtils.format("错误代码：{}，请联系客服处理", entity.getPointId()));
                        }
                        resultPopup.show();
                        doRefresh();
                    });
                });
                toastPopup.showForAlpha();
            });
        }

        popup.show();
    }


    /** 设置任务状态的提示语句 */
    private void setTaskStatusTxt(TextView tvStatus, AppSeparateEntity entity) {
        // A null status gets the same not-uploaded text as a row without task info. A status that
        // matches none of the enum values leaves the text as it was.
        if (entity.getWebSeparateEntity().getTaskStatus() == null) {
            tvStatus.setText("音乐未上传，请点击右边的上传按钮");
        } else if (entity.getWebSeparateEntity().getTaskStatus() == SeparateTaskStatusEnum.WAIT.getType()) {
            // The queue position is shown one-based: a sortNumber of 2 displays 3 songs ahead.
            tvStatus.setText(StrUtils.format("等待处理中，您前面还有{}首歌排队中", entity.getWebSeparateEntity().getSortNumber() + 1));
        } else if (entity.getWebSeparateEntity().getTaskStatus() == SeparateTaskStatusEnum.DOING.getType()) {
            tvStatus.setText("正在处理，请稍后");
        } else if (entity.getWebSeparateEntity().getTaskStatus() == SeparateTaskStatusEnum.SUCCESS.getType()) {
            tvStatus.setText("处理成功，请点击右边的下载按钮");
        } else if (entity.getWebSeparateEntity().getTaskStatus() == SeparateTaskStatusEnum.ERROR.getType()) {
            tvStatus.setText("处理失败，请转换一下格式再重新上传试试");
        }
    }

    /**
     * The path travels as the "music_path" extra, which onCreateActivity reads and passes to
     * addMusic.
     */
    public static void startThisActivity(Activity activity, String musicPath) {
        Intent intent = new Intent(activity, SeparateActivity.class);
        intent.putExtra("music_path", musicPath);
        activity.startActivity(intent);
    }


    /** 上传音乐 */
    private void uploadTask(AppSeparateEntity entity) {
        // Separation is refused below Android 5.0 (API 21) with an explanatory popup.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ToastPopup toastPopup = new ToastPopup(getActivity());
            toastPopup.setContent("伴奏分离无法支持安卓5.0以下系统版本，请您升级系统之后再使用。");
            toastPopup.show();
            return;
        }
        // 判断文件是否存在
        if (!MyFileUtils.isFile(entity.getMusicEntity().getPath())) {
            ToastUtils.showToast(getActivity(), "音乐文件不存在，请移除后重新导入");
            return;
        }

        // 如果是会员直接上传，不需要判断积分
        if (UserCache.getIsMember()) {
            uploadMusic(entity);
            return;
        }

        // Non-members need enough points before uploading, but nothing is deducted yet. Points are
        // charged only after the server has created the task.
        if (!pointView.checkPoint()) {
            ToastPopup toastPopup = new ToastPopup(getActivity());
            toastPopup.setContent("积分不足", "当前可用积分不足，请购买积分或开通会员后重试！");
            toastPopup.show();
            toastPopup.setOnClickRightListener("购买积分", v -> {
                MemberActivity.startThisActivity(getActivity());
            });
            return;
        }
        uploadMusic(entity);
    }


    /** 上传音乐 */
    private void uploadMusic(AppSeparateEntity entity) {
        // Reports the separation use to analytics before the upload starts.
        UMengUtils.memberTask(UsePointTypeEnum.SEPARATE);

        // The storage key is "input/" plus a random UUID plus the local file's extension, for
        // example "input/<uuid>.mp3" for song.mp3. The random part keeps uploads of files with the
        // same name apart.
        String fileName = "input/" + UUID.randomUUID().toString() +  "." + MyFileUtils.getPrefix(entity.getMusicEntity().getPath());
        // The public URL of the same key is what the server receives as the task input, so it must
        // match fileName exactly.
        String inputPath = "https://files.app-host.example/" + fileName;
        Percent2PopupWindow textLoadingPopupWindow = new Percent2PopupWindow(getActivity());
        textLoadingPopupWindow.setToastTxt("正在上传");
        textLoadingPopupWindow.setPercent(0, 100);
        textLoadingPopupWindow.show();

        // On finish the loading window is closed and the task is created; on cancel it just
        // closes; on error the user is told to check the network.
        new BaiduBosHelper(getActivity()).uploadImage(new File(entity.getMusicEntity().getPath()), fileName, new OnFFmpegRunListener() {

            @Override
            public void progress(int current, int total) {
                textLoadingPopupWindow.setPercent(current, total);
            }

            @Override
            public void onFinish() {
                textLoadingPopupWindow.dismiss();
                taskCreate(entity, inputPath);
            }

            @Override
            public void onCancel() {
                textLoadingPopupWindow.dismiss();
            }

            @Override
            public void onError(String data) {
                textLoadingPopupWindow.dismiss();
                ToastUtils.showToast(getActivity(), "上传出错，请检查网络后重试");
            }
        });
    }


    /** 创建任务 */
    private void taskCreate(AppSeparateEntity entity, String inputPath) {
        TextLoadingPopupWindow textLoadingPopupWindow = new TextLoadingPopupWindow(getActivity());
        textLoadingPopupWindow.setText("信息提交中");
        textLoadingPopupWindow.show();

        // The server task is created from the uploaded file's URL. The result is stored on the
        // entity only after this call succeeds, so a failure leaves the row offering upload again.
        new SeparateHttp().taskCreate(inputPath, new OnXyTListener<WebSeparateEntity>(WebSeparateEntity.class) {
            @Override
            protected void onSuccess(WebSeparateEntity data) {
                // A null body is sent down the error path, which closes the loading window and tells the user.
                if (data == null) {
                    onError("-1", null);
                    return;
                }
                // 如果是会员直接返回成功
                if (UserCache.getIsMember()) {
                    ALog.e("任务上传成功：" + new Gson().toJson(entity));
                    entity.setWebSeparateEntity(data);
                    SeparateCache.update(getActivity(), entity);
                    doRefresh();
                    textLoadingPopupWindow.dismiss();
                    return;
                }
                // 扣除积分
                pointView.usePoint(UsePointTypeEnum.SEPARATE.getType(), new OnUsePointListener() {
                    @Override
                    public void error() {
                        textLoadingPopupWindow.dismiss();
                    }

                    @Override
                    public void success(int pointType, Integer pointId) {
                        // pointType and pointId are kept on the entity because a later refund in
                        // moreTask is issued against that pointId.
                        entity.setPointType(pointType);
                        entity.setPointId(pointId);
                        SeparateCache.update(getActivity(), entity);
                        entity.setWebSeparateEntity(data);
                        SeparateCache.update(getActivity(), entity);
                        doRefresh();
                        textLoadingPopupWindow.dismiss();
                    }
                });
            }

            @Override
            protected void onError(String code, Exception e) {
                textLoadingPopupWindow.dismiss();
                ToastUtils.showToast(getActivity(), "任务创建失败，请检查网络后重试");
            }
        });
    }


    /** 下载音乐 */
    private void downTask(AppSeparateEntity entity) {
        // 防止数据错误
        if (XyObjUtils.isEmpty(entity.getWebSeparateEntity())
                || XyObjUtils.isEmpty(entity.getWebSeparateEntity().getOutputUrl())) {
            ToastUtils.showToast(getActivity(), "未知错误，无法下载");
            return;
        }

        // The output URL field holds a JSON string array, such as ["a.mp3","b.mp3"]. Fewer than
        // two entries is treated as an error, and the whole array goes to the popup.
        String[] result = new Gson().fromJson(entity.getWebSeparateEntity().getOutputUrl(), String[].class);
        if (result == null || result.length < 2) {
            ToastUtils.showToast(getActivity(), "未知错误，无法下载");
            return;
        }

        if (separateMenuPopupWindow == null) {
            separateMenuPopupWindow = new SeparateMenuPopupWindow(getActivity());
        }
        separateMenuPopupWindow.setInfo(entity.getMusicEntity().getName(), result);
        // Both menu choices lead to the same naming and download flow; they differ only in the URL
        // passed.
        separateMenuPopupWindow.setOnDownPeopleListener(url -> {
            downMusic(url);
        });
        separateMenuPopupWindow.setOnDownSoundListener(url -> {
            downMusic(url);
        });
        separateMenuPopupWindow.show();
    }


    /** 下载音乐 */
    private void downMusic(String url) {
        // Asks for a file name. The dialog is shown again after an empty name or a name clash, so
        // the user can retry.
        EditorPopupWindow editorPopupWindow = new EditorPopupWindow(getActivity());
        editorPopupWindow.setTitle("给下载的歌曲取个名吧！");
        editorPopupWindow.setOnClickRightListener("下载", v -> {
            String name = editorPopupWindow.getEtContent().getText().toString();
            // 判断空
            if (TextUtils.isEmpty(name)) {
                ToastUtils.showToast(getActivity(), "名字不能为空");
                editorPopupWindow.show();
                return;
            }
            // 判定是否存在
            String path = MyPathConfig.getOtherPath() + "/" + name + "." + MyFileUtils.getPrefix(url);
            // An existing file is never overwritten; the user must choose another name.
            if (MyFileUtils.isFile(path)) {
                ToastUtils.showToast(getActivity(), "文件已存在，请换个名字");
                editorPopupWindow.show();
                return;
            }
            downFile(url, path);
        });
        editorPopupWindow.show();
    }


    /** 下载文件 */
    private void downFile(String url, String path) {
        // Only one download runs at a time; a second request while isDownloading is true returns
        // without any feedback.
        if (isDownloading) {
            return;
        }
        isDownloading = true;
        Percent2PopupWindow textLoadingPopupWindow = new Percent2PopupWindow(getActivity());
        textLoadingPopupWindow.setToastTxt("正在下载");
        textLoadingPopupWindow.show();
        XyHttpUtils.downFile(url, path, new OnXyFileListener() {
            @Override
            protected void onError(String code, Exception e) {
                textLoadingPopupWindow.dismiss();
                ToastUtils.showToast(getContext(), "下载出错");
                isDownloading = false;
            }

            @Override
            protected void onProgress(long progress, long total, long speed) {
                // Progress values are cast from long to int before reaching the percent popup.
                textLoadingPopupWindow.setPercent((int) progress, (int) total);
            }

            @Override
            protected void onSuccess(File data) {
                textLoadingPopupWindow.dismiss();
                // 复制到目标路径
                MyFileUtils.copyFile(data.getPath(), path);
                isDownloading = false;
                ToastPopup toastPopup = new ToastPopup(getActivity());
                toastPopup.setContent("下载成功", "音乐已下载到“乐库”的“其他”列表中，您可以打开乐库查看。");
                toastPopup.show();
            }
        });
    }


    /**
     * Shared entry point for the picker and the intent extra. The song is added only if it parses,
     * is at most 50 MB and at most 20 minutes long.
     */
    public void addMusic(String path) {
        // 获取音频信息
        MusicEntity musicEntity = MediaUtils.initMusic(path);
        if (musicEntity == null) {
            ToastUtils.showToast(getContext(), "未知错误");
            return;
        }

        // 判断大小
        long size = new File(musicEntity.getPath()).length();
        if (size > FILE_MAX_SIZE_50M) {
            ToastUtils.showToast(getActivity(), "目前不支持大于50Mb的文件，请您剪切成多个片段后再处理");
            return;
        }

        // 判断时长
        if (musicEntity.getTime() > TIME_MAX_M20) {
            ToastUtils.showToast(getContext(), "目前不支持20分钟以上长度的音乐，请您剪切成多个片段后再处理");
            return;
        }

        // The entity starts without server task info, so after the refresh its row offers the
        // upload button.
        SeparateCache.add(getActivity(), musicEntity);
        doRefresh();
    }


    /** 下载前按需弹出效果提示，完成后回调 */
    public static void test(Activity activity, String url, OnCallbackListener listener) {
        // 效果弹窗免提示
        if (!SeparateCache.isShowToast()) {
            SeparateCache.setUrlDown(url);
            listener.callback();
            return;
        }

        if (!SeparateCache.isUrlSeparateRefund(url)) {
            listener.callback();
            return;
        }

        SeparateDownToastPopupWindow toastPopupWindow = new SeparateDownToastPopupWindow(activity);
        toastPopupWindow.show(isCanNotShow -> {
            if (isCanNotShow) {
                SeparateCache.closeShowToast();
            }
            SeparateCache.setUrlDown(url);
            listener.callback();
        });
    }

    @Override
    public void onMainEvent(int code, Object data) {
        // Only event code EVENT_GO_INDEX closes the screen. All other codes are ignored.
        if (code == BaseEvent.EVENT_GO_INDEX) {
            finish();
        }
    }
}
