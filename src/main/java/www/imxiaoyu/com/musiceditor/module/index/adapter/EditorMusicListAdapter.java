/*
 * Lists music files with a checkbox on each. isSelectList holds one flag per item, matched to the
 * data by index, which is why data goes through setData here. Rows are grouped under a header
 * showing the hour the file was last modified. The header appears only where that hour differs
 * from the previous row. Selection changes are reported twice: onBooleanListener gets whether
 * every row is checked, and onSelectSizeListener gets how many are.
 */
package www.imxiaoyu.com.musiceditor.module.index.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.syvivel.common.base.adapter.XBaseRecViewHolder;
import com.syvivel.common.base.adapter.XRecyclerAdapter;
import com.syvivel.common.impl.OnBooleanListener;
import com.syvivel.common.impl.OnIntListener;
import com.syvivel.common.utils.DateUtil;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.tool.media.entity.MusicEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.util.MusicUtil;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.MusicPlayPopupWindow;

public class EditorMusicListAdapter extends XRecyclerAdapter<MusicEntity> {

    /**
     * Field initializers run after super(activity), so this popup sees whatever the base
     * constructor stored.
     */
    private MusicPlayPopupWindow musicPlayPopupWindow = new MusicPlayPopupWindow(getActivity());

    /**
     * Null until setData runs. After that it always has the same length as the list passed in.
     */
    private List<Boolean> isSelectList;
    private OnBooleanListener onBooleanListener;
    private OnIntListener onSelectSizeListener;

    @Override
    public int getItemLayoutId() {
        return R.layout.item_editor_music;
    }

    public EditorMusicListAdapter(Activity activity) {
        super(activity);
    }

    public List<MusicEntity> getSelectForEntity(){
        List<MusicEntity> list = new ArrayList<>();

        // If setData never ran, this returns an empty list.
        if(isSelectList == null)  return list;

        for (int i = 0; i < isSelectList.size(); i++) {
            if(isSelectList.get(i)) list.add( getDataSource().get(i) );
        }
        return list;
    }
    public List<Integer> getSelectForIndex(){
        List<Integer> list = new ArrayList<>();

        for (int i = 0; i < isSelectList.size(); i++) {
            if(isSelectList.get(i)) list.add(i);
        }
        return list;
    }

    /**
     * Counts the true flags, or returns 0 before setData.
     */
    public int nowSelectIndex(){

        if(isSelectList == null)  return 0;

        int index = 0;
        for (boolean k : isSelectList) {
            if(k) index ++;
        }
        return index;
    }

    public void selectAll(){
        if(isSelectList == null)  return;

        // Works as a toggle: if every row is checked, all are cleared; otherwise all are checked.
        // With 3 of 5 checked, all 5 become checked and the callback gets true.
        if(nowSelectIndex() == getDataSize()){
            for (int i = 0; i < isSelectList.size(); i++) {
                isSelectList.set(i , false);
            }
            if(onBooleanListener != null) onBooleanListener.callback(false);
        } else {
            for (int i = 0; i < isSelectList.size(); i++) {
                isSelectList.set(i , true);
            }
            if(onBooleanListener != null) onBooleanListener.callback(true);
        }
        notifyDataSetChanged();
    }

    /**
     * Builds a fresh flag list, all false, and checks selectPosition only if it is in range, so a
     * negative value preselects nothing. The flags are built before super.setData, so the rows
     * bind with the new flags.
     */
    public void setData(List<MusicEntity> musicEntities, int selectPosition) {
        isSelectList = new ArrayList<>();
        for (MusicEntity musicEntity : musicEntities) {
            isSelectList.add(false);
        }
        if(selectPosition >= 0 && selectPosition < isSelectList.size()) isSelectList.set(selectPosition , true);
        super.setData(musicEntities);
    }

    @Override
    public void showItemView(XBaseRecViewHolder holder, MusicEntity k, int position) {

        TextView pinyinTv = holder.findView(R.id.tv_pinyin);
        TextView titleTv = holder.findView(R.id.tv_title);
        TextView contentTv = holder.findView(R.id.tv_content);
        CheckBox selectCb = holder.findView(R.id.cb_select);

        // A tap on the row flips the checkbox, and the change then goes through the change
        // listener below.
        holder.findView(R.id.lly_bg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCb.setChecked(!selectCb.isChecked());
            }
        });
        // This listener must be set before the setChecked call at the end of the method. On a
        // reused view, the old listener would otherwise write this row's state into the previous
        // row's index. The bind-time setChecked writes the same value back and fires both
        // callbacks.
        selectCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isSelectList.set(position , isChecked);

                if(onBooleanListener != null && nowSelectIndex() == getDataSize()) onBooleanListener.callback(true);
                else if(onBooleanListener != null) onBooleanListener.callback(false);
                if(onSelectSizeListener != null) onSelectSizeListener.callback(nowSelectIndex());
            }
        });



        holder.findView(R.id.rly_play, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                musicPlayPopupWindow.playByStr(k.getPath() , null);
            }
        });

        String pinyinTvStr = "MM月dd日  HH时";
        // The first row always shows a header. The year is added in front only when the file's
        // year is not the current year.
        if(position == 0){
            long time = new File(k.getPath()).lastModified();
            if(!DateUtil.long2String(time , "yyyy").equals(DateUtil.long2String(DateUtil.getTimeForLong() , "yyyy"))){
                pinyinTvStr = "yyyy年"+pinyinTvStr;
            }
            pinyinTv.setVisibility(View.VISIBLE);
            pinyinTv.setText( DateUtil.long2String( time , pinyinTvStr ) );
        } else {
            // The times are compared to the hour. Two files from 10:05 and 10:50 on the same day
            // share one header.
            String title = DateUtil.long2String( new File(k.getPath()).lastModified(), "yyyy-MM-dd-HH");
            String titleLast = DateUtil.long2String( new File(getDataSource().get(position - 1).getPath()).lastModified(), "yyyy-MM-dd-HH");
            if(!title.equals(titleLast)){
                long time = new File(k.getPath()).lastModified();
                if(!DateUtil.long2String(time , "yyyy").equals(DateUtil.long2String(DateUtil.getTimeForLong() , "yyyy"))){
                    pinyinTvStr = "yyyy年"+pinyinTvStr;
                }
                pinyinTv.setVisibility(View.VISIBLE);
                pinyinTv.setText( DateUtil.long2String( time , pinyinTvStr ) );
            } else {
                pinyinTv.setVisibility(View.GONE);
            }
        }

        titleTv.setText("" + k.getName());


        // Takes the text after the last dot. With no dot, lastIndexOf gives -1, so the whole path
        // is shown.
        String format = k.getPath().substring(k.getPath().lastIndexOf(".") + 1);
        contentTv.setText(StrUtils.get(R.string.btn_084) + ":" + MusicUtil.getTimeNameByLong(1, k.getTime())
                + "      " + StrUtils.get(R.string.btn_085) + ":" + format
                + "      " + StrUtils.get(R.string.btn_079) + ":" + MyFileUtils.getFileSizeName(getActivity() , k.getSize()));

        if(isSelectList != null && isSelectList.size() > position){
            selectCb.setChecked( isSelectList.get(position) );
        }
    }

    public void setOnSelectAllListener(OnBooleanListener onBooleanListener) {
        this.onBooleanListener = onBooleanListener;
    }

    public void setOnSelectSizeListener(OnIntListener onSelectSizeListener) {
        this.onSelectSizeListener = onSelectSizeListener;
        // Reports the current count right away so the caller can show it before any change.
        if(onSelectSizeListener != null) onSelectSizeListener.callback(nowSelectIndex());
    }
}
