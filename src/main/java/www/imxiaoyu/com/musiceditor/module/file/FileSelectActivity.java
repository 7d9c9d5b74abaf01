/*
 * A folder browser screen that lists one folder's entries under a horizontal breadcrumb of the
 * folders above it. The user goes down by tapping an entry, jumps to an ancestor by tapping a
 * crumb, and goes up with Back. The current folder lives in the static nowPath, which survives
 * between launches and can be preset by startThisActivity. setPath is the only method that changes
 * it, and it also refreshes both lists and records the folder in FileStatusCache. The mode is read
 * from FileIndexActivity.openType: 1 and 4 open the multiple-selection panel, 0 and 3 keep it
 * closed, and 2 gets no toggle button.
 */
package www.imxiaoyu.com.musiceditor.module.file;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.promeg.pinyinhelper.Pinyin;
import com.syvivel.common.base.adapter.XBaseRecViewHolder;
import com.syvivel.common.base.adapter.XRecyclerAdapter;
import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppActivity;
import www.imxiaoyu.com.musiceditor.common.util.PathUtil;
import www.imxiaoyu.com.musiceditor.core.cache.FileStatusCache;
import www.imxiaoyu.com.musiceditor.core.event.base.BaseEvent;
import www.imxiaoyu.com.musiceditor.module.file.adapter.FileAdapter;
import www.imxiaoyu.com.musiceditor.module.file.view.FileMultipleView;
import www.imxiaoyu.com.musiceditor.module.index.entity.FileStatusEntity;

public class FileSelectActivity extends BaseAppActivity implements View.OnClickListener{

    private int openType = 0;

    private FileAdapter adapterFileList;
    private XRecyclerAdapter<String> adapterPath;

    private RecyclerView recyclerView;
    private RecyclerView rlvPath;
    private RelativeLayout rlyBottom;
    private RelativeLayout rlyMultiple;
    /**
     * Panel for multiple selection; initView places its view inside rlyMultiple, and it is opened
     * or closed as the mode changes.
     */
    private FileMultipleView multipleView;

    protected int getLayoutId() {
        return R.layout.activity_file_select;
    }

    /**
     * Passing this to findView for lly_top_path routes taps on the top path bar to onClick below.
     */
    protected void initView() {
        findView(R.id.lly_top_path, this);
        recyclerView = findView(R.id.rlv_file_list);
        rlvPath = findView(R.id.rlv_path);
        rlyMultiple = findView(R.id.rly_multiple);
        rlyBottom = findView(R.id.rly_bottom);

        multipleView = new FileMultipleView(getActivity());
        rlyMultiple.addView(multipleView.getView());

    }

    protected void initData() {
    }

    @Override
    protected void onCreateActivity() {
        updateTitle();
        initList();
        initPathList();
        if (nowPath == null) {
            nowPath = Environment.getExternalStorageDirectory().getPath();
        }
        setPath(nowPath);

        if (FileIndexActivity.openType == 1) {
            multipleView.openView();
        }else if (FileIndexActivity.openType == 4) {
            multipleView.openView();
        }

    }

