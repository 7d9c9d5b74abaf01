/*
 * Shows a popup menu for one music file. showMusic stores the entity, fills in its title and a
 * line with duration, format and size, and fades the popup in. Tool entries all go through
 * onClick, which closes the popup, opens the matching editing screen with the stored entity or its
 * path, and then notifies the optional tool listener. Share, rename and delete have their own
 * handlers. Rename and delete are offered only when the caller has set the matching listener, and
 * both must pass the delete-lock and storage-location check before doRename or the delete
 * confirmation runs. After a successful rename or delete, the caller's listener is called and
 * MediaListObserver is told of the change.
 */
package www.imxiaoyu.com.musiceditor.module.index.popup_window;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.syvivel.common.base.popup.BasePopup;
import com.syvivel.common.base.popup.ToastPopup;
import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.MusicTimeUtils;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.utils.MediaUtils;

import java.io.File;
import java.util.Objects;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.common.util.ShareMusicUtils;
import www.imxiaoyu.com.musiceditor.core.cache.SettingsCache;
import www.imxiaoyu.com.musiceditor.core.data.MediaListObserver;
import www.imxiaoyu.com.musiceditor.core.route.AppRoute;
import www.imxiaoyu.com.musiceditor.core.utils.MyMediaUtils;
import www.imxiaoyu.com.musiceditor.module.file.file1.ExportFileActivity;
import www.imxiaoyu.com.musiceditor.module.file.file5.entity.File5Entity;
import www.imxiaoyu.com.musiceditor.module.settings.SettingsActivity;
import www.imxiaoyu.com.musiceditor.module.share.ShareBigFileActivity;
import www.imxiaoyu.com.musiceditor.module.tool.convert.MusicManyConvertActivity;
import www.imxiaoyu.com.musiceditor.module.tool.cut.CutActivity;
import www.imxiaoyu.com.musiceditor.module.tool.db.DbActivity;
import www.imxiaoyu.com.musiceditor.module.tool.duration.CustomDurationActivity;
import www.imxiaoyu.com.musiceditor.module.tool.effect.ChorusActivity;
import www.imxiaoyu.com.musiceditor.module.tool.effect.DenoiseActivity;
import www.imxiaoyu.com.musiceditor.module.tool.effect.EchoActivity;
import www.imxiaoyu.com.musiceditor.module.tool.equalizer.EqualizerActivity;
import www.imxiaoyu.com.musiceditor.module.tool.info.MusicInfo2Activity;
import www.imxiaoyu.com.musiceditor.module.tool.separate.SeparateActivity;
import www.imxiaoyu.com.musiceditor.module.tool.tract.VocalTractComposeActivity;
import www.imxiaoyu.com.musiceditor.module.tool.tract.VocalTractSeparateActivity;
import www.imxiaoyu.com.musiceditor.module.tool.tract.VocalTractSurroundActivity;
import www.imxiaoyu.com.musiceditor.module.tool.upend.UpendActivity;
import www.imxiaoyu.com.musiceditor.module.tool.video.ComposeVideoActivity;
import www.imxiaoyu.com.musiceditor.module.tool.video.VideoAlbumActivity;

/**
 * 仅支持音乐的编辑、删除、重命名操作
 */
public class MusicMenu2PopupWindow extends BasePopup {
    /**
     * The file every menu action works on. Only showMusic assigns it, so showMusic must be called
     * before any entry is clicked. An empty entity passed to showMusic is rejected and leaves the
     * previous value in place.
     */
    private MusicEntity musicEntity;
    private TextView tvName;
    private TextView tvContent;
    //重命名监听
    private OnStringListener onRenameListener;
    //删除监听
    private View.OnClickListener onDeleteListener;
    //跳转到工具监听
    private View.OnClickListener onToToolListener;

    public MusicMenu2PopupWindow(Activity context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        // The layout must contain every view id looked up in initView.
        return R.layout.popup_window_music_menu1;
    }

