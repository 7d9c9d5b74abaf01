/*
 * Screen that puts one audio track into one video. Both may arrive as JSON Intent extras or be
 * restored from ComposeVideoCache, and each can be replaced through a file picker or cleared.
 * Saving is a chain of callbacks. inputPath validates both files and gets an auto name, then
 * customDurationMusic fits the audio to the video's length in a temporary mp3. saveStart then
 * optionally mixes that audio with the video's own sound, and saveStart1 combines the result with
 * the video at the output path. Every updateView call refreshes both cards and writes the current
 * pair back to the cache, and the checkbox state is kept in the same cache.
 */
package www.imxiaoyu.com.musiceditor.module.tool.video;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.MusicTimeUtils;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.entity.VideoEntity;
import com.syvivel.tool.media.utils.MediaUtils;
import com.syvivel.tool.media.utils.ffmpeg.MusicComposeVideoUtils;
import com.syvivel.tool.media.utils.ffmpeg.MusicMix2Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppActivity;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.core.ad.AdUtils;
import www.imxiaoyu.com.musiceditor.core.cache.ComposeVideoCache;
import www.imxiaoyu.com.musiceditor.core.cache.TaskCache;
import www.imxiaoyu.com.musiceditor.core.event.base.BaseEvent;
import www.imxiaoyu.com.musiceditor.core.umeng.UMengUtils;
import www.imxiaoyu.com.musiceditor.module.file.file5.File5Activity;
import www.imxiaoyu.com.musiceditor.module.file.file5.entity.File5Entity;
import www.imxiaoyu.com.musiceditor.module.index.helper.AutoFormatHelper;
import www.imxiaoyu.com.musiceditor.module.index.helper.AutoNameHelper;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.MusicPlayPopupWindow;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.Percent2PopupWindow;
import www.imxiaoyu.com.musiceditor.module.member.PointView;
import www.imxiaoyu.com.musiceditor.module.tool.duration.utils.CustomDurationHelper;
import www.imxiaoyu.com.musiceditor.module.tool.video.popup.VideoPlayPopupWindow;

/**
 * 音、视频合成
 */
public class ComposeVideoActivity extends BaseAppActivity implements View.OnClickListener{

    /**
     * Either entity may be null. updateView then shows the matching placeholder, and inputPath
     * refuses to start.
     */
    private MusicEntity composeMusicEntity ; //音频实体
    private VideoEntity composeVideoEntity; //视频实体

    /**
     * Intent extra keys shared by startThisActivity and initData.
     */
    private static final String DATA_MUSIC = "DATA_MUSIC";
    private static final String DATA_VIDEO = "DATA_VIDEO";

    private TextView tvNotMusic, tvMusicTitle, tvMusicContent; //音频
    private LinearLayout llyMusic;
    private TextView tvNotVideo, tvVideoTitle, tvVideoInfo; //视频
    private ImageView ivVideoCover; //视频封面


    private LinearLayout llyVideo;

    private TextView tvDefinition;

    /**
     * When checked, the video's original sound is mixed into the new audio. The checked state is
     * saved to and restored from ComposeVideoCache.
     */
    private CheckBox cbSaveVideoAudio;

    /**
     * Created on the first save and reused by later saves.
     */
    private Percent2PopupWindow percent2PopupWindow;

    /**
     * 输入文件名称
     */
    private void inputPath(){
        // The checks run in order: a music entity, a video entity, the music file on disk, and the
        // video file on disk. The first one that fails shows a toast and stops the save.
        if(XyObjUtils.isEmpty(composeMusicEntity)){
            ToastUtils.showToast(getActivity(), StrUtils.get(R.string.toast_017));
            return;
        }

        if(XyObjUtils.isEmpty(composeVideoEntity)){
            ToastUtils.showToast(getActivity(), StrUtils.get(R.string.toast_189));
            return;
        }


        // The entities can come from the cache, so their paths may point to files that no longer
        // exist.
        if(!MyFileUtils.isFile(composeMusicEntity.getPath())){
            ToastUtils.showToast(getActivity(), "音频文件不存在，请重新导入后重试");
            return;
        }

        if(!MyFileUtils.isFile(composeVideoEntity.getPath())){
            ToastUtils.showToast(getActivity(), "视频文件不存在，请重新导入后重试");
            return;
        }

        AutoNameHelper autoNameHelper = new AutoNameHelper(getActivity());
        // The name is delivered later through the callback, and the rest of the save chain
        // continues from there rather than after this call returns.
        autoNameHelper.getAutoVideoName(StrUtils.get(R.string.btn_122) + "_", composeMusicEntity.getName(), new OnStringListener() {
            @Override
            public void callback(String str) {
                customDurationMusic(str);
            }
        });
    }

