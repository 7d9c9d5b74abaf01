/*
 * A RelativeLayout that inflates layout_my_srly and exposes its SwipeRefreshLayout and
 * RecyclerView, plus a text view used as an empty-list message. Callers fill the RecyclerView
 * themselves and call updateState after data changes to show or hide that message.
 */
package www.imxiaoyu.com.musiceditor.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.xy.XyObjUtils;

import www.imxiaoyu.com.musiceditor.R;

public class MySwipeRefreshLayout extends RelativeLayout {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView tvToast;

    public MySwipeRefreshLayout(Context context) {
        super(context);
    }

    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        // Only this constructor inflates the child layout; it is the one layout inflation uses for
        // XML tags. The other two constructors leave all three fields null.
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_my_srly, this);
        swipeRefreshLayout = findViewById(R.id.refreshLayout);
        // The same color resource is given four times, so the spinner does not cycle colors.
        swipeRefreshLayout.setColorSchemeResources(R.color.app_title_color, R.color.app_title_color, R.color.app_title_color,
                R.color.app_title_color);
        tvToast = findViewById(R.id.tv_toast);
        recyclerView = findViewById(R.id.recyclerView);
    }

    public MySwipeRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    public void setStrToast(String str) {
        // Empty text keeps the layout's existing message.
        if (StrUtils.isNotEmpty(str)) {
            tvToast.setText(str);
        }
    }

    public void updateState() {
        if (!XyObjUtils.isEmpty(recyclerView)
                && !XyObjUtils.isEmpty(recyclerView.getAdapter())) {
            // Zero items shows the message and any items hide it. If XyObjUtils reports the view
            // or its adapter empty, visibility stays as it was.
            if (recyclerView.getAdapter().getItemCount() > 0) {
                tvToast.setVisibility(View.GONE);
            } else {
                tvToast.setVisibility(View.VISIBLE);
            }
        }
    }
}
