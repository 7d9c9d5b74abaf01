/*
 * Entry screen of file selection: four rows lead to all music, all video, the keyword scan and
 * folder browsing, and the screen closes on EVENT_FILE_FINISH. Its static openType is the mode the
 * other file screens read when drawing rows. This class only starts it at 0 and passes it on.
 */
package www.imxiaoyu.com.musiceditor.module.file;

import android.view.View;

import com.syvivel.common.utils.StringUtils;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppActivity;
import www.imxiaoyu.com.musiceditor.core.event.base.BaseEvent;

/**
 * 文件选择首页：进入全部音乐、全部视频、扫描音乐和按文件夹选择
 */
public class FileIndexActivity extends BaseAppActivity implements View.OnClickListener {

    /**
     * 打开方式，所有文件页面共用：
     * 0 浏览，1 浏览中多选，2 选择一首音乐，3 选择音乐，4 选择音乐中多选，5 选择视频
     */
    public static int openType = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_file_index;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        // Each row is registered with this activity so that its taps reach onClick below.
        findView(R.id.lly_all_music, this);
        findView(R.id.lly_all_video, this);
        findView(R.id.lly_scan_music, this);
        findView(R.id.lly_path, this);
    }

    @Override
    protected void onCreateActivity() {
        initTitle(StringUtils.get(R.string.file_select));
        setTitleBack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lly_all_music:
                FileAllMusicActivity.startActivity(getActivity(), false);
                break;
            case R.id.lly_all_video:
                SelectVideoActivity.startThisActivity(getActivity(), null);
                break;
            case R.id.lly_scan_music:
                // An empty key opens the scan screen without starting a scan.
                FileAllScanActivity.startActivity(getActivity(), "");
                break;
            case R.id.lly_path:
                // The folder screen receives the current mode as an argument, unlike the other
                // screens.
                FileSelectActivity.startThisActivity(getActivity(), openType);
                break;
            default:
                break;
        }
    }

    @Override
    public void onMainEvent(int code, Object obj) {
        // 关闭文件页面时一起关闭
        if (code == BaseEvent.EVENT_FILE_FINISH) {
            getActivity().finish();
        }
    }
}
