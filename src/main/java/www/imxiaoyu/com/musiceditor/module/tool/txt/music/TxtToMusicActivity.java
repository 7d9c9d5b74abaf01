/*
 * Lets the user type text, pick one of eight voices and adjust tone, speed and volume, then
 * preview or save the text as synthesized audio. The text and the chosen voice are kept in
 * SeparateCache, so they come back when the screen is reopened. Saving runs in this order: save
 * checks points and picks a file name, saveByOutput splits the text into chunks and synthesizes
 * them, points are spent for non-members, and then saveBySuccess finishes the job. A static
 * success listener, set by startThisActivity and cleared in finish, changes the ending. With it,
 * the file gets a non-repeating name, the caller receives the path and the screen closes, instead
 * of being auto-formatted.
 */
package www.imxiaoyu.com.musiceditor.module.tool.txt.music;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvivel.common.base.popup.ToastPopup;
import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.tool.media.utils.MediaUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppActivity;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.core.cache.SettingsCache;
import www.imxiaoyu.com.musiceditor.core.cache.tool.SeparateCache;
import www.imxiaoyu.com.musiceditor.core.cache.user.UserCache;
import www.imxiaoyu.com.musiceditor.core.emun.UsePointTypeEnum;
import www.imxiaoyu.com.musiceditor.core.event.base.BaseEvent;
import www.imxiaoyu.com.musiceditor.core.http.impl.OnUsePointListener;
import www.imxiaoyu.com.musiceditor.core.umeng.UMengUtils;
import www.imxiaoyu.com.musiceditor.module.index.helper.AutoFormatHelper;
import www.imxiaoyu.com.musiceditor.module.index.helper.AutoNameHelper;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.MusicPlayPopupWindow;
import www.imxiaoyu.com.musiceditor.module.member.MemberActivity;
import www.imxiaoyu.com.musiceditor.module.member.PointView;
import www.imxiaoyu.com.musiceditor.module.tool.separate.SeparateInputPopupWindow;

/**
 * 语音合成
 */
public class TxtToMusicActivity extends BaseAppActivity implements View.OnClickListener {
    /**
     * 合成成功时的回调
     */
    private static OnStringListener onSuccessCallbackListener;

    /**
     * Created in initView; save uses it to check points before synthesis, and saveByOutput uses it
     * to spend points after synthesis.
     */
    private PointView pointView;
    private EditText etInput;
    private CheckBox cbType1, cbType2, cbType3, cbType4, cbType5, cbType6, cbType7, cbType8;
    private RelativeLayout rlyType1, rlyType2, rlyType3, rlyType4, rlyType5, rlyType6, rlyType7, rlyType8;
    private ImageView ivClean;
    private TextView tvInfo;

    /**
     * Created lazily on the first setInfo call and reused after that.
     */
    private SeparateInputPopupWindow separateInputPopupWindow;

    @Override
    public void finish() {
        // The static listener outlives this activity, so it is dropped here and no longer holds
        // the caller's callback once the screen closes.
        onSuccessCallbackListener = null;
        super.finish();
    }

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
        findView(R.id.lly_info, this);
        tvInfo = findView(R.id.tv_info);
        findView(R.id.tv_play, this);

