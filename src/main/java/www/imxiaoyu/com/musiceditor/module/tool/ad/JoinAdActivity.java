/*
 * Lets the user pick a background track and an ad clip, place the ad on a timeline view, preview
 * the two together and export them as one mixed mp3. Every selection, mix placement and fade
 * setting is written to JoinAdCache, and initData reads the tracks back from it, so an earlier
 * session's choices reappear. onCreateActivity runs updateMusic, initAudioMix and updateStartTime
 * in that order, and each later selection repeats the same three calls. Saving runs through save,
 * which validates, auto-names and optionally fades the ad into a temporary wav, and then through
 * saveByMix, which hands both tracks to MusicMix2Utils. Preview goes through AdMixPlayUtils, whose
 * static listeners switch the play and pause buttons and move the seek bar.
 */
package www.imxiaoyu.com.musiceditor.module.tool.ad;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syvivel.common.base.popup.MenuBottomPopup;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.MusicTimeUtils;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.utils.MediaUtils;
import com.syvivel.tool.media.utils.ffmpeg.MusicFadeUtils;
import com.syvivel.tool.media.utils.ffmpeg.MusicMix2Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppActivity;
import www.imxiaoyu.com.musiceditor.common.util.MusicUtil;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.core.ad.AdUtils;
import www.imxiaoyu.com.musiceditor.core.cache.TaskCache;
import www.imxiaoyu.com.musiceditor.core.cache.tool.JoinAdCache;
import www.imxiaoyu.com.musiceditor.core.umeng.UMengUtils;
import www.imxiaoyu.com.musiceditor.module.file.file5.File5Activity;
import www.imxiaoyu.com.musiceditor.module.file.file5.entity.File5Entity;
import www.imxiaoyu.com.musiceditor.module.index.helper.AutoFormatHelper;
import www.imxiaoyu.com.musiceditor.module.index.helper.AutoNameHelper;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.MusicPlayPopupWindow;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.MusicTimeEditorPopupWindow;
import www.imxiaoyu.com.musiceditor.module.member.PointView;
import www.imxiaoyu.com.musiceditor.module.tool.mix2.ui.AudioAdMixView;
import www.imxiaoyu.com.musiceditor.module.tool.txt.music.TxtToMusicActivity;

public class JoinAdActivity extends BaseAppActivity implements View.OnClickListener {

    /* 背景音乐 */
    private MusicEntity musicEntity;
    /* 广告音乐 */
    private MusicEntity adMusicEntity;

    /* 背景音乐名称 */
    private TextView tvMusicName;
    /* 广告素材名称 */
    private TextView tvAdMusicName;

    /**
     * Text is parsed only by getFadeTime. It is clamped to 0..15000, and twice its value is
     * checked against the ad clip's duration.
     */
    private EditText etFadeTime;
    /**
     * When unchecked, getFadeTime returns 0, so save skips the fade step entirely. Its state is
     * written to the cache on every click.
     */
    private CheckBox cbFadeModel;

    /* 广告时间 */
    private TextView tvStartTime;

    /* 音量 合并控件 */
    private AudioAdMixView amvAudio;

