/*
 * An Android screen that turns typed text into speech, either as a short spoken preview or as a
 * saved audio file. The user picks one of eight speaker rows. Tone, speed and volume are edited in
 * a popup, and all four settings are stored in SeparateCache so that later visits start with the
 * same choices. Play sends at most the first 50 characters to SpeechHelper and uses the play
 * button's own label to tell whether to start or pause. Save splits the whole text into pieces
 * with getTxtList and has SpeechHelper write them to a randomly named wav in the cache path while
 * a progress popup runs. The finished file then goes to AutoFormatHelper under a name from
 * AutoNameHelper.
 */
package www.imxiaoyu.com.musiceditor.module.tool.speech;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvivel.common.base.popup.ToastPopupWindow;
import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.StringUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjectUtils;
import com.syvivel.xyad.core.XyAdUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppActivity;
import www.imxiaoyu.com.musiceditor.common.impl.OnSpeechListener;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.core.cache.SettingsCache;
import www.imxiaoyu.com.musiceditor.core.cache.tool.SeparateCache;
import www.imxiaoyu.com.musiceditor.core.emun.UsePointTypeEnum;
import www.imxiaoyu.com.musiceditor.core.event.base.BaseEvent;
import www.imxiaoyu.com.musiceditor.core.http.config.ApiConfig;
import www.imxiaoyu.com.musiceditor.core.http.impl.OnUsePointListener;
import www.imxiaoyu.com.musiceditor.core.route.AppRoute;
import www.imxiaoyu.com.musiceditor.core.umeng.UMengUtils;
import www.imxiaoyu.com.musiceditor.module.index.helper.AutoFormatHelper;
import www.imxiaoyu.com.musiceditor.module.index.helper.AutoNameHelper;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.Percent2PopupWindow;
import www.imxiaoyu.com.musiceditor.module.member.PointView;
import www.imxiaoyu.com.musiceditor.module.tool.separate.SeparateInputPopupWindow;

/**
 * @Description: 语音合成activity
 */
public class SpeechSynthesizerActivity extends BaseAppActivity implements View.OnClickListener {

    /**
     * The text here is read again on every play and save, so edits made between the two actions
     * are picked up.
     */
    private EditText etInput;
    /**
     * The eight checkboxes pair with the eight row layouts below. After switchType with an index
     * from 1 to 8, exactly one pair is checked and selected, and getType reads the speaker from
     * that checkbox state.
     */
    private CheckBox cbType1;
    private CheckBox cbType2;
    private CheckBox cbType3;
    private CheckBox cbType4;
    private CheckBox cbType5;
    private CheckBox cbType6;
    private CheckBox cbType7;
    private CheckBox cbType8;
    private RelativeLayout rlyType1;
    private RelativeLayout rlyType2;
    private RelativeLayout rlyType3;
    private RelativeLayout rlyType4;
    private RelativeLayout rlyType5;
    private RelativeLayout rlyType6;
    private RelativeLayout rlyType7;
    private RelativeLayout rlyType8;
    private ImageView ivClean;
    private LinearLayout llyInfo;
    private TextView tvInfo;
    private TextView tvPlay;

    private PointView pointView;
    private RelativeLayout rlyPoint;

    /**
     * Used for both the spoken preview and the file output. It is created in onCreateActivity, and
     * onDestroy releases it and sets it to null.
     */
    private SpeechHelper speechHelper;

    /**
     * Shows the progress of a save, fed by the helper's onRunning callback.
     */
    private Percent2PopupWindow percent2PopupWindow;
    /**
     * Created lazily on the first open of the settings popup and reused after that.
     */
    private SeparateInputPopupWindow separateInputPopupWindow;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_speech_synthesis;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        etInput = findView(R.id.et_input);
        cbType1 = findView(R.id.cb_type_1, this);
        cbType2 = findView(R.id.cb_type_2, this);
        cbType3 = findView(R.id.cb_type_3, this);
        cbType4 = findView(R.id.cb_type_4, this);
        cbType5 = findView(R.id.cb_type_5, this);
        cbType6 = findView(R.id.cb_type_6, this);
        cbType7 = findView(R.id.cb_type_7, this);
        cbType8 = findView(R.id.cb_type_8, this);
        rlyType1 = findView(R.id.rly_type_1, this);
        rlyType2 = findView(R.id.rly_type_2, this);
        rlyType3 = findView(R.id.rly_type_3, this);
        rlyType4 = findView(R.id.rly_type_4, this);
        rlyType5 = findView(R.id.rly_type_5, this);
        rlyType6 = findView(R.id.rly_type_6, this);
        rlyType7 = findView(R.id.rly_type_7, this);
        rlyType8 = findView(R.id.rly_type_8, this);

