package www.imxiaoyu.com.musiceditor.module.file;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvivel.common.observable.XyObservable;
import com.syvivel.common.utils.KeyBoardUtils;
import com.syvivel.common.utils.StringUtils;
import com.syvivel.common.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppActivity;
import www.imxiaoyu.com.musiceditor.common.util.PathUtil;
import www.imxiaoyu.com.musiceditor.core.cache.FileStatusCache;
import www.imxiaoyu.com.musiceditor.core.db.MusicListDB;
import www.imxiaoyu.com.musiceditor.module.file.view.FileMultipleView;
import www.imxiaoyu.com.musiceditor.module.index.entity.FileStatusEntity;

/**
 * 扫描磁盘：按关键字找出文件名含有关键字的文件
 */
public class FileAllScanActivity extends BaseAppActivity implements View.OnClickListener {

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
    FileAllScanActivity$2 adapter;

    /**
     * 当前的扫描任务；旧任务的结果和结束回调不再生效
     */
    volatile FileAllScanActivity$3 scanTask;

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

        adapter = new FileAllScanActivity$2(this, getActivity());
        adapter.addHeaderView(R.layout.header_file_null, null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        tvStop.setVisibility(View.GONE);
        tvShow.setVisibility(View.GONE);
        if (FileIndexActivity.openType == 1 || FileIndexActivity.openType == 4) {
            multipleView.openView();
        }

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
        adapter.setData(new ArrayList<>());
        scanTask = new FileAllScanActivity$3(this, key);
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
        for (Object file : adapter.getDataSource()) {
            fileList.add((File) file);
        }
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
        MusicListDB.stopSoMusic();
        super.onDestroy();
    }

    @Override
    public void onMainEvent(int code, Object obj) {
        switch (code) {
            case 1009:
            case 1010:
                multipleView.refreshStatus();
                break;
            case 1013:
                // 打开方式变了，列表按新的方式重新显示
                if (FileIndexActivity.openType == 1 || FileIndexActivity.openType == 4) {
                    multipleView.openView();
                } else {
                    multipleView.closeView();
                }
                adapter.notifyDataSetChanged();
                break;
            case 1014:
                MusicListDB.stopSoMusic();
                getActivity().finish();
                break;
            default:
                break;
        }
    }
}
