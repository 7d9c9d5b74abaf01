/*
 * Shows a popup of tools for one music file. showMusic stores the entity, fills the name and
 * details lines and fades the popup in; the tool grids then act on that stored entity. initView
 * wires the two tab cards and the dismiss areas, then builds the menu from the saved tab choice.
 * initMenuList rebuilds groups of tool views, each a four-column grid whose cells call goToTool,
 * which maps a tool type to a screen or action. Rename and delete first need the matching listener
 * from the caller, then pass the path checks in isDeleteLocking before prompting. showMusic must
 * run before a tool cell is tapped, since most tools read musicEntity.
 */
package www.imxiaoyu.com.musiceditor.module.index.popup_window;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvivel.common.base.adapter.XBaseRecViewHolder;
import com.syvivel.common.base.adapter.XRecyclerAdapter;
import com.syvivel.common.base.popup.BasePopup;
import com.syvivel.common.base.popup.ToastPopup;
import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.MusicTimeUtils;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.ViewUtil;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.utils.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.impl.OnCallbackListener;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.common.util.ShareMusicUtils;
import www.imxiaoyu.com.musiceditor.core.cache.SettingsCache;
import www.imxiaoyu.com.musiceditor.core.cache.settings.LikeMenuCache;
import www.imxiaoyu.com.musiceditor.core.data.MediaListObserver;
import www.imxiaoyu.com.musiceditor.core.emun.ToolTypeEnum;
import www.imxiaoyu.com.musiceditor.core.route.AppRoute;
import www.imxiaoyu.com.musiceditor.core.utils.MyMediaUtils;
import www.imxiaoyu.com.musiceditor.module.file.file1.ExportFileActivity;
import www.imxiaoyu.com.musiceditor.module.file.file5.entity.File5Entity;
import www.imxiaoyu.com.musiceditor.module.index.entity.ToolGroupEntity;
import www.imxiaoyu.com.musiceditor.module.index.view.IndexTool1View;
import www.imxiaoyu.com.musiceditor.module.settings.EditorLikeMenuActivity;
import www.imxiaoyu.com.musiceditor.module.settings.SettingsActivity;
import www.imxiaoyu.com.musiceditor.module.share.ShareBigFileActivity;
import www.imxiaoyu.com.musiceditor.module.tool.ad.JoinAdActivity;
import www.imxiaoyu.com.musiceditor.module.tool.convert.MusicManyConvertActivity;
import www.imxiaoyu.com.musiceditor.module.tool.cut.CutActivity;
import www.imxiaoyu.com.musiceditor.module.tool.db.DbActivity;
import www.imxiaoyu.com.musiceditor.module.tool.duration.CustomDurationActivity;
import www.imxiaoyu.com.musiceditor.module.tool.effect.ChorusActivity;
import www.imxiaoyu.com.musiceditor.module.tool.effect.DenoiseActivity;
import www.imxiaoyu.com.musiceditor.module.tool.effect.EchoActivity;
import www.imxiaoyu.com.musiceditor.module.tool.effect.RadioActivity;
import www.imxiaoyu.com.musiceditor.module.tool.equalizer.EqualizerActivity;
import www.imxiaoyu.com.musiceditor.module.tool.info.MusicInfo2Activity;
import www.imxiaoyu.com.musiceditor.module.tool.separate.SeparateActivity;
import www.imxiaoyu.com.musiceditor.module.tool.tract.VocalTractComposeActivity;
import www.imxiaoyu.com.musiceditor.module.tool.tract.VocalTractSeparateActivity;
import www.imxiaoyu.com.musiceditor.module.tool.tract.VocalTractSurroundActivity;
import www.imxiaoyu.com.musiceditor.module.tool.txt.music.TxtToMusicActivity;
import www.imxiaoyu.com.musiceditor.module.tool.txt.txt.MusicToTxtActivity;
import www.imxiaoyu.com.musiceditor.module.tool.upend.UpendActivity;
import www.imxiaoyu.com.musiceditor.module.tool.video.ComposeVideoActivity;
import www.imxiaoyu.com.musiceditor.module.tool.video.SpeedVideoActivity;
import www.imxiaoyu.com.musiceditor.module.tool.video.UpendVideoActivity;
import www.imxiaoyu.com.musiceditor.module.tool.video.VideoAlbumActivity;

