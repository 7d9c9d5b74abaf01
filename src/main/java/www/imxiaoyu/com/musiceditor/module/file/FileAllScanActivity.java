/*
 * Runs a keyword scan of device storage and lists the hits. startScanMusicList clears the list,
 * stores a new ScanTask in scanTask and queues it with XyObservable. The task's run calls
 * MusicListDB.startSoMusic with two listeners that post Messages to the task's ScanHandler, which
 * sets the status text and appends each hit to ScanFileAdapter as a File. Every task and handler
 * callback compares scanTask with its own task, so a replaced scan changes nothing. When the
 * current task finishes or the user taps stop, stopScanMusicList restores the buttons and saves
 * the key and hits to FileStatusCache. How rows look and react follows FileIndexActivity.openType.
 */
package www.imxiaoyu.com.musiceditor.module.file;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.syvivel.common.base.adapter.XBaseRecViewHolder;
import com.syvivel.common.base.adapter.XRecyclerAdapter;
import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.common.utils.KeyBoardUtils;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StringUtils;
import com.syvivel.common.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppActivity;
import www.imxiaoyu.com.musiceditor.common.util.PathUtil;
import www.imxiaoyu.com.musiceditor.core.cache.FileStatusCache;
import www.imxiaoyu.com.musiceditor.core.cache.FormatCache;
import www.imxiaoyu.com.musiceditor.core.db.MusicListDB;
import www.imxiaoyu.com.musiceditor.core.event.base.BaseEvent;
import www.imxiaoyu.com.musiceditor.module.file.view.FileMultipleView;
import www.imxiaoyu.com.musiceditor.module.index.entity.FileStatusEntity;

/**
 * 扫描磁盘：按关键字找出文件名含有关键字的文件
 */
public class FileAllScanActivity extends BaseAppActivity implements View.OnClickListener {

    /**
     * Intent extra key that carries the keyword from startActivity to onCreateActivity.
     */
    private static final String SEARCH_KEY = "search_key";

    private EditText etKey;
    private TextView tvScan;
    private TextView tvStop;
    private TextView tvShow;
    private RecyclerView recyclerView;
    private FileMultipleView multipleView;

    /**
     * 扫描结果，扫描任务逐个加入
     */
    ScanFileAdapter adapter;

    /**
     * 当前的扫描任务；旧任务的结果和结束回调不再生效
     */
    volatile ScanTask scanTask;

