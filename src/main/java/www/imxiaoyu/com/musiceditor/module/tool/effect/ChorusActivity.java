/*
 * Applies one of three chorus presets to a chosen audio file, either as a preview written to a
 * cache WAV or as a saved file with an automatically generated name. The file arrives as JSON in
 * the "music" extra written by startThisActivity, and the file picker can replace it. save
 * re-enters itself once the output path is known, then shows a percent popup, runs
 * MusicChorusUtils.chors, and on finish either plays or formats the result. The TaskCache entry
 * added when a job starts is removed on error, on finish and on the back key.
 */
package www.imxiaoyu.com.musiceditor.module.tool.effect;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.utils.MediaUtils;
import com.syvivel.tool.media.utils.ffmpeg.MusicChorusUtils;

import java.io.File;
import java.util.UUID;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppActivity;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.core.ad.AdUtils;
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

/**
 * 合唱效果
 */
public class ChorusActivity extends BaseAppActivity implements View.OnClickListener {
    /**
     * 百分比
     */
    private Percent2PopupWindow percentPopupWindow;
    /**
     * 音频
     */
    private MusicEntity musicEntity;
    /**
     * 音频名字
     */
    private TextView tvMusicName;
    /**
     * 模式1
     */
    private CheckBox cbModel1;
    /**
     * 模式2
     */
    private CheckBox cbModel2;
    /**
     * 模式3
     */
    private CheckBox cbModel3;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chorus;
    }

    @Override
    protected void initData() {
        String json = getIntent().getStringExtra("music");
        // This must read the same "music" key that startThisActivity writes. musicEntity can still
        // be null here, which save, updateName and the info row check.
        this.musicEntity = new Gson().fromJson(json, MusicEntity.class);
    }

    @Override
    protected void initView() {
        tvMusicName = findView(R.id.tv_music_name);
        // Passing this registers the activity as the click listener; onClick then makes the three
        // boxes act as one single-choice group.
        cbModel1 = findView(R.id.cb_model_1, this);
        cbModel2 = findView(R.id.cb_model_2, this);
        cbModel3 = findView(R.id.cb_model_3, this);
        findView(R.id.lly_select_music, this);
        findView(R.id.tv_save, this);
        findView(R.id.tv_play, this);
        findView(R.id.rly_music_info, this);
    }

    /**
     * 合唱
     *
     * @param isPlay     是否是试听
     * @param outputPath
     */
    private void save(boolean isPlay, String outputPath) {
        // 如果数据为空
        if (musicEntity == null) {
            // 提示
            ToastUtils.showToast(getActivity(), StrUtils.get(R.string.toast_017));
            // Nothing is processed until a file is loaded.
            return;
        }
        // 如果不是试听
        if (!isPlay) {
            // 如果输出路径为null，则自动命名
            if (outputPath == null) {
                // 自动重命名
                AutoNameHelper autoNameHelper = new AutoNameHelper(getActivity());
                // 自动重命名
                autoNameHelper.getOrderAutoName(StrUtils.get(R.string.btn_042) + "_", musicEntity.getName(), MyFileUtils.getPrefix(musicEntity.getPath()), new OnStringListener() {
                    @Override
                    public void callback(String text) {
                        // Naming is asynchronous. save is called again with the chosen name, and
                        // the outer call returns below without starting any work.
                        save(isPlay, text);
                    }
                });
                return;
            }
        } else {
            // 随机命名
            if (outputPath == null) {
                // A preview goes to a random .wav in the cache; the recursive call has a non-null
                // path and falls through to the processing below.
                save(isPlay, MyPathConfig.getCachePath() + File.separator + UUID.randomUUID().toString() + ".wav");
                return;
            }
        }
        UMengUtils.onTask("合唱效果-开始");

        // The entry is registered before the job starts, and onError and onFinish remove it again.
        TaskCache.addTask(getActivity(), "合唱效果");

        // 创建保存百分比进度
        if (percentPopupWindow == null) {
            // The popup is created once and reused across runs, and is reset to 0 of 100 for each
            // one.
            percentPopupWindow = new Percent2PopupWindow(getActivity());
        }
        percentPopupWindow.setToastTxt(StrUtils.get(R.string.toast_044));
        percentPopupWindow.setPercent(0, 100);
        percentPopupWindow.show();
        MusicChorusUtils.Chorus chorus;
        // Box 1 gives getOne and box 3 gives getTwo. Box 2, or no box checked, falls through to
        // getMany.
        if (cbModel1.isChecked()) {
            chorus = MusicChorusUtils.getOne();
        } else if (cbModel3.isChecked()) {
            chorus = MusicChorusUtils.getTwo();
        } else {
            chorus = MusicChorusUtils.getMany();
        }
        MusicChorusUtils.chors(musicEntity.getPath(), outputPath, musicEntity.getTime(), chorus, new OnFFmpegRunListener() {
            @Override
            public void onCancel() {
                percentPopupWindow.dismiss();
            }

            @Override
            public void onError(String error) {
                ToastUtils.showToast(getActivity(), StrUtils.get(R.string.common_toast_001));
                percentPopupWindow.dismiss();

                UMengUtils.onTask("合唱效果-失败");

                TaskCache.removeTask(getActivity());

            }

            @Override
            public void onFinish() {
                percentPopupWindow.dismiss();
                // 如果是试听
                if (isPlay) {
                    // 打开媒体播放
                    new MusicPlayPopupWindow(getActivity()).playByStr(outputPath, null);
                } else {
                    // 格式化
                    AutoFormatHelper autoFormatHelper = new AutoFormatHelper(getActivity());
                    // autoFormat receives outputPath as both its second and third argument, with
                    // the same prefix used for naming.
                    autoFormatHelper.autoFormat(StrUtils.get(R.string.btn_042) + "_", outputPath, outputPath);
                }
                UMengUtils.onTask("合唱效果-成功");
                TaskCache.removeTask(getActivity());
            }

            @Override
            public void progress(int cur, int max) {
                percentPopupWindow.setPercent(cur, max);
            }
        });
    }


    /**
     * The music is passed as Gson JSON so that initData can rebuild it as a MusicEntity.
     */
    public static final void startThisActivity(Activity activity, MusicEntity musicEntity) {
        Intent intent = new Intent(activity, ChorusActivity.class);
        intent.putExtra("music", new Gson().toJson(musicEntity));
        activity.startActivity(intent);
    }

    private void updateName() {
        if (musicEntity == null) {
            return;
        }
        tvMusicName.setText(musicEntity.getName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cb_model_1:
                // Checking one box clears the other two, and clicking a box that is already
                // checked keeps it checked, so at most one preset is ever selected.
                cbModel1.setChecked(true);
                cbModel2.setChecked(false);
                cbModel3.setChecked(false);
                break;

            case R.id.cb_model_2:
                cbModel1.setChecked(false);
                cbModel2.setChecked(true);
                cbModel3.setChecked(false);
                break;

            case R.id.cb_model_3:
                cbModel1.setChecked(false);
                cbModel2.setChecked(false);
                cbModel3.setChecked(true);
                break;
            case R.id.lly_select_music:
                // The first entry that initMusic returns as non-empty is kept. If none qualifies,
                // the music loaded before stays.
                File5Activity.selectMusic(getActivity(), data -> {
                    for (File5Entity file5Entity : data) {
                        MusicEntity picked = MediaUtils.initMusic(file5Entity.getPath());
                        // 如果不为空
                        if (XyObjUtils.isNotEmpty(picked)) {
                            musicEntity = picked;
                            updateName();
                            return;
                        }
                    }
                });
                break;

            case R.id.rly_music_info:
                // Tapping the info row plays the source file, and does nothing until a file is
                // loaded.
                if (musicEntity == null) {
                    return;
                }
                new MusicPlayPopupWindow(getActivity()).playByStr(musicEntity.getPath(), null);
                break;

            // Preview and save share save; the null path makes it pick a cache file or an
            // automatic name.
            case R.id.tv_play:
                // 保存
                save(true, null);
                break;
            case R.id.tv_save:
                // 保存
                save(false, null);
                break;
        }
    }

    @Override
    protected void onCreateActivity() {
        // 初始化标题
        initTitle(StrUtils.get(R.string.btn_042));
        setTitleBack();
        // 标题-更多
        setTitleMore();
        // 加载Banner广告
        AdUtils.showBannerAd(getActivity(), findView(R.id.rly_xm_ad), findView(R.id.iv_ad_close), 2);

        // Shows the name of the file passed in the intent, if there is one.
        updateName();

        UMengUtils.onOpenTool("合唱效果");

        PointView.showNormalModel(getActivity(), findView(R.id.rly_point));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key clears the task entry that save registered.
            TaskCache.removeTask(getActivity());
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onMainEvent(int event, Object object) {
        switch (event) {
            // 完成操作
            case BaseEvent.EVENT_GO_INDEX:
                // EVENT_GO_INDEX closes this screen; other events are ignored.
                finish();
                break;
        }
    }
}
