/*
 * Lets the user pick a track, enter a start and an end frequency, and run MusicDenoiseUtils on it.
 * The result goes either to a named output file or to a temporary WAV that is played right away.
 * The track arrives as JSON in the "music" extra, is held in musicEntity, and can be replaced
 * through the file picker. Both the save and play buttons go through save, which checks the
 * frequencies, gets an output path from AutoNameHelper when none is given, and then calls itself
 * again with that path. A TaskCache entry is added before processing and removed on success or
 * when back is pressed.
 */
package www.imxiaoyu.com.musiceditor.module.tool.effect;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.utils.MediaUtils;
import com.syvivel.tool.media.utils.ffmpeg.MusicDenoiseUtils;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppActivity;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.core.ad.AdUtils;
import www.imxiaoyu.com.musiceditor.core.cache.TaskCache;
import www.imxiaoyu.com.musiceditor.core.cache.tool.OutputSettingsCache;
import www.imxiaoyu.com.musiceditor.core.event.base.BaseEvent;
import www.imxiaoyu.com.musiceditor.core.umeng.UMengUtils;
import www.imxiaoyu.com.musiceditor.module.file.file5.File5Activity;
import www.imxiaoyu.com.musiceditor.module.file.file5.entity.File5Entity;
import www.imxiaoyu.com.musiceditor.module.index.helper.AutoFormatHelper;
import www.imxiaoyu.com.musiceditor.module.index.helper.AutoNameHelper;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.MusicPlayPopupWindow;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.Percent2PopupWindow;
import www.imxiaoyu.com.musiceditor.module.member.PointView;
import www.imxiaoyu.com.musiceditor.module.view.OutputSettingsView;

/**
 * 降噪
 */

public class DenoiseActivity extends BaseAppActivity implements View.OnClickListener {

    /**
     * Raw text of the lower and upper frequency bounds. It is parsed only when save runs, so an
     * edit takes effect on the next save or play.
     */
    private EditText etStart;
    private EditText etStop;
    private TextView tvMusicName;
    private Percent2PopupWindow percentPopupWindow;

    /**
     * Track being processed. If the caller passed null, Gson writes it as "null" and reads it back
     * as null. The file picker can replace it.
     */
    private MusicEntity musicEntity;

    /**
     * Serialises the track to JSON under the "music" key that initData reads back, so the key must
     * match in both places.
     */
    public static void startThisActivity(Activity activity, MusicEntity musicEntity) {
        Intent intent = new Intent(activity, DenoiseActivity.class);
        String json = new Gson().toJson(musicEntity);
        intent.putExtra("music", json);

        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_denoise;
    }

    @Override
    protected void initData() {
        String stringExtra = getIntent().getStringExtra("music");
        musicEntity = new Gson().fromJson(stringExtra, MusicEntity.class);
    }

