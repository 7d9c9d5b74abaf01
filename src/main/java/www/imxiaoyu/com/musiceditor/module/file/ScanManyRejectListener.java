/*
 * Shows a toast on the adapter's activity when its view is clicked, with text looked up through
 * StringUtils.get. The lookup id is not written out. It is the XOR of a hex literal with an int
 * that is boxed, passed through a one-element Object array, cast back to Integer and unboxed. A
 * state loop performs one of these steps per pass, with a static call turning each state string
 * into the case to run, until the returning case.
 */
package www.imxiaoyu.com.musiceditor.module.file;

import android.app.Activity;
import android.view.View;

import com.syvivel.common.utils.StringUtils;
import com.syvivel.common.utils.ToastUtils;
import com.ss.android.socialbase.appdownloader.b._u6dfu6e0u6dfu6e5u6e6;

import www.imxiaoyu.com.musiceditor.module.file.FileAllScanActivity.ScanFileAdapter;

class ScanManyRejectListener implements View.OnClickListener {

    final ScanFileAdapter adapter;

    ScanManyRejectListener(ScanFileAdapter adapter) {
        this.adapter = adapter;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // The value is boxed so that later steps can carry it through an Object array and cast it
        // back with its value unchanged.
        Integer boxedId = new Integer(2138810250);
        String  state = "\u06e8\u06df\u06e1";
        String message = null;
        int resId = 0;
        int rawId = 0;
        Integer castId = null;
        Object element = null;
        Activity activity = null;
        ScanFileAdapter outer = null;
        while(true){
            switch (_u6dfu6e0u6dfu6e5u6e6._ۣ۟ۧ۟۟_3(state)) {
                case 56383: {
                    state = "\u06e8\u06e4\u06e3";
                    element = (new Object[]{boxedId})[0];
                    break;
                }
                case 1746780: {
                    state = "\u06e6\u06e3\u06e8";
                    // rawId starts at 0, so this step yields the intended id only after the
                    // unboxing step has stored the real value.
                    resId = 0x74a6c0 ^ rawId;
                    break;
                }
                case 1746938: {
                    return;
                }
                case 1749850: {
                    state = "\u06df\u06e7\u06e2";
                    ToastUtils.showToast(activity, message);
                    break;
                }
                case 1750571: {
                    state = "\u06e2\u06e1";
                    // outer must already hold adapter. The toast is shown against the outer
                    // activity.
                    activity = outer.getActivity();
                    break;
                }
                case 1753547: {
                    state = "\u06e2\u06e8\u06e0";
                    message = StringUtils.get(resId);
                    break;
                }
                case 1754379: {
                    state = "\u06df\u06e2\u06df";
                    // Unboxing a still-null castId throws NullPointerException, so this case must
                    // follow the cast step.
                    rawId = castId;
                    break;
                }
                case 1755495: {
                    state = "\u06e7\u06df\u06e3";
                    castId = (Integer) element;
                    break;
                }
                default: {
                    state = "\u06e3\u06e0\u06e8";
                    outer = this.adapter;
                    break;
                }
            }
        }
    }
}