    /**
     * 打开扫描页面，关键字不为空时直接开始扫描
     */
    public static void startActivity(Activity activity, String key) {
        Intent intent = new Intent(activity, FileAllScanActivity.class);
        intent.putExtra(SEARCH_KEY, key);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_file_all_scan;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        etKey = findView(R.id.et_key);
        tvScan = findView(R.id.tv_scan, this);
        tvStop = findView(R.id.tv_stop, this);
        tvShow = findView(R.id.tv_show);
        recyclerView = findView(R.id.recycler_view);
        RelativeLayout rlyMultiple = findView(R.id.rly_multiple);

        multipleView = new FileMultipleView(getActivity());
        rlyMultiple.addView(multipleView.getView());

        // Returning false leaves the action unconsumed, so the keyboard's default handling still
        // runs after the scan starts.
        etKey.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                startScanMusicList();
            }
            return false;
        });
    }

    @Override
    protected void onCreateActivity() {
        initTitle("扫描音乐");
        setTitleBack();

        // The header row is added once, here, and it shows the empty-list text while nothing has
        // been found.
        adapter = new ScanFileAdapter(this, getActivity());
        adapter.addHeaderView(R.layout.header_file_null, null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        // Idle state: only the scan button is visible until a scan starts.
        tvStop.setVisibility(View.GONE);
        tvShow.setVisibility(View.GONE);
        // Modes 1 and 4 are the multi-select modes in FileIndexActivity's list, and they show the
        // selection bar.
        if (FileIndexActivity.openType == 1 || FileIndexActivity.openType == 4) {
            multipleView.openView();
        }

        // FileIndexActivity passes an empty key, so a user coming from there types the keyword and
        // starts the scan by hand.
        String key = getIntent().getStringExtra(SEARCH_KEY);
        if (!TextUtils.isEmpty(key)) {
            etKey.setText(key);
            etKey.setSelection(key.length());
            startScanMusicList();
        }
    }

    /**
     * 开始扫描，关键字为空时只提示
     */
    private void startScanMusicList() {
        String key = etKey.getText().toString();
        if (TextUtils.isEmpty(key)) {
            ToastUtils.showToast(getActivity(), StringUtils.get(R.string.toast_142));
            return;
        }
        // A scan still running is stopped first; its late hits and its finish are dropped.
        MusicListDB.stopSoMusic();
        // The list is cleared before scanTask changes; from the next line on, messages of the old
        // task fail the scanTask check and are dropped.
        adapter.setData(new ArrayList<>());
        scanTask = new ScanTask(this, key);
        XyObservable.addTask(scanTask);

        tvScan.setVisibility(View.GONE);
        tvStop.setVisibility(View.VISIBLE);
        tvShow.setVisibility(View.VISIBLE);
        KeyBoardUtils.HideKeyboard(etKey);
    }

    /**
     * 停止扫描，并记下这次扫描的关键字和结果
     */
    void stopScanMusicList() {
        MusicListDB.stopSoMusic();
        tvScan.setVisibility(View.VISIBLE);
        tvStop.setVisibility(View.GONE);
        tvShow.setVisibility(View.GONE);

        List<File> fileList = new ArrayList<>();
        // Every item this class adds is a File, created in ScanHandler, so the cast holds for
        // them.
        for (Object file : adapter.getDataSource()) {
            fileList.add((File) file);
        }
        // Saves the key and the hits found so far, whether the scan ended by itself or was
        // stopped.
        FileStatusEntity entity = new FileStatusEntity();
        entity.setType(3);
        entity.setScanKey(etKey.getText().toString());
        entity.setScanFileList(fileList);
        FileStatusCache.setStatus(getActivity(), entity);
    }

    /**
     * 显示正在扫描的路径，存储根目录显示为“手机存储”
     */
    void setShowTxt(String s) {
        String path = new PathUtil(getActivity()).getPath();
        // If the root path is R and s is R followed by /Music, the text becomes the toast_143
        // label, a colon, then the btn_028 text followed by /Music; replace swaps every occurrence
        // of the root path.
        tvShow.setText(StringUtils.get(R.string.toast_143) + "：" + s.replace(path, StringUtils.get(R.string.btn_028)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_scan:
                startScanMusicList();
                break;
            case R.id.tv_stop:
                stopScanMusicList();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Stops the storage scan when the screen is destroyed.
        MusicListDB.stopSoMusic();
        super.onDestroy();
    }

    @Override
    public void onMainEvent(int code, Object obj) {
        switch (code) {
            case BaseEvent.EVENT_FILE_ADD:
            case BaseEvent.EVENT_FILE_REMOVE:
                // Another screen added or removed a selected file, so the selection bar redraws.
                multipleView.refreshStatus();
                break;
            case BaseEvent.EVENT_FILE_SWITCH_TYPE:
                // 打开方式变了，列表按新的方式重新显示
                if (FileIndexActivity.openType == 1 || FileIndexActivity.openType == 4) {
                    multipleView.openView();
                } else {
                    multipleView.closeView();
                }
                // Rebinds every row, because showItemView reads openType on each bind.
                adapter.notifyDataSetChanged();
                break;
            case BaseEvent.EVENT_FILE_FINISH:
                // Stops the scan before this screen closes along with the other file screens.
                MusicListDB.stopSoMusic();
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    /**
     * Queued with XyObservable: run starts the scan and finish ends it for the screen, each only
     * while this task is still the current one.
     */
    static class ScanTask extends XyCallBack {

        /**
         * Read by the handler and the listeners to reach scanTask, the adapter and the status
         * text.
         */
        final FileAllScanActivity activity;

        /**
         * Both listeners post here; the field is set once, in the constructor.
         */
        public Handler handlerCallback;

        final String key;

        ScanTask(FileAllScanActivity activity, String key) {
            super();
            this.activity = activity;
            this.key = key;
            // Built in the constructor, so the handler binds to the looper of the thread that creates
            // this callback.
            handlerCallback = new ScanHandler(this);
        }

        @Override
        public void finish() {
            // A newer scan has replaced this one; stopping now would stop the newer scan.
            if (activity.scanTask == this) {
                activity.stopScanMusicList();
            }
        }

        @Override
        public void run() {
            // A task replaced before it got to run starts nothing.
            if (activity.scanTask != this) {
                return;
            }
            String keyword = key;
            // The scan starts at the internal storage root given by PathUtil.
            String path = PathUtil.sdInternalPath();
            // The first listener feeds the status text (what 0) and the second feeds each match (what
            // 1).
            MusicListDB.startSoMusic(path, keyword, new ScanProgressListener(this), new ScanMatchListener(this));
        }
    }

    /**
     * Handles messages on the looper of the thread that built it: what 0 sets the status text, and
     * what 1 appends a found file.
     */
    static class ScanHandler extends Handler {

        final ScanTask task;

        ScanHandler(ScanTask task) {
            super();
            this.task = task;
        }

        @Override
        public void handleMessage(Message msg) {
            // Hits of a scan that a newer one replaced are dropped.
            if (task.activity.scanTask != task) {
                return;
            }
            // A status message carries the path being scanned, as a String in obj.
            if (msg.what == 0) {
                String str = (String) msg.obj;
                task.activity.setShowTxt(str);
            }
            if (msg.what == 1) {
                String str = (String) msg.obj;
                // Each hit path becomes a File here, which stopScanMusicList relies on when it
                // casts the items.
                task.activity.adapter.addElement(new File(str));
            }
        }
    }

    /**
     * Forwards each status text from the scan to the task's handler.
     */
    static class ScanProgressListener implements OnStringListener {

        final ScanTask task;

        ScanProgressListener(ScanTask task) {
            super();
            this.task = task;
        }

        /**
         * Posts the progress text as what 0, so the handler applies it on its own thread.
         */
        @Override
        public void callback(String content) {
            Message msg = new Message();
            msg.what = 0;
            msg.obj = content;
            // sendMessage only queues the message, so the text is applied later on the handler's
            // looper, in the order sent relative to the hits.
            task.handlerCallback.sendMessage(msg);
        }
    }

    /**
     * Forwards each hit path from the scan to the task's handler.
     */
    static class ScanMatchListener implements OnStringListener {

        final ScanTask task;

        ScanMatchListener(ScanTask task) {
            super();
            this.task = task;
        }

        /**
         * Posts each matched path as what 1, and the handler appends it to the adapter as a File.
         */
        @Override
        public void callback(String content) {
            Message msg = new Message();
            msg.what = 1;
            msg.obj = content;
            task.handlerCallback.sendMessage(msg);
        }
    }

    /**
     * Binds rows of the file list using each entry's kind (directory, music, video, other) and the
     * static FileIndexActivity.openType, which decides the controls and click actions shown.
     */
    static class ScanFileAdapter extends XRecyclerAdapter {
        /**
         * Used by the header binder to read how many files the list holds.
         */
        final FileAllScanActivity scanActivity;

        ScanFileAdapter(FileAllScanActivity scanActivity, Activity activity) {
            super(activity);
            this.scanActivity = scanActivity;
        }

        @Override
        public int getItemLayoutId() {
            return R.layout.item_file_select;
        }

        @Override
        public void showHeaderView(XBaseRecViewHolder holder, int position, Object obj) {
            TextView textView = holder.findView(R.id.tv_null);
            // scanActivity.adapter is this same adapter, assigned in onCreateActivity.
            int dataSize = this.scanActivity.adapter.getDataSize();
            // The header is only shown while the list is empty
            if (dataSize == 0) {
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.GONE);
            }
        }

        /**
         * Holders are reused for other files, so visibility and listeners are set on every bind
         * for the kind and mode at hand.
         */
        public void showItemView(XBaseRecViewHolder holder, File file, int position) {
            ImageView iv_icon = holder.findView(R.id.iv_icon);
            TextView tv_name = holder.findView(R.id.tv_name);
            TextView tv_info = holder.findView(R.id.tv_info);
            LinearLayout ll_item = holder.findView(R.id.ll_item);
            RelativeLayout rl_checkIcon = holder.findView(R.id.rl_checkIcon);
            RelativeLayout rl_checkBox = holder.findView(R.id.rl_checkBox);
            RelativeLayout rl_more = holder.findView(R.id.rl_more);
            RelativeLayout rl_icon = holder.findView(R.id.rl_icon);
            CheckBox checkBox = holder.findView(R.id.checkBox);
            tv_name.setText(file.getName());
            // File.isFile is also false for a path that no longer exists, so such an entry is
            // drawn as a folder.
            boolean isFile = file.isFile();
            // Directories return early, so none of the openType branches below ever touch them; they
            // always show rl_more and never a check control.
            if (!isFile) {
                iv_icon.setImageResource(R.drawable.ic_folder);
                // Folder rows show the entry count from MyFileUtils followed by the item label.
                tv_info.setText(MyFileUtils.getFileCount(file.getPath()) + StringUtils.get(R.string.item));
                rl_checkIcon.setVisibility(View.GONE);
                rl_checkBox.setVisibility(View.GONE);
                rl_more.setVisibility(View.VISIBLE);
                return;
            }

            // 0 = other file, 1 = music, 2 = video
            int formatType = 0;
            // Matching lowercases only the name, so list entries must be lowercase: "Song.MP3" matches
            // "mp3" but never "MP3".
            for (String format : FormatCache.getMusicFormatList()) {
                // The dot is part of the match, so a name ending in xmp3 with no dot before it is
                // not treated as music.
                if (file.getName().toLowerCase().endsWith("." + format)) {
                    formatType = 1;
                }
            }
            // Runs after the music loop without breaking, so an extension in both lists ends up as
            // video.
            for (String format : FormatCache.getVideoFormatList()) {
                if (file.getName().toLowerCase().endsWith("." + format)) {
                    formatType = 2;
                }
            }

            if (formatType == 0) {
                iv_icon.setImageResource(R.drawable.ic_file);
                rl_icon.setOnClickListener(null);
                // not clickable again, so a tap on the icon reaches the row as on a fresh row
                rl_icon.setClickable(false);
            }
            if (formatType == 1) {
                iv_icon.setImageResource(R.drawable.ic_music);
                // Music and video icons get their own tap listeners, while plain files clear
                // theirs just above.
                rl_icon.setOnClickListener(new ScanMusicIconListener(this, file));
            }
            if (formatType == 2) {
                iv_icon.setImageResource(R.drawable.ic_video);
                // The icon set just above shows until Glide replaces it with a frame loaded from the
                // file.
                Glide.with(getActivity()).load(Uri.fromFile(new File(file.getPath()))).into(iv_icon);
                rl_icon.setOnClickListener(new ScanVideoIconListener(this, file));
            }
            // Builds two parts joined by four spaces, with each label followed by a full-width
            // colon.
            tv_info.setText(StringUtils.get(R.string.input) + "\uff1a" + MyFileUtils.getPrefix(file.getPath()) + "    "
                    + StringUtils.get(R.string.size) + "\uff1a" + MyFileUtils.getFileSizeName(getActivity(), file.length()));

            // Plain files hide the check icon here; the long-click is set for every kind and receives
            // formatType.
            if (FileIndexActivity.openType == 0) {
                // Mode 0 is browsing: music and video rows get a menu on the check icon and open
                // on tap.
                rl_checkIcon.setVisibility(View.VISIBLE);
                rl_checkBox.setVisibility(View.GONE);
                rl_more.setVisibility(View.GONE);
                if (formatType == 0) {
                    rl_checkIcon.setVisibility(View.GONE);
                    ll_item.setOnClickListener(null);
                }
                if (formatType == 1) {
                    rl_checkIcon.setOnClickListener(new ScanMusicMenuListener(this, file, position));
                    ll_item.setOnClickListener(new ScanMusicPlayListener(this, file));
                }
                if (formatType == 2) {
                    rl_checkIcon.setOnClickListener(new ScanVideoMenuListener(this, file, position));
                    ll_item.setOnClickListener(new ScanVideoPlayListener(this, file));
                }
                // Attached to every browse row, plain files included.
                ll_item.setOnLongClickListener(new ScanFileLongClickListener(this, formatType, file));
            }

            // The checkbox listener is attached for every kind, though only music rows show the
            // checkbox.
            if (FileIndexActivity.openType == 1 || FileIndexActivity.openType == 4) {
                // In the multi-select modes, a tap on a music row goes to the check listener and a
                // tap on anything else goes to the reject listener.
                rl_checkIcon.setVisibility(View.GONE);
                rl_more.setVisibility(View.GONE);
                if (formatType == 1) {
                    rl_checkBox.setVisibility(View.VISIBLE);
                    ll_item.setOnClickListener(new ScanMultipleCheckListener(this, checkBox, file));
                } else {
                    rl_checkBox.setVisibility(View.GONE);
                    ll_item.setOnClickListener(new ScanMultipleRejectListener(this));
                }
                checkBox.setOnClickListener(new ScanCheckBoxListener(this, checkBox, file));
            }

            // rl_more is made visible first and then hidden again for anything that is not music.
            if (FileIndexActivity.openType == 2) {
                // Mode 2 picks a single music file, and only music rows get the callback listener.
                rl_checkIcon.setVisibility(View.GONE);
                rl_checkBox.setVisibility(View.GONE);
                rl_more.setVisibility(View.VISIBLE);
                if (formatType == 1) {
                    rl_more.setVisibility(View.VISIBLE);
                    ll_item.setOnClickListener(new ScanSingleCallbackListener(this, file));
                } else {
                    rl_more.setVisibility(View.GONE);
                    ll_item.setOnClickListener(new ScanSingleRejectListener(this));
                }
            }

            // Mode 3 is choosing music: music rows get the many-callback listener and all others
            // the reject one.
            if (FileIndexActivity.openType == 3) {
                rl_checkIcon.setVisibility(View.GONE);
                rl_checkBox.setVisibility(View.GONE);
                rl_more.setVisibility(View.VISIBLE);
                if (formatType == 1) {
                    rl_more.setVisibility(View.VISIBLE);
                    ll_item.setOnClickListener(new ScanManyCallbackListener(this, file));
                } else {
                    rl_more.setVisibility(View.GONE);
                    ll_item.setOnClickListener(new ScanManyRejectListener(this));
                }
            }

            // Same as the branches above, but video rows are the selectable ones.
            if (FileIndexActivity.openType == 5) {
                rl_checkIcon.setVisibility(View.GONE);
                rl_checkBox.setVisibility(View.GONE);
                rl_more.setVisibility(View.VISIBLE);
                // Here formatType 2 is the accepted kind, so music rows are rejected in this mode.
                if (formatType == 2) {
                    rl_more.setVisibility(View.VISIBLE);
                    ll_item.setOnClickListener(new ScanVideoCallbackListener(this, file));
                } else {
                    rl_more.setVisibility(View.GONE);
                    ll_item.setOnClickListener(new ScanVideoRejectListener(this));
                }
            }
        }

        @Override
        public void showItemView(XBaseRecViewHolder holder, Object obj, int position) {
            File file = (File) obj;
            showItemView(holder, file, position);
        }
    }
}
