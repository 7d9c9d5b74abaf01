/*
 * Lets the user build a length in milliseconds with plus and minus buttons, shows it split into
 * minutes, seconds and milliseconds, and on confirm writes a silent MP3 of that length through
 * MusicSpaceUtils. The running total in blackValue is the only state that the click handler,
 * setValue and save share. The buttons change the total through setValue, and the confirm button
 * hands it to save. Once generation reports back, foFinish records a history entry, calls
 * IndexEvent.toMusicList and passes the new file to the optional listener.
 */
package www.imxiaoyu.com.musiceditor.module.index.popup_window;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvivel.common.base.popup.BasePopup;
import com.syvivel.common.utils.DateUtil;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.utils.MediaUtils;
import com.syvivel.tool.media.utils.ffmpeg.MusicSpaceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.impl.OnMusicListener;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.core.cache.HistoryCache;
import www.imxiaoyu.com.musiceditor.module.index.IndexEvent;
import www.imxiaoyu.com.musiceditor.module.index.entity.HistoryEntity;

/**
 * 生成空白音乐弹窗
 */
public class CreateSpacePopupWindow extends BasePopup {

    private TextView tvStartMinute, tvStartSecond, tvStartMillisecond;
    private ImageView startMinuteAddIv, startMinuteReduceIv, startSecondAddIv, startSecondReduceIv, startMilliseconAddIv, startMilliseconReduceIv;
    /**
     * Total length in milliseconds. setValue keeps it at zero or above, and save refuses to
     * generate while it is zero.
     */
    private int blackValue = 0;
    /**
     * Optional. foFinish checks it for null, so the popup works without a listener.
     */
    private OnMusicListener onMusicListener;
    public void setOnMusicListener(OnMusicListener onMusicListener) {
        this.onMusicListener = onMusicListener;
    }


    public CreateSpacePopupWindow(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_create_space;
    }

    @Override
    protected void initView() {
        tvStartMinute = findView(R.id.tv_start_minute);
        tvStartSecond = findView(R.id.tv_start_second);
        tvStartMillisecond = findView(R.id.tv_start_millisecond);

        startMinuteAddIv = findView(R.id.iv_start_minute_plus, this);
        startMinuteReduceIv = findView(R.id.iv_start_minute_reduce,this);
        startSecondAddIv = findView(R.id.iv_start_second_plus, this);
        startSecondReduceIv = findView(R.id.iv_start_second_reduce, this);
        startMilliseconAddIv = findView(R.id.iv_start_millisecond_plus, this);
        startMilliseconReduceIv = findView(R.id.iv_start_millisecond_reduce, this);

        findView(R.id.btn_left, this);
        findView(R.id.btn_right, this);
    }

    @Override
    public void onClick(View view) {
        // Each step button passes a signed change in milliseconds: 60000 for a minute, 1000 for a
        // second and 50 for the millisecond buttons.
        switch (view.getId()){
            case R.id.iv_start_minute_plus:
                setValue(1000 * 60);
                break;
            case R.id.iv_start_minute_reduce:
                setValue(-(1000 * 60));
                break;

            case R.id.iv_start_second_plus:
                setValue(1000);
                break;
            case R.id.iv_start_second_reduce:
                setValue(-1000);
                break;

            case R.id.iv_start_millisecond_plus:
                setValue(50);
                break;
            case R.id.iv_start_millisecond_reduce:
                setValue(-50);
                break;

            case R.id.btn_left:
                dismiss();
                break;
            case R.id.btn_right:
                // save comes before dismissForAlpha, so the popup closes whether save started
                // generation or returned early after its toast.
                save();
                dismissForAlpha();
                break;
            default:
                break;
        }
    }

    /**
     * 设置value 并刷新UI
     * @param time
     */
    public void setValue(int time){
        // A reduce below zero is clamped: at 30 ms, pressing the 50 ms minus button gives 0, not
        // -20.
        blackValue = blackValue + time;
        if(blackValue < 0){
            blackValue = 0;
        }
        // Minutes are not capped at 60. For example, 75250 ms splits into minute 75250/1000/60 =
        // 1, second 75250/1000%60 = 15 and millisecond 250, and each part is then formatted by
        // DateUtil.
        tvStartMinute.setText(DateUtil.int2Str2(blackValue/1000/60));
        tvStartSecond.setText(DateUtil.int2Str2(blackValue/1000%60));
        tvStartMillisecond.setText(DateUtil.int2Str3(blackValue%1000));
    }

    private void save(){
        // A zero length only shows a toast; nothing is generated and no history is written.
        if(blackValue == 0){
            ToastUtils.showToast(getActivity(), getActivity().getString(R.string.toast_111));
            return;
        }

        // The file name is built from the same minute, second and millisecond parts as the
        // display, so the same length always maps to the same path in the other-files folder.
        String savePath = MyPathConfig.getOtherPath()+"/"+getActivity().getString(R.string.btn_090)+"_"+DateUtil.int2Str2(blackValue/1000/60)+"分"+DateUtil.int2Str2(blackValue/1000%60)+getActivity().getString(R.string.btn_004)+DateUtil.int2Str3(blackValue%1000)+".mp3";

        // An earlier file of the same length is deleted first, so generating it again replaces
        // that file.
        if(MyFileUtils.isFile(savePath)){
            MyFileUtils.deleteFile(savePath);
        }
        // foFinish runs only from the generation callback. The callback's result argument is not
        // read.
        MusicSpaceUtils.getSpaceByMp3OfPopup(getActivity(), blackValue, savePath, result -> foFinish(savePath));
    }

    private void foFinish(String savePath){
        //存入操作历史记录工具
        HistoryEntity entity = new HistoryEntity();
        entity.setId(UUID.randomUUID().toString());
        // The type and its label are fixed for this kind of history entry.
        entity.setType(14);
        entity.setTypeLabel(StrUtils.get(R.string.btn_106));
        entity.setTime(DateUtil.getTimeForLong());
        List<MusicEntity> list = new ArrayList<>();
        // The output list holds the music built from the written file. The listener below gets a
        // separate initMusic call on the same path.
        list.add(MediaUtils.initMusic(savePath));
        entity.setOutputList(list);
        // The text uses the length read back from the written file, not blackValue, divided by
        // 1000 with integer division. A file of about 2.7 s is therefore described as 2 seconds.
        entity.setDescribe("生成" + MediaUtils.getDurationByPath(savePath) / 1000 +"秒空白音乐");
        HistoryCache.addHistory(getActivity(), entity);
        IndexEvent.toMusicList(5);

        if(onMusicListener != null){
            onMusicListener.onClick(MediaUtils.initMusic(savePath));
        }
    }

}