    /**
     * Last step of the chain: AutoFormatHelper shows the finished file under the tool's title.
     */
    private void success(String path) {
        AutoFormatHelper autoFormatHelper = new AutoFormatHelper(getActivity());
        autoFormatHelper.show("音、视频合成", path);
    }


    /** 音频时长 被视频调节 */
    private void customDurationMusic(String outPath){
        // First stage of the save. The popup is reused if it already exists, and its text and bar
        // are reset for this stage.
        if(percent2PopupWindow == null){
            percent2PopupWindow = new Percent2PopupWindow(getActivity());
        }
        percent2PopupWindow.setPercent(0, 10);
        percent2PopupWindow.setToastTxt("定制音频时长");
        percent2PopupWindow.show();

        String cachePath = MyPathConfig.getCachePath();
        // The fitted audio goes to a temporary mp3 in the cache directory with a random UUID name,
        // so separate runs do not share a file.
        String tempMusicPath = StrUtils.format("{}{}{}.mp3", cachePath, File.separator, UUID.randomUUID().toString());
        OnFFmpegRunListener onFFmpegRunListener = new OnFFmpegRunListener() {
            @Override
            public void onCancel() {
                ALog.e("任务取消");
                percent2PopupWindow.dismiss();
            }

            @Override
            public void onError(String str) {
                // A failure here shows a generic toast, closes the popup, and clears the task
                // marker, which ends the chain.
                ToastUtils.showToast(getActivity(), StrUtils.get(R.string.common_toast_001));
                percent2PopupWindow.dismiss();
                TaskCache.removeTask(getActivity());
            }

            @Override
            public void onFinish() {
                percent2PopupWindow.dismiss();
                // Passes the fitted temporary audio and the final output path on to the next
                // stage.
                saveStart(tempMusicPath, outPath);
            }

            @Override
            public void progress(int currentTime, int totalTime) {
                // Doubling the total keeps this stage within the first half of the bar. For
                // example, 30 of 60 shows as 30 of 120, which is 25%.
                percent2PopupWindow.setPercent(currentTime, totalTime * 2);
            }
        };
        // The audio length is set to the video's duration cast to int, with a fade time of 2000,
        // and the listener above receives the outcome.
        CustomDurationHelper helper = new CustomDurationHelper.CustomDurationBuilder()
                .setActivity(getActivity())
                .setFadeTime(2000)
                .setCustomTime((int) composeVideoEntity.getDuration())
                .setInputMusic(composeMusicEntity)
                .setOutputPath(tempMusicPath)
                .setOnFFmpegRunListener(onFFmpegRunListener)
                .build();
        helper.customStart();
    }


    private void saveStart(String path, String outputPath) {
        ALog.e("输出路径：" + outputPath);
        // When the box is unchecked, the fitted music is used alone and the mixing below is
        // skipped.
        if(!cbSaveVideoAudio.isChecked()){ // 保留原视频声音
            saveStart1(path, outputPath);
            return;
        }
        // The fitted music is the first input and the video file itself is the second, so the
        // video's own sound joins the mix.
        List<MusicMix2Utils.MixInfoEntity> list = new ArrayList<>();

        MusicMix2Utils.MixInfoEntity entity1 = new MusicMix2Utils.MixInfoEntity();
        entity1.path = path;
        MusicMix2Utils.MixInfoEntity entity2 = new MusicMix2Utils.MixInfoEntity();
        entity2.path = composeVideoEntity.getPath();
        list.add(entity1);
        list.add(entity2);

        // The mixed audio goes to a new wav file in the cache. The callback receives the mixed
        // file's path and uses it as the audio for the final step.
        String tempMusicPath = MyPathConfig.getCachePathBySuffix("wav");
        String cachePath = MyPathConfig.getCachePath();
        MusicMix2Utils.mix(getActivity(), list, tempMusicPath, cachePath, s -> {
            saveStart1(s, outputPath);
        });
    }

