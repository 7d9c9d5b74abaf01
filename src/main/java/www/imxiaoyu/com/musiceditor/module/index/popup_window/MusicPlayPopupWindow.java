/*
 * Shows a playback popup for one audio file or a list of them, drives the shared MusicPlayHelper
 * player and mirrors its state in a seek bar, time labels and a play/pause icon. Callers enter
 * through playByEntity or playByFile, which reduce their items to paths, or call playByStr
 * directly. playByStr stores the list, builds a navigation history and calls musicPlay before
 * showing the popup. musicPlay loads and starts one path and installs progress and completion
 * listeners; what happens on completion depends on the play mode saved in SettingsCache. playNext
 * and playLast move playIndex through playHistoryList, switchModel rebuilds that history when the
 * mode changes, and dismissing the popup stops playback.
 */
package www.imxiaoyu.com.musiceditor.module.index.popup_window;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syvivel.common.base.popup.BasePopup;
import com.syvivel.common.base.popup.ToastPopup;
import com.syvivel.common.utils.DateUtil;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.utils.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.impl.OnPlayPositionListener;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.core.cache.SettingsCache;
import www.imxiaoyu.com.musiceditor.core.emun.PlayModelEnum;
import www.imxiaoyu.com.musiceditor.module.index.helper.MusicPlayHelper;
import www.imxiaoyu.com.musiceditor.module.tool.separate.SeparateActivity;

/**
 * playIndex is meant to point at the current track's entry in playHistoryList. In non-random modes
 * the history is a copy of musicList. In random mode it starts from the current track and grows at
 * either end as new random picks are added.
 */
public class MusicPlayPopupWindow extends BasePopup {

    /**
     * Set by playByStr and updated by musicPlay, so it follows the track that is playing after
     * next/last.
     */
    private String musicPath;
    /** 音乐列表 */
    private List<String> musicList = new ArrayList<>();
    /** 播放列表 */
    private List<String> playHistoryList = new ArrayList<>();
    /** 当前播放歌曲下标 */
    private int playIndex = 0;

    private TextView tvPlayTime, tvTotalTime, tvPath;
    private ImageView ivSwitchModel, ivPlayLast, ivPlay, ivPlayNext;
    private SeekBar sbMusic;

    public MusicPlayPopupWindow(Activity context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_music_play;
    }

    @Override
    protected void initView() {
        tvPlayTime = findView(R.id.tv_play_time);
        ivSwitchModel = findView(R.id.iv_switch_model, this);
        tvTotalTime = findView(R.id.tv_total_time);
        tvPath = findView(R.id.tv_path, this);
        ivPlayLast = findView(R.id.iv_play_last, this);
        ivPlayNext = findView(R.id.iv_play_next, this);
        sbMusic = findView(R.id.sb_music);
        ivPlay = findView(R.id.iv_play, this);
        findView(R.id.lly_content, this);
        findView(R.id.rly_bg, this);
        findView(R.id.c_bg, this);

        // onProgressChanged fires both when the user drags and when the position listener set in
        // musicPlay moves the bar, so the elapsed-time label follows playback as well as dragging.
        sbMusic.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvPlayTime.setText(DateUtil.int2mmss(sbMusic.getProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seek to the position where the thumb was released, then apply the player's
                // current play/pause state again, so a drag neither resumes a paused track nor
                // pauses a playing one.
                MusicPlayHelper.seekTo(sbMusic.getProgress());
                if (MusicPlayHelper.isPlay()) {
                    MusicPlayHelper.start();
                } else {
                    MusicPlayHelper.pause();
                }
                updateIvPlay();
            }
        });

