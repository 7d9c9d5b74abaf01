/*
 * Shows a popup with one song's details and offers play and edit actions. Callers build it with an
 * Activity, then call showMusicInfo. That method stores the song and builds a multi-line text from
 * the file's name, path, size and duration. It adds tag fields when MusicInfoUtils returns them,
 * then fades the window in. The play and edit clicks both read the stored song, so showMusicInfo
 * must run before either is tapped.
 */
package www.imxiaoyu.com.musiceditor.module.index.popup_window;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.syvivel.common.base.popup.BasePopupWindow;
import com.syvivel.common.utils.DateUtil;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StringUtils;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.util.MusicInfoUtils;
import www.imxiaoyu.com.musiceditor.common.util.MusicUtil;
import com.syvivel.tool.media.entity.MusicEntity;
import www.imxiaoyu.com.musiceditor.module.index.entity.MusicInfoV1Entity;
import www.imxiaoyu.com.musiceditor.module.tool.info.MusicInfoActivity;

/**
 * 歌曲信息弹窗
 */
public class MusicInfoPopupWindow extends BasePopupWindow {

    /**
     * Set only in showMusicInfo and dereferenced in onClick, so it stays null until the popup is
     * first shown.
     */
    private MusicEntity musicEntity; // 当前打开的歌曲
    private TextView tvShow;

    public MusicInfoPopupWindow(Activity activity) {
        super(activity);
    }

    /**
     * 获取 歌曲信息 布局
     */
    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_music_info;
    }

    @Override
    protected void initView() {
        // The views passed with this are the ones onClick checks; tv_info is only kept for writing
        // text.
        findView(R.id.tv_play, this);
        findView(R.id.tv_edit, this);
        // 按钮
        findView(R.id.ll_all, this);
        tvShow = findView(R.id.tv_info);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_play) {
            // 播放
            MusicPlayPopupWindow pw = new MusicPlayPopupWindow(getActivity());
            // This branch does not dismiss, so the info popup stays open while the play popup
            // takes over.
            pw.musicPlay(musicEntity.getPath());
        } else if (id == R.id.tv_edit){
            // 编辑歌曲
            MusicInfoActivity.startThisActivity(getActivity(), musicEntity);
            // Editing closes the popup at once instead of fading it, since another screen is
            // opening.
            dismiss();
        } else {
            // Any other clicked view, such as ll_all, fades the popup out.
            dismissForAlpha();
        }
    }

    /**
     * 显示 歌曲信息
     */
    public void showMusicInfo(MusicEntity musicEntity){
        this.musicEntity = musicEntity;
        // 查询歌曲信息
        MusicInfoV1Entity musicInfoEntity = MusicInfoUtils.getMusicInfo(musicEntity.getPath());
        String show;
        // A null result means no tag data, so this branch shows only name, duration, format, size
        // and path, with duration formatted by DateUtil.int2mmss.
        if (musicInfoEntity == null){

            String name = getActivity().getString(R.string.music_show_info_name) + "：" + musicEntity.getName();
            String time = name + "\n\n" + getActivity().getString(R.string.music_text_info_time2) + "：" + DateUtil.int2mmss(musicEntity.getTime());
            String format = time + "\n\n" + getActivity().getString(R.string.music_text_info_format2) + "：" + MyFileUtils.getPrefix(musicEntity.getPath())
                    + "        " + StringUtils.get(R.string.music_text_info_size1) + "：" + MyFileUtils.getFileSizeName(getActivity(), musicEntity.getSize());
            String path = format + "\n\n" + getActivity().getString(R.string.music_text_info_path) + "：" + musicEntity.getPath();
            show = path;
        } else {

            // Each string wraps the previous one, so the order of these lines is the display
            // order; "\n\n" leaves a blank line between fields, and eight spaces put format beside
            // size and artist beside year.
            String name = StringUtils.get(R.string.music_text_info_name) + "：" + musicEntity.getName();
            String title = name + "\n\n" + StringUtils.get(R.string.music_text_info_title) + "：" + musicInfoEntity.getTitle();
            String format = title + "\n\n" + StringUtils.get(R.string.music_text_info_format2) + "：" + MyFileUtils.getPrefix(musicEntity.getPath())
                    + "        " + StringUtils.get(R.string.music_text_info_size1) + "：" + MyFileUtils.getFileSizeName(getActivity(), musicEntity.getSize());
            String time = format + "\n\n" + StringUtils.get(R.string.music_text_info_time2) + "：" + MusicUtil.getTimeNameByLong(2, musicEntity.getTime());
            String artist = time + "\n\n" + StringUtils.get(R.string.music_text_info_artist) + "：" + musicInfoEntity.getArtist()
                    + "        " + StringUtils.get(R.string.music_text_info_year) + "：" + musicInfoEntity.getYear();
            String album = artist + "\n\n" + StringUtils.get(R.string.music_text_info_album) + "：" + musicInfoEntity.getAlbum();
            String comment = album + "\n\n" + StringUtils.get(R.string.music_text_info_remark) + "：" + musicInfoEntity.getComment();
            String path = comment + "\n\n" + getActivity().getString(R.string.music_text_info_path) + "：" + musicEntity.getPath();
            show = path;
        }

        // The text is set before showing so the popup never appears empty.
        tvShow.setText(show);
        showForAlpha();
    }

}
