/*
 * Result screen for a finished audio file: it shows the file's name, duration, extension, size and
 * path, and offers a preview through the shared MusicPlayHelper. startThisActivity stores the
 * MusicEntity as JSON under "music", and initData parses it back and closes the screen if the
 * result is null. The seek bar progress doubles as the playback position. start() seeks to it, the
 * position listener writes back into it, and stop() resets it to 0 through showDate. The play
 * button and the seek bar drag both toggle between pause() and start(). onDestroy pauses playback
 * and clears the listeners this screen put on the shared helper.
 */
package www.imxiaoyu.com.musiceditor.module.success;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.MusicTimeUtils;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.utils.MediaUtils;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppActivity;
import www.imxiaoyu.com.musiceditor.common.util.MusicUtil;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.common.util.ShareMusicUtils;
import www.imxiaoyu.com.musiceditor.module.index.IndexEvent;
import www.imxiaoyu.com.musiceditor.module.index.helper.MusicPlayHelper;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.MusicMenu3PopupWindow;

public class SuccessActivity extends BaseAppActivity {

    /**
     * Parsed from the intent extra, and replaced by an entity rebuilt from the new path after a
     * rename.
     */
    private MusicEntity musicEntity;

    private TextView tvName,tvInfo,tvPath;
    private Button btnPlay;
    private SeekBar sbTestPlay;
    private TextView tvTestPlay,tvTestTime;

    /**
     * 返回主页面
     */
    private void goIndex(){
        IndexEvent.goIndex();
        finish();
    }


    /**
     * 暂停
     */
    private void pause(){
        // The helper is paused only while it plays, but the button icon is refreshed in every
        // case.
        if(MusicPlayHelper.isPlay()){
            MusicPlayHelper.pause();
        }
        refurbishPlayBtn();
    }

    /**
     * 刷新播放按钮
     */
    private void refurbishPlayBtn(){
        if(MusicPlayHelper.isPlay()){
            btnPlay.setBackgroundResource(R.drawable.ic_pause_normal);
        }else{
            btnPlay.setBackgroundResource(R.drawable.ic_play_normal);
        }
    }

    /**
     * 展示数据
     */
    private void showDate() {
        // An empty name leaves the text the layout already holds.
        if(!TextUtils.isEmpty(musicEntity.getName())){
            tvName.setText(musicEntity.getName());
        }
        // Fills one line with the duration in ffmpeg style, the extension and a readable size,
        // separated by spaces.
        tvInfo.setText(StrUtils.format("{}      {}      {}",
                MusicTimeUtils.intToFfmpeg(musicEntity.getTime()),
                MyFileUtils.getPrefix(musicEntity.getPath()),
                MyFileUtils.getFileSizeName(getActivity(),musicEntity.getSize())));
        // The configured storage root inside the path is shown as "手机内存"; replaceAll treats that
        // root as a regular expression.
        tvPath.setText(musicEntity.getPath().replaceAll(MyPathConfig.getPath(),"手机内存"));
        // The code treats getTime, seek bar progress, seekTo and the position callback as the same
        // unit, so the bar maps straight onto the playback position.
        sbTestPlay.setMax(musicEntity.getTime());
        tvTestTime.setText(MusicUtil.getTimeNameByLong(3,musicEntity.getTime()));

        // Setting progress back to 0 here is how stop() and a rename rewind the preview and its
        // label.
        sbTestPlay.setProgress(0);
        tvTestPlay.setText(MusicUtil.getTimeNameByLong(3,sbTestPlay.getProgress()));
    }