    /* 当前播放时间 */
    private TextView tvTimePlay;
    /* 总时间 */
    private TextView tvTimeAll;
    /* 播放、暂停 按钮 */
    private Button btnPlay;
    /**
     * Play and pause swap visibility only through the AdMixPlayUtils status listener, not directly
     * in the click handlers.
     */
    private Button btnPause;
    /* 进度 */
    private SeekBar sbPlay;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_join_ad;
    }

    @Override
    protected void initData() {
        // Either entity may be null here, and either may point at a deleted file. updateMusic
        // clears such stale entries later.
        musicEntity = JoinAdCache.getMusic();
        adMusicEntity = JoinAdCache.getAdMusic();
    }

    @Override
    protected void initView() {
        findView(R.id.lly_select_music, this);
        findView(R.id.lly_select_ad, this);
        findView(R.id.lly_start_time, this);
        findView(R.id.tv_save, this);

        amvAudio = findView(R.id.amv_audio);
        tvMusicName = findView(R.id.tv_music_name);
        tvAdMusicName = findView(R.id.tv_ad_name);
        etFadeTime = findView(R.id.et_fade_time);
        cbFadeModel = findView(R.id.cb_fade_model, this);
        tvStartTime = findView(R.id.tv_start_time);
        tvTimePlay = findView(R.id.tv_time_play);
        tvTimeAll = findView(R.id.tv_time_all);
        btnPlay = findView(R.id.btn_play, this);
        btnPause = findView(R.id.btn_pause, this);
        sbPlay = findView(R.id.sb_play);

        // The seek bar's max comes from getAllTime, so progress uses the same time unit as the mix
        // entities. Each change, whether from the user or the playback listener, refreshes the
        // time label and the view's play cursor.
        sbPlay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                tvTimePlay.setText(MusicUtil.getTimeNameByLong(3, i));

                amvAudio.setPlayTime(sbPlay.getProgress());
            }
            // Pausing at the start of a drag stops the progress listener from moving the bar under
            // the user's finger. Playback resumes only when Play is pressed, and it starts from
            // the dragged position.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // 暂停播放
                AdMixPlayUtils.pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The listener is held statically by AdMixPlayUtils. A true flag means playing, so only
        // pause is shown.
        AdMixPlayUtils.setOnPlayStatusListener(flag -> {
            if (flag) {
                btnPlay.setVisibility(View.GONE);
                btnPause.setVisibility(View.VISIBLE);
            }else {
                btnPlay.setVisibility(View.VISIBLE);
                btnPause.setVisibility(View.GONE);
            }
        });
        // Setting progress here also fires onProgressChanged above, which keeps the label and the
        // view's cursor in step with playback.
        AdMixPlayUtils.setOnProgressListener(progress -> {
            sbPlay.setProgress(progress);
        });

        findView(R.id.iv_enlarge, view -> amvAudio.levelEnlarge());
        findView(R.id.iv_narrow, view -> amvAudio.levelNarrow());
        // Only the ad mix is written back to the cache here. The background mix is cached in
        // initAudioMix and updateMusic.
        amvAudio.setOnDataChangeListener(musicEntity -> {
            // 保存改动
            JoinAdCache.setAdMusicMix(amvAudio.getAdMusic());

            // 更新 开始时间
            updateStartTime();
        });

        // Fade time is restored from the cache, but it is written back only after getFadeTime
        // parses it successfully during a save.
        cbFadeModel.setChecked(JoinAdCache.getFadeState());
        etFadeTime.setText(String.valueOf(JoinAdCache.getFadeTime()));

    }

    @Override
    protected void onCreateActivity() {
        initTitle("植入广告");
        setTitleBack();
        setTitleMore();

        // 广告
        AdUtils.showBannerAd(getActivity(),
                findView(R.id.rly_xm_ad),
                findView(R.id.iv_ad_close),
                24);

        UMengUtils.onOpenTool("植入广告");

        // 会员特权
        PointView.showNormalModel(getActivity(), findView(R.id.rly_point));

        // Order matters: files are validated first, mixes are loaded or built next, and labels and
        // seek max are computed last from those mixes.
        updateMusic();
        initAudioMix();
        updateStartTime();
    }

    private void initAudioMix() {
        // Cached mixes are loaded first so that earlier ad placement survives a reopen. A fresh
        // mix is built below only when the view still has none.
        if (XyObjUtils.isNotEmpty(JoinAdCache.getMusicMix())) {
            amvAudio.setBgMusic(JoinAdCache.getMusicMix());
        }
        if (XyObjUtils.isNotEmpty(JoinAdCache.getAdMusicMix())) {
            amvAudio.setAdMusic(JoinAdCache.getAdMusicMix());
        }

        // Builds a default mix from the selected track and caches it at once, so the next launch
        // finds it in the cache.
        if (XyObjUtils.isNotEmpty(musicEntity) && XyObjUtils.isEmpty(amvAudio.getBgMusic())) {
            amvAudio.setBgMusic(amvAudio.getAdMixByMusic(musicEntity));
            JoinAdCache.setMusicMix(amvAudio.getBgMusic());
        }

        if (XyObjUtils.isNotEmpty(adMusicEntity) && XyObjUtils.isEmpty(amvAudio.getAdMusic())) {
            amvAudio.setAdMusic(amvAudio.getAdMixByMusic(adMusicEntity));
            JoinAdCache.setAdMusicMix(amvAudio.getAdMusic());
        }
    }

    /**
     * Refreshes names and mixes for both tracks. A track whose file is gone is cleared from the
     * field and the cache.
     */
    private void updateMusic() {
        if (XyObjUtils.isNotEmpty(musicEntity)) {
            // 文件不存在则清空
            if (!MyFileUtils.isFile(musicEntity.getPath())) {
                // After clearing, the recursive call re-runs the whole method. That pass skips
                // this branch because the field is now null, so recursion stops. The return leaves
                // the rest to that call.
                musicEntity = null;
                JoinAdCache.setMusic(null);
                updateMusic();
                return;
            }

            // 背景音乐
            if (StrUtils.isNotEmpty(musicEntity.getName())) {
                tvMusicName.setText(musicEntity.getName());
            }

            // The mix is rebuilt only when the view holds one for a different file. For example,
            // switching the background from file A to file B resets B's mix, while reselecting A
            // keeps its settings.
            if (XyObjUtils.isNotEmpty(amvAudio.getBgMusic()) &&
                    StrUtils.notEquals(amvAudio.getBgMusic().pathUrl, musicEntity.getPath())) {
                amvAudio.setBgMusic(amvAudio.getAdMixByMusic(musicEntity));
                JoinAdCache.setMusicMix(amvAudio.getBgMusic());
            }
        }

        if (XyObjUtils.isNotEmpty(adMusicEntity)) {
            // 文件不存在则清空
            if (!MyFileUtils.isFile(adMusicEntity.getPath())) {
                // Same clearing as above. The recursive call re-checks the background branch as
                // well.
                adMusicEntity = null;
                JoinAdCache.setAdMusic(null);
                updateMusic();
                return;
            }

            // 广告素材
            if (StrUtils.isNotEmpty(adMusicEntity.getName())) {
                tvAdMusicName.setText(adMusicEntity.getName());
            }

            // Same rule as for the background: an existing ad mix is replaced only when its path
            // differs, which drops the old start time.
            if (XyObjUtils.isNotEmpty(amvAudio.getAdMusic()) &&
                    StrUtils.notEquals(amvAudio.getAdMusic().pathUrl, adMusicEntity.getPath())) {
                amvAudio.setAdMusic(amvAudio.getAdMixByMusic(adMusicEntity));
                JoinAdCache.setAdMusicMix(amvAudio.getAdMusic());
            }
        }
    }

    /**
     * 更新开始时间
     */
    private void updateStartTime() {
        // With no ad mix, the label shows zero and the seek range is still refreshed below.
        if (XyObjUtils.isEmpty(amvAudio.getAdMusic())) {
            tvStartTime.setText(MusicTimeUtils.intToChinese(0));
        }else {
            tvStartTime.setText(MusicTimeUtils.intToChinese((int) amvAudio.getAdMusic().startTime));
        }

        updateAllTime();
    }
    /**
     * 更新总时间
     */
    private void updateAllTime() {
        // One value drives both the total-time label and the seek bar's max.
        long allTime = getAllTime();
        tvTimeAll.setText(MusicUtil.getTimeNameByLong(3, allTime));
        sbPlay.setMax((int) allTime);
    }
    /**
     * 获取总时间
     */
    private long getAllTime() {
        // Returns 0 when any of the four is missing, which also sets the seek bar's max to 0.
        if (XyObjUtils.isEmpty(musicEntity) || XyObjUtils.isEmpty(adMusicEntity)
                || XyObjUtils.isEmpty(amvAudio.getBgMusic())
                || XyObjUtils.isEmpty(amvAudio.getAdMusic())
        ) {
            return 0;
        }
        // The mix lasts until whichever track ends last. For example, background 0+180000 and ad
        // 30000+15000 give max(180000, 45000) = 180000.
        long musicAllTime = 0;
        {
            /* 混音 */
            // 背景音乐时间
            long time1 = amvAudio.getBgMusic().startTime + amvAudio.getBgMusic().musicTime;
            // 广告音乐时间
            long time2 = amvAudio.getAdMusic().startTime + amvAudio.getAdMusic().musicTime;
            // 选择大的
            musicAllTime = Math.max(time1, time2);
        }
        return musicAllTime;
    }

    /**
     * 获取淡入淡出时间
     */
    private int getFadeTime() {
        // A return of 0 means no fade. A return of -1 means invalid input, already reported with a
        // toast, and tells save to abort.
        if (!cbFadeModel.isChecked()) {
            return 0;
        }
        try {
            String time = etFadeTime.getText().toString();
            if (XyObjUtils.isEmpty(time)) {
                return 0;
            }
            // Non-numeric or out-of-int-range text throws here and is caught below. Values out of
            // range are clamped and written back to the field, for example "-5" becomes 0 and
            // "20000" becomes 15000.
            int switchTime = Integer.parseInt(time);
            if (switchTime < 0) {
                etFadeTime.setText("0");
                switchTime = 0;
            }
            if (switchTime > 15000) {
                switchTime = 15000;
                etFadeTime.setText("15000");
            }

            // Cached only after validation, so the cache never holds an out-of-range value from
            // this path.
            JoinAdCache.setFadeTime(switchTime);

            return switchTime;
        } catch (Exception e) {
            ToastUtils.showToast(getActivity(),"请输入正确的数字");
            return -1;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lly_select_music:
                // 导入背景音乐
                File5Activity.selectMusic(getActivity(), selects -> {
                    // An empty selection changes nothing. Only the first selected file is used,
                    // and a file initMusic cannot read is ignored.
                    if (selects.length <= 0) {
                        return;
                    }
                    MusicEntity musicEntity = MediaUtils.initMusic(selects[0].getPath());
                    if (XyObjUtils.isEmpty(musicEntity)) {
                        return;
                    }
                    this.musicEntity = musicEntity;
                    JoinAdCache.setMusic(musicEntity);

                    updateMusic();
                    initAudioMix();
                    updateStartTime();
                });
                break;
            case R.id.lly_select_ad:
                // 导入广告素材
                inputAd();
                break;
            case R.id.tv_save:
                // 保存
                save(null);
                break;

            // The checkbox click reaches this handler because initView registered it with this
            // listener.
            case R.id.cb_fade_model:
                // 更新 淡入淡出状态
                JoinAdCache.setFadeState(cbFadeModel.isChecked());
                break;

            // Both mixes are required. The player is re-initialised on each press with the
            // background first and the ad second, then plays from the current seek position.
            case R.id.btn_play:
                // 播放， 判断是否为 空
                if (XyObjUtils.isEmpty(amvAudio.getAdMusic())
                        || XyObjUtils.isEmpty(amvAudio.getBgMusic())) {
                    ToastUtils.showToast(getActivity(), "试听失败，背景音乐或广告素材音乐为空");
                    return;
                }
                List<AudioAdMixView.AdMixEntity> listMusicEntity = new ArrayList<>();
                listMusicEntity.add(amvAudio.getBgMusic());
                listMusicEntity.add(amvAudio.getAdMusic());

                // 开始播放
                AdMixPlayUtils.init(listMusicEntity);
                AdMixPlayUtils.play(sbPlay.getProgress());
                break;

            case R.id.btn_pause:
                // 暂停
                AdMixPlayUtils.pause();
                break;

            // The popup starts from the ad's current start time. Its callback writes the new value
            // straight into the ad mix, calls updateChange on the view, then refreshes the labels
            // and total time.
            case R.id.lly_start_time:
                if (XyObjUtils.isEmpty(adMusicEntity)
                        || XyObjUtils.isEmpty(amvAudio.getAdMusic())) {
                    ToastUtils.showToast(getActivity(), "请先导入广告素材");
                    return;
                }
                new MusicTimeEditorPopupWindow(getActivity())
                        .show("开始时间", (int) amvAudio.getAdMusic().startTime, 0, timeSeconds -> {
                            // 变更广告素材开始时间
                            amvAudio.getAdMusic().startTime = timeSeconds;
                            amvAudio.updateChange();

                            // 更新 其他相关
                            updateStartTime();
                        });
                break;

            default:
                break;
        }
    }

    /**
     * 保存
     * @param savePath 保存路径
     */
    private void save(String savePath) {
        // save runs in two passes: with null it asks AutoNameHelper for a name, and the callback
        // re-enters save with that path.
        if (XyObjUtils.isEmpty(musicEntity)
                || XyObjUtils.isEmpty(amvAudio.getBgMusic())) {
            ToastUtils.showToast(getActivity(), "请先导入背景音乐");
            return;
        }
        if (XyObjUtils.isEmpty(adMusicEntity)
                || XyObjUtils.isEmpty(amvAudio.getAdMusic())) {
            ToastUtils.showToast(getActivity(), "请先导入广告素材");
            return;
        }

        if (savePath == null) {
            // 如果保存路径为空，则需要自动命名
            new AutoNameHelper(getActivity())
                    .getAutoName(MyPathConfig.getOtherPath(), "植入广告_", "", "mp3",
                            newSavePath -> save(newSavePath)
                    );
            return;
        }
        // An existing file triggers a toast and restarts auto-naming instead of overwriting it.
        if (MyFileUtils.isFile(savePath)) {
            ToastUtils.showToast(getActivity(), StrUtils.get(R.string.toast_153));
            save(null);
            return;
        }

        // 判断是否需要淡入淡出时间
        int time = getFadeTime();
        // -1 means the toast was already shown by getFadeTime, so this aborts without another
        // message.
        if (time < 0) {
            return;
        }
        // 不需要
        if (time <= 0) {
            // No fade: the original ad clip is mixed directly.
            saveByMix(adMusicEntity, savePath);
            return;
        }

        // 淡入淡出时间总和不能超过广告素材时长
        if (time * 2 > adMusicEntity.getTime()) {
            // Fade-in plus fade-out must fit inside the clip. For example, a fade of 3000 on a
            // 5000-long clip needs 6000, so it is rejected.
            ToastUtils.showToast(getActivity(), "失败，淡入淡出时间总和高于广告素材的时长");
            return;
        }

        // 需要先对 广告素材 做淡入淡出处理
        String fadeInAndOutMusicSavePath = StrUtils.format(
                "{}{}{}.wav",
                MyPathConfig.getCachePath(),
                File.separator,
                UUID.randomUUID().toString()
                );

        // The faded copy goes to the cache directory under a random name, so repeated saves do not
        // collide. The background track is never faded. Only the ad is replaced by its faded copy
        // before mixing.
        MusicFadeUtils.fadeInAndOutByProgress(
                getActivity(),
                true,
                adMusicEntity,
                fadeInAndOutMusicSavePath,
                time,
                time,
                musicPath -> {

                    MusicEntity musicEntityNew = MediaUtils.initMusic(musicPath);

                    // 最终保存
                    saveByMix(musicEntityNew, savePath);
                }
        );
    }

    /**
     * 最终保存
     * @param musicEntity 广告 音乐
     * @param savePath 音乐保存地址
     */
    private void saveByMix(MusicEntity musicEntity, String savePath) {
        // Guards against initMusic failing on the faded output, and against any other empty clip.
        if (XyObjUtils.isEmpty(musicEntity)) {
            ToastUtils.showToast(getActivity(), "未知错误");
            return;
        }
        // 友盟统计 开始植入广告
        UMengUtils.onTask("植入广告-开始");

        // The background entry takes its path from the field, not the parameter, and is given no
        // start time. The ad entry uses the parameter's path, which may be the faded copy, with
        // the start time from the view, so fading never shifts placement.
        List<MusicMix2Utils.MixInfoEntity> mixInfoEntities = new ArrayList<>();
        {// 背景音乐
            MusicMix2Utils.MixInfoEntity mixInfoEntity = new MusicMix2Utils.MixInfoEntity();
            mixInfoEntity.path = this.musicEntity.getPath();

            mixInfoEntities.add(mixInfoEntity);
        }
        {// 广告素材及其开始时间
            MusicMix2Utils.MixInfoEntity mixInfoEntity = new MusicMix2Utils.MixInfoEntity();
            mixInfoEntity.path = musicEntity.getPath();
            mixInfoEntity.startTime = amvAudio.getAdMusic().startTime;

            mixInfoEntities.add(mixInfoEntity);
        }

        // On completion, the output at savePath is auto-formatted, the success event is logged and
        // the task is removed.
        MusicMix2Utils.mix(getActivity(), mixInfoEntities, savePath,
                MyPathConfig.getCachePath(),
                newPath -> {
                    // 保存后进行 优化排版
                    new AutoFormatHelper(getActivity())
                            .autoFormat(StrUtils.get(R.string.btn_026), savePath, savePath);
                    // 友盟统计 植入广告完成
                    UMengUtils.onTask("植入广告-成功");

                    // 移除 任务
                    TaskCache.removeTask(getActivity());
                }
        );
    }

    /**
     * 导入广告
     */
    private void inputAd() {
        // Offers the library import and text generation every time, and adds a preview entry only
        // when an ad is already chosen.
        MenuBottomPopup menuBottomPopup = new MenuBottomPopup(getActivity());
        menuBottomPopup.addMenu("从乐库中导入",
                view -> File5Activity.selectMusic(getActivity(), selects -> {
                    // Takes the first selected file that initMusic can read, then stops.
                    // Unreadable files are skipped.
                    for (File5Entity file5Entity : selects) {
                        MusicEntity musicEntity = MediaUtils.initMusic(file5Entity.getPath());
                        if (XyObjUtils.isNotEmpty(musicEntity)) {
                            this.adMusicEntity = musicEntity;
                            JoinAdCache.setAdMusic(musicEntity);
                            updateMusic();
                            initAudioMix();
                            updateStartTime();
                            break;
                        }
                    }
                })
        );
        menuBottomPopup.addMenu("文本生成广告",
                view -> TxtToMusicActivity.startThisActivity(getActivity(), txt -> {
                    ALog.e("导入文本：{}", txt);
                    // The value returned by the text screen is passed to initMusic as a path. If
                    // it is unreadable, a toast is shown and the current ad is kept.
                    MusicEntity txtMusicEntity = MediaUtils.initMusic(txt);
                    if (XyObjUtils.isEmpty(txtMusicEntity)) {
                        ToastUtils.showToast(getActivity(), "导入文本失败，未知错误");
                        return;
                    }
                    adMusicEntity = txtMusicEntity;

                    JoinAdCache.setAdMusic(adMusicEntity);
                    updateMusic();
                    initAudioMix();
                    updateStartTime();
                })
        );
        if (XyObjUtils.isNotEmpty(adMusicEntity)) {
            // Plays the raw ad file on its own, without the background or any fade.
            menuBottomPopup.addMenu("试听当前广告",
                    view -> new MusicPlayPopupWindow(getActivity())
                            .playByStr(adMusicEntity.getPath(), null)
            );
        }

        menuBottomPopup.show();
    }


    /**
     * 外部调用方法，当某个音频存在时，启动
     *
     * @param _this       基类Activity
     * @param musicEntity 音乐实体类
     */
    public static void startThisActivity(Activity _this, MusicEntity musicEntity) {
        // With no track, the screen opens directly. Otherwise the user picks a role, that choice
        // is written to the cache before launch, and initData reads it back.
        if (XyObjUtils.isEmpty(musicEntity)) {
            _this.startActivity(new Intent(_this, JoinAdActivity.class));
            return;
        }
        MenuBottomPopup menuBottomPopup = new MenuBottomPopup(_this);

        // 1：当前的音乐 作为 背景音乐导入
        menuBottomPopup.addMenu("导入为背景音乐", view -> {
            JoinAdCache.setMusic(musicEntity);

            _this.startActivity(new Intent(_this, JoinAdActivity.class));
        });

        // 2：当前的音乐 作为 广告素材导入
        menuBottomPopup.addMenu("导入为广告素材", view -> {
            JoinAdCache.setAdMusic(musicEntity);

            _this.startActivity(new Intent(_this, JoinAdActivity.class));
        });

        menuBottomPopup.show();
    }

    /**
     * Pausing on leave stops the shared player from continuing in the background.
     */
    @Override
    public void onPause() {
        // 暂停播放
        AdMixPlayUtils.pause();
        super.onPause();
    }

    /**
     * Stops and releases the static player, whose listeners still reference this activity's views.
     */
    @Override
    public void onDestroy() {
        // 停止播放
        AdMixPlayUtils.stop();
        // 清空 ad 播放工具
        AdMixPlayUtils.release();
        super.onDestroy();
    }
}
