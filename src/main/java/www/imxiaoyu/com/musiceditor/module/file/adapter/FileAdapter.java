/*
 * Binds each File of a directory listing to a row of item_file_select, choosing its icon, info
 * text, visible action areas and click handlers. A file is classed as music, video or other by
 * matching its lowercased name against the extension lists from FormatCache. A folder shows a
 * sub-item count and opens through the path listener given at construction. The actions a file row
 * offers depend on the static FileIndexActivity.openType, which is read on every bind: browsing,
 * multiple selection, single or many pick of music, or video pick. Selected paths go to FileEvent,
 * and checkbox state is read back from the static FileMultipleView.fileMultipleList, so both
 * stores are shared with those classes.
 */
package www.imxiaoyu.com.musiceditor.module.file.adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syvivel.common.base.adapter.XBaseRecViewHolder;
import com.syvivel.common.base.adapter.XRecyclerAdapter;
import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StringUtils;
import com.syvivel.common.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.core.cache.FormatCache;
import www.imxiaoyu.com.musiceditor.module.file.FileEvent;
import www.imxiaoyu.com.musiceditor.module.file.FileIndexActivity;
import www.imxiaoyu.com.musiceditor.module.file.view.FileMultipleView;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.MusicPlayPopupWindow;
import www.imxiaoyu.com.musiceditor.module.tool.video.popup.VideoPlayPopupWindow;

/**
 * 列表
 */

public class FileAdapter extends XRecyclerAdapter<File> {

    /**
     * Receives a folder's path when its row is clicked; if it is null, folder clicks do nothing.
     */
    private OnStringListener onOpenPathListener;

    /**
     * The activity goes to XRecyclerAdapter, which later supplies it through getActivity() to the
     * popups, Glide and the toasts.
     */
    public FileAdapter(Activity activity, OnStringListener onOpenPathListener) {
        super(activity);
        this.onOpenPathListener = onOpenPathListener;
    }


    @Override
    public int getItemLayoutId() {
        return R.layout.item_file_select;
    }

