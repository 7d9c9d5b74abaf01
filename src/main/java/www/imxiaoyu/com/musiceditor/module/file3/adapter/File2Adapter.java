package www.imxiaoyu.com.musiceditor.module.file3.adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;

import com.bumptech.glide.Glide;
import com.syvivel.common.base.adapter.XBaseRecViewHolder;
import com.syvivel.common.base.adapter.XRecyclerAdapter;
import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.DateUtil;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StringUtils;
import com.syvivel.common.utils.SystemUtils;
import com.syvivel.common.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.util.MusicUtil;
import www.imxiaoyu.com.musiceditor.common.util.PathUtil;
import www.imxiaoyu.com.musiceditor.core.cache.FormatCache;
import www.imxiaoyu.com.musiceditor.module.file3.SelectMusicPopupWindow;
import com.syvivel.tool.media.entity.MusicEntity;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.EditorManyMusicPopupWindow;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.MusicMenuPopupWindow;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.MusicPlayPopupWindow;
import www.imxiaoyu.com.musiceditor.module.tool.video.popup.VideoPlayPopupWindow;

public class File2Adapter extends XRecyclerAdapter {

    public static final int TYPE_FILE = 0; //文件
    public static final int TYPE_MUSIC = 1; //音乐
    public static final int TYPE_VIDEO = 2; //视频

    SelectMusicPopupWindow selectMusicPopupWindow;
    private OnStringListener onOpenPathListener;

    public File2Adapter(Activity activity, SelectMusicPopupWindow selectMusicPopupWindow) {
        super(activity);
        this.selectMusicPopupWindow = selectMusicPopupWindow;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_file_select;
    }

    /**
     * 设置打开文件夹点击监听
     */
    public void setOnOpenPathListener(OnStringListener onOpenPathListener) {
        this.onOpenPathListener = onOpenPathListener;
    }

