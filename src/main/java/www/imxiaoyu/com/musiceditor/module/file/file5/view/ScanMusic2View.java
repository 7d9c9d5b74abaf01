/*
 * Runs a keyword search over the device's internal storage and lists matching files as they are
 * found. startScanMusicList empties the list, raises scanId and queues a background task that runs
 * MusicListDB.startSoMusic. Each path the search reports and each file it matches are posted back
 * through a Handler: paths update the status text, and files are inserted in grouped order. scanId
 * is shared between the task, the Handler and the UI, so a newer scan makes the task, queued
 * messages and the finish of an older one do nothing. initThisView must run before any scan, since
 * it creates the views and the adapter.
 */
package www.imxiaoyu.com.musiceditor.module.file.file5.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.KeyboardUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppView;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.core.db.MusicListDB;
import www.imxiaoyu.com.musiceditor.module.file.file4.emun.FileTypeEnum;
import www.imxiaoyu.com.musiceditor.module.file.file5.File5Activity;
import www.imxiaoyu.com.musiceditor.module.file.file5.adapter.File5Adapter;
import www.imxiaoyu.com.musiceditor.module.file.file5.entity.File5Entity;

public class ScanMusic2View extends BaseAppView {

    /**
     * The three counters are the current sizes of the music, video and other groups at the top of
     * the list; addFile uses them as insert positions, and each new scan resets them to zero.
     */
    private int musicSize = 0;
    private int videoSize = 0;
    private int fileSize = 0;
    /**
     * Number of the scan now shown; hits and the finish of an older scan are dropped.
     */
    private volatile int scanId = 0;

    private EditText etKey;
    private TextView tvScan;
    private TextView tvStop;
    private TextView tvShow;
    private RecyclerView recyclerView;

    private File5Activity file5Activity;
    private File5Adapter adapter;

    public ScanMusic2View(Activity activity) {
        super(activity);
        // The host must be a File5Activity, or this cast throws; the adapter takes its type and
        // sends picks back to it.
        file5Activity = (File5Activity) activity;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select2_scanl_music;
    }

    /**
     * initView must come first, because initList attaches the adapter to the recyclerView that
     * initView looks up.
     */
    public void initThisView() {
        initView();
        onCreateView();
    }

