/*
 * Shows a menu whose rows are buttons added to bgLly. Tapping a row runs its listener and then
 * dismisses; tapping the rly_bg background dismisses. Each added MenuModel is also recorded in
 * menuModels. initMenu() replaces that list and removes every row, so the menu can be rebuilt
 * without duplicate rows.
 */
package com.syvivel.common.base.popup;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.syvivel.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 菜单PopupWindow
 */
public class MenuPopupWindow extends BasePopupWindow {

    private LinearLayout bgLly;
    private RelativeLayout bgBtn;
    private List<MenuModel> menuModels = new ArrayList<>();
    private View.OnClickListener onDismissListener;

    public MenuPopupWindow(Activity activity) {
        super(activity);
    }


    /**
     * A null model gives an unlabeled button. A null name shows as the text "null" because of the
     * string concatenation.
     */
    private View getView (final MenuModel menuModel) {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_window_menu_iteam, null);
        Button button = view.findViewById(R.id.menu_btn);
        if (menuModel != null) {
            button.setText("" + menuModel.getButtonName());
            if (menuModel.getOnClickListener() != null) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener runs before dismiss, the reverse of the bottom menu's
                        // order, so it sees the popup still showing.
                        menuModel.getOnClickListener().onClick(v);
                        MenuPopupWindow.this.dismiss();
                    }
                });
            }
        }
        return view;
    }


    public void addMenu(String buttonName, View.OnClickListener onClickListener) {
        MenuModel menuModel = new MenuModel();
        menuModel.setButtonName(buttonName);
        menuModel.setOnClickListener(onClickListener);
        menuModels.add(menuModel);
        // Rows are appended in call order. Calling addMenu again with the same name adds a second
        // button.
        bgLly.addView(getView(menuModel));
    }


    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_menu;
    }


    /**
     * Call this before adding a fresh set of items; otherwise the new rows are appended after the
     * old ones.
     */
    public void initMenu() {
        menuModels = new ArrayList<>();
        bgLly.removeAllViews();
    }

    @Override
    protected void initView() {

        bgLly = findView(R.id.bg_lly);

        bgBtn = findView(R.id.rly_bg);
        // A tap on the full-screen background closes the popup through the base dismiss.
        bgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


    @Override
    public void onClick(View view) {

    }


    public void setDismissListener(View.OnClickListener onClickListener) {
        this.onDismissListener = onClickListener;
    }


    public class MenuModel {

        private String ButtonName;
        private View.OnClickListener onClickListener;

        public String getButtonName() {
            return ButtonName;
        }

        public View.OnClickListener getOnClickListener() {
            return onClickListener;
        }

        public void setButtonName(String buttonName) {
            ButtonName = buttonName;
        }

        public void setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }
    }
}
