/*
 * Shows whether free ad removal is active and lets the user watch a video ad to get it. updateView
 * reads the state from XyAdUtils: when it is inactive it shows a gray prompt string, and when it
 * is active it shows the stored free-no-ad time as a green date. It runs once in initView and
 * again each time the video-ad callback returns.
 */
package www.imxiaoyu.com.musiceditor.module.noad;

import android.view.View;
import android.widget.TextView;

import com.syvivel.common.utils.ColorUtils;
import com.syvivel.common.utils.DateUtil;
import com.syvivel.common.utils.StringUtils;
import com.syvivel.xyad.core.XyAdUtils;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppActivity;
import www.imxiaoyu.com.musiceditor.core.ad.AdUtils;

/**
 * 免费去广告
 */
public class FreeNoAdActivity extends BaseAppActivity implements View.OnClickListener {

    private static final String CACHE_SETTINGS_FREE_NO_AD_TIME = "CACHE_SETTINGS_FREE_NO_AD_TIME";
    private TextView tvTime;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_free_no_ad;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        tvTime = findView(R.id.tv_time);
        findView(R.id.tv_get,this);

        updateView();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        if(viewId == R.id.tv_get){
            // The callback refreshes the label whatever isOk is, so the shown state always comes
            // from XyAdUtils.
            AdUtils.showFreeNoAdVideoAd(getActivity(),isOk -> updateView());
        }
    }

    @Override
    protected void onCreateActivity() {
        initTitle(StringUtils.get(R.string.toast_031));
        setTitleBack();
    }


    private void updateView(){
        if(!XyAdUtils.getFreeNoAdState(getActivity())){
            tvTime.setText(StringUtils.get(R.string.btn_115));
            tvTime.setTextColor(ColorUtils.getColor(R.color.gray_8888));
        }else{
            tvTime.setTextColor(ColorUtils.getColor(R.color.green_a381));
            // The stored time is formatted as year, month, day, hour and minute.
            tvTime.setText(DateUtil.int2String(XyAdUtils.getFreeNoAdTime(getActivity()),"yyyy年MM月dd HH时mm分"));
        }
    }
}