    @Override
    protected void initView() {
        tvName = findView(R.id.tv_name);
        tvContent = findView(R.id.tv_content);

        //取消
        View.OnClickListener cancelListener = v -> dismissForAlpha();
        // The background, the close button and the two outer views all dismiss with the fade, so
        // tapping outside the menu content cancels it.
        findView(R.id.lly_bg, cancelListener);
        findView(R.id.rly_close, cancelListener);
        findView(R.id.cv_bg, cancelListener);
        findView(R.id.tv_bg, cancelListener);



        // Each tool entry is routed to this class's onClick, so onToToolListener fires for them.
        // Share, rename and delete below use their own lambdas and never reach it.
        findView(R.id.lly_cut, this);
        findView(R.id.lly_compose, this);
        findView(R.id.lly_format, this);
        findView(R.id.lly_mix, this);
        findView(R.id.lly_magic, this);
        findView(R.id.lly_db, this);
        findView(R.id.lly_fade, this);
        findView(R.id.lly_info, this);

        findView(R.id.lly_vocal_surround, this);
        findView(R.id.lly_vocal_separate, this);
        findView(R.id.lly_vocal_compose, this);
        findView(R.id.lly_music_upend, this);
        findView(R.id.lly_output, this);
        findView(R.id.lly_remove_vocal, this);
        findView(R.id.lly_video_compose, this);
        findView(R.id.lly_big_file, this);
        findView(R.id.lly_echo, this);
        findView(R.id.lly_denoise, this);
        findView(R.id.lly_chorus, this);
        findView(R.id.lly_video_album, this);
        findView(R.id.lly_custom_duration, this);
        findView(R.id.lly_equalizer, this);


        findView(R.id.lly_share, v -> {
            dismiss();
            // The popup is closed before sharing. Any exception while sharing the stored path
            // shows the generic toast instead of propagating.
            try {
                ShareMusicUtils.shareMusic(getActivity(), musicEntity.getPath());
            } catch (Exception e) {
                ToastUtils.showToast(getActivity(), getActivity().getString(R.string.common_toast_001));
            }
        });

        findView(R.id.lly_rename, v -> {
            // A null rename listener disables renaming: the popup stays open and only a toast is
            // shown.
            if (XyObjUtils.isEmpty(onRenameListener)) {
                ToastUtils.showToast(getActivity(), "当前文件无法重命名");
                return;
            }
            // The popup closes before the lock check, so a blocked rename shows its explanation
            // popup over the screen underneath.
            dismiss();
            if (isDeleteLocking()) {
                return;
            }
            // doRename works on a File5Entity built from the stored entity. Its path, real name
            // and suffix seed the name input popup.
            doRename(File5Entity.initByMusic(musicEntity));
        });
        findView(R.id.lly_delete, v -> {
            // Same rule as rename: a null delete listener leaves the popup open and only shows a
            // toast.
            if (XyObjUtils.isEmpty(onDeleteListener)) {
                ToastUtils.showToast(getActivity(), "当前文件无法删除");
                return;
            }
            dismiss();
            if (isDeleteLocking()) {
                return;
            }
            // Deletion still needs the user's confirmation in deleteMusic.
            deleteMusic(musicEntity);
        });
    }