// 音乐对话框 3
public class MusicMenu3PopupWindow extends BasePopup{
    /**
     * Filled by showMusic: the file name with extension, and a line with duration, extension and
     * size.
     */
    private TextView tvName;
    private TextView tvContent;
    private LinearLayout llyMenu;
    /**
     * Tab cards for all tools and liked tools; their selected state mirrors the tab that
     * initMenuList last built.
     */
    private CardView cvAll, cvLike;

    /**
     * Null until showMusic is given a non-empty entity; goToTool, isDeleteLocking, doRename and
     * rename all read its path.
     */
    private MusicEntity musicEntity;

    /**
     * When unset, the DELETE tool shows a toast and leaves the popup open; after a successful
     * delete it is called with a null view.
     */
    private View.OnClickListener onDeleteListener; // 删除监听
    /**
     * Also gates the RENAME tool the same way; on a successful rename it receives the new full
     * path.
     */
    private OnStringListener onRenameListener; // 重命名监听
    /**
     * Run after goToTool for any tapped cell, with the whole group view as argument rather than
     * the tapped cell.
     */
    private View.OnClickListener onToToolListener; // 去使用监听

    public MusicMenu3PopupWindow(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_music_menu3;
    }

    @Override
    protected void initView() {
        tvName = findView(R.id.tv_name);
        tvContent = findView(R.id.tv_content);

        // Switching tabs rebuilds the menu and also saves the choice through initMenuList.
        cvAll = findView(R.id.cv_all, v -> {
            initMenuList(true);
        });
        cvLike = findView(R.id.cv_like, v -> {
            initMenuList(false);
        });


        // 点击
        View.OnClickListener onClickListener = v -> dismissForAlpha();
        // Container that holds one inflated group view per tool group; emptied on each rebuild.
        llyMenu = findView(R.id.lly_menu);
        // The background, close button and placeholder views all fade the popup out, so a tap
        // outside the menu closes it.
        findView(R.id.lly_bg, onClickListener);
        findView(R.id.rly_close, onClickListener);
        findView(R.id.cv_bg, onClickListener); // 最外面占位视图
        findView(R.id.tv_bg1, onClickListener); // 顶部占位视图
        findView(R.id.tv_bg2, onClickListener); // 底部占位视图

        // Reopens on the tab chosen last time, since initMenuList writes the choice back to
        // LikeMenuCache.
        initMenuList(LikeMenuCache.getMenuType());
    }

    @Override
    public void onClick(View view) {

    }

    // 初始化列表
    private void initMenuList(boolean isAllTool){
        // Saved before rebuilding, so the next popup opens on the same tab.
        LikeMenuCache.setMenuType(isAllTool);
        if(isAllTool){
            cvAll.setSelected(true);
            cvLike.setSelected(false);
        }else{
            cvAll.setSelected(false);
            cvLike.setSelected(true);
        }
        // Old groups must be removed first, or switching tabs would stack the new groups under the
        // old ones.
        llyMenu.removeAllViews();
        // 获取所有操作
        if(isAllTool){
            // All-tools tab: one view per group from the cache, with no edit callback, so no edit
            // icon is shown.
            List<ToolGroupEntity> menuList = LikeMenuCache.getAllToolListByMusic();
            ALog.e("总共能有{}个分组", menuList.size());
            for (ToolGroupEntity groupEntity : menuList){
                View view = initToolView(groupEntity, null);
                llyMenu.addView(view);
            }
        }else{
            // 添加常用工具列表
            llyMenu.addView(initToolView(new ToolGroupEntity("常用功能", LikeMenuCache.getMenuList()), this::startEditorMenuActivity));

            // Liked tab: after the favourites group (whose edit icon opens the favourites editor),
            // a fixed share group holding the single SHARE type is appended.
            List<Integer> shareList = new ArrayList<>();
            shareList.add(ToolTypeEnum.SHARE.getType());
            View view = initToolView(new ToolGroupEntity("分享", shareList), null);
            llyMenu.addView(view);
        }
    }

