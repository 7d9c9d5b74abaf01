/*
 * Builds the tool home screen as a vertical stack of group cards: a favourites group from
 * LikeMenuCache.getMenuList() comes first and carries an edit button, followed by every group from
 * LikeMenuCache.getAllToolList(). Each card is inflated from view_index_tool and holds a
 * four-column RecyclerView whose items are integer tool type codes. getToolType maps a code to a
 * ToolTypeEnum constant. That constant drives both showToolNameAndIcon, which fills each cell's
 * label and icon, and goToTool, which picks the activity a tap opens. initToolList writes into
 * llyTool, so initView has to assign that field before onCreateView triggers the build.
 */
package www.imxiaoyu.com.musiceditor.module.index.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.syvivel.common.base.adapter.XBaseRecViewHolder;
import com.syvivel.common.base.adapter.XRecyclerAdapter;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ViewUtil;
import com.syvivel.common.utils.xy.XyObjUtils;

import java.util.List;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppView;
import www.imxiaoyu.com.musiceditor.common.impl.OnCallbackListener;
import www.imxiaoyu.com.musiceditor.core.cache.settings.LikeMenuCache;
import www.imxiaoyu.com.musiceditor.core.emun.ToolTypeEnum;
import www.imxiaoyu.com.musiceditor.core.route.AppRoute;
import www.imxiaoyu.com.musiceditor.module.index.entity.ToolGroupEntity;
import www.imxiaoyu.com.musiceditor.module.settings.EditorLikeMenuActivity;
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

public class IndexTool1View extends BaseAppView {

    /**
     * Container that holds one child per group card; initView assigns it, and every initToolList
     * call empties and refills it.
     */
    private LinearLayout llyTool;

    public IndexTool1View(Activity activity) {
        super(activity);
    }

    /**
     * Linear search over ToolTypeEnum.values() that compares each constant's getType() with the
     * code through XyObjUtils.equals. It returns the first match in declaration order, or null
     * when no constant carries the code, so every caller must handle null. It is public and static
     * so other screens can resolve codes the same way.
     */
    public static ToolTypeEnum getToolType(int type) {
        for (ToolTypeEnum item : ToolTypeEnum.values()) {
            if (XyObjUtils.equals(type, item.getType())) {
                return item;
            }
        }
        return null;
    }

