/*
 * Shows a toast on the adapter's activity on click, with text from StringUtils.get. The lookup id
 * is the XOR of a hex literal with an int that goes through boxing, a one-element Object array, an
 * Integer cast and unboxing. A state loop runs one such step per pass, picking each case by a
 * static call on the state string, until the returning case.
 */
package www.imxiaoyu.com.musiceditor.module.file;

import android.app.Activity;
import android.view.View;

import com.syvivel.common.utils.StringUtils;
import com.syvivel.common.utils.ToastUtils;
import com.ss.android.socialbase.appdownloader.b._u6dfu6e0u6dfu6e5u6e6;

import www.imxiaoyu.com.musiceditor.module.file.FileAllScanActivity.ScanFileAdapter;

class ScanVideoRejectListener implements View.OnClickListener {

    final ScanFileAdapter adapter;

    ScanVideoRejectListener(ScanFileAdapter adapter) {
        this.adapter = adapter;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // The value is boxed so that the array and cast steps can hand it back unchanged.
        Integer boxedId = new Integer(2136202516);
        String  state = "\u06e5\u06e8\u06e4";
        String message = null;
        int resId = 0;
        int rawId = 0;
        Integer castId = null;
        Object element = null;
        Activity activity = null;
        ScanFileAdapter outer = null;
        while(true){
            switch (_u6dfu6e0u6dfu6e5u6e6._ۣ۟ۧ۟۟_3(state)) {
                case 56505: {
                    state = "\u06df\u06df\u06e8";
                    message = StringUtils.get(resId);
                    break;
                }
                case 1747935: {
                    state = "\u06e3\u06e5\u06e0";
                    element = (new Object[]{boxedId})[0];
                    break;
                }
                case 1748711: {
                    state = "\u06e6\u06df";
                    // rawId holds 0 until the unboxing step has run, so the id is correct only
                    // after that step.
                    resId = 0x5cdc5e ^ rawId;
                    break;
                }
                case 1750718: {
                    state = "\u06e5\u06df\u06e0";
                    castId = (Integer) element;
                    break;
                }
                case 1750725: {
                    state = "\u06e0\u06e8\u06e7";
                    // outer must already hold adapter. The toast is shown against the outer
                    // activity.
                    activity = outer.getActivity();
                    break;
                }
                case 1751772: {
                    return;
                }
                case 1752454: {
                    state = "\u06e1\u06e2\u06e8";
                    // Unboxing throws NullPointerException unless the cast step has already stored
                    // castId.
                    rawId = castId;
                    break;
                }
                case 1752737: {
                    state = "\u06e3\u06e5\u06e7";
                    outer = this.adapter;
                    break;
                }
                default: {
                    state = "\u06e4\u06e8\u06e0";
                    ToastUtils.showToast(activity, message);
                    break;
                }
            }
        }
    }
}
