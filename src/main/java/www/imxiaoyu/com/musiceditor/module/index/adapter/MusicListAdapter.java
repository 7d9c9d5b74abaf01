/*
 * Binds music files to the rows of a recycler list and lets the user play them or delete several
 * at once. Each row has a section header that shows only when it differs from the row above. When
 * the list is sorted by name, the header is the pinyin initial; otherwise it is the file's
 * last-modified hour. A tap on the play button passes the file path to one shared play popup. A
 * long press opens a multi-select editor, and its delete callback removes the chosen files from
 * disk, the media library and the adapter's data.
 */
package www.imxiaoyu.com.musiceditor.module.index.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvivel.common.base.adapter.XBaseRecViewHolder;
import com.syvivel.common.base.adapter.XRecyclerAdapter;
import com.syvivel.common.base.popup.TextLoadingPopupWindow;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.DateUtil;
import com.syvivel.common.utils.MyFileUtils;

import java.io.File;
import java.util.List;
import java.util.UUID;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.impl.OnIntListListener;
import www.imxiaoyu.com.musiceditor.common.util.MusicUtil;
import com.syvivel.tool.media.entity.MusicEntity;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.EditorManyMusicPopupWindow;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.MusicPlayPopupWindow;

public class MusicListAdapter extends XRecyclerAdapter {
    private String nativeId;
    private MusicPlayPopupWindow musicPlayPopupWindow;

    /**
     * Picks the header mode for every row. True groups rows by pinyin initial and false groups
     * them by modification hour; the value is set once, in the constructor.
     */
    private boolean isNameAsc = true;



    public MusicListAdapter(Activity activity,boolean isNameAsc) {
        super(activity);
        this.nativeId = UUID.randomUUID().toString(); // 随机生成一个ID
        // One play popup is created per adapter, and every row's play button reuses it.
        musicPlayPopupWindow = new MusicPlayPopupWindow(getActivity());
        this.isNameAsc = isNameAsc;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_index_music;
    }

    @Override
    public void showItemView(XBaseRecViewHolder holder, Object data, int position) {
        // The data source must hold MusicEntity items, because any other type fails this cast.
        showItemView(holder, (MusicEntity) data, position);
    }

