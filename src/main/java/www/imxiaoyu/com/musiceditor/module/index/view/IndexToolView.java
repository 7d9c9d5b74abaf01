/*
 * Shows a fixed tool home screen in which the activity_index_tool layout holds one tile per tool,
 * each identified by its view ID. initView registers this view as the click listener for every
 * tile. onClick maps the clicked ID to the activity it opens, and two tiles open a direction page
 * with a fixed title and web address. Unlike the grid in IndexTool1View, the tiles shown here are
 * set by the layout alone, and no cached menu or tool type code is involved.
 */
package www.imxiaoyu.com.musiceditor.module.index.view;

import android.app.Activity;
import android.view.View;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppView;
import www.imxiaoyu.com.musiceditor.core.route.AppRoute;
import www.imxiaoyu.com.musiceditor.module.direction.DirectionActivity;
import www.imxiaoyu.com.musiceditor.module.index.IndexActivity;
import www.imxiaoyu.com.musiceditor.module.share.ShareBigFileActivity;
import www.imxiaoyu.com.musiceditor.module.tool.convert.MusicManyConvertActivity;
import www.imxiaoyu.com.musiceditor.module.tool.cut.CutActivity;
import www.imxiaoyu.com.musiceditor.module.tool.db.DbActivity;
import www.imxiaoyu.com.musiceditor.module.tool.duration.CustomDurationActivity;
import www.imxiaoyu.com.musiceditor.module.tool.effect.ChorusActivity;
import www.imxiaoyu.com.musiceditor.module.tool.effect.DenoiseActivity;
import www.imxiaoyu.com.musiceditor.module.tool.effect.EchoActivity;
import www.imxiaoyu.com.musiceditor.module.tool.equalizer.EqualizerActivity;
import www.imxiaoyu.com.musiceditor.module.tool.info.MusicInfo2Activity;
import www.imxiaoyu.com.musiceditor.module.tool.separate.SeparateActivity;
import www.imxiaoyu.com.musiceditor.module.tool.tract.VocalTractComposeActivity;
import www.imxiaoyu.com.musiceditor.module.tool.tract.VocalTractSeparateActivity;
import www.imxiaoyu.com.musiceditor.module.tool.tract.VocalTractSurroundActivity;
import www.imxiaoyu.com.musiceditor.module.tool.txt.music.TxtToMusicActivity;
import www.imxiaoyu.com.musiceditor.module.tool.upend.UpendActivity;
import www.imxiaoyu.com.musiceditor.module.tool.video.ComposeVideoActivity;
import www.imxiaoyu.com.musiceditor.module.tool.video.SpeedVideoActivity;
import www.imxiaoyu.com.musiceditor.module.tool.video.UpendVideoActivity;
import www.imxiaoyu.com.musiceditor.module.tool.video.VideoAlbumActivity;

public class IndexToolView extends BaseAppView {

    private IndexActivity indexActivity;

    public IndexToolView(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        // Every tile ID wired in initView and handled in onClick has to exist in this layout, or
        // findView has no view to attach a listener to.
        return R.layout.activity_index_tool;
    }

