/*
 * Builds the create tab of the audio-to-text tool, where the user picks one audio file and a
 * language and submit runs a chain of asynchronous steps. After the local checks, plus a
 * remaining-time check for non-members, startConvertFormat has FFmpeg write a mono 16 kHz 16-bit
 * PCM WAV to the cache folder, and startUpload uploads it. startSubmitTask then creates the remote
 * transcription task, deductionPoint subtracts the music duration from the remaining time, and
 * successSubmitTask stores the task locally and returns the host activity to its task tab. The
 * fields musicEntity and isCancel and the two popups are shared along this chain, and each step
 * starts only from the previous step's success callback.
 */
package www.imxiaoyu.com.musiceditor.module.tool.txt.txt.view;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.syvivel.common.base.popup.TextLoadingPopupWindow;
import com.syvivel.common.base.popup.ToastPopup;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.MusicTimeUtils;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.base.FFmpegBase;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.utils.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppView;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.core.bos.BaiduBosHelper;
import www.imxiaoyu.com.musiceditor.core.bos.BaiduMusicToTxtEntity;
import www.imxiaoyu.com.musiceditor.core.bos.BaiduMusicToTxtHelper;
import www.imxiaoyu.com.musiceditor.core.cache.user.UserCache;
import www.imxiaoyu.com.musiceditor.core.emun.MusicToTxtTypeEnum;
import www.imxiaoyu.com.musiceditor.core.emun.UsePointTypeEnum;
import www.imxiaoyu.com.musiceditor.core.http.TxtTimeHttp;
import www.imxiaoyu.com.musiceditor.core.http.entity.MusicToTxtEntity;
import www.imxiaoyu.com.musiceditor.core.umeng.UMengUtils;
import www.imxiaoyu.com.musiceditor.module.file.file5.File5Activity;
import www.imxiaoyu.com.musiceditor.module.file.file5.entity.File5Entity;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.Percent2PopupWindow;
import www.imxiaoyu.com.musiceditor.module.tool.txt.txt.MusicToTxtActivity;
import www.imxiaoyu.com.musiceditor.module.tool.txt.txt.cache.MusicToTxtCache;

/**
 * 音乐转换文字 创建界面
 */

public class ToTxtCreateView extends BaseAppView {

    private TextView tvName;
    private TextView tvInfo;

    /**
     * The selected music, empty until it is picked or set; every submit step reads its path and
     * duration.
     */
    private MusicEntity musicEntity;
    private CheckBox cbZhAndEn;
    private CheckBox cbZh;
    private CheckBox cbEn;
    private TextLoadingPopupWindow textLoadingPopupWindow;
    private TextView tvNeedTime;
    /**
     * Progress popup shared by conversion and upload; each conversion creates a new one.
     */
    private Percent2PopupWindow percent2PopupWindow;
    /**
     * Set by either cancel callback and checked before the upload and before task creation; reset
     * at the start of each conversion.
     */
    private boolean isCancel = false;

    public ToTxtCreateView(Activity ctx) {
        super(ctx);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_to_txt_create;
    }