    private void saveStart1(String path, String outputPath) {
        ALog.e("输出路径：" + outputPath);
        UMengUtils.onTask("音、视频合成-开始");
        // The task marker is added only at this final stage, and it is removed in the result
        // callback.
        TaskCache.addTask(getActivity(), "音、视频合成");
        int duration = (int) composeVideoEntity.getDuration();
        // The video's duration is passed as an int. When the callback fires, the output is shown
        // and the task marker is cleared.
        MusicComposeVideoUtils.composeVideoAndMusicByProgress(getActivity(), path, composeVideoEntity.getPath(), outputPath, duration, false, result -> {
            success(outputPath);
            UMengUtils.onTask("音、视频合成-成功");
            TaskCache.removeTask(getActivity());
        });
    }

    /**
     * Both entities are stored as JSON. A null entity becomes the text "null", which Gson parses
     * back to null in initData, so the cached value is used instead.
     */
    public static void startThisActivity(Activity activity, MusicEntity musicEntity, VideoEntity videoEntity){
        Gson gson = new Gson();
        Intent intent = new Intent(activity, ComposeVideoActivity.class);
        String dataMusic = gson.toJson(musicEntity);
        intent.putExtra(DATA_MUSIC, dataMusic);
        String dataVideo = gson.toJson(videoEntity);
        intent.putExtra(DATA_VIDEO, dataVideo);
        activity.startActivity(intent);
    }

    /**
     * Each side shows either its card or its placeholder. The info line joins the formatted
     * duration, the value MyFileUtils.getPrefix returns for the path, and the readable size.
     */
    private void updateView(){
        if(composeMusicEntity != null){
            tvNotMusic.setVisibility(View.GONE);
            llyMusic.setVisibility(View.VISIBLE);

            if(StrUtils.isEmpty(composeMusicEntity.getName())){
                tvMusicTitle.setText("");
            } else {
                tvMusicTitle.setText(composeMusicEntity.getName());
            }

            String time = MusicTimeUtils.intToFfmpeg(composeMusicEntity.getTime());
            String suffix = MyFileUtils.getPrefix(composeMusicEntity.getPath());
            String size = MyFileUtils.getFileSizeName(getActivity(), composeMusicEntity.getSize());
            String content = StrUtils.format("{}      {}      {}", time, suffix, size);
            tvMusicContent.setText(content);
        } else {
            tvNotMusic.setVisibility(View.VISIBLE);
            llyMusic.setVisibility(View.GONE);
        }

        if(composeVideoEntity != null){
            tvNotVideo.setVisibility(View.GONE);
            llyVideo.setVisibility(View.VISIBLE);

            if(TextUtils.isEmpty(composeVideoEntity.getName())){
                tvVideoTitle.setText("");
            }else {
                tvVideoTitle.setText(composeVideoEntity.getName());
            }

            String time = MusicTimeUtils.intToFfmpeg((int) composeVideoEntity.getDuration());
            String path = MyFileUtils.getPrefix(composeVideoEntity.getPath());
            String size = MyFileUtils.getFileSizeName(getActivity(), composeVideoEntity.getSize());
            String txt = StrUtils.format("{}    {}    {}", time, path, size);
            tvVideoInfo.setText(txt);
            // Glide loads the cover image straight from the local video file.
            Glide.with(getActivity()).load(Uri.fromFile(new File(composeVideoEntity.getPath()))).into(ivVideoCover);
        } else {
            tvNotVideo.setVisibility(View.VISIBLE);
            llyVideo.setVisibility(View.GONE);
        }

        // Every refresh writes the current pair to the cache, including null entities, so clearing
        // or replacing a card is remembered.
        saveCache();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_compose_video;
    }

    @Override
    protected void initData() {
        // 获取 音频、视频
        String musicStr = getIntent().getStringExtra(DATA_MUSIC);
        String videoStr = getIntent().getStringExtra(DATA_VIDEO);
        Gson gson = new Gson();
        MusicEntity musicEntity = gson.fromJson(musicStr, MusicEntity.class);
        VideoEntity videoEntity = gson.fromJson(videoStr, VideoEntity.class);

        // 获取缓存
        composeMusicEntity = ComposeVideoCache.getMusic(getActivity());
        composeVideoEntity = ComposeVideoCache.getVideo(getActivity());

        // A value from the Intent overrides the cached one, and a null keeps the cache. For
        // example, opening the screen with only a music extra shows that music next to the cached
        // video.
        if(musicEntity != null){
            composeMusicEntity = musicEntity;
        }

        if(videoEntity != null){
            composeVideoEntity = videoEntity;
        }
    }