    @Override
    public void onClick(View v) {
        // Closing first means every click routed here dismisses the menu, including an id that
        // falls to the default branch.
        dismiss();
        switch (v.getId()) {
            case R.id.lly_cut: { //剪切
                CutActivity.startThisActivity(getActivity(), musicEntity);
                break;
            }
            case R.id.lly_db: { //分贝计
                DbActivity.startThisActivity(getActivity(), musicEntity);
                break;
            }
            case R.id.lly_fade: { //淡入淡出
                // AppRoute opens the same processing screen for fade and magic effects, told apart
                // by the integer mode: 4 here, 3 for magic.
                AppRoute.startAudioProcessingActivity(getActivity(), musicEntity, 4);
                break;
            }
            case R.id.lly_magic: { //魔法音效
                AppRoute.startAudioProcessingActivity(getActivity(), musicEntity, 3);
                break;
            }
            case R.id.lly_mix: { //混音
                AppRoute.startMixActivity(getActivity(), musicEntity);
                break;
            }
            case R.id.lly_format: { //转换格式
                MusicManyConvertActivity.startThisActivity(getActivity(), musicEntity, null);
                break;
            }
            case R.id.lly_info: { //信息
                MusicInfo2Activity.startThisActivity(getActivity(), musicEntity);
                break;
            }
            case R.id.lly_compose: { //合成
                AppRoute.startComposeActivity(getActivity(), musicEntity);
                break;
            }
            case R.id.lly_vocal_surround: { //人声围绕
                VocalTractSurroundActivity.startThisActivity(getActivity(), musicEntity);
                break;
            }
            case R.id.lly_vocal_separate: { //人声分离（左右声道）
                VocalTractSeparateActivity.startThisActivity(getActivity(), musicEntity);
                break;
            }
            case R.id.lly_vocal_compose: { //人声合成
                VocalTractComposeActivity.startThisActivity(getActivity(), musicEntity);
                break;
            }
            case R.id.lly_music_upend: { //音乐倒转
                UpendActivity.startThisActivity(getActivity(), musicEntity);
                break;
            }
            case R.id.lly_output: { //导出文件
                // Export, vocal removal and big-file sharing take only the file path, not the
                // whole entity.
                ExportFileActivity.startThisActivity(getActivity(), musicEntity.getPath());
                break;
            }
            case R.id.lly_remove_vocal: { /*去除/混合/提取人声*/
                SeparateActivity.startThisActivity(getActivity(), musicEntity.getPath());
                break;
            }
            case R.id.lly_video_compose: { /*添加音乐到视频*/
                ComposeVideoActivity.startThisActivity(getActivity(), musicEntity, null);
                break;
            }
            case R.id.lly_big_file: { /*分享大文件*/
                ShareBigFileActivity.startThisActivity(getActivity(), musicEntity.getPath());
                break;
            }
            case R.id.lly_echo: { /*回音*/
                EchoActivity.startThisActivity(getActivity(), musicEntity);
                break;
            }
            case R.id.lly_denoise: {/*降噪*/
                DenoiseActivity.startThisActivity(getActivity(), musicEntity);
                break;
            }
            case R.id.lly_chorus: { /*合唱*/
                ChorusActivity.startThisActivity(getActivity(), musicEntity);
                break;
            }
            case R.id.lly_video_album: { /*视频相册*/
                VideoAlbumActivity.startThisActivity(getActivity(), musicEntity);
                break;
            }
            case R.id.lly_custom_duration: { /*自定义时长*/
                CustomDurationActivity.startThisActivity(getActivity(), musicEntity);
                break;
            }
            case R.id.lly_equalizer: { /*均衡器*/
                EqualizerActivity.startThisActivity(getActivity(), musicEntity);
                break;
            }
            default:
                break;
        }

        // Runs after the screen has been started, and also for the default branch, so the caller
        // gets the clicked view for every click routed here.
        if (XyObjUtils.isNotEmpty(onToToolListener)) {
            onToToolListener.onClick(v);
        }
    }

