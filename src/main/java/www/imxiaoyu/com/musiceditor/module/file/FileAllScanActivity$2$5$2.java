package www.imxiaoyu.com.musiceditor.module.file;

import android.view.View;

import com.ss.android.socialbase.appdownloader.b._u6dfu6e0u6dfu6e5u6e6;

/**
 * Delete handler for the music menu. It removes the row whose index was captured when that row's
 * menu listener was built.
 */
class FileAllScanActivity$2$5$2 implements View.OnClickListener {

    final FileAllScanActivity$2$5 this$2;

    FileAllScanActivity$2$5$2(FileAllScanActivity$2$5 fileAllScanActivity$2$5) {
        this.this$2 = fileAllScanActivity$2$5;
    }

    @Override
    public void onClick(View view) {
        String  state = "\u06e6\u06df\u06e3";
        FileAllScanActivity$2 outer = null;
        FileAllScanActivity$2$5 listener = null;
        int position = 0;
        while(true){
            switch (_u6dfu6e0u6dfu6e5u6e6._ۣ۟ۧ۟۟_3(state)) {
                case 56327: {
                    state = "\u06e3\u06e4\u06e0";
                    position = listener.val$position;
                    break;
                }
                case 1748680: {
                    state = "\u06e0\u06e7";
                    listener = this.this$2;
                    break;
                }
                case 1750687: {
                    state = "\u06e4\u06e1\u06e6";
                    // outer and position are read through listener, so listener must be set first.
                    // Otherwise this throws NullPointerException.
                    outer.removeElement(position);
                    break;
                }
                case 1751561: {
                    return;
                }
                case 1751745: {
                    state = "\u06e1\u06e1\u06e8";
                    outer = listener.this$1;
                    break;
                }
                default: {
                    state = "\u06e4\u06e7\u06e4";
                    listener = this.this$2;
                    break;
                }
            }
        }
    }
}