    @Override
    protected void initView() {
        // 音频视图
        tvNotMusic = findView(R.id.tv_not_music);
        // Tapping the music card plays the current track in a popup.
        llyMusic = findView(R.id.lly_music, this);
        tvMusicTitle = findView(R.id.tv_music_title);
        tvMusicContent = findView(R.id.tv_music_content);

        // 视频视图
        tvNotVideo = findView(R.id.tv_not_video);
        llyVideo = findView(R.id.lly_video, this);
        ivVideoCover = findView(R.id.iv_video_cover);
        tvVideoInfo = findView(R.id.tv_video_info);
        tvVideoTitle = findView(R.id.tv_video_title);

        findView(R.id.lly_select_music, this);
        findView(R.id.rly_music_close, this);
        findView(R.id.rly_video_close, this);
        findView(R.id.lly_select_video, this);
        findView(R.id.tv_save, this);
        tvDefinition = findView(R.id.tv_definition);

        cbSaveVideoAudio = findView(R.id.cb_save_video_audio, this);

        // Restores the checkbox from the cache before any click, so the save chain reads the
        // remembered choice.
        cbSaveVideoAudio.setChecked(ComposeVideoCache.getStatus());
    }

    @Override
    protected void onCreateActivity() {
        initTitle(StrUtils.get(R.string.toast_187));
        setTitleBack();
        setTitleMore();
        // The first refresh also writes the pair chosen from the Intent into the cache.
        updateView();
        // 显示 banner 广告
        AdUtils.showBannerAd(getActivity(), findView(R.id.rly_xm_ad), findView(R.id.iv_ad_close), 16);

        UMengUtils.onOpenTool("音、视频合成");

        PointView.showNormalModel(getActivity(), findView(R.id.rly_point));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){ 
            case R.id.lly_music: // 播放音乐 
                if(composeMusicEntity != null){
                    new MusicPlayPopupWindow(getActivity()).playByStr(composeMusicEntity.getPath(), null);
                }
                break;
            case R.id.lly_select_music: // 呼出音频选择器
                File5Activity.selectMusic(getActivity(), entitys -> {
                    for (File5Entity entity : entitys) {
                        // Picked files are tried in order, and the first one that yields a
                        // non-empty entity replaces the music.
                        MusicEntity picked = MediaUtils.initMusic(entity.getPath());
                        if(XyObjUtils.isNotEmpty(picked)) {
                            composeMusicEntity = picked;
                            updateView();
                            break;
                        }
                    }
                });
                break;
            case R.id.rly_music_close: // 关闭音频
                // Clearing goes through updateView, so the cache is updated too.
                composeMusicEntity = null;
                updateView();
                break;
            case R.id.lly_video: // 播放视频
                if(composeVideoEntity != null){
                    VideoPlayPopupWindow videoPlayPopupWindow = new VideoPlayPopupWindow(getActivity());
                    videoPlayPopupWindow.playVideo(composeVideoEntity.getPath());
                }
                break;
            case R.id.lly_select_video: // 呼出视频选择器
                File5Activity.selectVideo(getActivity(), entitys -> {
                    for (File5Entity entity : entitys) {
                        // Same first-valid rule as for music, applied to videos.
                        VideoEntity picked = MediaUtils.initVideo(entity.getPath());
                        if(XyObjUtils.isNotEmpty(picked)) {
                            composeVideoEntity = picked;
                            updateView();
                            break;
                        }
                    }
                });
                break;
            case R.id.rly_video_close: // 关闭视频
                composeVideoEntity = null;
                updateView();
                break;

            case R.id.tv_save: // 保存按钮
                inputPath();
                break;

            case R.id.cb_save_video_audio: // 保留原视频声音 修改状态
                // A CheckBox toggles before its click listener runs, so isChecked already holds
                // the new state here.
                ComposeVideoCache.setStatus(cbSaveVideoAudio.isChecked());
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // The back key clears the running-task marker before normal back handling continues.
            TaskCache.removeTask(getActivity());
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onMainEvent(int eventId, Object obj) {
        // Event EVENT_GO_INDEX closes this screen; other ids are ignored.
        if(eventId == BaseEvent.EVENT_GO_INDEX){
            finish();
        }
    }

    /**
     * Called at the end of every updateView. It stores both entities as they are, including nulls.
     */
    public void saveCache() {
        ComposeVideoCache.setMusic(getActivity(), composeMusicEntity);
        ComposeVideoCache.setVideo(getActivity(), composeVideoEntity);
    }
}
