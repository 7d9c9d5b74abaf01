/*
 * Binds music entries to item_index_mix rows, but fills in nothing on each row. maxTime stays 0
 * and is never read here.
 */
package www.imxiaoyu.com.musiceditor.module.index.adapter;

import android.app.Activity;

import com.syvivel.common.base.adapter.XBaseRecViewHolder;
import com.syvivel.common.base.adapter.XRecyclerAdapter;
import com.syvivel.tool.media.entity.MusicEntity;

import www.imxiaoyu.com.musiceditor.R;

public class MixMusicAdapter extends XRecyclerAdapter<MusicEntity> {

    private int maxTime = 0;

    @Override
    public int getItemLayoutId() {
        return R.layout.item_index_mix;
    }

    public MixMusicAdapter(Activity activity) {
        super(activity);
    }

    /**
     * Leaves every inflated row exactly as its layout defines it.
     */
    @Override
    public void showItemView(XBaseRecViewHolder holder, MusicEntity k, int position) {

    }


}
