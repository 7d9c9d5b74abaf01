/*
 * Runs the mixing screen's content. It shows a list of tracks, each with a drag bar that sets its
 * start offset in milliseconds, and a seek bar with play and pause buttons that preview all tracks
 * together through ManyMusicPlayHelper. Further actions add a picked file or a track from
 * CreateSpacePopupWindow, convert every track to MP3, or render the mix. Tracks live in the
 * adapter and offsets in startTimeList, two lists matched by index that are loaded from and
 * written back to MixCache. Saving checks the inputs and picks a free output name. It then runs
 * FFmpeg with a filter that delays each input by its offset and mixes them into one file.
 */
package www.imxiaoyu.com.musiceditor.module.tool.mix;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.syvivel.common.base.adapter.XBaseRecViewHolder;
import com.syvivel.common.base.adapter.XRecyclerAdapter;
import com.syvivel.common.base.popup.EditorPopupWindow;
import com.syvivel.common.base.popup.ToastPopupWindow;
import com.syvivel.common.impl.OnIntListener;
import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StringUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjectUtils;
import com.syvivel.common.widget.DragBar;
import com.syvivel.ffmpeg.entity.FFmpegCmdEntity;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;

import java.util.ArrayList;
import java.util.List;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppView;
import www.imxiaoyu.com.musiceditor.common.impl.OnPlayPositionListener;
import www.imxiaoyu.com.musiceditor.common.util.MusicUtil;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.core.ad.AdUtils;
import www.imxiaoyu.com.musiceditor.core.cache.MixCache;
import www.imxiaoyu.com.musiceditor.core.cache.TaskCache;
import www.imxiaoyu.com.musiceditor.core.ffmpeg.FFmpeg;
import www.imxiaoyu.com.musiceditor.core.umeng.UMengUtils;
import www.imxiaoyu.com.musiceditor.module.file.file5.File5Activity;
import www.imxiaoyu.com.musiceditor.module.file.file5.entity.File5Entity;
import www.imxiaoyu.com.musiceditor.module.index.adapter.MixMusicAdapter;
import com.syvivel.tool.media.entity.MusicEntity;
import www.imxiaoyu.com.musiceditor.module.index.helper.AutoFormatHelper;
import www.imxiaoyu.com.musiceditor.module.index.helper.AutoNameHelper;
import www.imxiaoyu.com.musiceditor.module.index.helper.ManyMusicPlayHelper;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.CreateSpacePopupWindow;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.MusicPlayPopupWindow;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.Percent2PopupWindow;
import www.imxiaoyu.com.musiceditor.module.tool.info.MusicInfo2Activity;

public class MixView extends BaseAppView {
    private MixActivity mixActivity;
    private TextView tvShow;
    private TextView tvPlay;
    private TextView tvAll;
    private SeekBar sbPlay;
    private Button btnPlay;
    private Button btnPause;

    private RecyclerView recyclerView;
    private XRecyclerAdapter<MusicEntity> adapter;
    /**
     * Start offsets in milliseconds; entry i belongs to track i. The list may be null or short
     * when loaded, and row binding pads it with zeros. It is public because MixActivity saves it
     * on finish.
     */
    public List<Integer> startTimeList;

    private EditorPopupWindow editorPopupWindow;
    private Percent2PopupWindow percent2PopupWindow;

    public MixView(Activity activity, View rootView){
        super(activity,rootView);
        // The cast requires that this view is always created by a MixActivity.
        mixActivity = ((MixActivity)getActivity());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mix;
    }

