/*
 * Builds a text-row menu at runtime and shows it above an anchor view. Each addMenu call inflates
 * a row, hides the divider on the first row only, and adds 47 dp to a running height. show uses
 * that height, the anchor height and a 20 dp gap as a negative vertical offset so the menu sits
 * above the anchor. Tapping a row runs its listener, if any, and then dismisses the menu.
 */
package www.imxiaoyu.com.musiceditor.module.index.popup_window;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvivel.common.base.popup.BasePopup;
import com.syvivel.common.utils.DensityUtils;
import com.syvivel.common.utils.ViewUtil;

import www.imxiaoyu.com.musiceditor.R;

/**
 * 更多菜单弹窗
 */
public class MoreMenuPopupWindow extends BasePopup {

    private LinearLayout llyMenu;   //  菜单集合

    private int viewHeight; //  当前菜单高度
    private boolean isFirst = true; //  是否是第一次添加view

    public MoreMenuPopupWindow(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_more_menu;
    }

    @Override
    protected void initView() {
        llyMenu = findView(R.id.lly_menu);    //  菜单集合
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public boolean isWrapContent() {
        return true;
    }

    /**
     * 显示在指定view上方
     */
    public void show(View view) {
        // The offset only counts rows added before this call. Example: a 100 px anchor with two
        // rows at 2.0 density gives 100 + 188 + 40, which yields a yoff of -328.
        showAsDropDown(view, 0, -view.getHeight() - viewHeight - DensityUtils.dip2px(20));
    }

    /**
     * 添加菜单
     */
    public void addMenu(String name, View.OnClickListener listener) {
        View menuView = ViewUtil.getView(getActivity(), R.layout.item_popup_more_menu);
        TextView tvTitle = menuView.findViewById(R.id.tv_title);
        View vLine = menuView.findViewById(R.id.v_line);

        tvTitle.setText(name);

        //  第一个去掉分割线
        if (isFirst) {
            isFirst = false;
            vLine.setVisibility(View.GONE);
        } else {
            vLine.setVisibility(View.VISIBLE);
        }

        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(view);
                }
                dismiss();
            }
        });
        llyMenu.addView(menuView);

        // The height assumes every row is 47 dp tall and is never reduced, because rows are only
        // ever added.
        viewHeight += DensityUtils.dip2px(47);
    }
}
