/*
 * Lists video files in a pull-to-refresh list fed by MediaListObserver for the VIDEO category. It
 * registers in initList after the adapter is set up and unregisters in onDestroy. The observer
 * delivers data through callback and stops the spinner through finishRefresh. Unlike the song
 * list, it has no storage-permission handling.
 */
package www.imxiaoyu.com.musiceditor.module.index.view.music;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.syvivel.common.base.adapter.XRecyclerAdapter;

import java.util.List;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppView;
import www.imxiaoyu.com.musiceditor.common.widget.MySwipeRefreshLayout;
import www.imxiaoyu.com.musiceditor.core.data.MediaListObserver;
import www.imxiaoyu.com.musiceditor.core.data.OnMediaListListener;
import www.imxiaoyu.com.musiceditor.core.emun.MusicListTypeEnum;
import www.imxiaoyu.com.musiceditor.core.emun.MusicSelectTypeEnum;
import www.imxiaoyu.com.musiceditor.module.file.file5.adapter.File5Adapter;
import www.imxiaoyu.com.musiceditor.module.file.file5.entity.File5Entity;

public class MusicVideoView extends BaseAppView implements OnMediaListListener {

    private MySwipeRefreshLayout mSrlList;
    private XRecyclerAdapter<File5Entity> adapter;

    public MusicVideoView(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_index_music_video;
    }

    @Override
    protected void initView() {
        mSrlList = findView(R.id.m_srl_list);
    }

    @Override
    protected void onCreateView() {
        initList();
    }

    private void initList() {
        // A pull asks the observer to reload only the VIDEO category.
        mSrlList.getSwipeRefreshLayout().setOnRefreshListener(() -> MediaListObserver.updateList(MusicListTypeEnum.VIDEO));

        mSrlList.getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity()));

        // Same adapter type as the song list, with name sorting off and normal selection mode.
        adapter = new File5Adapter(getActivity(), false, false, MusicSelectTypeEnum.NORMAL, null);
        // This grid manager with one span replaces the linear manager set above, so it is the one
        // in use.
        mSrlList.getRecyclerView().setLayoutManager(new GridLayoutManager(getActivity(), 1));
        mSrlList.getRecyclerView().setAdapter(adapter);

        // Registered after the adapter is attached, so pushed data always has an adapter to go to.
        MediaListObserver.addObserver(MusicListTypeEnum.VIDEO, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the same VIDEO category used in initList.
        MediaListObserver.removeObserver(MusicListTypeEnum.VIDEO, this);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void callback(List<File5Entity> fileList) {
        // Replaces the adapter's rows, then lets the refresh layout update its display for the new
        // list.
        adapter.setData(fileList);
        mSrlList.updateState();
    }

    @Override
    public void finishRefresh() {
        // Called by the observer when a reload ends, so the pull spinner stops.
        mSrlList.getSwipeRefreshLayout().setRefreshing(false);
    }
}
