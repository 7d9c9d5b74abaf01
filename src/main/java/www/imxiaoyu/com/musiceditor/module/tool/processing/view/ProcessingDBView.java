/*
 * Lets the user pick a volume change in decibels with four step buttons and applies it to the
 * current track through MusicDbUtils. The value stays within -99 to 99 and is shown as a sign plus
 * two digits. startSound checks that a track is loaded and that the value is not zero, then either
 * converts to a uniquely named cache WAV for preview or asks AutoNameHelper for a save path.
 * startTest runs the conversion while updating a shared progress popup, and on finish either plays
 * the result or hands it to AutoFormatHelper.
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
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.utils.ffmpeg.MusicDbUtils;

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

public class ProcessingDBView extends BaseAppView {

    private AudioProcessingActivity processingActivity;
    private Percent2PopupWindow percentPopupWindow;

    // 分贝数
    private int dbValue = 0;

    private TextView tvSymbol, tv1, tv10;

    public ProcessingDBView(Activity activity) {
        super(activity);
        processingActivity = (AudioProcessingActivity) getActivity();
    }

    /**
     * 编辑分贝
     * @param v
     */
    private void editorDbValue(int v) {
        // Steps of 1 or 10 are added and then clamped; for example 95 plus 10 gives 105, which
        // becomes 99.
        dbValue += v;
        if (dbValue > 99) {
            dbValue = 99;
        }
        if (dbValue < -99) {
            dbValue = -99;
        }
        updateValue();
    }

    private void startTest(final boolean isPlay, final String path, final Integer all) {
        String srcPath = processingActivity.musicEntity.getPath();
        // The decibel value is passed as text, for example "-5", with the track's path and
        // duration.
        MusicDbUtils.db(processingActivity.musicEntity.getPath(), path, processingActivity.musicEntity.getTime(), String.valueOf(dbValue)
        , null, new OnFFmpegRunListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void progress(int pos, int max) {
                        // Every call in this class passes null for all, so the popup shows pos
                        // over max directly; with all = 200 and pos = 30 it would show 130 of 200.
                        if (all == null) {
                            percentPopupWindow.setPercent(pos, max);
                        } else {
                            percentPopupWindow.setPercent(all / 2 + pos, all);
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        // A failed conversion shows a toast and closes the popup; no play or save
                        // follows.
                        ToastUtils.showToast(getActivity(), StrUtils.get(R.string.common_toast_001));
                        percentPopupWindow.dismiss();
                    }

                    @Override
                    public void onFinish() {
                        percentPopupWindow.dismiss();
                        if (isPlay) {
                            // 播放
                            new MusicPlayPopupWindow(getActivity()).playByStr(path, null);
                        } else {
                            // 保存
                            new AutoFormatHelper(getActivity()).autoFormat(StrUtils.get(R.string.btn_062) + "", path, path);
                        }
                    }

        });
    }

    /**
     * 更新显示
     */
    private void updateValue() {
        // The magnitude is shown as two digits under a separate sign; for example -37 gives "-",
        // "3" and "7".
        int v = dbValue < 0 ? dbValue * -1 : dbValue;
        if (dbValue > 0) {
            tvSymbol.setText("+");
        }
        if (dbValue == 0) {
            tvSymbol.setText("");
        }
        if (dbValue < 0) {
            tvSymbol.setText("-");
        }
        // The clamp to 99 keeps the magnitude within two digits.
        tv10.setText(v / 10 + "");
        tv1.setText(v % 10 + "");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_audio_processing_db;
    }

    @Override
    protected void initView() {
        tvSymbol = findView(R.id.tv_symbol);
        tv1 = findView(R.id.tv_1);
        tv10 = findView(R.id.tv_10);

        ivStart1 = findView(R.id.iv_start_1, this);
        ivStart10 = findView(R.id.iv_start_10, this);
        ivStop1 = findView(R.id.iv_stop_1, this);
        ivStop10 = findView(R.id.iv_stop_10, this);
    }

    private ImageView ivStart1, ivStart10, ivStop1, ivStop10;



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_start_1:
                editorDbValue(1);
                break;
            case R.id.iv_start_10:
                editorDbValue(10);
                break;
            case R.id.iv_stop_1:
                editorDbValue(-1);
                break;
            case R.id.iv_stop_10:
                editorDbValue(-10);
                break;
        }
    }

    @Override
    protected void onCreateView() {
        UMengUtils.onOpenTool("修改音量");
    }

    /**
     * 分贝调整
     */
    public void startSound(final boolean isPlay) {
        // Without a loaded track there is no source path or duration to convert.
        if (processingActivity.musicEntity == null) {
            ToastUtils.showToast(getActivity(), getString(R.string.toast_094));
            return;
        }
        // 判断是否修改
        if (dbValue == 0) {
            ToastUtils.showToast(getActivity(), getString(R.string.toast_103));
            return;
        }
        // 判断播放还是保存
        if (isPlay) {
            // 播放
            String descPath = MyPathConfig.getCachePath() + "/" + UUID.randomUUID().toString() + ".wav";
            // 创建popwindow
            if (percentPopupWindow == null) {
                percentPopupWindow = new Percent2PopupWindow(getActivity()) ;
                percentPopupWindow.setPercent(0, 100);
            }
            percentPopupWindow.show();

            startTest(isPlay, descPath, null); // 开始转换
        } else {
            // 保存
            AutoNameHelper autoNameHelper = new AutoNameHelper(getActivity());
            // The output name is built from the button label, the track name and the source's
            // extension; conversion starts only when the name arrives in the callback.
            autoNameHelper.getOrderAutoName(StrUtils.get(R.string.btn_062) + "_", processingActivity.musicEntity.getName()
                    , MyFileUtils.getPrefix(processingActivity.musicEntity.getPath()), new OnStringListener() {
                        @Override
                        public void callback(String path) {
                            // 创建popwindow
                            if (percentPopupWindow == null) {
                                percentPopupWindow = new Percent2PopupWindow(getActivity()) ;
                                percentPopupWindow.setPercent(0, 100);
                            }
                            percentPopupWindow.show();

                            UMengUtils.onTask("音量-开始");
                            TaskCache.addTask(getActivity(), "音量");

                            startTest(isPlay, path, null); // 开始转换
                        }
                    });
        }
    }
}
