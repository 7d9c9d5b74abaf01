package com.syvivel.common.base.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import com.syvivel.common.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 列表adapter
 */
public abstract class XRecyclerAdapter<T> extends RecyclerView.Adapter<XBaseRecViewHolder> implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Map keys for each header and footer: its layout resource, and the object passed to the show
     * and click callbacks.
     */
    private static final String LAYOUT_ID = "LAYOUT_ID";
    private static final String LAYOUT_DATA = "LAYOUT_DATA";
    protected Activity activity;
    protected List<T> data;
    /**
     * 列表项布局ID
     */
    private int itemLayoutId = -1;
    /**
     * 头部列表项布局
     */
    private List<Map<String, Object>> headerView = new ArrayList<>();
    /**
     * 底部列表项布局
     */
    private List<Map<String, Object>> footerView = new ArrayList<>();
    private RecyclerItemCallback<T> recItemClick;   // 行点击回调

    /**
     * getItemLayoutId runs inside this constructor, before subclass field initializers, so it must
     * not depend on subclass fields.
     */
    public XRecyclerAdapter(Activity activity){
        data = new ArrayList<>();
        this.activity = activity;
        itemLayoutId = getItemLayoutId();
    }

    /**
     * 直接指定列表项布局ID
     */
    public XRecyclerAdapter(Activity activity, int itemLayoutId){
        data = new ArrayList<>();
        this.activity = activity;
        // This constructor never calls getItemLayoutId; the given id is used for every data row.
        this.itemLayoutId = itemLayoutId;
    }

    /**
     * 重数据和界面状态
     */
    public void clearData() {
        if (data != null) {
            data.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * 重数据和界面状态
     */
    public void setData(List<T> dt) {
        // Copies the entries, and null leaves the list empty. They are copied out before the list
        // is cleared, so getDataSource() itself can be passed back.
        if (dt != null) {
            dt = new ArrayList<>(dt);
        }
        data.clear();
        if (dt != null) {
            data.addAll(dt);
        }
        notifyDataSetChanged();
    }

    /**
     * 删除并刷新界面状态
     */
    public void removeElement(T element) {
        if (data.contains(element)) {
            int index = data.indexOf(element);
            data.remove(element);
            notifyDataSetChanged();
        }
    }

    /**
     * 删除指定位置的数据并刷新界面
     */
    public void removeElement(int position) {
        if (data != null && data.size() > position) {
            data.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * 删除数据
     *
     * @param elements
     */
    public void removeElements(List<T> elements) {
        // Runs only if elements is non-empty and no longer than data. Each entry removes its first
        // equal match, so 3 entries against 2 rows remove nothing. The entries are read from a copy,
        // so getDataSource() itself can be passed.
        if (data != null && elements != null && elements != null && elements.size() > 0 && data.size() >= elements.size()) {
            for (T element : new ArrayList<>(elements)) {
                if (data.contains(element)) {
                    data.remove(element);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * 删除数据
     *
     * @param elements
     */
    public void removeElements(T[] elements) {
        if (elements != null && elements.length > 0) {
            removeElements(Arrays.asList(elements));
        }
    }

    /**
     * 设置listData
     */
    public void setData(T[] dt) {
        // A null or empty array is ignored and keeps the current rows, unlike setData(List) with
        // null, which clears.
        if (dt != null && dt.length > 0) {
            setData(Arrays.asList(dt));
        }
    }

    /**
     * 添加一个数据进来,并更新界面
     *
     * @param element 新的数据
     */
    public void addElement(T element) {
        if (element != null) {
            if (data == null) {
                data = new ArrayList<>();
            }
            data.add(element);
            notifyDataSetChanged();
        }
    }

    /**
     * 添加一个数据进来,并更新界面
     *
     * @param element 新的数据
     */
    public void addElement(int position, T element) {
        if (element != null) {
            if (data == null) {
                data = new ArrayList<>();
            }
            data.add(position, element);
            // Rows keep the adapter position they were bound at, so the rows after the new one
            // are all bound again, as removeElement does.
            notifyDataSetChanged();
        }
    }

    /**
     * 添加一个集合进来,并更新界面
     *
     * @param list 新的数据集合
     */
    public void addData(List<T> list) {
        int current = data.size();
        if (list != null && list.size() > 0) {
            if (data == null) {
                data = new ArrayList<>();
            }
            data.addAll(list);
            notifyItemRangeInserted(current, data.size());
        }
        notifyDataSetChanged();
    }

    /**
     * 添加一个集合进来,并更新界面
     *
     * @param list 新的数据集合
     */
    public void addData(T[] list) {
        addData(Arrays.asList(list));
    }

    /**
     * 刷新某个元素
     *
     * @param element
     * @param position
     */
    public void updateElement(T element, int position) {
        if (position >= 0 && data.size() > position) {
            data.remove(position);
            data.add(position, element);
            notifyDataSetChanged();
        }
    }

    /**
     * 获取数据的大小
     *
     * @return
     */
    public int getDataSize() {
        return data.size();
    }

    /**
     * 获取开头添加的数据的数量
     *
     * @return
     */
    public int getHeadCount() {
        return headerView.size();
    }

    /**
     * 获取结尾添加的数据的数量
     *
     * @return
     */
    public int getFootCount() {
        return footerView.size();
    }

    /**
     * 添加头部
     *
     * @param layoutId 布局layoutId
     * @param data     Map数据
     */
    public int addHeaderView(@LayoutRes int layoutId, Object data) {
        Map<String, Object> map = new HashMap<>();
        map.put(LAYOUT_ID, layoutId);
        map.put(LAYOUT_DATA, data);
        headerView.add(map);
        notifyDataSetChanged();
        // Returns the new header's view type, -1 for the first and -2 for the second.
        // deleteHeadElement and updateHeadElement expect this value.
        return -1 * headerView.size();
    }

    public void deleteHeadElement(int position) {
        // Turns the view type back into a list index, so -2 gives 1.
        int p = -1 * position - 1;
        if (headerView.size() > p) {
            headerView.remove(p);
            notifyDataSetChanged();
        }
    }

    public void updateHeadElement(int position, Object data) {
        int p = -1 * position - 1;
        if (headerView.size() > p) {
            headerView.get(p).put(LAYOUT_DATA, data);
            // Headers come first, so the header index is also its adapter position.
            notifyItemChanged(p);
        }
    }

    /**
     * 添加底部
     *
     * @param layoutId 布局layoutId
     */
    public int addFooterView(@LayoutRes int layoutId, Object data) {
        Map<String, Object> map = new HashMap<>();
        map.put(LAYOUT_ID, layoutId);
        map.put(LAYOUT_DATA, data);
        footerView.add(map);
        notifyDataSetChanged();
        // Returns the new footer's 1-based number, which is also its view type. deleteFootElement
        // and updateFootElement expect this value.
        return footerView.size();
    }

    public void deleteFootElement(int position) {
        // Turns the footer's number back into a list index, so 2 gives 1.
        int p = position - 1;
        if (footerView.size() > p) {
            footerView.remove(p);
            notifyDataSetChanged();
        }
    }

    public void updateFootElement(int position, Object data) {
        int p = position - 1;
        if (footerView.size() > p) {
            footerView.get(p).put(LAYOUT_DATA, data);
            // Offsets the footer index past the headers and data rows to get its adapter position.
            notifyItemChanged(p+getHeadCount() + this.data.size());
        }
    }

    /**
     * 转换位置
     *
     * @param position
     * @return
     */
    private int transPosition(int position) {
        // Headers keep their negative view type, data rows get their data index, and footers get
        // their 1-based number. With 2 headers and 3 rows, position 3 gives 1 and position 6 gives
        // 2.
        int p = 0;
        int viewType = getItemViewType(position);
        if (viewType < 0) {
            p = position + 1;
            p = -1 * p;
        }
        if (viewType == 0) {
            p = position - headerView.size();
        }
        if (viewType > 0) {
            p = position - headerView.size() - data.size() + 1;
        }
        return p;
    }

    /**
     * 总共有几行
     *
     * @return
     */
    @Override
    public int getItemCount() {
        int size = data.size() + headerView.size() + footerView.size();
        return size;
    }

    /**
     * array 布局文件类型 -1,-2,,,,-n, 0, 1 ,2,,,n
     *
     * @param position
     * @return
     */
    @Override
    public int getItemViewType(int position) {
        // 默认是0
        int p = 0;
        // Headers take -1..-n, data rows 0, and footers 1..m. With 2 headers, 3 rows and 2
        // footers, positions 0-6 give -1, -2, 0, 0, 0, 1, 2.
        if (headerView != null && headerView.size() > 0) {
            if (position < headerView.size()) { // 这是header
                p = position + 1;
                p = -1 * p;
            }
        }
        if (footerView != null && footerView.size() > 0) {
            int count = getItemCount() - position;  // 当前位置之后剩余的数量
            if (count <= footerView.size()) {   // 这是footer
                int s = position - headerView.size() - data.size() + 1;
                return s;
            }
        }
        return p;
    }

    /**
     * @param parent
     * @param viewType view类型, 用于区分是header
     * @return
     */
    @Override
    public XBaseRecViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        XBaseRecViewHolder holder = null;
        int layoutId = 0;
        // The sign of the view type picks the source: a header layout from index -viewType-1, a
        // footer layout from viewType-1. Data rows take the holder getItemViewHolder gives.
        if (viewType < 0) { // 头部
            int type = -1 * viewType;
            layoutId = (int) headerView.get(type - 1).get(LAYOUT_ID);
        }
        if (viewType == 0) {    // 正常item数据
            layoutId = itemLayoutId;
            holder = getItemViewHolder(parent, viewType);
        }
        if (viewType > 0) {    // 底部
            layoutId = (int) footerView.get(viewType - 1).get(LAYOUT_ID);
        }
        if (holder == null) {
            holder = XBaseRecViewHolder.get(parent, layoutId, getActivity());
        }
        return holder;
    }

    public XBaseRecViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        int layoutId = 0;
        layoutId = itemLayoutId;
        XBaseRecViewHolder holder = XBaseRecViewHolder.get(parent, layoutId, getActivity());
        return holder;
    }

    @Override
    public void onBindViewHolder(XBaseRecViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        // The adapter position goes into the tag so onClick and onLongClick can recover the row;
        // this adapter is the listener for every row.
        holder.itemView.setTag(position);
        holder.itemView.setOnLongClickListener(this);
        holder.itemView.setOnClickListener(this);

        // From here on, position is the per-kind index from transPosition, not the adapter
        // position.
        position = transPosition(position);

        if (viewType < 0) { // 表头视图
            int index = -1 * viewType - 1;
            showHeaderView(holder, viewType, headerView.get(index).get(LAYOUT_DATA));
        }
        if (viewType == 0) {    // 正常item数据
            showItemView(holder, data.get(position), position);
        }
        if (viewType > 0) {  // 表尾视图,需要根据不同的数据处理不同的视图状态
            showFooterView(holder, viewType, footerView.get(viewType - 1).get(LAYOUT_DATA));
        }
    }

    /**
     * 显示Item的数据
     *
     * @param holder   缓存的view
     * @param element  数据
     * @param position 数据在数据源中的位置索引
     */
    public abstract void showItemView(XBaseRecViewHolder holder, T element, int position);

    public abstract int getItemLayoutId();

    /**
     * 显示头部的视图
     *
     * @param holder
     * @param viewType 类型,可以根据viewType的值来判断是第几个头部
     * @param data 对应的viewType所对应的数据!!!
     */
    public void showHeaderView(XBaseRecViewHolder holder, int viewType, Object data){

    }

    /**
     * 显示底部的视图
     * @param holder
     * @param viewType 类型,可以根据viewType的值来判断是第几个底部
     * @param data 对应的viewType所对应的数据!!!
     */
    public void showFooterView(XBaseRecViewHolder holder, int viewType, Object data){

    }

    public Activity getActivity() {
        return activity;
    }

    protected String getString(int id) {
        return getActivity().getResources().getString(id);
    }

    protected Drawable getDrawable(int id) {
        return getActivity().getResources().getDrawable(id);
    }

    protected int getColor(int id) {
        return getActivity().getResources().getColor(id);
    }

    /**
     * 隐藏
     */
    protected void setGone(View view) {
        view.setVisibility(View.GONE);
    }

    /**
     * 不可见
     */
    protected void setInvisible(View view) {
        view.setVisibility(View.INVISIBLE);
    }

    /**
     * 可见
     */
    protected void setVisible(View view) {
        view.setVisibility(View.VISIBLE);
    }

    /**
     * 可用
     */
    protected void setEnable(View view) {
        view.setEnabled(true);
    }

    /**
     * 不可用
     */
    protected void setDisable(View view) {
        view.setEnabled(false);
    }

    public RecyclerItemCallback getRecItemClick() {
        return recItemClick;
    }

    /**
     * 设置点击回调
     *
     * @param recItemClick
     */
    public void setRecItemClick(RecyclerItemCallback<T> recItemClick) {
        this.recItemClick = recItemClick;
    }

    /**
     * 获取数据源
     *
     * @return
     */
    public List<T> getDataSource() {
        return data;
    }

    /**
     * 点击相应item
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        if (recItemClick != null) {
            int adapterPosition = 0;
            try {
                // A non-Integer plain tag throws on the cast and a null one on unboxing. Either
                // way the keyed tag R.string.recycler_tag is read instead.
                adapterPosition = (Integer)v.getTag();
            }catch (Exception e){
                adapterPosition = (Integer)v.getTag(R.string.recycler_tag);
            }
            int viewType = getItemViewType(adapterPosition);
            int position = transPosition(adapterPosition);
            if (viewType < 0) { // 表头
                int index = viewType *-1 - 1;
                if (headerView.size() > index){
                    // Here position is the header's negative view type, as returned by
                    // addHeaderView.
                    recItemClick.onHeadClick(v, position, headerView.get(index).get(LAYOUT_DATA));
                }
            }
            if (viewType == 0 && data.size() > position) {    // 正常item数据
                recItemClick.onItemClick(v, data.get(position), position);
            }
            if (viewType > 0) {  // 表尾视图,需要根据不同的数据处理不同的视图状态
                if (footerView.size() > viewType - 1) {
                    // Footers are reported by their 1-based number, with viewType - 1 as the list index.
                    recItemClick.onFootClick(v, viewType, footerView.get(viewType - 1).get(LAYOUT_DATA));
                }
            }
        }
    }

    /**
     * 长按响应
     *
     * @param v
     */
    @Override
    public boolean onLongClick(View v) {
        if (recItemClick != null) {
            int adapterPosition = 0;
            try {
                adapterPosition = (Integer)v.getTag();
            }catch (Exception e){
                adapterPosition = (Integer)v.getTag(R.string.recycler_tag);
            }
            int viewType = getItemViewType(adapterPosition);
            int position = transPosition(adapterPosition);
            if (viewType < 0) { // 表头
                // The callback's result decides whether the long press is consumed.
                return recItemClick.onHeadLongClick(v, viewType, headerView.get(-1 * viewType - 1).get(LAYOUT_DATA));
            }
            if (viewType == 0) {    // 正常item数据
                return recItemClick.onItemLongClick(v, data.get(position), position);
            }
            if (viewType > 0) {  // 表尾视图,需要根据不同的数据处理不同的视图状态
                // For footers transPosition equals the view type, so position - 1 is the footer
                // index.
                return recItemClick.onFootLongClick(v, viewType, footerView.get(position - 1).get(LAYOUT_DATA));
            }
        }
        return false;
    }
}
