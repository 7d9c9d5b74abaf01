/*
 * Static entry points that open the app's screens. Each one turns a caller's Activity, plus any
 * music data, into a call to that screen's own start method or a plain Intent. Most methods
 * forward straight through. The one real path is the music picker: the OnMusicListener overload
 * wraps the string-path picker and checks the chosen path's extension against FormatConfig's music
 * formats. It then either builds a MusicEntity for the listener or shows a popup that can lead to
 * the help page through startDirectionActivity. No state is kept between calls.
 */
package www.imxiaoyu.com.musiceditor.core.route;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.syvivel.common.base.popup.ToastPopup;
import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.tool.media.config.FormatConfig;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.utils.MediaUtils;

import java.util.ArrayList;
import java.util.List;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.impl.OnMusicListener;
import www.imxiaoyu.com.musiceditor.core.http.config.ApiConfig;
import www.imxiaoyu.com.musiceditor.module.direction.DirectionActivity;
import www.imxiaoyu.com.musiceditor.module.feedback.ui.FeedbackActivity;
import www.imxiaoyu.com.musiceditor.module.file.file1.SelectActivity;
import www.imxiaoyu.com.musiceditor.module.index.IndexActivity;
import www.imxiaoyu.com.musiceditor.module.tool.compose.ComposeActivity;
import www.imxiaoyu.com.musiceditor.module.tool.mix2.Mix2Activity;
import www.imxiaoyu.com.musiceditor.module.tool.processing.AudioProcessingActivity;
import www.imxiaoyu.com.musiceditor.module.tool.recording.RecordingActivity;
import www.imxiaoyu.com.musiceditor.module.tool.space.SpaceActivity;
import www.imxiaoyu.com.musiceditor.module.tool.video.TransVideoActivity;

public class AppRoute {