    // 初始化工具栏
    private View initToolView(ToolGroupEntity toolGroupEntity, OnCallbackListener onEditorListener){
        // Inflates a fresh group view on each call; nothing is reused between rebuilds.
        View toolView = ViewUtil.getView(getActivity(), R.layout.view_index_tool_by_popup);

        TextView tvTitle = toolView.findViewById(R.id.tv_title);
        // An empty group name leaves the title text as the layout defines it.
        if(StrUtils.isNotEmpty(toolGroupEntity.getName())){
            tvTitle.setText(toolGroupEntity.getName());
        }

        // 编辑按钮
        ImageView ivEditor = toolView.findViewById(R.id.iv_editor);
        // The edit icon appears when a callback is passed, which in this class happens for the
        // favourites group.
        if(XyObjUtils.isEmpty(onEditorListener)){
            ivEditor.setVisibility(View.GONE);
        }else{
            ivEditor.setVisibility(View.VISIBLE);
            ivEditor.setOnClickListener(v -> {
                onEditorListener.callback();
            });
        }

        // 没有喜欢列表
        TextView tvNotLike = toolView.findViewById(R.id.tv_not_like);
        // The empty-list hint is hidden by default and shown when the group's list is null or has
        // no items; tapping it runs the edit callback.
        tvNotLike.setVisibility(View.GONE);
        if(XyObjUtils.isEmpty(toolGroupEntity.getMenuList()) || toolGroupEntity.getMenuList().size() <= 0){
            tvNotLike.setVisibility(View.VISIBLE);
            tvNotLike.setOnClickListener(v -> {
                onEditorListener.callback();
            });
        }

        RecyclerView rlvMenu = toolView.findViewById(R.id.rlv_menu);
        // Four tools per row; nested scrolling is turned off so the grid does not scroll on its
        // own inside the popup's layout.
        rlvMenu.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        rlvMenu.setFocusableInTouchMode(false);
        rlvMenu.requestFocus();
        rlvMenu.setNestedScrollingEnabled(false);

        // 定义适配器
        XRecyclerAdapter<Integer> recyclerAdapter = new XRecyclerAdapter<Integer>(getActivity()) {
            @Override
            public int getItemLayoutId() {
                return R.layout.item_index_tool_by_popup;
            }

            @Override
            public void showItemView(XBaseRecViewHolder holder, Integer type, int position) {
                // A cell tap opens the tool for this cell's type first, then notifies the caller
                // through onToToolListener if one is set.
                holder.findView(R.id.lly_bg, view -> {
                    goToTool(type);
                    if(XyObjUtils.isNotEmpty(onToToolListener)){
                        onToToolListener.onClick(toolView);
                    }
                });
                ImageView ivIcon = holder.findView(R.id.iv_icon);
                TextView tvToolName = holder.findView(R.id.tv_tool_name);
                // Icon and label are both looked up from the type value by IndexTool1View.
                IndexTool1View.showToolNameAndIcon(type, ivIcon, tvToolName);
            }
        };
        rlvMenu.setAdapter(recyclerAdapter);
        // Each Integer in the list is a tool type; an empty list gives an empty grid next to the
        // visible hint.
        recyclerAdapter.setData(toolGroupEntity.getMenuList());

        return toolView;
    }


    /**
     * Returns true to block a delete or rename after showing why. The first check blocks when the
     * delete lock setting is on and the file lies outside the app's own editor folder; that popup
     * offers a button to open settings. The second blocks any path outside the external storage
     * root, for example one under /data, even with the lock off. It returns false when both checks
     * pass.
     */
    private boolean isDeleteLocking() {
        // 判断是否开启误删锁定
        if (SettingsCache.isDeleteLocking() && !musicEntity.getPath().startsWith(MyPathConfig.getMusicEditorPath())) {
            ToastPopup toastPopup = new ToastPopup(getActivity());
            toastPopup.setContent("误删锁定",
                    "目前已开启误删锁定，无法删除、重命名“手机内存>音乐剪辑之外音乐或文件”，如您需继续删除，可前往设置页面取消误删锁定。");
            toastPopup.setOnClickRightListener("设置", v -> {
                getActivity().startActivity(new Intent(getActivity(), SettingsActivity.class));
            });
            toastPopup.showForAlpha();
            return true;
        }
        if (!musicEntity.getPath().startsWith(Environment.getExternalStorageDirectory().getPath())) {
            ToastPopup toastPopup = new ToastPopup(getActivity());
            toastPopup.setContent("没有权限",
                    "该音乐所在的路径为私密路径，暂无修改权限。");
            toastPopup.showForAlpha();
            return true;
        }
        return false;
    }


