/*
 * Lists the user's point records in a pull-to-refresh list, loaded in one request. Each row shows
 * a status label from its code and its remaining and total points. Paid points still in use with
 * points left get a refund button, which confirms in a popup, calls UserHttp.refund and reloads
 * the list. Member points that still have points left and were created in a month other than the
 * current one are labelled expired. startThisActivity opens the screen only when a cached user
 * exists.
 */
package www.imxiaoyu.com.musiceditor.module.member;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syvivel.common.base.adapter.XBaseRecViewHolder;
import com.syvivel.common.base.adapter.XRecyclerAdapter;
import com.syvivel.common.base.popup.ToastPopup;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.DateUtil;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.xyhttp.impl.OnXyTListener;

import java.util.ArrayList;
import java.util.Objects;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppActivity;
import www.imxiaoyu.com.musiceditor.core.cache.user.UserCache;
import www.imxiaoyu.com.musiceditor.core.http.UserHttp;
import www.imxiaoyu.com.musiceditor.core.http.entity.PointListEntity;

/**
 * 全部积分
 */
public class PointListActivity extends BaseAppActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_point_history;
    }

    @Override
    protected void initData() {

    }



    private XRecyclerAdapter<PointListEntity> adapter;
    private RecyclerView rlvHistory;
    private TextView tvTouch;
    private SwipeRefreshLayout refreshLayout;
    @Override
    protected void initView() {
        rlvHistory = findView(R.id.rlv_history);
        tvTouch = findView(R.id.tv_touch);
        refreshLayout = findView(R.id.refreshLayout);
    }

    @Override
    protected void onCreateActivity() {
        initTitle("全部积分");
        setTitleBack();

        // The adapter must exist before doRefresh, because its callbacks call adapter.setData.
        initList();
        doRefresh();
    }
    private void initList(){
        refreshLayout.setColorSchemeResources(R.color.app_title_color, R.color.app_title_color, R.color.app_title_color, R.color.app_title_color);
        refreshLayout.setOnRefreshListener(this::doRefresh);

        rlvHistory.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new XRecyclerAdapter<PointListEntity>(getActivity()) {
            @Override
            public int getItemLayoutId() {
                return R.layout.item_point_history;
            }

            @Override
            public void showItemView(XBaseRecViewHolder suHolder, PointListEntity entity, int position) {
                TextView tvType = suHolder.findView(R.id.tv_type);
                TextView tvApplyRefund = suHolder.findView(R.id.tv_apply_refund);
                TextView tvStatus = suHolder.findView(R.id.tv_status);
                TextView tvPoint = suHolder.findView(R.id.tv_point);
                TextView tvAllPoint = suHolder.findView(R.id.tv_all_point);
                TextView tvTime = suHolder.findView(R.id.tv_time);
                // Rows are recycled, so the refund button is hidden on every bind and shown again
                // only when this row qualifies.
                tvApplyRefund.setVisibility(View.GONE);
                // Status codes: 0 is in use, 1 is used up, 2 is refund pending, 3 is refunded.
                if(entity.getPointStatus() == 0){
                    tvStatus.setText("正在使用");
                }
                if(entity.getPointStatus() == 1){
                    tvStatus.setText("已用完");
                }
                if(entity.getPointStatus() == 2){
                    tvStatus.setText("退款申请中");
                }
                if(entity.getPointStatus() == 3){
                    tvStatus.setText("退款成功");
                }
                if(entity.getPointType() == 0){
                    tvType.setText("付费积分");
                    // A refund is offered only for paid points that are in use and still have more
                    // than 0 points.
                    if(entity.getPointStatus() == 0 && entity.getPoint() > 0){
                        tvApplyRefund.setVisibility(View.VISIBLE);
                        tvApplyRefund.setOnClickListener(view -> {
                            ToastPopup popup = new ToastPopup(getActivity());
                            // The point count fills both blanks, so 30 points left reads as an
                            // estimated refund of 30 yuan.
                            popup.setContent("退款确认", StrUtils.format("该积分订单目前剩余积分{}分，预计可退款{}元，我们将在5个工作日内完成退款，是否确认退款？", entity.getPoint(), entity.getPoint()));
                            popup.setOnClickRightListener("退款", view2 -> {
                                UserHttp userHttp = new UserHttp();
                                // The callback reports whether the request succeeded. Either way,
                                // the list is reloaded so the row's new status shows.
                                userHttp.refund(entity.getId(), success -> {
                                    if(success){
                                        ToastUtils.showToast(getActivity(), "退款申请成功");
                                    }else{
                                        ToastUtils.showToast(getActivity(), "退款提交失败，请检查网络后重试");
                                    }
                                    doRefresh();
                                });
                            });
                            popup.show();
                        });
                    }
                }
                if(entity.getPointType() == 1){
                    tvType.setText("会员积分");
                    if(entity.getPoint() > 0){
                        // Only the year and month are compared. A member record from any earlier
                        // month that still has points has its status text replaced with "已过期",
                        // because this runs after the status mapping.
                        if(!Objects.equals(DateUtil.date2String(DateUtil.sqlTimeToDate(entity.getCreateAt()), "yyyy-MM"), DateUtil.date2String(DateUtil.now(), "yyyy-MM"))){
                            tvStatus.setText("已过期");
                        }
                    }
                }
                // point is what remains and pointAll is the total granted. For example, "20 分" of
                // "100 分".
                tvPoint.setText(StrUtils.format("{} 分", entity.getPoint()));
                tvAllPoint.setText(StrUtils.format("{} 分", entity.getPointAll()));
                tvTime.setText(DateUtil.date2String(DateUtil.sqlTimeToDate(entity.getCreateAt()), "yyyy-MM-dd HH:mm"));
            }
        };
        rlvHistory.setAdapter(adapter);
    }

    private void doRefresh(){
        UserHttp userHttp = new UserHttp();
        // Called with null and 100. Each response replaces the whole list.
        userHttp.getPointHistory(null, 100, new OnXyTListener<PointListEntity[]>(PointListEntity[].class) {
            @Override
            protected void onError(String msg, Exception e) {
                // On failure the error is logged, the list is emptied, tvTouch is shown and the
                // spinner stops.
                ALog.e("最终结222果:{};{}", msg, e.toString());
                adapter.setData(new ArrayList());
                tvTouch.setVisibility(View.VISIBLE);
                refreshLayout.setRefreshing(false);
            }
            @Override
            protected void onSuccess(PointListEntity[] result) {
                ALog.e("最终结果:{}", Objects.isNull(result) ? 0 : result.length);
                // A null result clears the list and shows tvTouch. An empty array hides tvTouch
                // even though no rows appear.
                adapter.setData(result);
                if(Objects.isNull(result)){
                    tvTouch.setVisibility(View.VISIBLE);
                    refreshLayout.setRefreshing(false);
                    return;
                }
                tvTouch.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
            }
        });
    }


    /**
     * Entry point for other screens. If there is no cached user, it shows a toast and does not
     * start the activity.
     */
    public static void startThisActivity(Activity activity){
        if(Objects.isNull(UserCache.getUser(activity))){
            ToastUtils.showToast(activity, "请先登录");
        }else{
            activity.startActivity(new Intent(activity, PointListActivity.class));
        }
    }

}
