/*
 * Shows the user's payment orders in a pull-to-refresh list. onCreateActivity builds the adapter
 * and then loads once, and each swipe repeats the same request. Each row turns numeric buy-type
 * and pay-state codes into labels and colours, and shows the amount divided by 100. On an error or
 * a null result, tvTouch is shown in place of the list; otherwise it is hidden.
 */
package www.imxiaoyu.com.musiceditor.module.member;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syvivel.common.base.adapter.XBaseRecViewHolder;
import com.syvivel.common.base.adapter.XRecyclerAdapter;
import com.syvivel.common.utils.ColorUtils;
import com.syvivel.common.utils.DateUtil;
import com.syvivel.common.utils.DoubleUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.xyhttp.impl.OnXyTListener;

import java.util.ArrayList;
import java.util.Objects;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppActivity;
import www.imxiaoyu.com.musiceditor.core.http.UserHttp;
import www.imxiaoyu.com.musiceditor.core.http.entity.OrderHistoryEntity;

/**
 * 支付历史
 */
public class OrderHistoryActivity extends BaseAppActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_history;
    }

    @Override
    protected void initData() {

    }



    private XRecyclerAdapter<OrderHistoryEntity> adapter;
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
        initTitle("支付历史");
        setTitleBack();

        // initList must run first, because the response callbacks in doRefresh use adapter and
        // refreshLayout.
        initList();
        doRefresh();
    }
    private void initList(){
        refreshLayout.setColorSchemeResources(R.color.app_title_color, R.color.app_title_color, R.color.app_title_color, R.color.app_title_color);
        // Pulling down runs doRefresh again, and both of its callbacks stop the spinner.
        refreshLayout.setOnRefreshListener(this::doRefresh);

        rlvHistory.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new XRecyclerAdapter<OrderHistoryEntity>(getActivity()) {
            @Override
            public int getItemLayoutId() {
                return R.layout.item_order_history;
            }

            @Override
            public void showItemView(XBaseRecViewHolder suHolder, OrderHistoryEntity entity, int position) {
                TextView tvType = suHolder.findView(R.id.tv_type);
                TextView tvPayStatus = suHolder.findView(R.id.tv_pay_status);
                TextView tvValue = suHolder.findView(R.id.tv_value);
                TextView tvTime = suHolder.findView(R.id.tv_time);
                TextView tvOrder = suHolder.findView(R.id.tv_order);
                TextView tvPrice = suHolder.findView(R.id.tv_price);
                // Buy types map as follows: 4 is one day, 0 is half a year, 1 is one year, 3 is
                // permanent and 2 is points. Codes outside 0–4 set neither view.
                if(entity.getBuyType() == 4){
                    tvType.setText("一天会员");
                    tvValue.setText("一天");
                }
                if(entity.getBuyType() == 0){
                    tvType.setText("半年会员");
                    tvValue.setText("半年");
                }
                if(entity.getBuyType() == 1){
                    tvType.setText("一年会员");
                    tvValue.setText("一年");
                }
                if(entity.getBuyType() == 3){
                    tvType.setText("永久会员");
                    tvValue.setText("永久");
                }
                if(entity.getBuyType() == 2){
                    tvType.setText("积分");
                    // For points, buyTimeLength holds the point count, so 500 is shown as "500分".
                    tvValue.setText(StrUtils.format("{}分", entity.getBuyTimeLength()));
                }
                // createTime is narrowed to int before it is formatted as a date and minute.
                tvTime.setText(DateUtil.int2String((int) entity.getCreateTime(), "yyyy-MM-dd HH:mm"));
                tvOrder.setText(entity.getTradeNo());
                // Pay states: 0 is unpaid (grey), 1 is paid (green), 2 is failed (red). Other
                // values leave the status text unset.
                if(entity.getPayState() == 0){
                    tvPayStatus.setText("未支付");
                    tvPayStatus.setTextColor(ColorUtils.getColor(R.color.gray_8888));
                }
                if(entity.getPayState() == 1){
                    tvPayStatus.setText("支付成功");
                    tvPayStatus.setTextColor(ColorUtils.getColor(R.color.green_ca75));
                }
                if(entity.getPayState() == 2){
                    tvPayStatus.setText("支付失败");
                    tvPayStatus.setTextColor(ColorUtils.getColor(R.color.red_617d));
                }
                // payMoney is divided by 100 and rounded to two decimals. For example, 1990
                // becomes 19.9.
                tvPrice.setText(StrUtils.format("¥ {}", DoubleUtils.round(entity.getPayMoney() / 100d, 2)));
            }
        };
        rlvHistory.setAdapter(adapter);
    }

    /**
     * Requests the whole order history on each call, and each response replaces all rows.
     */
    private void doRefresh(){
        UserHttp userHttp = new UserHttp();
        userHttp.getOrderHistory(new OnXyTListener<OrderHistoryEntity[]>(OrderHistoryEntity[].class) {
            @Override
            protected void onError(String msg, Exception e) {
                // On failure the list is emptied and the tvTouch view is shown.
                refreshLayout.setRefreshing(false);
                adapter.setData(new ArrayList());
                tvTouch.setVisibility(View.VISIBLE);
            }
            @Override
            protected void onSuccess(OrderHistoryEntity[] result) {
                // The result goes to the adapter before the null check. An empty, non-null array
                // hides tvTouch even though no rows appear.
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

}