    // 重命名
    private void doRename(File5Entity file5Entity) {
        // Stops with a toast when the path no longer points to an existing file.
        if (!MyFileUtils.isFile(musicEntity.getPath())) {
            ToastUtils.showToast(getActivity(),"文件不存在");
            return;
        }

        // Repeats the external storage check with a longer message suggesting export or conversion
        // first.
        if (!musicEntity.getPath().startsWith(Environment.getExternalStorageDirectory().getPath())) {
            ToastPopup toastPopup = new ToastPopup(getActivity());
            toastPopup.setContent("没有权限",
                    "该音乐所在的路径为私密路径，暂无修改权限，如果您还需要重命名，可先将音乐导出到普通路径或者使用格式转换功能之后再重命名。");
            toastPopup.showForAlpha();
            return;
        }
        // 获取名字
        File file = new File(musicEntity.getPath());
        // The logged name follows the rename-prefix setting: the full file name when it is on,
        // otherwise the entity's name.
        String name = file.getName();
        if (!SettingsCache.isRenamePrefix(getActivity())) {
            name = musicEntity.getName();
        }
        // 获取父路径
        String path = file.getParent();
        ALog.e("路径：" + musicEntity.getPath());
        ALog.e("路径name：" + name);
        ALog.e("路径path：" + path);

        InputNamePopupWindow inputNamePopupWindow = new InputNamePopupWindow(getActivity());
        // The input popup is seeded with the parent folder, the real name and the suffix from the
        // File5Entity; its callback receives the complete new path.
        inputNamePopupWindow.show(new File(file5Entity.getPath()).getParent(),file5Entity.getRealName(),file5Entity.getSuffix(), newPath -> {
            // Submitting the same path shows a toast and renames nothing.
            if (Objects.equals(newPath, file5Entity.getPath())) {
                ToastUtils.showToast(getActivity(), StrUtils.get(R.string.toast_154));
                return;
            }

            // The new extension is lower-cased and compared ignoring case, so song.mp3 to song.MP3
            // goes straight through, while song.mp3 to song.wav first asks for confirmation and
            // renames only if the right button is pressed.
            String suffix = MyFileUtils.getPrefix(newPath);
            if (XyObjUtils.isNotEmpty(suffix)) {
                suffix = suffix.toLowerCase();
            }
            if (XyObjUtils.isNotEmpty(file5Entity.getSuffix())
                    && !file5Entity.getSuffix().equalsIgnoreCase(suffix)) {
                ToastPopup toastPopup = new ToastPopup(getActivity());
                toastPopup.setContent(getActivity().getString(R.string.toast_117));
                toastPopup.setOnClickRightListener(getActivity().getString(R.string.common_btn_003), view -> {
                    toastPopup.dismissForAlpha();
                    rename(newPath, file5Entity);
                });
                toastPopup.showForAlpha();
            } else {
                rename(newPath, file5Entity);
            }
        });
    }

    /**
     * Renames the file at musicEntity's path to the given full path. On failure it only shows a
     * toast; on success it shows a toast, passes the new path to onRenameListener and replaces the
     * old entry in the shared media list with one built from the new path.
     */
    private void rename(String name, File5Entity file5Entity) {
        MediaUtils.renameMusic(musicEntity.getPath(),name, success -> {
            if(!success){
                ToastUtils.showToast(getActivity(),getActivity().getString(R.string.toast_099));
            }else{
                ToastUtils.showToast(getActivity(),getActivity().getString(R.string.toast_098));
                if (onRenameListener != null) {
                    onRenameListener.callback(name);
                }

                MediaListObserver.updateMusic(file5Entity, MyMediaUtils.initMusicToFile5(name));
            }
        });
    }


    // 开启编辑工具列表，返回后刷新常用功能列表
    private void startEditorMenuActivity() {
        // When the favourites editor returns, the liked tab is rebuilt so edits show at once.
        EditorLikeMenuActivity.startThisActivity(getActivity(), () -> {
            initMenuList(false);
        });
    }