    //重命名
    private void doRename(File5Entity f) {
        // Stops with a toast when the stored path no longer points to an existing file.
        if (!MyFileUtils.isFile(musicEntity.getPath())) {
            ToastUtils.showToast(getActivity(), "文件不存在");
            return;
        }
        File file = new File(musicEntity.getPath());
        //判断是否位于外置内存
        if (!musicEntity.getPath().startsWith(Environment.getExternalStorageDirectory().getPath())) {
            // Paths outside the external storage directory are refused with an explanation. For
            // example, when that directory is /storage/emulated/0, a file under /data never
            // reaches the input popup.
            ToastPopup popup = new ToastPopup(getActivity());
            popup.setContent("没有权限", "该音乐所在的路径为私密路径，暂无修改权限，如果您还需要重命名，可先将音乐导出到普通路径或者使用格式转换功能之后再重命名。");
            popup.showForAlpha();
            return;
        }

        String name = file.getName();
        // name starts as the file name and is replaced by the entity's name when the rename-prefix
        // setting is off. name and root are only written to the log below.
        if (!SettingsCache.isRenamePrefix(getActivity())) { //是否安全重命名
            name = musicEntity.getName();
        }
        String root = file.getParent();
        ALog.e("路径：" + musicEntity.getPath());
        ALog.e("路径name：" + name);
        ALog.e("路径path：" + root);

        // The input popup is seeded from f: the parent directory of f's path, its real name and
        // its suffix. The callback receives the entered name.
        InputNamePopupWindow popupWindow = new InputNamePopupWindow(getActivity());
        popupWindow.show(new File(f.getPath()).getParent(), f.getRealName(), f.getSuffix(), inputName -> {
            // An entry equal to f's path counts as no change and stops here with a toast.
            if (Objects.equals(inputName, f.getPath())) {
                ToastUtils.showToast(getActivity(), StrUtils.get(R.string.toast_154));
                return;
            }
            // The typed extension is lowercased and compared with f.getSuffix() ignoring case.
            String prefix = MyFileUtils.getPrefix(inputName);
            if (XyObjUtils.isNotEmpty(prefix)) {
                prefix = prefix.toLowerCase();
            }
            //是否检查后缀名
            if (XyObjUtils.isNotEmpty(f.getSuffix()) && !f.getSuffix().equalsIgnoreCase(prefix)) {
                // When f has a suffix and the typed one differs, a warning popup offers to
                // continue. For example, suffix mp3 with a typed name ending in .wav warns. A
                // typed name with no extension also differs and warns. With no suffix on f, the
                // check is skipped.
                ToastPopup toastPopup = new ToastPopup(getActivity());
                toastPopup.setContent(getActivity().getString(R.string.toast_117));
                toastPopup.setOnClickRightListener(getActivity().getString(R.string.common_btn_003), v -> {
                    toastPopup.dismissForAlpha();
                    // Confirming the warning continues with the same rename as a matching
                    // extension would.
                    rename(inputName, f);
                });
                toastPopup.showForAlpha();
                return;
            }
            rename(inputName, f);
        });
    }

    //重命名
    private void rename(String inputName, File5Entity f) {
        // MediaUtils renames the stored path to inputName and reports only success or failure to
        // the callback.
        MediaUtils.renameMusic(musicEntity.getPath(), inputName, success -> {
            if (!success) {
                // On failure only a toast is shown; neither the listener nor MediaListObserver is
                // told.
                ToastUtils.showToast(getActivity(), getActivity().getString(R.string.toast_099));
                return;
            }
            ToastUtils.showToast(getActivity(), getActivity().getString(R.string.toast_098));
            if (onRenameListener != null) {
                onRenameListener.callback(inputName);
            }
            // Passes the old entry f and a new entry built from inputName to MediaListObserver.
            MediaListObserver.updateMusic(f, MyMediaUtils.initMusicToFile5(inputName));
        });
    }

