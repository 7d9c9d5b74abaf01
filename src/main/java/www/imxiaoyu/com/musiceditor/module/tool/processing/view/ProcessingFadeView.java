/*
 * Lets the user set fade-in and fade-out lengths on two pairs of counters and applies them to the
 * current track through MusicFadeUtils. Each pair is a whole-number field plus a single digit
 * after a decimal point, and the buttons carry or borrow between them so the digit stays 0 to 9.
 * doFade checks that a track is loaded and that at least one length is non-zero, then picks a
 * uniquely named cache WAV for preview or asks AutoNameHelper for a save path. fadeStart turns
 * both lengths into milliseconds, runs the fade, and in the callback closes the popup and either
 * plays the result or hands it to AutoFormatHelper.
 */
package www.imxiaoyu.com.musiceditor.module.tool.processing.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.tool.media.utils.ffmpeg.MusicFadeUtils;

import java.io.File;
import java.util.UUID;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppView;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.core.cache.TaskCache;
import www.imxiaoyu.com.musiceditor.core.umeng.UMengUtils;
import www.imxiaoyu.com.musiceditor.module.index.helper.AutoFormatHelper;
import www.imxiaoyu.com.musiceditor.module.index.helper.AutoNameHelper;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.MusicPlayPopupWindow;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.Percent2PopupWindow;
import www.imxiaoyu.com.musiceditor.module.tool.processing.AudioProcessingActivity;

public class ProcessingFadeView extends BaseAppView {

    private AudioProcessingActivity processingActivity;
    private Percent2PopupWindow percentPopupWindow;

    public ProcessingFadeView(Activity activity) {
        super(activity);
        processingActivity = (AudioProcessingActivity) getActivity();
    }

    private void fadeStart(final boolean isPlay, final String srcPath, final String descPath) {
        UMengUtils.onTask("淡入淡出-开始");
        long inTime = 0;
        long outTime = 0;
        try {
            // Each "whole.digit" string is read as a number and multiplied by 1000; for example
            // "2.5" gives 2500. If a parse fails, the value stays 0, and a failure on the first
            // line leaves both lengths at 0.
            inTime = (long) (Double.parseDouble(getStartTime()) * 1000);
            outTime = (long) (Double.parseDouble(getStopTime()) * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The source audio comes from the activity's musicEntity; the result is written to
        // descPath.
        MusicFadeUtils.fadeInAndOutByProgress(getActivity(), false, processingActivity.musicEntity, descPath, inTime, outTime, new OnStringListener() {
            @Override
            public void callback(String path) {
                UMengUtils.onTask("淡入淡出-成功");
                // The finished task is removed from the task list and the popup closed, if one
                // exists, before the result is used.
                TaskCache.removeTask(getActivity());
                if (percentPopupWindow != null) {
                    percentPopupWindow.dismiss();
                }
                if (isPlay) {
                    // 播放
                    new MusicPlayPopupWindow(getActivity()).playByStr(path, null);
                } else {
                    // 保存
                    new AutoFormatHelper(getActivity()).autoFormat(StrUtils.get(R.string.btn_016), path, path);
                }
            }
        });
    }

    /**
     * Empty or non-numeric text reads as 0.
     */
    private int getIntByTv(TextView tv) {
        String text = tv.getText().toString();
        int value = 0;
        if (text != null) {
            try {
                value = Integer.parseInt(text);
            } catch (Exception e) {

            }
        }
        return value;
    }

    private String getStopTime() {
        // Joins the two fields with a point; for example "3" and "4" give "3.4".
        return tvStopMinute.getText().toString() + "." + tvStopMsec.getText().toString();
    }

    private void updateSetting(TextView tv, int n) {
        String text = tv.getText().toString();
        int value = 0;
        if (text != null) {
            try {
                value = Integer.parseInt(text);
            } catch (Exception e) {

            }
        }
        // Results below zero are clamped to 0, so pressing minus on "0" leaves "0".
        value += n;
        if (value < 0) {
            value = 0;
        }
        tv.setText(value + "");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_audio_processing_fade;
    }

    private TextView tvStartMinute, tvStartMsec, tvStopMinute, tvStopMsec;


    public String getStartTime() {
        return tvStartMinute.getText().toString() + "." + tvStartMsec.getText().toString();
    }

    @Override
    protected void initView() {
        tvStartMinute = findView(R.id.tv_start_minute);
        tvStartMsec = findView(R.id.tv_start_msec);

        tvStopMinute = findView(R.id.tv_stop_minute);
        tvStopMsec = findView(R.id.tv_stop_msec);

        ivStartMinutePlus = findView(R.id.iv_start_minute_plus, this);
        ivStartMinuteMinus = findView(R.id.iv_start_minute_minus, this);
        ivStartMsecPlus = findView(R.id.iv_start_msec_plus, this);
        ivStartMsecMinus = findView(R.id.iv_start_msec_minus, this);

        ivStopMinutePlus = findView(R.id.iv_stop_minute_plus, this);
        ivStopMinuteMinus = findView(R.id.iv_stop_minute_minus, this);
        ivStopMsecPlus = findView(R.id.iv_stop_msec_plus, this);
        ivStopMsecMinus = findView(R.id.iv_stop_msec_minus, this);

    }

    private ImageView ivStartMinutePlus, ivStartMinuteMinus,ivStartMsecPlus,ivStartMsecMinus;
    private ImageView ivStopMinutePlus,ivStopMinuteMinus,ivStopMsecPlus,ivStopMsecMinus;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_start_minute_minus:
                updateSetting(tvStartMinute, -1);
                break;
            case R.id.iv_start_minute_plus:
                updateSetting(tvStartMinute, 1);
                break;
            case R.id.iv_start_msec_minus:
                // Borrows from the whole part when the digit is 0; for example 2.0 becomes 1.9,
                // while 0.0 stays 0.0 through the clamp.
                if (getIntByTv(tvStartMsec) <= 0 && getIntByTv(tvStartMinute) > 0) {
                    updateSetting(tvStartMinute, -1);
                    tvStartMsec.setText("9");
                } else {
                    updateSetting(tvStartMsec, -1);
                }
                break;
            case R.id.iv_start_msec_plus:
                // Carries into the whole part at 9; for example 1.9 becomes 2.0.
                if (getIntByTv(tvStartMsec) >= 9) {
                    updateSetting(tvStartMinute, 1);
                    tvStartMsec.setText("0");
                } else {
                    updateSetting(tvStartMsec, 1);
                }
                break;
            case R.id.iv_stop_minute_minus:
                updateSetting(tvStopMinute, -1);
                break;
            case R.id.iv_stop_minute_plus:
                updateSetting(tvStopMinute, 1);
                break;
            case R.id.iv_stop_msec_minus:
                // Same borrow rule as the fade-in digit.
                if (getIntByTv(tvStopMsec) <= 0 && getIntByTv(tvStopMinute) > 0) {
                    updateSetting(tvStopMinute, -1);
                    tvStopMsec.setText("9");
                } else {
                    updateSetting(tvStopMsec, -1);
                }
                break;
            case R.id.iv_stop_msec_plus:
                // Same carry rule as the fade-in digit.
                if (getIntByTv(tvStopMsec) >= 9) {
                    updateSetting(tvStopMinute, 1);
                    tvStopMsec.setText("0");
                } else {
                    updateSetting(tvStopMsec, 1);
                }
                break;
        }
    }