    /**
     * Runs for each bound row, and the same holder is reused for other files and other openType
     * values, so the branches below must set every listener the row needs. The anonymous listeners
     * capture entity and cbSelect, so a click acts on the file that was bound last.
     */
    @Override
    public void showItemView(XBaseRecViewHolder holder, File entity, int position) {
        ImageView ivIcon = holder.findView(R.id.iv_icon);
        TextView tvName = holder.findView(R.id.tv_name);
        TextView tvInfo = holder.findView(R.id.tv_info);
        final LinearLayout itemContentLayout = holder.findView(R.id.item_content_layout);
        final RelativeLayout rlyOne = holder.findView(R.id.rly_one);
        final RelativeLayout rlyTwo = holder.findView(R.id.rly_two);
        final RelativeLayout rlyThree = holder.findView(R.id.rly_three);
        final RelativeLayout rlyFour = holder.findView(R.id.rly_four);
        final CheckBox cbSelect = holder.findView(R.id.cb_select);

        tvName.setText(entity.getName());
        // Rows are recycled: drop the listeners the previous item set; the branches below set
        // the ones this item needs.
        rlyFour.setOnClickListener(null);
        // With no listener and clickable set to false, the play area does nothing for folders and
        // for files that are neither music nor video.
        rlyFour.setClickable(false);
        itemContentLayout.setOnClickListener(null);
        itemContentLayout.setOnLongClickListener(null);

        if (entity.isFile()){
            // 0: other file, 1: music, 2: video
            int musicFlag = 0;
            // Neither loop breaks, and the video loop runs second, so a name that matches an entry
            // in both lists counts as video (2). For example, "Song.MP3" is compared as "song.mp3"
            // and matches if "mp3" is in the music list. Only the name is lowercased, so an
            // upper-case entry in either list never matches.
            for (String formats : FormatCache.getMusicFormatList()) {
                if (entity.getName().toLowerCase().endsWith("." + formats)){
                    musicFlag = 1;
                }
            }
            for (String formats : FormatCache.getVideoFormatList()) {
                if (entity.getName().toLowerCase().endsWith("." + formats)){
                    musicFlag = 2;
                }
            }

            if (musicFlag == 0){
                ivIcon.setImageResource(R.mipmap.film);
            }else if (musicFlag == 1){
                ivIcon.setImageResource(R.mipmap.song);
                // Each click on the play area opens a new MusicPlayPopupWindow that plays this
                // file's path.
                rlyFour.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MusicPlayPopupWindow musicPlayPopupWindow = new MusicPlayPopupWindow(getActivity());
                        musicPlayPopupWindow.musicPlay(entity.getPath());
                    }
                });
            }else if (musicFlag == 2){
                ivIcon.setImageResource(R.mipmap.monitor);
                // The monitor image is set first, and Glide then loads the file's Uri into the
                // same ImageView.
                Glide.with(getActivity())
                        .load(Uri.fromFile(new java.io.File(entity.getPath())))
                        .into(ivIcon);
                rlyFour.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        VideoPlayPopupWindow videoPlayPopupWindow = new VideoPlayPopupWindow(getActivity());
                        videoPlayPopupWindow.playVideo(entity.getPath());
                    }
                });
            }

            // The info line is the format label, a full-width colon and MyFileUtils.getPrefix of
            // the path, then four spaces, the size label and getFileSizeName of File.length(),
            // which is in bytes.
            tvInfo.setText(StringUtils.get(R.string.format) + "：" + MyFileUtils.getPrefix(entity.getPath()) + "    "
                    + StringUtils.get(R.string.file_size) + "：" + MyFileUtils.getFileSizeName(getActivity(),entity.length()));

            // Mode 0 is plain browsing. Only the rlyOne menu area can show, and it is hidden again
            // for files that are neither music nor video.
            if (FileIndexActivity.openType == 0){
                rlyOne.setVisibility(View.VISIBLE);
                rlyTwo.setVisibility(View.GONE);
                rlyThree.setVisibility(View.GONE);
                if (musicFlag == 0){
                    rlyOne.setVisibility(View.GONE);
                }
                // The flag is copied into a final local so the long-press listener can read it.
                final int tempFlag = musicFlag;
                if (musicFlag == 1){
                    // The menu listener captures the row position at bind time, and a later delete
                    // from the menu uses that position.
                    rlyOne.setOnClickListener(new MusicItemClickListener(FileAdapter.this,entity,position));
                    itemContentLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MusicPlayPopupWindow musicPlayPopupWindow = new MusicPlayPopupWindow(getActivity());
                            musicPlayPopupWindow.musicPlay(entity.getPath());
                        }
                    });
                }else if (musicFlag == 2){
                    rlyOne.setOnClickListener(new VideoItemClickListener(FileAdapter.this,entity,position));
                    itemContentLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            VideoPlayPopupWindow videoPlayPopupWindow = new VideoPlayPopupWindow(getActivity());
                            videoPlayPopupWindow.playVideo(entity.getPath());
                        }
                    });
                }else {
                    itemContentLayout.setOnClickListener(null);
                }
                // long press switches to multiple selection
                itemContentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // openType is changed before FileEvent.switchType() is called, so whatever
                        // switchType triggers sees mode 1. Only a music file is pre-selected; a
                        // video or other file switches the mode with nothing added. Returning true
                        // consumes the press, so no click follows it.
                        FileIndexActivity.openType = 1;
                        if (tempFlag == 1){
                            FileEvent.addFile(entity.getPath());
                        }
                        FileEvent.switchType();
                        return true;
                    }
                });
            }else if (FileIndexActivity.openType == 1 || FileIndexActivity.openType == 4){
                // Modes 1 and 4 are multiple selection. Only music rows show the rlyTwo checkbox
                // area and can be toggled.
                rlyOne.setVisibility(View.GONE);
                rlyThree.setVisibility(View.GONE);
                if (musicFlag == 1){
                    rlyTwo.setVisibility(View.VISIBLE);
                    itemContentLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A row click flips the checkbox by hand. setChecked does not call the
                            // checkbox's OnClickListener, so FileEvent is updated here as well.
                            boolean isCheck = cbSelect.isChecked();
                            if (isCheck){
                                cbSelect.setChecked(false);
                                FileEvent.removeFile(entity.getPath());
                            }else {
                                cbSelect.setChecked(true);
                                FileEvent.addFile(entity.getPath());
                            }
                        }
                    });
                }else {
                    rlyTwo.setVisibility(View.GONE);
                    itemContentLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // In the selection modes, rows that are not music only show a toast
                            // saying they cannot be added.
                            ToastUtils.showToast(getActivity(),StringUtils.get(R.string.cannot_add_file));
                        }
                    });
                }
                // The checked state is restored from the shared selection list on every bind,
                // because a recycled CheckBox keeps the previous row's state.
                final boolean select = isSelect(entity.getPath());
                if (select){
                    cbSelect.setChecked(true);
                }else {
                    cbSelect.setChecked(false);
                }
                cbSelect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A CheckBox toggles itself before its OnClickListener runs, so
                        // isChecked() here already holds the new state.
                        boolean isCheck = cbSelect.isChecked();
                        if (isCheck){
                            FileEvent.addFile(entity.getPath());
                        }else {
                            FileEvent.removeFile(entity.getPath());
                        }
                    }
                });

            }else if (FileIndexActivity.openType == 2){
                // Mode 2 picks one music file: a row click hands its path to
                // FileEvent.singleCallback.
                rlyOne.setVisibility(View.GONE);
                rlyTwo.setVisibility(View.GONE);
                if (musicFlag == 1){
                    rlyThree.setVisibility(View.VISIBLE);
                    itemContentLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            FileEvent.singleCallback(entity.getPath());
                        }
                    });
                    itemContentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            ToastUtils.showToast(getActivity(),StringUtils.get(R.string.cannot_add_music));
                            // Returning false leaves the long press unconsumed, so on release the
                            // row's click listener above also runs.
                            return false;
                        }
                    });
                }else {
                    rlyThree.setVisibility(View.GONE);
                    itemContentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            ToastUtils.showToast(getActivity(),StringUtils.get(R.string.select_music));
                            return false;
                        }
                    });
                }
            }else if (FileIndexActivity.openType == 3){
                // Mode 3 picks music for a callback that takes a list. A click sends a one-element
                // list, while a long press moves to mode 4 so that more files can be checked.
                rlyOne.setVisibility(View.GONE);
                rlyTwo.setVisibility(View.GONE);
                if (musicFlag == 1){
                    rlyThree.setVisibility(View.VISIBLE);
                    itemContentLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            List<String> stringList = new ArrayList<>();
                            stringList.add(entity.getPath());
                            FileEvent.manyCallback(stringList);
                        }
                    });
                    itemContentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            // Uses the same order as the browse long press: set mode 4, add this
                            // file, then call FileEvent.switchType().
                            FileIndexActivity.openType = 4;
                            FileEvent.addFile(entity.getPath());
                            FileEvent.switchType();
                            return true;
                        }
                    });
                }else {
                    rlyThree.setVisibility(View.GONE);
                    itemContentLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ToastUtils.showToast(getActivity(),StringUtils.get(R.string.select_music));
                        }
                    });
                }
            }else if (FileIndexActivity.openType == 5){
                // Mode 5 picks one video. Only video rows keep rlyThree and pass their path to
                // FileEvent.videoCallback; for other files the VISIBLE set just below is
                // overridden with GONE.
                rlyOne.setVisibility(View.GONE);
                rlyTwo.setVisibility(View.GONE);
                rlyThree.setVisibility(View.VISIBLE);
                if (musicFlag == 2){
                    rlyThree.setVisibility(View.VISIBLE);
                    itemContentLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            FileEvent.videoCallback(entity.getPath());
                        }
                    });
                }else {
                    rlyThree.setVisibility(View.GONE);
                    itemContentLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ToastUtils.showToast(getActivity(),StringUtils.get(R.string.select_video));
                        }
                    });
                }
            }

        }else {
            ivIcon.setImageResource(R.mipmap.more);
            // For a folder, the info line is MyFileUtils.getFileCount of the path followed by the
            // sub_folder text.
            tvInfo.setText(MyFileUtils.getFileCount(entity.getPath()) + StringUtils.get(R.string.sub_folder));
            // tempH is View.GONE, so rlyOne and rlyTwo are hidden for folders while rlyThree stays
            // visible.
            int tempH = View.GONE;
            rlyOne.setVisibility(tempH);
            rlyTwo.setVisibility(tempH);
            rlyThree.setVisibility(View.VISIBLE);
            // Clicking a folder row passes its path to onOpenPathListener through setPath.
            itemContentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setPath(entity.getPath());
                }
            });
        }




    }

    /**
     * Compares path with each entry by exact string equality in a linear scan. A null shared list
     * is first replaced by an empty ArrayList, so the loop never meets null, and an empty list
     * gives false.
     */
    private boolean isSelect(String path){
        if (FileMultipleView.fileMultipleList == null){
            FileMultipleView.fileMultipleList = new ArrayList<>();
        }
        for (String s : FileMultipleView.fileMultipleList) {
            if (s.equals(path)){
                return true;
            }
        }
        return false;
    }

    private void setPath(String path){
        if (onOpenPathListener != null){
            onOpenPathListener.callback(path);
        }
    }


}