    @Override
    protected void initView() {
        // Each call passes this as the listener, so every tile's clicks arrive in onClick. A tile
        // in the layout but not listed here never receives clicks. An ID listed here but missing
        // from onClick's switch is clickable and does nothing.
        findView(R.id.lly_cut, this);
        findView(R.id.lly_compose, this);
        findView(R.id.lly_format, this);
        findView(R.id.lly_mix, this);
        findView(R.id.lly_magic, this);
        findView(R.id.lly_fade, this);
        findView(R.id.lly_db, this);
        findView(R.id.lly_text, this);
        findView(R.id.lly_remove_vocal, this);
        findView(R.id.lly_record, this);
        findView(R.id.lly_space, this);
        findView(R.id.lly_big_file, this);
        findView(R.id.lly_info, this);
        findView(R.id.lly_ling, this);
        findView(R.id.lly_video_to_music, this);
        findView(R.id.lly_video_compose, this);
        findView(R.id.lly_video_upend, this);
        findView(R.id.lly_video_speed, this);
        findView(R.id.lly_vocal_surround, this);
        findView(R.id.lly_vocal_separate, this);
        findView(R.id.lly_vocal_compose, this);
        findView(R.id.lly_music_upend, this);
        findView(R.id.lly_echo, this);
        findView(R.id.lly_chorus, this);
        findView(R.id.lly_video_album, this);
        findView(R.id.lly_video_ling, this);
        findView(R.id.lly_denoise, this);
        findView(R.id.lly_equalizer, this);
        findView(R.id.lly_custom_duration, this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked tile's ID. The switch has no default, so any unmatched ID is
        // ignored silently.
        int id = v.getId();
        switch (id) {
            case R.id.lly_cut://剪辑
                CutActivity.startThisActivity(getActivity(), null);
                break;
            case R.id.lly_compose://合成
                AppRoute.startComposeActivity(getActivity());
                break;
            case R.id.lly_format://转化
                MusicManyConvertActivity.startThisActivity(getActivity(), null, null);
                break;
            case R.id.lly_mix://混音
                AppRoute.startMixActivity(getActivity());
                break;
            case R.id.lly_magic://加声
                // The 加声 and 淡入淡出 tiles share one audio-processing route and differ only in the
                // last argument, 3 versus 4, as in IndexTool1View.
                AppRoute.startAudioProcessingActivity(getActivity(), null, 3);
                break;
            case R.id.lly_fade://淡入淡出
                AppRoute.startAudioProcessingActivity(getActivity(), null, 4);
                break;
            case R.id.lly_db://分贝检测
                DbActivity.startThisActivity(getActivity());
                break;
            case R.id.lly_remove_vocal://人声分离
                // Most launches pass null for their extra arguments, the same values
                // IndexTool1View passes for the matching tool.
                SeparateActivity.startThisActivity(getActivity(), null);
                break;
            case R.id.lly_text://文本转语音
                TxtToMusicActivity.startThisActivity(getActivity(), null);
                break;
            case R.id.lly_record://录音
                AppRoute.startRecordingActivity(getActivity());
                break;
            case R.id.lly_space:
                AppRoute.startBlankActivity(getActivity());
                break;
            case R.id.lly_big_file://分享大文件
                ShareBigFileActivity.startThisActivity(getActivity(), null);
                break;
            case R.id.lly_info://音频基础信息
                MusicInfo2Activity.startThisActivity(getActivity(), null);
                break;
            case R.id.lly_custom_duration://自由缩放
                CustomDurationActivity.startThisActivity(getActivity(), null);
                break;
            case R.id.lly_equalizer://音乐均衡器
                EqualizerActivity.startThisActivity(getActivity());
                break;
            case R.id.lly_vocal_surround://人声环绕
                VocalTractSurroundActivity.startThisActivity(getActivity(), null);
                break;
            case R.id.lly_vocal_separate://声部分离
                VocalTractSeparateActivity.startThisActivity(getActivity());
                break;
            case R.id.lly_vocal_compose://声部合并
                VocalTractComposeActivity.startThisActivity(getActivity());
                break;
            case R.id.lly_denoise://音频降噪
                DenoiseActivity.startThisActivity(getActivity(), null);
                break;
            case R.id.lly_echo://声音回响
                EchoActivity.startThisActivity(getActivity(), null);
                break;
            case R.id.lly_chorus://合唱伴奏
                ChorusActivity.startThisActivity(getActivity(), null);
                break;
            case R.id.lly_music_upend://音乐倒放
                UpendActivity.startThisActivity(getActivity(), null);
                break;
            case R.id.lly_video_to_music://视频转音频
                AppRoute.startTransVideoActivity(getActivity());
                break;
            case R.id.lly_video_compose://音频和视频合成
                ComposeVideoActivity.startThisActivity(getActivity(), null, null);
                break;
            case R.id.lly_video_upend://视频倒放
                UpendVideoActivity.startThisActivity(getActivity(), null);
                break;
            case R.id.lly_video_speed://视频变速
                SpeedVideoActivity.startThisActivity(getActivity(), null);
                break;
            case R.id.lly_video_album://电子相册
                VideoAlbumActivity.startThisActivity(getActivity(), null);
                break;
            // The two web tiles each send a fixed page title and address. This one goes through
            // AppRoute.startDirectionActivity, while the video tile below calls
            // DirectionActivity.startThisActivity directly.
            case R.id.lly_ling://彩铃中心
                AppRoute.startDirectionActivity(getActivity(), "彩铃中心", "https://iring.diyring.cc/friend/YOUR_PARTNER_ID");
                break;
            case R.id.lly_video_ling://视频彩铃
                DirectionActivity.startThisActivity(getActivity(), "视频彩铃", "https://zt.diyring.cc/app/vrbt/#/recommend?c=YOUR_CHANNEL_ID");
                break;
        }
    }

    @Override
    protected void onCreateView() {

    }
}
