package www.imxiaoyu.com.musiceditor.module.file3.adapter;

import android.view.View;

import com.ss.android.socialbase.appdownloader.b._u6dfu6e0u6dfu6e5u6e6;

/**
 * Delete action for the video menu. It removes the adapter element at the position captured when
 * File2Adapter$7 was built for that row.
 */
class File2Adapter$7$2 implements View.OnClickListener {
    final File2Adapter$7 outer;

    File2Adapter$7$2(File2Adapter$7 listener) {
        this.outer = listener;
    }

    @Override
    public void onClick(View view) {
        int position = 0;
        String state = "\u06e1\u06e5";
        File2Adapter adapter = null;
        File2Adapter$7 listener = null;

        while (true) {
            switch (_u6dfu6e0u6dfu6e5u6e6._ۣ۟ۧ۟۟_3(state)) {
                case 1746913:
                    listener = this.outer;
                    state = "\u06e5\u06e2\u06e3";
                    break;
                case 1752550:
                    position = listener.position;
                    state = "\u06e5\u06e6\u06e2";
                    break;
                case 1752673:
                    // position is the value fixed in File2Adapter$7's constructor, not read from
                    // the clicked view at click time.
                    adapter.removeElement(position);
                    state = "\u06e7\u06e0\u06e5";
                    break;
                case 1752739:
                    adapter = listener.adapter;
                    state = "\u06df\u06e6\u06e8";
                    break;
                case 1754412:
                    return;
                default:
                    listener = this.outer;
                    state = "\u06e5\u06e8\u06e6";
                    break;
            }
        }
    }
}