        // Runs after the views are bound, because setModel writes the mode icon into
        // ivSwitchModel.
        onCreatePopupWindow();
    }

    /**
     * 创建Popup
     */
    private void onCreatePopupWindow() {
        // Every dismissal stops the shared player, including the one triggered by a tap on rly_bg.
        setOnDismissListener(() -> MusicPlayHelper.stop());
        // Applies the saved mode again so the mode icon matches it when the popup opens.
        setModel(SettingsCache.getPlayModel());
    }

    /**
     * 复制链接
     */
    private void copyUrl() {
        ToastPopup popup = new ToastPopup(getActivity());
        // The dialog shows the path with the internal storage root replaced by a readable label,
        // while the copy action below puts the full path on the clipboard.
        popup.setContent("完整路径", musicPath.replaceAll(MyPathConfig.sdInternalPath(), "手机内存"));;
        // The copy button is only attached on API 23 (M) and above; on older versions the dialog
        // only shows the path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            popup.setOnClickRightListener("复制", v -> {
                // 创建一个ClipData对象，用来存放要复制到剪切板的文本
                ClipData clipData = ClipData.newPlainText("文件路径", musicPath);
                // 把该ClipData添加到ClipboardManager中
                ClipboardManager clipboardManager = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setPrimaryClip(clipData);
                ToastUtils.showToast(getActivity(), "已复制到粘贴板");
            });
        }
        popup.showForAlpha();
    }

    /**
     * 音乐播放
     */
    public void musicPlay(String path) {
        // Empty paths, and local paths that are not files, are rejected with a toast before the
        // player is touched. Paths starting with http skip the file check and go to the player as
        // they are.
        if (StrUtils.isEmpty(path)) {
            ToastUtils.showToast(getActivity(), "播放失败，文件不存在");
            return;
        }
        if (!path.startsWith("http")) {
            if (!MyFileUtils.isFile(path)) {
                ToastUtils.showToast(getActivity(), "播放失败，文件不存在");
                return;
            }
        }
        // musicPath is updated before playback starts, so getRandom, copyUrl and switchModel see
        // the track that is now playing.
        musicPath = path;
        MusicPlayHelper.initMusic(path);
        MusicPlayHelper.start();
        updateIvPlay();
        String name = new File(path).getName();
        tvPath.setText(name);
        // The bar's max is the duration of the track just loaded, and the position listener below
        // moves the same bar as playback advances.
        sbMusic.setMax(MusicPlayHelper.getDuration());
        tvTotalTime.setText(DateUtil.int2mmss(MusicPlayHelper.getDuration()));
        MusicPlayHelper.setPlayPositionListener(new OnPlayPositionListener() {
            @Override
            public void position(int position) {
                sbMusic.setProgress(position);
            }
        });
        // The mode is read when the track completes, not when it started. No-repeat rewinds and
        // pauses, single-repeat calls musicPlay again with the path captured by this call, and
        // list and random both go through playNext.
        MusicPlayHelper.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (SettingsCache.getPlayModel() == PlayModelEnum.NOT.getType()) {
                    MusicPlayHelper.seekTo(0);
                    MusicPlayHelper.pause();
                    ivPlay.setImageResource(R.drawable.ic_test_play);
                } else if (SettingsCache.getPlayModel() == PlayModelEnum.ONE.getType()) {
                    musicPlay(path);
                } else {
                    playNext();
                }
            }
        });
    }

    /**
     * 查看音乐
     */
    public void playByEntity(String musicPath, List<MusicEntity> musicList) {
        // Null entities are skipped and a null list becomes an empty one; playByStr then turns an
        // empty list into a list holding only musicPath.
        List<String> musicPathList = new ArrayList<>();
        if (musicList != null) {
            for (MusicEntity musicEntity : musicList) {
                if (musicEntity == null) {
                    continue;
                }
                musicPathList.add(musicEntity.getPath());
            }
        }
        playByStr(musicPath, musicPathList);
    }
    /**
     * Same reduction as playByEntity, using each File's path and skipping null entries.
     */
    public void playByFile(String musicPath, List<File> musicList) {
        List<String> _musicList = new ArrayList<>();
        if (musicList != null) {
            for (File file : musicList) {
                if (file == null) {
                    continue;
                }
                _musicList.add(file.getPath());
            }
        }
        playByStr(musicPath, _musicList);
    }
    /**
     * The list and path are stored before validation, so even a call that is rejected replaces
     * both.
     */
    public void playByStr(String musicPath, List<String> musicList) {
        this.musicList = musicList;
        this.musicPath = musicPath;
        if (StrUtils.isEmpty(musicPath)) {
            ToastUtils.showToast(getActivity(), "播放失败，文件不存在");
            return;
        }

        if (!musicPath.startsWith("http")) {
            if (!MyFileUtils.isFile(musicPath)) {
                // A local path that no longer exists is removed from the media library as well as
                // being rejected.
                MediaUtils.removeMediaLibrary(getActivity(), musicPath);
                ToastUtils.showToast(getActivity(), "播放失败，文件不存在");
                return;
            }
        }

        // With no list, the single track becomes the whole list, which then hides the next, last
        // and mode buttons below.
        if (XyObjUtils.isEmpty(this.musicList)) {
            this.musicList = new ArrayList<>();
            this.musicList.add(musicPath);
        }

        // The history starts as a copy of the list whatever the saved mode is. So in random mode,
        // next first steps through the list in order and only appends random picks once the end is
        // reached, until switchModel resets the history.
        playHistoryList = new ArrayList<>();
        playHistoryList.addAll(this.musicList);
        if (this.musicList.size() <= 1) {
            hideBtn();
        } else {
            showBtn();
        }

        musicPlay(musicPath);

        // playIndex becomes the first position of musicPath in the history; if the path appears
        // more than once, the earliest position wins.
        for (int i = 0; i < playHistoryList.size(); i++) {
            if (Objects.equals(playHistoryList.get(i), musicPath)) {
                playIndex = i;
                break;
            }
        }

        // 展示 Popup
        showForAlpha();
    }

    /**
     * 更新播放按钮
     */
    private void updateIvPlay() {
        if (MusicPlayHelper.isPlay()) {
            ivPlay.setImageResource(R.drawable.ic_test_pause);
        } else {
            ivPlay.setImageResource(R.drawable.ic_test_play);
        }
    }

    /**
     * 显示播放按钮
     */
    private void showBtn() {
        ivSwitchModel.setVisibility(View.VISIBLE);
        ivPlayLast.setVisibility(View.VISIBLE);
        ivPlayNext.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏播放按钮
     */
    private void hideBtn() {
        ivSwitchModel.setVisibility(View.GONE);
        ivPlayLast.setVisibility(View.GONE);
        ivPlayNext.setVisibility(View.GONE);
    }

    /**
     * 获得随机数
     *
     * @return 随机数
     */
    private int getRandom() {
        // Requires at least two tracks: with one track that is playing the loop never ends, so
        // callers handle size 1 first.
        int current = musicList.indexOf(musicPath);
        int index;
        do {
            // Math.random() is in [0,1), so the cast gives 0 to size-1. For example, with 4 tracks
            // and the current one at index 2, every draw of 2 is retried.
            index = (int) ((Math.random() * musicList.size()));
        } while (index == current);
        return index;
    }

    /**
     * 设置模式
     */
    private void setModel(int model) {
        // The mode is saved before the icon is updated. Any value other than the three checked
        // below falls through to the no-repeat icon.
        SettingsCache.setPlayModel(model);

        if (model == PlayModelEnum.ONE.getType()) {
            // 单曲循环
            ivSwitchModel.setImageResource(R.drawable.ic_play_model_one);
        } else if (model == PlayModelEnum.LIST.getType()) {
            // 列表播放
            ivSwitchModel.setImageResource(R.drawable.ic_play_model_list);
        }  else if (model == PlayModelEnum.RANDOM.getType()) {
            // 随机播放
            ivSwitchModel.setImageResource(R.drawable.ic_play_model_random);
        } else {
            // 不循环
            ivSwitchModel.setImageResource(R.drawable.ic_play_model_not);
        }
    }

    /**
     * 切换模式
     */
    private void switchModel() {
        // Cycles through the values 0 to 3 and wraps from 3 back to 0; which mode each number
        // means comes from PlayModelEnum.
        int model = (SettingsCache.getPlayModel() + 1) % 4;
        setModel(model);

        if (model == PlayModelEnum.RANDOM.getType()) {
            // 随机播放
            ToastUtils.showToast(getActivity(), PlayModelEnum.RANDOM.getName());
            // Random history restarts with only the current track at index 0, so next and last draw
            // new random tracks.
            playHistoryList = new ArrayList<>();
            playHistoryList.add(musicPath);
            playIndex = 0;
            return;
        } else {
            // Other modes rebuild the history as the full list and find the current track's
            // position again.
            playHistoryList = new ArrayList<>();
            playHistoryList.addAll(musicList);
            for (int i = 0; i < playHistoryList.size(); i++) {
                if (Objects.equals(playHistoryList.get(i), musicPath)) {
                    playIndex = i;
                    break;
                }
            }
        }

        if (model == PlayModelEnum.ONE.getType()) {
            // 单曲循环
            ToastUtils.showToast(getActivity(), PlayModelEnum.ONE.getName());
            return;
        } else if (model == PlayModelEnum.LIST.getType()) {
            // 列表播放
            ToastUtils.showToast(getActivity(), PlayModelEnum.LIST.getName());
            return;
        }

        // 不循环
        ivSwitchModel.setImageResource(R.drawable.ic_play_model_not);
        ToastUtils.showToast(getActivity(), PlayModelEnum.NOT.getName());
    }

    // 播放下一首
    private void playNext() {
        // Every non-random mode, including no-repeat, wraps with modulo: with 5 entries, index 4
        // goes to 0.
        if (SettingsCache.getPlayModel() != PlayModelEnum.RANDOM.getType()) {
            playIndex++;
            playIndex = playIndex % playHistoryList.size();
            musicPlay(playHistoryList.get(playIndex));
            return;
        }
        // A single track replays itself, which avoids getRandom, since that loop cannot finish
        // with only one track.
        if (musicList.size() == 1) {
            playIndex = 0;
            musicPlay(playHistoryList.get(0));
            return;
        }

        // At the end of the random history a new random track is appended and playIndex moves onto
        // it; elsewhere the step replays an entry already in the history. Example: history [A] at
        // index 0 becomes [A,B] at index 1.
        if (playIndex == playHistoryList.size() - 1) {
            playIndex++;
            String path = musicList.get(getRandom());
            playHistoryList.add(path);
            musicPlay(path);
            return;
        }
        playIndex++;
        musicPlay(playHistoryList.get(playIndex));
    }

    /**
     * 播放上一首
     */
    private void playLast() {
        if (SettingsCache.getPlayModel() != PlayModelEnum.RANDOM.getType()) {
            // Adding size-1 and then taking the modulo steps back one place with wraparound: with
            // 5 entries, 0 becomes 4 and 3 becomes 2.
            playIndex = playIndex + (playHistoryList.size() - 1);
            playIndex = playIndex % playHistoryList.size();
            musicPlay(playHistoryList.get(playIndex));
            return;
        }
        if (musicList.size() == 1) {
            playIndex = 0;
            musicPlay(playHistoryList.get(0));
            return;
        }
        // At the start of the random history a new pick is inserted at index 0. playIndex stays 0
        // and now points at the new pick, while older entries shift right: [A,B] at 0 becomes
        // [C,A,B] at 0.
        if (playIndex == 0) {
            String path = musicList.get(getRandom());
            playHistoryList.add(0, path);
            musicPlay(path);
            return;
        }
        playIndex--;
        musicPlay(playHistoryList.get(playIndex));
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_switch_model:
                // 切换模式
                switchModel();
                break;
            case R.id.iv_play:
                // The toggle reads the player's own state rather than the icon, then redraws the
                // icon from the new state.
                if (MusicPlayHelper.isPlay()) {
                    // 暂停
                    MusicPlayHelper.pause();
                } else {
                    // 播放
                    MusicPlayHelper.start();
                }
                // 更新ui
                updateIvPlay();
                break;
            case R.id.iv_play_last:
                // 播放上一首
                playLast();
                break;
            case R.id.iv_play_next:
                // 播放下一首
                playNext();
                break;
            case R.id.tv_path:
                // The current path goes to SeparateActivity.test, with copyUrl passed as its
                // callback.
                SeparateActivity.test(getActivity(), musicPath, () -> copyUrl());
                break;
            case R.id.rly_bg:
                dismiss();
                break;
            default:
        }
    }
}
