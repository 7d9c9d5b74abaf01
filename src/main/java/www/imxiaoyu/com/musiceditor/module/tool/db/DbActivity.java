/*
 * Lets the user queue audio files and change their volume as a batch, either by a signed dB offset
 * or by a percentage. The queue lives in a RecyclerView adapter and is copied into DbListCache
 * after every add, remove or clear, so it is still there when the screen is reopened. The chosen
 * mode and the last typed percent are cached too. Whether the percent panel is visible tells save,
 * tryPlay and startTest which value to send to MusicDbUtils. Saving processes the head of the
 * queue, removes it once it succeeds, and recurses until the queue is empty.
 */
package www.imxiaoyu.com.musiceditor.module.tool.db;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvivel.common.base.adapter.XBaseRecViewHolder;
import com.syvivel.common.base.adapter.XRecyclerAdapter;
import com.syvivel.common.base.popup.ToastPopup;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.DoubleUtils;
import com.syvivel.common.utils.MusicTimeUtils;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.utils.MediaUtils;
import com.syvivel.tool.media.utils.ffmpeg.MusicDbUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppActivity;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.core.ad.AdUtils;
import www.imxiaoyu.com.musiceditor.core.cache.DbListCache;
import www.imxiaoyu.com.musiceditor.module.file.file5.File5Activity;
import www.imxiaoyu.com.musiceditor.module.file.file5.entity.File5Entity;
import www.imxiaoyu.com.musiceditor.module.index.IndexEvent;
import www.imxiaoyu.com.musiceditor.module.index.helper.AutoFormatHelper;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.MusicPlayPopupWindow;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.Percent2PopupWindow;

/**
 * Screen opened through the startThisActivity overloads; onClick handles the four step buttons,
 * the save button and the two mode tabs.
 */
public class DbActivity extends BaseAppActivity implements OnClickListener{