    /**
     * 播放
     */
    private void start(){
        // Each start loads this file into the helper again and then seeks to the bar's progress.
        // Playback therefore resumes from the bar after a pause or a drag. The listeners are
        // registered again each time.
        if(!MusicPlayHelper.isPlay()){
            MusicPlayHelper.initMusic(musicEntity.getPath());
            MusicPlayHelper.start();
            MusicPlayHelper.seekTo(sbTestPlay.getProgress());
            MusicPlayHelper.setPlayPositionListener(position -> sbTestPlay.setProgress(position));
            MusicPlayHelper.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // When the track ends, stop() pauses, rewinds the bar to 0 and resets the
                    // button.
                    stop();
                }
            });
        }else{
            // When start() is called while audio is already playing, it works as a pause.
            MusicPlayHelper.pause();
        }
        refurbishPlayBtn();
    }

    /**
     * 停止播放
     */
    private void stop(){
        pause();
        showDate();
        refurbishPlayBtn();
    }

    /**
     * 页面跳转
     * @param context
     * @param musicEntity
     */
    public static void startThisActivity(Activity context, MusicEntity musicEntity){
        // The entity travels as JSON under the "music" key, which initData reads back.
        Intent intent=new Intent(context,SuccessActivity.class);
        intent.putExtra("music",new Gson().toJson(musicEntity));
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_success;
    }

    @Override
    protected void initData() {
        String musicJson= getIntent().getStringExtra("music");
        musicEntity=new Gson().fromJson(musicJson, MusicEntity.class);
        // A missing or unparsable extra gives a null entity; the screen then shows a toast and
        // finishes.
        if(musicEntity==null){
            ToastUtils.showToast(getActivity(),"音乐不存在");
            finish();
        }
    }

    @Override
    protected void initView() {
        tvName=findView(R.id.tv_name);
        tvInfo=findView(R.id.tv_info);
        tvPath=findView(R.id.tv_path);
        sbTestPlay=findView(R.id.sb_test_play);
        tvTestPlay=findView(R.id.tv_test_play);
        tvTestTime=findView(R.id.tv_test_time);
        btnPlay=findView(R.id.btn_play, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(MusicPlayHelper.isPlay()){
                    pause();
                }else{
                    start();
                }
            }
        });
        sbTestPlay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The elapsed label follows the bar, whether it is moved by a drag or by the
                // playback listener.
                tvTestPlay.setText(MusicUtil.getTimeNameByLong(3,sbTestPlay.getProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // A touch pauses playback so the position listener does not move the bar during
                // the drag. Releasing restarts playback from the point where the bar was dropped.
                pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                refurbishPlayBtn();
                sbTestPlay.setProgress(seekBar.getProgress());
                start();
            }
        });

        findView(R.id.tv_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareMusicUtils.shareMusic(getActivity(),musicEntity.getPath());
            }
        });

        findView(R.id.tv_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicMenu3PopupWindow musicMenuPopupWindow=new MusicMenu3PopupWindow(getActivity());
                musicMenuPopupWindow.showMusic(musicEntity);
                musicMenuPopupWindow.setOnRenameListener(new OnStringListener() {
                    @Override
                    public void callback(String path) {
                        // After a rename the entity is rebuilt from the new path, and showDate
                        // also rewinds the preview bar to 0.
                        musicEntity= MediaUtils.initMusic(path);
                        showDate();
                    }
                });
                musicMenuPopupWindow.setOnDeleteListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtils.showToast(getActivity(),"删除成功");
                        // Once the file has been deleted, this screen has nothing left to show, so
                        // it closes.
                        finish();
                    }
                });
            }
        });
    }

    @Override
    protected void onCreateActivity() {
        initTitle("制作成功");
        setTitleBack();
        setTitleRight("回到主页", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goIndex();
            }
        });
        showDate();
    }

    @Override
    public void onDestroy() {
        // The helper is static and shared, so this screen pauses it and removes both listeners.
        // Otherwise the helper would keep calling into this screen's views after it is gone.
        if(MusicPlayHelper.isPlay()){
            MusicPlayHelper.pause();
        }
        MusicPlayHelper.setPlayPositionListener(null);
        MusicPlayHelper.setOnCompletionListener(null);
        super.onDestroy();
    }
}
