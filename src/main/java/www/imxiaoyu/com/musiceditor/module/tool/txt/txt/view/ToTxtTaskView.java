/*
 * Lists the cached audio-to-text tasks in a pull-to-refresh RecyclerView and keeps each row's
 * status current. updateTaskList reloads the whole list from MusicToTxtCache and shows the
 * empty-state text when nothing is cached. When a row is bound, its status label comes from the
 * task's error code and the status of its first tasks_info entry. A row still treated as running
 * starts one state poll; a final result is written back to the cache and the list is reloaded.
 * onCreateView calls initList before updateTaskList, because updateTaskList uses the adapter that
 * initList creates.
 */
package www.imxiaoyu.com.musiceditor.module.tool.txt.txt.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.syvivel.common.base.adapter.XBaseRecViewHolder;
import com.syvivel.common.base.adapter.XRecyclerAdapter;
import com.syvivel.common.base.popup.MenuBottomPopup;
import com.syvivel.common.base.popup.ToastPopup;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.xy.XyObjUtils;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppView;
import www.imxiaoyu.com.musiceditor.core.bos.BaiduMusicToTxtHelper;
import www.imxiaoyu.com.musiceditor.core.http.entity.MusicToTxtEntity;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.MusicPlayPopupWindow;
import www.imxiaoyu.com.musiceditor.module.settings.GroupActivity;
import www.imxiaoyu.com.musiceditor.module.tool.txt.success.MusicToTxtSuccessActivity;
import www.imxiaoyu.com.musiceditor.module.tool.txt.txt.cache.MusicToTxtCache;

public class ToTxtTaskView extends BaseAppView {

    private SwipeRefreshLayout srlTask;
    private RecyclerView rlvTask;
    private TextView tvNoData;

    public ToTxtTaskView(Activity activity) {
        super(activity);
    }

