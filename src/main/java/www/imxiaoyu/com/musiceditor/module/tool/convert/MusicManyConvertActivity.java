/*
 * Runs a screen for converting a queue of audio files, one at a time, to a chosen format, sample
 * rate, bit rate and channel layout. The adapter's data source is the queue. TransMusicCache keeps
 * a copy of it, along with the format, rate and bit choices, where a stored "0" means no explicit
 * choice. The save button sets allSize and calls startTrans, which converts the file at the head
 * of the queue with FFmpeg. Each successful run writes a history record, removes the head and
 * calls startTrans again, until the empty queue shows the completion popup. The items passed in
 * through the intent extras are added after the cached queue.
 */
package www.imxiaoyu.com.musiceditor.module.tool.convert;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvivel.common.base.adapter.RecyclerItemCallback;
import com.syvivel.common.base.adapter.XBaseRecViewHolder;
import com.syvivel.common.base.adapter.XRecyclerAdapter;
import com.syvivel.common.base.popup.MenuBottomPopup;
import com.syvivel.common.base.popup.ToastPopup;
import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.DateUtil;
import com.syvivel.common.utils.MusicTimeUtils;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.OpenAppUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.base.FFmpegBase;
import com.syvivel.tool.media.config.FormatConfig;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.utils.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppActivity;
import www.imxiaoyu.com.musiceditor.common.util.LanguageUtils;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.core.ad.AdUtils;
import www.imxiaoyu.com.musiceditor.core.cache.ComposeCache;
import www.imxiaoyu.com.musiceditor.core.cache.HistoryCache;
import www.imxiaoyu.com.musiceditor.core.cache.TaskCache;
import www.imxiaoyu.com.musiceditor.core.cache.TransMusicCache;
import www.imxiaoyu.com.musiceditor.core.data.MediaListObserver;
import www.imxiaoyu.com.musiceditor.core.event.base.BaseEvent;
import www.imxiaoyu.com.musiceditor.core.umeng.UMengUtils;
import www.imxiaoyu.com.musiceditor.module.file.file5.File5Activity;
import www.imxiaoyu.com.musiceditor.module.file.file5.entity.File5Entity;
import www.imxiaoyu.com.musiceditor.module.index.IndexEvent;
import www.imxiaoyu.com.musiceditor.module.index.entity.HistoryEntity;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.MusicPlayPopupWindow;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.Percent2PopupWindow;
import www.imxiaoyu.com.musiceditor.module.tool.convert.popup.SelectStringPopupWindow;
import www.imxiaoyu.com.musiceditor.module.tool.info.MusicInfo2Activity;

/**
 * Index 0 of the adapter data is always the file being converted; every successful run shifts the
 * next file into that slot.
 */
