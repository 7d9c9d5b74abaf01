/*
 * Crops a local image file with uCrop and reports the result path to the caller's callback, then
 * closes. startActivity stores the callback in a static field and packs the options into the
 * launch Intent. initData unpacks them, onCreateActivity calls startUCrop, and onActivityResult
 * delivers the outcome. The callback field is cleared after each result and after a failed launch,
 * so every crop needs a fresh startActivity call.
 */
package www.imxiaoyu.com.musiceditor.module.tool.video;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.ToastUtils;
import com.yalantis.ucrop.UCrop;

import java.io.File;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppActivity;

public class CropActivity extends BaseAppActivity {

    private static final String ACTIVITY_TYPE = "ACTIVITY_TYPE";
    private static final String ACTIVITY_INPUT = "ACTIVITY_INPUT";
    private static final String ACTIVITY_OUTPUT = "ACTIVITY_OUTPUT";
    private static final String ACTIVITY_RATIO_WIDTH = "ACTIVITY_RATIO_WIDTH";
    private static final String ACTIVITY_RATIO_HEIGHT = "ACTIVITY_RATIO_HEIGHT";
    private static final String ACTIVITY_MAX_WIDTH = "ACTIVITY_MAX_WIDTH";
    private static final String ACTIVITY_MAX_HEIGHT = "ACTIVITY_MAX_HEIGHT";
    /**
     * Selects the uCrop setup in startUCrop: 0 is a free crop, 1 a fixed aspect ratio, and 2 and 3
     * an aspect ratio plus a maximum output size; any other value starts no crop.
     */
    private int type = 0;
    private String input;
    private String output;
    /**
     * These stay null when the caller passed null. Types 1 to 3 unbox them, so a null there throws
     * inside startUCrop and lands in its catch.
     */
    private Integer ratioWidth;
    private Integer ratioHeight;
    private Integer maxWidth;
    private Integer maxHeight;

    /**
     * Static so the callback outlives the hop to the new Activity instance; a later startActivity
     * call replaces any callback still waiting.
     */
    private static OnStringListener onStringListener;

    public static void startActivity(Activity activity, int type, String input, String output, Integer ratioWidth, Integer ratioHeight, Integer maxWidth, Integer maxHeight, OnStringListener onFinishListener) {
        onStringListener = onFinishListener;
        Intent intent = new Intent(activity, CropActivity.class);
        intent.putExtra(ACTIVITY_TYPE, type);
        intent.putExtra(ACTIVITY_INPUT, input);
        intent.putExtra(ACTIVITY_OUTPUT, output);
        // Integers travel as strings so a null can be told apart: null + "" gives "null", which
        // initData recognises and leaves the field null.
        intent.putExtra(ACTIVITY_RATIO_WIDTH, ratioWidth + "");
        intent.putExtra(ACTIVITY_RATIO_HEIGHT, ratioHeight + "");
        intent.putExtra(ACTIVITY_MAX_WIDTH, maxWidth + "");
        intent.putExtra(ACTIVITY_MAX_HEIGHT, maxHeight + "");
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_crop;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        type = intent.getIntExtra(ACTIVITY_TYPE, 0);
        input = intent.getStringExtra(ACTIVITY_INPUT);
        output = intent.getStringExtra(ACTIVITY_OUTPUT);
        String ratioWidthStr = intent.getStringExtra(ACTIVITY_RATIO_WIDTH);
        // Skips missing, empty and "null" extras; any other non-numeric text would make parseInt
        // throw here.
        if (!TextUtils.isEmpty(ratioWidthStr) && !ratioWidthStr.equals("null")) {
            ratioWidth = Integer.parseInt(ratioWidthStr);
        }
        String ratioHeightStr = intent.getStringExtra(ACTIVITY_RATIO_HEIGHT);
        if (!TextUtils.isEmpty(ratioHeightStr) && !ratioHeightStr.equals("null")) {
            ratioHeight = Integer.parseInt(ratioHeightStr);
        }
        String maxWidthStr = intent.getStringExtra(ACTIVITY_MAX_WIDTH);
        if (!TextUtils.isEmpty(maxWidthStr) && !maxWidthStr.equals("null")) {
            maxWidth = Integer.parseInt(maxWidthStr);
        }
        String maxHeightStr = intent.getStringExtra(ACTIVITY_MAX_HEIGHT);
        if (!TextUtils.isEmpty(maxHeightStr) && !maxHeightStr.equals("null")) {
            maxHeight = Integer.parseInt(maxHeightStr);
        }
    }

    @Override
    protected void onCreateActivity() {
        // Launches uCrop at once; its outcome comes back through onActivityResult.
        startUCrop();
    }

    @Override
    protected void initView() {

    }

    private void startUCrop() {
        try {
            switch (type) {
                case 0:
                    UCrop.of(Uri.fromFile(new File(input)), Uri.fromFile(new File(output))).start(getActivity());
                    break;
                case 1:
                    UCrop.of(Uri.fromFile(new File(input)), Uri.fromFile(new File(output)))
                            .withAspectRatio(ratioWidth, ratioHeight)
                            .start(getActivity());
                    break;
                case 2:
                    UCrop.of(Uri.fromFile(new File(input)), Uri.fromFile(new File(output)))
                            .withAspectRatio(ratioWidth, ratioHeight)
                            .withMaxResultSize(maxWidth, maxHeight)
                            .start(getActivity());
                    break;
                case 3:
                    UCrop.of(Uri.fromFile(new File(input)), Uri.fromFile(new File(output)))
                            .withAspectRatio(ratioWidth, ratioHeight)
                            .withMaxResultSize(maxWidth, maxHeight)
                            .start(getActivity());
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(getActivity(), "未知错误");
            onStringListener = null;
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful crop passes the output file path, or null if uCrop returned no URI, and a
        // uCrop error passes null. Any other result code, such as a cancel, calls nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == UCrop.REQUEST_CROP) {
                Uri resultUri = UCrop.getOutput(data);
                if (resultUri != null) {
                    if (onStringListener != null) {
                        onStringListener.callback(resultUri.getPath());
                    }
                } else {
                    if (onStringListener != null) {
                        onStringListener.callback(null);
                    }
                }
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            UCrop.getError(data);
            if (onStringListener != null) {
                onStringListener.callback(null);
            }
        }
        // Runs for every result, so the callback fires at most once and this host Activity closes
        // along with the cropper.
        onStringListener = null;
        finish();
    }
}
