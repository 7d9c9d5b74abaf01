/*
 * Drives an equalizer screen: the user picks a track, edits a list of bands held in named plans
 * kept in EqualizerCache, previews a short clip, and exports the whole track. Export is a chain of
 * callbacks: FFmpegUtils turns the track into PCM, EqualizerUtils filters it, Pcm2WavUtils wraps
 * it as WAV, and an ffmpeg command writes the final file. Each stage starts only from the previous
 * stage's onFinish. defaultPlanEntity is the plan being edited, and equalizerViewList mirrors its
 * bands in order. Because saveEqualizerPlan rebuilds the plan from those views, initSettingsList
 * must run before any save that follows a band change.
 */
package www.imxiaoyu.com.musiceditor.module.tool.equalizer;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvivel.common.base.adapter.XBaseRecViewHolder;
import com.syvivel.common.base.adapter.XRecyclerAdapter;
import com.syvivel.common.base.popup.EditorPopupWindow;
import com.syvivel.common.base.popup.MenuBottomPopup;
import com.syvivel.common.base.popup.ToastPopup;
import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.MusicTimeUtils;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.base.FFmpegBase;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.model.equalizer.entity.entity.EqualizerEntity;
import com.syvivel.tool.media.model.equalizer.entity.entity.EqualizerPlanEntity;
import com.syvivel.tool.media.model.equalizer.popup.CreateEqualizerPopupWindows;
import com.syvivel.tool.media.utils.MediaUtils;
import com.syvivel.tool.media.utils.ffmpeg.MusicCutUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppActivity;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.common.util.Pcm2WavUtils;
import www.imxiaoyu.com.musiceditor.core.ad.AdUtils;
import www.imxiaoyu.com.musiceditor.core.cache.TaskCache;
import www.imxiaoyu.com.musiceditor.core.cache.user.UserCache;
import www.imxiaoyu.com.musiceditor.core.event.base.BaseEvent;
import www.imxiaoyu.com.musiceditor.core.umeng.UMengUtils;
import www.imxiaoyu.com.musiceditor.core.utils.FFmpegUtils;
import www.imxiaoyu.com.musiceditor.module.file.file5.File5Activity;
import www.imxiaoyu.com.musiceditor.module.file.file5.entity.File5Entity;
import www.imxiaoyu.com.musiceditor.module.index.helper.AutoFormatHelper;
import www.imxiaoyu.com.musiceditor.module.index.helper.AutoNameHelper;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.MusicPlayPopupWindow;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.Percent2PopupWindow;
import www.imxiaoyu.com.musiceditor.module.member.MemberActivity;
import www.imxiaoyu.com.musiceditor.module.member.PointView;
import www.imxiaoyu.com.musiceditor.module.tool.equalizer.cache.EqualizerCache;
import www.imxiaoyu.com.musiceditor.module.tool.equalizer.utils.EqualizerUtils;
import www.imxiaoyu.com.musiceditor.module.tool.info.MusicInfo2Activity;

public class EqualizerActivity extends BaseAppActivity implements View.OnClickListener {

    /**
     * Track being edited. It stays null until one is chosen, and testPlay and save refuse to run
     * while it is empty.
     */
    private MusicEntity musicEntity;
    private TextView tvMusicName;
    private LinearLayout llySettings;
    private TextView tvTestPlay, tvTestStop;
    private SeekBar sbTestPlay;
    private RecyclerView rlvPlan;
    private XRecyclerAdapter<EqualizerPlanEntity> adapter;
    /**
     * Plan currently shown and edited. It is changed in place and written back to EqualizerCache
     * by its id in saveEqualizerPlan.
     */
    private EqualizerPlanEntity defaultPlanEntity;
    /**
     * One settings view per band, in the same order as defaultPlanEntity's band list. The change
     * listeners rely on that order because they capture each view's index.
     */
    private List<EqualizerSettingsView> equalizerViewList;
    /**
     * Progress popup created on first use and then shared by preview and export, so every stage's
     * callbacks dismiss the same instance.
     */
    private Percent2PopupWindow percent2PopupWindow;