        // Each edit updates the clear icon and writes the full text to SeparateCache.
        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(etInput.getText().toString())) {
                    ivClean.setVisibility(View.GONE);
                } else {
                    ivClean.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Saving on every change is what lets the restore step below refill the box when
                // the screen is reopened.
                SeparateCache.setContent(etInput.getText().toString());
            }
        });


        // This runs after the watcher is attached, so restoring the text also shows the clear icon
        // and writes the same text back to the cache.
        if (StrUtils.isNotEmpty(SeparateCache.getContent())) {
            etInput.setText(SeparateCache.getContent());
        }

        // The container is emptied first so that only the newly built point view is shown.
        RelativeLayout rlyPoint = findView(R.id.rly_point);
        rlyPoint.removeAllViews();
        pointView = PointView.initForMember(getActivity());
        View viewPoint = pointView.getView();
        rlyPoint.addView(viewPoint);
    }

    /**
     * 获取语句的集合
     *
     * @return
     */
    private List<String> getTxtList() {
        String txt = etInput.getText().toString();
        if (TextUtils.isEmpty(txt)) {
            return null;
        }
        //将换行符置换为空格
        txt = txt.replaceAll("\n", " ");
        // Text shorter than 50 characters is synthesized as a single chunk.
        List<String> speechTextList = new ArrayList<>();
        if (txt.length() < 50) {
            speechTextList.add(txt);
            return speechTextList;
        }

        // Walks the text while k marks the start of the current chunk. Once a chunk reaches 40
        // characters, "---" is inserted before the next listed punctuation mark, and a break is
        // forced at 50. The punctuation mark therefore starts the next chunk, and the three marker
        // characters count toward that chunk's length. Example: 45 letters, then ',', then more
        // text gives a 45-letter chunk. The next chunk starts at ',' and is cut at 47 characters
        // at most.
        StringBuffer stringBuffer = new StringBuffer(txt);
        int maxLength = 50;
        int signLength = 40;
        int k = 0;
        for (int i = 0; i < stringBuffer.length(); i++) {
            int len = i - k;
            if (len >= signLength) {
                // After a forced insert, charAt(i) returns '-', so none of the punctuation checks
                // below add a second marker at the same place.
                if (len >= maxLength) {
                    stringBuffer.insert(i, "---");
                    k = i;
                }
                char sChar = stringBuffer.charAt(i);
                if (sChar == ',' || sChar == '.') {
                    stringBuffer.insert(i, "---");
                    k = i;
                }
                if (sChar == ';' || sChar == ':') {
                    stringBuffer.insert(i, "---");
                    k = i;
                }
                if (sChar == '/' || sChar == '?') {
                    stringBuffer.insert(i, "---");
                    k = i;
                }
                if (sChar == '!' || sChar == '\n') {
                    stringBuffer.insert(i, "---");
                    k = i;
                }
                if (sChar == '，' || sChar == '。') {
                    stringBuffer.insert(i, "---");
                    k = i;
                }
                if (sChar == '！' || sChar == '；') {
                    stringBuffer.insert(i, "---");
                    k = i;
                }
                if (sChar == '：' || sChar == '？') {
                    stringBuffer.insert(i, "---");
                    k = i;
                }
            }
        }
        String newTxt = stringBuffer.toString();
        // The split turns each marker into a chunk boundary, and any "---" the user typed splits
        // there too. Breaks need at least 40 characters since the last marker, so no chunk is
        // empty. The result comes from Arrays.asList, so it has a fixed size.
        List<String> list = Arrays.asList(newTxt.split("---"));
        ALog.e("解析出来的字符串长度：" + list.size());
        ALog.e("解析出来的字符串：" + new Gson().toJson(list));
        return list;
    }

    /**
     * 获取声音类型
     *
     * @return 返回文字转音频类型
     */
    private int getType() {
        // Turns the checked box (1 to 8) into the voice code passed to TxtToMusicUtils. Boxes are
        // checked in order and the first checked one wins. If none is checked, the code is 1.
        // Example: box 2 gives 0, box 4 gives 5, box 8 gives 4.
        int type = 1;
        if (cbType1.isChecked()) {
            type = 1;
        } else if (cbType2.isChecked()) {
            type = 0;
        } else if (cbType3.isChecked()) {
            type = 3;
        } else if (cbType4.isChecked()) {
            type = 5;
        } else if (cbType5.isChecked()) {
            type = 106;
        } else if (cbType6.isChecked()) {
            type = 110;
        } else if (cbType7.isChecked()) {
            type = 111;
        } else if (cbType8.isChecked()) {
            type = 4;
        }
        return type;
    }

    /**
     * 播放语音
     */
    private void play() {
        // Preview only: the result is written to a temporary wav file and played in a popup; no
        // points are checked or spent.
        String txt = etInput.getText().toString();
        if (StrUtils.isEmpty(txt)) {
            ToastUtils.showToast(getActivity(), StrUtils.get(R.string.toast_179));
            return;
        }
        // Text over 50 characters is cut to its first 50 for the preview. While the speech-toast
        // setting is on, the flag is turned off, a notice is shown and the method returns without
        // playing. The user must tap play again, and later previews of long text play the cut text
        // without the notice.
        if (txt.length() > 50) {
            txt = txt.substring(0, 50);
            if (SettingsCache.isSpeechToast(getActivity())) {
                SettingsCache.setSpeechToast(getActivity(), false);
                ToastPopup toastPopup = new ToastPopup(getActivity());
                toastPopup.setContent(StrUtils.get(R.string.toast_180));
                toastPopup.setOnClickRightListener(StrUtils.get(R.string.btn_114), v -> toastPopup.dismiss());
                toastPopup.show();
                return;
            }
        }
        String path = MyPathConfig.getCachePathBySuffix("wav");
        // The argument order here is speed, tone, volume, while the settings popup takes tone,
        // speed, volume.
        TxtToMusicUtils.saveByOne(getActivity(), txt, path, getType(), SeparateCache.getSpeed(), SeparateCache.getTone(), SeparateCache.getVolume(), path1 -> {
            new MusicPlayPopupWindow(getActivity()).playByStr(path1, null);
        });
    }

    /**
     * 保存
     */
    private void save() {
        String txt = etInput.getText().toString();
        if (StrUtils.isEmpty(txt)) {
            ToastUtils.showToast(getActivity(), StrUtils.get(R.string.toast_179));
            return;
        }
        // This text is only used to seed the file name; synthesis reads the full input again
        // through getTxtList. Text of 7 or more characters is cut to its first 5, so "HelloWorld"
        // becomes "Hello", while a 6-character text is kept whole.
        if (txt.length() >= 7) {
            txt = txt.substring(0, 5);
        }
        String name = StrUtils.get(R.string.btn_121);
        // Every auto name starts with the localized label followed by "_".
        String prefix = StrUtils.format("{}_", name);

        //没有开通VIP会员，再判断是否有可用的免费次数或者点数
        if (!UserCache.getIsMember() && (!pointView.checkPoint())) {
            ToastPopup toastPopup = new ToastPopup(getActivity());
            toastPopup.setContent("积分不足", "当前可用积分不足，请获取积分后重试！如您有积分但是数据未更新，可前往会员中心页面重新登录后更新积分数据。");
            toastPopup.show();
            toastPopup.setOnClickRightListener("购买积分", v -> {
                MemberActivity.startThisActivity(getActivity());
            });
            return;
        }

        //合成成功时的回调不为空，说明没有需求自动命名
        if (XyObjUtils.isNotEmpty(onSuccessCallbackListener)) {
            // In callback mode the file goes to the other-files directory under a name that does
            // not clash with existing mp3 files there.
            String path = MyPathConfig.getOtherPath();
            path = AutoNameHelper.getNotRepeatName(path, txt, "mp3");
            saveByOutput(path);
            return;
        }
        AutoNameHelper autoNameHelper = new AutoNameHelper(getActivity());
        // Naming finishes asynchronously; synthesis starts only when the helper returns a path.
        autoNameHelper.getOrderAutoName(prefix, txt, "mp3", path -> {
            saveByOutput(path);
        });
    }

    /**
     * 开始合成
     *
     * @param path 合成路径
     */
    private void saveByOutput(String path) {
        ALog.e("输出路径：{}", path);
        List<String> speechTextList = getTxtList();
        // Stops if there is no text to split.
        if (XyObjUtils.isEmpty(speechTextList)) {
            ToastUtils.showToast(getActivity(), "请输入需要转换成语音的的文字");
            return;
        }

        // Both usage events are sent before synthesis starts, so they are counted even if
        // synthesis later fails.
        UMengUtils.memberTask(UsePointTypeEnum.TXT_TO_MUSIC);
        UMengUtils.onTask("语音合成-开始");
        TxtToMusicUtils.saveByList(getActivity(), speechTextList, path, getType(), SeparateCache.getSpeed(), SeparateCache.getTone(), SeparateCache.getVolume(), path1 -> {
            ALog.e("语音合成-完成,输出路径：{}", path1);
            UMengUtils.onTask("语音合成-完成");
            // Non-members are charged only after the audio file exists. If spending the points
            // fails, an error toast is shown and saveBySuccess is not called, but the written file
            // stays.
            if (!UserCache.getIsMember()) {
                pointView.usePoint(UsePointTypeEnum.TXT_TO_MUSIC.getType(), new OnUsePointListener() {
                    @Override
                    public void error() {
                        ToastUtils.showToast(getActivity(), "积分使用失败，请重试");
                    }

                    @Override
                    public void success(int type, Integer point) {
                        saveBySuccess(path1);
                    }
                });
                // Returning here means saveBySuccess runs only from the point-success callback,
                // not twice.
                return;
            }
            saveBySuccess(path1);
        });
    }

    /**
     * 合成成功
     */
    private void saveBySuccess(String outPath) {
        // Callback mode: the file is set up through MediaUtils, its path goes to the caller and
        // this screen closes, so no auto-formatting happens.
        if (XyObjUtils.isNotEmpty(onSuccessCallbackListener)) {
            MediaUtils.initMusic(outPath);
            onSuccessCallbackListener.callback(outPath);
            finish();
            return;
        }
        AutoFormatHelper autoFormatHelper = new AutoFormatHelper(getActivity());
        //自动格式化
        autoFormatHelper.autoFormat(StrUtils.get(R.string.btn_121), outPath, outPath);
    }

    /**
     * 显示设置弹窗
     */
    private void setInfo() {
        if (separateInputPopupWindow == null) {
            separateInputPopupWindow = new SeparateInputPopupWindow(getActivity());
        }
        // The popup opens with the stored values. On confirm they are read back, saved to the
        // cache and shown in the info label.
        separateInputPopupWindow.show(SeparateCache.getTone(), SeparateCache.getSpeed(), SeparateCache.getVolume(), v -> {
            int tone = separateInputPopupWindow.getTone();
            int speed = separateInputPopupWindow.getSpeed();
            int volume = separateInputPopupWindow.getVolume();
            //保存设置
            SeparateCache.setTone(tone);
            SeparateCache.setSpeed(speed);
            SeparateCache.setVolume(volume);
            updateInfo();
        });
    }

    @Override
    protected void onCreateActivity() {
        initTitle(StrUtils.get(R.string.toast_178));
        setTitleBack();
        setTitleMore();
        UMengUtils.onOpenTool("文字转音频");
        // Restores the last voice index, from 1 to 8. A stored value outside that range leaves
        // every box unchecked, and getType then falls back to code 1.
        switchType(SeparateCache.getType());
        updateInfo();
    }

    @Override
    public void onMainEvent(int eventCode, Object msg) {
        // Closes this screen when the app goes back to the index page.
        if (eventCode == BaseEvent.EVENT_GO_INDEX) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Each checkbox and its row send the same index to switchType. Tapping an already checked
        // box toggles it off first, but switchType checks it again, so it stays selected.
        int vId = v.getId();
        switch (vId) {
            case R.id.cb_type_1:
            case R.id.rly_type_1:
                switchType(1);
                break;
            case R.id.cb_type_2:
            case R.id.rly_type_2:
                switchType(2);
                break;
            case R.id.cb_type_3:
            case R.id.rly_type_3:
                switchType(3);
                break;
            case R.id.cb_type_4:
            case R.id.rly_type_4:
                switchType(4);
                break;
            case R.id.cb_type_5:
            case R.id.rly_type_5:
                switchType(5);
                break;
            case R.id.cb_type_6:
            case R.id.rly_type_6:
                switchType(6);
                break;
            case R.id.cb_type_7:
            case R.id.rly_type_7:
                switchType(7);
                break;
            case R.id.cb_type_8:
            case R.id.rly_type_8:
                switchType(8);
                break;
            case R.id.iv_clean:
                // Clearing the text goes through the text watcher, which hides the clear icon and
                // stores the empty text in the cache.
                etInput.setText("");
                break;
            case R.id.tv_save:
                save();
                break;
            case R.id.lly_info:
                setInfo();
                break;
            case R.id.tv_play:
                play();
                break;
        }
    }

    /**
     * 切换类型
     *
     * @param type 类型
     */
    private void switchType(int type) {
        // Saves the index, then clears all eight boxes and rows and marks only the chosen one, so
        // at most one voice is selected at a time.
        SeparateCache.setType(type);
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

        switch (type) {
            case 1:
                rlyType1.setSelected(true);
                cbType1.setChecked(true);
                break;
            case 2:
                rlyType2.setSelected(true);
                cbType2.setChecked(true);
                break;
            case 3:
                rlyType3.setSelected(true);
                cbType3.setChecked(true);
                break;
            case 4:
                rlyType4.setSelected(true);
                cbType4.setChecked(true);
                break;
            case 5:
                rlyType5.setSelected(true);
                cbType5.setChecked(true);
                break;
            case 6:
                rlyType6.setSelected(true);
                cbType6.setChecked(true);
                break;
            case 7:
                rlyType7.setSelected(true);
                cbType7.setChecked(true);
                break;
            case 8:
                rlyType8.setSelected(true);
                cbType8.setChecked(true);
                break;
        }
    }

    /**
     * 更新语音设置显示内容
     */
    private void updateInfo() {
        // Shows the current cached settings in the order tone, speed, volume.
        tvInfo.setText(StrUtils.format("语调：{}    语速：{}    音量：{}", SeparateCache.getTone(), SeparateCache.getSpeed(), SeparateCache.getVolume()));
    }

    /**
     * 启动当前的activity。在合成成功的回调中，不会自动进行格式化
     *
     * @param activity                  页面
     * @param onSuccessCallbackListener 合成成功时的回调，输出合成成功后的路径
     */
    public static void startThisActivity(Activity activity, OnStringListener onSuccessCallbackListener) {
        // The listener is kept in a static field rather than in the Intent, so only one can wait
        // at a time; a second launch replaces the first listener.
        TxtToMusicActivity.onSuccessCallbackListener = onSuccessCallbackListener;
        Intent intent = new Intent(activity, TxtToMusicActivity.class);
        activity.startActivity(intent);
    }
}
