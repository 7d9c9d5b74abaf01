/*
 * Shows the progress of a running FFmpeg task as a percentage and one or two seek bars, with a
 * cancel button. Callers push updates through setPercent and a status line through setToastTxt.
 * Dismissing the popup in any way cancels both FFmpeg wrappers and removes the task from
 * TaskCache.
 */
package www.imxiaoyu.com.musiceditor.module.index.popup_window;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syvivel.common.base.popup.BasePopup;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.DoubleUtils;
import com.syvivel.tool.media.base.FFmpegBase;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.core.cache.TaskCache;
import www.imxiaoyu.com.musiceditor.core.ffmpeg.FFmpeg;

public class Percent2PopupWindow extends BasePopup {

    private TextView tvShow, tvPercent;
    private SeekBar sbPercent1, sbPercent2;
    private RelativeLayout rlyAd, rlySb2;
    private ImageView ivAd;

    public Percent2PopupWindow(Activity context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_percent2;
    }

    @Override
    protected void initView() {
        rlyAd = findView(R.id.rly_ad);
        tvShow = findView(R.id.tv_show);
        findView(R.id.tv_cancel, this);
        tvPercent = findView(R.id.tv_percent);
        sbPercent1 = findView(R.id.sb_percent1);
        sbPercent2 = findView(R.id.sb_percent2);
        rlySb2 = findView(R.id.rly_sb_2);

        // The ad container ends up hidden.
        rlyAd.setVisibility(View.VISIBLE);
        rlyAd.setVisibility(View.GONE);

        // Any dismiss cancels the running FFmpeg job and drops its task, not just the cancel
        // button, so a back press leaves no task behind.
        setOnDismissListener(() -> {
            FFmpegBase.cancel();
            FFmpeg.cancel();
            TaskCache.removeTask(getActivity());
        });
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
                if (v.getId() == R.id.tv_cancel) {
                    ALog.e("停止任务");
                    FFmpegBase.cancel();
                    FFmpeg.cancel();
                    TaskCache.removeTask(getActivity());
                    dismiss();
                }
    }

    /**
     * Passes 1 of 1 for the second bar, which hides it.
     */
    public void setPercent(int progress, int max) {
        setPercent(1, 1, progress, max);
    }

    /**
     * 设置百分比进度
     *
     * @param progress 当前进度
     * @param max      最大值
     */
    public void setPercent(
            int progress2,
            int max2,
            int progress,
            int max) {
        // The second bar is only shown when its max is greater than 1.
        if (max2 <= 1) {
            rlySb2.setVisibility(View.GONE);
        } else {
            rlySb2.setVisibility(View.VISIBLE);
        }

        // Progress is clamped into [0, max] before a non-positive max is raised to 1. So progress
        // 10 with max 0 becomes 0 and shows 0.0%.
        if (progress < 0) {
            progress = 0;
        }
        if (progress > max) {
            progress = max;
        }
        if (max <= 0) {
            max = 1;
        }
        // The percentage is rounded to two decimals: 37 of 120 gives 3700/120 = 30.8333, shown as
        // 30.83%.
        double percent = DoubleUtils.round(((double) progress * 100) / max, 2);
        tvPercent.setText(percent + "%");

        sbPercent1.setMax(max);
        sbPercent1.setProgress(progress);
        // The second bar takes its values without clamping.
        sbPercent2.setMax(max2);
        sbPercent2.setProgress(progress2);
    }

    /**
     * 设置提示文案
     *
     * @param toastTxt 文案
     */
    public void setToastTxt(String toastTxt) {
        // Null text clears the label.
        String text = toastTxt == null ? "" : toastTxt;
        tvShow.setText(text);
    }
}
