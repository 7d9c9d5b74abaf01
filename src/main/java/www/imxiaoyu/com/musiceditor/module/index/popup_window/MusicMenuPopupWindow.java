/*
 * Shows a bottom menu of actions for a single audio file. The caller passes the file to showMusic,
 * which fills the header and opens the popup. Each tap arrives in onClick, which either opens a
 * tool screen for that file or handles share, rename, delete and details itself, and then
 * dismisses the menu. Rename and delete check the path, show a confirmation popup and report
 * success through the optional listeners. The tool actions also fire onGoToolListener, so the host
 * screen can react when the user leaves for a tool.
 */
package www.imxiaoyu.com.musiceditor.module.index.popup_window;

import android.app.Activity;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvivel.common.base.popup.BasePopup;
import com.syvivel.common.base.popup.EditorPopupWindow;
import com.syvivel.common.base.popup.ToastPopup;
import com.syvivel.common.impl.OnBooleanListener;
import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.MusicTimeUtils;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.utils.MediaUtils;

import java.io.File;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.util.ShareMusicUtils;
import www.imxiaoyu.com.musiceditor.core.cache.SettingsCache;
import www.imxiaoyu.com.musiceditor.core.route.AppRoute;
import www.imxiaoyu.com.musiceditor.module.file.file1.ExportFileActivity;
import www.imxiaoyu.com.musiceditor.module.share.ShareBigFileActivity;
import www.imxiaoyu.com.musiceditor.module.tool.convert.MusicManyConvertActivity;
import www.imxiaoyu.com.musiceditor.module.tool.cut.CutActivity;
import www.imxiaoyu.com.musiceditor.module.tool.db.DbActivity;
import www.imxiaoyu.com.musiceditor.module.tool.effect.ChorusActivity;
import www.imxiaoyu.com.musiceditor.module.tool.effect.DenoiseActivity;
import www.imxiaoyu.com.musiceditor.module.tool.effect.EchoActivity;
import www.imxiaoyu.com.musiceditor.module.tool.info.MusicInfo2Activity;
import www.imxiaoyu.com.musiceditor.module.tool.separate.SeparateActivity;
import www.imxiaoyu.com.musiceditor.module.tool.tract.VocalTractComposeActivity;
import www.imxiaoyu.com.musiceditor.module.tool.tract.VocalTractSeparateActivity;
import www.imxiaoyu.com.musiceditor.module.tool.tract.VocalTractSurroundActivity;
import www.imxiaoyu.com.musiceditor.module.tool.upend.UpendActivity;
import www.imxiaoyu.com.musiceditor.module.tool.video.ComposeVideoActivity;
import www.imxiaoyu.com.musiceditor.module.tool.video.VideoAlbumActivity;

/**
 * Any view registered in initView with this as the second argument reaches onClick below, and the
 * field musicEntity decides which file every action works on.
 */
public class MusicMenuPopupWindow extends BasePopup {

    /**
     * Holds the delete confirmation popup. The rename flow uses its own local popup of the same
     * name, so the two never share state.
     */
    private ToastPopup toastPopupWindow;
    /**
     * Set only by showMusic. Every action dereferences it, so showMusic must run before the user
     * can tap anything.
     */
    private MusicEntity musicEntity;
    private TextView tvName;
    private TextView tvContent;
    private LinearLayout llyBg;
    /**
     * Receives the new full path after a rename succeeds, not just the bare file name.
     */
    private OnStringListener onRenameListener;
    /**
     * Called with a null View after a delete succeeds, so an implementation must not read its
     * argument.
     */
    private View.OnClickListener onDeleteListener;
    private OnBooleanListener onGoToolListener;

    public MusicMenuPopupWindow(Activity context) {
        super(context);
    }

