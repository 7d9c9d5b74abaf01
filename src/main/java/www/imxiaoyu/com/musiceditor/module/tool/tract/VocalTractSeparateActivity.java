/*
 * Lets the user load one audio file and split its stereo channels into two new files with FFmpeg.
 * The input track comes either as Gson JSON in the launch intent or from the File5Activity picker,
 * and inputMusic checks it before storing it in musicEntity. The save button calls doSeparate,
 * which first fills in any missing output paths by calling itself and then runs one FFmpeg command
 * that writes both files. When that succeeds, foFinish turns the two paths into MusicEntity
 * objects, shows them, adds history entries and notifies the media list. TaskCache tracks the
 * running job and drops it on success, on error or when Back is pressed.
 */
package www.imxiaoyu.com.musiceditor.module.tool.tract;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvivel.common.base.popup.ToastPopup;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.DateUtil;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.base.FFmpegBase;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.utils.MediaUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppActivity;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.core.ad.AdUtils;
import www.imxiaoyu.com.musiceditor.core.cache.HistoryCache;
import www.imxiaoyu.com.musiceditor.core.cache.TaskCache;
import www.imxiaoyu.com.musiceditor.core.data.MediaListObserver;
import www.imxiaoyu.com.musiceditor.core.event.base.BaseEvent;
import www.imxiaoyu.com.musiceditor.core.umeng.UMengUtils;
import www.imxiaoyu.com.musiceditor.module.file.file5.File5Activity;
import www.imxiaoyu.com.musiceditor.module.file.file5.entity.File5Entity;
import www.imxiaoyu.com.musiceditor.module.index.IndexEvent;
import www.imxiaoyu.com.musiceditor.module.index.entity.HistoryEntity;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.MusicPlayPopupWindow;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.Percent2PopupWindow;
import www.imxiaoyu.com.musiceditor.module.member.PointView;
import www.imxiaoyu.com.musiceditor.module.tool.info.MusicInfo2Activity;

/**
 * 立体声分离
 */
public class VocalTractSeparateActivity extends BaseAppActivity implements View.OnClickListener {
    /**
     * The input track, which stays null until a valid file is loaded. inputMusic sets it back to
     * null when a file fails its checks, and doSeparate will not start while it is null.
     */
    private MusicEntity musicEntity;
    /**
     * These hold the two outputs and are only set in foFinish. Until a separation has finished,
     * both are null, so the play and info clicks for the outputs do nothing.
     */
    private MusicEntity musicOutput1Entity;
    private MusicEntity musicOutput2Entity;


    /**
     * Intent extra key that carries the input track as Gson JSON from startThisActivity to
     * initData.
     */
    private static final String ACTIVITY_MUSIC = "ACTIVITY_MUSIC";

    // 要转换的音乐
    private TextView tvInputName;

    private ImageView ivPlayLeft;
    private ImageView ivPlayRight;

    // 输出的音乐
    private TextView tvOutputLeft;
    private TextView tvOutputRight;
    private LinearLayout llyOutput;

    /**
     * Opens the screen with no track set, so initData finds no extra and musicEntity stays null.
     */
    public static void startThisActivity(Activity fromActivity) {
        Intent intent = new Intent(fromActivity, VocalTractSeparateActivity.class);
        fromActivity.startActivity(intent);
    }

    /**
     * Serializes the track to JSON so initData can rebuild the same MusicEntity on the new screen.
     */
    public static void startThisActivity(Activity fromActivity, MusicEntity inputMusic) {
        Intent intent = new Intent(fromActivity, VocalTractSeparateActivity.class);
        Gson gson = new Gson();
        String json = gson.toJson(inputMusic);
        intent.putExtra(ACTIVITY_MUSIC, json);
        fromActivity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vocal_tract_separate;
    }

    @Override
    protected void initData() {
        // When the extra is absent, musicStr is null and Gson returns null, which leaves the
        // screen waiting for a pick.
        String musicStr = getIntent().getStringExtra(ACTIVITY_MUSIC);
        Gson gson = new Gson();
        musicEntity = gson.fromJson(musicStr, MusicEntity.class);
    }

    @Override
    protected void initView() {
        findView(R.id.lly_select_music, this);
        findView(R.id.rly_music_info, this);
        findView(R.id.tv_save, this);

        tvInputName = findView(R.id.tv_music_name);

        ivPlayLeft = findView(R.id.iv_play_left, this);
        ivPlayRight = findView(R.id.iv_play_right, this);

        tvOutputLeft = findView(R.id.tv_output_left, this);
        tvOutputRight = findView(R.id.tv_output_right, this);
        llyOutput = findView(R.id.lly_output);
    }

