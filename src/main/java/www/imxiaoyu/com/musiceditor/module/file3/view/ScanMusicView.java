/*
 * Searches storage for files whose paths match a typed key and lists the hits grouped as audio,
 * video and other files. A scan starts from the scan button, the keyboard's search key or toScan.
 * startScanMusicList clears the list, takes a new scanId and queues a background task that runs
 * MusicListDB.startSoMusic. Progress text and found paths come back as messages to a Handler on
 * the main thread, which updates tvShow or calls addFile. stopScanMusicList stops the search,
 * swaps the buttons back and saves the found files with the key to FileStatusCache. initThisView
 * must run before the other methods, because it looks up the views and creates the adapter.
 */
package www.imxiaoyu.com.musiceditor.module.file3.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.KeyBoardUtils;
import com.syvivel.common.utils.StringUtils;
import com.syvivel.common.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppView;
import www.imxiaoyu.com.musiceditor.common.util.PathUtil;
import www.imxiaoyu.com.musiceditor.core.cache.FileStatusCache;
import www.imxiaoyu.com.musiceditor.core.db.MusicListDB;
import www.imxiaoyu.com.musiceditor.core.event.base.BaseEvent;
import www.imxiaoyu.com.musiceditor.module.file3.SelectMusicPopupWindow;
import www.imxiaoyu.com.musiceditor.module.file3.adapter.File2Adapter;
import www.imxiaoyu.com.musiceditor.module.index.entity.FileStatusEntity;

/**
 * 音乐扫描页面显示
 */
public class ScanMusicView extends BaseAppView {

    private TextView tvScan;
    private TextView tvStop;
    private TextView tvShow;
    private EditText etKey;
    private RecyclerView recyclerView;

    private File2Adapter adapter; //列表适配器

    /**
     * The three counters mark where each group ends in the adapter, so addFile can insert into the
     * right group; startScanMusicList resets all three.
     */
    private int musicSize = 0; //音乐个数
    private int videoSize = 0; //视频个数
    private int fileSize = 0; //其他类型文件个数
    /**
     * It is volatile because run() reads it on the task thread while the main thread increments
     * it.
     */
    private volatile int scanId = 0; //当前扫描的编号，旧扫描的结果和结束回调不再生效

    private SelectMusicPopupWindow selectMusicPopupWindow; //底部弹框


    @Override
    protected int getLayoutId() {
        return R.layout.activity_select2_scanl_music;
    }

    public ScanMusicView(Activity activity, SelectMusicPopupWindow selectMusicPopupWindow) {
        super(activity);
        this.selectMusicPopupWindow = selectMusicPopupWindow;
    }

    /**
     * It looks up the views first, because initList calls recyclerView, which initView assigns.
     */
    public void initThisView() {
        initView();
        onCreateView();
    }