    // 去工具方法
    private void goToTool(int type) {
        // 去操作
        ToolTypeEnum toolType = IndexTool1View.getToolType(type);
        // TOUCH and FADE open the same processing screen with different mode arguments.
        switch (toolType){
            case CUT: // 裁剪
                CutActivity.startThisActivity(getActivity(), musicEntity);
                break;
            case COMPOSE: // 合成
                AppRoute.startComposeActivity(getActivity(), musicEntity);
                break;
            case CONVERT: // 格式转换
                MusicManyConvertActivity.startThisActivity(getActivity(), musicEntity, null);
                break;
            case MIX: // 混音
                AppRoute.startMixActivity(getActivity(), musicEntity);
                break;
            case TOUCH:
                AppRoute.startAudioProcessingActivity(getActivity(), musicEntity, 3);
                break;
            case FADE: // 淡入淡出
                AppRoute.startAudioProcessingActivity(getActivity(), musicEntity, 4);
                break;
            case SOUND: // 分贝
                DbActivity.startThisActivity(getActivity(), musicEntity);
                break;
            case SEPARATE: // 人声伴奏
                // This tool takes the file path instead of the entity.
                SeparateActivity.startThisActivity(getActivity(), musicEntity.getPath());
                break;
            case TEXT_TO_MUSIC: // 文本转语音
                // Tools given null or no entity, such as this one, recording and blank audio,
                // start without the current file.
                TxtToMusicActivity.startThisActivity(getActivity(), null);
                break;
            case MUSIC_TO_TXT: // 语音转文本
                MusicToTxtActivity.startActivity(getActivity(), musicEntity);
                break;
            case RECORD: // 录音
                AppRoute.startRecordingActivity(getActivity());
                break;
            case SPACE: // 空白音频
                AppRoute.startBlankActivity(getActivity());
                break;
            case SHARE_FILE: // 分享文件
                ShareBigFileActivity.startThisActivity(getActivity(), musicEntity.getPath());
                break;
            case MUSIC_INFO: // 音频信息
                MusicInfo2Activity.startThisActivity(getActivity(), musicEntity);
                break;
            case CUSTOM_DURATION: // 定制时长
                CustomDurationActivity.startThisActivity(getActivity(), musicEntity);
                break;
            case EQUALIZER: // 均衡器
                EqualizerActivity.startThisActivity(getActivity(), musicEntity);
                break;
            case STEREO_SURROUND: // 声道环绕
                VocalTractSurroundActivity.startThisActivity(getActivity(), musicEntity);
                break;
            case STEREO_SEPARATION: // 声道分离
                VocalTractSeparateActivity.startThisActivity(getActivity(), musicEntity);
                break;
            case STEREO_COMPOSE: // 声道合成
                VocalTractComposeActivity.startThisActivity(getActivity(), musicEntity);
                break;
            case NOISE_REDUCTION: // 降噪
                DenoiseActivity.startThisActivity(getActivity(), musicEntity);
                break;
            case ECHO: // 回音
                EchoActivity.startThisActivity(getActivity(), musicEntity);
                break;
            case CHORUS: // 合唱
                ChorusActivity.startThisActivity(getActivity(), musicEntity);
                break;
            case JOIN_AD: // 加入广告
                JoinAdActivity.startThisActivity(getActivity(), musicEntity);
                break;
            case MUSIC_INVERT: // 音乐倒放
                UpendActivity.startThisActivity(getActivity(), musicEntity);
                break;
            case MUSIC_RADIO:
                RadioActivity.startThisActivity(getActivity(), musicEntity);
                break;
            case VIDEO_TO_MUSIC: // 视频音乐
                AppRoute.startTransVideoActivity(getActivity());
                break;
            case VIDEO_MUSIC_COMPOSE: // 视频配乐
                ComposeVideoActivity.startThisActivity(getActivity(), musicEntity, null);
                break;
            case VIDEO_INVERT: // 视频倒放
                UpendVideoActivity.startThisActivity(getActivity(), null);
                break;
            case VIDEO_SPEED: // 视频变速
                SpeedVideoActivity.startThisActivity(getActivity(), null);
                break;
            case VIDEO_ALBUM: // 视频相册
                VideoAlbumActivity.startThisActivity(getActivity(), musicEntity);
                break;
            case OUTPUT_TO_PATH: // 导出到路径
                // 导出文件
                ExportFileActivity.startThisActivity(getActivity(), musicEntity.getPath());
                break;
            case SHARE: // 分享
                // A failure while sharing is caught and turned into a generic toast, so the popup
                // still gets dismissed below.
                try {
                    ShareMusicUtils.shareMusic(getActivity(), musicEntity.getPath());
                } catch (Exception e) {
                    ToastUtils.showToast(getActivity(), getActivity().getString(R.string.common_toast_001));
                }
                break;
            case RENAME: // 重命名
                // Without a rename listener the tool is refused and the popup stays open, since
                // the return skips the final dismiss.
                if(XyObjUtils.isEmpty(onRenameListener)){
                    ToastUtils.showToast(getActivity(), "当前文件无法重命名");
                    return;
                }
                // The popup is closed before the checks, so the lock or permission popup, or the
                // name input, is shown on its own.
                dismiss();
                if (isDeleteLocking()) {
                    return;
                }
                File5Entity file5Entity = File5Entity.initByMusic(musicEntity);
                doRename(file5Entity);
                break;
            case DELETE: // 删除
                // Same order as rename: listener check, dismiss, lock and permission check, then
                // the confirmation popup.
                if(XyObjUtils.isEmpty(onDeleteListener)){ // 监听为空，则没办法删除
                    ToastUtils.showToast(getActivity(), "当前文件无法删除");
                    return;
                }
                dismiss();
                if (isDeleteLocking()) {
                    return;
                }
                deleteMusic(musicEntity); // 删除
                break;
            default:
                break;
        }
        // Every case that breaks out of the switch closes the popup here; the early returns above
        // skip this.
        dismiss();
    }


