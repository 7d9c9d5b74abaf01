/*
 * Lists files and folders for a picker popup and binds each row. Each row is a File2Entity that
 * wraps either a java.io.File or a DocumentFile. showItemView chooses the icon, info line, hour
 * label and click handlers from two things: the row's kind, taken from the FormatCache extension
 * lists, and the mode the owning SelectMusicPopupWindow reports. Folder taps go out through the
 * open-path listener, picks in the selection modes go to the popup's callbacks, and normal mode
 * plays items and offers a menu. Asking a DocumentFile entry for its path copies it into a cache
 * folder, so any handler that calls getPath may copy. The nested listener classes keep a row's
 * adapter and entity and run their work as loops of steps.
 */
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
import com.ss.android.socialbase.appdownloader.b._u6dfu6e0u6dfu6e5u6e6;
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
import www.imxiaoyu.com.musiceditor.common.impl.OnStringListListener;
import www.imxiaoyu.com.musiceditor.common.util.MusicUtil;
import www.imxiaoyu.com.musiceditor.common.util.PathUtil;
import www.imxiaoyu.com.musiceditor.common.util.VideoUtils;
import www.imxiaoyu.com.musiceditor.core.cache.FormatCache;
import www.imxiaoyu.com.musiceditor.module.file3.SelectMusicPopupWindow;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.entity.VideoEntity;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.EditorManyMusicPopupWindow;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.MusicMenuPopupWindow;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.MusicPlayPopupWindow;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.VideoMenuPopupWindow;
import www.imxiaoyu.com.musiceditor.module.tool.video.popup.VideoPlayPopupWindow;

/**
 * Rows are File2Entity objects, and showItemView treats index as the row's position in
 * getDataSource(). Both the hour grouping and the multi-edit scan read neighbouring rows back
 * through that position.
 */
public class File2Adapter extends XRecyclerAdapter {

    /**
     * Kind codes from getFileType. TYPE_FILE is returned only when a name matches neither the
     * music formats nor the video formats.
     */
    public static final int TYPE_FILE = 0; //文件
    public static final int TYPE_MUSIC = 1; //音乐
    public static final int TYPE_VIDEO = 2; //视频

    /**
     * Owning popup. Its isType* flags choose the branch in showItemView that sets a file row's
     * handlers, and its callbacks receive the chosen paths. It is read for every file row, so it
     * must be non-null by then.
     */
    SelectMusicPopupWindow selectMusicPopupWindow;
    /**
     * Gets a folder's path when a folder row is tapped. It may stay null, and then folder taps do
     * nothing (see setPath).
     */
    private OnStringListener onOpenPathListener;

    public File2Adapter(Activity activity, SelectMusicPopupWindow selectMusicPopupWindow) {
        super(activity);
        this.selectMusicPopupWindow = selectMusicPopupWindow;
    }