    @Override
    protected void initView() {
        findView(R.id.lly_select_music, this);
        findView(R.id.tv_submit, this);
        cbZhAndEn = findView(R.id.cb_zh_and_en, this);
        cbZh = findView(R.id.cb_zh, this);
        cbEn = findView(R.id.cb_en, this);
        tvName = findView(R.id.tv_name);
        tvInfo = findView(R.id.tv_info);
        tvNeedTime = findView(R.id.tv_need_time);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lly_select_music:
                // Picker callback: the first selected file that MediaUtils can load becomes the
                // music, and if none loads the previous selection stays.
                File5Activity.selectMusic(getActivity(), new File5Activity.SelectListener() {
                    @Override
                    public void onSelect(File5Entity[] file5s) {
                        //加载音乐
                        for(File5Entity file5Entity : file5s) {
                            MusicEntity picked = MediaUtils.initMusic(file5Entity.getPath());
                            if(XyObjUtils.isNotEmpty(picked)) {
                                musicEntity = picked;
                                updateMusicInfo();
                                break;
                            }
                        }
                    }
                });
                break;
            case R.id.tv_submit:
                submit();
                break;
            case R.id.cb_zh_and_en:
                setLang(MusicToTxtTypeEnum.ZH_AND_EN);
                break;
            case R.id.cb_zh:
                setLang(MusicToTxtTypeEnum.ZH);
                break;
            case R.id.cb_en:
                setLang(MusicToTxtTypeEnum.EN);
                break;
        }
    }

    /**
     * Makes the three checkboxes act as a single choice by unchecking all of them before checking
     * the chosen one.
     */
    private void setLang(MusicToTxtTypeEnum type) {
        cbZhAndEn.setChecked(false);
        cbZh.setChecked(false);
        cbEn.setChecked(false);

        switch (type) {
            case ZH_AND_EN:
                cbZhAndEn.setChecked(true);
                break;
            case ZH:
                cbZh.setChecked(true);
                break;
            case EN:
                cbEn.setChecked(true);
                break;
        }
    }

    @Override
    protected void onCreateView() {
        // Shows the empty-state prompt when no music was set before the view was created.
        updateMusicInfo();
    }

    /**
     * Entry point for music handed over from the activity's intent.
     */
    public void setMusic(MusicEntity musicEntity) {
        this.musicEntity = musicEntity;
        updateMusicInfo();
    }

    /**
     * 更新音乐信息
     */
    private void updateMusicInfo() {
        // With no music the labels are reset and the needed time shows zero.
        if(XyObjUtils.isEmpty(musicEntity)) {
            tvName.setText("请先导入音乐");
            tvInfo.setText("");
            tvNeedTime.setText(MusicTimeUtils.intToChineseSecond(0));
            return;
        }
        //更新名称
        if(StrUtils.isNotEmpty(musicEntity.getName())) {
            // An empty name leaves the previous label text in place.
            tvName.setText(musicEntity.getName());
        }

        //更新信息
        String s = StrUtils.format("{}    {}    {}", MusicTimeUtils.intToChineseSecond(musicEntity.getTime()),
                MyFileUtils.getPrefix(musicEntity.getPath()),
                MyFileUtils.getFileSizeName(getActivity(), musicEntity.getSize()));
        // The info line shows duration, file prefix and readable size, separated by four spaces.
        tvInfo.setText(s);

        // The needed time equals the music duration, which is the amount deducted later.
        tvNeedTime.setText(MusicTimeUtils.intToChineseSecond(musicEntity.getTime()));
    }

    /**
     * 提交任务
     */
    private void submit() {
        //未导入音乐
        if(XyObjUtils.isEmpty(musicEntity)) {
            ToastUtils.showToast(getActivity(), "请先导入音乐");
            return;
        }
        //检验音乐是否可用
        if(musicEntity.getTime() <= 0) {
            ToastUtils.showToast(getActivity(), "当前音乐时长为0，无法提交，请确保音乐是否正确后重试");
            return;
        }
        //检验文件是否存在
        if(!MyFileUtils.isFile(musicEntity.getPath())) {
            ToastUtils.showToast(getActivity(), "当前音乐文件不存在，无法提交，请确保音乐是否正确后重试");
            return;
        }

        //如果是会员那么直接转换格式
        if(UserCache.getIsMember()) {
            // Members skip the remaining-time lookup and start converting straight away.
            startConvertFormat();
            return;
        }

        TxtTimeHttp txtTimeHttp = new TxtTimeHttp();
        // Asynchronous quota check: with 120 remaining and a music of duration 180 the popup is
        // shown and nothing is converted; with 180 remaining the values are equal and conversion
        // starts.
        txtTimeHttp.getMusicToTxtTime(time -> {
            //时长不足
            if(time < musicEntity.getTime()) {
                ToastPopup toastPopup = new ToastPopup(getActivity());
                toastPopup.setContent("当前可用时长不足，请兑换时长后重试");
                toastPopup.showForAlpha();
                return;
            }
            //转换格式
            startConvertFormat();
        });
    }

    /**
     * 转换格式
     */
    private void startConvertFormat() {
        // Cleared on each run so a cancel from an earlier attempt does not stop this one.
        isCancel = false;
        percent2PopupWindow = new Percent2PopupWindow(getActivity());
        List<String> cmd = new ArrayList<>();
        // A random UUID file name keeps each run's output separate in the cache folder.
        final String cacheOutput =  StrUtils.format("{}{}{}.wav", MyPathConfig.getCachePath(), File.separator, UUID.randomUUID().toString());
        cmd.add("ffmpeg");

        //添加输入文件
        cmd.add("-i");
        cmd.add(musicEntity.getPath());

        //添加配置
        cmd.add("-acodec");
        // FFmpeg options select 16-bit little-endian PCM, one channel and a 16000 Hz sample rate,
        // and -y overwrites the output without prompting.
        cmd.add("pcm_s16le");
        cmd.add("-ac");
        cmd.add("1");
        cmd.add("-ar");
        cmd.add("16000");
        cmd.add("-y");
        cmd.add(cacheOutput);
        percent2PopupWindow.setToastTxt(StrUtils.get(R.string.toast_164));
        if(!percent2PopupWindow.isShowing()) {
            percent2PopupWindow.show();
        }
        //开始转换文件
        FFmpegBase.runCmd(cmd.toArray(new String[]{}), musicEntity.getTime(), new OnFFmpegRunListener() {
            @Override
            public void progress(int index, int max) {
                percent2PopupWindow.setPercent(index, max);
            }

            @Override
            public void onError(String error) {
                ToastUtils.showToast(getActivity(), StrUtils.get(R.string.common_toast_001));
                percent2PopupWindow.dismiss();
            }

            @Override
            public void onFinish() {
                // Only success continues the chain; error and cancel both end it with the popup
                // dismissed.
                startUpload(cacheOutput);
            }

            @Override
            public void onCancel() {
                ALog.e("任务取消");
                percent2PopupWindow.dismiss();
                isCancel = true;
            }
        });

    }

    /**
     * 提交任务
     */
    private void startSubmitTask(String input) {
        //统计扣除积分
        UMengUtils.memberTask(UsePointTypeEnum.MUSIC_TO_TXT);
        // The conversion popup is dismissed, and a cancel recorded during conversion or upload
        // stops here before any remote task is created.
        percent2PopupWindow.dismiss();
        if(isCancel) {
            return;
        }
        textLoadingPopupWindow = new TextLoadingPopupWindow(getActivity());
        textLoadingPopupWindow.setText("开始提交任务");
        textLoadingPopupWindow.showForAlpha();
        // The callback reports failure either as an empty result or as a non-empty error code; in
        // both cases nothing is cached or deducted.
        BaiduMusicToTxtHelper.submitTask(input, getMusicToTxtType(), new BaiduMusicToTxtHelper.SubmitTaskListener() {
            @Override
            public void onSubmitTaskListener(BaiduMusicToTxtEntity baiduMusicToTxtEntity) {
                if(XyObjUtils.isEmpty(baiduMusicToTxtEntity)) {
                    ToastUtils.showToast(getActivity(), "提交任务失败");
                    textLoadingPopupWindow.dismiss();
                    return;
                }

                //提交错误
                if(XyObjUtils.isNotEmpty(baiduMusicToTxtEntity.getError_code())) {
                    ToastUtils.showToast(getActivity(), StrUtils.format("创建任务失败,错误码：{}", baiduMusicToTxtEntity.getError_code()));
                    textLoadingPopupWindow.dismiss();
                    return;
                }

                // The local record pairs the source music with the remote task result.
                MusicToTxtEntity musicToTxtEntity = new MusicToTxtEntity();
                musicToTxtEntity.setMusicEntity(musicEntity);
                musicToTxtEntity.setMusicToTxt(baiduMusicToTxtEntity);

                //扣除积分
                deductionPoint(musicToTxtEntity);
            }
        });
    }

    /**
     * 扣除积分
     */
    private void deductionPoint(MusicToTxtEntity musicToTxtEntity) {
        textLoadingPopupWindow.setText("正在更新可用时长");
        // Deducts by sending the negated duration, so a music of duration 180 sends -180; this
        // runs after every created task, whether or not the user is a member.
        new TxtTimeHttp().updateMusicToTxtTime(musicEntity.getTime() * -1, isSuccess -> {
            textLoadingPopupWindow.dismiss();
            // On failure the remote task already exists but no local record is added.
            if(!isSuccess) {
                ToastUtils.showToast(getActivity(), "可用时长更新失败");
                return;
            }
            //扣除积分成功
            successSubmitTask(musicToTxtEntity);
        });
    }

    /**
     * 成功提交任务
     */
    private void successSubmitTask(MusicToTxtEntity musicToTxtEntity) {
        percent2PopupWindow.dismiss();
        // The record is cached before the host refreshes its time and task list; the casts require
        // this view to be hosted by MusicToTxtActivity.
        ToastUtils.showToast(getActivity(), "任务添加成功");
        //添加任务到本地
        MusicToTxtCache.add(musicToTxtEntity);

        //更新时间
        ((MusicToTxtActivity)getActivity()).updateTime();
        //更新任务信息
        ((MusicToTxtActivity)getActivity()).updateTaskList();
        //切换到任务页面
        ((MusicToTxtActivity)getActivity()).switchPage(MusicToTxtActivity.PAGE_TASK);
    }

    /**
     * Checked in priority order ZH, then EN; when neither is checked, including when nothing is
     * checked at all, the mixed ZH_AND_EN type is used.
     */
    private MusicToTxtTypeEnum getMusicToTxtType() {
        if(cbZh.isChecked()) {
            return MusicToTxtTypeEnum.ZH;
        } else if(cbEn.isChecked()) {
            return MusicToTxtTypeEnum.EN;
        }
        return MusicToTxtTypeEnum.ZH_AND_EN;
    }

    /**
     * 开始上传
     */
    private void startUpload(String inputFile) {
        // A cancel reported after conversion finished stops the run before uploading.
        if(isCancel) {
            return;
        }
        String uuid = UUID.randomUUID().toString();
        // The remote key is input/ plus a new UUID plus .wav, independent of the cache file name.
        String key = StrUtils.format("input/{}.wav", uuid);
        percent2PopupWindow.setToastTxt("正在上传文件");
        // The conversion popup is reused and reset to 0 of 100 for upload progress.
        percent2PopupWindow.setPercent(0, 100);
        percent2PopupWindow.show();

        //上传文件到百度云
        BaiduBosHelper baiduBosHelper = new BaiduBosHelper(getActivity());
        // The upload reports through the same listener interface as FFmpeg; onFinish builds the
        // uploaded file's remote address from the key and passes it to task creation.
        baiduBosHelper.uploadImage(new File(inputFile), key, new OnFFmpegRunListener() {
            @Override
            public void onError(String error) {
                percent2PopupWindow.dismiss();
                ToastUtils.showToast(getActivity(), "上传出错，请检查网络后重试");
            }

            @Override
            public void onFinish() {
                percent2PopupWindow.dismiss();
                //提交任务
                startSubmitTask(StrUtils.format("{}{}", "https://files.example/", key));
            }

            @Override
            public void onCancel() {
                // Cancel ends the run here, so no task is submitted.
                isCancel = true;
                percent2PopupWindow.dismiss();
            }

            @Override
            public void progress(int index, int max) {
                percent2PopupWindow.setPercent(index, max);
            }
        });
    }
}
