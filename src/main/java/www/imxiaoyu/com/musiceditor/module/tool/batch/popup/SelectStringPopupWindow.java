/*
 * Shows a popup with a three-column grid of strings and a free-text input, and hands the chosen
 * string back through the listener given to showFormatList. Tapping a grid item or confirming
 * non-empty input calls that listener, and each of these paths then closes the popup. initView
 * finds the views and builds the adapter, and setInput and showFormatList then write into those
 * views and into the adapter. Tapping the close button or the background dismisses the popup
 * without any callback.
 */
package www.imxiaoyu.com.musiceditor.module.tool.batch.popup;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvivel.common.base.adapter.XBaseRecViewHolder;
import com.syvivel.common.base.adapter.XRecyclerAdapter;
import com.syvivel.common.base.popup.BasePopupWindow;
import com.syvivel.common.impl.OnStringListener;

import java.util.List;

import www.imxiaoyu.com.musiceditor.R;

/**
 * 选择列表弹框
 */
public class SelectStringPopupWindow extends BasePopupWindow {
    private RecyclerView recyclerView;
    private EditText etInput;
    private RelativeLayout rlyInput; //输入框布局
    private TextView tvTitle;
    /**
     * Created once in initList; each showFormatList call replaces its data rather than building a
     * new adapter.
     */
    private XRecyclerAdapter<String> adapter;
    /**
     * Stored by showFormatList and shared by the item clicks and the confirm button; it may be
     * null, so every caller checks it first.
     */
    private OnStringListener onStringListener;

    public SelectStringPopupWindow(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_select_fromat;
    }

    @Override
    protected void initView() {
        recyclerView = findView(R.id.recyclerView);
        tvTitle = findView(R.id.tv_name);
        etInput = findView(R.id.et_input);

        findView(R.id.tv_bg, this);
        findView(R.id.rly_close, this);
        findView(R.id.tv_confirm, this);

        initList();
    }

    @Override
    public void onClick(View v) {
        // The close button and the background only dismiss; only the confirm button reads the
        // typed text.
        switch (v.getId()) {
            case R.id.rly_close: {
                dismissForAlpha();
                break;
            }
            case R.id.tv_bg: {
                dismissForAlpha();
                break;
            }
            case R.id.tv_confirm: {
                String inputStr = etInput.getText().toString();
                // Empty input is not reported, but the popup still closes below, so the caller
                // gets no callback in that case.
                if (!TextUtils.isEmpty(inputStr) && onStringListener != null) {
                    onStringListener.callback(inputStr);
                }
                dismissForAlpha();
                break;
            }
        }
    }

    private void initList() {
        // Three columns, so seven strings fill rows of 3, 3 and 1.
        int rows = 3;
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), rows);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new XRecyclerAdapter<String>(getActivity()) {
            @Override
            public int getItemLayoutId() {
                return R.layout.item_select_string;
            }

            @Override
            public void showItemView(XBaseRecViewHolder holder, String entity, int position) {
                // The click callback passes this item's own string; a null item is shown as empty
                // text but is still passed to the listener as null.
                String finalEntity = entity;
                ((TextView) holder.findView(R.id.tv_title, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onStringListener != null) {
                            onStringListener.callback(finalEntity);
                        }
                        dismissForAlpha();
                    }
                })).setText(entity == null ? "" : entity);
            }
        };
        recyclerView.setAdapter(adapter);
    }

    /**
     *  设置输入框内容
     * @param hint  输入框提示信息
     * @param content  编辑内容
     */
    public void setInput(String hint ,String content){
        // An empty hint or content leaves the current value in place, so passing empty strings
        // keeps text set by an earlier call.
        if(!TextUtils.isEmpty(hint)){
            etInput.setHint(hint);
        }
        if(!TextUtils.isEmpty(content)){
            etInput.setText(content);
        }
    }

    /**
     * 展示列表
     */
    public void showFormatList(String title, List<String> list, OnStringListener onStringListener) {
        // A null list returns before the listener is stored and before showing, so nothing
        // appears; an empty list still shows the popup with no items.
        if (list == null) {
            return;
        }
        this.onStringListener = onStringListener;
        // An empty title keeps whatever title the layout or a previous call set.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
        adapter.setData(list);

        showForAlpha();
    }
}
