/*
 * Asks for a file name and builds the full path from the folder and extension given to show. The
 * path is sent to the listener only if the name is not blank and no file exists there. confirm
 * reads savePath, prefix and the listener, which only the four-argument show sets, so that show
 * must be used to open the popup. A default name gets a numbered suffix until it no longer clashes
 * with an existing file.
 */
package www.imxiaoyu.com.musiceditor.module.index.popup_window;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syvivel.common.base.popup.BasePopup;
import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.KeyboardUtils;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;

import java.io.File;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;

/**
 * 输入名字弹窗
 */
public class InputNamePopupWindow extends BasePopup{

    private EditText et_input;
    private TextView tvPath;
    private OnStringListener onStringListener;
    private String savePath;
    /**
     * Extension used when show gets an empty prefix. A non-empty prefix replaces it on this
     * instance and stays for later calls.
     */
    private String prefix = "mp3";

    public InputNamePopupWindow(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_input_name;
    }

    @Override
    protected void initView() {

        findView(R.id.tv_cancel, this);
        findView(R.id.tv_confirm, this);

        tvPath = findView(R.id.tv_path);
        et_input = findView(R.id.et_input);
        // Placeholder text. show replaces it with the folder it was given.
        tvPath.setText(StrUtils.format("保存路径：{}", MyPathConfig.getPath()));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                dismissForAlpha();
                break;
            case R.id.tv_confirm:
                confirm();
                break;
        }
    }

    private void confirm(){
        String input = et_input.getText().toString();
        if(TextUtils.isEmpty(input)) {
            ToastUtils.showToast(getActivity(), "名字不能为空");
            return;
        }

        // Newlines become spaces, and the name is rejected if only spaces remain. For example, "\n
        // \n" becomes three spaces, which is empty once the spaces are removed.
        String name = input.replaceAll("\n", " ");
        if(TextUtils.isEmpty(name.replaceAll(" ", ""))) {
            ToastUtils.showToast(getActivity(), "名字不能全是空格");
            return;
        }
        // For example, savePath "/a/b", name "song" and prefix "mp3" give "/a/b/song.mp3".
        String info = StrUtils.format("{}{}{}.{}", savePath, File.separator, name, prefix);
        if(isFileHas(info)){
            ToastUtils.showToast(getActivity(), "该音乐已存在，请换个名字");
            return;
        }

        // The keyboard is hidden and the callback runs before the fade-out, and only after every
        // check has passed.
        KeyboardUtils.HideKeyboard(et_input);
        if(onStringListener != null){
            onStringListener.callback(info);
        }
        dismissForAlpha();
    }

    /**
     * True only when MyFileUtils reports an existing file at that path.
     */
    private boolean isFileHas(String savePath){
        //如果文件已经存在了
        if(MyFileUtils.isFile(savePath)) {
            return true;
        }
        return false;
    }

    /**
     *
     * @param savePath          保存路径 /storage/emulated/0/音乐编辑/
     * @param defaultName       默认输入的名字 test20200211
     * @param prefix            后缀名 mp3
     * @param onStringListener  回调
     */
    public void show(String savePath, String defaultName, String prefix, OnStringListener onStringListener){
        this.savePath = savePath;
        // A null or empty folder shows a toast and returns without showing the popup or setting
        // the listener.
        if(StrUtils.isEmpty(savePath)){
            ToastUtils.showToast(getActivity(), "文件夹错误");
            return;
        }
        // In the displayed path, the root from MyPathConfig.getPath is replaced by the label for
        // phone storage.
        tvPath.setText(StrUtils.format("保存路径：{}", savePath.replaceAll(MyPathConfig.getPath(), "手机内存")));
        this.onStringListener = onStringListener;

        if(!TextUtils.isEmpty(prefix)){
            this.prefix = prefix;
        }

        // If test.mp3 and test(1).mp3 exist, the loop tries test, then test(1), then test(2),
        // which is used, and the cursor is placed at its end. An empty default leaves the field
        // unchanged.
        if(!TextUtils.isEmpty(defaultName)){
            String str = defaultName;
            int num = 1;
            while (isFileHas(StrUtils.format("{}{}{}.{}", savePath, File.separator, str, this.prefix))){
                str = defaultName+"("+num+")";
                num++;
            }
            et_input.setText(str);
            et_input.setSelection(str.length());
        }

        KeyboardUtils.ShowKeyboard(et_input);
        showForAlpha();
    }


}
