/*
 * Runs a batch audio conversion screen: the user builds a list of music files, picks an output
 * format, sample rate, bit rate and channel mode, then converts the files one at a time with
 * FFmpeg. The adapter's list is the work queue. startTrans converts its head, and when FFmpeg
 * reports success the head is removed and startTrans is called again, until the list is empty. The
 * list and the chosen settings are written to TransMusicCache, and the channel mode to
 * ComposeCache, so they are restored when the screen opens again. allSize holds the batch size
 * taken at save time and drives the "n/total" progress text.
 */
package www.imxiaoyu.com.musiceditor.module.tool.batch;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvivel.common.base.adapter.RecyclerItemCallback;
import com.syvivel.common.base.adapter.XBaseRecViewHolder;
import com.syvivel.common.base.adapter.XRecyclerAdapter;
import com.syvivel.common.base.popup.MenuBottomPopupWindow;
import com.syvivel.common.base.popup.ToastPopupWindow;
import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.DateUtil;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StringUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjectUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppActivity;
import www.imxiaoyu.com.musiceditor.common.util.LanguageUtils;
import www.imxiaoyu.com.musiceditor.common.util.MusicUtil;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import com.syvivel.common.utils.OpenAppUtils;
import www.imxiaoyu.com.musiceditor.core.ad.AdUtils;
import www.imxiaoyu.com.musiceditor.core.cache.ComposeCache;
import www.imxiaoyu.com.musiceditor.core.cache.FormatCache;
import www.imxiaoyu.com.musiceditor.core.cache.HistoryCache;
import www.imxiaoyu.com.musiceditor.core.cache.TaskCache;
import www.imxiaoyu.com.musiceditor.core.cache.TransMusicCache;
import www.imxiaoyu.com.musiceditor.core.data.MediaListObserver;
import www.imxiaoyu.com.musiceditor.core.event.base.BaseEvent;
import www.imxiaoyu.com.musiceditor.core.ffmpeg.FFmpeg;
import www.imxiaoyu.com.musiceditor.core.umeng.UMengUtils;
import www.imxiaoyu.com.musiceditor.module.file.file5.File5Activity;
import www.imxiaoyu.com.musiceditor.module.file.file5.entity.File5Entity;
import www.imxiaoyu.com.musiceditor.module.index.IndexEvent;
import www.imxiaoyu.com.musiceditor.module.index.entity.HistoryEntity;
import com.syvivel.tool.media.entity.MusicEntity;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.MusicPlayPopupWindow;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.Percent2PopupWindow;
import www.imxiaoyu.com.musiceditor.module.tool.convert.popup.SelectStringPopupWindow;
import www.imxiaoyu.com.musiceditor.module.tool.info.MusicInfo2Activity;

/**
 * 批量转换
 */