    @Override
    protected void initView() {
        etKey = findView(R.id.et_key);
        tvScan = findView(R.id.tv_scan,this);
        tvStop = findView(R.id.tv_stop,this);
        tvShow = findView(R.id.tv_show);
        recyclerView = findView(R.id.recyclerView);

        // The search key on the soft keyboard starts a scan; returning false leaves the key's
        // default handling in place.
        etKey.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                startScanMusicList();
            }
            return false;
        });

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.tv_scan){
            startScanMusicList();
        } else if (id == R.id.tv_stop) {
            ALog.e("停止扫描");
            stopScanMusicList();
        }
    }

    @Override
    protected void onCreateView() {
        initList();
    }

    private void initList() {
        adapter = new File5Adapter(getActivity(),true,false,
                file5Activity.getTypeEnum(),xyEntitys -> {
                    file5Activity.callback(xyEntitys);
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    public void setShowTxt(String name){
        // The prefix from MyPathConfig.getPath() is replaced by a label string; replaceAll reads
        // that path as a regular expression.
        String s = StrUtils.format("{}:{}",StrUtils.get(R.string.toast_143),name.replaceAll(MyPathConfig.getPath(),StrUtils.get(R.string.btn_028)));
        tvShow.setText(s);
    }

    /**
     * Keeps the list ordered as music, then video, then everything else, and leaves folders out.
     * Example: with 2 music files and 1 video listed, a new video goes to index 3 and a new music
     * file to index 2, which pushes the video down by one.
     */
    private void addFile(String folderPath) {
        //生成元素
        File5Entity music = File5Entity.initByFile(folderPath);

        int type = music.getFileType();
        if(Objects.equals(type, FileTypeEnum.MUSIC.getType())){
            adapter.addElement(musicSize,music);
            musicSize++;
        }else if(Objects.equals(type, FileTypeEnum.VIDEO.getType())){
            adapter.addElement(musicSize + videoSize, music);
            videoSize++;
        }else if(!Objects.equals(type, FileTypeEnum.FOLDER.getType())){
            adapter.addElement(musicSize + videoSize + fileSize, music);
            fileSize++;
        }

    }


    /**
     * Empty text does nothing; otherwise the keyword is placed in the box with the cursor at its
     * end and the scan starts 200 ms later.
     */
    public void toScan(String text){
        if(TextUtils.isEmpty(text)){
            return;
        }
        etKey.setText(text);
        etKey.setSelection(text.length());

        KeyboardUtils.ShowKeyboard(etKey);
        getView().postDelayed(() -> {
            startScanMusicList();
        },200);
    }

    public void startScanMusicList(){
        //关键词
        String key = etKey.getText().toString();
        // With no keyword, a scan that is already running is left untouched.
        if(TextUtils.isEmpty(key)){
            ToastUtils.showToast(getActivity(),StrUtils.get(R.string.toast_142));
            return;
        }
        // A scan still running is stopped; from here on its hits and its finish are ignored.
        MusicListDB.stopSoMusic();
        // The task and the Handler capture this number and compare it with scanId, so only the
        // newest scan may change the list.
        final int id = ++scanId;
        //初始化数据
        List<File5Entity> list = new ArrayList<>();
        List<File5Entity> categories = new ArrayList<>();

        for(File5Entity category : list){
            categories.add(category);
        }

        // The list and counters are cleared before the task is queued, so the first hit of the new
        // scan is inserted at index 0.
        adapter.setData(categories);
        musicSize= 0;
        videoSize= 0;
        fileSize = 0;

        //开启异步线程
        XyObservable.addTask(new XyCallBack() {
            //异步线程
            @Override
            public void run() {
                // A task that only gets to run after a newer scan has started returns without
                // searching.
                if (id != scanId) {
                    return;
                }
                // The first callback reports a path reached (what 0) and the second a matching
                // file (what 1). Both are sent as messages, so that the views and adapter are
                // changed on the Handler's thread.
                MusicListDB.startSoMusic(MyPathConfig.sdInternalPath(), key, pathName -> {
                    Message message = new Message();
                    message.what = 0;
                    message.obj = pathName;
                    handlerCallback.sendMessage(message);
                }, filePath -> {
                    Message message = new Message();
                    message.what = 1;
                    message.obj = filePath;
                    handlerCallback.sendMessage(message);
                });
            }
            //回调
            public Handler handlerCallback = new Handler(){

                @Override
                public void handleMessage(Message msg) {
                    // Messages still queued from an older scan are dropped once scanId has moved
                    // on.
                    if (id != scanId) {
                        return;
                    }
                    if(msg.what == 0){
                        String pathName = (String) msg.obj;
                        setShowTxt(pathName);
                    }
                    if(msg.what == 1){

                        String filePath = (String) msg.obj;
                        addFile(filePath);
                    }
                }
            };
            //完成
            @Override
            public void finish(String data) {
                // Reached when the scan ends by itself. The buttons are restored the same way as a
                // manual stop, unless a newer scan has started since.
                if (id == scanId) {
                    stopScanMusicList();
                }
            }
        });

        // The buttons switch to stop mode as soon as the task is queued; stopScanMusicList
        // switches them back.
        tvScan.setVisibility(View.GONE);
        tvStop.setVisibility(View.VISIBLE);
        tvShow.setVisibility(View.VISIBLE);


        //收起软键盘
        KeyboardUtils.HideKeyboard(etKey);

    }

    /**
     * Serves both the stop button and the natural end of the current scan. scanId is left as it
     * is, so hits already queued from the stopped scan are still added.
     */
    public void stopScanMusicList(){
        MusicListDB.stopSoMusic();

        tvScan.setVisibility(View.VISIBLE);
        tvStop.setVisibility(View.GONE);
        tvShow.setVisibility(View.GONE);

        //整合数据
        List<File5Entity> list = new ArrayList<>();
        for(File5Entity category : adapter.getDataSource()){
            list.add(category);
        }
    }
}
