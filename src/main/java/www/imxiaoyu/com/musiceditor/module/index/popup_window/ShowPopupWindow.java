/*
 * Action sheet for one music file. show(MusicEntity) stores the entity, fills the title and info
 * lines, shows the popup, then writes tag metadata into the file. Every click branch in onClick
 * reads the stored musicEntity, so show(MusicEntity) must run before any button is pressed. Delete
 * and rename go through MediaUtils and, when they succeed, report the changed files to
 * MediaListObserver so other lists can refresh. Tapping the name opens a rename editor that
 * replaces musicEntity with one reloaded from the new path.
 */
package www.imxiaoyu.com.musiceditor.module.index.popup_window;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.syvivel.common.base.popup.BasePopup;
import com.syvivel.common.base.popup.EditorPopupWindow;
import com.syvivel.common.base.popup.ToastPopup;
import com.syvivel.common.impl.OnBooleanListener;
import com.syvivel.common.utils.DateUtil;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.utils.MediaUtils;

import java.io.File;
import java.sql.Date;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.util.MusicInfoUtils;
import www.imxiaoyu.com.musiceditor.common.util.MusicUtil;
import www.imxiaoyu.com.musiceditor.common.util.ShareMusicUtils;
import www.imxiaoyu.com.musiceditor.core.data.MediaListObserver;
import www.imxiaoyu.com.musiceditor.module.file.file5.entity.File5Entity;
import www.imxiaoyu.com.musiceditor.module.index.entity.MusicInfoV1Entity;
import www.imxiaoyu.com.musiceditor.module.tool.info.MusicInfo2Activity;

public class ShowPopupWindow extends BasePopup {

    //支持弹框 自定义 View

    private MusicEntity musicEntity;

    private TextView tvName;
    private TextView tvMessage;

    //see click
    private View.OnClickListener onSeeListener;

    public ShowPopupWindow(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_show;
    }

    /**
     * 初始化视图
     */
    @Override
    protected void initView() {
        // The name view is registered with this handler, so tapping the title reaches the tv_name
        // case and starts a rename.
        tvName = findView(R.id.tv_name, this);
        tvMessage = findView(R.id.tv_message);
        findView(R.id.rly_back, this);
        findView(R.id.rly_play, this);
        findView(R.id.rly_see, this);
        findView(R.id.rly_share, this);
        findView(R.id.rly_path, this);
        findView(R.id.rly_delete, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rly_back:
                //返回
                dismiss();
                break;
            case R.id.rly_play:
                //播放音乐
                new MusicPlayPopupWindow(getActivity()).playByStr(musicEntity.getPath(), null);
                break;
            case R.id.rly_see:
                // The see action is handed to the caller, and the popup is dismissed whether or
                // not a listener is set.
                if (onSeeListener != null){
                    onSeeListener.onClick(v);
                }
                dismiss();
                break;
            case R.id.rly_share:
                //分享音乐
                ShareMusicUtils.shareMusic(getActivity(), musicEntity.getPath());
                break;
            case R.id.rly_path:
                //查看信息
                MusicInfo2Activity.startThisActivity(getActivity(), musicEntity);
                break;
            case R.id.rly_delete:
                //删除音乐
                ToastPopup toastPopup = new ToastPopup(getActivity());
                toastPopup.setContent(getActivity().getString(R.string.toast_090));
                // The file is deleted only after the user confirms, and the lists it was in are
                // refreshed. Nothing happens on a failed delete.
                toastPopup.setOnClickRightListener(getActivity().getString(R.string.btn_022), v2 -> {
                    MediaUtils.deleteMusic(getActivity(), musicEntity.getPath(), new OnBooleanListener() {
                        @Override
                        public void callback(boolean isFinish) {
                            if (isFinish) {
                                ToastUtils.showToast(getActivity(), getActivity().getString(R.string.toast_046));
                                //移除
                                dismiss();
                                // The entity is built from the file that was just deleted and is
                                // passed to MediaListObserver.
                                MediaListObserver.updateMusic(File5Entity.initByMusic(musicEntity));
                            }
                        }
                    });
                });
                toastPopup.show();
                break;
            case R.id.tv_name:
                //弹框去修改名字
                rename();
                break;
        }
    }