    @Override
    protected void initView() {
        tvShow = findView(R.id.tv_show);
        recyclerView = findView(R.id.recyclerView);

        findView(R.id.lly_select_music,this);
        findView(R.id.tv_save,this);
        findView(R.id.tv_batch_trans,this);
        findView(R.id.tv_space,this);

        tvPlay = findView(R.id.tv_play);
        tvAll = findView(R.id.tv_all);
        sbPlay = findView(R.id.sb_play);
        btnPlay = findView(R.id.btn_play,this);
        btnPause = findView(R.id.btn_pause,this);

        sbPlay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean isUser) {
                // The time label follows the bar whether playback or the user moved it.
                tvPlay.setText(MusicUtil.getTimeNameByLong(3,sbPlay.getProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Playback is paused while the thumb is dragged; the play button then resumes from
                // the bar's new position.
                pauseMusic();

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    @Override
    protected void onCreateView() {
        AdUtils.showBannerAd(getActivity(),findView(R.id.rly_xm_ad),8);
        initList();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.lly_select_music:
                // Only the first selected file that yields a MusicEntity is added; the break skips
                // the rest of the selection.
                File5Activity.selectMusic(getActivity(), list -> {
                    for (File5Entity file5:list){
                        MusicEntity entity = MusicUtil.initMusicEntity(file5.getPath());
                        if(XyObjectUtils.isNotEmpty(entity)){
                            addMusic(entity);
                            break;
                        }
                    }
                });
                break;
            case R.id.tv_save:
                doSave(null);
                break;
            case R.id.tv_batch_trans:
                transList();
                break;
            case R.id.tv_space:
                CreateSpacePopupWindow window = new CreateSpacePopupWindow(getActivity());
                window.setOnMusicListener(entity -> {
                    if(entity!=null){
                        addMusic(entity);
                    }
                });
                window.showForAlpha();
                break;
            case R.id.btn_play:
                playMusic(sbPlay.getProgress());
                break;
            case R.id.btn_pause:
                pauseMusic();
                break;
        }

    }

    private void initList(){
        //初始化时间数据，
        startTimeList = MixCache.getMixTime(getActivity());
        ALog.e("时间："+new Gson().toJson(startTimeList));

        adapter = new MixMusicAdapter(getActivity());
        // This inline adapter binds each row's name, offset label and drag bar, and handles its
        // remove and play actions.
        adapter = new XRecyclerAdapter<MusicEntity>(getActivity()){

            @Override
            public int getItemLayoutId() {
                return R.layout.item_index_mix;
            }

            @Override
            public void showItemView(XBaseRecViewHolder holder, final MusicEntity entity, final int position) {
                //先把时间数据处理好
                if(startTimeList==null){
                    startTimeList = new ArrayList<>();
                }
                // Pads with 0 until the index exists. For example, size 2 and position 3 add two
                // zeros, giving size 4.
                while (startTimeList.size()-1<position){
                    startTimeList.add(0);
                }

                final TextView view = holder.findView(R.id.name_tv);
                final TextView musicAnchorTv = holder.findView(R.id.anchor_tv);
                final DragBar dbMusic = holder.findView(R.id.db_music);

                holder.findView(R.id.btn_more, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The offset and the track are removed at the same index to keep both
                        // lists aligned.
                        startTimeList.remove(position);
                        adapter.removeElement(position);

                        //重新计算，把最长的一首的开始时间设为0
                        if(adapter.getDataSize()>0){
                            // Resets the offset of the longest remaining track to 0. For example,
                            // lengths 30000, 90000 and 45000 give max_index 1. With a tie, the
                            // first such track wins because the comparison is strict.
                            int max = 0;
                            int max_index = 0;
                            for (int i=0;i<adapter.getDataSize();i++){
                                if(adapter.getDataSource().get(i).getTime()>max){
                                    max = adapter.getDataSource().get(i).getTime();
                                    max_index = i;
                                }
                            }
                            ALog.e("最长的："+max_index);
                            startTimeList.set(max_index,0);

                            MixCache.setMixTime(getActivity(),startTimeList);
                            // Rebinding gives every drag bar the new maximum length and saves the
                            // lists through getMaxTime.
                            notifyDataSetChanged();
                        }else{
                            // No row is left to bind, so the empty state is saved here directly.
                            MixCache.setMix(getActivity(),getMusicList());
                            MixCache.setMixTime(getActivity(),startTimeList);
                        }
                        updateTvShow();


                    }
                });

                holder.findView(R.id.rly_play, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MusicPlayPopupWindow window = new MusicPlayPopupWindow(getActivity());
                        // Plays only this row's file in a popup, with the whole list passed along.
                        window.playByEntity(entity.getPath(),getDataSource());
                    }
                });

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MusicInfo2Activity.startThisActivity(getActivity(),entity);
                    }
                });

                if(startTimeList.size()-1<position){
                    ToastUtils.showToast(getActivity(), StringUtils.get(R.string.common_toast_001));
                    return;
                }

                view.setText(""+entity.getName());
                musicAnchorTv.setText(StringUtils.get(R.string.toast_174)+"："
                        +MusicUtil.getTimeNameByLong(3,startTimeList.get(position))+"        "+StringUtils.get(R.string.btn_084)+":"
                        +MusicUtil.getTimeNameByLong(3,entity.getTime()));

                // getMaxTime also sets the seek bar range and total label and saves both lists, so
                // every row bind persists the current state.
                dbMusic.setMaxTime(getMaxTime());
                dbMusic.setMusicTime(entity.getTime());
                // The start is set from the view's message queue, after the max time and track
                // length above are applied.
                dbMusic.post(new Runnable() {
                    @Override
                    public void run() {
                        dbMusic.setStartTime(startTimeList.get(position));
                    }
                });
                dbMusic.setOnStartTimeListener(new OnIntListener() {
                    @Override
                    public void callback(int i) {
                        // A drag writes the offset straight into the shared list; it is stored by
                        // the next getMaxTime call or by finish.
                        startTimeList.set(position,i);
                        musicAnchorTv.setText(StringUtils.get(R.string.toast_174)+"："
                                +MusicUtil.getTimeNameByLong(3,startTimeList.get(position))+"        "+StringUtils.get(R.string.btn_084)+":"
                                +MusicUtil.getTimeNameByLong(3,entity.getTime()));
                    }
                });
            }
        };
        recyclerView.setLayoutManager(new GridLayoutManager(
                getActivity(), 1));
        recyclerView.setAdapter(adapter);
        // Reads the cached tracks, including any MixActivity appended from its Intent.
        List<MusicEntity> list = MixCache.getMix(getActivity());
        adapter.setData(list);

        updateTvShow();
    }

    /**
     * Adding a track does not touch startTimeList; its offset becomes 0 when the row is bound and
     * the list is padded.
     */
    public void addMusic(MusicEntity entity){
        adapter.addElement(entity);
        updateTvShow();
    }

    private void updateTvShow(){
        // The hint view is shown only when the list has no tracks.
        if(adapter.getDataSize()<=0){
            tvShow.setVisibility(View.VISIBLE);
        }else{
            tvShow.setVisibility(View.GONE);
        }
    }

    public List<MusicEntity> getMusicList(){
        return adapter.getDataSource();
    }

    /**
     * Returns the length of the longest track, ignoring offsets, or 0 for an empty list. It also
     * sets the seek bar range and total label and saves tracks and offsets to MixCache.
     */
    public int getMaxTime() {
        int max_time = 0;
        for (int i = 0; i < adapter.getDataSource().size(); i++) {
            if (max_time < adapter.getDataSource().get(i).getTime()) {
                max_time = adapter.getDataSource().get(i).getTime();
            }
        }
        sbPlay.setMax(max_time);
        tvAll.setText(MusicUtil.getTimeNameByLong(3,max_time));
        MixCache.setMix(getActivity(),getMusicList());
        MixCache.setMixTime(getActivity(),startTimeList);
        return max_time;
    }

    /**
     * 播放音乐
     */
    public void playMusic(int progress){
        // Called for its side effects, so the seek bar range and cache match the current list
        // before playback.
        getMaxTime();
        // The helper gets both index-matched lists; seekTo then moves it to the bar's position in
        // milliseconds.
        ManyMusicPlayHelper.initMusic(adapter.getDataSource(),startTimeList);
        ManyMusicPlayHelper.seekTo(progress);
        ManyMusicPlayHelper.start();
        ManyMusicPlayHelper.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // At the end the player is stopped and the bar returns to the start, so the next
                // play begins at 0.
                ManyMusicPlayHelper.stop();
                sbPlay.setProgress(0);
                updatePlayStatus();
            }
        });
        ManyMusicPlayHelper.setPlayPositionListener(new OnPlayPositionListener() {
            @Override
            public void position(int progress) {
                // The bar is driven by the helper's own position rather than the callback
                // argument.
                sbPlay.setProgress(ManyMusicPlayHelper.getPosition());
            }
        });

        updatePlayStatus();
    }

    /**
     * 暂停音乐
     */
    public void pauseMusic(){
        ManyMusicPlayHelper.pause();
        updatePlayStatus();
    }

    /**
     * 更新播放状态按钮
     */
    private void updatePlayStatus(){
        // Only one of the two buttons is visible at a time, depending on whether the helper
        // reports playback.
        if(ManyMusicPlayHelper.isPlay()){
            btnPause.setVisibility(View.VISIBLE);
            btnPlay.setVisibility(View.GONE);
        }else{
            btnPause.setVisibility(View.GONE);
            btnPlay.setVisibility(View.VISIBLE);
        }
    }


    /**
     * A null path means a name must still be generated; every later step re-enters this method
     * with the chosen path.
     */
    private void doSave(String output_path) {
        // Mixing needs at least two tracks.
        if(adapter.getDataSource().size()<2){
            ToastUtils.showToast(getActivity(),getString(R.string.toast_091));
            return;
        }

        for (int i=0;i<adapter.getDataSize();i++){
            MusicEntity entity = adapter.getDataSource().get(i);
            // Stops at the first missing source file. The popup's remove-and-retry removes that
            // track and its offset, then calls doSave again with the same path.
            if(MyFileUtils.isFile(entity.getPath())==false){
                final int index = i;

                ToastPopupWindow window = new ToastPopupWindow(getActivity());
                window.setContent("音乐错误",
                        StringUtils.format("您的第{}首音乐《{}》源文件不存在，请点击下方的'移除并重试'按钮，移除错误音乐并再次处理。",i+1,entity.getName())
                );
                window.setOnClickRightListener("移除并重试", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(startTimeList!=null&&index<startTimeList.size()){
                            startTimeList.remove(index);
                        }
                        adapter.removeElement(index);
                        doSave(output_path);
                    }
                });
                window.show();

                return;
            }
        }

        // Name generation is asynchronous; its callback re-enters doSave with the chosen path, so
        // this call returns here.
        if(output_path==null){
            AutoNameHelper helper = new AutoNameHelper(getActivity());
            helper.getAutoName(MyPathConfig.getOtherPath(),
                    StringUtils.get(R.string.btn_026)+"_",
                    adapter.getDataSource().get(0).getName(), "mp3", new OnStringListener() {
                        @Override
                        public void callback(String output) {
                            doSave(output);
                        }
                    });
            return;
        }

        //如果文件已存在
        if(MyFileUtils.isFile(output_path)){
            ToastUtils.showToast(getActivity(),StringUtils.get(R.string.toast_153));
            doSave(null);
            return;
        }

        UMengUtils.onTask("混音-开始");
        // The task entry added here is removed in the finish, error and cancel callbacks of
        // mixMusicByList.
        TaskCache.addTask(getActivity(),"混音");

        ALog.e("开始混音");
        percent2PopupWindow = new Percent2PopupWindow(getActivity());
        percent2PopupWindow.setToastTxt(StringUtils.get(R.string.toast_044));
        percent2PopupWindow.show();
        mixMusicByList(output_path);
    }


    private void mixMusicByList(final String output_path) {
        // Arguments are joined with "!!" and split into an array, so each file path stays one
        // argument even if it contains spaces.
        String command ="ffmpeg";
        for(MusicEntity musicEntity : adapter.getDataSource()){
            command +="!!-i!!"+musicEntity.getPath();
        }
        command += "!!-filter_complex!!";

        int all_end_time = 0;
        for(int i=0;i<adapter.getDataSource().size();i++){
            int start_time = startTimeList.get(i);
            // all_end_time is the latest offset plus length. For example, a 60000 ms track
            // starting at 5000 ends at 65000.
            if(adapter.getDataSource().get(i).getTime()+start_time>all_end_time){
                all_end_time = adapter.getDataSource().get(i).getTime()+start_time;
            }

            // adelay delays the first two channels by the offset in milliseconds. For i=1 and
            // offset 2500 this adds "[1:a]adelay=2500|2500[A14];".
            command +="["+i+":a]adelay="+start_time+"|"+start_time+"[A"+i+"4];";
        }

        for (int i=0;i<adapter.getDataSource().size();i++){
            command +="[A"+i+"4]";
        }

        // amix takes every delayed label, and duration=longest makes the output last until the
        // latest input ends.
        command += "amix=inputs="+adapter.getDataSource().size()+":duration=longest";
        // -y lets FFmpeg overwrite, though doSave has already avoided existing names.
        command +="!!-y!!"+output_path;

        // Progress is measured against the latest track end (offset plus length), converted from
        // milliseconds to whole seconds. For example, 95300 becomes 95.
        FFmpeg.runCmd(getActivity(), command.split("!!"),all_end_time/1000, new OnFFmpegRunListener() {
            @Override
            public void beforeStart() {

            }

            @Override
            public void onFinish() {
                percent2PopupWindow.dismiss();

                AutoFormatHelper helper = new AutoFormatHelper(getActivity());
                helper.autoFormat(StringUtils.get(R.string.btn_026), output_path, output_path);

                UMengUtils.onTask("混音-成功");
                // The task entry is cleared on success, as it is in the error and cancel
                // callbacks.
                TaskCache.removeTask(getActivity());
            }

            @Override
            public void onError(String log) {
                percent2PopupWindow.dismiss();
                ToastUtils.showToast(getActivity(),getString(R.string.toast_082));

                UMengUtils.onTask("混音-失败");
                TaskCache.removeTask(getActivity());
            }

            @Override
            public void onCancel() {
                percent2PopupWindow.dismiss();
                TaskCache.removeTask(getActivity());
                ALog.e("任务取消");
            }

            @Override
            public void beforeStop() {

            }

            @Override
            public void progress(int timems, int all_time_ms) {
                percent2PopupWindow.setPercent(timems,all_time_ms);
            }
        });
    }

    /**
     * 批量转换处理
     */
    private void transList(){
        // An empty list has nothing to convert.
        if (adapter.getDataSize() <= 0) {
            return;
        }

        UMengUtils.onOpenTool("混音-格式化");

        List<FFmpegCmdEntity> cmd = new ArrayList<>();
        final List<String> outputList = new ArrayList<>();
        for (int i = 0; i < adapter.getDataSize(); i++) {
            String name = adapter.getDataSource().get(i).getName();
            // Picks a free name in the convert folder. If song.mp3 exists it tries song(1).mp3,
            // then song(2).mp3, and so on.
            String output_path = MyPathConfig.getConvertPath() + "/" + name + ".mp3";
            int count = 1;
            while (MyFileUtils.isFile(output_path) == true) {
                output_path = MyPathConfig.getConvertPath() + "/" + name + "(" + (count++) + ").mp3";
            }
            outputList.add(output_path);
            // Re-encodes each track at 320k, 44100 Hz and two channels.
            String command = "ffmpeg!!-i!!" + adapter.getDataSource().get(i).getPath() + "!!-ab!!320k!!-ar!!44100!!-ac!!2!!" + output_path;
            // Each command carries its track length in whole seconds for progress, e.g. 95300 ms
            // gives 95.
            cmd.add(new FFmpegCmdEntity(command.split("!!"),adapter.getDataSource().get(i).getTime()/1000));
        }

        final Percent2PopupWindow percent2PopupWindow = new Percent2PopupWindow(getActivity());
        percent2PopupWindow.setToastTxt(StringUtils.get(R.string.toast_044));
        percent2PopupWindow.showForAlpha();

        FFmpeg.runCmdList(getActivity(), cmd, new OnFFmpegRunListener() {
            @Override
            public void beforeStart() {

            }

            @Override
            public void onFinish() {
                percent2PopupWindow.dismiss();

                ToastUtils.showToast(getActivity(), StringUtils.get(R.string.toast_165));

                List<MusicEntity> resultList = new ArrayList<>();

                for (int i = 0; i < outputList.size(); i++) {
                    // outputList follows track order, so converted file i replaces track i.
                    resultList.add(MusicUtil.initMusicEntity(outputList.get(i)));
                }
                // The converted files replace the cached list, and initList rebuilds the adapter.
                // Offsets reload from MixCache by index, so each converted track keeps the offset
                // last saved for its position.
                MixCache.setMix(getActivity(),resultList);
                initList();
            }

            @Override
            public void onError(String log) {
                // On error the popup closes and the track list is left unchanged.
                percent2PopupWindow.dismiss();
            }

            @Override
            public void onCancel() {
                ALog.e("任务取消");
            }

            @Override
            public void beforeStop() {

            }

            @Override
            public void progress(int timems, int all_time_ms) {
                percent2PopupWindow.setPercent(timems, all_time_ms);
            }
        });
    }
}
