/*
 * Shows a toast with the R.string.select_music text on the adapter's activity each time its view
 * is clicked.
 */
package www.imxiaoyu.com.musiceditor.module.file;

import android.view.View;

import com.syvivel.common.utils.StringUtils;
import com.syvivel.common.utils.ToastUtils;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.module.file.FileAllScanActivity.ScanFileAdapter;

class ScanMultipleRejectListener implements View.OnClickListener {
    
    final ScanFileAdapter adapter;
    
    ScanMultipleRejectListener(ScanFileAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        // The activity is fetched from the adapter on every click rather than kept in a field.
        ToastUtils.showToast(adapter.getActivity(), StringUtils.get(R.string.select_music));
    }
}