    // 删除音乐
    private void deleteMusic(MusicEntity music) {
        // Asks for confirmation first; the delete runs only when the right button is pressed.
        ToastPopup toastPopup = new ToastPopup(getActivity());
        toastPopup.setContent(getActivity().getString(R.string.toast_090));
        toastPopup.setOnClickRightListener(getActivity().getString(R.string.btn_022), v -> {
            // A failed delete returns silently with no toast.
            MediaUtils.deleteMusic(getActivity(), music.getPath(), success -> {
                if(!success){
                    return;
                }
                ToastUtils.showToast(getActivity(), StrUtils.get(R.string.toast_046));
                if(onDeleteListener != null){
                    // The view argument is null, so a delete listener must not rely on it.
                    onDeleteListener.onClick(null);
                }
                // Tells the shared media list to drop an entry built from the deleted music.
                MediaListObserver.updateMusic(File5Entity.initByMusic(music));
            });
        });
        toastPopup.showForAlpha();
    }



    // 删除回调监听
    public void setOnDeleteListener(View.OnClickListener listener){
        // Setting this enables the DELETE tool; leaving it unset makes that tool show a toast
        // instead.
        this.onDeleteListener = listener;
    }

    // 重命名回调监听
    public void setOnRenameListener(OnStringListener listener) {
        // Setting this enables the RENAME tool and receives the new path after a successful
        // rename.
        this.onRenameListener = listener;
    }


    // 去工具的回调监听
    public void setOnToToolListener(View.OnClickListener listener){
        // Called after a tool cell starts its tool, for example so the caller can react to leaving
        // the list.
        this.onToToolListener = listener;
    }


    /**
     * Entry point: a null or empty entity shows a toast and returns without showing the popup or
     * replacing the stored entity.
     */
    public void showMusic(MusicEntity musicEntity){
        if(XyObjUtils.isEmpty(musicEntity)){
            ToastUtils.showToast(getActivity(), "打开失败，音乐不存在");
            return;
        }
        this.musicEntity = musicEntity;
        // Name plus extension, e.g. name "song" with a path ending in .mp3 gives "song.mp3"; the
        // details line holds duration, extension and formatted size separated by spaces.
        this.tvName.setText(StrUtils.format("{}.{}", musicEntity.getName(), MyFileUtils.getPrefix(this.musicEntity.getPath())));
        // 时长    格式    大小
        this.tvContent.setText(StrUtils.format("{}      {}      {}", MusicTimeUtils.intToFfmpeg(musicEntity.getTime()), MyFileUtils.getPrefix(musicEntity.getPath()), MyFileUtils.getFileSizeName(getActivity(), musicEntity.getSize())));

        // Shown only after the text views are filled, so the popup never appears with stale text.
        showForAlpha();
    }
}
