/*
 * Shows the saved history of produced files as a one-column list that is rebuilt from HistoryCache
 * on every refresh. doRefresh stops the pull-to-refresh spinner and calls initList. initList
 * builds a new adapter, loads the history, fills isOpenMusic with one false flag per entry and
 * switches the empty-state text. Each row is bound from the first element of the record's output
 * list. Its delete button removes the record from the cache, the flag list and the adapter; play
 * opens a player popup; the more button opens MusicMenuPopupWindow through showMoreMenu, whose
 * rename callback triggers another full refresh.
 */
package www.imxiaoyu.com.musiceditor.module.index.view.music;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syvivel.common.base.adapter.XBaseRecViewHolder;
import com.syvivel.common.base.adapter.XRecyclerAdapter;
import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.tool.media.entity.MusicEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppView;
import www.imxiaoyu.com.musiceditor.common.util.MusicUtil;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.core.cache.HistoryCache;
import www.imxiaoyu.com.musiceditor.module.index.entity.HistoryEntity;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.MusicMenuPopupWindow;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.MusicPlayPopupWindow;

public class MusicHistoryView extends BaseAppView {

    /**
     * Empty-state text, shown only when the adapter ends up with no history entries.
     */
    private TextView tvShow;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private XRecyclerAdapter<HistoryEntity> adapter;
    /**
     * One flag per history entry, kept in step with the adapter's rows: filled with false in
     * initList and shortened when a row is deleted. This class never reads the flags.
     */
    private List<Boolean> isOpenMusic;

    public MusicHistoryView(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_index_music_history;
    }

    @Override
    protected void initView() {
        recyclerView = findView(R.id.recyclerView);
        refreshLayout = findView(R.id.refreshLayout);
        tvShow = findView(R.id.tv_show);
    }

    @Override
    protected void onCreateView() {
        doRefresh();
    }

