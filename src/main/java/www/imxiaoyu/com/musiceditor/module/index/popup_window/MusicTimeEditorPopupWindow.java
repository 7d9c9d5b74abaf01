/*
 * Lets the user enter a time as minutes, seconds and milliseconds, adjust it with step buttons,
 * and hands the total in milliseconds back to the caller. show must be called first to set the
 * title, the upper bound, the starting value and the callback; a maxTime of 0 means there is no
 * upper bound. getTime reads the three fields into one total, and setTime clamps a total and
 * splits it back into the fields. Each step button therefore round-trips the value through both
 * methods, and the confirm button reports the clamped total only when every field parses.
 */
package www.imxiaoyu.com.musiceditor.module.index.popup_window;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.syvivel.common.base.popup.BasePopup;
import com.syvivel.common.impl.OnIntListener;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.MusicTimeUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;

import www.imxiaoyu.com.musiceditor.R;

public class MusicTimeEditorPopupWindow extends BasePopup {

    private TextView tvTitle, tvPreview;
    private OnIntListener onIntListener;
    private EditText etMinute, etSecond, etMillisecond;

    /** 最大播放时间 */
    private int maxTime = 0;

    /** 最近一次读取时输入是否无法解析 */
    private boolean timeError = false;

    public MusicTimeEditorPopupWindow(Activity context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_music_time_editor;
    }

    @Override
    protected void initView() {
        tvTitle = findView(R.id.tv_title);
        tvPreview = findView(R.id.tv_preview);
        etMinute = findView(R.id.et_minute);
        etSecond = findView(R.id.et_second);
        etMillisecond = findView(R.id.et_millisecond);

        // Pressing the keyboard's next action moves focus from minute to second, and from second
        // to millisecond.
        etMinute.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                etSecond.requestFocus();
                return true;
            }
            return false;
        });
        etSecond.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                etMillisecond.requestFocus();
                return true;
            }
            return false;
        });

        findView(R.id.iv_minute_plus, this);
        findView(R.id.iv_minute_reduce, this);
        findView(R.id.iv_second_plus, this);
        findView(R.id.iv_second_reduce, this);
        findView(R.id.iv_millisecond_plus, this);
        findView(R.id.iv_millisecond_reduce, this);
        findView(R.id.tv_left, this);
        findView(R.id.tv_right, this);

        // The watchers only check that each field parses as an int and show a toast if it does
        // not. The parsed value is discarded and the text stays as typed. They also fire when
        // setTime rewrites the fields.
        etMinute.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    if (StrUtils.isNotEmpty(etMinute.getText().toString())) {
                        Integer.parseInt(etMinute.getText().toString());
                    }
                } catch (Exception e) {
                    ToastUtils.showToast(getActivity(),"请输入纯数字");
                }
            }
        });
        etSecond.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    if (StrUtils.isNotEmpty(etSecond.getText().toString())) {
                        Integer.parseInt(etSecond.getText().toString());
                    }
                } catch (Exception e) {
                    ToastUtils.showToast(getActivity(), "请输入纯数字");
                }
            }
        });
        etMillisecond.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    if (StrUtils.isNotEmpty(etMillisecond.getText().toString())) {
                        Integer.parseInt(etMillisecond.getText().toString());
                    }
                } catch (Exception e) {
                    ToastUtils.showToast(getActivity(),"请输入纯数字");
                }
            }
        });
    }

    /**
     * 获得当前编辑的时间
     *
     * @return 时间
     */
    private int getTime() {
        int totalTime = 0;
        // timeError is reset on every read, so it only reflects the most recent call.
        timeError = false;
        try {
            // An empty field counts as 0. A field that fails Integer.parseInt, including one too
            // large for an int, aborts the whole read: the method returns 0 and sets timeError.
            int minute = StrUtils.isNotEmpty(etMinute.getText().toString())
                    ? Integer.parseInt(etMinute.getText().toString())
                    : 0;
            int second = StrUtils.isNotEmpty(etSecond.getText().toString())
                    ? Integer.parseInt(etSecond.getText().toString())
                    : 0;
            int millisecond = StrUtils.isNotEmpty(etMillisecond.getText().toString())
                    ? Integer.parseInt(etMillisecond.getText().toString())
                    : 0;
            // Fields are not range-checked, so seconds above 59 are accepted: 1 min, 75 s and 250
            // ms give 60000 + 75000 + 250 = 135250.
            totalTime = ((minute * 60 *1000) + (second * 1000) + millisecond);
            ALog.e("拿到的时间：{}", totalTime);
        } catch (Exception e) {
            e.printStackTrace();
            timeError = true;
            ToastUtils.showToast(getActivity(), "请输入纯数字");
        }
        return totalTime;
    }

    /**
     * 设置预览文本
     *
     * @param time 时间
     */
    private void setPreview(int time) {
        tvPreview.setText(StrUtils.format("当前设置时间：{}", MusicTimeUtils.intToChinese(time)));
    }

    /**
     * 设置时间
     * @param time 时间
     */
    private void setTime(int time) {
        ALog.e("设置时间：{}", time);
        // The value is clamped to 0 and, when maxTime is not 0, to maxTime.
        if (time < 0) {
            time = 0;
        }
        if (maxTime != 0 && time > maxTime) {
            time = maxTime;
        }
        // Splits the total back into fields. 135250 gives 135250/1000/60 = 2 minutes, 135250 %
        // 60000 / 1000 = 15 seconds and 135250 % 1000 = 250 ms, so the typed 75 seconds comes back
        // normalized.
        etMinute.setText(String.valueOf(time / 1000 / 60));
        etSecond.setText(String.valueOf(time%60000/1000));
        etMillisecond.setText(String.valueOf(time%1000));
        setPreview(time);
    }

    /**
     * 展示Popup
     * @param title 标题
     */
    public void show(String title, int time, int maxTime, OnIntListener onIntListener) {
        // An empty title leaves the previous title in place.
        if (StrUtils.isNotEmpty(title)) {
            tvTitle.setText(title);
        }
        // maxTime is set before setTime, so the starting value is clamped against the new bound.
        this.maxTime = maxTime;
        setTime(time);
        this.onIntListener = onIntListener;
        showForAlpha();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_minute_plus:
                        // Each step starts from getTime. If a field does not parse, that read
                        // gives 0 and the step is applied to 0. Results below 0 or above maxTime
                        // are clamped by setTime.
                        setTime(getTime() + (60 * 1000));
                        break;
                    case R.id.iv_minute_reduce:
                        setTime(getTime() - (60 * 1000));
                        break;
                    case R.id.iv_second_plus:
                        setTime(getTime() + (1000));
                        break;
                    case R.id.iv_second_reduce:
                        setTime(getTime() - (1000));
                        break;
                    case R.id.iv_millisecond_plus:
                        setTime(getTime() + (50));
                        break;
                    case R.id.iv_millisecond_reduce:
                        setTime(getTime() - (50));
                        break;
                    case R.id.tv_left:
                        // 取消
                        dismissForAlpha();
                        break;
                    case R.id.tv_right:
                        // 确定
                        int time = getTime();
                        // On a parse error the popup stays open and no callback is made.
                        if (timeError) {
                            break;
                        }
                        // The value is clamped again here because typed values reach confirm
                        // without passing through setTime.
                        if (time < 0) {
                            time = 0;
                        }
                        if (maxTime != 0 && time > maxTime) {
                            time = maxTime;
                        }
                        // The popup is dismissed before the callback runs.
                        dismissForAlpha();
                        if (onIntListener != null) {
                            onIntListener.callback(time);
                        }
                        break;
                }
    }
}