    /**
     * 判断是否处于删除锁定状态
     *
     * @return true 禁止操作，false 允许操作
     */
    private boolean isDeleteLocking() {
        //判断是否开启误删锁定
        if (SettingsCache.isDeleteLocking()
                && !musicEntity.getPath().startsWith(MyPathConfig.getMusicEditorPath())) { //开启了误删锁定，并且操作路径不在“手机内存>音乐剪辑”
            // The lock check runs first. With locking on, any path outside the music editor
            // directory is blocked, even if it lies in external storage. The dialog's right button
            // opens SettingsActivity, where the lock can be turned off.
            ToastPopup popup = new ToastPopup(getActivity());
            popup.setContent("误删锁定", "目前已开启误删锁定，无法删除、重命名“手机内存>音乐剪辑之外音乐或文件”，如您需继续删除，可前往设置页面取消误删锁定。");
            popup.setOnClickRightListener("设置", v -> {
                getActivity().startActivity(new Intent(getActivity(), SettingsActivity.class));
            });
            popup.showForAlpha();
            return true;
        }
        //判断是否位于外置内存
        if (!musicEntity.getPath().startsWith(Environment.getExternalStorageDirectory().getPath())) {
            // Reached when the lock is off or the path is inside the music editor directory. A
            // path not under the external storage directory is still refused.
            ToastPopup popup = new ToastPopup(getActivity());
            popup.setContent("没有权限", "该音乐所在的路径为私密路径，暂无修改权限。");
            popup.showForAlpha();
            return true;
        }
        // Only a path that passes both checks lets rename or delete continue.
        return false;
    }

    //删除
    private void deleteMusic(MusicEntity entity) {
        // Nothing is deleted until the confirm button of this popup is pressed.
        ToastPopup popup = new ToastPopup(getActivity());
        popup.setContent(getActivity().getString(R.string.toast_090));
        popup.setOnClickRightListener(getActivity().getString(R.string.btn_022), v -> {
            // MediaUtils deletes by path. A failed delete returns silently, with no toast and no
            // listener call.
            MediaUtils.deleteMusic(getActivity(), entity.getPath(), success -> {
                if (!success) {
                    return;
                }
                ToastUtils.showToast(getActivity(), StrUtils.get(R.string.toast_046));
                if (onDeleteListener != null) {
                    // The delete listener is called with a null view, so it must not depend on its
                    // argument.
                    onDeleteListener.onClick(null);
                }
                // Unlike rename, MediaListObserver receives only the removed entry.
                MediaListObserver.updateMusic(File5Entity.initByMusic(entity));
            });
        });
        popup.showForAlpha();
    }

    /**
     * 仅支持音乐的编辑、删除、重命名操作
     */
    public void showMusic(MusicEntity musicEntity) {
        // An empty entity shows a toast, and the popup is not displayed.
        if (XyObjUtils.isEmpty(musicEntity)) {
            ToastUtils.showToast(getActivity(), "打开失败，音乐不存在");
            return;
        }
        // The entity is stored before the text is filled, so later clicks act on it. tvName and
        // tvContent must already have been found by initView. The title joins the name and the
        // value getPrefix takes from the path with a dot, so song and mp3 give song.mp3. The
        // second line shows duration, that same value and size, separated by six spaces.
        this.musicEntity = musicEntity;

        //文件名
        tvName.setText(StrUtils.format("{}.{}", musicEntity.getName(), MyFileUtils.getPrefix(this.musicEntity.getPath())));
        //内容
        tvContent.setText(StrUtils.format("{}      {}      {}",
                MusicTimeUtils.intToFfmpeg(musicEntity.getTime()),
                MyFileUtils.getPrefix(musicEntity.getPath()),
                MyFileUtils.getFileSizeName(getActivity(), musicEntity.getSize())));

        //显示
        showForAlpha();
    }

    /**
     * Setting a non-null listener enables the rename entry. It receives the entered name after a
     * successful rename.
     */
    public void setOnRenameListener(OnStringListener onRenameListener) {
        this.onRenameListener = onRenameListener;
    }

    /**
     * Setting a non-null listener enables the delete entry. It is called with a null view after a
     * successful delete.
     */
    public void setOnDeleteListener(View.OnClickListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    /**
     * Optional. It is called after every click routed through onClick, once the tool screen has
     * been started.
     */
    public void setOnToToolListener(View.OnClickListener onToToolListener) {
        this.onToToolListener = onToToolListener;
    }
}
