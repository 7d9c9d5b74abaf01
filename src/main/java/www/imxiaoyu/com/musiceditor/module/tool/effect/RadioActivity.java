/*
 * Applies a radio-style effect to a track with MusicRadioUtils, keeping the selected track in
 * RadioCache instead of the intent so that it outlives this screen. startThisActivity, the file
 * picker and save all read or write that cache, and initMusic copies the cached name into the
 * label. save checks that a track is cached and that its file exists. It gets a generated output
 * name when no path is given and re-enters itself before processing. Previews render to a cache
 * WAV and play on completion.
 */
package www.imxiaoyu.com.musiceditor.module.tool.effect;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.utils.MediaUtils;
import com.syvivel.tool.media.utils.ffmpeg.MusicRadioUtils;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppActivity;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.core.ad.AdUtils;
import www.imxiaoyu.com.musiceditor.core.cache.TaskCache;
import www.imxiaoyu.com.musiceditor.core.cache.tool.OutputSettingsCache;
import www.imxiaoyu.com.musiceditor.core.cache.tool.RadioCache;
import www.imxiaoyu.com.musiceditor.core.emun.ToolTypeEnum;
import www.imxiaoyu.com.musiceditor.core.umeng.UMengUtils;
import www.imxiaoyu.com.musiceditor.module.file.file5.File5Activity;
import www.imxiaoyu.com.musiceditor.module.file.file5.entity.File5Entity;
import www.imxiaoyu.com.musiceditor.module.index.helper.AutoFormatHelper;
import www.imxiaoyu.com.musiceditor.module.index.helper.AutoNameHelper;
import www.imxiaoyu.com.musiceditor.module.index.helper.MusicPlayHelper;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.MusicPlayPopupWindow;
import www.imxiaoyu.com.musiceditor.module.member.PointView;
import www.imxiaoyu.com.musiceditor.module.view.OutputSettingsView;

/**
 * 收音机效果
 */


public class RadioActivity extends BaseAppActivity implements View.OnClickListener {

    private TextView tvMusicName;

    /**
     * An empty argument leaves the cache untouched, so the screen reopens on whatever track was
     * cached before.
     */
    public static void startThisActivity(Activity activity, MusicEntity musicEntity) {
        if (XyObjUtils.isNotEmpty(musicEntity)) {
            RadioCache.setMusic(musicEntity);
        }
        Intent intent = new Intent(activity, RadioActivity.class);

        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_radio;
    }

    @Override
    protected void initData() {

    }

    /**
     * Reads the cache rather than a field and writes to tvMusicName, so initView must have run
     * first. A cached track with an empty name leaves the label's previous text unchanged.
     */
    public void initMusic() {
        MusicEntity music = RadioCache.getMusic();
        if (XyObjUtils.isEmpty(music)) {
            return;
        }
        if (StrUtils.isNotEmpty(music.getName())) {
            tvMusicName.setText(music.getName());
        }
    }

    @Override
    protected void initView() {
        OutputSettingsView.init(getActivity(), findView(R.id.rly_output_settings));

        findView(R.id.tv_save, this);
        findView(R.id.tv_play, this);

        tvMusicName = findView(R.id.tv_music_name);
        findView(R.id.lly_select_music, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save:
                save(false, null);
                break;
            case R.id.tv_play:
                String outPath = MyPathConfig.getCachePathBySuffix("wav");

                save(true, outPath);
                break;
            case R.id.lly_select_music:
                // The first path that MediaUtils can load replaces the cached track and refreshes
                // the label; if none loads, the cache keeps its old track.
                File5Activity.selectMusic(getActivity(), entitys -> {
                    for (File5Entity file5Entity : entitys) {
                        MusicEntity musicEntity = MediaUtils.initMusic(file5Entity.getPath());

                        if (XyObjUtils.isNotEmpty(musicEntity)) {
                            RadioCache.setMusic(musicEntity);

                            initMusic();
                            return;
                        }
                    }
                });
                break;
        }
    }

    private void save(boolean isPlay, final String path) {
        // Each call reads RadioCache afresh, including the re-entry after naming, so the track is
        // never held across the two passes.
        MusicEntity musicEntity = RadioCache.getMusic();

        if (XyObjUtils.isEmpty(musicEntity)) {
            ToastUtils.showToast(getActivity(), StrUtils.get(R.string.toast_017));
            return;
        }
        // Stops when the cached path does not point to an existing file, for example one that was
        // deleted after it was picked.
        if (MyFileUtils.isNotFile(musicEntity.getPath())) {
            ToastUtils.showToast(getActivity(), StrUtils.get(R.string.toast_066));
            return;
        }
        // A null or empty path means a save: the name uses the configured output format, and save
        // is called again with it.
        if (XyObjUtils.isEmpty(path)) {
            AutoNameHelper nameHelper = new AutoNameHelper(getActivity());

            nameHelper.getOrderAutoName("收音机效果_", musicEntity.getName(), OutputSettingsCache.getFormat(), newPath -> {
                save(isPlay, newPath);
            });

            return;
        }
        UMengUtils.onTask("收音机效果-开始");
        TaskCache.addTask(getActivity(), "收音机效果");

        // The cache directory is passed alongside the input and output paths. The callback plays
        // or auto-formats the result and only then removes the task entry.
        MusicRadioUtils.radio(getActivity(), musicEntity.getPath(), path, MyPathConfig.getCachePath(), musicEntity.getTime(), str -> {
            if (isPlay) {
                MusicPlayPopupWindow musicPlayPopupWindow = new MusicPlayPopupWindow(getActivity());
                musicPlayPopupWindow.playByStr(path, null);
            } else {
                AutoFormatHelper autoFormatHelper = new AutoFormatHelper(getActivity());
                autoFormatHelper.autoFormat("收音机效果_", path, path);
            }
            UMengUtils.onTask("收音机效果-成功");
            TaskCache.removeTask(getActivity());
        });
    }

    @Override
    protected void onCreateActivity() {
        initTitle(ToolTypeEnum.MUSIC_RADIO.getName());
        setTitleBack();
        setTitleMore();

        // Pauses shared playback when this tool opens.
        MusicPlayHelper.pause();
        AdUtils.showBannerAd(getActivity(), findView(R.id.rly_xm_ad), findView(R.id.iv_ad_close), ToolTypeEnum.MUSIC_RADIO.getType());
        UMengUtils.onOpenTool(ToolTypeEnum.MUSIC_RADIO.getName());

        PointView.showNormalModel(getActivity(), findView(R.id.rly_point));

        // Fills the label from the cache once the header, ad and point view are set up.
        initMusic();
    }
}