public class MusicManyConvertActivity extends BaseAppActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private TextView tvFormat,tvRate,tvBit,tvShow,tvTrack;
    private SelectStringPopupWindow selectStringPopupWindow;
    private MusicPlayPopupWindow musicPlayPopupWindow;
    private Percent2PopupWindow percent2PopupWindow;
    private XRecyclerAdapter<MusicEntity> adapter;
    /**
     * Used only for the progress text, as position = allSize - remaining + 1; with allSize 5 and 3
     * items left the label reads 3/5.
     */
    private int allSize;
    /**
     * Both arguments travel as Gson JSON under "music" and "music_list". A null argument
     * serializes to "null", which Gson reads back as null, so initMusicData simply skips it.
     */
    public static void startThisActivity(Activity activity, MusicEntity musicEntity, List<MusicEntity> musicList) {
        Intent intent = new Intent(activity, MusicManyConvertActivity.class);
        Gson gson = new Gson();
        intent.putExtra("music", gson.toJson(musicEntity));
        intent.putExtra("music_list", gson.toJson(musicList));
        activity.startActivity(intent);
    }

    /**
     * Builds the adapter and wires the item clicks; it must run before initMusicData, which fills
     * this adapter.
     */
    private void initList () {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new XRecyclerAdapter<MusicEntity>(getActivity()) {


            @Override
            public int getItemLayoutId() {
                return R.layout.item_trans_music;
            }

            @Override
            public void showItemView(XBaseRecViewHolder holder, final MusicEntity entity, int i) {
                // Takes the text after the last dot as the extension, so "/a/b.flac" gives "flac";
                // with no dot, lastIndexOf returns -1 and the whole path is shown.
                String formatStr = entity.getPath().substring(entity.getPath().lastIndexOf(".") + 1);
                TextView tvTitle = holder.findView(R.id.tv_title);
                TextView tvContent = holder.findView(R.id.tv_content);
                // Views registered with the adapter as listener are the ones the item callback
                // below dispatches on by id.
                holder.findView(R.id.rly_play, this);
                holder.findView(R.id.lly_info, this);
                holder.findView(R.id.rly_remove, this);

                if (StrUtils.isNotEmpty(entity.getName())) {
                    tvTitle.setText(entity.getName());
                } else {
                    tvTitle.setText("");
                }

                // Shows duration, extension and formatted file size on one line, separated by four
                // spaces.
                tvContent.setText(StrUtils.format("{}    {}    {}",
                        MusicTimeUtils.intToFfmpeg(entity.getTime()),
                        formatStr,
                        MyFileUtils.getFileSizeName(getActivity(), entity.getSize())
                ));

                // A tap on the row body plays this file through the shared popup, with the whole
                // queue as the playlist.
                holder.findView(R.id.lly_bg, v -> {
                    musicPlayPopupWindow.playByEntity(entity.getPath(), adapter.getDataSource());
                });
            }
        };

        adapter.setRecItemClick(new RecyclerItemCallback<MusicEntity>() {
            @Override
            public void onItemClick(View view, MusicEntity musicEntity, int i) {
                super.onItemClick(view, musicEntity, i);
                switch (view.getId()) {
                    case R.id.lly_info:
                        MusicInfo2Activity.startThisActivity(getActivity(), musicEntity);
                        break;
                    case R.id.rly_play:
                        // The play button uses a fresh popup instance instead of the shared field.
                        MusicPlayPopupWindow musicPlayPopupWindow = new MusicPlayPopupWindow(getActivity());
                        musicPlayPopupWindow.playByEntity(musicEntity.getPath(), adapter.getDataSource());
                        break;
                    case R.id.rly_remove:
                        // The item is removed before the cache is written, so the saved list and
                        // the empty-state label both reflect the shorter queue.
                        adapter.removeElement(i);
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
     * Shows the empty-state text only when the queue has zero items.
     */
    private void updateTvShow() {
        if (adapter.getDataSize() <= 0) {
            tvShow.setVisibility(View.VISIBLE);
        } else {
            tvShow.setVisibility(View.GONE);
        }
    }

    /**
     * Restores the saved choices into the labels first. A stored "0" for rate or bit is displayed
     * with the R.string.btn_055 label instead of the number.
     */
    private void initMusicData() {
        tvFormat.setText(TransMusicCache.getSelectFormat(getActivity()));
        String selectRateStr = TransMusicCache.getSelectRate(getActivity());
        if (selectRateStr.equals("0")) {
            tvRate.setText(StrUtils.get(R.string.btn_055));
        } else {
            tvRate.setText(selectRateStr);
        }

        String selectBitStr = TransMusicCache.getSelectBit(getActivity());
        if (selectBitStr.equals("0")) {
            tvBit.setText(StrUtils.get(R.string.btn_055));
        } else {
            tvBit.setText(selectBitStr);
        }

        // The cached queue goes in first, and the intent items are appended after it. Nothing is
        // de-duplicated, so opening the screen again with the same file adds a second copy.
        adapter.setData(TransMusicCache.getTransMusicList(getActivity()));

        Gson gson = new Gson();
        String musicStr = getIntent().getStringExtra("music");
        String musicListStr = getIntent().getStringExtra("music_list");

        MusicEntity musicEntity = gson.fromJson(musicStr, MusicEntity.class);
        if (musicEntity != null) {
            adapter.addElement(musicEntity);
        }
        // The TypeToken keeps the generic element type, so Gson builds MusicEntity objects rather
        // than generic maps.
        List<MusicEntity> musicEntityList = gson.fromJson(musicListStr,  new TypeToken<List<MusicEntity>>(){}.getType());
        if (musicEntityList != null) {
            adapter.addData(musicEntityList);
        }
        // Writes the merged queue back, so the next visit starts from it even if no conversion
        // runs.
        TransMusicCache.setTransMusicList(getActivity(), adapter.getDataSource());

        updateTvShow();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_trans;
    }

    @Override
    protected void initView() {
        recyclerView = findView(R.id.recyclerView);
        tvFormat = findView(R.id.tv_format);
        tvRate = findView(R.id.tv_rate);
        tvBit = findView(R.id.tv_bit);
        tvShow = findView(R.id.tv_show);
        tvTrack = findView(R.id.tv_track);
        findView(R.id.lly_select_format, this);
        findView(R.id.lly_select_rate, this);
        findView(R.id.lly_select_bit, this);
        findView(R.id.tv_save, this);
        findView(R.id.lly_select_music, this);
        findView(R.id.lly_select_track, this);
        // Restores the channel label from ComposeCache. startTrans later reads this label's text,
        // not the cache.
        tvTrack.setText(ComposeCache.getComposeTract(getActivity()));
    }

    @Override
    protected void initData() {


    }

    @Override
    protected void onCreateActivity() {
        // Order matters: both popups exist before initList so row taps can use
        // musicPlayPopupWindow, and initList runs before initMusicData.
        initTitle(StrUtils.get(R.string.btn_033));
        setTitleBack();
        // For Chinese-language devices only, a title button opens the detail page for another app
        // package and logs a tool-open event.
        if (LanguageUtils.isZh()) {
            setTitleRight("格式大师", v -> {
                OpenAppUtils openAppUtils = new OpenAppUtils();
                openAppUtils.launchAppDetail(getActivity(), "com.syvivel.masterofformat", null);

                UMengUtils.onOpenTool("格式大师");
            });
        }
        musicPlayPopupWindow = new MusicPlayPopupWindow(getActivity());
        selectStringPopupWindow = new SelectStringPopupWindow(getActivity());
        initList();
        initMusicData();
        AdUtils.showBannerAd(getActivity(), findView(R.id.rly_xm_ad), findView(R.id.iv_ad_close), 4);

        UMengUtils.onOpenTool("批量转换格式");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lly_select_format:
                // Seven fixed format choices. The chosen string is stored and later becomes the
                // extension of the output path.
                List<String> list = new ArrayList<>();
                list.add("mp3");
                list.add("flac");
                list.add("aac");
                list.add("amr");
                list.add("wav");
                list.add("m4a");
                list.add("wma");
                selectStringPopupWindow.showFormatList(StrUtils.get(R.string.toast_159), list, new OnStringListener() {
                    @Override
                    public void callback(String str) {
                        tvFormat.setText(str);
                        TransMusicCache.setSelectFormat(getActivity(), str);
                    }
                });
                break;
            case R.id.lly_select_rate:
                // A selected rate above 48000 is rejected while the format label reads "mp3", and
                // any rate that is not a multiple of 100 is rejected. For example, 44100 passes,
                // while 44150 leaves a remainder of 50 and shows the error. If the text does not
                // parse as a number, the exception is caught, the checks are skipped and the value
                // is still saved.
                selectStringPopupWindow.showFormatList(StrUtils.get(R.string.toast_160), FormatConfig.getMusicRate(), new OnStringListener() {
                    @Override
                    public void callback(String str) {

                        try {
                            int rate = Integer.parseInt(str);
                            if (rate > 48000) {
                                if (tvFormat.getText().toString().equals("mp3")) {
                                    ToastPopup toastPopup = new ToastPopup(getActivity());
                                    toastPopup.setContent(StrUtils.get(R.string.toast_249));
                                    toastPopup.show();
                                    return;
                                }
                            }
                            if (XyObjUtils.notEquals(0, rate % 100)) {
                                ToastPopup toastPopup = new ToastPopup(getActivity());
                                toastPopup.setContent("输入有误", "采样率必须为100的倍数");
                                toastPopup.show();
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (str.equals("0")) {
                            tvRate.setText(StrUtils.get(R.string.btn_055));
                        } else {
                            tvRate.setText(str);
                        }
                        TransMusicCache.setSelectRate(getActivity(), str);
                    }
                });
                break;
            case R.id.lly_select_bit:
                selectStringPopupWindow.showFormatList(StrUtils.get(R.string.toast_161), FormatConfig.getMusicBit(), new OnStringListener() {
                    @Override
                    public void callback(String str) {
                        // "0" shows the R.string.btn_055 label. Any other value is stored as given
                        // and later passed as "-ab <bit>k", so "128" becomes "128k".
                        if (str.equals("0")) {
                            tvBit.setText(StrUtils.get(R.string.btn_055));
                        } else {
                            tvBit.setText(str);
                        }
                        TransMusicCache.setSelectBit(getActivity(), str);
                    }
                });
                break;
            case R.id.tv_save:
                // Saving does nothing but show a toast when the queue is empty.
                if (adapter.getDataSize() <= 0) {
                    ToastUtils.showToast(getContext(), StrUtils.get(R.string.toast_162));
                    return;
                }
                // allSize is set here, at the queue length when saving starts, and lowered when a
                // missing file is removed. It is the
                // denominator of the "n/total" counter while the queue shrinks.
                allSize = adapter.getDataSize();
                startTrans();
                break;
            case R.id.lly_select_music:
                // Each picked path goes through MediaUtils.initMusic; entries it returns empty for
                // are skipped, and the cache and empty-state label are refreshed after each add.
                File5Activity.selectMusic(getActivity(), data -> {
                    for (File5Entity file5Entity : data) {
                        MusicEntity musicEntity = MediaUtils.initMusic(file5Entity.getPath());
                        if (XyObjUtils.isNotEmpty(musicEntity)) {
                            adapter.addElement(musicEntity);
                            TransMusicCache.setTransMusicList(getActivity(), adapter.getDataSource());
                            updateTvShow();
                        }
                    }
                });
                break;
            case R.id.lly_select_track:
                // Three channel options set both the label and ComposeCache. startTrans maps
                // btn_116 to "-ac 2" and btn_117 to "-ac 1", while btn_055 adds no -ac at all.
                MenuBottomPopup menuBottomPopup = new MenuBottomPopup(getActivity());
                menuBottomPopup.addMenu(StrUtils.get(R.string.btn_116), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tvTrack.setText(StrUtils.get(R.string.btn_116));
                        ComposeCache.setComposeTract(getActivity(), StrUtils.get(R.string.btn_116));
                    }
                });
                menuBottomPopup.addMenu(StrUtils.get(R.string.btn_117), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tvTrack.setText(StrUtils.get(R.string.btn_117));
                        ComposeCache.setComposeTract(getActivity(), StrUtils.get(R.string.btn_117));
                    }
                });
                menuBottomPopup.addMenu(StrUtils.get(R.string.btn_055), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tvTrack.setText(StrUtils.get(R.string.btn_055));
                        ComposeCache.setComposeTract(getActivity(), StrUtils.get(R.string.btn_055));
                    }
                });
                menuBottomPopup.show();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // On the back key, the task entry is cleared from TaskCache before the default
                // handling runs.
                TaskCache.removeTask(getActivity());
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onMainEvent(int code, Object data) {
        // Closes this screen when the go-to-index event arrives.
        if (code == BaseEvent.EVENT_GO_INDEX) {
            finish();
        }
    }

    /**
     * Converts one file, the head of the queue, per call. onFinish calls it again after removing
     * the head, so it recurses until the empty-queue branch ends the run.
     */
    public void startTrans() {
        // Every queued file is checked before any work starts. The first one that is missing or
        // zero bytes long halts everything and shows a popup.
        for (int i = 0; i < adapter.getDataSize(); i++) {
            MusicEntity musicEntity = adapter.getDataSource().get(i);
            if (!MyFileUtils.isFile(musicEntity.getPath())
                    || new File(musicEntity.getPath()).length() <= 0) {
                ToastPopup toastPopup = new ToastPopup(getActivity());
                toastPopup.setContent("音乐错误", StrUtils.format("您的第{}首音乐《{}》源文件不存在，请点击下方的'移除并重试'按钮，移除错误音乐并再次转换。", (i + 1), musicEntity.getName()));
                int tempI = i;
                // Remove-and-retry drops that index and lowers allSize to match. For example, with
                // allSize 4 and the second file missing, the queue and allSize both become 3
                // before startTrans restarts the check.
                toastPopup.setOnClickRightListener("移除并重试", view -> {
                    adapter.removeElement(tempI);
                    allSize--;
                    TransMusicCache.setTransMusicList(getActivity(), adapter.getDataSource());
                    updateTvShow();
                    startTrans();
                });
                toastPopup.show();
                return;
            }
        }
        // Created lazily and then reused across the recursive calls, so a single progress popup
        // stays open from file to file.
        if (percent2PopupWindow == null) {
            percent2PopupWindow = new Percent2PopupWindow(getActivity());
        }
        // An empty queue means every file has been handled. It shows the completion popup, whose
        // button navigates to list page 3 and closes this screen; it also posts toMusicList(6) and
        // (3) straight away and dismisses the progress popup.
        if (adapter.getDataSize() <= 0) {
            ToastPopup toastPopup = new ToastPopup(getActivity());
            toastPopup.setContent(StrUtils.get(R.string.toast_163));
            toastPopup.setOnClickRightListener(StrUtils.get(R.string.btn_068), v -> {
                IndexEvent.toMusicList(3);
                finish();
            });
            IndexEvent.toMusicList(6);
            IndexEvent.toMusicList(3);
            toastPopup.showForAlpha();
            percent2PopupWindow.dismiss();
            return;
        }
        // Settings are read from the cache, not the labels. A stored "0" becomes null, so that
        // option is left off the command entirely.
        String format = TransMusicCache.getSelectFormat(getActivity());
        String selectRateStr = TransMusicCache.getSelectRate(getActivity());
        String rate = null;
        if (!selectRateStr.equals("0")) {
            rate = selectRateStr;
        }
        String selectBitStr = TransMusicCache.getSelectBit(getActivity());
        String bit = null;
        if (!selectBitStr.equals("0")) {
            bit = selectBitStr;
        }

        // The output takes the head file's name without its extension. For example, "song.flac"
        // with format "mp3" goes to MyFileUtils.getNoRepeatPath in the convert directory as "song"
        // plus "mp3".
        String inputPath = adapter.getDataSource().get(0).getPath();
        String inputNameStr = new File(inputPath).getName();
        String fileNameStr = inputNameStr;
        if (fileNameStr.lastIndexOf(".") != -1) {
            fileNameStr = inputNameStr.substring(0, inputNameStr.lastIndexOf("."));
        }
        final String outPath = MyFileUtils.getNoRepeatPath(MyPathConfig.getConvertPath(), fileNameStr, format);


        // Builds the arguments as input first, then optional -ab, -ar and -ac, because FFmpeg
        // applies options placed before the output to that output.
        List<String> cmdList = new ArrayList<>();
        cmdList.add("ffmpeg");
        cmdList.add("-i");
        cmdList.add(inputPath);
        if (bit != null) {
            cmdList.add("-ab");
            cmdList.add(StrUtils.format("{}k", bit));
        }
        if (rate != null) {
            cmdList.add("-ar");
            cmdList.add(String.valueOf(rate));
        }

        String trackStr = tvTrack.getText().toString();
        if (trackStr.equals(StrUtils.get(R.string.btn_116))) {
            cmdList.add("-ac");
            cmdList.add(String.valueOf(2));
        }
        if (trackStr.equals(StrUtils.get(R.string.btn_117))) {
            cmdList.add("-ac");
            cmdList.add(String.valueOf(1));
        }

        // When the output path ends in ".ogg", the vorbis encoder is requested explicitly.
        if (outPath.endsWith(".ogg")) {
            cmdList.add("-acodec");
            cmdList.add("libvorbis ");
        }

        // AMR output ignores the selected options and uses fixed parameters
        if (outPath.endsWith(".amr")) {
            // The list is rebuilt rather than edited, so any -ab, -ar or -ac added above is
            // discarded; only the fixed 12.2k, 8000 Hz mono set remains.
            cmdList = new ArrayList<>();
            cmdList.add("ffmpeg");
            cmdList.add("-i");
            cmdList.add(inputPath);
            cmdList.add("-ab");
            cmdList.add("12.2k");
            cmdList.add("-ar");
            cmdList.add("8000");
            cmdList.add("-ac");
            cmdList.add("1");
        }

        // -y lets FFmpeg overwrite without prompting. The output path has to be the final
        // argument.
        cmdList.add("-y");
        cmdList.add(outPath);


        ALog.e("转换格式:" + cmdList);
        // The label shows the 1-based position against allSize; the first file of a queue of 5
        // reads 1/5.
        percent2PopupWindow.setToastTxt(StrUtils.get(R.string.toast_164) + "（" + (allSize - adapter.getDataSize() + 1) + "/" + allSize + "）");
        if (!percent2PopupWindow.isShowing()) {
            percent2PopupWindow.show();
        }


        // The first-trans flag is true while a job runs and is reset to false in both onFinish and
        // onError.
        TransMusicCache.setFirstTransState(getActivity(), true);
        // The input duration is passed with the command so progress can report now against sum for
        // the current file.
        FFmpegBase.runCmd(cmdList.toArray(new String[0]), MediaUtils.getDurationByPath(inputPath), new OnFFmpegRunListener() {
            @Override
            public void progress(int now, int sum) {
                // Reports the file position and the within-file progress together, so the popup
                // can show both.
                percent2PopupWindow.setPercent((allSize - adapter.getDataSize() + 1), allSize, now, sum);
            }

            @Override
            public void onFinish() {
                // Builds the history record while the finished file is still at index 0; removing
                // the head first would record the next file as the input.
                MediaListObserver.updateMusic(File5Entity.initByFile(outPath));

                HistoryEntity historyEntity = new HistoryEntity();
                historyEntity.setId(UUID.randomUUID().toString());
                historyEntity.setType(3);
                historyEntity.setTypeLabel("格式转换");
                historyEntity.setTime(DateUtil.getTimeForLong());
                List<MusicEntity> outMusicEntityList = new ArrayList<>();
                outMusicEntityList.add(MediaUtils.initMusic(outPath));
                historyEntity.setOutputList(outMusicEntityList);
                List<MusicEntity> inputMusicEntityList = new ArrayList<>();
                inputMusicEntityList.add(adapter.getDataSource().get(0));
                historyEntity.setInputList(inputMusicEntityList);
                // The rate and bit lines copy the label text, so a default choice is recorded as
                // the btn_055 label rather than "0".
                String describeStr = "";
                describeStr += "原始格式：" + MyFileUtils.getPrefix(adapter.getDataSource().get(0).getPath()) + ";";
                describeStr += "\n目标格式：" + MyFileUtils.getPrefix(outPath) + ";";
                describeStr += "\n采样率：" + tvRate.getText() + ";";
                describeStr += "\n比特率：" + tvBit.getText() + ";";
                historyEntity.setDescribe(describeStr);
                HistoryCache.addHistory(getActivity(), historyEntity);
                TransMusicCache.setFirstTransState(getActivity(), false);

                // Dropping the head and calling startTrans starts the next file. The cache and
                // empty-state label are updated only after that call has started the next job.
                adapter.removeElement(0);
                startTrans();

                TransMusicCache.setTransMusicList(getActivity(), adapter.getDataSource());
                updateTvShow();
            }

            @Override
            public void onError(String errorStr) {

                // On failure the head stays in the queue and in the cache, so pressing save again
                // retries from that same file with allSize recounted.
                TransMusicCache.setFirstTransState(getActivity(), false);
                ToastUtils.showToast(getActivity(), StrUtils.get(R.string.common_toast_001));
                percent2PopupWindow.dismiss();
            }

            @Override
            public void onCancel() {
                // A cancel is only logged; the progress popup and the queue are left unchanged.
                ALog.e("任务取消");
            }
        });
    }
}
