/*
 * Shows a toast on the adapter's activity on click, with text from StringUtils.get. The id passed
 * in is computed, not written: a hex literal XORed with an int that is boxed, pulled back out of a
 * one-element Object array, cast to Integer and unboxed. Each pass of the state loop performs one
 * of these steps, chosen by a static call on the state string, until the case that returns.
 */
package www.imxiaoyu.com.musiceditor.module.file;

import android.app.Activity;
import android.view.View;

import com.syvivel.common.utils.StringUtils;
import com.syvivel.common.utils.ToastUtils;
import com.ss.android.socialbase.appdownloader.b._u6dfu6e0u6dfu6e5u6e6;

import www.imxiaoyu.com.musiceditor.module.file.FileAllScanActivity.ScanFileAdapter;

class ScanSingleRejectListener implements View.OnClickListener {

    final ScanFileAdapter adapter;

    ScanSingleRejectListener(ScanFileAdapter adapter) {
        this.adapter = adapter;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // The value is boxed so that it can travel through the Object array and the Integer cast
        // and come back unchanged.
        Integer boxedId = new Integer(2135211088);
        String  state = "\u06e4\u06e2\u06e1";
        String message = null;
        int resId = 0;
        int rawId = 0;
        Integer castId = null;
        Object element = null;
        Activity activity = null;
        ScanFileAdapter outer = null;
        while(true){
            switch (_u6dfu6e0u6dfu6e5u6e6._ۣ۟ۧ۟۟_3(state)) {
                case 56537: {
                    state = "\u06e7\u06e5\u06e0";
                    message = StringUtils.get(resId);
                    break;
                }
                case 1746843: {
                    state = "\u06e0\u06e7\u06e1";
                    element = (new Object[]{boxedId})[0];
                    break;
                }
                case 1747899: {
                    state = "\u06e7\u06e3\u06df";
                    // Unboxing throws NullPointerException if the cast step has not yet stored
                    // castId.
                    rawId = castId;
                    break;
                }
                case 1751587: {
                    state = "\u06e7\u06e7\u06e3";
                    outer = this.adapter;
                    break;
                }
                case 1754499: {
                    state = "\u06e7\u06e0";
                    // rawId is still 0 until the unboxing step runs, so the result is the intended
                    // id only after that step.
                    resId = 0x4bbd1a ^ rawId;
                    break;
                }
                case 1754562: {
                    state = "\u06e8\u06e6\u06e4";
                    ToastUtils.showToast(activity, message);
                    break;
                }
                case 1754627: {
                    state = "\u06df\u06e4\u06e0";
                    // outer must already hold adapter. The toast is shown against the outer
                    // activity.
                    activity = outer.getActivity();
                    break;
                }
                case 1755558: {
                    return;
                }
                default: {
                    state = "\u06e0\u06e7\u06e2";
                    castId = (Integer) element;
                    break;
                }
            }
        }
    }
}
