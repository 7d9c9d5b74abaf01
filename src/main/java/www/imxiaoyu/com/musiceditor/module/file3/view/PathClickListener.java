/*
 * Clicking a breadcrumb item hands its stored full directory path back to the owning adapter's
 * PathView, which opens that folder.
 */
package www.imxiaoyu.com.musiceditor.module.file3.view;

import android.view.View;

class PathClickListener implements View.OnClickListener{
    final String path;
    final PathListAdapter owner;
    PathClickListener(PathListAdapter owner, String path){
        this.owner = owner;
        this.path = path;
    }
    @Override
    public void onClick(View v) {
        owner.pathView.setPath(path);
    }
}