    /**
     * 打开文件选择目录
     * @param activity 获取调对象
     * @param onStringListener 返回选择的结果
     */
    public static void startSelectFileActivity(Activity activity, OnStringListener onStringListener) {
        SelectActivity.startThisActivity(activity, onStringListener);
    }
    /**
     * 打开文件选择目录
     * @param activity 获取调对象
     * @param onMusicListener 返回选择的结果
     */
    public static void startSelectFileActivity(Activity activity, OnMusicListener onMusicListener) {
        // Adapts the string-path picker: the path it delivers is checked and converted here, so
        // onMusicListener is only ever called with a MusicEntity that initMusic built, never with
        // a raw path.
        startSelectFileActivity(activity, new OnStringListener() {
            @Override
            public void callback(String path) {
                // A null path ends the callback with no popup and no listener call.
                if (path == null) {
                    return;
                }

                // Starts false, so a path that matches no listed format, or an empty format list,
                // leads to the unsupported-format popup.
                boolean isMusic = false;
                // 获取文件格式判断用户选择的是否为音频文件
                for (String format : FormatConfig.getMusicFormatList()) {
                    // Both the format entry and the path are lowercased, so the suffix matches in
                    // any case.
                    if (null != format) {
                        format = format.toLowerCase();
                    }

                    // Matching a dot plus the format avoids accepting a name that only ends in the
                    // same letters. For example, "/sdcard/Song.MP3" lowercases to
                    // "/sdcard/song.mp3", which ends with ".mp3" when the list holds "mp3", while
                    // "/sdcard/remp3" does not.
                    if (path.toLowerCase().endsWith("." + format)) {
                        isMusic = true;
                        break;
                    }
                }

                if (isMusic) {
                    // If initMusic returns null for a supported extension, or no listener was
                    // given, the selection ends silently, with no popup and no callback.
                    MusicEntity music = MediaUtils.initMusic(path);
                    if (music != null) {
                        if (onMusicListener != null) {
                            onMusicListener.onClick(music);
                        }
                    }
                } else {
                    ToastPopup toastPopup = new ToastPopup(activity);
                    toastPopup.show();
                    toastPopup.setContent("目前不支持" + MyFileUtils.getPrefix(path) + "格式的文件，" +
                            "如果这是您从音乐软件下载的音乐源文件，可以查看“常见问题”页面，寻求解决方案。");
                    // The right button reuses R.string.toast_034 as both its label and the help
                    // page title, and opens the page at ApiConfig.CJWT's URL.
                    toastPopup.setOnClickRightListener(activity.getString(R.string.toast_034), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String url = ApiConfig.CJWT.getUrl();
                            startDirectionActivity(activity, activity.getString(R.string.toast_034), url);
                        }
                    });
                }
            }
        });
    }

    /**
     * 打开混音界面
     * @param activity 调用对象
     */
    public static void startMixActivity(Activity activity) {
        Intent intent = new Intent(activity, Mix2Activity.class);
        activity.startActivity(intent);
    }
    /**
     * 打开混音界面，一个参数
     * @param musicEntity 混音时选择的参数
     * @param activity 调用对象
     */
    public static void startMixActivity(Activity activity, MusicEntity musicEntity) {
        // musicEntity must be non-null; only its path is handed on, so nothing else held by the
        // entity reaches the mix screen.
        Mix2Activity.startActivity(activity, musicEntity.getPath());
    }
    /**
     * 打开混音界面，多个参数
     * @param musicEntityList 混音参数
     * @param activity 调用对象
     */
    public static void startMixActivity(Activity activity, List<MusicEntity> musicEntityList) {
        // Collects the paths in list order; musicEntityList must be non-null, and an empty list
        // still opens the screen with an empty path list.
        List<String> pathList = new ArrayList<>();
        for (MusicEntity musicEntity : musicEntityList) {
            pathList.add(musicEntity.getPath());
        }
        Mix2Activity.startActivity(activity, pathList);
    }

    /**
     * 打开拼接界面
     * @param activity 调用对象
     */
    public static void startComposeActivity(Activity activity) {
        // All three compose overloads pass the same false flag, so they differ only in the audio
        // they hand over.
        ComposeActivity.startActivity(activity, false);
    }
    /**
     * 打开拼接界面
     * @param activity 调用对象
     * @param music 拼接用到的音频
     */
    public static void startComposeActivity(Activity activity, MusicEntity music) {
        ComposeActivity.startActivity(activity, music, false);
    }
    /**
     * 打开拼接界面
     * @param activity 调用对象
     * @param musicList 拼接用的音乐组
     */
    public static void startComposeActivity(Activity activity, List<MusicEntity> musicList) {
        ComposeActivity.startActivity(activity, musicList, false);
    }

    /**
     * 打开录音界面
     * @param activity 调用对象
     */
    public static void startRecordingActivity(Activity activity) {
        Intent intent = new Intent(activity, RecordingActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 打开音频处理界面
     * @param activity 调用对象
     * @param musicEntity 处理用的音频
     * @param currentDuration 音乐编辑成功后，拖动到当前位置时间
     */
    public static void startAudioProcessingActivity(Activity activity, MusicEntity musicEntity, int currentDuration) {
        AudioProcessingActivity.startActivity(activity, musicEntity, currentDuration);
    }

    /**
     * 开启视频音频转换
     * @param activity 调用对象
     */
    public static void startTransVideoActivity(Activity activity) {
        TransVideoActivity.startThisActivity(activity, null);
    }

    /**
     * 打开空白界面
     * @param activity 调用对象
     */
    public static void startBlankActivity(Activity activity) {
        // Opens SpaceActivity with a bare Intent, so the screen gets no extras from this entry
        // point.
        Intent intent = new Intent(activity, SpaceActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 打开 IndexActivity
     * @param activity 调用对象
     */
    public static void startIndexActivity(Activity activity) {
        IndexActivity.startActivity(activity);
    }

    /**
     * 打开反馈界面
     * @param activity 调用对象
     */
    public static void startFeedbackActivity(Activity activity) {
        FeedbackActivity.startThisActivity(activity);
    }

    /**
     * 打开帮助中心
     * @param activity 调用对象
     * @param title 帮助中心标题
     * @param url 帮助中心 url
     */
    public static void startDirectionActivity(Activity activity, String title, String url) {
        DirectionActivity.startThisActivity(activity, title, url);
    }
}
