/*
 * Bottom menu of actions for one video file. showVideo stores the VideoEntity and fades the popup
 * in. Every option click then dismisses the popup, notifies the optional tool listener, and
 * branches by view id. Tool options launch activities with the video path or entity. Rename and
 * delete first pass isDeleteLocking, then run through MediaUtils with a confirmation popup where
 * needed. When they succeed they report to the caller's listeners and to MediaListObserver.
 */
package www.imxiaoyu.com.musiceditor.module.index.popup_window;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvivel.common.base.popup.BasePopup;
import com.syvivel.common.base.popup.ToastPopup;
import com.syvivel.common.impl.OnBooleanListener;
import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.ShareFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.tool.media.entity.VideoEntity;
import com.syvivel.tool.media.utils.MediaUtils;

import java.io.File;
import java.util.Objects;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.core.cache.SettingsCache;
import www.imxiaoyu.com.musiceditor.core.data.MediaListObserver;
import www.imxiaoyu.com.musiceditor.core.utils.MyMediaUtils;
import www.imxiaoyu.com.musiceditor.module.file.file1.ExportFileActivity;
import www.imxiaoyu.com.musiceditor.module.file.file5.entity.File5Entity;
import www.imxiaoyu.com.musiceditor.module.settings.SettingsActivity;
import www.imxiaoyu.com.musiceditor.module.share.ShareBigFileActivity;
import www.imxiaoyu.com.musiceditor.module.tool.video.ComposeVideoActivity;
import www.imxiaoyu.com.musiceditor.module.tool.video.SpeedVideoActivity;
import www.imxiaoyu.com.musiceditor.module.tool.video.TransVideoActivity;
import www.imxiaoyu.com.musiceditor.module.tool.video.UpendVideoActivity;

public class VideoMenuPopupWindow extends BasePopup {

    //支持弹框 自定义 View

    private TextView tvName;
    private LinearLayout llyBg;

    /**
     * Set only by showVideo. onClick, isDeleteLocking and doRename all dereference it, so
     * showVideo must run first.
     */
    private VideoEntity videoEntity;

    //重命名监听
    private OnStringListener onRenameListener;

    //删除数据监听
    private View.OnClickListener onDeleteListener;

    //去工具监听
    private View.OnClickListener onToToolListener;


    public VideoMenuPopupWindow(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_video_menu;
    }

    /**
     * 初始化视图
     */
    @Override
    protected void initView() {
        tvName = findView(R.id.tv_name);

        // The background, close row and close icon share one listener that only fades the popup
        // out.
        View.OnClickListener onClickListener = v -> dismissForAlpha();

        //空白区域/关闭按钮 点击
        llyBg = findView(R.id.lly_bg, onClickListener);
        findView(R.id.rly_close, onClickListener);
        findView(R.id.iv_close, onClickListener);


        //分享
        findView(R.id.lly_share, this);
        //重命名
        findView(R.id.rly_rename, this);
        //倒放
        findView(R.id.rly_upend, this);
        findView(R.id.rly_speed, this);
        //导出
        findView(R.id.rly_export, this);
        findView(R.id.rly_delete, this);

        //格式转换
        findView(R.id.rly_video_trans, this);
        //音乐视频合成
        findView(R.id.rly_video_music_compose, this);

        //大文件分享
        findView(R.id.rly_big_file, this);
    }

