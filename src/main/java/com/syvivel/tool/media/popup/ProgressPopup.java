/*
 * Shows a progress popup with a percentage label, a bar for the current task and a second bar for
 * the task index, which is visible only when more than one task is counted. The cancel button and
 * the dismiss listener both call FFmpegBase.cancel, so closing the popup stops the running work.
 */
package com.syvivel.tool.media.popup;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syvivel.common.base.popup.BasePopup;
import com.syvivel.common.utils.ALog;
import com.syvivel.tool.media.R;
import com.syvivel.tool.media.base.FFmpegBase;

import java.text.DecimalFormat;

public class ProgressPopup extends BasePopup {

    private TextView tvShow;

    private TextView tvPercent;
    private SeekBar sbPercent1;
    private SeekBar sbPercent2;

    private RelativeLayout rlySb2;

    public ProgressPopup(Activity activity){
        super(activity);
    }

    @Override
    protected void initView() {
        tvShow = findView(R.id.tv_show);

        findView(R.id.tv_cancel, this);

        tvPercent = findView(R.id.tv_percent);
        sbPercent1 = findView(R.id.sb_percent1);
        sbPercent2 = findView(R.id.sb_percent2);
        rlySb2 = findView(R.id.rly_sb_2);

        // Any dismissal, not only the cancel button, cancels the FFmpeg work.
        setOnDismissListener(() -> {

            FFmpegBase.cancel();
        });
    }

    @Override
    public void onClick(View v){
        if (v.getId() == R.id.tv_cancel) {
            ALog.e("取消任务");
            FFmpegBase.cancel();
            dismiss();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_progress;
    }

    /**
     * Single-task form: taskCount = 1 hides the second bar.
     */
    public void setPercent(int progress, int max){
        setPercent(1, 1, progress, max);
    }

    /**
     * taskIndex and taskCount only drive the second bar; for example 2 of 3 shows it two-thirds
     * full.
     */
    public void setPercent(int taskIndex, int taskCount, int progress, int max){

        // A taskCount of 0 or 1 hides the task bar.
        if(taskCount <= 1){
            rlySb2.setVisibility(View.GONE);
        } else {
            rlySb2.setVisibility(View.VISIBLE);
        }

        // progress is clamped to [0, max] so the text never goes past 100% or below 0%.
        if(progress < 0){
            progress = 0;
        }
        if(progress > max){
            progress = max;
        }

        // For example, progress = 50 and max = 200 give 25.0, shown as "25.00%"; 5.5 is shown as "05.50%".
        float percent = (float) (progress * 100) / max;
        // 构造方法的字符格式这里如果小数不足2位,会以0补足.
        DecimalFormat decimalFormat = new DecimalFormat("00.00");
        // format 返回的是字符串
        String p = decimalFormat.format(percent);
        tvPercent.setText(p + "%");

        // Max is set before progress because SeekBar clamps progress to the current max, so the
        // reverse order could cut a new value down to an old, smaller max.
        sbPercent1.setMax(max);
        sbPercent1.setProgress(progress);
        sbPercent2.setMax(taskCount);
        sbPercent2.setProgress(taskIndex);
    }

    public void setToastTxt(String txt){
        // Null is shown as empty text instead of being passed to the TextView.
        if(txt == null){
            txt = "";
        }
        tvShow.setText(txt);
    }
}
