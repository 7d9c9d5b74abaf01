package www.imxiaoyu.com.musiceditor.module.file;

import android.app.Activity;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syvivel.common.base.adapter.XBaseRecViewHolder;
import com.syvivel.common.base.adapter.XRecyclerAdapter;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StringUtils;

import java.io.File;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.core.cache.FormatCache;

/**
 * Binds rows of the file list using each entry's kind (directory, music, video, other) and the
 * static FileIndexActivity.openType, which decides the controls and click actions shown.
 */
class FileAllScanActivity$2 extends XRecyclerAdapter {
    final FileAllScanActivity this$0;

    FileAllScanActivity$2(FileAllScanActivity all, Activity activity) {
        super(activity);
        this.this$0 = all;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_file_select;
    }

    @Override
    public void showHeaderView(XBaseRecViewHolder holder, int position, Object obj) {
        TextView textView = (TextView) holder.findView(0x7f070331);
        int dataSize = this.this$0.adapter.getDataSize();
        // The header is only shown while the list is empty
        if (dataSize == 0) {
            textView.setVisibility(0);
        } else {
            textView.setVisibility(8);
        }
    }

    public void showItemView(XBaseRecViewHolder holder, File file, int position) {
        ImageView iv_icon = (ImageView) holder.findView(0x7f0700e4);
        TextView tv_name = (TextView) holder.findView(0x7f07032f);
        TextView tv_info = (TextView) holder.findView(0x7f0702e4);
        LinearLayout ll_item = (LinearLayout) holder.findView(0x7f070125);
        RelativeLayout rl_checkIcon = (RelativeLayout) holder.findView(0x7f07020a);
        RelativeLayout rl_checkBox = (RelativeLayout) holder.findView(0x7f0701f3);
        RelativeLayout rl_more = (RelativeLayout) holder.findView(0x7f070224);
        RelativeLayout rl_icon = (RelativeLayout) holder.findView(0x7f07021d);
        CheckBox checkBox = (CheckBox) holder.findView(0x7f070070);
        tv_name.setText(file.getName());
        boolean isFile = file.isFile();
        // Directories return early, so none of the openType branches below ever touch them; they
        // always show rl_more and never a check control.
        if (!isFile) {
            iv_icon.setImageResource(0x7f0600ef);
            tv_info.setText(MyFileUtils.getFileIndex(file.getPath()) + StringUtils.get(0x7f0f0081));
            rl_checkIcon.setVisibility(8);
            rl_checkBox.setVisibility(8);
            rl_more.setVisibility(0);
            return;
        }

        // 0 = other file, 1 = music, 2 = video
        int formatType = 0;
        // Matching lowercases only the name, so list entries must be lowercase: "Song.MP3" matches
        // "mp3" but never "MP3".
        for (String format : FormatCache.getMusicFormatList()) {
            if (file.getName().toLowerCase().endsWith("." + format)) {
                formatType = 1;
            }
        }
        // Runs after the music loop without breaking, so an extension in both lists ends up as
        // video.
        for (String format : FormatCache.getVideoFormatList()) {
            if (file.getName().toLowerCase().endsWith("." + format)) {
                formatType = 2;
            }
        }

        if (formatType == 0) {
            iv_icon.setImageResource(0x7f0600ee);
            rl_icon.setOnClickListener(null);
            // not clickable again, so a tap on the icon reaches the row as on a fresh row
            rl_icon.setClickable(false);
        }
        if (formatType == 1) {
            iv_icon.setImageResource(0x7f0600f4);
            rl_icon.setOnClickListener(new FileAllScanActivity$2$1(this, file));
        }
        if (formatType == 2) {
            iv_icon.setImageResource(0x7f0600fa);
            // The icon set just above shows until Glide replaces it with a frame loaded from the
            // file.
            Glide.with(getActivity()).load(Uri.fromFile(new File(file.getPath()))).into(iv_icon);
            rl_icon.setOnClickListener(new FileAllScanActivity$2$2(this, file));
        }
        tv_info.setText(StringUtils.get(0x7f0f006a) + "\uff1a" + MyFileUtils.getPrefix(file.getPath()) + "    "
                + StringUtils.get(0x7f0f006b) + "\uff1a" + MyFileUtils.getFileSizeName(getActivity(), file.length()));

        // Plain files hide the check icon here; the long-click is set for every kind and receives
        // formatType.
        if (FileIndexActivity.openType == 0) {
            rl_checkIcon.setVisibility(0);
            rl_checkBox.setVisibility(8);
            rl_more.setVisibility(8);
            if (formatType == 0) {
                rl_checkIcon.setVisibility(8);
                ll_item.setOnClickListener(null);
            }
            if (formatType == 1) {
                rl_checkIcon.setOnClickListener(new FileAllScanActivity$2$3(this, file, position));
                ll_item.setOnClickListener(new FileAllScanActivity$2$4(this, file));
            }
            if (formatType == 2) {
                rl_checkIcon.setOnClickListener(new FileAllScanActivity$2$5(this, file, position));
                ll_item.setOnClickListener(new FileAllScanActivity$2$6(this, file));
            }
            ll_item.setOnLongClickListener(new FileAllScanActivity$2$7(this, formatType, file));
        }

        // The checkbox listener is attached for every kind, though only music rows show the
        // checkbox.
        if (FileIndexActivity.openType == 1 || FileIndexActivity.openType == 4) {
            rl_checkIcon.setVisibility(8);
            rl_more.setVisibility(8);
            if (formatType == 1) {
                rl_checkBox.setVisibility(0);
                ll_item.setOnClickListener(new FileAllScanActivity$2$8(this, checkBox, file));
            } else {
                rl_checkBox.setVisibility(8);
                ll_item.setOnClickListener(new FileAllScanActivity$2$9(this));
            }
            checkBox.setOnClickListener(new FileAllScanActivity$2$10(this, checkBox, file));
        }

        // rl_more is made visible first and then hidden again for anything that is not music.
        if (FileIndexActivity.openType == 2) {
            rl_checkIcon.setVisibility(8);
            rl_checkBox.setVisibility(8);
            rl_more.setVisibility(0);
            if (formatType == 1) {
                rl_more.setVisibility(0);
                ll_item.setOnClickListener(new FileAllScanActivity$2$11(this, file));
            } else {
                rl_more.setVisibility(8);
                ll_item.setOnClickListener(new FileAllScanActivity$2$12(this));
            }
        }

        if (FileIndexActivity.openType == 3) {
            rl_checkIcon.setVisibility(8);
            rl_checkBox.setVisibility(8);
            rl_more.setVisibility(0);
            if (formatType == 1) {
                rl_more.setVisibility(0);
                ll_item.setOnClickListener(new FileAllScanActivity$2$13(this, file));
            } else {
                rl_more.setVisibility(8);
                ll_item.setOnClickListener(new FileAllScanActivity$2$14(this));
            }
        }

        // Same as the branches above, but video rows are the selectable ones.
        if (FileIndexActivity.openType == 5) {
            rl_checkIcon.setVisibility(8);
            rl_checkBox.setVisibility(8);
            rl_more.setVisibility(0);
            if (formatType == 2) {
                rl_more.setVisibility(0);
                ll_item.setOnClickListener(new FileAllScanActivity$2$15(this, file));
            } else {
                rl_more.setVisibility(8);
                ll_item.setOnClickListener(new FileAllScanActivity$2$16(this));
            }
        }
    }

    @Override
    public void showItemView(XBaseRecViewHolder holder, Object obj, int position) {
        File file = (File) obj;
        showItemView(holder, file, position);
    }
}
