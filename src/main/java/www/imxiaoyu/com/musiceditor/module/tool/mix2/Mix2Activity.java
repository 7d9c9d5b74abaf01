/*
 * Lets the user arrange several audio files on a shared timeline, preview the mix, and save it as
 * one mp3. AudioMixView holds the tracks with their start times, and the RecyclerView adapter
 * mirrors its list. Edits in either one are copied to the other, and every change is also written
 * to Mix2Cache. Playback and saving always read the adapter's data source. Playback uses
 * MixPlayUtils, starting from the seek bar position. Saving first obtains a free file name, then
 * checks every track and hands a list of MixInfoEntity objects to MusicMix2Utils.mix. initList
 * must run before the delayed restore in onCreateActivity, because that restore and the view's
 * change listener both use the adapter.
 */
package www.imxiaoyu.com.musiceditor.module.tool.mix2;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.syvivel.common.base.adapter.XBaseRecViewHolder;
import com.syvivel.common.base.adapter.XRecyclerAdapter;
import com.syvivel.common.base.popup.EditorPopupWindow;
import com.syvivel.common.base.popup.ToastPopup;
import com.syvivel.common.base.utils.BaseSystemUtils;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.DateUtil;
import com.syvivel.common.utils.MusicTimeUtils;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.utils.MediaUtils;
import com.syvivel.tool.media.utils.ffmpeg.MusicMix2Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppActivity;
import www.imxiaoyu.com.musiceditor.common.util.MusicUtil;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.core.ad.AdUtils;
import www.imxiaoyu.com.musiceditor.core.cache.Mix2Cache;
import www.imxiaoyu.com.musiceditor.core.cache.SettingsCache;
import www.imxiaoyu.com.musiceditor.core.cache.TaskCache;
import www.imxiaoyu.com.musiceditor.core.event.base.BaseEvent;
import www.imxiaoyu.com.musiceditor.core.umeng.UMengUtils;
import www.imxiaoyu.com.musiceditor.core.utils.FFmpegUtils;
import www.imxiaoyu.com.musiceditor.module.file.file5.File5Activity;
import www.imxiaoyu.com.musiceditor.module.file.file5.entity.File5Entity;
import www.imxiaoyu.com.musiceditor.module.index.helper.AutoFormatHelper;
import www.imxiaoyu.com.musiceditor.module.index.helper.AutoNameHelper;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.MusicPlayPopupWindow;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.MusicTimeEditorPopupWindow;
import www.imxiaoyu.com.musiceditor.module.tool.mix2.ui.AudioMixView;
import www.imxiaoyu.com.musiceditor.module.tool.mix2.utils.MixPlayUtils;

