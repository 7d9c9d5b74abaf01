/*
 * Fills PathView's horizontal breadcrumb row. Each item holds a full directory path but displays
 * only its last name segment, and a click reopens that exact path through PathView.setPath.
 */
package www.imxiaoyu.com.musiceditor.module.file3.view;

import android.app.Activity;
import android.widget.TextView;

import com.syvivel.common.base.adapter.XBaseRecViewHolder;
import com.syvivel.common.base.adapter.XRecyclerAdapter;

import java.io.File;

import www.imxiaoyu.com.musiceditor.R;

/**
 * 路径适配器
 */
class PathListAdapter extends XRecyclerAdapter<String> {
    final PathView pathView;
    PathListAdapter(PathView pathView, Activity activity) {
        super(activity);
        this.pathView = pathView;
    }

    @Override
    public void showItemView(XBaseRecViewHolder holder, String data, int position) {
        String path = data;
        TextView tvName = holder.findView(R.id.tv_item_file_select_path_name);
        File file = new File(path);
        // getName keeps only the final segment, so "/a/b/Music" is shown as "Music", while the
        // full path still goes to the click listener.
        String name = file.getName();
        tvName.setText(name);
        //点击条目跳转到该路径
        holder.findView(R.id.ll_item, new PathClickListener(this, path));
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_file_select_path;
    }
}