    @Override
    public void onClick(View v) {
        // The popup is dismissed and onToToolListener is called before the switch. This happens
        // for every option, including share, rename and delete, and even when a rename or delete
        // is later refused.
        dismiss();
        if (XyObjUtils.isNotEmpty(onToToolListener)){
            onToToolListener.onClick(v);
        }

        switch (v.getId()){
            //分享
            case R.id.lly_share:
                try {
                    // Any exception from sharing is caught and turned into a toast.
                    ShareFileUtils.shareFile(getActivity(), videoEntity.getPath());
                }catch (Exception e){
                    ToastUtils.showToast(getActivity(), getActivity().getString(R.string.common_toast_001));
                }
                break;
            case R.id.rly_rename:
                // When isDeleteLocking refuses, it has already shown its own explanation popup, so
                // the branch just returns.
                if (isDeleteLocking()){
                    return;
                }
                //重命名
                doRename(File5Entity.initByVideo(this.videoEntity));
                break;
            case R.id.rly_delete:
                if (isDeleteLocking()){
                    return;
                }

                //删除
                ToastPopup toastPopup = new ToastPopup(getActivity());
                toastPopup.setContent(getActivity().getString(R.string.toast_090));
                // The delete runs only when the user presses the right button of the confirmation.
                // On failure nothing is shown.
                toastPopup.setOnClickRightListener(getActivity().getString(R.string.btn_022), v2 -> {
                    MediaUtils.deleteMusic(getActivity(), videoEntity.getPath(), new OnBooleanListener() {
                        @Override
                        public void callback(boolean isFinish) {
                            if (isFinish) {
                                ToastUtils.showToast(getActivity(), StrUtils.get(R.string.toast_046));
                                if(onDeleteListener != null){
                                    // The delete listener is called with a null view, so a caller
                                    // must not rely on its argument.
                                    onDeleteListener.onClick(null);
                                }
                                // The entity of the deleted video is reported to MediaListObserver
                                // after the caller's listener has run.
                                MediaListObserver.updateMusic(File5Entity.initByVideo(videoEntity));
                            }
                        }
                    });
                });
                toastPopup.show();
                break;
            case R.id.rly_upend:
                //倒放
                UpendVideoActivity.startThisActivity(getActivity(), videoEntity.getPath());
                break;
            case R.id.rly_speed:
                //倍速
                SpeedVideoActivity.startThisActivity(getActivity(), videoEntity.getPath());
                break;
            case R.id.rly_export:
                //导出
                ExportFileActivity.startThisActivity(getActivity(), videoEntity.getPath());
                break;
            case R.id.rly_video_trans:
                //格式转换
                TransVideoActivity.startThisActivity(getActivity(), videoEntity);
                break;
            case R.id.rly_video_music_compose:
                //音乐视频合成
                ComposeVideoActivity.startThisActivity(getActivity(), null, videoEntity);
                break;
            case R.id.rly_big_file:
                //大文件分享
                ShareBigFileActivity.startThisActivity(getActivity(), videoEntity.getPath());
                break;
        }
    }



    /**
     * 是否删除锁定
     */
    private boolean isDeleteLocking(){
        // There are two refusals, checked in order. First, when the delete-lock setting is on and
        // the path is outside MyPathConfig.getMusicEditorPath(), a popup links to
        // SettingsActivity. Second, a path outside the external storage root is refused with a
        // no-permission popup. For example, /data/data/... is always refused, and
        // /storage/emulated/0/Movies/a.mp4 is refused only while the lock is on.
        if (SettingsCache.isDeleteLocking() && !videoEntity.getPath().startsWith(MyPathConfig.getMusicEditorPath())){
            ToastPopup toastPopup = new ToastPopup(getActivity());
            toastPopup.setContent("误删锁定","目前已开启误删锁定，无法删除、重命名“手机内存>音乐剪辑之外音乐或文件”，如您需继续删除，可前往设置页面取消误删锁定。");
            toastPopup.setOnClickRightListener("设置", v -> {
                getActivity().startActivity(new Intent(getActivity(), SettingsActivity.class));
            });
            toastPopup.showForAlpha();
            return true;
        }else if (!videoEntity.getPath().startsWith(Environment.getExternalStorageDirectory().getPath())){
            ToastPopup toastPopup = new ToastPopup(getActivity());
            toastPopup.setContent("没有权限","该音乐所在的路径为私密路径，暂无修改权限。");
            toastPopup.showForAlpha();
            return true;
        }
        return false;
    }