    @Override
    protected void initView() {
        tvScan = findView(R.id.tv_scan,this);
        tvStop = findView(R.id.tv_stop,this);
        tvShow = findView(R.id.tv_show);
        etKey = findView(R.id.et_key);
        recyclerView = findView(R.id.recycler_view);

        etKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v,
                                          int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_SEARCH){ //搜索键
                    //开始扫描
                    startScanMusicList();
                    // The search is started here, but false lets the keyboard go on with its own
                    // handling of the key.
                    return false;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_scan) {
            //开始扫描
            startScanMusicList();

        } else if (id == R.id.tv_stop) {
            //停止扫描
            ALog.e("停止扫描");
            stopScanMusicList();

        }
    }

    @Override
    protected void onCreateView() {
        initList();
    }


    @Override
    public void onMainEvent(int command, Object o) {
        // Command EVENT_FILE_FINISH stops any running scan before the activity closes.
        if(command == BaseEvent.EVENT_FILE_FINISH){
            // The search is stopped before the activity closes.
            MusicListDB.stopSoMusic();
            getActivity().finish();


        }

    }
    /**
     * A null or empty key does nothing; otherwise the key is shown in etKey with the cursor at its
     * end.
     */
    public void toScan(String key) {
        //自动扫描
        if (TextUtils.isEmpty(key)) {
            return;

        }
        etKey.setText(key);
        etKey.setSelection(key.length());
        KeyBoardUtils.ShowKeyboard(etKey);

        //使用延迟
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                startScanMusicList();
            }
        },200);


    }

    private void initList() {

        //实例化adapter
        adapter = new File2Adapter(getActivity(), selectMusicPopupWindow);

        LinearLayoutManager linearLayoutManager;
        linearLayoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(linearLayoutManager);
        // The header is added before the adapter is attached, so the list shows it from its first
        // layout.
        adapter.addHeaderView(R.layout.header_file_null,null);//添加头视图

        recyclerView.setAdapter(adapter);

    }


    //然后再根据类型加入列表中
    final void addFile(String path) {
        //首先根据路径初始类型
        int type = File2Adapter.getFileType(path);
        // Audio goes at the end of the audio group, video after all audio, and others after both.
        // With 2 audio and 1 video hits, a new video goes in at index 3 and a new audio at index
        // 2, which moves the video down by one.
        if (type == 1) {
            //音频 //音频放在第一个
            adapter.addElement(musicSize, new File2Adapter.File2Entity(path));
            musicSize++;
        } else if (type == 2) {
            //视频 //视频放在第二个
            adapter.addElement(musicSize+videoSize, new File2Adapter.File2Entity(path));
            videoSize++;
        } else if (type == 0) {
            //其他文件放在第三个
            adapter.addElement(musicSize+videoSize+fileSize, new File2Adapter.File2Entity(path));
            fileSize++;
        }

    }

    //开始扫描
    public void startScanMusicList(){
        String key = etKey.getText().toString();
        // An empty key shows a toast and starts nothing, so the list and counters are left as they
        // are.
        if (TextUtils.isEmpty(key)) {
            ToastUtils.showToast(getActivity(), StringUtils.get(R.string.toast_142));
            return;
        }
        List<File> files = new ArrayList<>();

        List<File2Adapter.File2Entity> data = new ArrayList<>();

        for(File file : files) {
            File2Adapter.File2Entity entity = new File2Adapter.File2Entity();
            entity.file = file;
            data.add(entity);

        }

        // A scan still running is stopped; from here on its hits and its finish are ignored.
        MusicListDB.stopSoMusic();
        // Each start takes a new number. The task and its handler compare against it, so messages
        // from a scan that was replaced are dropped.
        final int id = ++scanId;

        //设置到适配器
        adapter.setData(data);
        // The counters are reset together with the adapter data; otherwise addFile would insert at
        // positions from the old list.
        musicSize = 0;
        videoSize = 0;
        fileSize = 0;







        XyObservable.addTask(new XyCallBack() {
            // The handler is created while startScanMusicList runs on the main thread, so it is
            // bound to that thread's looper. The listeners below can post to it from the task
            // thread, and handleMessage can then touch the views.
            public Handler handlerCallback = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    if (id != scanId) {
                        return;
                    }
                    // what 0 carries progress text for tvShow, and what 1 carries the path of a
                    // hit for addFile.
                    if(msg.what==0){
                        String str = (String) msg.obj;
                       setShowTxt(str);

                    }else if(msg.what==1){
                        String str = (String) msg.obj;
                        addFile(str);
                    }
                }
            };
            @Override
            public void run() {
                // The scan is skipped if another scan was started before this task got to run.
                if (id != scanId) {
                    return;
                }
                OnStringListener textListener= new OnStringListener() {
                    public void callback(String s){
                        Handler handler = handlerCallback;
                        Message message=new Message();
                        message.what=0;
                        message.obj=s;
                        handler.sendMessage(message);
                    }
                };
                OnStringListener fileListener= new OnStringListener() {
                    public void callback(String s){
                        Handler handler = handlerCallback;
                        Message message=new Message();
                        message.what=1;
                        message.obj=s;
                        handler.sendMessage(message);
                    }
                };

                String soPath = PathUtil.sdInternalPath();
                // The two listeners only wrap each string in a message for handlerCallback, so the
                // UI is changed on the main thread.
                MusicListDB.startSoMusic(soPath,key,textListener,fileListener);
            }


            @Override
            public void finish() {
                // A newer scan has started since; stopping now would stop that one.
                if (id == scanId) {
                    stopScanMusicList(); //修改按钮样式
                }
            }
        });

        tvScan.setVisibility(View.GONE);
        tvStop.setVisibility(View.VISIBLE);

        tvShow.setVisibility(View.VISIBLE);
        //收起键盘
        KeyBoardUtils.HideKeyboard(etKey);

    }

    //停止扫描
    public void stopScanMusicList(){
        MusicListDB.stopSoMusic();
        tvScan.setVisibility(View.VISIBLE);
        tvStop.setVisibility(View.GONE);
        tvShow.setVisibility(View.GONE);

        //停止要把数据存储表中
        List<File> fileList = new ArrayList<>();
        // Only entries with a non-null file are stored, together with the key currently in etKey,
        // under status type 3.
        List<File2Adapter.File2Entity> list = adapter.getDataSource();
        for(File2Adapter.File2Entity entity : list) {
            if(entity.file!=null) {
                fileList.add(entity.file);
            }
        }

        FileStatusEntity entity = new FileStatusEntity();
        entity.setType(3);
        entity.setScanKey(etKey.getText().toString());
        entity.setScanFileList(fileList);
        FileStatusCache.setStatus(getActivity(),entity);

    }


    public void setShowTxt(String s) {
        // Each match of the storage path in the progress text is replaced by a readable label, and
        // a prefix is added in front. The path is used as a regular expression by replaceAll.
        String path2 = new PathUtil(getActivity()).getPath();
        String show2 = StringUtils.get(R.string.btn_028);
        String sQ = s.replaceAll(path2, show2);

        StringBuilder builder = new StringBuilder();
        builder.append(StringUtils.get(R.string.toast_143));
        builder.append("：");
        builder.append(sQ);

        s = builder.toString();
        tvShow.setText(s);

    }

}