    @Override
    protected void onCreateView() {
        UMengUtils.onOpenTool("淡入淡出");
    }

    /**
     * 淡入淡出
     */
    public void doFade(final boolean isPlay) {
        if (processingActivity.musicEntity == null) {
            ToastUtils.showToast(getActivity(), getString(R.string.toast_094));
            return;
        }
        // 判断是否使用
        if (getStartTime().equals("0.0") && getStopTime().equals("0.0")) {
            ToastUtils.showToast(getActivity(), getString(R.string.toast_093));
            return;
        }
        // 淡入淡出
        if (isPlay) {
            // 创建popwindow
            if (percentPopupWindow == null) {
                percentPopupWindow = new Percent2PopupWindow(getActivity()) ;
                percentPopupWindow.setPercent(0, 100);
            }
            percentPopupWindow.show();

            // A random UUID name keeps each preview from overwriting an earlier one in the cache
            // folder.
            fadeStart(isPlay, processingActivity.musicEntity.getPath(), MyPathConfig.getCachePath() + File.separator + UUID.randomUUID().toString() + ".wav");
        } else {
            AutoNameHelper autoNameHelper = new AutoNameHelper(getActivity());
            // The output name is built from the button label, the track name and the source's
            // extension; the fade starts only when the name arrives in the callback.
            autoNameHelper.getOrderAutoName(StrUtils.get(R.string.btn_016) + "_", processingActivity.musicEntity.getName()
                    , MyFileUtils.getPrefix(processingActivity.musicEntity.getPath()), new OnStringListener() {
                        @Override
                        public void callback(String path) {
                            // 创建popwindow
                            if (percentPopupWindow == null) {
                                percentPopupWindow = new Percent2PopupWindow(getActivity()) ;
                                percentPopupWindow.setPercent(0, 100);
                            }
                            percentPopupWindow.show();

                            fadeStart(isPlay, processingActivity.musicEntity.getPath(), path);
                        }
                    });
        }
    }
}