    /**
     * Rebuilt on each EVENT_FILE_SWITCH_TYPE, so the right-hand button always matches the current
     * mode. Modes 1 and 4 get the read button, which switches to 0 and 3; modes 0 and 3 get the
     * write button, which switches back to 1 and 4.
     */
    private void updateTitle() {
        initTitle(StringUtils.get(R.string.file_select));
        setTitleBack();
        if (FileIndexActivity.openType == 2) {
            return;
        }
        if (FileIndexActivity.openType == 1 || FileIndexActivity.openType == 4) {
            setTitleRight(StringUtils.get(R.string.click_read), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The two checks run one after the other, but the value set by the first can
                    // never match the second, so one tap moves exactly one step.
                    if (FileIndexActivity.openType == 1) {
                        FileIndexActivity.openType = 0;
                    }
                    if (FileIndexActivity.openType == 4) {
                        FileIndexActivity.openType = 3;
                    }
                    // The mode change takes effect through the broadcast event rather than here,
                    // so every listening screen updates together.
                    FileEvent.switchType();
                }
            });
        }
        if (FileIndexActivity.openType == 0 || FileIndexActivity.openType == 3) {
            setTitleRight(StringUtils.get(R.string.click_write), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (FileIndexActivity.openType == 0) {
                        FileIndexActivity.openType = 1;

                    }
                    if (FileIndexActivity.openType == 3) {
                        FileIndexActivity.openType = 4;
                    }
                    FileEvent.switchType();
                }
            });
        }
    }

    /**
     * Static, so it is shared by every instance and can be set before the activity exists.
     */
    private static String nowPath;

    final void setPath(String nowPath) {
        FileSelectActivity.nowPath = nowPath;
        FileStatusEntity status = new FileStatusEntity();
        // Status type 4 stores the folder being browsed in the cache each time the folder changes.
        status.setType(4);
        status.setFolder(nowPath);
        FileStatusCache.setStatus(getActivity(), status);

        List<String> filePath = new ArrayList<>();
        String rootPath = FileSelectActivity.nowPath;
        // Builds the breadcrumb by walking up to the external storage root (or, for a folder
        // outside it, past the file system's root). The storage root itself is left out, and
        // inserting at index 0 keeps the order top-down. For example, with root
        // /storage/emulated/0 and path /storage/emulated/0/Music/Rock the list is [.../Music,
        // .../Music/Rock].
        while (rootPath != null && !rootPath.equals(Environment.getExternalStorageDirectory().getPath())) {
            filePath.add(0, rootPath);
            File file = new File(rootPath);
            rootPath = file.getParent();
        }
        adapterPath.setData(filePath);

        // listFiles gives null when the path is not a readable folder, and the screen then shows
        // an empty list.
        File[] files = new File(nowPath).listFiles();
        List<File> pinyins;
        if (files == null) {
            pinyins = new ArrayList<>();
        } else {
            // Arrays.asList wraps the array in a fixed-size list, which still allows the in-place
            // sort below.
            pinyins = Arrays.asList(files);
        }
        // Folders before files; names compared by pinyin, Chinese names first, names starting with symbols last
        Collections.sort(pinyins, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                if (o1.isDirectory() && o2.isFile())
                    return -1;
                if (o1.isFile() && o2.isDirectory())
                    return 1;

                // Upper-casing makes the comparison ignore letter case.
                String name1 = o1.getName().toUpperCase();
                String name2 = o2.getName().toUpperCase();
                char c1 = name1.toCharArray()[0];
                char c2 = name2.toCharArray()[0];

                String pinyin1 = "";
                // TinyPinyin turns each Chinese character into its pinyin and leaves other
                // characters as they are, so pinyin1 holds the spelled-out form of the whole name.
                for (char c : name1.toCharArray()) {
                    pinyin1 += Pinyin.toPinyin(c);
                }
                // The range 0x4E00–0x9FA5 covers the common CJK ideographs. The '.' prefix sorts
                // below digits and letters, so Chinese names come first, ordered by pinyin.
                if (c1 >= 0x4e00 && c1 <= 0x9fa5) {
                    name1 = "."+pinyin1;
                } else if (c1 < '0' || (c1 > '9' && c1 < 'A')) {
                    name1 = "{"+pinyin1;
                }

                String pinyin2 = "";
                for (char c : name2.toCharArray()) {
                    pinyin2 += Pinyin.toPinyin(c);
                }
                if (c2 >= 0x4e00 && c2 <= 0x9fa5) {
                    name2 = "."+pinyin2;
                } else if (c2 < '0' || (c2 > '9' && c2 < 'A')) {
                    name2 = "{"+pinyin2;
                }

                // Names starting with a digit or letter are compared in their upper-cased form,
                // not as pinyin.
                return name1.compareTo(name2);
            }
        });

        adapterFileList.setData(pinyins);
    }

    private void initList() {
        // FileAdapter reports a tapped folder's path here, and the screen moves into it.
        OnStringListener onStringListener = new OnStringListener() {
            @Override
            public void callback(String string) {
                setPath(string);
            }
        };
        adapterFileList = new FileAdapter(getActivity(), onStringListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapterFileList);
    }

    /**
     * The breadcrumb scrolls horizontally. Each crumb holds a full path but shows only its last
     * segment.
     */
    private void initPathList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        adapterPath = new XRecyclerAdapter<String>(getActivity()) {
            @Override
            public int getItemLayoutId() {
                return R.layout.item_file_select_path;
            }

            @Override
            public void showItemView(XBaseRecViewHolder viewHolder, String tag, int position) {
                TextView tvSemitone = viewHolder.findView(R.id.tv_semitone);
                viewHolder.findView(R.id.lly_path, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a crumb jumps straight to that ancestor folder.
                        setPath(tag);
                    }
                });

                File file = new File(tag);
                String name = file.getName();
                tvSemitone.setText(name);
            }
        };
        rlvPath.setLayoutManager(layoutManager);
        rlvPath.setAdapter(adapterPath);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back first leaves the multi-select modes: type 1 goes to 0 and type 4 goes to 3,
                // as the read button does. Only then does it climb folders.
                if (FileIndexActivity.openType == 1) {
                    FileIndexActivity.openType = 0;
                    FileEvent.switchType();
                    return false;
                }
                if (FileIndexActivity.openType == 4) {
                    FileIndexActivity.openType = 3;
                    FileEvent.switchType();
                    return false;
                }
                // Outside the multiple-selection modes, Back climbs one folder, or closes the
                // screen at the root.
                gotoParent(true);
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lly_top_path:{
                // The top path bar resets the listing to the folder that PathUtil supplies.
                setPath(new PathUtil(getActivity()).getPath());
                break;
            }
        }
    }

    @Override
    public void onMainEvent(int eventType, Object o) {
        switch (eventType) {
            case BaseEvent.EVENT_FILE_ADD:
            case BaseEvent.EVENT_FILE_REMOVE:{
                multipleView.refreshStatus();
                break;
            }
            case BaseEvent.EVENT_FILE_OPEN:{
                multipleView.openView();
                break;
            }
            case BaseEvent.EVENT_FILE_CLOSE:{
                multipleView.closeView();
                break;
            }
            case BaseEvent.EVENT_FILE_FINISH:
            case BaseEvent.EVENT_FILE_VIDEO_CALLBACK: {
                getActivity().finish();
                break;
            }
            case BaseEvent.EVENT_FILE_SWITCH_TYPE: {
                // Re-syncs the panel to the new mode. notifyDataSetChanged redraws the rows for
                // the mode, and updateTitle swaps the button.
                if (FileIndexActivity.openType == 1 || FileIndexActivity.openType == 4) {
                    multipleView.openView();
                }else {
                    multipleView.closeView();
                }
                adapterFileList.notifyDataSetChanged();
                updateTitle();
                break;
            }
        }
    }

    /**
     * Moves to the parent folder through setPath, so the breadcrumb and listing follow the change.
     */
    private void gotoParent(boolean isFinish) {
        // At the storage root, or at the file system's root for a folder outside it, there is no
        // parent to show. The screen closes only when isFinish is set.
        if (nowPath.equals(Environment.getExternalStorageDirectory().getPath()) || new File(nowPath).getParent() == null) {
            if (isFinish) {
                finish();
            }
            return;
        }
        File file = new File(nowPath);
        setPath(file.getParent());
    }

    /**
     * Opens at whatever folder nowPath already holds, or at the storage root on the first open.
     */
    public static void startThisActivity(Activity activity, int openType) {
        Intent intent = new Intent(activity, FileSelectActivity.class);
        intent.putExtra("open_type", openType);
        activity.startActivity(intent);
    }

    public static void startThisActivity(Activity activity, String nowPath, int openType) {
        // Presets the static folder before launch so that onCreateActivity opens there; a null
        // path falls back to the storage root.
        FileSelectActivity.nowPath = nowPath;
        Intent intent = new Intent(activity, FileSelectActivity.class);
        intent.putExtra("open_type", openType);
        activity.startActivity(intent);
    }
}
