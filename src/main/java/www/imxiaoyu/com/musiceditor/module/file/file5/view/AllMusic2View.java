/*
 * Shows every music file from the shared media list and filters it by a search key typed into the
 * box. Calling initThisView runs initView and then onCreateView, in that order, because initList
 * needs the views that initView finds. Fresh lists arrive in callback from MediaListObserver's ALL
 * channel and are stored in allList; each list update and each keystroke re-runs soList, which
 * saves the key to FileStatusCache and filters off the UI thread. The view registers as an
 * observer when the list is set up and unregisters in onDestroy.
 */
package www.imxiaoyu.com.musiceditor.module.file.file5.view;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.common.utils.KeyboardUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;

import java.util.ArrayList;
import java.util.List;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppView;
import www.imxiaoyu.com.musiceditor.common.widget.MySwipeRefreshLayout;
import www.imxiaoyu.com.musiceditor.core.cache.FileStatusCache;
import www.imxiaoyu.com.musiceditor.core.data.MediaListObserver;
import www.imxiaoyu.com.musiceditor.core.data.OnMediaListListener;
import www.imxiaoyu.com.musiceditor.core.emun.MusicListTypeEnum;
import www.imxiaoyu.com.musiceditor.module.file.file5.File5Activity;
import www.imxiaoyu.com.musiceditor.module.file.file5.adapter.File5Adapter;
import www.imxiaoyu.com.musiceditor.module.file.file5.entity.File5Entity;
import www.imxiaoyu.com.musiceditor.module.index.entity.FileStatusEntity;

public class AllMusic2View extends BaseAppView implements OnMediaListListener {
    private EditText etKey;
    private LinearLayout llyAllScan;
    private MySwipeRefreshLayout mSrlList;
    private File5Adapter adapter;

    private File5Activity file5Activity;
    // 原始列表
    private List<File5Entity> allList;
    // 搜索后的歌曲
    private List<File5Entity> soList;

    public AllMusic2View(Activity activity) {
        super(activity);
        file5Activity = (File5Activity) activity;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select2_all_music;
    }

    public void initThisView() {
        initView();
        onCreateView();
    }

    /**
     * 初始化控件
     */
    @Override
    protected void initView() {
        etKey = findView(R.id.et_key);
        llyAllScan = findView(R.id.lly_all_scan);

        mSrlList = findView(R.id.m_srl_list);

        findView(R.id.tv_scan, this);

        // Each text change re-runs the filter. The scan row appears only while the key is
        // non-empty, so a scan always gets a search term.
        etKey.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                soList();
                if (!TextUtils.isEmpty(etKey.getText().toString())) {
                    llyAllScan.setVisibility(View.VISIBLE);
                } else {
                    llyAllScan.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Returning false leaves the search action to the default handling after the keyboard is
        // hidden.
        etKey.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                KeyboardUtils.HideKeyboard(etKey);
            }
            return false;
        });

        llyAllScan.setVisibility(View.GONE);
    }

    @Override
    public void finishRefresh() {
        mSrlList.getSwipeRefreshLayout().setRefreshing(false);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_scan) {
            // The current key is passed through even though no filtering happens here, so the scan
            // can reuse the text the user typed.
            file5Activity.toScanMusic(etKey.getText().toString());
            return;
        }
    }

    /**
     * 创建View
     */
    @Override
    protected void onCreateView() {
        initList();
    }

    /**
     * 初始化列表
     */
    private void initList() {
        mSrlList.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull asks the observer to reload the ALL list; the result arrives later in
                // callback, and finishRefresh stops the spinner.
                MediaListObserver.updateList(MusicListTypeEnum.ALL);
            }
        });
        mSrlList.getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new File5Adapter(getActivity(), false, false, file5Activity.getTypeEnum(), entitys -> {
            file5Activity.callback(entitys);
        });
        mSrlList.getRecyclerView().setAdapter(adapter);

        // Registration comes after the adapter exists, because callback writes straight into the
        // adapter.
        MediaListObserver.addObserver(MusicListTypeEnum.ALL, this);
    }

    @Override
    public void callback(List<File5Entity> list) {
        // The latest full list is kept so a later change to the key can refilter it without asking
        // the observer again.
        this.allList = list;
        soList();
    }


    private void soList() {
        // 是否过滤
        try {
            final String soStr = etKey.getText().toString();

            // Type 1 together with the key is written to the cache on every filter run, including
            // the empty-key case.
            FileStatusEntity entity = new FileStatusEntity();
            entity.setType(1);
            entity.setAllMusicKey(soStr);
            FileStatusCache.setStatus(getActivity(), entity);

            if (TextUtils.isEmpty(soStr)) {
                // With an empty key the adapter gets the same list object as allList, which is
                // null before the first callback.
                soList = allList;
                adapter.setData(soList);
                mSrlList.updateState();
                return;
            }

            // The new result list is set as soList before the task starts. finish compares
            // identities against it, so a newer keystroke, which replaces soList, makes the
            // results of older tasks get dropped.
            final List<File5Entity> found = new ArrayList<>();
            soList = found;
            // The task reads a snapshot of allList, so a callback that swaps allList during the
            // scan does not change the list being walked.
            final List<File5Entity> source = allList;
            XyObservable.addTask(new XyCallBack() {
                @Override
                public void run() {
                    if (source == null) return;
                    for (int i = 0; i < source.size(); i++) {
                        String name = source.get(i).getRealName();
                        if (XyObjUtils.isNotEmpty(name) && XyObjUtils.isNotEmpty(soStr)) {
                            // The match is a case-insensitive substring test on the real name. For
                            // example, the key "LO" matches "hello.mp3" because both sides become
                            // lowercase. Entries with an empty name never match.
                            if (name.toLowerCase().contains(soStr.toLowerCase())) {
                                found.add(source.get(i));
                            }
                        }
                    }
                }

                @Override
                public void finish(String message) {
                    // Results are stale if another soList call has replaced soList since this task
                    // started.
                    if (soList != found) return;
                    adapter.setData(found);
                    mSrlList.updateState();
                }
            });

        } catch (Exception e) {
            // Any exception raised while filtering is shown as a generic toast and is not
            // rethrown.
            ToastUtils.showToast(getActivity(), StrUtils.get(R.string.common_toast_001));
        }
    }

    @Override
    public void onDestroy() {
        MediaListObserver.removeObserver(MusicListTypeEnum.ALL, this);
        super.onDestroy();
    }
}