    /**
     * Opens the activity for one tool code. An unknown code returns early and nothing is launched.
     * The switch has no default, so SHARE, OUTPUT_TO_PATH, RENAME and DELETE, which
     * showToolNameAndIcon does draw, also launch nothing when tapped.
     */
    private void goToTool(int type) {
        ToolTypeEnum toolType = getToolType(type);
        if (toolType == null) {
            return;
        }
        switch (toolType) {
            case CUT://剪辑
                CutActivity.startThisActivity(getActivity(), null);
                break;
            case COMPOSE://合成
                AppRoute.startComposeActivity(getActivity());
                break;
            case CONVERT://转化
                MusicManyConvertActivity.startThisActivity(getActivity(), null, null);
                break;
            case MIX://混音
                AppRoute.startMixActivity(getActivity());
                break;
            case TOUCH://加声
                // TOUCH and FADE open the same audio-processing route; only the last argument
                // differs, 3 here and 4 for FADE.
                AppRoute.startAudioProcessingActivity(getActivity(), null, 3);
                break;
            case FADE://淡入淡出
                AppRoute.startAudioProcessingActivity(getActivity(), null, 4);
                break;
            case SOUND://分贝检测
                DbActivity.startThisActivity(getActivity());
                break;
            case SEPARATE://人声分离
                SeparateActivity.startThisActivity(getActivity(), null);
                break;
            case TEXT_TO_MUSIC://文本转语音
                TxtToMusicActivity.startThisActivity(getActivity(), null);
                break;
            case MUSIC_TO_TXT://语音转文本
                MusicToTxtActivity.startActivity(getActivity(), null);
                break;
            case RECORD://录音
                AppRoute.startRecordingActivity(getActivity());
                break;
            case SPACE:
                AppRoute.startBlankActivity(getActivity());
                break;
            case SHARE_FILE://分享大文件
                ShareBigFileActivity.startThisActivity(getActivity(), null);
                break;
            case MUSIC_INFO://音频基础信息
                MusicInfo2Activity.startThisActivity(getActivity(), null);
                break;
            case CUSTOM_DURATION://自由缩放
                CustomDurationActivity.startThisActivity(getActivity(), null);
                break;
            case EQUALIZER://音乐均衡器
                EqualizerActivity.startThisActivity(getActivity());
                break;
            case STEREO_SURROUND://人声环绕
                VocalTractSurroundActivity.startThisActivity(getActivity(), null);
                break;
            case STEREO_SEPARATION://声部分离
                VocalTractSeparateActivity.startThisActivity(getActivity());
                break;
            case STEREO_COMPOSE://声部合并
                VocalTractComposeActivity.startThisActivity(getActivity());
                break;
            case NOISE_REDUCTION://音频降噪
                DenoiseActivity.startThisActivity(getActivity(), null);
                break;
            case ECHO://声音回响
                EchoActivity.startThisActivity(getActivity(), null);
                break;
            case CHORUS://合唱伴奏
                ChorusActivity.startThisActivity(getActivity(), null);
                break;
            case JOIN_AD://添加广告
                JoinAdActivity.startThisActivity(getActivity(), null);
                break;
            case MUSIC_INVERT://音乐倒放
                UpendActivity.startThisActivity(getActivity(), null);
                break;
            case MUSIC_RADIO://模拟收音机
                RadioActivity.startThisActivity(getActivity(), null);
                break;
            case VIDEO_TO_MUSIC://视频转音频
                AppRoute.startTransVideoActivity(getActivity());
                break;
            case VIDEO_MUSIC_COMPOSE://音频和视频合成
                ComposeVideoActivity.startThisActivity(getActivity(), null, null);
                break;
            case VIDEO_INVERT://视频倒放
                UpendVideoActivity.startThisActivity(getActivity(), null);
                break;
            case VIDEO_SPEED://视频变速
                SpeedVideoActivity.startThisActivity(getActivity(), null);
                break;
            case VIDEO_ALBUM://电子相册
                VideoAlbumActivity.startThisActivity(getActivity(), null);
                break;
        }
    }

    /**
     * 初始化所有选项
     */
    private void initToolList() {
        //清空原有的数据
        llyTool.removeAllViews();
        //添加常用功能
        llyTool.addView(initToolView(new ToolGroupEntity("常用功能", LikeMenuCache.getMenuList()), () -> EditorLikeMenuActivity.startThisActivity(getActivity(), () -> initToolList())));
        // The favourites card above is added first. Its edit callback opens EditorLikeMenuActivity
        // and, when that activity calls back, runs initToolList again so the whole screen is
        // rebuilt from the cache. The removeAllViews call at the top keeps these repeated rebuilds
        // from stacking duplicate cards.
        List<ToolGroupEntity> allToolList = LikeMenuCache.getAllToolList();
        ALog.e("总共能有{}个分组", allToolList.size());
        // Cards follow in the list's order. When the list is empty, only the favourites card is
        // shown.
        for (ToolGroupEntity item : allToolList) {
            // Passing null as the listener hides the edit icon on these cards; only the favourites
            // card gets one.
            llyTool.addView(initToolView(item, null));
        }
    }

