/*
 * Screen controller for a music-merging tool. It keeps an ordered track list in a ComposeAdapter,
 * writes it back to ComposeCache after every add, remove or clear, and previews the tracks as one
 * continuous timeline through a seek bar and MusicPlayHelper. On save, doCompose validates the
 * list and asks AutoNameHelper for an output path, which it hands to startCompose; startCompose
 * then runs the merge for whichever mode check box is ticked and passes the result to
 * AutoFormatHelper. initAdapter needs composeRlv, which initView assigns, and the timeline fields
 * and seek bar use the same units as MusicEntity.getTime().
 */
package www.imxiaoyu.com.musiceditor.module.tool.compose;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvivel.common.base.popup.ToastPopup;
import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.DateUtil;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.utils.MediaUtils;
import com.syvivel.tool.media.utils.ffmpeg.MusicComposeByNormalUtils;
import com.syvivel.tool.media.utils.ffmpeg.MusicComposeByStabilizeUtils;
import com.syvivel.tool.media.utils.ffmpeg.MusicSpliceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppView;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.common.util.music.ComposeMusicUtils;
import www.imxiaoyu.com.musiceditor.core.ad.AdUtils;
import www.imxiaoyu.com.musiceditor.core.cache.ComposeCache;
import www.imxiaoyu.com.musiceditor.core.cache.SettingsCache;
import www.imxiaoyu.com.musiceditor.core.cache.TaskCache;
import www.imxiaoyu.com.musiceditor.core.umeng.UMengUtils;
import www.imxiaoyu.com.musiceditor.core.utils.FFmpegUtils;
import www.imxiaoyu.com.musiceditor.module.file.file5.File5Activity;
import www.imxiaoyu.com.musiceditor.module.file.file5.entity.File5Entity;
import www.imxiaoyu.com.musiceditor.module.index.adapter.ComposeAdapter;
import www.imxiaoyu.com.musiceditor.module.index.helper.AutoFormatHelper;
import www.imxiaoyu.com.musiceditor.module.index.helper.AutoNameHelper;
import www.imxiaoyu.com.musiceditor.module.index.helper.MusicPlayHelper;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.CreateSpacePopupWindow;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.HelpPopupWindow;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.Percent2PopupWindow;

/**
 * 音乐合成器
 */

public class ComposeView extends BaseAppView {

    /**
     * playTime is the position on the joined timeline, not inside one track; maxTime mirrors the
     * seek bar maximum set by updateMusicTime.
     */
    private int playTime = 0,
            maxTime = 0;

    private TextView tvShow;            // 提示信息
    private SeekBar playSb;             // 进度条
    private LinearLayout llyFadeSettings;  // 合成设置
    private EditText etFadeTime;    // 衔接时间输入
    private RecyclerView composeRlv;    // 合成列表
    private TextView composeTotalTv,    // 音乐总长度
            composePlayTv;              // 音乐当前播放进度
    private Button playBtn;         // 播放
    private Button pauseBtn;        // 暂停
    private CheckBox cbFade,        // 淡入淡出模式选择
            cbSmooth,               // 无卡顿模式选择
            cbFast,                 // 无损模式选择
            cbNormal;               // 正常合成模式选择
    private ComposeAdapter composeAdapter;  // 音乐适配器
    private Percent2PopupWindow percent2PopupWindow;
    private int all;

    public ComposeView(Activity activity, View view) {
        super(activity, view);
    }