    /**
     * Builds the adapter and seeds it with the cached queue; it must run before addMusic or
     * saveMusicList, since both use adapter.
     */
    private void initList(){
        rlvDb.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new XRecyclerAdapter<MusicEntity>(getActivity()) {
            @Override
            public int getItemLayoutId() {
                return R.layout.item_db_music;
            }

            @Override
            public void showItemView(XBaseRecViewHolder holder, final MusicEntity data, final int position) {
                TextView tvName = holder.findView(R.id.tv_name);
                TextView tvTime = holder.findView(R.id.tv_time);
                tvName.setText(data.getName());
                // Text after the last dot, shown as the format; with no dot, lastIndexOf gives -1
                // and the whole path is shown.
                String prefix = data.getPath().substring(data.getPath().lastIndexOf(".") + 1);
                // Rows whose file is gone stay in the queue; only their detail line changes to a
                // file-not-found notice.
                if (MyFileUtils.isFile(data.getPath())) {
                    tvTime.setText(StrUtils.format("{}    {}    {}", MusicTimeUtils.intToFfmpeg(data.getTime()), prefix, MyFileUtils.getFileSizeName(getActivity(), data.getSize())));
                }else {
                    tvTime.setText("文件不存在");
                }

                holder.findView(R.id.ic_play, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tryPlay(data);
                    }
                });
                holder.findView(R.id.rv_remove, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes by the position captured when the row was bound, then persists
                        // the queue and refreshes the empty hint.
                        adapter.removeElement(position);
                        saveMusicList();
                    }
                });

                LinearLayout llyBg = holder.findView(R.id.lly_bg);
                llyBg.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a row plays the unmodified source file, while the play icon
                        // plays a volume-changed preview through tryPlay.
                        MusicPlayPopupWindow popupWindow = new MusicPlayPopupWindow(getActivity());
                        popupWindow.playByStr(data.getPath(), null);

                    }
                });
                // A long press on any row offers to clear the whole queue, not just that row;
                // returning true consumes the event so no click follows.
                llyBg.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        ToastPopup popupWindow = new ToastPopup(getActivity());
                        popupWindow.setContent("是否清空合成列表？");
                        popupWindow.setOnClickRightListener("清空", new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                adapter.clearData();
                                saveMusicList();
                            }
                        });
                        popupWindow.show();
                        return true;
                    }
                });
            }
        };
        rlvDb.setAdapter(adapter);
        // Cached entries go in first, so items passed through the intent are appended after them.
        adapter.addData(DbListCache.getList());
    }

    /**
     * Called after every change to the queue so the cache matches the adapter; the hint view
     * tvShow is shown only while the queue is empty.
     */
    private void saveMusicList() {
        DbListCache.setList(adapter.getDataSource());
        if (adapter.getDataSize() <= 0) {
            tvShow.setVisibility(View.VISIBLE);
        }else {
            tvShow.setVisibility(View.GONE);
        }
    }

    /**
     * Preview path: checks the current setting, renders the file into a fresh .wav in the cache
     * folder and plays it when done.
     */
    private void tryPlay(MusicEntity data) {
        if (data == null) {
            ToastUtils.showToast(getActivity(), getString(R.string.toast_094));
            return;
        }
        // In percent mode a local value shadows the field and only serves as a check;
        // getPercentValue has already shown a toast on 0, so this returns silently. In dB mode an
        // offset of 0 changes nothing, so it is refused with a toast.
        if (XyObjUtils.equals(rlyTypePercent.getVisibility(), View.VISIBLE)) {
            int dbValue = getPercentValue();
            if (dbValue == 0) {
                return;
            }
        }else {
            if (dbValue == 0) {
                ToastUtils.showToast(getActivity(), getString(R.string.toast_103));
                return;
            }
        }
        // A random UUID name gives each preview its own file, so earlier previews are never
        // overwritten.
        String cachePath = MyPathConfig.getCachePath() + "/"+ UUID.randomUUID().toString() +".wav";
        startTest(true, data, cachePath, null);

    }


    private static final String DATA_MUSIC_LIST = "DATA_MUSIC_LIST";
    /**
     * Sends an empty list, so only the cached queue is shown.
     */
    public static void startThisActivity(Activity activity){
        List<MusicEntity> musicList = new ArrayList<>();
        startThisActivity(activity, musicList);
    }
    public static void startThisActivity(Activity activity, List<MusicEntity> musicList){
        Intent intent = new Intent(activity, DbActivity.class);
        // The list reaches the new activity as a JSON string and is parsed back in
        // onCreateActivity.
        String musicListJson = new Gson().toJson(musicList);
        intent.putExtra(DATA_MUSIC_LIST, musicListJson);
        activity.startActivity(intent);
    }

    public static void startThisActivity(Activity activity, MusicEntity entity){
        List<MusicEntity> musicEntities = new ArrayList<>();
        musicEntities.add(entity);
        startThisActivity(activity, musicEntities);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_db;
    }

    @Override
    protected void onCreateActivity() {
        initTitle("修改音量大小");
        setTitleBack();
        setTitleMore();

        initList();

        String musicListJson = getIntent().getStringExtra(DATA_MUSIC_LIST);
        // Gson returns null for a missing extra, hence the check.
        List<MusicEntity> musicList = new Gson().fromJson(musicListJson, new TypeToken<List<MusicEntity>>() {}.getType());
        if (musicList != null) {
            addMusic(musicList);
        }

        // 广告代码
        AdUtils.showBannerAd(getActivity(), findView(R.id.rly_xm_ad), findView(R.id.iv_ad_close), 20);

        // Restores the last mode, which also decides the value that save and preview will use.
        switchType(DbListCache.getType());
    }

    @Override
    protected void initData() {

    }

    private TextView tvSymbol;
    private TextView tv10;
    private TextView tv1;
    private ImageView ivStart10;
    private ImageView ivStart1;
    private ImageView ivStop10;
    private ImageView ivStop1;
    /**
     * Signed dB offset, changed only by editorDbValue and held within -99..99 so updateValue can
     * show it as two digits. It is not cached, so it starts at 0 each time the screen opens.
     */
    private int dbValue = 0;
    private EditText etPercent;

    @Override
    protected void initView() {
        tvSymbol = findView(R.id.tv_symbol);
        tv1 = findView(R.id.tv_1);
        tv10 = findView(R.id.tv_10);

        ivStart1 = findView(R.id.iv_start_1);
        ivStart10 = findView(R.id.iv_start_10);
        ivStop1 = findView(R.id.iv_stop_1);
        ivStop10 = findView(R.id.iv_stop_10);
        ivStart1.setOnClickListener(this);
        ivStart10.setOnClickListener(this);
        ivStop1.setOnClickListener(this);
        ivStop10.setOnClickListener(this);
        findView(R.id.tv_save, this);

        findView(R.id.lly_select_music, new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each picked file is turned into a MusicEntity by MediaUtils.initMusic and
                // appended to the queue.
                File5Activity.selectMusic(getActivity(), new File5Activity.FileCallBack() {
                    @Override
                    public void allFiles(List<File5Entity> list) {
                        List<MusicEntity> musicList = new ArrayList<>();
                        for (File5Entity file: list) {
                            musicList.add(MediaUtils.initMusic(file.getPath()));
                        }
                        addMusic(musicList);
                    }
                });
            }
        });

        rlvDb = findView(R.id.rlv_db);
        tvShow = findView(R.id.tv_show);
        tvTypeDb = findView(R.id.tv_type_db, this);
        tvTypePercent = findView(R.id.tv_type_percent, this);
        rlyTypeDb = findView(R.id.rly_type_db);
        rlyTypePercent = findView(R.id.rly_type_percent);

        etPercent = findView(R.id.et_percent);
        // Shows the last percent typed, which getPercentValue stores even when it is out of range.
        etPercent.setText(String.valueOf(DbListCache.getPercentValue()));
        etPercent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private RecyclerView rlvDb;
    private XRecyclerAdapter<MusicEntity> adapter;
    private TextView tvShow;
    private TextView tvTypeDb;
    private TextView tvTypePercent;
    private RelativeLayout rlyTypeDb;
    private RelativeLayout rlyTypePercent;

    /**
     * Appends and persists in one step, so the cache and the empty hint follow every addition.
     */
    private void addMusic(List<MusicEntity> musicList) {
        adapter.addData(musicList);
        saveMusicList();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_start_1:
                editorDbValue(1);
                break;
            case R.id.iv_start_10:
                editorDbValue(10);
                break;
            case R.id.iv_stop_1:
                editorDbValue(-1);
                break;
            case R.id.iv_stop_10:
                editorDbValue(-10);
                break;
            case R.id.tv_save:
                save();
                break;
            case R.id.tv_type_db:
                switchType(true);
                break;
            case R.id.tv_type_percent:
                switchType(false);
                break;
        }
    }

    /**
     * Persists the mode and toggles the tab selection and the panels; the visibility of
     * rlyTypePercent set here is what later code tests to tell the modes apart.
     */
    private void switchType(boolean isTypeDb){
        DbListCache.setType(isTypeDb);
        if (isTypeDb) {
            tvTypeDb.setSelected(true);
            tvTypePercent.setSelected(false);

            rlyTypeDb.setVisibility(View.VISIBLE);
            rlyTypePercent.setVisibility(View.GONE);
        }else {
            tvTypeDb.setSelected(false);
            tvTypePercent.setSelected(true);

            rlyTypeDb.setVisibility(View.GONE);
            rlyTypePercent.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 修改音量数值
     */
    private void editorDbValue(int delta) {
        // Example: 95 plus 10 gives 105, which is clamped to 99; -95 minus 10 is clamped to -99.
        dbValue += delta;
        if (dbValue > 99) {
            dbValue = 99;
        }
        if (dbValue < -99) {
            dbValue = -99;
        }
        updateValue();
    }

    /**
     * 更新视图音量显示
     */
    private void updateValue() {
        // Splits the magnitude into tens and units: -37 shows "-", "3" and "7", while 0 shows no
        // sign and "0" "0".
        int value = dbValue;
        if (value < 0) {
            value *= -1;
        }
        if (dbValue > 0) {
            tvSymbol.setText("+");
        }
        if (dbValue == 0) {
            tvSymbol.setText("");
        }
        if (dbValue < 0) {
            tvSymbol.setText("-");
        }

        tv10.setText(StrUtils.format("{}", value / 10));
        tv1.setText(StrUtils.format("{}", value % 10));
    }

    /**
     * Progress dialog, created on the first save and reused afterwards.
     */
    private Percent2PopupWindow percentPopupWindow;

    /**
     * Returns the typed percent if it parses and lies in 30..300; otherwise it shows a toast and
     * returns 0, which callers treat as invalid. Empty text counts as 0 and fails the range check.
     * Non-numeric text throws, is caught, and is not cached.
     */
    public int getPercentValue() {
        String str = etPercent.getText().toString();
        try {
            int num = 0;
            if (StrUtils.isNotEmpty(str)) {
                num = Integer.parseInt(str);
            }
            DbListCache.setPercentValue(num);
            if (num >= 30 && num <= 300) {
                return num;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        ToastUtils.showToast(getActivity(), "请输入正确的音量设置，范围在30-300之间");
        return 0;
    }

    /**
     * 保存
     */
    private void save() {
        // Only percent mode is checked before starting; dB mode goes on with the current offset.
        if (XyObjUtils.equals(rlyTypePercent.getVisibility(), View.VISIBLE)) {
            int dbValue = getPercentValue();
            if (dbValue == 0) {
                return;
            }
        }
        if (percentPopupWindow == null) {
            percentPopupWindow = new Percent2PopupWindow(getActivity());
            // Initial state is 0 of 100 for item 1 of the queue size; this is set only when the
            // dialog is first made.
            percentPopupWindow.setPercent(0, 100, 1, adapter.getDataSize());
        }
        percentPopupWindow.show();
        // size is fixed here while the queue shrinks, so index over size reports progress across
        // the whole batch.
        saveByIndex(1, adapter.getDataSize());
    }

    /**
     * Recursive batch step that always processes element 0, because each finished item is removed
     * and the next one moves to the head. An empty queue means everything is done, so the success
     * dialog appears. On cancel or error, the unprocessed items stay queued and cached.
     */
    private void saveByIndex(int index, int size){
        if (adapter.getDataSize() <= 0) {
            ToastPopup popupWindow = new ToastPopup(getActivity());
            popupWindow.setContent("批量修改音量成功，您可以在乐库中的“其他”列表里面查看您修改完成的音乐。");
            popupWindow.setOnClickRightListener(StrUtils.get(R.string.btn_068), new OnClickListener() {
                @Override
                public void onClick(View view) {
                    IndexEvent.toMusicList(5);
                    finish();
                }
            });
            // The music-list event is posted at once and again when the button is pressed, and
            // that button also closes this screen.
            IndexEvent.toMusicList(5);
            popupWindow.showForAlpha();
            percentPopupWindow.dismiss();
            return;
        }
        MusicEntity musicEntity = adapter.getDataSource().get(0);
        String prefix = MyFileUtils.getPrefix(musicEntity.getPath());
        // Output goes to the other-files folder under a prefixed name; if that name is taken, a
        // counter is added: for a song named a with prefix mp3, a free ..._a.mp3 is used as is,
        // otherwise ..._a(1).mp3, then (2), and so on.
        String newPathTemp = StrUtils.format("{}/修改音量_{}.{}", MyPathConfig.getOtherPath(), musicEntity.getName(), prefix);
        int autoNum = 0;
        while (MyFileUtils.isFile(newPathTemp)) {
            autoNum ++;
            newPathTemp = StrUtils.format("{}/修改音量_{}({}).{}", MyPathConfig.getOtherPath(), musicEntity.getName(), autoNum, prefix);
        }

        String dbStr = null;
        String percentStr = null;
        if(XyObjUtils.equals(rlyTypePercent.getVisibility(), View.VISIBLE)){
            int dbValue = getPercentValue();
            // The percent is passed as a factor, so 150 becomes 1.5 and 30 becomes 0.3; exactly
            // one of dbStr and percentStr is set and the other stays null.
            percentStr = String.valueOf(DoubleUtils.round((double)dbValue/100, 2));
        }else{
            dbStr = String.valueOf(dbValue);
        }
        MusicDbUtils.db(musicEntity.getPath(), newPathTemp, musicEntity.getTime(), dbStr, percentStr, new OnFFmpegRunListener() {
            @Override
            public void onFinish() {
                // Removes and persists before recursing, so the next call finds the next item at
                // index 0.
                adapter.removeElement(0);
                saveMusicList();

                saveByIndex(index+1, size);
            }

            @Override
            public void onCancel() {
                ALog.e("任务取消");
                percentPopupWindow.dismiss();
            }

            @Override
            public void onError(String msg) {
                ToastUtils.showToast(getActivity(), StrUtils.get(R.string.common_toast_001));
                percentPopupWindow.dismiss();
            }

            @Override
            public void progress(int currentTime, int allTime) {
                // Forwards ffmpeg progress for the current item with its 1-based position in the
                // batch.
                percentPopupWindow.setPercent(currentTime, allTime, index, size);
            }
        });
    }

    /**
     * Renders one file with the current setting into outMusicPath; isTest true plays the result,
     * and false hands it to AutoFormatHelper with the same path as source and target.
     */
    private void startTest(boolean isTest, MusicEntity musicEntity, String outMusicPath, Integer weakNum) {
        String dbStr = null;
        String percentStr = null;
        if(XyObjUtils.equals(rlyTypePercent.getVisibility(), View.VISIBLE)){
            int dbValue = getPercentValue();
            percentStr = String.valueOf(DoubleUtils.round((double)dbValue/100, 2));
        }else{
            dbStr = String.valueOf(dbValue);
        }
        MusicDbUtils.db(getActivity(), musicEntity.getPath(), outMusicPath, musicEntity.getTime(), dbStr, percentStr, new MusicDbUtils.DbCallBack() {
            @Override
            public void success(String newPath) {
                if (isTest) {
                    MusicPlayPopupWindow popupWindow = new MusicPlayPopupWindow(getActivity());
                    popupWindow.playByStr(outMusicPath, null);
                }else{
                    AutoFormatHelper autoFormatView = new AutoFormatHelper(getActivity());
                    autoFormatView.autoFormat(StrUtils.get(R.string.btn_062)+"", outMusicPath, outMusicPath);
                }
            }

        });
    }

}
