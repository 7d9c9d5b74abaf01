package www.imxiaoyu.com.musiceditor.module.file;

import android.view.View;

import com.syvivel.common.utils.StringUtils;
import com.syvivel.common.utils.ToastUtils;

/**
 * Only shows a fixed toast and does not change any file or selection state.
 */
class FileAllScanActivity$2$9 implements View.OnClickListener {
    
    final FileAllScanActivity$2 this$1;
    
    FileAllScanActivity$2$9(FileAllScanActivity$2 fileallscanactivity$2) {
        super();
        this$1 = fileallscanactivity$2;
    }

    @Override
    public void onClick(View view) {
        // 0x7F0F0154 is a string resource id
        ToastUtils.showToast(this$1.getActivity(), StringUtils.get(0x7F0F0154));
    }
}