    /**
     * Opens the screen without touching the cache, so onCreateActivity shows whatever track
     * EqualizerCache already holds.
     */
    public static void startThisActivity(Activity activity) {
        Intent intent = new Intent(activity, EqualizerActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 传入一个已经处理过的数据
     */
    public static void startThisActivity(Activity activity, MusicEntity musicEntity) {
        // The track travels through EqualizerCache rather than the Intent, and onCreateActivity
        // reads it back with getMusic.
        EqualizerCache.setMusic(musicEntity);
        Intent intent = new Intent(activity, EqualizerActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_equalizer;
    }

    @Override
    protected void initData() {
        // A null plan here makes initSettingsList show an error toast and leave the band area
        // empty.
        defaultPlanEntity = EqualizerCache.getSelectEqualizerPlan();

    }


    @Override
    protected void initView() {
        findView(R.id.lly_select_music, this);
        tvMusicName = findView(R.id.tv_music_name);
        findView(R.id.tv_save, this);
        findView(R.id.rly_music_info, this);
        findView(R.id.iv_test_play, this);
        findView(R.id.tv_add_plan, this);
        findView(R.id.tv_reset, this);
        findView(R.id.tv_empty, this);
        findView(R.id.tv_add_equalizer, this);

        llySettings = findView(R.id.lly_settings);
        sbTestPlay = findView(R.id.sb_test_play);
        tvTestPlay = findView(R.id.tv_test_play);
        tvTestStop = findView(R.id.tv_test_stop);
        rlvPlan = findView(R.id.rlv_plan);

        sbTestPlay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The seek bar position marks where the preview clip starts, and this label shows
                // that start time.
                tvTestPlay.setText(MusicTimeUtils.intToFfmpeg(seekBar.getProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * 添加方案
     */
    private void addPlan(){
        // Non-members are blocked once five plans exist. With five stored plans, the sixth request
        // opens the membership prompt instead of the name dialog.
        if (EqualizerCache.getEqualizerPlanList().size() >= 5 && !UserCache.getIsMember()){
            ToastPopup toastPopup = new ToastPopup(getActivity());
            toastPopup.setContent("非会员最多仅支持新建5组方案，请开通会员之后再添加");
            toastPopup.setOnClickRightListener("开会员", view -> {
                MemberActivity.startThisActivity(getActivity());
            });
            toastPopup.showForAlpha();
            return;
        }
        // The new plan is seeded with the current plan's band list and becomes the edited plan.
        // Both lists are then rebuilt so the new plan and its bands show up.
        inputName(s -> {
            defaultPlanEntity = EqualizerCache.addEqualizerPlanListById(
                    s
                    , defaultPlanEntity.getEqualizerList());
            initPlanList();
            initSettingsList();
        });
    }

    private void initPlanList(){
        // A new adapter is built on every call, so callers refresh the plan strip by calling this
        // method again rather than by updating the old adapter.
        rlvPlan.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new XRecyclerAdapter<EqualizerPlanEntity>(getActivity()) {
            @Override
            public int getItemLayoutId() {
                return R.layout.item_equalizer_plan;
            }

            @Override
            public void showItemView(XBaseRecViewHolder holder, EqualizerPlanEntity item, int position) {
                TextView tvTitle = holder.findView(R.id.tv_title);
                tvTitle.setText(item.getPlanName());
                tvTitle.setSelected(item.isSelect());
                tvTitle.setOnClickListener(v -> {
                    // The selection is stored in the cache first, and the list is then reloaded
                    // from the cache so each item's isSelect flag matches the new choice.
                    EqualizerCache.setSelectEqualizerPlan(item.getId());
                    defaultPlanEntity = item;

                    initSettingsList();
                    adapter.setData(EqualizerCache.getEqualizerPlanList());
                });
                tvTitle.setOnLongClickListener(v -> {
                    MenuBottomPopup menu = new MenuBottomPopup(getActivity());
                    menu.addMenu("修改名称", view -> {
                        inputName(s -> {
                            item.setPlanName(s);
                            // The renamed plan is written back under its id, and then the plan
                            // strip and the bands are rebuilt.
                            EqualizerCache.setEqualizerPlanListById(
                                    item.getId()
                                        , item);
                            initPlanList();
                            initSettingsList();
                        });
                    });
                    menu.addMenu("移除", view -> {
                        EqualizerCache.deleteEqualizerPlanListById(item.getId());
                        initPlanList();
                    });
                    menu.show();
                    return true;
                });
            }
        };
        rlvPlan.setAdapter(adapter);
        adapter.setData(EqualizerCache.getEqualizerPlanList());
    }

    private void initSettingsList() {
        // The views are cleared and equalizerViewList is replaced before the null check, so an
        // empty plan leaves no stale views behind.
        llySettings.removeAllViews();
        equalizerViewList = new ArrayList<>();
        if (XyObjUtils.isEmpty(defaultPlanEntity)) {
            ToastUtils.showToast(getActivity(), "未知错误");
            return;
        }

        for (int i = 0; i < defaultPlanEntity.getEqualizerList().size(); i++) {
            EqualizerSettingsView view = new EqualizerSettingsView(getActivity(), defaultPlanEntity.getEqualizerList().get(i));
            final int position = i;
            // An empty entity from a view means that band was deleted, and any other value
            // replaces the band at the same index. The list is rebuilt before saving because a
            // removal shifts the later indexes that the other listeners captured, and because
            // saveEqualizerPlan would otherwise write back the old set of views.
            view.setOnChangeListener(equalizerEntity -> {
                if (XyObjUtils.isEmpty(equalizerEntity)) {
                    defaultPlanEntity.getEqualizerList().remove(position);
                    initSettingsList();
                    saveEqualizerPlan();
                    return;
                }
                defaultPlanEntity.getEqualizerList().set(position, equalizerEntity);
                initSettingsList();
                saveEqualizerPlan();
            });
            equalizerViewList.add(view);
            llySettings.addView(view.getView());
        }
    }

    private void inputName(OnStringListener listener) {
        EditorPopupWindow editorPopupWindow = new EditorPopupWindow(getActivity());
        editorPopupWindow.setTitle("方案名称");
        editorPopupWindow.setOnClickRightListener(view -> {
            String str = editorPopupWindow.getEtContent().getText().toString();
            // An empty name or one longer than eight characters reopens the dialog. A
            // nine-character name is rejected, an eight-character one is accepted.
            if (StrUtils.isEmpty(str)) {
                ToastUtils.showToast(getActivity(), "名字不能为空");
                editorPopupWindow.showForAlpha();
                return;
            }
            if (str.length() > 8) {
                ToastUtils.showToast(getActivity(), "名字不能大于8个字");
                editorPopupWindow.showForAlpha();
                return;
            }
            // The listener runs only for a name that passed both checks.
            if (listener != null) {
                listener.callback(str);
            }
        });
        editorPopupWindow.showForAlpha();
    }

    /**
     * 播放处理后的pcm数据
     */
    private void playPcm(String pcmPath){
        if (XyObjUtils.isEmpty(percent2PopupWindow)){
            percent2PopupWindow = new Percent2PopupWindow(getActivity());
        }
        percent2PopupWindow.show();
        // Random UUID names keep repeated previews from overwriting each other's intermediate
        // files in the cache folder.
        String cachePath = MyPathConfig.getCachePath() + File.separator + UUID.randomUUID().toString() + ".pcm";
        String wavPath = MyPathConfig.getCachePath() + File.separator + UUID.randomUUID().toString() + ".wav";
        // 保存均衡器
        saveEqualizerPlan();

        // The PCM input comes from testPlay's cut step. The filtered output goes to cachePath and
        // is converted to wavPath only after filtering finishes.
        EqualizerUtils.eqByFile(new File(pcmPath), new File(cachePath),
                48000,
                defaultPlanEntity.getEqualizerList(),
                new OnFFmpegRunListener() {
                    @Override
                    public void onCancel() {
                        percent2PopupWindow.dismiss();
                    }

                    @Override
                    public void onError(String message) {
                        percent2PopupWindow.dismiss();
                        ToastUtils.showToast(getActivity(), message);
                    }

                    @Override
                    public void onFinish() {
                        percent2PopupWindow.dismiss();

                        // The conversion runs inside onFinish with the values 48000, 2 and 16, the
                        // same 48000 that was handed to the filter above.
                        Pcm2WavUtils pcm2WavUtils = new Pcm2WavUtils();
                        pcm2WavUtils.convertPcm2Wav(
                                cachePath
                                , wavPath
                                , 48000
                                , 2
                                , 16);

                        // 开始播放
                        MusicPlayPopupWindow musicPlayPopupWindow = new MusicPlayPopupWindow(getActivity());
                        // The preview plays the converted WAV in a new playback popup.
                        musicPlayPopupWindow.playByStr(wavPath, null);
                    }

                    @Override
                    public void progress(int percent, int duration) {
                        percent2PopupWindow.setPercent(percent, duration);
                    }
                });
    }

    /**
     * 保存音乐
     */
    private void save(String savePath){
        if (XyObjUtils.isEmpty(musicEntity)){
            ToastUtils.showToast(getActivity(), "请先导入音乐");
            return;
        }
        // Without a target path, AutoNameHelper proposes an mp3 name under the other-files folder
        // with an equalizer prefix, and save runs again with that name. Only the second pass
        // reaches the export chain.
        if (StrUtils.isEmpty(savePath)){
            AutoNameHelper autoNameHelper = new AutoNameHelper(getActivity());
            autoNameHelper.getAutoName(true
                    , MyPathConfig.getOtherPath()
                    , "均衡器_"
                    , musicEntity.getName()
                    , "mp3"
                    , s -> save(s));
            return;
        }

        if (XyObjUtils.isEmpty(percent2PopupWindow)){
            percent2PopupWindow = new Percent2PopupWindow(getActivity());
        }
        percent2PopupWindow.show();

        // 格式化为Pcm
        String cachePcmPath = MyPathConfig.getCachePath() + File.separator + UUID.randomUUID().toString() + ".pcm";
        UMengUtils.onTask("均衡器-开始");
        // The task stays registered until an error in any stage or until the final stage succeeds,
        // where TaskCache.removeTask is called.
        TaskCache.addTask(getActivity(), "均衡器");
        FFmpegUtils.formatMusicListToPcm(getActivity(), musicEntity
                , cachePcmPath
                , null
                , new OnFFmpegRunListener() {
                    @Override
                    public void onCancel() {
                        percent2PopupWindow.dismiss();
                    }

                    @Override
                    public void onError(String message) {
                        percent2PopupWindow.dismiss();
                        ToastUtils.showToast(getActivity(), message);
                        TaskCache.removeTask(getActivity());
                    }

                    @Override
                    public void onFinish() {
                        // 开始均衡器处理
                        saveByPcm(cachePcmPath, savePath);
                    }

                    @Override
                    public void progress(int percent, int duration) {
                        // Stage one of three fills the first third of the bar. With duration 100,
                        // percent 50 shows as 50 of 300.
                        percent2PopupWindow.setPercent(percent, duration * 3);
                    }
                });

    }

    /**
     * 将wav转换为mp3
     */
    private void saveByConverterToMp3(String pcmPath, String savePath){
        // The command reads the WAV and writes savePath. -y lets ffmpeg overwrite an existing
        // file, and ffmpeg picks the output format from the path's extension.
        List<String> cmdList = new ArrayList<>();
        cmdList.add("ffmpeg");
        cmdList.add("-i");
        cmdList.add(pcmPath);
        cmdList.add("-y");
        cmdList.add(savePath);

        // 获取input的文件的时长
        int duration = MediaUtils.getDurationByPath(pcmPath);

        FFmpegBase.runCmd(cmdList.toArray(new String[0]), duration, new OnFFmpegRunListener() {
            @Override
            public void onCancel() {
                percent2PopupWindow.dismiss();
            }

            @Override
            public void onError(String message) {
                percent2PopupWindow.dismiss();
                ToastUtils.showToast(getActivity(), message);
                TaskCache.removeTask(getActivity());
            }

            @Override
            public void onFinish() {
                percent2PopupWindow.dismiss();
                AutoFormatHelper autoFormatHelper = new AutoFormatHelper(getActivity());
                // The exported file is handed to AutoFormatHelper with the same path as both
                // source and target.
                autoFormatHelper.autoFormat("均衡器", savePath, savePath);
                UMengUtils.onTask("均衡器-成功");
                TaskCache.removeTask(getActivity());
            }

            @Override
            public void progress(int percent, int duration) {
                // Stage three fills the last third. With duration 100, percent 50 shows as 250 of
                // 300.
                percent2PopupWindow.setPercent(duration * 2 + percent, duration * 3);
            }
        });
    }

    /**
     * 将音乐转换pcm数据后进行均衡器处理
     */
    private void saveByPcm(String  pcmPath1, String savePath) {
        // Each run writes the filtered PCM and its WAV to fresh UUID-named cache files.
        String pcmPath2 = MyPathConfig.getCachePath() + File.separator + UUID.randomUUID().toString() + ".pcm";
        String wavPath = MyPathConfig.getCachePath() + File.separator + UUID.randomUUID().toString() + ".wav";

        // 均衡器处理数据
        EqualizerUtils.eqByFile(new File(pcmPath1), new File(pcmPath2),
                48000,
                saveEqualizerPlan(),
                new OnFFmpegRunListener() {
                    @Override
                    public void onCancel() {
                        percent2PopupWindow.dismiss();
                    }

                    @Override
                    public void onError(String message) {
                        percent2PopupWindow.dismiss();
                        ToastUtils.showToast(getActivity(), message);
                        TaskCache.removeTask(getActivity());
                    }

                    @Override
                    public void onFinish() {
                        Pcm2WavUtils pcm2WavUtils = new Pcm2WavUtils();
                        pcm2WavUtils.convertPcm2Wav(
                                pcmPath2
                                , wavPath
                                , 48000
                                , 2
                                , 16);

                        // Starts stage three once the WAV file exists, because the conversion
                        // above completes before this call.
                        saveByConverterToMp3(wavPath, savePath);
                    }

                    @Override
                    public void progress(int percent, int duration) {
                        ALog.e("第二个：indexFrame：{}：allFrame：{}", percent, duration);
                        // Stage two is offset by one duration into the middle third. With duration
                        // 100, percent 50 shows as 150 of 300. The stages line up only when they
                        // report similar totals.
                        percent2PopupWindow.setPercent(percent + duration, duration * 3);
                    }
                });

    }

    private void testPlay(){
        if (XyObjUtils.isEmpty(musicEntity)){
            ToastUtils.showToast(getActivity(), "请先导入音乐");
            return;
        }
        // 获取剩余时长
        int duration = sbTestPlay.getMax() - sbTestPlay.getProgress();
        if (duration < 5 * 1000){
            ToastUtils.showToast(getActivity(), "试听时间不能低于5秒");
            return;
        }
        // 最大只能15秒
        if (duration > 15 * 1000){
            duration = 15 * 1000;
        }

        // 将当前的音乐进行格式化为pcm，支持cut操作
        MusicCutUtils.cutToPcmByProgress(getActivity(), musicEntity
                , sbTestPlay.getProgress()
                , sbTestPlay.getProgress() + duration
                , MyPathConfig.getCachePath()
                , s -> {
                    playPcm(s);
                });

    }

    private void updateName() {
        if (musicEntity != null) {
            tvMusicName.setText(musicEntity.getName());
        }

        // 创建MediaPlayer对象
        MediaPlayer mediaPlayer = new MediaPlayer();

        // The player is prepared on the track's path and then dropped. A failed prepare is only
        // printed.
        try {
            mediaPlayer.setDataSource(musicEntity.getPath());
            mediaPlayer.prepare();// 进入准备,音频初始化，自动分配内存
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Release sits after the try so the player is freed whether or not prepare threw.
        mediaPlayer.release();
    }

    @Override
    public void onMainEvent(int code, Object obj) {
        if (code == BaseEvent.EVENT_GO_INDEX) {
            // Closes this screen when the event that returns to the index page is posted.
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_test_play:
                testPlay();
                break;
            case R.id.lly_select_music:
                //选择音频
                File5Activity.selectMusic(getActivity(), entity -> {
                    for (File5Entity e : entity) {
                        MusicEntity musicEntity = MediaUtils.initMusic(e.getPath());
                        if (XyObjUtils.isNotEmpty(musicEntity)){
                            setMusicEntity(musicEntity);
                            break;
                        }
                    }
                });
                break;
            case R.id.rly_music_info:
                if (musicEntity == null) {
                    return;
                }
                MusicInfo2Activity.startThisActivity(getActivity(), musicEntity);
                break;
            case R.id.tv_add_equalizer:
                // A new band is appended to the current plan, then the views are rebuilt and saved
                // in that order so the new view is included.
                new CreateEqualizerPopupWindows(getActivity()).show((frequency, gain) -> {
                    EqualizerEntity equalizerEntity = new EqualizerEntity(frequency, gain);
                    defaultPlanEntity.getEqualizerList().add(equalizerEntity);
                    initSettingsList();
                    saveEqualizerPlan();
                });
                break;
            case R.id.tv_add_plan:
                addPlan();
                break;
            case R.id.tv_empty:
                // 清空均衡器
                defaultPlanEntity.setEqualizerList(new ArrayList<>());
                initSettingsList();
                saveEqualizerPlan();
                break;
            case R.id.tv_reset:
                // 初始化默认的均衡器设置
                defaultPlanEntity.setEqualizerList(EqualizerEntity.getDefaultList());
                initSettingsList();
                saveEqualizerPlan();
                break;
            case R.id.tv_save:
                save(null);
                break;
        }
    }

    @Override
    protected void onCreateActivity() {
        initTitle("均衡器");
        setTitleBack();
        setTitleMore();
        // 展示广告
        AdUtils.showBannerAd(getActivity()
                , findView(R.id.rly_xm_ad)
                , findView(R.id.iv_ad_close)
                , 23);

        UMengUtils.onOpenTool("均衡器");

        // The track is restored from the cache, which startThisActivity may have filled. The bands
        // are built before the plan strip.
        setMusicEntity(EqualizerCache.getMusic());
        initSettingsList();
        initPlanList();
        if (!is16b9()){
            PointView.showNormalModel(getActivity(), findView(R.id.rly_point));
        }
    }

    private void setMusicEntity(MusicEntity musicEntity) {
         // The cache is updated even with a null track. A missing file only triggers a toast, and
         // the track is still kept.
         EqualizerCache.setMusic(musicEntity);
        if (XyObjUtils.isNotEmpty(musicEntity) && !MyFileUtils.isFile(musicEntity.getPath())) {
            ToastUtils.showToast(getActivity(), "文件不存在");
        }

        this.musicEntity = musicEntity;
        if (XyObjUtils.isEmpty(musicEntity)) {
            return;
        }
        updateName();
        // The seek range becomes the track's length. Progress resets to the start, and the end
        // label shows the full length.
        sbTestPlay.setMax(musicEntity.getTime());
        sbTestPlay.setProgress(0);
        tvTestStop.setText(MusicTimeUtils.intToFfmpeg(sbTestPlay.getMax()));
    }

    /**
     * 保存均衡器方案
     */
    public List<EqualizerEntity> saveEqualizerPlan() {
        // Reads the bands back from the views in display order, replaces the plan's list with
        // them, stores the plan by its id, and returns the same list for the filter to use.
        List<EqualizerEntity> equalizerEntities = new ArrayList<>();
        for (EqualizerSettingsView view : equalizerViewList) {
            equalizerEntities.add(view.getEqualizer());
        }
        defaultPlanEntity.setEqualizerList(equalizerEntities);
        EqualizerCache.setEqualizerPlanListById(defaultPlanEntity.getId(), defaultPlanEntity);
        return equalizerEntities;
    }
}