    @Override
    public int getItemLayoutId() {
        // Folder and file rows share one layout, and showItemView shows or hides its parts per
        // row.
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
        // The header holds the empty-list hint. It is visible only while the data list has no
        // rows, and it is reset each time the header is bound.
        TextView textView = holder.findView(R.id.tv_null);
        if(getDataSize() == 0){
            textView.setVisibility(View.VISIBLE);
        }else {
            textView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showItemView(XBaseRecViewHolder holder, Object entity, int index) {
        // Every data row must be a File2Entity, because any other object fails this cast.
        showItemView(holder, (File2Entity)entity, index);
    }

    /**
     * Rebinds a recycled row view, so every visibility and listener a row depends on has to be set
     * again here. Folder rows return early. File rows go through the icon, the hour label and the
     * info line, then the mode branches, whose listeners capture this entity and this index.
     */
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
        // Default long-press handler for the row. It returns false, so the press is not consumed,
        // and later branches may replace it.
        layoutItem.setOnLongClickListener(new View.OnLongClickListener() { //长按
            @Override
            public boolean onLongClick(View v) {
                ALog.e("列表长按");
                return false;
            }
        });
        // Cancels any Glide load still tied to this recycled image view, so an earlier video
        // thumbnail cannot appear on a different row.
        Glide.with(getActivity()).clear(imgCover);
        // Only music and video rows set the icon's play listener below; drop a recycled one.
        layoutPlay.setOnClickListener(null);
        layoutPlay.setClickable(false);
        tvName.setText(file2Entity.getName()); //文件名
        //文件夹
        if(!file2Entity.isFile()) {
            imgCover.setImageResource(R.drawable.ic_folder);
            // Counts entries through file2Entity.file directly, so a folder row is expected to
            // carry a java.io.File.
            tvInfo.setText(MyFileUtils.getFileCount(file2Entity.file.getPath()) + StringUtils.get(R.string.item));
            tvTime.setVisibility(View.GONE);
            layoutMenu.setVisibility(View.GONE);
            layoutMenus.setVisibility(View.GONE);
            layoutRight.setVisibility(View.VISIBLE);
            // Tapping a folder passes its path to setPath. Folder rows show only the right-side
            // layout, with both menu layouts hidden.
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
            // Folder rows end here, and none of the handling below applies to them.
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
                // This play area is set for music whatever the popup mode is, not only in normal
                // selection.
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
                // Plays video the same way music is played above, but through the video popup.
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
            // Row 0 always shows its label. The cast assumes the previous row is also a
            // File2Entity.
            boolean isUp = index != 0 && DateUtil.long2String(file2Entity.lastModified(), "yyyy-MM-dd-HH").equals(
                    DateUtil.long2String(((File2Entity) getDataSource().get(index - 1)).lastModified(), "yyyy-MM-dd-HH"));
            if (isUp) {
                tvTime.setVisibility(View.GONE);
            } else {
                long time = file2Entity.lastModified();
                // A file from the current year shows month, day and hour. An older file also shows
                // its year.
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
        // The info line shows the extension from MyFileUtils.getPrefix and the size from length().
        // The size is 0 for an entity that has neither a File nor a DocumentFile.
        tvInfo.setText(StringUtils.get(R.string.input) + "：" + MyFileUtils.getPrefix(file2Entity.getName())
                + "    " + StringUtils.get(R.string.size) + "：" + MyFileUtils.getFileSizeName(getActivity(), file2Entity.length()));

        //更多菜单（重命名、删除）
        View.OnClickListener onMenuClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicMenuPopupWindow musicMenuPopupWindow = new MusicMenuPopupWindow(getActivity());
                musicMenuPopupWindow.showMusic(MusicUtil.initMusicEntity(file2Entity.getPath(getActivity())));
                // The rename callback reacts only for DocumentFile entries, which get a toast.
                musicMenuPopupWindow.setOnRenameListener(new OnStringListener() {
                    @Override
                    public void callback(String str) {
                        if (file2Entity.isDocumentFile()) {
                            ToastUtils.showToast(getActivity(), "非音乐剪辑的文件，无法重命名，请前往文件管理器中操作");
                        }
                    }
                });
                // DocumentFile entries only get a toast. For File-backed rows, the element at the
                // index captured at bind time is removed from the adapter list.
                musicMenuPopupWindow.setOnDeleteListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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
                int selectIndex = 0;
                List<MusicEntity> list = new ArrayList<>();
                List<String> formatList = FormatCache.getMusicFormatList();
                for (int finalIndex = 0; finalIndex < getDataSize(); finalIndex++) {
                    boolean isMusic = false;
                    // getPath runs for every row, so each DocumentFile row is copied to the cache
                    // on every long press.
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
                    // Reaching the pressed row sets selectIndex to the last added entry. That
                    // entry is the pressed row itself when it is music.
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

        // The four mode checks are separate ifs, not else-if. If more than one flag were true, the
        // later branch's visibility and listener settings would win.
        if(selectMusicPopupWindow.isTypeNormal()){ //普通选择
            //显示更多，隐藏其余
            layoutMenu.setVisibility(View.VISIBLE);
            layoutMenus.setVisibility(View.GONE);
            layoutRight.setVisibility(View.GONE);
            // In normal mode, plain files get no menu and no tap action.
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
                // Only music rows get the multi-edit long press here. Video and plain rows keep
                // the logging handler set at the top of the method.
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
        // Single pick: only music rows show the right-side layout and pass their path to
        // singleCallback. Every other row answers a tap with an unsupported-format toast.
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
            // In this mode a long press on any row does nothing and returns false.
            layoutItem.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return false;
                }
            });
        }
        // Many pick: tapping a music row sends its path to manyCallback. Non-music rows only
        // toast, and only music rows get the multi-edit long press; other rows keep the handler
        // set at the top.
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
        // Video pick works like single pick, but uses TYPE_VIDEO and videoCallback.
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
     * Row model holding a java.io.File or a DocumentFile. Every accessor checks file first, so the
     * File wins when both are set. With neither set, the accessors return "", false or 0.
     */
    public static class File2Entity {
        public File file;
        public DocumentFile documentFile;

        public File2Entity() {}
        /**
         * Only wraps the path; nothing on disk is checked here.
         */
        public File2Entity(String path) {
            File file = new File(path);
            this.file = file;
        }
        public File2Entity(File file) {
            this.file = file;
        }

        /**
         * Returns "" when neither source is set, which getFileType then classifies as TYPE_FILE.
         */
        public String getName(){ return (file != null) ? file.getName() : (documentFile != null ? documentFile.getName() : ""); }
        /**
         * Returns the File's own path. For a DocumentFile, it copies the content into the music
         * cache editor folder under the document's name and returns the copy's path. The copy
         * happens on every call, and two documents with the same name map to the same cache path.
         * The activity argument is not read; the copy uses SystemUtils.context.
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
        public boolean isDocumentFile() {
            return documentFile != null;
        }
        /**
         * Folders return false, which is how showItemView tells folder rows apart. An entity with
         * neither source also returns false and is shown as a folder.
         */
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

    /**
     * Video-row menu listener that keeps the adapter, the entity and the position it was built
     * with. The delete listener later reads that position.
     */
    static class VideoMenuClickListener implements View.OnClickListener {
        final File2Adapter adapter;
        final File2Adapter.File2Entity entity;
        final int position;

        VideoMenuClickListener(File2Adapter adapter, File2Adapter.File2Entity entity, int position) {
            this.adapter = adapter;
            this.entity = entity;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // The loop passes state to an imported helper and switches on the returned case
            // number. Each case does one step, keeps its result in a local variable and sets the
            // next state. Across its cases it reads the adapter, the activity, the entity and its
            // path, builds a VideoEntity and a VideoMenuPopupWindow, shows the video, and attaches
            // the rename and delete listeners. Case 1751655 returns.
            String state = "\u06e1\u06e3\u06df";
            VideoDeleteListener deleteListener = null;
            VideoRenameListener renameListener = null;
            VideoEntity video = null;
            String path = null;
            File2Adapter.File2Entity fileEntity = null;
            VideoMenuPopupWindow popupWindow = null;
            Activity activity = null;
            File2Adapter fileAdapter = null;

            while (true) {
                switch (_u6dfu6e0u6dfu6e5u6e6._ۣ۟ۧ۟۟_3(state)) {
                    case 56443:
                        // getPath copies DocumentFile entries to the cache, so the menu works from
                        // a local path.
                        path = fileEntity.getPath(activity);
                        state = "\u06e4\u06df\u06e6";
                        break;
                    case 1746881:
                        fileAdapter = this.adapter;
                        state = "\u06e2\u06e6\u06e8";
                        break;
                    case 1748733:
                        fileAdapter = this.adapter;
                        state = "\u06e6\u06df\u06e6";
                        break;
                    case 1748835:
                        popupWindow.setOnRenameListener(renameListener);
                        state = "\u06e3\u06e3\u06e7";
                        break;
                    case 1749792:
                        popupWindow.showVideo(video);
                        state = "\u06df\u06e3";
                        break;
                    case 1749796:
                        activity = fileAdapter.getActivity();
                        state = "\u06e4\u06df";
                        break;
                    case 1750663:
                        // The delete listener keeps this listener so it can read the adapter and
                        // the saved position when tapped.
                        deleteListener = new VideoDeleteListener(this);
                        state = "\u06e5\u06e1\u06e0";
                        break;
                    case 1751499:
                        // The VideoEntity is built from the local path obtained above.
                        video = VideoUtils.initVideo(path);
                        state = "\u06e2\u06e6\u06e4";
                        break;
                    case 1751655:
                        return;
                    case 1752516:
                        popupWindow.setOnDeleteListener(deleteListener);
                        state = "\u06e4\u06e4\u06e7";
                        break;
                    case 1752703:
                        fileEntity = this.entity;
                        state = "\u06df\u06e5\u06e7";
                        break;
                    case 1753421:
                        activity = fileAdapter.getActivity();
                        state = "\u06e7\u06e5\u06e8";
                        break;
                    case 1754570:
                        popupWindow = new VideoMenuPopupWindow(activity);
                        state = "\u06e5\u06e7\u06e1";
                        break;
                    // Any state the helper maps to a number not listed above runs this step, which
                    // builds the rename listener.
                    default:
                        renameListener = new VideoRenameListener(this);
                        state = "\u06e1\u06e6\u06e8";
                        break;
                }
            }
        }
    }

    /**
     * Rename callback attached to the video menu. It holds the menu listener that created it.
     */
    static class VideoRenameListener implements OnStringListener {
        final VideoMenuClickListener menuListener;

        VideoRenameListener(VideoMenuClickListener menuListener) {
            this.menuListener = menuListener;
        }

        @Override
        public void callback(String name) {
        }
    }

    /**
     * Delete action for the video menu. It removes the adapter element at the position captured when
     * VideoMenuClickListener was built for that row.
     */
    static class VideoDeleteListener implements View.OnClickListener {
        final VideoMenuClickListener menuListener;

        VideoDeleteListener(VideoMenuClickListener menuListener) {
            this.menuListener = menuListener;
        }

        @Override
        public void onClick(View view) {
            int position = 0;
            // Uses the same step loop as VideoMenuClickListener. Its cases read the menu listener,
            // then its adapter and saved position, and call removeElement. Case 1754412 returns.
            String state = "\u06e1\u06e5";
            File2Adapter adapter = null;
            VideoMenuClickListener listener = null;

            while (true) {
                switch (_u6dfu6e0u6dfu6e5u6e6._ۣ۟ۧ۟۟_3(state)) {
                    case 1746913:
                        listener = this.menuListener;
                        state = "\u06e5\u06e2\u06e3";
                        break;
                    case 1752550:
                        position = listener.position;
                        state = "\u06e5\u06e6\u06e2";
                        break;
                    case 1752673:
                        // position is the value fixed in VideoMenuClickListener's constructor, not read from
                        // the clicked view at click time.
                        adapter.removeElement(position);
                        state = "\u06e7\u06e0\u06e5";
                        break;
                    case 1752739:
                        adapter = listener.adapter;
                        state = "\u06df\u06e6\u06e8";
                        break;
                    case 1754412:
                        return;
                    default:
                        listener = this.menuListener;
                        state = "\u06e5\u06e8\u06e6";
                        break;
                }
            }
        }
    }

    /**
     * Long-press variant of the multi-edit scan. It opens the popup with a callback that sends the
     * chosen list back to the owning SelectMusicPopupWindow.
     */
    static class EditorManyLongClickListener implements View.OnLongClickListener {
        final File2Adapter adapter;
        final File2Adapter.File2Entity entity;

        EditorManyLongClickListener(File2Adapter adapter, File2Adapter.File2Entity entity) {
            this.adapter = adapter;
            this.entity = entity;
        }

        @Override
        public boolean onLongClick(View view) {
            // step holds a constant whose XOR with 0x2a78b7 gives the index increment: 2783414 is
            // 0x2A78B6, and 0x2A78B6 ^ 0x2A78B7 = 1.
            Integer step = new Integer(2783414);
            List<MusicEntity> musicList = new ArrayList<>();
            // position of the long-pressed file within musicList
            int selectedIndex = 0;
            int index = 0;

            // Each pass of scan handles one row. state starts at 1616, and 1616 ^ 0x661 = 49 is
            // the bound check. While index < dataSize, state becomes 1709, and 1709 ^ 0x661 = 204
            // handles the row. Otherwise the break sets 1678, and 1678 ^ 0x661 = 239 opens the
            // popup.
            scan:
            while (true) {
                // dataSize is read again on every pass, so the bound follows the current list
                // size.
                int dataSize = this.adapter.getDataSize();
                int state = 1616;

                while (true) {
                    state ^= 0x661;
                    switch (state) {
                        case 14:
                            break;
                        case 49:
                            if (index < dataSize) {
                                state = 1709;
                                continue;
                            }
                            break;
                        case 204:
                            {
                                // getPath may copy a DocumentFile row into the cache, and the type
                                // test then runs on the returned path.
                                String path = ((File2Adapter.File2Entity) this.adapter.getDataSource().get(index))
                                        .getPath(this.adapter.getActivity());
                                int fileType = File2Adapter.getFileType(path);
                                // 1740 ^ 0x6dd = 17 tests for music. A music row goes to 1833 ^
                                // 0x6dd = 500, which adds the entry and falls through to 471. Any
                                // other row breaks, which sets 1802, and 1802 ^ 0x6dd = 471.
                                int typeState = 1740;

                                while (true) {
                                    typeState ^= 0x6dd;
                                    switch (typeState) {
                                        case 17:
                                            if (fileType == TYPE_MUSIC) {
                                                typeState = 1833;
                                                continue;
                                            }
                                            break;
                                        case 54:
                                            break;
                                        case 500:
                                            {
                                                musicList.add(MusicUtil.initMusicEntity(path));
                                            }
                                        case 471:
                                            {
                                                // Compares the row with the pressed entity's path.
                                                // For a DocumentFile entity, this getPath call
                                                // copies the file again.
                                                boolean isPressed = path.equals(this.entity.getPath(this.adapter.getActivity()));
                                                // 1864 ^ 0x759 = 17 tests for a match. A match goes
                                                // to 48736 ^ 0x759 = 47417, which records
                                                // selectedIndex and falls through to 47384. No match
                                                // breaks, which sets 48705, and 48705 ^ 0x759 =
                                                // 47384.
                                                int matchState = 1864;

                                                while (true) {
                                                    matchState ^= 0x759;
                                                    switch (matchState) {
                                                        case 17:
                                                            if (isPressed) {
                                                                matchState = 48736;
                                                                continue;
                                                            }
                                                            break;
                                                        case 47417:
                                                            // For example, pressing the second music row gives
                                                            // 1. If the pressed row is not music, this is the
                                                            // index of the last music row before it, or -1 when
                                                            // none came first.
                                                            selectedIndex = musicList.size() - 1;
                                                        case 47384:
                                                            {
                                                                // advances the index by one
                                                                index = (((Integer) (new Object[]{step})[0]).intValue()
                                                                        ^ 0x2a78b7) + index;
                                                                // 48767 ^ 0xbe90 = 239, which sets 48798. Then 48798
                                                                // ^ 0xbe90 = 14, which restarts scan with the
                                                                // advanced index.
                                                                int nextState = 48767;

                                                                while (true) {
                                                                    nextState ^= 0xbe90;
                                                                    switch (nextState) {
                                                                        case 14:
                                                                            continue scan;
                                                                        case 239:
                                                                            nextState = 48798;
                                                                            continue;
                                                                        default:
                                                                            continue;
                                                                    }
                                                                }
                                                            }
                                                        case 47483:
                                                            break;
                                                        default:
                                                            continue;
                                                    }

                                                    matchState = 48705;
                                                }
                                            }
                                        default:
                                            continue;
                                    }

                                    typeState = 1802;
                                }
                            }
                        case 239:
                            {
                                // Reached only once the bound check fails, so musicList holds
                                // every music row and selectedIndex holds the pressed row's slot.
                                // The no-argument show() runs before the three-argument call.
                                // Returning false leaves the long press unconsumed.
                                EditorManyMusicPopupWindow popupWindow = new EditorManyMusicPopupWindow(this.adapter.getActivity());
                                popupWindow.show();
                                popupWindow.show(musicList, selectedIndex, new EditorManyCallback(this));
                                return false;
                            }
                        default:
                            continue;
                    }

                    state = 1678;
                }
            }
        }
    }

    /**
     * Hands the list chosen in the multi-edit popup to manyCallback on the adapter's
     * SelectMusicPopupWindow. Its step loop reads the long-press listener, its adapter and that
     * popup, and case 1754500 returns.
     */
    static class EditorManyCallback implements OnStringListListener {
        final EditorManyLongClickListener longClickListener;

        EditorManyCallback(EditorManyLongClickListener longClickListener) {
            this.longClickListener = longClickListener;
        }

        @Override
        public void callback(List<String> list) {
            String state = "\u06e3\u06e0\u06e8";
            SelectMusicPopupWindow popupWindow = null;
            File2Adapter adapter = null;
            EditorManyLongClickListener listener = null;

            while (true) {
                switch (_u6dfu6e0u6dfu6e5u6e6._ۣ۟ۧ۟۟_3(state)) {
                    case 1746969:
                        adapter = listener.adapter;
                        state = "\u06e4\u06e4\u06e2";
                        break;
                    case 1751650:
                        popupWindow = adapter.selectMusicPopupWindow;
                        state = "\u06e4\u06e8\u06e6";
                        break;
                    case 1751778:
                        popupWindow.manyCallback(list);
                        state = "\u06e7\u06e3\u06e0";
                        break;
                    case 1754500:
                        return;
                    default:
                        listener = this.longClickListener;
                        state = "\u06df\u06e8\u06e2";
                        break;
                }
            }
        }
    }
}