    /**
     * 去重命名
     */
     private String renameName;
     /**
      * These fields hold the typed name and the target path so that the asynchronous rename
      * callback can use them.
      */
     private String renamePath;
    private void rename(){
            // The old path is captured before the rename so that MediaListObserver can be given
            // both the new file and the old one.
            String oldPath = musicEntity.getPath();
            EditorPopupWindow popupWindow = new EditorPopupWindow(getActivity());
            popupWindow.setTitle(getActivity().getString(R.string.btn_082));
            popupWindow.getEtContent().setText(musicEntity.getName());
            // Places the cursor at the end of the prefilled name.
            popupWindow.getEtContent().setSelection(musicEntity.getName().length());

            popupWindow.setOnClickRightListener(getActivity().getString(R.string.btn_066), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    renameName = popupWindow.getEtContent().getText().toString();
                    // The new path is the parent directory plus the typed text plus the extension
                    // that MyFileUtils.getPrefix returns for the current path. For example, a
                    // parent of /sdcard/Music, the input "song2" and the extension "mp3" give
                    // /sdcard/Music/song2.mp3. Any text is accepted as typed.
                    renamePath = musicEntity.getParentPath() + "/" + popupWindow.getEtContent().getText().toString() + "." + MyFileUtils.getPrefix(musicEntity.getPath());
                    MediaUtils.renameMusic(musicEntity.getPath(), renamePath, new OnBooleanListener() {
                        @Override
                        public void callback(boolean isFinish) {
                            if (isFinish) {
                                ToastUtils.showToast(getActivity(), getActivity().getString(R.string.toast_098));
                                // The entity is reloaded from the new path so that later play,
                                // share, info and delete actions use the renamed file.
                                musicEntity = MediaUtils.initMusic(renamePath);
                                tvName.setText("" + renameName);
                                // MediaListObserver is given the new file first and the old file
                                // second.
                                MediaListObserver.updateMusic(File5Entity.initByFile(renamePath), File5Entity.initByFile(oldPath));
                            }else {
                                ToastUtils.showToast(getActivity(), getActivity().getString(R.string.toast_099));
                            }
                        }
                    });
                }
            });
            popupWindow.show();
    }



    //see click
    public void setOnSeeListener(View.OnClickListener onSeeListener) {
        this.onSeeListener = onSeeListener;
    }

    //show
    public void show(MusicEntity musicEntity){
        // Stores the entity used by every later click. The entity is also reported to
        // MediaListObserver on each show.
        this.musicEntity = musicEntity;
        MediaListObserver.updateMusic(File5Entity.initByMusic(musicEntity));
        //显示名字
        tvName.setText(musicEntity.getName() + "");
        //显示时间
        tvMessage.setText(MusicUtil.getTimeNameByLong(2, musicEntity.getTime()) + "      " + MyFileUtils.getPrefix(musicEntity.getPath()));
        show();

        //设置音乐的信息
        MusicInfoV1Entity musicInfoV1Entity = new MusicInfoV1Entity();
        String prefix = new File(musicEntity.getPath()).getName();
        // The title is the file name up to its first dot. For example, "my.song.mp3" gives "my". A
        // name with no dot, or one starting with a dot such as ".mp3", is kept whole because
        // indexOf must be greater than 0.
        musicInfoV1Entity.setTitle(prefix.indexOf(".") > 0 ? prefix.substring(0, prefix.indexOf(".")) : prefix);
        // The year is the current time formatted as "yyyy", not a value taken from the file.
        musicInfoV1Entity.setYear(DateUtil.date2String(new Date(DateUtil.getTimeForLong()), "yyyy"));
        musicInfoV1Entity.setAlbum(StrUtils.get(R.string.app_name));
        musicInfoV1Entity.setArtist(StrUtils.get(R.string.app_name));
        musicInfoV1Entity.setComment(StrUtils.get(R.string.toast_155));
        // The tags are written into the file at the entity's path each time this popup is shown,
        // overwriting title, year, album, artist and comment.
        MusicInfoUtils.setMusicInfo(musicEntity.getPath(), musicInfoV1Entity);
    }

}