        ivClean = findView(R.id.iv_clean, this);
        findView(R.id.tv_save, this);

        llyInfo = findView(R.id.lly_info, this);
        tvInfo = findView(R.id.tv_info);
        tvPlay = findView(R.id.tv_play, this);

        // Only onTextChanged does anything: it hides the clear icon when the box is empty and
        // shows it when any text is present.
        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(etInput.getText().toString())) {
                    ivClean.setVisibility(View.GONE);
                } else {
                    ivClean.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int before) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        rlyPoint = findView(R.id.rly_point);
        // Clearing the container first means the point view is only ever added once, even if
        // initView runs again.
        rlyPoint.removeAllViews();
        pointView = new PointView(getActivity());
        pointView.setToast("会员可免费使用本功能，非会员每次1个积分");
        rlyPoint.addView(pointView.getView());
    }

    @Override
    public void onClick(View view) {
        // Each speaker row and its checkbox lead to the same switchType index, so tapping either
        // part of a row selects it.
        switch (view.getId()) {
            case R.id.iv_clean:
                etInput.setText("");
                break;
            case R.id.tv_play:
                play();
                break;
            case R.id.tv_save:
                save(false);
                break;
            case R.id.lly_info:
                setInfo();
                break;
            case R.id.rly_type_1:
            case R.id.cb_type_1:
                switchType(1);
                break;
            case R.id.rly_type_2:
            case R.id.cb_type_2:
                switchType(2);
                break;
            case R.id.rly_type_3:
            case R.id.cb_type_3:
                switchType(3);
                break;
            case R.id.rly_type_4:
            case R.id.cb_type_4:
                switchType(4);
                break;
            case R.id.rly_type_5:
            case R.id.cb_type_5:
                switchType(5);
                break;
            case R.id.rly_type_6:
            case R.id.cb_type_6:
                switchType(6);
                break;
            case R.id.rly_type_7:
            case R.id.cb_type_7:
                switchType(7);
                break;
            case R.id.rly_type_8:
            case R.id.cb_type_8:
                switchType(8);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreateActivity() {
        initTitle(StringUtils.get(R.string.toast_178));
        setTitleBack();
        // The right-hand title button opens a web page at the address from ApiConfig.SYSM.
        setTitleRight(getString(R.string.btn_091), v -> {
            AppRoute.startDirectionActivity(getActivity(), getString(R.string.toast_035), ApiConfig.SYSM.getUrl());
        });

        speechHelper = new SpeechHelper(getActivity());
        percent2PopupWindow = new Percent2PopupWindow(getActivity());

        UMengUtils.onOpenTool("文字转语音");

        // 切换语音合成播音员
        switchType(SeparateCache.getType());

        // 更新信息的数据
        updateInfo();
    }

    /**
     * Starts a spoken preview of the text or pauses one that is running. The button label is the
     * only play state kept.
     */
    private void play() {
        //获取编辑框文本
        String txt = etInput.getText().toString();
        if (StringUtils.isEmpty(txt)) {
            ToastUtils.showToast(getActivity(), StringUtils.get(R.string.toast_179));
            return;
        }
        // Previews are cut to 50 characters. For example, 80 typed characters play only the first
        // 50.
        int len = 50;
        if (txt.length() > len) {
            txt = txt.substring(0, len);
            // The first time the text is too long, a notice is shown once and nothing plays. The
            // flag is then cleared, so every later tap plays the cut text without the notice.
            if (SettingsCache.isSpeechToast(getActivity())) {
                SettingsCache.setSpeechToast(getActivity(), false);
                ToastPopupWindow toastPopupWindow = new ToastPopupWindow(getActivity());
                toastPopupWindow.setContent(StringUtils.get(R.string.toast_180));
                toastPopupWindow.setOnClickRightListener(StringUtils.get(R.string.btn_114), v -> toastPopupWindow.dismiss());
                toastPopupWindow.show();
                return;
            }
        }

        // When the label is the start label (btn_067), playback begins. Any other label means
        // playback is running, so the else branch pauses.
        if (tvPlay.getText().toString().equals(StringUtils.get(R.string.btn_067))) {
            showTextLoading(StringUtils.get(R.string.toast_121));
            speechHelper.playSpeechSynthesizer(txt, getType(), SeparateCache.getSpeed(), SeparateCache.getTone(), SeparateCache.getVolume(), new OnSpeechListener() {
                @Override
                public void beforeStart() {

                }

                @Override
                public void beforeStop() {

                }

                @Override
                public void onRunning(int index, int total, int percent, int allPercent) {
                    dismissTextLoading();
                    // The first progress callback closes the loading view and changes the label,
                    // which makes the next tap pause.
                    tvPlay.setText(StringUtils.get(R.string.btn_010));
                }

                @Override
                public void onFinish() {
                    dismissTextLoading();
                    // Resetting the label here lets the next tap start a new playback.
                    tvPlay.setText(StringUtils.get(R.string.btn_067));
                }

                @Override
                public void onError(String str) {
                    dismissTextLoading();
                    ToastUtils.showToast(getActivity(), StringUtils.get(R.string.toast_181));
                    tvPlay.setText(StringUtils.get(R.string.btn_067));
                }
            });
        } else {
            // 暂停
            speechHelper.pause();
            tvPlay.setText(StringUtils.get(R.string.btn_067));
        }
    }

    /**
     * Saves the whole text as audio. The text is written to a wav in the cache path first, then
     * converted by AutoFormatHelper under a generated name.
     */
    private void save(boolean isPoint) {
        // 获取编辑框的文本
        String txt = etInput.getText().toString();

        if (StringUtils.isEmpty(txt)) {
            ToastUtils.showToast(getActivity(), StringUtils.get(R.string.toast_179));
            return;
        }

        // 积分相关（当前已关闭）
        if (!isPoint) {
            if (false && !XyAdUtils.isMember()) {
                pointView.usePoint(UsePointTypeEnum.MUSIC_TO_TXT.getType(), new OnUsePointListener() {
                    @Override
                    public void success(int point, Integer addPoint) {
                        save(true);
                    }

                    @Override
                    public void error() {
                        ToastUtils.showToast(getActivity(), "积分使用失败，请重试");
                    }
                });
            }
        }

        // Name hint: text of 7 or more characters is cut to its first 5, so "abcdefg" gives
        // "abcde", while text of 1 to 6 characters is used whole.
        String autoNameTxt = txt;
        if (autoNameTxt.length() >= 7) {
            autoNameTxt = txt.substring(0, 5);
        }
        String prefixName = StringUtils.format("{}_", StringUtils.get(R.string.btn_121));
        // 自动生成文件名
        new AutoNameHelper(getActivity()).getOrderAutoName(prefixName, autoNameTxt, "wav", autoName -> {
            // 保存
            String saveWavPath = MyPathConfig.getCachePath() + "/" + UUID.randomUUID().toString() + ".wav";

            // A random UUID name keeps the wav from clashing with earlier cache files. Its path is
            // handed on unchanged to the format step.
            save(saveWavPath, path -> {
                // 转换格式
                AutoFormatHelper autoFormatHelper = new AutoFormatHelper(getActivity());
                autoFormatHelper.autoFormat(StringUtils.get(R.string.btn_121), path, autoName);
            });
        });
    }

    /**
     * Writes every text piece from getTxtList into filePath. onFinish receives that same path only
     * when synthesis succeeds.
     */
    private void save(String filePath, OnStringListener onFinish) {
        // 获取输入的文本
        List<String> txtList = getTxtList();

        // 判断输入的文本是否合格
        if (XyObjectUtils.isEmpty(txtList)) {
            // Reached when getTxtList returns null for empty input.
            ToastUtils.showToast(getActivity(), "请输入需要转换成语音的的文字");
            return;
        }

        UMengUtils.onTask("语音合成-开始");

        // 向语音合成的工具发送消息
        speechHelper.saveSpeechSynthesizer(txtList, filePath, getType(), SeparateCache.getSpeed(), SeparateCache.getTone(), SeparateCache.getVolume(), new OnSpeechListener() {
            @Override
            public void beforeStart() {
                percent2PopupWindow.setToastTxt(StringUtils.get(R.string.toast_178));
                // The popup starts at piece 1 of txtList.size() with 0 progress. onRunning then
                // sends in the helper's own index, total and percent values.
                percent2PopupWindow.setPercent(1, txtList.size(), 0, 1000);
                percent2PopupWindow.show();
            }

            @Override
            public void beforeStop() {

            }

            @Override
            public void onRunning(int index, int total, int percent, int allPercent) {
                percent2PopupWindow.setPercent(index, total, percent, allPercent);
            }

            @Override
            public void onFinish() {
                percent2PopupWindow.dismiss();
                // The callback may be null. In that case the file is only written and no format
                // step follows.
                if (onFinish != null) {
                    onFinish.callback(filePath);
                }
                UMengUtils.onTask("语音合成-完成");
            }

            @Override
            public void onError(String str) {
                // On failure the popup closes and onFinish is not called, so no format step runs
                // for a broken file.
                percent2PopupWindow.dismiss();
                ToastUtils.showToast(getActivity(), StringUtils.get(R.string.toast_182));
                UMengUtils.onTask("语音合成-失败");
            }
        });
    }

    private void setInfo() {
        // The popup is built once and kept in the field, so later opens reuse the same instance.
        if (separateInputPopupWindow == null) {
            separateInputPopupWindow = new SeparateInputPopupWindow(getActivity());
        }
        // The popup opens with the stored tone, speed and volume. Its confirm handler writes the
        // three edited values back to SeparateCache and then refreshes the summary line.
        separateInputPopupWindow.show(SeparateCache.getTone(), SeparateCache.getSpeed(), SeparateCache.getVolume(), view -> {
            SeparateCache.setTone(separateInputPopupWindow.getTone());
            SeparateCache.setSpeed(separateInputPopupWindow.getSpeed());
            SeparateCache.setVolume(separateInputPopupWindow.getVolume());
            updateInfo();
        });
    }

    /**
     * The index is saved before the UI changes, so the choice persists even though only the
     * checkboxes feed getType. Every box is cleared first, so at most one stays checked.
     */
    private void switchType(int index) {
        // 缓存当前切换的播音员
        SeparateCache.setType(index);
        // 清空全部的选择状态
        cbType1.setChecked(false);
        cbType2.setChecked(false);
        cbType3.setChecked(false);
        cbType4.setChecked(false);
        cbType5.setChecked(false);
        cbType6.setChecked(false);
        cbType7.setChecked(false);
        cbType8.setChecked(false);

        rlyType1.setSelected(false);
        rlyType2.setSelected(false);
        rlyType3.setSelected(false);
        rlyType4.setSelected(false);
        rlyType5.setSelected(false);
        rlyType6.setSelected(false);
        rlyType7.setSelected(false);
        rlyType8.setSelected(false);

        // 切换类别
        switch (index) {
            // Indexes outside 1 to 8 leave all eight rows cleared.
            case 1:
                cbType1.setChecked(true);
                rlyType1.setSelected(true);
                break;
            case 2:
                cbType2.setChecked(true);
                rlyType2.setSelected(true);
                break;
            case 3:
                cbType3.setChecked(true);
                rlyType3.setSelected(true);
                break;
            case 4:
                cbType4.setChecked(true);
                rlyType4.setSelected(true);
                break;
            case 5:
                cbType5.setChecked(true);
                rlyType5.setSelected(true);
                break;
            case 6:
                cbType6.setChecked(true);
                rlyType6.setSelected(true);
                break;
            case 7:
                cbType7.setChecked(true);
                rlyType7.setSelected(true);
                break;
            case 8:
                cbType8.setChecked(true);
                rlyType8.setSelected(true);
                break;
            default:
                break;
        }
    }

    /**
     * Converts the checked box into the number passed to SpeechHelper. Box order and returned
     * value differ: box 2 gives 0 and box 8 gives 4. The first checked box in order 1 to 8 wins.
     */
    private int getType() {
        if (cbType1.isChecked()) {
            return 1;
        }
        if (cbType2.isChecked()) {
            return 0;
        }
        if (cbType3.isChecked()) {
            return 3;
        }
        if (cbType4.isChecked()) {
            return 5;
        }
        if (cbType5.isChecked()) {
            return 106;
        }
        if (cbType6.isChecked()) {
            return 110;
        }
        if (cbType7.isChecked()) {
            return 111;
        }
        if (cbType8.isChecked()) {
            return 4;
        }
        // With no box checked, the same value as box 1 is returned.
        return 1;
    }


    /**
     * 获取输入框的文本的集合
     */
    private List<String> getTxtList() {
        // 获取到输入的文本
        String editText = etInput.getText().toString();

        // 判断获取的文本是否出现问题
        if (TextUtils.isEmpty(editText)) {
            // Null rather than an empty list. Both uses treat it as no input.
            return null;
        }

        // 替换掉自动换行
        editText = editText.replaceAll("\n", " ");

        // 存储文本的集合
        List<String> txtList = new ArrayList<>();

        // Once a piece reaches 40 characters, the next listed punctuation mark ends it. If no such
        // mark appears, the piece is forced to end at 50 characters.
        int limit = 40;
        int maxLimit = 50;
        int lastIndex = 0;
        // 判断解析出来的文本的长度是否小于50
        if (editText.length() < maxLimit) {
            txtList.add(editText);
            return txtList;
        } else {
            // The "---" marker is inserted into a copy of the text, and the copy is split on it
            // afterwards. Any "---" the user typed also becomes a split point.
            StringBuffer stringBuffer = new StringBuffer(editText);
            // 遍历编辑文本
            for (int i = 0; i < stringBuffer.length(); i++) {
                // 判断当前的索引是否大于{@limit}
                if (i - lastIndex >= limit) {
                    // 判断当前的索引是否大于{@maxLimit}
                    if (i - lastIndex >= maxLimit) {
                        // Forced cut with no punctuation. The three inserted marker characters
                        // count toward the next span, so with 120 characters and no punctuation
                        // the pieces are 50, 47 and 23 characters long.
                        stringBuffer.insert(i, "---");
                        lastIndex = i;
                    }
                    // 在此添加一些需要分隔的字符符号
                    char c = stringBuffer.charAt(i);
                    // The piece must already hold at least 40 characters since the last cut before
                    // a punctuation mark ends it, so short clauses stay joined.
                    if (c == ',' || c == '.' || c == ';' || c == ':' || c == '/' || c == '?' || c == '!' || c == '\n' // 英文
                            || c == '，' || c == '。' || c == '！' || c == '；' || c == '：' || c == '？' // 中文
                    ) { // 符合条件
                        // The marker goes before the punctuation mark, so the mark starts the next
                        // piece. Setting lastIndex to i means the following '-' characters do not
                        // trigger another cut right away.
                        stringBuffer.insert(i, "---");
                        lastIndex = i;
                    }
                }
            }
            // String.split drops trailing empty strings. Arrays.asList gives a fixed-size list, so
            // callers must not add to or remove from it.
            List<String> strings = Arrays.asList(stringBuffer.toString().split("---"));

            ALog.e("解析出来的字符串长度：" + strings.size());
            Gson gson = new Gson();
            ALog.e("解析出来的字符串：" + gson.toJson(strings));
            return strings;
        }
    }

    private void updateInfo() {
        // Shows the three stored values. It is called at startup and after each settings change.
        tvInfo.setText(StringUtils.format("语调：{}    语速：{}    音量：{}", SeparateCache.getTone(), SeparateCache.getSpeed(), SeparateCache.getVolume()));
    }

    @Override
    public void onDestroy() {
        // Releasing and setting the field to null before super.onDestroy keeps the helper from
        // being released twice.
        if (speechHelper != null) {
            speechHelper.release();
            speechHelper = null;
        }

        super.onDestroy();
    }

    @Override
    public void onMainEvent(int action, Object object) {
        // Event EVENT_GO_INDEX closes this screen. All other events are ignored.
        if (action == BaseEvent.EVENT_GO_INDEX) {
            finish();
            return;
        }
    }
}