    @Override
    protected void onCreateView() {
        // 获取广告
        AdUtils.showBannerAd(getActivity(), findView(R.id.rly_xm_ad), findView(R.id.iv_ad_close), 1);
        // 初始化适配器
        initAdapter();
        // 初始化合成方式
        getView().post(() -> {
            // The restored mode also goes back into ComposeCache, because setComposeType always
            // persists what it applies.
            setComposeType(ComposeCache.getComposeType(getActivity()));
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_compose;
    }

    @Override
    protected void initView() {
        tvShow = findView(R.id.tv_show);
        llyFadeSettings = findView(R.id.lly_fade_settings);
        etFadeTime = findView(R.id.et_fade_time);

        // Passing this makes the view the click listener, and each check box shares an onClick
        // case with its surrounding row.
        cbFade = findView(R.id.cb_fade_in, this);
        cbFast = findView(R.id.cb_fast, this);
        cbSmooth = findView(R.id.cb_smooth, this);
        cbNormal = findView(R.id.cb_normal, this);
        findView(R.id.rly_fade_in, this);
        findView(R.id.rly_normal, this);
        findView(R.id.rly_fast, this);
        findView(R.id.rly_smooth, this);
        findView(R.id.tv_batch_trans, this);
        findView(R.id.tv_space, this);

        composeTotalTv = findView(R.id.compose_total_tv);
        composePlayTv = findView(R.id.compose_play_tv);
        composeRlv = findView(R.id.compose_rlv);

        // 增加淡入淡出说明
        findView(R.id.lly_fade_toast, v -> {
            HelpPopupWindow helpPopupWindow = new HelpPopupWindow(getActivity());
            helpPopupWindow.setTitle("淡入淡出模式说明");
            helpPopupWindow.setContent("    1、淡入淡出模式主要是让音乐在切换的时候有一个淡入淡出的效果，听起来更加的平顺，不突兀。\n" +
                    "    2、衔接时间，是淡入淡出衔接的时候持续的时间长度，建议设置为3秒。\n" +
                    "    3、由于两个片段衔接的地方会有重叠，所以合成后的音乐总长度会比预期要短一些\n" +
                    "    误差时间=（片段个数-1）*衔接时间");
            helpPopupWindow.showForAlpha();
        });

        // Each picked file is parsed by MediaUtils.initMusic, and files it cannot turn into a
        // non-empty entity are skipped silently. Accepted files are appended one at a time, so the
        // cache is rewritten once per file.
        findView(R.id.lly_select_music, v -> File5Activity.selectMusic(getActivity(), entities -> {
            for (File5Entity entity : entities) {
                MusicEntity music = MediaUtils.initMusic(entity.getPath());
                if (XyObjUtils.isNotEmpty(music)) {
                    addComposeMusic(music);
                }
            }
        }));

        playSb = findView(R.id.compose_play_sb);
        // Dragging pauses playback and releasing seeks through setPlaySb. onProgressChanged is
        // empty, so progress set from code by updateComposePlayTime never triggers a seek.
        playSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                MusicPlayHelper.pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setPlaySb();
            }
        });

        playBtn = findView(R.id.compose_play_btn, this);
        pauseBtn = findView(R.id.compose_stop_btn, this);

        findView(R.id.tv_save, this);