    /**
     * 去重命名
     */
    private void doRename(File5Entity file5Entity){

        // A path that is not an existing file stops the rename with a toast.
        if (!MyFileUtils.isFile(videoEntity.getPath())){
            ToastUtils.showToast(getActivity(), "文件不存在");
            return;
        }

        File file = new File(videoEntity.getPath());
        if (!videoEntity.getPath().startsWith(Environment.getExternalStorageDirectory().getPath())){
            ToastPopup toastPopup = new ToastPopup(getActivity());
            toastPopup.setContent("没有权限","该音乐所在的路径为私密路径，暂无修改权限，如果您还需要重命名，可先将音乐导出到普通路径或者使用格式转换功能之后再重命名。");
            toastPopup.showForAlpha();
            return;
        }

        String fileName = file.getName();

        String name = SettingsCache.isRenamePrefix(getActivity()) ? fileName : file5Entity.getRealName();
        String path = file.getParent();

        ALog.e("路径：" + videoEntity.getPath());
        ALog.e("路径name：" + name);
        ALog.e("路径path：" + path);

        // The input popup is prefilled with the parent directory, the real name and the suffix.
        // Its callback receives the full new path s.
        InputNamePopupWindow inputNamePopupWindow = new InputNamePopupWindow(getActivity());
        String p = new File(file5Entity.getPath()).getParent();
        inputNamePopupWindow.show(p, file5Entity.getRealName(), file5Entity.getSuffix(), s -> {
            //修改后的路径
            if (Objects.equals(s, file5Entity.getPath())) {
                ToastUtils.showToast(getActivity(), StrUtils.get(R.string.toast_154));
                return;
            }
            //格式验证，修改格式前先确认
            String prefix = MyFileUtils.getPrefix(s);
            // The new extension is lowercased only when it is non-empty, because an empty or null
            // prefix is passed through as is.
            prefix = XyObjUtils.isNotEmpty(prefix) ? prefix.toLowerCase() : prefix;

            // A changed extension needs confirmation before the rename. For example, with the
            // suffix "mp4", the path "clip.mov" asks first, while "clip.MP4" matches ignoring case
            // and renames at once. An empty original suffix skips the check.
            if (XyObjUtils.isNotEmpty(file5Entity.getSuffix()) && !file5Entity.getSuffix().equalsIgnoreCase(prefix)){
                ToastPopup toastPopup = new ToastPopup(getActivity());
                toastPopup.setContent(getActivity().getString(R.string.toast_117));
                toastPopup.setOnClickRightListener(getActivity().getString(R.string.common_btn_003), v -> {
                    toastPopup.dismissForAlpha();
                    rename(s, file5Entity);
                });
                toastPopup.showForAlpha();
                return;
            }
            rename(s, file5Entity);
        });
    }

        /**
         * 执行重命名
         */
        private void rename(String s, File5Entity file5Entity){
            // On success the rename listener receives the new path, then MediaListObserver gets
            // the old entity first and the new one second. On failure only a toast is shown.
            MediaUtils.renameMusic(file5Entity.getPath(), s, isFinish -> {
                if (isFinish){
                    ToastUtils.showToast(getActivity(), getActivity().getString(R.string.toast_098));

                    if (onRenameListener != null){
                        onRenameListener.callback(s);
                    }
                    MediaListObserver.updateMusic(file5Entity, MyMediaUtils.initMusicToFile5(s));
                }else {
                    ToastUtils.showToast(getActivity(), getActivity().getString(R.string.toast_099));
                }
            });
        }


    public void setOnDeleteListener(View.OnClickListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    public void setOnRenameListener(OnStringListener onRenameListener) {
        this.onRenameListener = onRenameListener;
    }

    public void setOnToToolListener(View.OnClickListener onToToolListener) {
        this.onToToolListener = onToToolListener;
    }

    /**
     * 显示
     */
    public void showVideo(VideoEntity videoEntity){
        // An empty entity shows a toast and returns, so the popup stays hidden and the previous
        // videoEntity is kept.
        if (XyObjUtils.isEmpty(videoEntity)){
            ToastUtils.showToast(getActivity(), "视频读取失败，文件不存在");
            return;
        }
        this.videoEntity = videoEntity;
        // The title is shown as "name.extension", with the extension taken from the path.
        tvName.setText(StrUtils.format("{}.{}", videoEntity.getName(), MyFileUtils.getPrefix(this.videoEntity.getPath())));
        showForAlpha();
    }
}