    /**
     * The suffix is whatever follows the last dot of the path, so "/music/song.mp3" gives "mp3". A
     * path with no dot gives lastIndexOf -1, so the whole path is shown as the suffix.
     */
    public void showItemView(XBaseRecViewHolder holder, MusicEntity data, int position) {
        // 获取音频的后缀
        String suffix = data.getPath().substring(data.getPath().lastIndexOf(".")+1);
        // 时间
        TextView id_tv_index_item_music_date = holder.findView(R.id.id_tv_index_item_music_date);
        // 显示
        TextView id_tv_index_item_music_title = holder.findView(R.id.id_tv_index_item_music_title);
        TextView id_tv_index_item_music_info = holder.findView(R.id.id_tv_index_item_music_info);
        holder.findView(R.id.id_ll_index_item_music, this);

        // 如果是按照名称排序的
        if (isNameAsc) {

            // 拼音
            id_tv_index_item_music_date.setText(""+data.getPinyin());
            // 判断是不是第一个，如果是开头的是拼音，判断上一个是不是相同
            if (position == 0) {
                id_tv_index_item_music_date.setVisibility(View.VISIBLE);
            } else {
                // Only the initial of the row above is compared. A header therefore opens each run
                // of equal initials: for initials A, A, B, rows 0 and 2 show headers. Grouping
                // only looks right when the data is already ordered by initial.
                char pinyin2 = ((MusicEntity) getDataSource().get(position-1)).getPinyin();
                char pinyin1 = data.getPinyin();
                if (pinyin1 != pinyin2) {
                    id_tv_index_item_music_date.setVisibility(View.VISIBLE);
                } else {
                    id_tv_index_item_music_date.setVisibility(View.GONE);
                }
            }
        } else { // 如果是按照日期排序的
            // The default label leaves out the year; the code below widens it for files that were
            // not modified this year.
            String format = "MM月dd日  HH时";
            // 判断相邻是不是同一个小时，首个必须显示
            boolean sameHour = false;
            if (position != 0) {
                long rowModified = new File(data.getPath()).lastModified();

                // 判断是不是同一个小时
                String rowHour = DateUtil.long2String(rowModified, "yyyy-MM-dd-HH");
                // Both timestamps are cut down to year-month-day-hour before comparing. Files
                // modified at 10:05 and 10:55 on the same day share a header, while two files
                // modified at 10:05 on different days each get one.
                String previousRowHour = DateUtil.long2String(new File(((MusicEntity) getDataSource().get(position-1)).getPath()).lastModified(), "yyyy-MM-dd-HH");
                sameHour = previousRowHour
                        .equals(rowHour);
            }
            if (sameHour) {
                // 如果是同一个小时，不显示
                id_tv_index_item_music_date.setVisibility(View.GONE);
            } else {
                // 返回对象的最后修改时间，以毫秒表示时间自January 1, 1970, 00:00:00 GMT。
                long lastModified = new File(data.getPath()).lastModified();
                // 是否是今年
                boolean isThisYear = DateUtil.long2String(lastModified, "yyyy").equals(DateUtil.long2String(DateUtil.getTimeForLong(), "yyyy"));
                // The file's year is compared with the current clock's year, so only files from
                // earlier or later years get the longer label that includes the year.
                if (!isThisYear) {
                    format = "yyyy年MM月dd日  HH时";
                }
                // 如果不是同一个小时，就显示
                id_tv_index_item_music_date.setVisibility(View.VISIBLE);
                id_tv_index_item_music_date.setText(DateUtil.long2String(lastModified, format));
            }

        }

        // 长名称
        id_tv_index_item_music_title.setText(""+data.getName());
        // The info line joins the duration, the file suffix and a human-readable size, each after
        // a localized label.
        id_tv_index_item_music_info.setText(""+getActivity().getString(R.string.index_item_time)+":"+MusicUtil.getTimeNameByLong(1,data.getTime())+"      "+getActivity().getString(R.string.index_item_info)+":"+suffix+"      "+getString(R.string.index_item_info_size)+":"+MyFileUtils.getFileSizeName(getActivity(), data.getSize()));

        // 点击播放按钮
        holder.findView(R.id.id_tv_index_item_music_play_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                musicPlayPopupWindow.musicPlay(data.getPath());
            }
        }, new View.OnLongClickListener() { // 长按编辑
            @Override
            public boolean onLongClick(View view) {
                // 弹出音乐管理的窗口
                EditorManyMusicPopupWindow editorManyMusicPopupWindow = new EditorManyMusicPopupWindow(getActivity());
                // 删除后的回调
                OnIntListListener onDeleteListener = new OnIntListListener() {
                    @Override
                    public void onCallback(List<Integer> list) {
                        ALog.e("列表删除：" + new Gson().toJson(list));
                        // 显示加载窗口
                        TextLoadingPopupWindow textLoadingPopupWindow = new TextLoadingPopupWindow(getActivity());
                        textLoadingPopupWindow.setText(getString(R.string.index_handle_del));
                        textLoadingPopupWindow.show();
                        String[] delArr = new String[list.size()];
                        // 从后往前遍历
                        for (int i=list.size()-1;i>=0;i--) {
                            // The loop walks the selected indexes from the end. When they arrive
                            // in ascending order, removing one row never shifts the positions of
                            // rows still waiting to be deleted. Any index at or beyond the current
                            // data size is skipped.
                            if (list.get(i) < getDataSource().size()) {
                                // 1.根据下标id得到path
                                String path = ((MusicEntity) getDataSource().get(list.get(i))).getPath();
                                // 2.删除文件
                                MyFileUtils.deleteFile(path);
                                // 3.更新媒体库
                                MusicUtil.updateMediaLibraryDelete(getActivity(), path);
                                // 4.移除ui
                                delArr[i] = path;

                                removeElement(list.get(i).intValue());
                            }
                        }

                        // Both popups close only after every selected index has been handled,
                        // because the deletions run synchronously in this callback.
                        textLoadingPopupWindow.dismiss();
                        editorManyMusicPopupWindow.dismiss();
                    }
                };
                // 监听
                editorManyMusicPopupWindow.setOnDeleteListener(onDeleteListener);
                // 展示当最后一个使用  当点击的时候，改变checkbox
                editorManyMusicPopupWindow.show(getDataSource(), position);

                // Returning true consumes the long press, so the play button's click does not also
                // fire.
                return true;
            }
        });



    }
}