        // 获取淡入淡出模式的衔接时间
        etFadeTime.setText(String.valueOf(SettingsCache.getFadeTime()));
    }


    /**
     * 增加一首音乐
     * @param item 音乐
     */
    public void addComposeMusic(MusicEntity item) {
        // A null entry is ignored, leaving the list, cache and totals unchanged.
        if (item == null) {
            return;
        }
        composeAdapter.addElement(item);
        // The whole list is persisted after every change, so a reopened screen reloads it in
        // initAdapter.
        ComposeCache.setCompose(getActivity(), composeAdapter.getDataSource());
        updateMusicTime();
    }



    /**
     * 合成
     */
    private void doCompose() {
        // The fade time is clamped and stored before any validation, so it is saved even when the
        // merge is refused below.
        saveFadeTime();

        // 判断是否为空
        if (isMusicEmpty()) {
            ToastUtils.showToast(getActivity(), getString(R.string.toast_085));
            return;
        }

        // 至少有2首音乐
        if (composeAdapter.getDataSize() < 2) {
            ToastUtils.showToast(getActivity(), getString(R.string.toast_086));
            return;
        }

        // 判断是否有异常音乐
        for (int i = 0; i < composeAdapter.getDataSize(); i ++) {
            final MusicEntity musicEntity = composeAdapter.getDataSource().get(i);

            if (!MyFileUtils.isFile(musicEntity.getPath())) {
                ToastPopup toastPopup = new ToastPopup(getActivity());
                toastPopup.setContent("音乐错误", StrUtils.format("您的第{}首音乐《{}》源文件不存在，请点击下方的'移除并重试'按钮，移除错误音乐并再次合成。", i+1, musicEntity.getName()));

                final int index = i;
                toastPopup.setOnClickRightListener("移除并重试", v -> {
                    composeAdapter.removeElement(index);
                    doCompose();
                });
                toastPopup.show();
                return;
            }

        }

        // 获取保存名字并保存
        AutoNameHelper autoNameHelper = new AutoNameHelper(getActivity());
        // 以第一首歌曲名字为准
        autoNameHelper.getAutoName(MyPathConfig.getSplicePath(), "",
                composeAdapter.getDataSource().get(0).getName(), "mp3", this::startCompose);
    }


    /**
     * 初始化适配器
     */
    private void initAdapter() {
        // transList calls this method again, so each call builds a new adapter, registers its
        // listeners afresh and reloads the list from ComposeCache.
        composeRlv.setLayoutManager(new LinearLayoutManager(getActivity()));
        composeAdapter = new ComposeAdapter(getActivity());
        composeRlv.setAdapter(composeAdapter);

        // 清空列表
        composeAdapter.setOnClearListListener((v) -> {
            MusicPlayHelper.pause();
            composeAdapter.clearData();
            updateMusicTime();
            ComposeCache.setCompose(getActivity(), composeAdapter.getDataSource());
        });

        // 播放其他歌曲
        composeAdapter.setOnPlayPositionListener((nowTime) -> {
            // 如果正在播放中，则更新播放时间
            if (MusicPlayHelper.isPlay())
                updateComposePlayTime(composeAdapter.getNowPosition(), nowTime);
            updatePlayBtnStatus();
        });

        // 移除本行
        composeAdapter.setRemoveListener((view) -> {
            updateMusicTime();
            ComposeCache.setCompose(getActivity(), composeAdapter.getDataSource());
        });

        // 获取缓存的歌曲列表
        List<MusicEntity> list = ComposeCache.getCompose(getActivity());

        // The cached list becomes the data set, and updateMusicTime then derives the total length
        // and seek bar range from it.
        composeAdapter.setData(list);
        updateMusicTime();

        // 设置拖动事件
        composeAdapter.touchHelper.attachToRecyclerView(composeRlv);
    }


    // 点击事件
    @Override
    public void onClick(View v) {
        // Mode numbers match setComposeType and ComposeCache: 1 normal, 2 lossless, 3 fade in/out,
        // 4 no-stutter.
        switch (v.getId()) {
            case R.id.cb_fade_in:
            case R.id.rly_fade_in:
                setComposeType(3);
                break;
            case R.id.cb_fast:
            case R.id.rly_fast:
                setComposeType(2);
                break;
            case R.id.cb_normal:
            case R.id.rly_normal:
                setComposeType(1);
                break;
            case R.id.cb_smooth:
            case R.id.rly_smooth:
                setComposeType(4);
                break;
            case R.id.compose_play_btn: // 播放
                // 提示无播放音乐
                if (isMusicEmpty()) {
                    ToastUtils.showToast(getActivity(), getString(R.string.toast_085));
                    break;
                }

                // Play always starts from the seek bar position through setPlaySb rather than
                // resuming the player's own position.
                setPlaySb();
                break;
            case R.id.compose_stop_btn: // 暂停
                // 提示无音乐了
                if (isMusicEmpty()) {
                    ToastUtils.showToast(getActivity(), getString(R.string.toast_085));
                    break;
                }

                MusicPlayHelper.pause();
                updatePlayBtnStatus();
                break;
            case R.id.tv_batch_trans: // 批量转换格式
                transList();
                break;
            case R.id.tv_save:  // 保存
                doCompose();
                break;
            case R.id.tv_space: // 加入空白
                // The entry returned by the popup is appended like any picked track.
                CreateSpacePopupWindow createSpacePopupWindow = new CreateSpacePopupWindow(getActivity());
                createSpacePopupWindow.setOnMusicListener( musicEntity -> {
                    if (musicEntity != null)
                        addComposeMusic(musicEntity);
                });
                createSpacePopupWindow.showForAlpha();
                break;
        }
    }




    /**
     * 设置进度条，然后音乐播放到进度条位置
     */
    private void setPlaySb() {
        if (isMusicEmpty()) {
            ToastUtils.showToast(getActivity(), getString(R.string.toast_085));
            return;
        }

        // 查找音乐进度条所在的位置
        int playTime = playSb.getProgress();
        // The field keeps the full timeline position, while the local copy is reduced to an offset
        // inside one track.
        this.playTime = playTime;

        int position = 0;
        // 遍历更新位置
        for (int i = 0; i < composeAdapter.getDataSize(); i ++) {
            int musicTime = composeAdapter.getDataSource().get(i).getTime();
            // 如果这首歌的时长比播放时长长的话，说明播放时长是在这首歌上面
            if (musicTime >= playTime) {
                position = i;
                break;
            }
            // 否则就把播放时长削减掉这首歌的时长
            playTime -= composeAdapter.getDataSource().get(i).getTime();
        }

        // 播放那首歌
        MusicPlayHelper.initMusic(composeAdapter.getDataSource().get(position).getPath());
        composeAdapter.setNowPosition(position);
        MusicPlayHelper.start();
        MusicPlayHelper.seekTo(playTime);
        composeAdapter.notifyDataSetChanged();

        // 更新按钮状态
        updatePlayBtnStatus();
    }



    /**
     * All four boxes are cleared and the fade settings hidden before one is ticked, so at most one
     * mode is shown. A type outside 1–4 leaves every box unchecked, and startCompose then runs no
     * branch because each branch is gated by a box.
     */
    private void setComposeType(int type) {
        ComposeCache.setComposeType(getActivity(), type);
        cbFade.setChecked(false);
        cbFast.setChecked(false);
        cbNormal.setChecked(false);
        cbSmooth.setChecked(false);
        llyFadeSettings.setVisibility(View.GONE);
        switch (type) {
            case 1:         // 正常模式
                cbNormal.setChecked(true);
                break;
            case 2:         // 无损模式
                cbFast.setChecked(true);
                break;
            case 3:         // 淡入淡出
                cbFade.setChecked(true);
                llyFadeSettings.setVisibility(View.VISIBLE);
                break;
            case 4:         // 无卡顿
                cbSmooth.setChecked(true);
                break;
        }
    }




    /**
     * 是否列表为空
     */
    private boolean isMusicEmpty() {
        // The list counts as empty when the adapter reports no items.
        return composeAdapter.getItemCount() == 0;
    }



    /**
     * 保存淡入淡出的衔接时间设置
     */
    public void saveFadeTime() {
        // 读取衔接时间
        int time = 2;
        try {
            time = Integer.parseInt(etFadeTime.getText().toString());
        } catch (Exception e) {
        }
        if (time < 2) {
            time = 2;
        }
        // 最大6秒
        if (time > 6) {
            time = 6;
        }
        SettingsCache.setFadeTime(time);
    }


    /**
     * 开始合成
     * @param output 路径
     */
    private void startCompose(String output) {
        // setComposeType leaves at most one box checked, so at most one of these independent
        // branches starts a merge.
        try {
            // 无损模式
            if (cbFast.isChecked()) {
                // 读取所有音乐内容，如果有后缀不一样的，直接退出
                String type = MyFileUtils.getPrefix(composeAdapter.getDataSource().get(0).getPath()).toLowerCase();
                for (int i = 1; i < composeAdapter.getItemCount(); i++) {
                    if (!type.equals(MyFileUtils.getPrefix(composeAdapter.getDataSource().get(i).getPath()).toLowerCase())) {
                        ToastUtils.showToast(getActivity(), StrUtils.get(R.string.toast_166));
                        return;
                    }
                }

                final List<String> musicList = new ArrayList<>();
                // toleranceTime accumulates the input lengths, which is the length the joined file
                // should have.
                int toleranceTime = 0;

                // 读取所有音乐路径
                for (int i = 0; i < composeAdapter.getItemCount(); i++) {
                    toleranceTime += composeAdapter.getDataSource().get(i).getTime();
                    musicList.add(composeAdapter.getDataSource().get(i).getPath());
                }

                UMengUtils.onTask("合成-无损模式-开始");

                // 显示合成缓存
                TaskCache.addTask(getActivity(), "合成");

                // The raw join goes to a randomly named cache file that keeps the source
                // extension; AutoFormatHelper then produces the final output from it.
                final String tmpOutput = MyPathConfig.getCachePath() + "/" + UUID.randomUUID().toString() + "." + type;
                final int finalToleranceTime = toleranceTime;
                // run performs the concatenation, and finish checks the result against the
                // expected length.
                XyObservable.addTask(new XyCallBack()
                {

                    @Override
                    public void run() {
                        ComposeMusicUtils.musicComposeFast(musicList, tmpOutput);
                    }

                    @Override
                    public void finish(String str) {
                        MusicEntity entity = MediaUtils.initMusic(tmpOutput);
                        // The allowed gap is 1500 per track. For 4 tracks summing 60000, maxDiff
                        // is 6000, so a 58500 result (gap 1500) passes. An unreadable result is
                        // given a gap of exactly maxDiff, and because the test is strict it fails.
                        int maxDiff = composeAdapter.getItemCount() * 1500;
                        int time = entity == null ? maxDiff : entity.getTime() - finalToleranceTime;
                        if (time < 0) time *= -1;

                        // The task marker is cleared before the branch, so both success and
                        // failure remove it.
                        TaskCache.removeTask(getActivity());

                        // 合成成功，赋予一个误差值
                        if (time < maxDiff) {
                            UMengUtils.onTask("合成-无损模式-结束");
                            // 进行格式化
                            AutoFormatHelper autoFormatHelper = new AutoFormatHelper(getActivity());
                            autoFormatHelper.autoFormat(StrUtils.get(R.string.btn_024), tmpOutput, output);
                        } else {
                            UMengUtils.onTask("合成-无损模式-失败");
                            ToastPopup toastPopup = new ToastPopup(getActivity());
                            toastPopup.setContent("检测到无损合成失败，请使用其他合成模式合成。");
                            toastPopup.show();
                        }
                    }

                });
            }

            // 正常模式
            if (cbNormal.isChecked()) {
                UMengUtils.onTask("合成-正常模式-开始");
                // The callback gets the produced file path, which is then reformatted in place
                // because input and output are the same path.
                MusicComposeByNormalUtils.compose(getActivity(), composeAdapter.getDataSource(), output, MyPathConfig.getCachePath(), (musicPath) -> {
                    // 进行格式化
                    AutoFormatHelper autoFormatHelper = new AutoFormatHelper(getActivity());
                    autoFormatHelper.autoFormat(StrUtils.get(R.string.btn_024), musicPath, musicPath);

                    UMengUtils.onTask("合成-正常模式-成功");
                    TaskCache.removeTask(getActivity());
                });
            }

            // 无卡模式
            if (cbSmooth.isChecked()) {
                ALog.e("开始，无卡顿模式");
                UMengUtils.onTask("合成-无卡顿模式-开始");
                MusicComposeByStabilizeUtils.compose(getActivity(), composeAdapter.getDataSource(), output, MyPathConfig.getCachePath(), (musicPath) -> {
                    // 进行格式化
                    AutoFormatHelper autoFormatHelper = new AutoFormatHelper(getActivity());
                    autoFormatHelper.autoFormat(StrUtils.get(R.string.btn_024), musicPath, musicPath);

                    UMengUtils.onTask("合成-无卡顿模式-成功");
                    TaskCache.removeTask(getActivity());
                });
            }

            // 淡入淡出模式
            if (cbFade.isChecked()) {
                ALog.e("淡入淡出模式");
                UMengUtils.onTask("合成-淡入淡出模式-开始");

                // The task is registered before the fade time is checked, so the invalid-input
                // path removes it again before returning.
                TaskCache.addTask(getActivity(), "合成");

                int time = 0;
                try {
                    // 读取衔接时间
                    time = Integer.parseInt(etFadeTime.getText().toString());
                } catch (Exception e) {
                }
                // This branch parses the text field again with its own accepted range of 1–6,
                // rather than reading the value saveFadeTime stored.
                if (time < 1 || time > 6) {
                    ToastUtils.showToast(getActivity(), "衔接时间仅支持1-6秒，请输入正确的衔接时间");
                    TaskCache.removeTask(getActivity());
                    return;
                }
                // The junction length is passed multiplied by 1000, so an entry of 3 becomes 3000.
                MusicSpliceUtils.spliceByFade(getActivity(), composeAdapter.getDataSource(), output, MyPathConfig.getCachePath(), time * 1000, (musicPath) -> {
                    // 进行格式化
                    AutoFormatHelper autoFormatHelper = new AutoFormatHelper(getActivity());
                    autoFormatHelper.autoFormat(StrUtils.get(R.string.btn_024), musicPath, musicPath);
                    TaskCache.removeTask(getActivity());
                });
            }
        } catch (Exception e) {
            // Only exceptions thrown while starting a merge reach this handler; code inside
            // callbacks that run later is outside this try.
            ToastUtils.showToast(getActivity(), getString(R.string.toast_089));
            e.printStackTrace();
        }
    }





    /**
     * 批量格式化
     */
    private void transList() {
        // An empty list starts no conversion.
        if (composeAdapter.getDataSize() <= 0) {
            return;
        }

        UMengUtils.onOpenTool("合成器-格式化");

        List<MusicEntity> nowList = composeAdapter.getDataSource();
        // Converted paths are parsed again, unreadable ones are dropped, and the new list is
        // cached; initAdapter then rebuilds the adapter from that cache.
        FFmpegUtils.batchFormatMusic(getActivity(), nowList, (resultList) -> {
            // 读取歌曲数据
            List<MusicEntity> list = new ArrayList<>();
            for (int i = 0; i < resultList.size(); i++) {
                MusicEntity music = MediaUtils.initMusic(resultList.get(i));
                if (XyObjUtils.isNotEmpty(music)) {
                    list.add(music);
                }
            }

            ComposeCache.setCompose(getActivity(), list);

            // 再次初始化适配器
            initAdapter();
        });
    }



    /**
     * 更新合成音乐时间
     * @position 大项
     * @nowTime 已播放时间
     */
    private void updateComposePlayTime(int position, int nowTime) {
        // 先获取总时长
        int playTime = nowTime + getTotalTime(position);
        this.playTime = playTime;
        composePlayTv.setText(DateUtil.int2mmss(playTime));
        playSb.setProgress(playTime);
    }


    /**
     * 更新音乐时间
     */
    private void updateMusicTime() {
        // 播放时间
        composePlayTv.setText(DateUtil.int2mmss(0));

        // 填写总时长
        int maxTime = getTotalTime(composeAdapter.getDataSize());
        this.maxTime = maxTime;
        composeTotalTv.setText(DateUtil.int2mmss(maxTime));
        playSb.setMax(maxTime);
        playSb.setProgress(0);
        // 如果无歌曲在合成列表里面了，显示提示文字
        if (composeAdapter.getDataSize() <= 0) {
            // The hint text shows only while the list is empty.
            tvShow.setVisibility(View.VISIBLE);
        }else {
            tvShow.setVisibility(View.GONE);
        }
    }




    /**
     * 获取某行歌曲前面的歌曲总时长
     * @param position 大项
     */
    private int getTotalTime(int position) {
        // Only tracks before position are summed, so position 0 gives 0 and the size gives the
        // whole length.
        int time = 0;
        for (int i = 0; i < position; i++) {
            time += composeAdapter.getDataSource().get(i).getTime();
        }
        return time;
    }

    /**
     * 更新播放按钮状态
     */
    private void updatePlayBtnStatus() {
        // Exactly one of the play and pause buttons is visible, chosen by MusicPlayHelper.isPlay.
        if (MusicPlayHelper.isPlay()) {
            pauseBtn.setVisibility(View.VISIBLE);
            playBtn.setVisibility(View.GONE);
        }else {
            pauseBtn.setVisibility(View.GONE);
            playBtn.setVisibility(View.VISIBLE);
        }
    }

    public List<MusicEntity> getMusicList() {
        return composeAdapter.getDataSource();
    }


    /**
     * The contract reports a row moved from one index to another and a row dismissed at an index.
     */
    public interface ItemTouchHelperAdapter {
        /**
         * 移动
         * @param fromPosition
         * @param toPosition
         */
        void onItemMove(int fromPosition, int toPosition);

        /**
         * 移除
         * @param position
         */
        void onItemDismiss(int position);
    }
}