public class MusicManyTransActivity extends BaseAppActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    /**
     * Holds the pending files; its data source is both what is shown and the queue startTrans
     * consumes from index 0.
     */
    private XRecyclerAdapter<MusicEntity> adapter;

    // 播放
    private MusicPlayPopupWindow musicPlayPopupWindow;

    /**
     * Besides showing the choices, tvRate, tvBit and tvTrack texts are read back during
     * conversion: tvTrack to pick the -ac flag, tvRate and tvBit for the history description.
     */
    private TextView tvFormat, tvRate, tvBit, tvShow, tvTrack;

    private SelectStringPopupWindow selectStringPopupWindow;

    private Percent2PopupWindow percent2PopupWindow;

    /**
     * Batch total set when saving starts and lowered when a bad file is removed; with the
     * remaining list size it gives the number of the file being converted.
     */
    private int allSize;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_trans;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        recyclerView = findView(R.id.recyclerView);
        tvFormat = findView(R.id.tv_format);
        tvRate = findView(R.id.tv_rate);
        tvBit = findView(R.id.tv_bit);
        tvShow = findView(R.id.tv_show);
        tvTrack = findView(R.id.tv_track);
        // 选择格式
        findView(R.id.lly_select_format, this);
        // 选择采样率
        findView(R.id.lly_select_rate, this);
        // 选择比特率
        findView(R.id.lly_select_bit, this);
        // 保存
        findView(R.id.tv_save, this);
        // 添加音乐
        findView(R.id.lly_select_music, this);
        // 声道
        findView(R.id.lly_select_track, this);

        // The channel mode comes from ComposeCache rather than TransMusicCache, so it is shared
        // with whatever else reads that key.
        tvTrack.setText(ComposeCache.getComposeTract(getActivity()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lly_select_bit:           // 选择比特率
                selectStringPopupWindow.showFormatList(StringUtils.get(R.string.toast_161), FormatCache.getMusicBit(), new OnStringListener() {
                    @Override
                    public void callback(String bit) {
                        // "0" is the stored value for "no bit rate chosen": it is shown with the
                        // btn_055 label and later turns into no -ab flag at all.
                        if (bit.equals("0")) {
                            tvBit.setText(StringUtils.get(R.string.btn_055));
                        } else {
                            tvBit.setText(bit);
                        }
                        TransMusicCache.setSelectBit(getActivity(), bit);
                    }
                });
                break;
            case R.id.lly_select_format:        // 选择格式
                List<String> formatList = new ArrayList<>();
                formatList.add("mp3");
                formatList.add("flac");
                formatList.add("aac");
                formatList.add("amr");
                formatList.add("wav");
                formatList.add("m4a");
                formatList.add("wma");
                selectStringPopupWindow.showFormatList(StringUtils.get(R.string.toast_159), formatList, new OnStringListener() {
                    @Override
                    public void callback(String format) {
                        tvFormat.setText(format);
                        TransMusicCache.setSelectFormat(getActivity(), format);
                    }
                });
                break;
            case R.id.lly_select_music:         // 添加音乐
               // Each picked path is turned into a MusicEntity, and the list is re-saved to the
               // cache so the queue survives leaving the screen.
               File5Activity.selectMusic(getActivity(), list -> {
                   for (File5Entity file5Entity: list) {
                       MusicEntity musicEntity = MusicUtil.initMusicEntity(file5Entity.getPath());
                       if (XyObjectUtils.isNotEmpty(musicEntity)) {
                           adapter.addElement(musicEntity);
                           TransMusicCache.setTransMusicList(getActivity(), adapter.getDataSource());
                           updateTvShow();
                           return;
                       }
                   }
               });
                break;
            case R.id.lly_select_rate:          // 选择采样率
                selectStringPopupWindow.showFormatList(StringUtils.get(R.string.toast_160), FormatCache.getMusicRate(), new OnStringListener() {
                    @Override
                    public void callback(String rate) {
                        try {
                            // Rates above 48000 Hz are refused for mp3 output with a popup and
                            // nothing is stored. A rate that does not parse as an integer throws,
                            // is caught, and falls through to being stored.
                            if (Integer.parseInt(rate) > 48000 && tvFormat.getText().toString().equals("mp3")) {
                                ToastPopupWindow toastPopupWindow = new ToastPopupWindow(getActivity());
                                toastPopupWindow.setContent(StringUtils.get(R.string.toast_249));
                                toastPopupWindow.show();
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Same "0" convention as the bit rate: the label is shown instead, and
                        // startTrans drops the -ar flag.
                        if (rate.equals("0")) {
                            tvRate.setText(StringUtils.get(R.string.btn_055));
                        } else {
                            tvRate.setText(rate);
                        }
                        TransMusicCache.setSelectRate(getActivity(), rate);
                    }
                });
                break;
            case R.id.lly_select_track:         // 声道
                // Three options: the btn_116 label later maps to -ac 2, btn_117 to -ac 1, and
                // btn_055 adds no channel flag. The label text itself is what gets stored and
                // compared.
                MenuBottomPopupWindow bottomPopupWindow = new MenuBottomPopupWindow(getActivity());
                bottomPopupWindow.addMenu(StringUtils.get(R.string.btn_116), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tvTrack.setText(StringUtils.get(R.string.btn_116));
                        ComposeCache.setComposeTract(getActivity(), StringUtils.get(R.string.btn_116));
                    }
                });
                bottomPopupWindow.addMenu(StringUtils.get(R.string.btn_117), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tvTrack.setText(StringUtils.get(R.string.btn_117));
                        ComposeCache.setComposeTract(getActivity(), StringUtils.get(R.string.btn_117));
                    }
                });
                bottomPopupWindow.addMenu(StringUtils.get(R.string.btn_055), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tvTrack.setText(StringUtils.get(R.string.btn_055));
                        ComposeCache.setComposeTract(getActivity(), StringUtils.get(R.string.btn_055));
                    }
                });
                bottomPopupWindow.show();
                break;
            case R.id.tv_save:                  // 保存
                if (adapter.getDataSize() <= 0) {
                    ToastUtils.showToast(getContext(), StringUtils.get(R.string.toast_162));
                    return;
                }
                // Fixes the batch total before the queue starts shrinking; progress is computed as
                // allSize minus remaining plus one.
                allSize = adapter.getDataSize();

                startTrans();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreateActivity() {
        initTitle(StringUtils.get(R.string.btn_033));
        setTitleBack();
        if (LanguageUtils.isZh()) {
            setTitleRight("格式大师", v -> {
                new OpenAppUtils().launchAppDetail(getActivity(), "com.syvivel.masterofformat", null);
                UMengUtils.onOpenTool("格式大师");
            });
        }
        musicPlayPopupWindow = new MusicPlayPopupWindow(getActivity());
        selectStringPopupWindow = new SelectStringPopupWindow(getActivity());
        initList();

        initMusicData();
        // Shows a banner ad in the rly_xm_ad container; the last argument is passed to AdUtils as
        // is.
        AdUtils.showBannerAd(getActivity(), findView(R.id.rly_xm_ad), 4);
        UMengUtils.onOpenTool("批量转换格式");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Clears the current task record from TaskCache when Back is pressed, then lets the
            // normal back handling run.
            TaskCache.removeTask(getActivity());
        }
        return super.onKeyDown(keyCode, event);
    }



    /**
     * 初始化列表
     */
    private void initList() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new XRecyclerAdapter<MusicEntity>(getActivity()) {
            @Override
            public int getItemLayoutId() {
                return R.layout.item_trans_music;
            }

            @Override
            public void showItemView(XBaseRecViewHolder holder, MusicEntity entity, int position) {
                // Takes the extension after the last dot for display. With no dot, lastIndexOf
                // gives -1 and the whole path is shown.
                String format = entity.getPath().substring(entity.getPath().lastIndexOf(".") + 1);
                TextView tvTitle = holder.findView(R.id.tv_title);
                TextView tvContent = holder.findView(R.id.tv_content);
                holder.findView(R.id.rly_play, this);
                holder.findView(R.id.lly_info, this);
                holder.findView(R.id.rly_remove, this);

                tvTitle.setText(entity.getName() + "");
                tvContent.setText(StringUtils.get(R.string.btn_084) + ":" + DateUtil.long2String(entity.getTime(), "mm:ss")
                + "      " + StringUtils.get(R.string.btn_085) + ":" + format + "      " + StringUtils.get(R.string.btn_086) + ":" + MyFileUtils.getFileSizeName(getActivity(), entity.getSize()));

                // 点击播放这首歌
                holder.findView(R.id.lly_bg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the row plays through the shared popup, passing the whole list
                        // so the player gets the other queued files too.
                        musicPlayPopupWindow.playByEntity(entity.getPath(), adapter.getDataSource());
                    }
                }, new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Returning true consumes the long press so it triggers nothing else.
                        return true;
                    }
                });
            }
        };
        adapter.setRecItemClick(new RecyclerItemCallback<MusicEntity>() {
            @Override
            public void onItemClick(View view, MusicEntity entity, int position) {
                super.onItemClick(view, entity, position);
                switch (view.getId()) {
                    case R.id.rly_play:     // 播放
                        // The play button makes a fresh MusicPlayPopupWindow on each tap instead
                        // of reusing the shared one.
                        new MusicPlayPopupWindow(getActivity()).playByEntity(entity.getPath(), adapter.getDataSource());
                        break;
                    case R.id.lly_info:     // 属性
                        MusicInfo2Activity.startThisActivity(getActivity(), entity);
                        break;
                    case R.id.rly_remove:   // 移除
                        // Removing by position and then re-saving keeps the cached queue the same
                        // as what is shown.
                        adapter.removeElement(position);
                        TransMusicCache.setTransMusicList(getActivity(), adapter.getDataSource());
                        updateTvShow();
                        break;
                }
            }
        });
        recyclerView.setAdapter(adapter);
        updateTvShow();
    }

    /**
     * Restores the saved settings and queue first, then appends any entities passed in the Intent,
     * so opened files are added after earlier unfinished ones with no duplicate check.
     */
    private void initMusicData() {
        tvFormat.setText(TransMusicCache.getSelectFormat(getActivity()));

        String rateStr = TransMusicCache.getSelectRate(getActivity());
        if (rateStr.equals("0")) {
            tvRate.setText(StringUtils.get(R.string.btn_055));
        } else {
            tvRate.setText(rateStr);
        }
        String bitStr = TransMusicCache.getSelectBit(getActivity());
        if (bitStr.equals("0")) {
            tvBit.setText(StringUtils.get(R.string.btn_055));
        } else {
            tvBit.setText(bitStr);
        }
        adapter.setData(TransMusicCache.getTransMusicList(getActivity()));



        Gson gson = new Gson();
        String musicStr = getIntent().getStringExtra("music");
        String musicListStr = getIntent().getStringExtra("music_list");
        // Gson returns null both for a missing extra and for the "null" text written when
        // startThisActivity got a null argument, so these checks cover either case.
        MusicEntity musicEntity = gson.fromJson(musicStr, MusicEntity.class);
        if (musicEntity != null) {
            adapter.addElement(musicEntity);
        }
        List<MusicEntity> musicEntityList = gson.fromJson(musicListStr, new TypeToken<List<MusicEntity>>(){}.getType());
        if (musicEntityList != null) {
            adapter.addData(musicEntityList);
        }
        // Saving right away makes the appended Intent entries part of the cached queue.
        TransMusicCache.setTransMusicList(getActivity(), adapter.getDataSource());

        updateTvShow();
    }

    @Override
    public void onMainEvent(int type, Object object) {
        // Any EVENT_GO_INDEX event closes this screen.
        if (type == BaseEvent.EVENT_GO_INDEX) {
            finish();
        }
    }

    /**
     * Entities go through the Intent as JSON strings under the "music" and "music_list" keys that
     * initMusicData reads.
     */
    public static void startThisActivity(Activity activity, MusicEntity entity, List<MusicEntity> list) {
        Intent intent = new Intent(activity, MusicManyTransActivity.class);
        Gson gson = new Gson();
        intent.putExtra("music", gson.toJson(entity));
        intent.putExtra("music_list", gson.toJson(list));
        activity.startActivity(intent);
    }

    /**
     * 更新空列表后显示的内容
     */
    private void updateTvShow() {
        if (adapter.getDataSize() <= 0) {
            tvShow.setVisibility(View.VISIBLE);
        } else {
            tvShow.setVisibility(View.GONE);
        }
    }

    /**
     * Entry point for each conversion step. It first checks every queued file, then either
     * finishes the batch when the queue is empty or converts the head item and relies on onFinish
     * to call it again.
     */
    public void startTrans() {
        for (int i = 0; i < adapter.getDataSize(); i++) {
            final MusicEntity entity = adapter.getDataSource().get(i);
            // A file counts as bad if it is not a regular file or has zero length; checking runs
            // in list order and stops at the first failure, before any conversion starts.
            if (!MyFileUtils.isFile(entity.getPath()) || new File(entity.getPath()).length() <= 0) {
                ToastPopupWindow window = new ToastPopupWindow(getActivity());
                window.setContent("音乐错误", StringUtils.format("您的第{}首音乐《{}》源文件不存在，请点击下方的'移除并重试'按钮，移除错误音乐并再次转换。", i + 1, entity.getName()));
                int finalI = i;
                // Removes only the bad item and checks the list again from the start. allSize
                // drops by one with it.
                window.setOnClickRightListener("移除并重试", v -> {
                    adapter.removeElement(finalI);
                    allSize--;
                    TransMusicCache.setTransMusicList(getActivity(), adapter.getDataSource());
                    updateTvShow();
                    startTrans();
                });
                window.show();
                return;
            }
        }

        // Created lazily once and reused by every later call, so the progress popup stays open
        // across files.
        if (percent2PopupWindow == null) {
            percent2PopupWindow = new Percent2PopupWindow(getActivity());
        }

        // 全部转换完成
        if (adapter.getDataSize() <= 0) {
            ToastPopupWindow window = new ToastPopupWindow(getActivity());
            window.setContent(StringUtils.get(R.string.toast_163));
            window.setOnClickRightListener(StringUtils.get(R.string.btn_068), new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    IndexEvent.toMusicList(3);
                    finish();
                }
            });
            IndexEvent.toMusicList(6);
            IndexEvent.toMusicList(3);
            window.showForAlpha();
            // Closes the progress popup that may still be open from the last file.
            percent2PopupWindow.dismiss();
            return;
        }

        // Settings are read back from the cache, not the views. The "0" sentinel becomes null
        // here, so no flag is added for that setting.
        String formatName = TransMusicCache.getSelectFormat(getActivity());
        String rate = TransMusicCache.getSelectRate(getActivity());
        if (rate.equals("0")) {
            rate = null;
        }
        String bit = TransMusicCache.getSelectBit(getActivity());
        if (bit.equals("0")) {
            bit = null;
        }
        // 原始音频地址
        String path = adapter.getDataSource().get(0).getPath();
        // 原始文件名称
        String fName = new File(path).getName();
        // 去掉后缀
        if (fName.lastIndexOf(".") != -1) {
            fName = fName.substring(0, fName.lastIndexOf("."));
        }
        // 输出的音频名称
        String output = MyPathConfig.getConvertPath() + "/" + fName + "." + formatName;
        output = output.replaceAll(" ", "");
        // 如果存在相同音频名称的文件，则在后面添加序号
        int i = 1;
        // If "song.mp3" exists, tries "song(1).mp3", then "song(2).mp3", until a free name is
        // found. These numbered names are built from fName as it stands.
        while (MyFileUtils.isFile(output)) {
            output = MyPathConfig.getConvertPath() + "/" + fName + "(" + i + ")" + "." + formatName;
            i++;
        }

        // 操作指令
        String command = "ffmpeg" + "!!-i!!" + path;
        if (bit != null) {  // 比特率
            // The stored bit rate is a bare number, and "k" is appended to make FFmpeg's kilobit
            // form.
            command = command + "!!-ab!!" + bit + "k";
        }
        if (rate != null) { // 采样率
            command = command + "!!-ar!!" + rate;
        }
        String tract = tvTrack.getText().toString();
        if (tract.equals(StringUtils.get(R.string.btn_116))) {       // 立体声
            command = command + "!!-ac!!" + 2;
        }
        if (tract.equals(StringUtils.get(R.string.btn_117))) {       // 单声道
            command = command + "!!-ac!!" + 1;
        }

        // Ogg output gets the Vorbis codec. The format picker offers no "ogg", so this applies
        // only if that value is stored some other way.
        if (output.endsWith(".ogg")) {  // ogg体系保存
            command = command + "!!" + "-acodec" + "!!" + "libvorbis" + "!!";
        }


        // 结尾增加 输出文件地址
        command = command + "!!" + "-y" + "!!" + output;

        if (output.endsWith(".amr")) {  // 增加单声道和其他
            // AMR replaces the whole command with fixed 12.2k bit rate, 8000 Hz and mono. The
            // user's rate, bit and channel choices are ignored, and no -y is passed.
            command = "ffmpeg" + "!!-i!!" + path + "!!-ab!!12.2k!!-ar!!8000!!-ac!!1!!" + output;
        }

        ALog.e("转换格式:" + command);
        // Example: allSize 5 with 3 files left shows "(3/5)".
        percent2PopupWindow.setToastTxt(StringUtils.get(R.string.toast_164) + "（" + (allSize - adapter.getDataSize() + 1) + "/" + allSize + "）");
        if (!percent2PopupWindow.isShowing()) {
            percent2PopupWindow.show();
        }

        // Marks a conversion as running; onFinish and onError reset it to false, onCancel leaves
        // it unchanged.
        TransMusicCache.setFirstTransState(getActivity(), true);
        String[] cmd = command.split("!!");


        String finalOutput = output;
        // The source duration divided by 1000 is passed to FFmpeg.runCmd along with the split
        // arguments; the listener below receives the outcome.
        FFmpeg.runCmd(MusicManyTransActivity.this.getActivity(), cmd, MusicUtil.getDurationByPath(path) / 1000, new OnFFmpegRunListener() {
            @Override
            public void beforeStart() {
            }

            @Override
            public void beforeStop() {

            }

            @Override
            public void onCancel() {
                ALog.e("任务取消");
            }

            @Override
            public void onError(String message) {
                // On failure the queue is left as it is, so the failed file stays at the head and
                // saving again retries from it.
                TransMusicCache.setFirstTransState(getActivity(), false);
                ToastUtils.showToast(getActivity(), StringUtils.get(R.string.common_toast_001));
                percent2PopupWindow.dismiss();
            }

            @Override
            public void onFinish() {
                // 更新多媒体，添加日期，保存到历史记录中
                MediaListObserver.updateMusic(File5Entity.initByFile(finalOutput));
                HistoryEntity historyEntity = new HistoryEntity();
                historyEntity.setId(UUID.randomUUID().toString());
                // History type 3 with a fixed label; the input is queue item 0, which is still the
                // converted source because removal happens afterwards.
                historyEntity.setType(3);
                historyEntity.setTypeLabel("格式转换");
                historyEntity.setTime(DateUtil.getTimeForLong());
                List<MusicEntity> outputList = new ArrayList<>();
                outputList.add(MusicUtil.initMusicEntity(finalOutput));
                historyEntity.setOutputList(outputList);
                List<MusicEntity> inputList = new ArrayList<>();
                inputList.add(adapter.getDataSource().get(0));
                historyEntity.setInputList(inputList);
                String text = "";
                // The description takes the source and output extensions from the paths, and the
                // rate and bit from their labels as displayed, so "0" settings appear as the
                // btn_055 text.
                text = text + "原始格式：" + MyFileUtils.getPrefix(adapter.getDataSource().get(0).getPath()) + ";";
                text = text + "\n目标格式：" + MyFileUtils.getPrefix(finalOutput) + ";";
                text = text + "\n采样率：" + tvRate.getText() + ";";
                text = text + "\n比特率：" + tvBit.getText() + ";";
                historyEntity.setDescribe(text);
                HistoryCache.addHistory(getActivity(), historyEntity);
                TransMusicCache.setFirstTransState(getActivity(), false);
                // Taking the finished head off the queue and calling startTrans moves on to the
                // next file, or to the completion dialog if none are left.
                adapter.removeElement(0);
                startTrans();

                // Runs after startTrans has returned, which only starts the next conversion, so
                // the re-saved queue no longer has the finished file.
                TransMusicCache.setTransMusicList(getActivity(), adapter.getDataSource());
                updateTvShow();
            }

            @Override
            public void progress(int progress, int currentTime) {
                // Updates the popup with the file's position in the batch, its total, and the
                // progress and current time that FFmpeg reports.
                percent2PopupWindow.setPercent(allSize - adapter.getDataSize() + 1, allSize, progress, currentTime);
            }
        });

    }
}
