/*
 * Shows a popup with a three-column grid of strings and an optional text field, and hands the
 * user's choice to one OnStringListener. showFormatList stores the listener, fills the grid and
 * shows the popup. Tapping a grid item passes that item, while the confirm button passes the typed
 * text, and every path ends by dismissing the popup. setInput and showInput prepare the text
 * field. These public methods use views that initView assigns, so initView must have run before
 * any of them is called.
 */
package www.imxiaoyu.com.musiceditor.module.tool.convert.popup;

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
import com.syvivel.common.base.popup.BasePopup;
import com.syvivel.common.impl.OnStringListener;

import java.util.List;

import www.imxiaoyu.com.musiceditor.R;

/**
 * 选择转换格式弹出框
 */

public class SelectStringPopupWindow extends BasePopup {

    private RecyclerView recyclerView;
    private XRecyclerAdapter<String> adapter;

    /**
     * Set only by showFormatList and shared by the grid items and the confirm button; while it is
     * null, choices still dismiss the popup but report nothing.
     */
    private OnStringListener onStringListener;
    private TextView tvTitle;
    private EditText etInput;
    private RelativeLayout rlyInput;

    public SelectStringPopupWindow(Activity activity){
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
        rlyInput = findView(R.id.rly_input);

        // onClick below handles these three ids, and each of them ends by dismissing the popup.
        findView(R.id.tv_bg,this);
        findView(R.id.rly_close,this);
        findView(R.id.tv_confirm,this);

        initList();
    }

    private void initList(){
        // Three columns, so seven strings fill rows of 3, 3 and 1.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(),3);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new XRecyclerAdapter<String>(getActivity()) {
            @Override
            public int getItemLayoutId() {
                return R.layout.item_select_string;
            }

            @Override
            public void showItemView(XBaseRecViewHolder holder, String entity, int position) {
                // The listener field is read when the item is tapped, not when it is bound, so a
                // later showFormatList call changes where items that are already shown report.
                TextView textView = holder.findView(R.id.tv_title, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onStringListener != null){
                            onStringListener.callback(entity);
                        }
                        dismissForAlpha();
                    }
                });
                // A null entry shows as blank text, but tapping it still passes null to the
                // listener.
                textView.setText(entity == null ? "" : entity);
            }
        };
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rly_close:
            case R.id.tv_bg:
                dismissForAlpha();
                break;
            case R.id.tv_confirm:
                String et_msg = etInput.getText().toString();
                // Empty input skips the callback but still falls through to the dismiss, so
                // confirm always closes the popup.
                if (!TextUtils.isEmpty(et_msg)){
                    if (onStringListener != null){
                        onStringListener.callback(et_msg);
                    }

                }
                dismissForAlpha();
                break;
        }
    }

    /**
     * An empty hint or default leaves the field's current hint or text as it is rather than
     * clearing it, so values from an earlier call stay.
     */
    public void setInput(String hit,String default_val){
        if (!TextUtils.isEmpty(hit)){
            etInput.setHint(hit);
        }

        if (!TextUtils.isEmpty(default_val)){
            etInput.setText(default_val);
        }
    }

    public void showFormatList(String title,List<String> formats,OnStringListener onStringListener){
        // A null list returns before anything changes: the old listener stays and the popup is not
        // shown.
        if (formats == null){
            return;
        }
        this.onStringListener = onStringListener;

        // An empty title keeps whatever title the layout or an earlier call set.
        if (!TextUtils.isEmpty(title)){
            tvTitle.setText(title);
        }
        adapter.setData(formats);
        showForAlpha();
    }

    public void showInput(boolean is){
        if(is){
            rlyInput.setVisibility(View.VISIBLE);
        }else{
            rlyInput.setVisibility(View.GONE);
        }
    }


}