    /**
     * Null until initList runs; updateTaskList calls methods on it, so any call made earlier would
     * fail.
     */
    private XRecyclerAdapter<MusicToTxtEntity> adapter;
    private void initList() {
        rlvTask.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The same colour is passed for every slot, so the refresh spinner never changes colour.
        srlTask.setColorSchemeResources(R.color.app_title_color, R.color.app_title_color, R.color.app_title_color, R.color.app_title_color);
        // A pull only reloads from the cache; rebinding rows that still count as running is what
        // triggers new state polls.
        srlTask.setOnRefreshListener(() -> {
            updateTaskList();
        });
        adapter = new XRecyclerAdapter<MusicToTxtEntity>(getActivity()) {
            @Override
            public int getItemLayoutId() {
                return R.layout.item_music_to_txt;
            }

            @Override
            public void showItemView(XBaseRecViewHolder holder, MusicToTxtEntity entity, int position) {
                TextView tvTitle = holder.findView(R.id.tv_title);
                // An empty name sets an empty title, so a recycled row does not keep the previous
                // task's title.
                if (StrUtils.isNotEmpty(entity.getMusicEntity().getName())) {
                    tvTitle.setText(entity.getMusicEntity().getName());
                } else {
                    tvTitle.setText("");
                }

                TextView tvStatus = holder.findView(R.id.tv_status);
                View llyMusic = holder.findView(R.id.lly_music);
                // Clears a tap handler left on a recycled row; only the Success branch below
                // installs one again, so other rows ignore taps on this area.
                llyMusic.setOnClickListener(null);
                // The menu is rebuilt on every tap, so its entries reflect the entity's state at
                // that moment rather than at bind time.
                holder.findView(R.id.rly_remove, v -> {
                    MenuBottomPopup popup = new MenuBottomPopup(getActivity());
                    popup.addMenu("试听原声", v1 -> {
                        new MusicPlayPopupWindow(getActivity())
                                .playByStr(entity.getMusicEntity().getPath(), null);
                    });
                    // The result entry needs a non-empty tasks_info whose first status is exactly
                    // "Success".
                    if (XyObjUtils.isNotEmpty(entity.getMusicToTxt().getTasks_info()) && entity.getMusicToTxt().getTasks_info().size() > 0
                            && StrUtils.equals("Success", entity.getMusicToTxt().getTasks_info().get(0).getTask_status())) {
                        popup.addMenu("查看结果", v1 -> {
                            MusicToTxtSuccessActivity.startActivity(getActivity(), entity);
                        });
                    }
                    popup.addMenu("移除任务", v1 -> {
                        ToastPopup toastPopup = new ToastPopup(getActivity());
                        toastPopup.setContent("任务移除后不可恢复，是否确认移除？");
                        toastPopup.show();
                        // Deletion happens only through the confirm button; the cache entry is
                        // removed by id and the list is reloaded so the row disappears.
                        toastPopup.setOnClickRightListener("移除", v2 -> {
                            MusicToTxtCache.delete(entity.getId());
                            updateTaskList();
                        });
                    });
                    // The support entry uses the same conditions as the failed label: an error
                    // code is present, or the first status is "Failure".
                    if (XyObjUtils.isNotEmpty(entity.getMusicToTxt().getError_code()) ||
                            (XyObjUtils.isNotEmpty(entity.getMusicToTxt().getTasks_info()) && entity.getMusicToTxt().getTasks_info().size() > 0
                                    && StrUtils.equals("Failure", entity.getMusicToTxt().getTasks_info().get(0).getTask_status()))) {
                        ALog.e("任务失败");
                        popup.addMenu("任务失败,加Q群联系客服", v1 -> {
                            getActivity().startActivity(new Intent(getActivity(), GroupActivity.class));
                        });
                    }
                    popup.show();
                });
                // An error code takes priority over tasks_info, e.g. an error code together with a
                // "Success" status still shows failure and returns before the result tap handler
                // is set.
                if (XyObjUtils.isNotEmpty(entity.getMusicToTxt().getError_code())) {
                    tvStatus.setText("任务失败");
                    return;
                } else if (XyObjUtils.isEmpty(entity.getMusicToTxt().getTasks_info()) || entity.getMusicToTxt().getTasks_info().size() <= 0
                        || StrUtils.equals("Running", entity.getMusicToTxt().getTasks_info().get(0).getTask_status())) {
                    tvStatus.setText("任务处理中，可下拉刷新状态");

                    // Poll the task once; store and redraw the item when it has a final result
                    BaiduMusicToTxtHelper.getTaskState(entity.getMusicToTxt().getTask_id(), bean -> {
                        // Accepts a result whose first status is anything but "Running", or one
                        // that carries an error code; a null or still-running reply leaves the row
                        // as is until it is bound again.
                        if ((XyObjUtils.isNotEmpty(bean) && XyObjUtils.isNotEmpty(bean.getTasks_info()) && bean.getTasks_info().size() > 0 &&
                                StrUtils.notEquals("Running", bean.getTasks_info().get(0).getTask_status()))
                                || (XyObjUtils.isNotEmpty(bean) && XyObjUtils.isNotEmpty(bean.getError_code()))) {
                            ALog.e("成功或者失败，已经有结果了，刷新一下数据");
                            entity.setMusicToTxt(bean);
                            MusicToTxtCache.update(entity);
                            // The redrawn item no longer reads "Running". Rebinding it therefore
                            // does not start another poll. The whole list is reloaded from the
                            // cache, so the item is shown wherever it now sits.
                            updateTaskList();
                        }
                    });
                } else {
                    // Only "Failure" and "Success" are handled here; any other first status leaves
                    // the label and tap area untouched by this branch.
                    if (StrUtils.equals("Failure", entity.getMusicToTxt().getTasks_info().get(0).getTask_status())) {
                        tvStatus.setText("任务失败");
                    } else if (StrUtils.equals("Success", entity.getMusicToTxt().getTasks_info().get(0).getTask_status())) {
                        tvStatus.setText("任务完成，点击查看结果");
                        holder.findView(R.id.lly_music, v -> {
                            ALog.e("处理结果：{}", new Gson().toJson(entity));
                            MusicToTxtSuccessActivity.startActivity(getActivity(), entity);
                        });
                    }
                }
            }
        };
        rlvTask.setAdapter(adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_to_txt_task;
    }

    @Override
    protected void initView() {
        srlTask = findView(R.id.srl_task);
        rlvTask = findView(R.id.rlv_task);

        tvNoData = findView(R.id.tv_no_data);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreateView() {
        initList();
        updateTaskList();
    }

    public void updateTaskList() {
        // Stops the spinner straight away, because the reload reads only the local cache and needs
        // no wait.
        srlTask.setRefreshing(false);
        adapter.setData(MusicToTxtCache.getList());

        // Toggles the empty-state text from the reloaded size, so it also updates when the last
        // task is removed.
        if (adapter.getDataSize() <= 0) {
            tvNoData.setVisibility(View.VISIBLE);
        } else {
            tvNoData.setVisibility(View.GONE);
        }
    }

}
