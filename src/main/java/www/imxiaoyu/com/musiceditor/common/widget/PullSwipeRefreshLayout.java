/*
 * A SwipeRefreshLayout subclass that adds nothing beyond a constructor taking only a Context.
 */
package www.imxiaoyu.com.musiceditor.common.widget;

import android.content.Context;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class PullSwipeRefreshLayout extends SwipeRefreshLayout {

    public PullSwipeRefreshLayout(Context context) {
        super(context);
    }

}