    @Override
    protected void onCreateActivity() {
        initTitle(StrUtils.get(R.string.btn_045));
        setTitleBack();
        setTitleMore();

        AdUtils.showBannerAd(getActivity(), findView(R.id.rly_xm_ad), findView(R.id.iv_ad_close), 13);

        // Runs inputMusic later from the view's message queue, so the track restored in initData
        // is checked and its name shown once the views exist.
        getView().post(new Runnable() {
            @Override
            public void run() {
                inputMusic();
            }
        });

        UMengUtils.onOpenTool("立体声分离");

        // 显示会员相关信息
        PointView.showNormalModel(getActivity(), findView(R.id.rly_point));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.iv_play_left:
                if (musicOutput1Entity != null) {
                    new MusicPlayPopupWindow(getActivity()).playByStr(musicOutput1Entity.getPath(), null);
                }
                break;
            case R.id.iv_play_right:
                if (musicOutput2Entity != null) {
                    new MusicPlayPopupWindow(getActivity()).playByStr(musicOutput2Entity.getPath(), null);
                }
                break;
            case R.id.lly_select_music:
                // Only the first selected file that MediaUtils.initMusic can parse is used, and
                // any later ones are ignored. If none parse, the current track stays as it was.
                File5Activity.selectMusic(getActivity(), entitys -> {
                    for (File5Entity item : entitys) {
                        MusicEntity entity = MediaUtils.initMusic(item.getPath());
                        if (XyObjUtils.isNotEmpty(entity)) {
                            musicEntity = entity;
                            inputMusic();
                            return;
                        }
                    }
                });
                break;
            case R.id.rly_music_info:
                if (musicEntity != null) {
                    new MusicPlayPopupWindow(getActivity()).playByStr(musicEntity.getPath(), null);
                }
                break;
            case R.id.tv_save:
                // Passing two nulls makes doSeparate build both output paths itself.
                doSeparate(null, null);
                break;
            case R.id.tv_output_left:
                if (musicOutput1Entity != null) {
                    MusicInfo2Activity.startThisActivity(getActivity(), musicOutput1Entity);
                }
                break;
            case R.id.tv_output_right:
                if (musicOutput2Entity != null) {
                    MusicInfo2Activity.startThisActivity(getActivity(), musicOutput2Entity);
                }
                break;
        }
    }

    // 输入音乐
    public void inputMusic() {
        if (musicEntity == null) {
            return;
        }

        // A blank path, or one that is not an existing file, shows a toast and clears the track so
        // it cannot be separated.
        if (TextUtils.isEmpty(musicEntity.getPath()) || !MyFileUtils.isFile(musicEntity.getPath())) {
            ToastUtils.showToast(getContext(), getString(R.string.toast_066));
            musicEntity = null;
            return;
        }

        String path = musicEntity.getPath();
        // This extension check is case-sensitive, so "song.mp3" passes and "song.MP3" is rejected
        // with a popup.
        if (!path.endsWith(".mp3") && !path.endsWith(".m4a") && !path.endsWith(".wav") && !path.endsWith(".flac") && !path.endsWith(".wma") && !path.endsWith(".amr")) {
            ToastPopup toastPopup = new ToastPopup(getActivity());
            toastPopup.setContent(StrUtils.get(R.string.toast_186));
            toastPopup.show();
            musicEntity = null;
            return;
        }

        tvInputName.setText(musicEntity.getName());
    }

    // 开始立体声分离

    /**
     * @param musicOutput1  音乐1
     * @param musicOutput2  音乐2
     */
    public void doSeparate(String musicOutput1, String musicOutput2) {
        // Without an input track, a toast is shown and nothing is queued.
        if (musicEntity == null) {
            ToastUtils.showToast(getActivity(), getString(R.string.toast_017));
            return;
        }

        // 获取输入音乐格式
        String format = MyFileUtils.getPrefix(musicEntity.getPath());


        // Builds a free output path, for example base "Song_X" with format "mp3": it tries
        // Song_X.mp3, then Song_X(1).mp3, Song_X(2).mp3 and so on until no file exists. It then
        // calls itself with the path filled in. A call with two nulls therefore recurses twice:
        // once for each path and then a third time to run the job.
        if (musicOutput1 == null) {
            String name1 = musicEntity.getName() + "_" + getString(R.string.btn_092);
            String path1 = MyPathConfig.getOtherPath() + "/" + name1 + "." + format;
            int i = 1;
            while (MyFileUtils.isFile(path1)) {
                path1 = MyPathConfig.getOtherPath() + "/" + name1 + "(" + i + ")." + format;
                i++;
            }
            doSeparate(path1, musicOutput2);
            return;
        }

        // Works the same way for the second output, using its own label, so the two files get
        // different names.
        if (musicOutput2 == null) {
            String name2 = musicEntity.getName() + "_" + getString(R.string.btn_093);
            String path2 = MyPathConfig.getOtherPath() + "/" + name2 + "." + format;
            int i = 1;
            while (MyFileUtils.isFile(path2)) {
                path2 = MyPathConfig.getOtherPath() + "/" + name2 + "(" + i + ")." + format;
                i++;
            }
            doSeparate(musicOutput1, path2);
            return;
        }


        UMengUtils.onTask("立体声分离-开始");

        // Registers the running job. It is removed in onFinish, in onError or when the Back key is
        // pressed.
        TaskCache.addTask(getActivity(), "立体声分离");

        final Percent2PopupWindow progressPopup = new Percent2PopupWindow(getActivity());
        progressPopup.show();

        // 按左右声道分别输出
        List<String> cmdList = new ArrayList<>();
        // With -map_channel input.stream.channel, 0.0.0 sends channel 0 of the first input stream
        // to the next output file and 0.0.1 sends channel 1 to the one after. This means
        // musicOutput1 gets the first channel and musicOutput2 the second.
        cmdList.add("ffmpeg");
        cmdList.add("-i");
        cmdList.add(musicEntity.getPath());
        cmdList.add("-map_channel");
        cmdList.add("0.0.0");
        cmdList.add(musicOutput1);
        cmdList.add("-map_channel");
        cmdList.add("0.0.1");
        cmdList.add(musicOutput2);

        // Passes the track time along with the command. The listener's progress(progress, max)
        // feeds the percent popup until onFinish or onError closes it.
        FFmpegBase.runCmd(cmdList.toArray(new String[0]), musicEntity.getTime(), new OnFFmpegRunListener() {
            @Override
            public void onCancel() {
                ALog.e("任务取消");
            }

            @Override
            public void progress(int progress, int max) {
                progressPopup.setPercent(progress, max);
            }

            @Override
            public void onFinish() {
                // The popup is dismissed before foFinish builds and shows the output entities.
                progressPopup.dismiss();
                // 完成
                foFinish(musicOutput1, musicOutput2);

                UMengUtils.onTask("立体声分离-成功");

                TaskCache.removeTask(getActivity());
            }

            @Override
            public void onError(String msg) {
                // On failure, FFmpeg's message is shown as a toast. Any outputs shown from an
                // earlier run stay unchanged.
                progressPopup.dismiss();

                // 失败
                ToastUtils.showToast(getActivity(), msg);
                UMengUtils.onTask("立体声分离-失败");

                TaskCache.removeTask(getActivity());
            }
        });
    }

    /**
     * Runs after a successful FFmpeg job with the two paths doSeparate created. It fills the
     * output fields used by the play and info clicks, then records and publishes the new files.
     */
    private void foFinish(String musicOutput1, String musicOutput2) {
        llyOutput.setVisibility(View.VISIBLE);

        // Each path is parsed once here for display and again below for the history lists. The
        // results are used without a null check.
        musicOutput1Entity = MediaUtils.initMusic(musicOutput1);
        musicOutput2Entity = MediaUtils.initMusic(musicOutput2);

        tvOutputLeft.setText(musicOutput1Entity.getName());
        tvOutputRight.setText(musicOutput2Entity.getName());

        // Adds one history entry per output file, each with a fresh random UUID and the current
        // time, under the same task label.
        if (musicOutput1 != null) {
            // 添加历史记录
            HistoryEntity entity01 = new HistoryEntity();
            entity01.setId(UUID.randomUUID().toString());
            entity01.setTypeLabel("立体声分离");
            entity01.setTime(DateUtil.getTimeForLong());
            List<MusicEntity> outputList1 = new ArrayList<>();
            outputList1.add(MediaUtils.initMusic(musicOutput1));
            entity01.setOutputList(outputList1);
            HistoryCache.addHistory(getActivity(), entity01);
        }

        if (musicOutput2 != null) {
            // 添加历史记录
            HistoryEntity entity02 = new HistoryEntity();
            entity02.setId(UUID.randomUUID().toString());
            entity02.setTypeLabel("立体声分离");
            entity02.setTime(DateUtil.getTimeForLong());
            List<MusicEntity> outputList2 = new ArrayList<>();
            outputList2.add(MediaUtils.initMusic(musicOutput2));
            entity02.setOutputList(outputList2);
            HistoryCache.addHistory(getActivity(), entity02);
        }


        // 友盟
        UMengUtils.onFinish("立体声分离");

        // Tells the media list about both new files, then sends IndexEvent.toMusicList with the
        // value 5.
        MediaListObserver.updateMusic(File5Entity.initByFile(musicOutput1), File5Entity.initByFile(musicOutput2));
        IndexEvent.toMusicList(5);
    }

    @Override
    public void onMainEvent(int messageWhat, Object object) {
        switch (messageWhat) {
            // EVENT_GO_INDEX closes this screen.
            case BaseEvent.EVENT_GO_INDEX:
                // Event EVENT_GO_INDEX closes this screen.
                this.finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back only clears the TaskCache record; it does not touch the FFmpeg run. The super
        // result is returned so normal Back handling still takes place.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 任务取消
            TaskCache.removeTask(getActivity());
        }
        return super.onKeyDown(keyCode, event);
    }
}