public class Mix2Activity extends BaseAppActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private CheckBox cbFadeModel;

    /**
     * Rows listed under the timeline. Its data source is the list that save, playback and
     * updateAllTime read, and it is refilled from amvAudio.getDataList() whenever the timeline
     * changes.
     */
    private XRecyclerAdapter<AudioMixView.AudioMixEntity> adapter;

    private AudioMixView amvAudio;

    private TextView tvShow;

    private EditText etFadeTime;

    private TextView tvTimePlay;
    private TextView tvTimeAll;

    private SeekBar sbPlay;

    private Button btnPlay;
    private Button btnPause;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_mix2;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // Passing this as the listener routes clicks to onClick. The checkbox starts from the fade
        // setting stored in SettingsCache.
        cbFadeModel = findView(R.id.cb_fade_model, this);
        cbFadeModel.setChecked(SettingsCache.getMixFadeModel());

        amvAudio = findView(R.id.amv_audio);

        recyclerView = findView(R.id.recyclerView);

        tvShow = findView(R.id.tv_show);

        etFadeTime = findView(R.id.et_fade_time);


        tvTimePlay = findView(R.id.tv_time_play);
        tvTimeAll = findView(R.id.tv_time_all);

        sbPlay = findView(R.id.sb_play);

        btnPlay =  findView(R.id.btn_play, this);
        btnPause = findView(R.id.btn_pause, this);


        findView(R.id.lly_select_music, this);// 选择音乐
        findView(R.id.tv_batch_trans, this);// 批量格式化
        findView(R.id.tv_tips, this);// 温馨提示
        findView(R.id.tv_save, this);// 保存

        findView(R.id.iv_enlarge, v -> {// 放大
            amvAudio.levelEnlarge();
        });
        findView(R.id.iv_narrow, v -> {// 缩小
            amvAudio.levelNarrow();
        });

        // Fires when the timeline's own list changes. It replaces the adapter rows, pauses the
        // preview because positions may have moved, shows or hides the empty hint, recomputes the
        // total length and saves the list to the cache. It uses adapter, so initList must have run
        // before any change is reported.
        amvAudio.setOnDataChangeListener(dataList -> {
            adapter.setData(dataList);
            MixPlayUtils.pause();

            if (adapter.getDataSize() > 0) {
                tvShow.setVisibility(View.GONE);
            } else {
                tvShow.setVisibility(View.VISIBLE);
            }

            updateAllTime();

            Mix2Cache.setMixList(adapter.getDataSource());
        });

        // onProgressChanged fires for user drags and also for sbPlay.setProgress calls from the
        // playback progress listener. Either way, the time label and the timeline's play cursor
        // follow the bar, in the same units as the tracks' start times.
        sbPlay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvTimePlay.setText(MusicUtil.getTimeNameByLong(3, progress));
                amvAudio.setPlayTime(sbPlay.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pausing on touch stops playback progress updates from fighting the drag.
                // onStopTrackingTouch does nothing, so the user must press play again to resume
                // from the new spot.
                MixPlayUtils.pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Keeps exactly one of the play and pause buttons visible, following the player's state.
        MixPlayUtils.setOnPlayStatusListener(status -> {
            if (status) {
                btnPlay.setVisibility(View.GONE);
                btnPause.setVisibility(View.VISIBLE);
            } else {
                btnPlay.setVisibility(View.VISIBLE);
                btnPause.setVisibility(View.GONE);
            }
        });

        MixPlayUtils.setOnProgressListener(progress -> {
            sbPlay.setProgress(progress);
        });

        // The fade time is restored as text and parsed again only through getFadeTime.
        etFadeTime.setText(String.valueOf(SettingsCache.getMixFadeTime()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cb_fade_model:
                // When the click arrives, isChecked already holds the new state, so it is stored
                // directly.
                SettingsCache.setMixFadeModel(cbFadeModel.isChecked());
                break;
            case R.id.lly_select_music:// 选择音乐
            {
                MixPlayUtils.pause();
                // Each picked file is read with MediaUtils.initMusic, and only non-empty results
                // are added, by the path the MusicEntity reports. The adapter is then refilled
                // from the timeline, and the hint and cache are updated.
                File5Activity.selectMusic(getActivity(), entities -> {
                    for (File5Entity entity : entities) {
                        MusicEntity musicEntity = MediaUtils.initMusic(entity.getPath());
                        if (XyObjUtils.isNotEmpty(musicEntity)) {
                            amvAudio.addAudio(musicEntity.getPath());
                        }
                    }
                    adapter.setData(amvAudio.getDataList());
                    if (adapter.getDataSize() > 0) {
                        tvShow.setVisibility(View.GONE);
                    } else {
                        tvShow.setVisibility(View.VISIBLE);
                    }

                    Mix2Cache.setMixList(adapter.getDataSource());
                });
            }
            break;
            case R.id.tv_batch_trans:// 批量格式化
            {
                MixPlayUtils.pause();
                transList();
            }
            break;
            case R.id.tv_tips:// 温馨提示
            {
                MixPlayUtils.pause();

                ToastPopup toastPopup = new ToastPopup(getActivity());

                // The notes say the preview is only approximate and skips fades, suggest
                // formatting the files if saving crashes, and point to the old mixer in settings.
                toastPopup.setContent("温馨提示", "" +
                        "    1、试听仅支持试听大概位置，无法试听淡入淡出效果，实际效果以保存完成之后的效果为准。\n" +
                        "    2、如您在保存的时候出现了闪退问题，可以尝试点击一下左下角的“格式化音乐”按钮，然后再保存。\n" +
                        "    3、如您需要使用旧版的混音器，可在设置页面中切换。"
                );
                toastPopup.showForAlpha();
            }
            break;
            case R.id.tv_save:// 保存
            {
                MixPlayUtils.pause();
                // Passing null makes save generate an output file name first.
                save(null);
            }
            break;
            // 播放
            case R.id.btn_play:
                // The player is reloaded from the current rows on every play, so start-time and
                // volume edits made since the last play are included. Playback begins at the seek
                // bar position.
                MixPlayUtils.init(adapter.getDataSource());
                MixPlayUtils.play(sbPlay.getProgress());
                break;
            case R.id.btn_pause:
                MixPlayUtils.pause();
                break;
        }
    }

    @Override
    protected void onCreateActivity() {
        initTitle("混音");
        setTitleBack();
        setTitleMore();

        // 0.5625 equals 9/16. A 1080x1920 screen gives exactly 0.5625 and skips the banner ad,
        // while a taller 1080x2400 screen gives 0.45 and shows it.
        float whRatio = (float) BaseSystemUtils.getScreenSize(getActivity()).getWidth() / (float)BaseSystemUtils.getScreenSize(getActivity()).getHeight();
        if (whRatio >= 0.5625f) {
            ALog.e("9:16的屏幕，过滤掉横幅广告");
        } else {
            AdUtils.showBannerAd(getActivity(), findView(R.id.rly_xm_ad), findView(R.id.iv_ad_close), 8);
        }


        // Must come before the delayed block below, which calls adapter.setData.
        initList();

        // Runs 200 ms later on the root view. It restores the cached mix into the timeline, then
        // appends any paths passed by startActivity. Gson returns null for a null JSON string, so
        // a single-path launch skips the list loop through the null check.
        getView().postDelayed(() -> {
            List<AudioMixView.AudioMixEntity> mixList = Mix2Cache.getMixList();
            amvAudio.setData(mixList);
            adapter.setData(amvAudio.getDataList());

            String path = getIntent().getStringExtra(ACTIVITY_MUSIC);
            if (!TextUtils.isEmpty(path)) {
                amvAudio.addAudio(path);
            }

            String listStr = getIntent().getStringExtra(ACTIVITY_MUSIC_LIST);
            String[] pathList = new Gson().fromJson(listStr, String[].class);
            if (pathList != null && pathList.length > 0) {
                for (String p : pathList) {
                    amvAudio.addAudio(p);
                }
            }

            if (adapter.getDataSize() > 0) {
                tvShow.setVisibility(View.GONE);
            } else {
                tvShow.setVisibility(View.VISIBLE);
            }

            updateAllTime();
        }, 200);
    }

    @Override
    public void onPause() {
        // Stores the fade time. getFadeTime returns 0 when the checkbox is off, so 0 is stored in
        // that case.
        SettingsCache.setMixFadeTime(getFadeTime());
        MixPlayUtils.pause();
        super.onPause();
    }

    @Override
    public void onMainEvent(int action, Object object) {
        // A go-to-home event closes this screen.
        if (action == BaseEvent.EVENT_GO_INDEX) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        SettingsCache.setMixFadeTime(getFadeTime());
        // The shared player is stopped before release so that nothing is still playing when its
        // resources are freed.
        MixPlayUtils.stop();
        MixPlayUtils.release();
        super.onDestroy();
    }

    // 获取淡入淡出时间，未开启或输入无效时为0
    private int getFadeTime() {
        // The time stays 0 unless the checkbox is on and the field parses to a non-negative int.
        // Examples: "3000" gives 3000 and "-5" gives 0. "abc", or any number too big for an int,
        // throws; the field is then cleared, a toast is shown and 0 is returned, so later calls
        // also return 0.
        int time = 0;
        if (cbFadeModel.isChecked()) {
            if (!StrUtils.isEmpty(etFadeTime.getText().toString())) {
                try {
                    int inputTime = Integer.parseInt(etFadeTime.getText().toString());
                    if (inputTime >= 0) {
                        time = inputTime;
                    }
                } catch (Exception e) {
                    etFadeTime.setText("");
                    ToastUtils.showToast(getActivity(), "请输入正确的淡入淡出时间");
                    e.printStackTrace();
                }
            }
        }
        return time;
    }


    /***************************************************** 保存 *****************************************************/
    private void save(String newPath) {

        // An empty mix stops at once with a toast.
        if (adapter.getDataSource().size() < 1) {
            ToastUtils.showToast(getActivity(), getString(R.string.toast_091));
            return;
        }
        // 生成文件名
        if (newPath == null) {
            AutoNameHelper autoNameHelper = new AutoNameHelper(getActivity());
            autoNameHelper.getAutoName(MyPathConfig.getOtherPath(), StrUtils.get(R.string.btn_026) + "_", MyFileUtils.getRealFileName(adapter.getDataSource().get(0).pathUrl), "mp3", path -> {
                save(path);
            });
            return;
        }

        // 判断文件是否重复
        if (MyFileUtils.isFile(newPath)) {
            ToastUtils.showToast(getActivity(), StrUtils.get(R.string.toast_153));
            save(null);
            return;
        }

        // The task is recorded here and removed in the mix completion callback below.
        UMengUtils.onTask("混音2-开始");
        TaskCache.addTask(getActivity(), "混音2");

        int fadeTime = getFadeTime();

        // The value actually used for this save is what gets stored.
        SettingsCache.setMixFadeTime(fadeTime);

        List<MusicMix2Utils.MixInfoEntity> list = new ArrayList<>();

        for (AudioMixView.AudioMixEntity entity : adapter.getDataSource()) {

            // Each track is re-read from disk. If any track is missing, has size 0 or is not a
            // file, the whole save stops with a toast naming that path.
            MusicEntity music = MediaUtils.initMusic(entity.pathUrl);

            if (XyObjUtils.isEmpty(music) || music.getSize() <= 0 || !MyFileUtils.isFile(entity.pathUrl)) {
                ToastUtils.showToast(getActivity(), StrUtils.format("文件不存在，请移除文件后重试：{}", entity.pathUrl));
                return;
            }

            // Every track fades in and fades out, so it must last at least twice the fade time. A
            // 5000 track with fade 3000 fails because 2500 is less than 3000, while fade 2000
            // passes.
            if (fadeTime > 0) {
                if (music.getTime() / 2 < getFadeTime()) {
                    ToastUtils.showToast(getActivity(), StrUtils.format("该片段的长度低于淡入淡出时间的两倍，请修改淡入淡出时间或移除文件后重试：{}", entity.pathUrl));
                    return;
                }
            }

            // Each entry carries the path reported by MusicEntity, the row's volume percent and
            // start time, and the same fade length at both ends.
            MusicMix2Utils.MixInfoEntity musicInfoEntity = new MusicMix2Utils.MixInfoEntity();
            musicInfoEntity.path = music.getPath();
            musicInfoEntity.dbValue = entity.db;
            musicInfoEntity.startTime = entity.startTime;
            musicInfoEntity.fadeStartTime = fadeTime;
            musicInfoEntity.fadeStopTime = fadeTime;
            list.add(musicInfoEntity);
        }

        // The cache path is passed for the mixer's working files. When mixing finishes,
        // AutoFormatHelper runs with the output file as both input and output, and then the task
        // is removed.
        MusicMix2Utils.mix(getActivity(), list, newPath, MyPathConfig.getCachePath(), entity -> {
            AutoFormatHelper helper = new AutoFormatHelper(getActivity());
            helper.autoFormat(StrUtils.get(R.string.btn_026), newPath, newPath);

            UMengUtils.onTask("混音2-成功");

            TaskCache.removeTask(getActivity());
        });
    }


    /***************************************************** 列表 *****************************************************/
    private void initList() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new XRecyclerAdapter<AudioMixView.AudioMixEntity>(getActivity()) {
            @Override
            public int getItemLayoutId() {
                return R.layout.item_mix2;
            }

            @Override
            public void showItemView(XBaseRecViewHolder holder, AudioMixView.AudioMixEntity itemEntity, int position) {
                ALog.e("刷新了列表");
                TextView tvTitle = holder.findView(R.id.tv_title);
                TextView tvContent = holder.findView(R.id.tv_content);
                TextView tvStartTime = holder.findView(R.id.tv_start_time);
                TextView tvMusicDb = holder.findView(R.id.tv_music_db);

                // The title is the file name. The content line shows duration, extension and file
                // size.
                tvTitle.setText(new File(itemEntity.pathUrl).getName());
                tvContent.setText(StrUtils.format("{}      {}      {}", MusicTimeUtils.intToFfmpeg((int)itemEntity.musicTime), MyFileUtils.getPrefix(itemEntity.pathUrl), MyFileUtils.getFileSizeName(getActivity(), new File(itemEntity.pathUrl).length())));

                // The chosen start time is written into the row entity and its label.
                // updateAmvData then pushes the list to the cache and the timeline, and the total
                // length is recomputed.
                tvStartTime.setOnClickListener(v -> {
                    MusicTimeEditorPopupWindow time = new MusicTimeEditorPopupWindow(getActivity());
                    time.show("开始时间", (int) itemEntity.startTime, 0, myTime -> {
                        itemEntity.startTime = myTime;
                        tvStartTime.setText(StrUtils.format("开始：{}", MusicTimeUtils.intToFfmpeg(myTime)));

                        updateAmvData();
                        updateAllTime();
                    });
                });


                // Numeric volume dialog. An empty entry shows a toast and reopens the dialog, and
                // negatives are clamped to 0. A non-number or an int overflow is caught and
                // reported. Valid values are written by the position captured at bind time, then
                // cached, and only this row is refreshed.
                tvMusicDb.setOnClickListener(v -> {
                    EditorPopupWindow dialog = new EditorPopupWindow(getActivity());
                    dialog.setTitle("请输入百分比");
                    dialog.getEtContent().setInputType(InputType.TYPE_CLASS_NUMBER);
                    dialog.getEtContent().setText(String.valueOf(itemEntity.db));
                    dialog.setOnClickRightListener("确认", v1 -> {
                        dialog.dismiss();
                        try {
                            if (StrUtils.isEmpty(dialog.getEtContent().getText().toString())) {
                                ToastUtils.showToast(getActivity(), "请输入音量调整返回，单位百分比");
                                dialog.show();
                            } else {
                                int temp = 0;
                                temp = Integer.parseInt(dialog.getEtContent().getText().toString());
                                if (temp < 0) {
                                    temp = 0;
                                }
                                adapter.getDataSource().get(position).db = temp;
                                Mix2Cache.setMixList(adapter.getDataSource());
                                notifyItemChanged(position);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showToast(getActivity(), StrUtils.format("请输入正确的数字:{}", dialog.getEtContent().getText().toString()));
                        }
                    });
                    dialog.showForAlpha();
                });

                tvStartTime.setText(StrUtils.format("开始：{}", MusicTimeUtils.intToFfmpeg((int) itemEntity.startTime)));
                tvMusicDb.setText(StrUtils.format("音量：{}% ", itemEntity.db));

                // 播放
                holder.findView(R.id.rly_play, v -> {
                    // Plays only this single file in a popup, separate from the mix preview.
                    new MusicPlayPopupWindow(getActivity()).playByEntity(itemEntity.pathUrl, null);
                });

                // 删除
                holder.findView(R.id.rly_remove, v -> {
                    // The row at the bound position is removed, then the shorter list is pushed to
                    // the cache and the timeline, and the total is recomputed.
                    adapter.removeElement(position);
                    updateAmvData();

                    updateAllTime();
                });
            }
        };
        recyclerView.setAdapter(adapter);
    }

    /**
     * Splits a start time in milliseconds into minutes, seconds and milliseconds. The (int) cast
     * applies before %. Example: 125250 gives 125250 % 3600000 / 60000 = 2 minutes, 125250 % 60000
     * / 1000 = 5 seconds, and 125250 % 1000 = 250 milliseconds. The volume shown is db divided by
     * 100.
     */
    private void updateItemView(TextView tvMinute, TextView tvSecond, TextView tvMillis, TextView tvDb, AudioMixView.AudioMixEntity itemEntity) {
        tvMinute.setText(DateUtil.int2Str2((int) itemEntity.startTime % (60 * 60 * 1000) / (60 * 1000))); // 分
        tvSecond.setText(DateUtil.int2Str2((int) itemEntity.startTime % (60 * 1000) / 1000)); // 秒
        tvMillis.setText(DateUtil.int2Str3((int) itemEntity.startTime % 1000)); // 毫秒
        tvDb.setText(String.valueOf(itemEntity.db / 100)); // 音量
    }

    // 将列表数据同步到缓存和混音视图
    private void updateAmvData() {
        // The adapter list is the source. The cache and then the timeline are overwritten with it.
        Mix2Cache.setMixList(adapter.getDataSource());
        amvAudio.setData(adapter.getDataSource());
    }

    // 批量转格式
    private void transList() {
        // With no rows, formatting is skipped.
        if (adapter.getDataSize() <= 0) return;
        UMengUtils.onOpenTool("混音2-格式化");
        List<MusicEntity> list = new ArrayList<>();
        for (AudioMixView.AudioMixEntity entity : adapter.getDataSource()) {
            list.add(MediaUtils.initMusic(entity.pathUrl));
        }

        // When formatting finishes, the timeline is cleared and refilled with the converted paths
        // in the order returned. The adapter and cache are not touched directly here.
        FFmpegUtils.batchFormatMusic(getActivity(), list, pathList -> {
            amvAudio.setData(new ArrayList<>());
            for (int i = 0; i < pathList.size(); i++) {
                amvAudio.addAudio(pathList.get(i));
            }
        });
    }

    // 更新总时长
    private void updateAllTime() {
        // The total length is the latest end time over all tracks. Example: A starts at 0 and
        // lasts 30000, B starts at 20000 and lasts 15000, so the total is 35000. With no rows it
        // stays 0, and the seek bar's max follows it.
        long musicTime = 0;
        for (AudioMixView.AudioMixEntity entity : adapter.getDataSource()) {
            if (musicTime < entity.startTime + entity.musicTime) {
                musicTime = entity.startTime + entity.musicTime;
            }
        }

        tvTimeAll.setText(MusicUtil.getTimeNameByLong(3, musicTime));
        sbPlay.setMax((int) musicTime);
    }



    /**
     * Intent extra keys for the two launch paths, read back in onCreateActivity.
     */
    private static final String ACTIVITY_MUSIC = "ACTIVITY_MUSIC";
    private static final String ACTIVITY_MUSIC_LIST = "ACTIVITY_MUSIC_LIST";

    /**
     * Opens the mixer with one file, which is added after the cached tracks are restored.
     */
    public static void startActivity(Activity activity, String musicUrl) {
        Intent intent = new Intent(activity, Mix2Activity.class);
        intent.putExtra(ACTIVITY_MUSIC, musicUrl);
        activity.startActivity(intent);
    }

    /**
     * The list is sent as a JSON array string and read back with Gson into a String[].
     */
    public static void startActivity(Activity activity, List<String> musicUrlList) {
        Intent intent = new Intent(activity, Mix2Activity.class);
        intent.putExtra(ACTIVITY_MUSIC_LIST, new Gson().toJson(musicUrlList));
        activity.startActivity(intent);
    }
}