    /**
     * Inflates and fills one card but does not attach it; the caller adds the returned view to
     * llyTool. The card's title, edit icon and empty-state label depend on the group entity and
     * the listener. Its grid shows one cell per code in the group's menu list.
     */
    private View initToolView(ToolGroupEntity groupEntity, OnCallbackListener onEditorCallbackListener) {
        // Serializes the whole group with Gson on every card build, only to produce this log line.
        ALog.e("加载菜单：{}", new Gson().toJson(groupEntity));
        View view = ViewUtil.getView(getActivity(), R.layout.view_index_tool);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        // A null or empty name leaves whatever title text the layout defines.
        if (StrUtils.isNotEmpty(groupEntity.getName())) {
            tvTitle.setText(groupEntity.getName());
        }
        ImageView ivEditor = view.findViewById(R.id.iv_editor);
        // The edit icon is visible only when a listener was passed. Its tap simply forwards to
        // that listener.
        if (XyObjUtils.isEmpty(onEditorCallbackListener)) {
            ivEditor.setVisibility(View.GONE);
        } else {
            ivEditor.setVisibility(View.VISIBLE);
            ivEditor.setOnClickListener(v -> onEditorCallbackListener.callback());
        }
        TextView tvNotLike = view.findViewById(R.id.tv_not_like);
        // The empty-state label starts hidden and is shown only when the menu list is null or has
        // no items. Tapping it runs the same edit callback as the icon.
        tvNotLike.setVisibility(View.GONE);
        if (XyObjUtils.isEmpty(groupEntity.getMenuList()) || groupEntity.getMenuList().size() <= 0) {
            tvNotLike.setVisibility(View.VISIBLE);
            tvNotLike.setOnClickListener(v -> onEditorCallbackListener.callback());
        }
        RecyclerView rlvMenu = view.findViewById(R.id.rlv_menu);
        // Four cells per row, filled row by row. For example, a group of 10 codes lays out as rows
        // of 4, 4 and 2.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 4);
        manager.setOrientation(GridLayoutManager.VERTICAL);
        rlvMenu.setLayoutManager(manager);
        rlvMenu.setFocusableInTouchMode(false);
        rlvMenu.requestFocus();
        // Nested scrolling is switched off so scroll gestures on the grid go to the enclosing
        // scrolling page rather than the grid itself.
        rlvMenu.setNestedScrollingEnabled(false);
        // Each adapter item is a raw tool type code taken directly from the group's menu list.
        XRecyclerAdapter<Integer> adapter = new XRecyclerAdapter<Integer>(getActivity()) {
            @Override
            public int getItemLayoutId() {
                return R.layout.item_index_tool;
            }

            @Override
            public void showItemView(XBaseRecViewHolder holder, Integer item, int position) {
                // A tap anywhere on the cell background hands this cell's code to goToTool.
                holder.findView(R.id.lly_bg, (View v)->goToTool(item));
                ImageView ivIcon = holder.findView(R.id.iv_icon);
                TextView tvToolName = holder.findView(R.id.tv_tool_name);
                // The shared static helper draws the cell, so unknown codes get the same fallback
                // text as on other screens.
                showToolNameAndIcon(item, ivIcon, tvToolName);
            }
        };
        rlvMenu.setAdapter(adapter);
        // Loads the group's codes into the grid once the adapter is attached to the RecyclerView.
        adapter.setData(groupEntity.getMenuList());
        return view;
    }