    /**
     * Fired with true after the tool-launching actions. Share, rename, delete, info and close
     * leave it silent.
     */
    private void callbackGoTool() {
        if (onGoToolListener != null) {
            onGoToolListener.callback(true);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_music_menu1;
    }

    /**
     * Only the text views are kept in fields, because showMusic writes to them. Clicks on lly_bg
     * and cv_bg have no case in onClick, so they fall to default and do nothing.
     */
    @Override
    protected void initView() {
        tvName = findView(R.id.tv_name);
        tvContent = findView(R.id.tv_content);

        llyBg = findView(R.id.lly_bg, this);

        findView(R.id.rly_close, this);
        findView(R.id.lly_cut, this);
        findView(R.id.lly_compose, this);
        findView(R.id.lly_format, this);
        findView(R.id.lly_mix, this);
        findView(R.id.lly_magic, this);
        findView(R.id.lly_db, this);
        findView(R.id.lly_fade, this);

        findView(R.id.lly_share, this);
        findView(R.id.lly_rename, this);
        findView(R.id.lly_delete, this);
        findView(R.id.lly_info, this);

        findView(R.id.lly_vocal_surround, this);
        findView(R.id.lly_vocal_separate, this);
        findView(R.id.lly_vocal_compose, this);
        findView(R.id.lly_music_upend, this);
        findView(R.id.lly_output, this);
        findView(R.id.lly_remove_vocal, this);

        // 音频合成视频
        findView(R.id.lly_video_compose, this);

        findView(R.id.lly_big_file, this);

        findView(R.id.lly_echo, this);
        findView(R.id.lly_denoise, this);

        findView(R.id.lly_chorus, this);

        findView(R.id.cv_bg, this);
        findView(R.id.tv_bg, this);

        // 音频制作视频封面
        findView(R.id.lly_video_album, this);
    }

    /**
     * Most cases follow one order: start the target screen, dismiss the menu, then call
     * callbackGoTool. The two exceptions are the early return in delete and the close case.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.lly_cut:// 剪切
                CutActivity.startThisActivity(getActivity(), musicEntity);

                dismissForAlpha();
                callbackGoTool();
                break;
            case R.id.lly_compose:// 混音
                AppRoute.startComposeActivity(getActivity(), musicEntity);

                dismissForAlpha();
                callbackGoTool();
                break;
            case R.id.lly_format:// 格式转换
                MusicManyConvertActivity.startThisActivity(getActivity(), musicEntity, null);

                dismissForAlpha();
                callbackGoTool();
                break;
            case R.id.lly_mix:// 剪辑
                AppRoute.startMixActivity(getActivity(), musicEntity);

                dismissForAlpha();
                callbackGoTool();
                break;
            case R.id.lly_magic:// 魔音
                // lly_magic and lly_fade open the same route and differ only in the integer mode
                // argument, 3 here and 4 below.
                AppRoute.startAudioProcessingActivity(getActivity(), musicEntity, 3);

                dismissForAlpha();
                callbackGoTool();
                break;
            case R.id.lly_db:// 分贝检测
                DbActivity.startThisActivity(getActivity(), musicEntity);

                dismissForAlpha();
                callbackGoTool();
                break;
            case R.id.lly_fade:// 淡入淡出
                AppRoute.startAudioProcessingActivity(getActivity(), musicEntity, 4);

                dismissForAlpha();
                callbackGoTool();
                break;
            case R.id.lly_share:// 分享
                // Any exception from sharing, including a null path, becomes a toast. The menu is
                // still dismissed afterwards.
                try {
                    ShareMusicUtils.shareMusic(getActivity(), musicEntity.getPath());
                } catch (Exception e) {
                    ToastUtils.showToast(getActivity(), getActivity().getString(R.string.common_toast_001));
                }

                dismissForAlpha();
                break;
            case R.id.lly_rename:// 重命名
                doRename(musicEntity);

                dismissForAlpha();
                break;
            case R.id.lly_delete:// 删除
                // Deletion is allowed only when the file lies under the external storage root. For
                // example, a path starting with /storage/emulated/0 passes when that is the root.
                // On failure the method returns before dismissForAlpha, so the menu stays open
                // behind the notice.
                if (!musicEntity.getPath().startsWith(Environment.getExternalStorageDirectory().getPath())) {
                    ToastPopup toastPopup = new ToastPopup(getActivity());
                    toastPopup.setContent("没有权限", "该音乐所在的路径为私密路径，暂无修改权限。");
                    toastPopup.showForAlpha();
                    return;
                }

                // The confirmation is shown first and the menu is dismissed straight after. The
                // actual deletion runs only if the user taps the right button.
                toastPopupWindow = new ToastPopup(getActivity());
                toastPopupWindow.setContent(getActivity().getString(R.string.toast_090));
                toastPopupWindow.setOnClickRightListener(getActivity().getString(R.string.btn_022), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 删除音乐
                        MediaUtils.deleteMusic(getActivity(), musicEntity.getPath(), new OnBooleanListener() {
                            @Override
                            public void callback(boolean result) {
                                // A failed delete gives no message here. On success the list owner
                                // is told through onDeleteListener so it can refresh.
                                if (result) {
                                    // 刷新列表
                                    ToastUtils.showToast(getActivity(), StrUtils.get(R.string.toast_046));
                                    if (onDeleteListener != null) {
                                        onDeleteListener.onClick(null);
                                    }
                                }
                            }
                        });
                    }
                });
                toastPopupWindow.show();

                dismissForAlpha();
                break;
            case R.id.lly_info:// 详细信息
                MusicInfo2Activity.startThisActivity(getActivity(), musicEntity);

                dismissForAlpha();
                break;
            case R.id.lly_vocal_surround:// 人声环绕
                VocalTractSurroundActivity.startThisActivity(getActivity(), musicEntity);

                dismissForAlpha();
                callbackGoTool();
                break;
            case R.id.lly_vocal_separate:// 人声分离
                VocalTractSeparateActivity.startThisActivity(getActivity(), musicEntity);

                dismissForAlpha();
                callbackGoTool();
                break;
            case R.id.lly_vocal_compose:// 人声伴奏混合
                VocalTractComposeActivity.startThisActivity(getActivity(), musicEntity);

                dismissForAlpha();
                callbackGoTool();
                break;
            case R.id.lly_music_upend:// 音乐倒放
                UpendActivity.startThisActivity(getActivity(), musicEntity);

                dismissForAlpha();
                callbackGoTool();
                break;
            case R.id.lly_output:// 导出到
                ExportFileActivity.startThisActivity(getActivity(), musicEntity.getPath());

                dismissForAlpha();
                callbackGoTool();
                break;
            case R.id.lly_remove_vocal:// 消除人声
                // 直接进入音乐分离
                SeparateActivity.startThisActivity(getActivity(), musicEntity.getPath());

                dismissForAlpha();
                callbackGoTool();
                break;
            case R.id.lly_video_compose:// 音频生成视频
                ComposeVideoActivity.startThisActivity(getActivity(), musicEntity, null);

                dismissForAlpha();
                callbackGoTool();
                break;
            case R.id.lly_big_file:// 大文件分享
                ShareBigFileActivity.startThisActivity(getActivity(), musicEntity.getPath());

                dismissForAlpha();
                callbackGoTool();
                break;
            case R.id.lly_echo:// 混响
                EchoActivity.startThisActivity(getActivity(), musicEntity);

                dismissForAlpha();
                callbackGoTool();
                break;
            case R.id.lly_denoise:// 降噪
                DenoiseActivity.startThisActivity(getActivity(), musicEntity);

                dismissForAlpha();
                callbackGoTool();
                break;
            case R.id.lly_chorus:// 合唱
                ChorusActivity.startThisActivity(getActivity(), musicEntity);

                dismissForAlpha();
                callbackGoTool();
                break;
            // The text background and the close row both just dismiss, with no callback.
            case R.id.tv_bg:
            case R.id.rly_close:
                dismissForAlpha();
                break;
            case R.id.lly_video_album:// 音频生成视频封面
                VideoAlbumActivity.startThisActivity(getActivity(), musicEntity);

                dismissForAlpha();
                callbackGoTool();
                break;
            default:
                break;
        }
    }

    /**
     * 进行重命名
     */
    private void doRename(MusicEntity musicEntity) {
        // Steps run in a fixed order: the file must exist, then it must lie under external
        // storage, and only then is the edit field filled.
        if (!MyFileUtils.isFile(musicEntity.getPath())) {
            ToastUtils.showToast(getActivity(), "文件不存在");
            return;
        }

        File file = new File(musicEntity.getPath());

        if (!musicEntity.getPath().startsWith(Environment.getExternalStorageDirectory().getPath())) {
            ToastPopup toastPopup = new ToastPopup(getActivity());
            toastPopup.setContent("没有权限", "该音乐所在的路径为私密路径，暂无修改权限，如果您还需要重命名，可先将音乐导出到普通路径或者使用格式转换功能之后再重命名。");
            toastPopup.showForAlpha();
            return;
        }

        // The rename-prefix setting picks what the user edits. When it is true, they edit the full
        // name with extension, such as song.mp3. When it is false, they edit musicEntity's name,
        // which showMusic displays without its extension, such as song.
        String name = file.getName();
        if (!SettingsCache.isRenamePrefix(getActivity())) {
            name = musicEntity.getName();
        }
        String path = file.getParent();

        ALog.e("路径：" + musicEntity.getPath());
        ALog.e("路径name：" + name);
        ALog.e("路径path：" + path);

        EditorPopupWindow editorPopupWindow = new EditorPopupWindow(getActivity());
        editorPopupWindow.setTitle(getActivity().getString(R.string.btn_082));
        editorPopupWindow.getEtContent().setText(name);
        // The cursor is placed at the end of the prefilled text.
        editorPopupWindow.getEtContent().setSelection(name.length());
        // Each validation failure shows a toast and reopens the editor, so the user can fix the
        // input without starting over.
        editorPopupWindow.setOnClickRightListener(getActivity().getString(R.string.btn_066), v -> {
            if (TextUtils.isEmpty(editorPopupWindow.getEtContent().getText().toString())) {
                ToastUtils.showToast(getActivity(), getActivity().getString(R.string.toast_092));
                editorPopupWindow.show();
                return;
            }

            // Builds the target in the parent folder. With the setting off, typing tune for
            // /sdcard/Music/song.mp3 gives /sdcard/Music/tune.mp3, because the old extension is
            // appended. With it on, the text is used exactly as typed.
            String newPath = "";
            if (SettingsCache.isRenamePrefix(getActivity())) {
                newPath = path + "/" + editorPopupWindow.getEtContent().getText().toString();
            } else {
                newPath = path + "/" + editorPopupWindow.getEtContent().getText().toString() + "." + MyFileUtils.getPrefix(musicEntity.getPath());
            }

            // 获取文件格式
            String perfix = MyFileUtils.getPrefix(newPath);

            // With the setting on, a name typed without an extension leaves no format to read, so
            // the rename is refused.
            if (TextUtils.isEmpty(perfix)) {
                ToastUtils.showToast(getActivity(), getActivity().getString(R.string.toast_116));
                editorPopupWindow.show();
                return;
            }

            // This check is case-sensitive. Changing song.mp3 to song.MP3 gets past it, and the
            // later comparison ignores case, so that rename goes ahead without a format prompt.
            if (newPath.equals(musicEntity.getPath())) {
                ToastUtils.showToast(getActivity(), StrUtils.get(R.string.toast_154));

                editorPopupWindow.show();
                return;
            }

            // Lowercasing does not change the result of the comparison below, because
            // equalsIgnoreCase already ignores case.
            perfix = perfix.toLowerCase();

            // 格式变化时先确认，再重命名
            if (MyFileUtils.getPrefix(musicEntity.getPath()) != null
                    && !MyFileUtils.getPrefix(musicEntity.getPath()).equalsIgnoreCase(perfix)) {
                ToastPopup toastPopupWindow = new ToastPopup(getActivity());
                toastPopupWindow.setContent(getActivity().getString(R.string.toast_117));
                // newPath is reassigned above, so the inner class needs an effectively final copy.
                String finalName = newPath;
                toastPopupWindow.setOnClickRightListener(getActivity().getString(R.string.common_btn_003), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toastPopupWindow.dismissForAlpha();
                        rename(finalName, musicEntity);
                    }
                });
                toastPopupWindow.showForAlpha();
            } else {
                rename(newPath, musicEntity);
            }
        });
        editorPopupWindow.show();

    }

    /**
     * 重命名
     */
    private void rename(String name, MusicEntity musicEntity) {
        // name is the complete destination path built in doRename. MediaUtils reports the outcome
        // through the callback, and each result shows its own toast.
        MediaUtils.renameMusic(musicEntity.getPath(), name, new OnBooleanListener() {
            @Override
            public void callback(boolean result) {
                if (result) {
                    ToastUtils.showToast(getActivity(), getActivity().getString(R.string.toast_098));
                    // 刷新
                    if (onRenameListener != null) {
                        // The listener gets the new full path, so the caller can update its entry
                        // without reloading.
                        onRenameListener.callback(name);
                    }
                } else {
                    ToastUtils.showToast(getActivity(), getActivity().getString(R.string.toast_099));
                }
            }
        });
    }

    /**
     * Optional. If it is never set, a successful delete still shows its toast.
     */
    public void setOnDeleteListener(View.OnClickListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    public void setOnRenameListener(OnStringListener onRenameListener) {
        this.onRenameListener = onRenameListener;
    }

    /**
     * Stores the file before the popup appears, so every later click works on this entry. It
     * relies on tvName and tvContent already being bound by initView.
     */
    public void showMusic(MusicEntity musicEntity) {
        this.musicEntity = musicEntity;
        // The header joins the name and extension, for example song plus mp3 gives song.mp3.
        tvName.setText(StrUtils.format("{}.{}", musicEntity.getName(), MyFileUtils.getPrefix(this.musicEntity.getPath())));
        // The second line shows duration, extension and readable size, separated by runs of
        // spaces.
        tvContent.setText(StrUtils.format("{}      {}      {}", MusicTimeUtils.intToChinese(musicEntity.getTime()),
                MyFileUtils.getPrefix(musicEntity.getPath()),
                MyFileUtils.getFileSizeName(getActivity(), musicEntity.getSize())
                ));
        showForAlpha();
    }

    /**
     * Optional. If it is null, callbackGoTool does nothing.
     */
    public void setOnGoToolListener(OnBooleanListener onGoToolListener) {
        this.onGoToolListener = onGoToolListener;
    }
}