    @Override
    protected void initView() {
        findView(R.id.lly_select_music, this);
        tvMusicName = findView(R.id.tv_music_name);

        etStart = findView(R.id.et_start);
        etStop = findView(R.id.et_stop);

        findView(R.id.tv_save, this);
        findView(R.id.tv_play, this);
        findView(R.id.rly_music_info, this);

        OutputSettingsView.init(getActivity(), findView(R.id.rly_output_settings));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lly_select_music:
                // The first non-empty result replaces musicEntity, stops the loop and updates the
                // label. If none of them parses, musicEntity keeps the loaded track.
                File5Activity.selectMusic(getActivity(), entitys -> {
                    for (File5Entity file5Entity : entitys) {
                        MusicEntity picked = MediaUtils.initMusic(file5Entity.getPath());
                        if (XyObjUtils.isNotEmpty(picked)) {
                            musicEntity = picked;
                            updateName();
                            return;
                        }
                    }
                });
                break;
            case R.id.tv_save:
                save(false, null);
                break;
            case R.id.tv_play:
                // A preview renders to a throwaway WAV in the cache directory, so save skips the
                // auto-naming step and writes straight there.
                String outPath = MyPathConfig.getCachePathBySuffix("wav");

                save(true, outPath);
                break;
            case R.id.rly_music_info:
                // There is nothing to preview until a track is loaded or picked.
                if (musicEntity == null) {
                    return;
                }
                MusicPlayPopupWindow musicPlayPopupWindow = new MusicPlayPopupWindow(getActivity());
                String path = musicEntity.getPath();
                musicPlayPopupWindow.playByStr(path, null);
                break;
        }
    }

    /**
     * isPlay chooses what happens after rendering, and path is the output file; an empty path
     * means a name must be generated first. Each failed check shows a toast and returns without
     * touching TaskCache.
     */
    private void save(boolean isPlay, final String path) {
        if (XyObjUtils.isEmpty(musicEntity)) {
            ToastUtils.showToast(getActivity(), StrUtils.get(R.string.toast_017));
            return;
        }

        String start = etStart.getText().toString();
        String stop = etStop.getText().toString();

        if (StrUtils.isEmpty(start)) {
            ToastUtils.showToast(getActivity(), "起始频率不能为空");
            return;
        }
        if (StrUtils.isEmpty(stop)) {
            ToastUtils.showToast(getActivity(), "结束频率不能为空");
            return;
        }
        // Both bounds must be whole numbers. Input such as "12.5", "abc" or a value beyond int
        // range makes parseInt throw and lands in the catch.
        int startInt;
        int stopInt;
        try {
            startInt = Integer.parseInt(start);
            stopInt = Integer.parseInt(stop);
        } catch (Exception e) {
            ToastUtils.showToast(getActivity(), "频率有误，请输出有效数字");
            return;
        }
        if (startInt < 0 || stopInt < 0) {
            ToastUtils.showToast(getActivity(), "频率不能小于0");
            return;
        }
        // Equal bounds pass: start 300 and stop 300 reach the processing call, while start 500 and
        // stop 300 stop here.
        if (startInt > stopInt) {
            ToastUtils.showToast(getActivity(), "开始频率不能高于结束频率");
            return;
        }
        // With no path, AutoNameHelper builds a "降噪_"-prefixed name in the configured output
        // format, then save runs again with it. All the input checks run a second time on that
        // pass.
        if (StrUtils.isEmpty(path)) {
            AutoNameHelper nameHelper = new AutoNameHelper(getActivity());

            nameHelper.getOrderAutoName("降噪_", musicEntity.getName(), OutputSettingsCache.getFormat(), newPath -> {
                save(isPlay, newPath);
            });

            return;
        }

        UMengUtils.onTask("降噪-开始");
        TaskCache.addTask(getActivity(), "降噪");

        // The boolean argument is true only when the output model setting equals STABLE. On
        // completion the callback plays a preview, or runs AutoFormatHelper on a saved file with
        // the same path as input and output. Only after that does it clear the task entry.
        MusicDenoiseUtils.denoise(getActivity(), musicEntity.getPath(), path, musicEntity.getTime(), startInt, stopInt, XyObjUtils.equals(OutputSettingsCache.OutputModelEnum.STABLE, OutputSettingsCache.getModel()), str -> {
            if (isPlay) {
                MusicPlayPopupWindow musicPlayPopupWindow = new MusicPlayPopupWindow(getActivity());
                musicPlayPopupWindow.playByStr(path, null);
            } else {
                AutoFormatHelper autoFormatHelper = new AutoFormatHelper(getActivity());
                autoFormatHelper.autoFormat("降噪_", path, path);
            }
            UMengUtils.onTask("降噪-成功");
            TaskCache.removeTask(getActivity());
        });
    }

    @Override
    protected void onCreateActivity() {
        initTitle("音频降噪");
        setTitleBack();
        setTitleMore();

        AdUtils.showBannerAd(getActivity(), findView(R.id.rly_xm_ad), findView(R.id.iv_ad_close), 22);

        // Shows the name of the track taken from the intent; updateName does nothing while
        // musicEntity is null.
        updateName();

        UMengUtils.onOpenTool("降噪（测试）");

        PointView.showNormalModel(getActivity(), findView(R.id.rly_point));
    }

    private void updateName() {
        if (musicEntity != null) {
            tvMusicName.setText(musicEntity.getName());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Leaving with back clears the task entry, even if a run started by save has not yet
        // reached its callback.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            TaskCache.removeTask(getActivity());
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * Event EVENT_GO_INDEX closes this screen.
     */
    @Override
    public void onMainEvent(int code, Object obj) {
        if (code == BaseEvent.EVENT_GO_INDEX) {
            finish();
        }
    }
}
