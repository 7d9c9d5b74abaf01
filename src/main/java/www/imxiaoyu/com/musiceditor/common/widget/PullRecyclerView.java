/*
 * A RecyclerView subclass that only forwards the three standard constructors.
 */
package www.imxiaoyu.com.musiceditor.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class PullRecyclerView extends RecyclerView {
    private static final int MAX_Y_OVERSCROLL_DISTANCE = 100;

    public PullRecyclerView(Context context) {
        super(context);
    }

    /**
     * This attribute-set constructor is the one layout inflation calls, which lets the class be
     * used as an XML tag.
     */
    public PullRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
