/*
 * Shows a popup with two linked pickers: aspect ratios on the left and, on the right, the
 * resolutions for the selected ratio. Both data sets are built lazily and cached in fields.
 * Finishing a scroll on the ratio picker replaces the resolution list and resets the pending
 * choice to its first entry. Finishing a scroll on the resolution picker updates that choice. The
 * confirm button hands the pending string to the listener passed to show.
 */
package www.imxiaoyu.com.musiceditor.module.tool.video.popup;

import android.app.Activity;
import android.view.View;

import com.syvivel.common.base.popup.BasePopup;
import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.common.widget.EasyPickerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import www.imxiaoyu.com.musiceditor.R;

/**
 * 比例调整
 */
public class ResolutionRatioPopupWindow extends BasePopup {

    /**
     * Ratio labels; each must equal a key of mapRate, otherwise setRateDate gets a null list.
     */
    private List<String> listRange;
    /**
     * Maps a ratio label to resolution strings in "WIDTHxHEIGHT" form, listed from largest to
     * smallest.
     */
    private Map<String, List<String>> mapRate;

    EasyPickerView epvRange;
    EasyPickerView epvRate;

    /**
     * Pending result delivered on confirm: a resolution string, or the custom label when that
     * entry is chosen.
     */
    String strSettingsRate;

    OnStringListener onStringListener;

    public ResolutionRatioPopupWindow(Activity context) {
        super(context);
    }

    private List<String> getRangeList(){
        // Returns the cached list once it has been filled, so repeated scroll callbacks do not
        // rebuild it.
        if (XyObjUtils.isNotEmpty(listRange)) {
            return listRange;
        }
        listRange = new ArrayList<>();
        listRange.add("1:1");
        listRange.add("3:4");
        listRange.add("4:3");
        listRange.add("16:9");
        listRange.add("9:16");
        listRange.add("2:3");
        listRange.add("3:2");
        listRange.add("18:9");
        listRange.add("9:18");
        listRange.add("自定义");
        return listRange;
    }

    private Map<String, List<String>> getMapRate(){
        if (XyObjUtils.isNotEmpty(mapRate)) {
            return mapRate;
        }
        mapRate = new HashMap<>();
        List<String> _1_1 = new ArrayList<>();
        _1_1.add("1080x1080");
        _1_1.add("800x800");
        _1_1.add("720x720");
        _1_1.add("600x600");
        _1_1.add("480x480");
        _1_1.add("320x320");
        _1_1.add("240x240");
        mapRate.put("1:1", _1_1);

        List<String> _4_3 = new ArrayList<>();
        _4_3.add("2048x1536");
        _4_3.add("1024x768");
        _4_3.add("800x600");
        _4_3.add("640x480");
        _4_3.add("320x240");
        mapRate.put("4:3", _4_3);

        List<String> _3_4 = new ArrayList<>();
        _3_4.add("1536x2048");
        _3_4.add("768x1024");
        _3_4.add("600x800");
        _3_4.add("480x640");
        _3_4.add("240x320");
        mapRate.put("3:4", _3_4);

        List<String> _9_16 = new ArrayList<>();
        _9_16.add("2160x3840");
        _9_16.add("1440x2560");
        _9_16.add("1080x1920");
        _9_16.add("720x1280");
        _9_16.add("360x640");
        mapRate.put("9:16", _9_16);

        List<String> _16_9 = new ArrayList<>();
        _16_9.add("3840x2160");
        _16_9.add("2560x1440");
        _16_9.add("1920x1080");
        _16_9.add("1280x720");
        _16_9.add("640x360");
        mapRate.put("16:9", _16_9);

        List<String> _2_3 = new ArrayList<>();
        _2_3.add("2160x3240");
        _2_3.add("1080x1620");
        _2_3.add("768x1152");
        _2_3.add("600x900");
        _2_3.add("300x450");
        mapRate.put("2:3", _2_3);

        List<String> _3_2 = new ArrayList<>();
        _3_2.add("3240x2160");
        _3_2.add("1620x1080");
        _3_2.add("1152x768");
        _3_2.add("900x600");
        _3_2.add("450x300");
        mapRate.put("3:2", _3_2);

        List<String> _18_9 = new ArrayList<>();
        _18_9.add("2880x1440");
        _18_9.add("2160x1080");
        _18_9.add("1440x720");
        _18_9.add("720x360");
        mapRate.put("18:9", _18_9);

        List<String> _9_18 = new ArrayList<>();
        _9_18.add("1440x2880");
        _9_18.add("1080x2160");
        _9_18.add("720x1440");
        _9_18.add("360x720");
        mapRate.put("9:18", _9_18);

        // The custom entry maps to a one-item list holding its own label, so confirming it returns
        // that label rather than a size.
        List<String> zdy = new ArrayList<>();
        zdy.add("自定义");
        mapRate.put("自定义", zdy);

        return mapRate;
    }

    private void setRateDate(String key) {
        epvRate.setDataList(getMapRate().get(key));
        // Defaults the choice to the first entry, so confirming without touching the right picker
        // returns the largest size for the ratio. For example, "16:9" gives "3840x2160".
        strSettingsRate = epvRate.getDataList().get(0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_resolution_ratio;
    }

    @Override
    protected void initView() {
        findView(R.id.tv_bg, this);
        findView(R.id.tv_left, this);
        findView(R.id.tv_right, this);
        epvRange = findView(R.id.epv_range);
        epvRate = findView(R.id.epv_rate);
        epvRange.setDataList(getRangeList());
        epvRange.setOnScrollChangedListener(new EasyPickerView.OnScrollChangedListener() {
            @Override
            public void onScrollFinished(int currentItem) {
                ALog.e("滑动停止了：{}", currentItem);
                setRateDate(getRangeList().get(currentItem));
            }

            @Override
            public void onScrollChanged(int currentItem) {

            }
        });
        // Fills the right picker for the first ratio before any scroll, so the initial choice is
        // "1080x1080".
        setRateDate(getRangeList().get(0));
        epvRate.setOnScrollChangedListener(new EasyPickerView.OnScrollChangedListener() {
            @Override
            public void onScrollFinished(int currentItem) {
                ALog.e("滑动停止了：{}", currentItem);
                strSettingsRate = epvRate.getDataList().get(currentItem);
            }

            @Override
            public void onScrollChanged(int currentItem) {
                ALog.e("选中了：{}", currentItem);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_bg:
            // Both the background and the left button close without calling the listener.
            case R.id.tv_left:
                dismissForAlpha();
                break;
            case R.id.tv_right:
                // With no listener set, confirm only dismisses.
                if (XyObjUtils.isNotEmpty(onStringListener)) {
                    // 获取二次配置
                    onStringListener.callback(strSettingsRate);
                }
                dismissForAlpha();
                break;
            default:
                break;
        }
    }

    public void show(OnStringListener onStringListener) {
        // The listener is kept and used by the confirm button; show is the only place it is set.
        this.onStringListener = onStringListener;
        showForAlpha();
    }
}
