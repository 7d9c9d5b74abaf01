/*
 * Shows the result of an audio-to-text job passed in as JSON. startActivity serializes the entity
 * into an intent extra, and onCreateActivity parses it back. setDataMusicToTxt then checks that
 * the first task succeeded and has results. It fills one box with the first plain-text result and
 * another with timestamped lines built from the detailed results. Two buttons copy either box to
 * the clipboard, and a play button replays the source audio.
 */
package www.imxiaoyu.com.musiceditor.module.tool.txt.success;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvivel.common.utils.MusicTimeUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppActivity;
import www.imxiaoyu.com.musiceditor.core.bos.BaiduMusicToTxtEntity;
import www.imxiaoyu.com.musiceditor.core.http.entity.MusicToTxtEntity;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.MusicPlayPopupWindow;

/**
 *  音频转文字成功界面
 */
public class MusicToTxtSuccessActivity extends BaseAppActivity implements View.OnClickListener{

    /**
     * This extra key is shared by startActivity, which writes the JSON, and onCreateActivity,
     * which reads it.
     */
    private static final String DATA_MUSIC_TO_TXT = "DATA_MUSIC_TO_TXT";
    private EditText etTxt;
    private EditText etLrc;
    private TextView tvPlay;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_to_txt_success;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        etTxt = findView(R.id.ev_txt);
        etLrc = findView(R.id.ev_lrc);
        findView(R.id.tv_copy_txt, this);
        findView(R.id.tv_copy_lrc, this);
        tvPlay = findView(R.id.tv_play);
    }

    @Override
    protected void onCreateActivity() {
        initTitle("音频转文字成功");
        setTitleBack();
        // With no extra, for example when startActivity was given an empty entity, the screen
        // opens with empty boxes and an unbound play button.
        String dataMusicToTxt = getIntent().getStringExtra(DATA_MUSIC_TO_TXT);
        if (StrUtils.isNotEmpty(dataMusicToTxt)) {
            MusicToTxtEntity musicToTxtEntity = new Gson().fromJson(dataMusicToTxt, MusicToTxtEntity.class);
            if (XyObjUtils.isEmpty(musicToTxtEntity)) {
                return;
            }
            setDataMusicToTxt(musicToTxtEntity);
        }
    }

    private void copy(EditText editText) {
        // Copies the box's current contents, so any edits the user has made are included.
        ClipData clipData = ClipData.newPlainText("文字转音频", editText.getText().toString());
        ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setPrimaryClip(clipData);
        ToastUtils.showToast(getActivity(), "已复制到粘贴板");
    }

    private void setDataMusicToTxt(MusicToTxtEntity musicToTxtEntity) {
        // The conditions are checked left to right and stop at the first failure, so each later
        // get(0) has an element. Any failure shows a toast and closes the screen.
        if (XyObjUtils.isEmpty(musicToTxtEntity)
                || XyObjUtils.isEmpty(musicToTxtEntity.getMusicToTxt())
                || XyObjUtils.isEmpty(musicToTxtEntity.getMusicToTxt().getTasks_info())
                || musicToTxtEntity.getMusicToTxt().getTasks_info().size() == 0
                || XyObjUtils.notEquals("Success", musicToTxtEntity.getMusicToTxt().getTasks_info().get(0).getTask_status())
                || XyObjUtils.isEmpty(musicToTxtEntity.getMusicToTxt().getTasks_info().get(0).getTask_result())
                || XyObjUtils.isEmpty(musicToTxtEntity.getMusicToTxt().getTasks_info().get(0).getTask_result().getResult())
                || musicToTxtEntity.getMusicToTxt().getTasks_info().get(0).getTask_result().getResult().size() == 0) {
            ToastUtils.showToast(getActivity(), "结果出错");
            finish();
            return;
        }
        // The play action is attached only after validation passes.
        tvPlay.setOnClickListener(view -> new MusicPlayPopupWindow(getActivity()).playByStr(musicToTxtEntity.getMusicEntity().getPath(), null));
        // Only the first entry of the first task's result list is shown as plain text.
        String txt = musicToTxtEntity.getMusicToTxt().getTasks_info().get(0).getTask_result().getResult().get(0);
        if (StrUtils.isNotEmpty(txt)) {
            etTxt.setText(txt);
        }

        String lrc = "";
        // Builds one line per detailed result from its begin time, formatted by intToFfmpeg, and
        // its first res entry. For example, two entries give "[t1]first\n[t2]second\n".
        for (BaiduMusicToTxtEntity.TaskDetailedResult taskDetailedResult : musicToTxtEntity.getMusicToTxt().getTasks_info().get(0).getTask_result().getDetailed_result()) {
            lrc = StrUtils.format("{}[{}]{}\n", lrc, MusicTimeUtils.intToFfmpeg(taskDetailedResult.getBegin_time()), taskDetailedResult.getRes().get(0));
        }
        if (StrUtils.isNotEmpty(lrc)) {
            etLrc.setText(lrc);
        }
    }


    @Override
    public void onClick(View view) {
        // Only the two copy buttons are routed here. The play button uses its own lambda, so other
        // ids fall through.
        switch (view.getId()) {
            case R.id.tv_copy_txt:
                copy(etTxt);
                break;
            case R.id.tv_copy_lrc:
                copy(etLrc);
                break;
            default:
                break;
        }
    }

    /**
     * The entity crosses the intent boundary as a Gson JSON string. An empty entity adds no extra
     * at all.
     */
    public static void startActivity(Activity activity, MusicToTxtEntity musicToTxtEntity) {
        Intent intent = new Intent(activity, MusicToTxtSuccessActivity.class);
        if (XyObjUtils.isNotEmpty(musicToTxtEntity)) {
            intent.putExtra(DATA_MUSIC_TO_TXT, new Gson().toJson(musicToTxtEntity));
        }
        activity.startActivity(intent);
    }
}