    @Override
    public void showHeaderView(XBaseRecViewHolder holder, int index, Object entity) {
        TextView textView = holder.findView(R.id.tv_null);
        // The empty-state text is visible only when the adapter holds no data.
        if(getDataSize() == 0){
            textView.setVisibility(View.VISIBLE);
        }else {
            textView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showItemView(XBaseRecViewHolder holder, Object entity, int index) {
        showItemView(holder, (File2Entity)entity, index);
    }

    public void showItemView(XBaseRecViewHolder holder, File2Entity file2Entity, int index){
        ImageView imgCover = holder.findView(R.id.iv_select_logo);
        TextView tvName = holder.findView(R.id.tv_name);
        TextView tvInfo = holder.findView(R.id.tv_info);
        TextView tvTime = holder.findView(R.id.tv_time);
        LinearLayout layoutItem = holder.findView(R.id.layout_item);
        RelativeLayout layoutMenu = holder.findView(R.id.layout_menu);
        RelativeLayout layoutMenus = holder.findView(R.id.layout_menus);
        RelativeLayout layoutRight = holder.findView(R.id.layout_right);
        RelativeLayout layoutPlay = holder.findView(R.id.layout_play);
        CheckBox checkBox = holder.findView(R.id.check);
        // Rows are recycled, so every branch below sets its own click and long-click listeners.
        // This default only lasts until a later branch replaces it.
        layoutItem.setOnLongClickListener(new View.OnLongClickListener() { //长按
            @Override
            public boolean onLongClick(View v) {
                ALog.e("列表长按");
                return false;
            }
        });
        Glide.with(getActivity()).clear(imgCover);
        // Only music and video rows set the icon's play listener below; drop a recycled one.
        layoutPlay.setOnClickListener(null);
        layoutPlay.setClickable(false);
        tvName.setText(file2Entity.getName()); //文件名
        //文件夹
        if(!file2Entity.isFile()) {
            imgCover.setImageResource(R.drawable.ic_folder);
            // Shows the folder's entry count followed by the localized "item" label.
            tvInfo.setText(MyFileUtils.getFileIndex(file2Entity.file.getPath()) + StringUtils.get(R.string.item));
            tvTime.setVisibility(View.GONE);
            layoutMenu.setVisibility(View.GONE);
            layoutMenus.setVisibility(View.GONE);
            layoutRight.setVisibility(View.VISIBLE);
            layoutItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPath(file2Entity.getPath(getActivity()));
                }
            });
            layoutItem.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return false;
                }
            });
            // Folders stop here. The file-type and selection-mode handling below applies only to
            // files.
            return;
        }
        //文件类型（文件、音乐、视频）
        int fileType = getFileType(file2Entity.getName());
        switch (fileType){
            case TYPE_FILE:
                imgCover.setImageResource(R.drawable.ic_file);
                tvTime.setVisibility(View.GONE);
                break;
            case TYPE_MUSIC:
                imgCover.setImageResource(R.drawable.ic_music);
                layoutPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MusicPlayPopupWindow musicPlayPopupWindow = new MusicPlayPopupWindow(getActivity());
                        musicPlayPopupWindow.musicPlay(file2Entity.getPath(getActivity()));
                    }
                });
                break;
            case TYPE_VIDEO:
                imgCover.setImageResource(R.drawable.ic_video);
                //本地文件显示视频缩略图
                if (!file2Entity.isDocumentFile()) {
                    Glide.with(getActivity())
                            .load(Uri.fromFile(new File(file2Entity.getPath(getActivity()))))
                            .into(imgCover);
                }
                layoutPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VideoPlayPopupWindow videoPlayPopupWindow = new VideoPlayPopupWindow(getActivity());
                        videoPlayPopupWindow.playVideo(file2Entity.getPath(getActivity()));
                    }
                });
                break;
        }
        //文件时间（音乐、视频）
        //当年去掉年份
        //如果与上一个同一小时则不显示
        if (fileType != TYPE_FILE) {
            // Hides the time when this row falls in the same hour bucket as the previous row. For
            // example, 14:05 and 14:50 on the same day share "…-14", so the second row hides its
            // time, but 14:50 and 15:01 both show. Row 0 always shows its time. This assumes every
            // data item is a File2Entity.
            boolean isUp = index != 0 && DateUtil.long2String(file2Entity.lastModified(), "yyyy-MM-dd-HH").equals(
                    DateUtil.long2String(((File2Entity) getDataSource().get(index - 1)).lastModified(), "yyyy-MM-dd-HH"));
            if (isUp) {
                tvTime.setVisibility(View.GONE);
            } else {
                long time = file2Entity.lastModified();
                // The year is dropped only when it matches the current year, giving "03月05日  14时"
                // instead of "2023年03月05日  14时".
                boolean isSameYear = DateUtil.long2String(time, "yyyy").equals(DateUtil.long2String(DateUtil.getTimeForLong(), "yyyy"));
                String pattern;
                if (isSameYear) {
                    pattern = "MM月dd日  HH时";
                } else {
                    pattern = "yyyy年MM月dd日  HH时";
                }
                tvTime.setVisibility(View.VISIBLE);
                tvTime.setText(DateUtil.long2String(time, pattern));
            }
        }
        // Shows the extension and a human-readable size. length() is 0 when the entry has no
        // source.
        tvInfo.setText(StringUtils.get(R.string.input) + "：" + MyFileUtils.getPrefix(file2Entity.getName())
                + "    " + StringUtils.get(R.string.size) + "：" + MyFileUtils.getFileSizeName(getActivity(), file2Entity.length()));

        //更多菜单（重命名、删除）
        View.OnClickListener onMenuClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicMenuPopupWindow musicMenuPopupWindow = new MusicMenuPopupWindow(getActivity());
                musicMenuPopupWindow.showMusic(MusicUtil.initMusicEntity(file2Entity.getPath(getActivity())));
                musicMenuPopupWindow.setOnRenameListener(new OnStringListener() {
                    @Override
                    public void callback(String str) {
                        if (file2Entity.isDocumentFile()) {
                            ToastUtils.showToast(getActivity(), "非音乐剪辑的文件，无法重命名，请前往文件管理器中操作");
                        }
                    }
                });
                musicMenuPopupWindow.setOnDeleteListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Document-backed files are never removed from the list here. Only
                        // File-backed rows are removed, by their bound index.
                        if (file2Entity.isDocumentFile()) {
                            ToastUtils.showToast(getActivity(), "非音乐剪辑的文件，无法删除，请前往文件管理器中删除");
                            return;
                        }
                        removeElement(index);
                    }
                });
            }
        };
        //长按进入多选界面（列表中全部音乐）
        View.OnLongClickListener onEditorManyLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Builds the list from music rows only. selectIndex is set right after the pressed
                // row is added, so it points at that row within the music-only list. The pressed
                // row is always music here, so the list is never empty at that point.
                int selectIndex = 0;
                List<MusicEntity> list = new ArrayList<>();
                List<String> formatList = FormatCache.getMusicFormatList();
                for (int finalIndex = 0; finalIndex < getDataSize(); finalIndex++) {
                    boolean isMusic = false;
                    // For document-backed rows, getPath copies each file to the cache while this
                    // loop runs.
                    String fileName = ((File2Entity) getDataSource().get(finalIndex)).getPath(getActivity());
                    for (String format : formatList) {
                        if (fileName.toLowerCase().endsWith("." + format)) {
                            isMusic = true;
                            break;
                        }
                    }
                    if (isMusic) {
                        list.add(MusicUtil.initMusicEntity(fileName));
                    }
                    if (fileName.equals(file2Entity.getPath(getActivity()))) {
                        selectIndex = list.size() - 1;
                    }
                }
                new EditorManyMusicPopupWindow(getActivity()).show(list, selectIndex);
                // Returning true consumes the long press, so the row's click listener does not
                // also run when the finger lifts.
                return true;
            }
        };

        // The mode checks are separate ifs rather than else-ifs. If more than one mode reported
        // true, the later block's visibility and listeners would be the ones left on the row.
        if(selectMusicPopupWindow.isTypeNormal()){ //普通选择
            //显示更多，隐藏其余
            layoutMenu.setVisibility(View.VISIBLE);
            layoutMenus.setVisibility(View.GONE);
            layoutRight.setVisibility(View.GONE);
            // Plain files get no menu and no row click in normal mode. Only music and video rows
            // get actions.
            if (fileType == TYPE_FILE) {
                layoutMenu.setVisibility(View.GONE);
                layoutItem.setOnClickListener(null);
            }
            if (fileType == TYPE_MUSIC) {
                layoutMenu.setOnClickListener(onMenuClickListener);
                layoutItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MusicPlayPopupWindow musicPlayPopupWindow = new MusicPlayPopupWindow(getActivity());
                        musicPlayPopupWindow.musicPlay(file2Entity.getPath(getActivity()));
                    }
                });
                // Only music rows open multi-edit on long press in normal mode. Video rows keep
                // whichever long-click listener was set earlier.
                layoutItem.setOnLongClickListener(onEditorManyLongClickListener);
            }
            if (fileType == TYPE_VIDEO) {
                layoutMenu.setOnClickListener(onMenuClickListener);
                layoutItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VideoPlayPopupWindow videoPlayPopupWindow = new VideoPlayPopupWindow(getActivity());
                        videoPlayPopupWindow.playVideo(file2Entity.getPath(getActivity()));
                    }
                });
            }
        }
        // Single, many and video selection hide both menus and show the right-hand marker only on
        // rows the mode accepts. Other rows just toast that the format is not supported.
        if (selectMusicPopupWindow.isTypeSingle()){ //音乐单独选择
            layoutMenu.setVisibility(View.GONE);
            layoutMenus.setVisibility(View.GONE);
            if (fileType == TYPE_MUSIC) {
                layoutRight.setVisibility(View.VISIBLE);
                layoutItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectMusicPopupWindow.singleCallback(file2Entity.getPath(getActivity()));
                    }
                });
            } else {
                layoutRight.setVisibility(View.GONE);
                layoutItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtils.showToast(getActivity(), StringUtils.get(R.string.format_not_supported));
                    }
                });
            }
            layoutItem.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return false;
                }
            });
        }
        if (selectMusicPopupWindow.isTypeMany()){ //音乐多选择
            layoutMenu.setVisibility(View.GONE);
            layoutMenus.setVisibility(View.GONE);
            if (fileType == TYPE_MUSIC) {
                layoutRight.setVisibility(View.VISIBLE);
                layoutItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectMusicPopupWindow.manyCallback(file2Entity.getPath(getActivity()));
                    }
                });
            } else {
                layoutRight.setVisibility(View.GONE);
                layoutItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtils.showToast(getActivity(), StringUtils.get(R.string.format_not_supported));
                    }
                });
            }
            if (fileType == TYPE_MUSIC) {
                layoutItem.setOnLongClickListener(onEditorManyLongClickListener);
            }
        }
        if (selectMusicPopupWindow.isTypeVideo()){ //视频选择
            layoutMenu.setVisibility(View.GONE);
            layoutMenus.setVisibility(View.GONE);
            if (fileType == TYPE_VIDEO) {
                layoutRight.setVisibility(View.VISIBLE);
                layoutItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectMusicPopupWindow.videoCallback(file2Entity.getPath(getActivity()));
                    }
                });
            } else {
                layoutRight.setVisibility(View.GONE);
                layoutItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtils.showToast(getActivity(), StringUtils.get(R.string.format_not_supported));
                    }
                });
            }
            layoutItem.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return false;
                }
            });
        }
    }

    /**
     * Row model backed by either a plain File or a DocumentFile. When both are set, file wins in
     * every accessor. With neither set, the accessors return "", false or 0, so such an entry is
     * typed as TYPE_FILE and sorts as time 0.
     */
    public static class File2Entity {
        public File file;
        public DocumentFile documentFile;

        public File2Entity() {}
        public File2Entity(String path) {
            File file = new File(path);
            this.file = file;
        }
        public File2Entity(File file) {
            this.file = file;
        }

        public String getName(){ return (file != null) ? file.getName() : (documentFile != null ? documentFile.getName() : ""); }
        /**
         * For a DocumentFile entry, every call copies the document into the music editor cache
         * directory and returns the cached path. Callers in loops or click handlers trigger one
         * copy per call. Returns "" when neither source is set.
         */
        public String getPath(Activity activity) {
            if(file != null){
                return file.getPath();
            }else if (documentFile != null){
                //复制到缓存目录后使用
                String path = new PathUtil(SystemUtils.context).getMusicCacheEditorPath() + "/" + documentFile.getName();
                MyFileUtils.copyFile(SystemUtils.context, documentFile, path);
                return path;
            }
            return "";
        }
        /**
         * True when the entry comes from a DocumentFile rather than a File. Such entries get no
         * video thumbnail, and rename or delete is refused with a toast.
         */
        public boolean isDocumentFile() {
            return documentFile != null;
        }
        public boolean isFile(){
            return (file != null) ? file.isFile() : (documentFile != null ? documentFile.isFile() : false);
        }
        public long lastModified() {
            return (file != null) ? file.lastModified() : (documentFile != null ? documentFile.lastModified() : 0);
        }
        public long length() {
            return (file != null) ? file.length() : (documentFile != null ? documentFile.length() : 0);
        }
    }

    /**
     * 设置点击目录打开路径
     */
    private void setPath(String path) {
        if (onOpenPathListener != null) {
            onOpenPathListener.callback(path);
        }
    }

    /**
     * 获取文件类型
     */
    public static int getFileType(String name){
        List<String> formatList = FormatCache.getMusicFormatList();
        for (String format : formatList) {
            if (name.toLowerCase().endsWith("." + format)) {
                return TYPE_MUSIC;
            }
        }
        List<String> formatList2 = FormatCache.getVideoFormatList();
        for (String format : formatList2) {
            if (name.toLowerCase().endsWith("." + format)) {
                return TYPE_VIDEO;
            }
        }
        return TYPE_FILE;
    }
}