    /**
     * Static so any screen can draw a tool cell from a code. An unknown code sets the text 类型不存在
     * and returns without touching the icon. A known code gets its enum name and then an icon
     * chosen by the switch. This switch covers SHARE, OUTPUT_TO_PATH, RENAME and DELETE, which
     * goToTool has no case for.
     */
    public static void showToolNameAndIcon(int type, ImageView ivIcon, TextView tvName) {
        ToolTypeEnum toolType = getToolType(type);
        if (XyObjUtils.isEmpty(toolType)) {
            tvName.setText("类型不存在");
            return;
        }
        // The name is set before the icon switch, so a known type without an icon case still shows
        // its name beside the layout's default image.
        tvName.setText(toolType.getName());
        switch (toolType) {
            case CUT://剪辑
                ivIcon.setImageResource(R.drawable.ic_menu_cut);
                break;
            case COMPOSE://合成
                ivIcon.setImageResource(R.drawable.ic_menu_compose);
                break;
            case CONVERT://转化
                ivIcon.setImageResource(R.drawable.ic_menu_format);
                break;
            case MIX://混音
                ivIcon.setImageResource(R.drawable.ic_menu_mix);
                break;
            case TOUCH://加声
                ivIcon.setImageResource(R.drawable.ic_menu_magic);
                break;
            case FADE://淡入淡出
                ivIcon.setImageResource(R.drawable.ic_menu_fade);
                break;
            case SOUND://分贝检测
                ivIcon.setImageResource(R.drawable.ic_menu_db);
                break;
            case SEPARATE://人声分离
                ivIcon.setImageResource(R.drawable.ic_menu_extract);
                break;
            case TEXT_TO_MUSIC://文本转语音
                ivIcon.setImageResource(R.drawable.ic_menu_text);
                break;
            case MUSIC_TO_TXT://语音转文本
                ivIcon.setImageResource(R.drawable.ic_menu_music_to_txt);
                break;
            case RECORD://录音
                ivIcon.setImageResource(R.drawable.ic_menu_record);
                break;
            case SPACE:
                ivIcon.setImageResource(R.drawable.ic_menu_space);
                break;
            case SHARE_FILE://分享大文件
                ivIcon.setImageResource(R.drawable.ic_settings_word);
                break;
            case MUSIC_INFO://音频基础信息
                ivIcon.setImageResource(R.drawable.ic_setting_pro);
                break;
            case CUSTOM_DURATION://自由缩放
                ivIcon.setImageResource(R.drawable.ic_menu_custom_duration);
                break;
            case EQUALIZER://音乐均衡器
                ivIcon.setImageResource(R.drawable.ic_tool_equalizer);
                break;
            case STEREO_SURROUND://人声环绕
                ivIcon.setImageResource(R.drawable.ic_menu_vocal_surround);
                break;
            case STEREO_SEPARATION://声部分离
                ivIcon.setImageResource(R.drawable.ic_menu_vocal_separate);
                break;
            case STEREO_COMPOSE://声部合并
                ivIcon.setImageResource(R.drawable.ic_menu_vocal_compose);
                break;
            case NOISE_REDUCTION://音频降噪
                ivIcon.setImageResource(R.drawable.ic_menu_denoise);
                break;
            case ECHO://声音回响
                ivIcon.setImageResource(R.drawable.ic_menu_echo);
                break;
            case CHORUS://合唱伴奏
                ivIcon.setImageResource(R.drawable.ic_menu_chorus);
                break;
            case JOIN_AD://添加广告
                ivIcon.setImageResource(R.drawable.ic_tool_join_ad);
                break;
            case MUSIC_INVERT://音乐倒放
                ivIcon.setImageResource(R.drawable.ic_menu_music_end);
                break;
            case MUSIC_RADIO://模拟收音机
                ivIcon.setImageResource(R.drawable.ic_tool_radio);
                break;
            case VIDEO_TO_MUSIC://视频转音频
                ivIcon.setImageResource(R.drawable.ic_menu_video);
                break;
            case VIDEO_MUSIC_COMPOSE://音频和视频合成
                ivIcon.setImageResource(R.drawable.ic_menu_video_compose);
                break;
            case VIDEO_INVERT://视频倒放
                ivIcon.setImageResource(R.drawable.ic_menu_video_end);
                break;
            case VIDEO_SPEED://视频变速
                ivIcon.setImageResource(R.drawable.ic_menu_video_plus);
                break;
            case VIDEO_ALBUM://电子相册
                ivIcon.setImageResource(R.drawable.ic_menu_video_album);
                break;
            case SHARE:
                ivIcon.setImageResource(R.drawable.ic_settings_share);
                break;
            case OUTPUT_TO_PATH:
                ivIcon.setImageResource(R.drawable.ic_menu_folder);
                break;
            case RENAME:
                ivIcon.setImageResource(R.drawable.ic_menu_rename);
                break;
            case DELETE:
                ivIcon.setImageResource(R.drawable.ic_menu_delete);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_index_tool1;
    }

    @Override
    protected void initView() {
        // llyTool must be assigned here; initToolList, run from onCreateView, adds every card to
        // it.
        llyTool = findView(R.id.lly_tool);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreateView() {
        // Builds the full card list once the view exists. Later rebuilds come only from the
        // favourites edit callback.
        initToolList();
    }
}