    /**
     * Also called by the swipe gesture and by the rename callback. The spinner is stopped first
     * because the reload in initList runs at once, with no asynchronous step to wait for.
     */
    public void doRefresh() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        initList();
    }

    private void initList() {
        // The same colour is passed for every step of the spinner animation.
        refreshLayout.setColorSchemeResources(R.color.app_title_color, R.color.app_title_color, R.color.app_title_color, R.color.app_title_color);

        // A pull gesture reruns doRefresh, which replaces the adapter with a new one rather than
        // updating the current one.
        refreshLayout.setOnRefreshListener(() -> doRefresh());

        // A span count of 1 lays the rows out as a single column.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        adapter = new XRecyclerAdapter<HistoryEntity>(getActivity()) {
            @Override
            public int getItemLayoutId() {
                return R.layout.item_index_history;
            }

            @Override
            public void showItemView(XBaseRecViewHolder holder, HistoryEntity entity, int position) {
                TextView tvLabel = holder.findView(R.id.tv_label);
                TextView tvTitle = holder.findView(R.id.tv_title);
                TextView tvContent = holder.findView(R.id.tv_content);
                TextView tvPath = holder.findView(R.id.tv_path);

                // The record is removed from the cache, the flag list and the adapter at the
                // position captured when the row was bound, so all three shrink by one together.
                holder.findView(R.id.rly_delete, v -> {
                    HistoryCache.deleteHistory(getActivity(), entity);
                    isOpenMusic.remove(position);
                    removeElement(position);
                });

                // Play does nothing unless a first output exists; if one does, its path is handed
                // to a new player popup with a null second argument.
                holder.findView(R.id.lly_play, v -> {
                    if (entity.getOutputList() == null || entity.getOutputList().isEmpty() || entity.getOutputList().get(0) == null) {
                        return;
                    }
                    new MusicPlayPopupWindow(getActivity()).playByStr(entity.getOutputList().get(0).getPath(), null);
                });

                tvLabel.setText(entity.getTypeLabel());
                // The title is the first output's name. Otherwise it is set to empty, so a
                // recycled row does not keep the title of the record it showed before.
                if (XyObjUtils.isNotEmpty(entity.getOutputList()) && StrUtils.isNotEmpty(entity.getOutputList().get(0).getName())) {
                    tvTitle.setText(entity.getOutputList().get(0).getName());
                } else {
                    tvTitle.setText("");
                }

                // The same three-way guard (null list, empty list, null first element) decides the
                // visibility of the path, the content line and the more button.
                if (entity.getOutputList() == null || entity.getOutputList().isEmpty() || entity.getOutputList().get(0) == null) {
                    tvPath.setVisibility(View.GONE);
                } else {
                    tvPath.setVisibility(View.VISIBLE);
                    // The path is shown with the app's storage root from MyPathConfig replaced by
                    // a "phone memory" label.
                    tvPath.setText(entity.getOutputList().get(0).getPath().replaceAll(MyPathConfig.getPath(), "手机内存"));
                }

                if (entity.getOutputList() == null || entity.getOutputList().isEmpty() || entity.getOutputList().get(0) == null) {
                    tvContent.setVisibility(View.GONE);
                } else {
                    // If the output path is not a file, the content line shows a "file missing or
                    // deleted" message instead of the details.
                    if (!MyFileUtils.isFile(entity.getOutputList().get(0).getPath()) || new File(entity.getOutputList().get(0).getPath()).length() < 0) {
                        tvContent.setText("文件不存在或已删除");
                    } else {
                        // Otherwise the line joins three fields with spaces: the duration from
                        // getTime formatted by MusicUtil with mode 1, the result of
                        // MyFileUtils.getPrefix for the path, and the size formatted for display.
                        tvContent.setText(StrUtils.format("{}      {}      {}",
                                MusicUtil.getTimeNameByLong(1, entity.getOutputList().get(0).getTime()),
                                MyFileUtils.getPrefix(entity.getOutputList().get(0).getPath()),
                                MyFileUtils.getFileSizeName(getActivity(), entity.getOutputList().get(0).getSize())));
                    }
                    tvContent.setVisibility(View.VISIBLE);
                }

                // The click handler is attached before the visibility check. A row with no first
                // output hides the button, so the handler cannot be tapped for such a row.
                RelativeLayout layout = holder.findView(R.id.rly_more, v -> showMoreMenu(entity.getOutputList().get(0)));
                if (entity.getOutputList() == null || entity.getOutputList().isEmpty() || entity.getOutputList().get(0) == null) {
                    layout.setVisibility(View.GONE);
                } else {
                    layout.setVisibility(View.VISIBLE);
                }

            }
        };
        recyclerView.setAdapter(adapter);

        // This read only sets the number of flags. The adapter gets its rows from a second
        // getHistory call below, so flags and rows line up only if both calls return the same
        // count.
        List<HistoryEntity> list = HistoryCache.getHistory(getActivity());
        isOpenMusic = new ArrayList<Boolean>();
        for (int i = 0; i < list.size(); i++) {
            isOpenMusic.add(false);
        }

        adapter.setData(HistoryCache.getHistory(getActivity()));

        // An empty history shows tvShow in place of the list.
        if (adapter.getDataSize() <= 0) {
            tvShow.setVisibility(View.VISIBLE);
        } else {
            tvShow.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * The menu only opens for a path that exists as a file; otherwise a toast is shown and nothing
     * else happens.
     */
    public void showMoreMenu(MusicEntity musicEntity) {
        if (!MyFileUtils.isFile(musicEntity.getPath())) {
            ToastUtils.showToast(getActivity(), StrUtils.get(R.string.toast_156));
            return;
        }
        MusicMenuPopupWindow popupWindow = new MusicMenuPopupWindow(getActivity());
        popupWindow.showMusic(musicEntity);
        // After a rename, the whole list is rebuilt so the row shows the new name.
        popupWindow.setOnRenameListener(new OnStringListener() {
            @Override
            public void callback(String s) {
                doRefresh();
            }
        });
        // The delete listener is empty, so a delete from the menu does not refresh this list; the
        // row stays until the next doRefresh.
        popupWindow.setOnDeleteListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }
}
