/*
 * Lets the user pick music from a caller-supplied set of folders. show() builds a fresh list
 * adapter tied to the parent SelectMusicPopupWindow, then setPath() checks folder access, lists
 * every folder behind a loading popup, and orders the entries before the window itself appears.
 * Paths under the storage root's Android/data folder are read through PathPermissionActivity as
 * DocumentFile entries, while other paths use plain File listing. When such a path has no grant, a
 * notice panel with a grant button is shown, and a successful grant reruns setPath with the same
 * list.
 */
package www.imxiaoyu.com.musiceditor.module.file3;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvivel.common.base.popup.TextLoadingPopupWindow;
import com.syvivel.common.impl.OnBooleanListener;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.SystemUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.common.base.popup.BasePopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.util.PathUtil;
import www.imxiaoyu.com.musiceditor.module.file3.adapter.File2Adapter;

public class SelectOtherMusicPopupWindow extends BasePopupWindow {

    private TextView tvTitle;
    private RecyclerView recyclerView;
    private File2Adapter adapterFileList;
    private LinearLayout lly_permission;
    private TextView tv_show;

    private String title;
    private List<String> pathList;

    /**
     * The parent window is handed to each File2Adapter built in initList, so item picks are
     * handled there.
     */
    public SelectOtherMusicPopupWindow(Activity activity, SelectMusicPopupWindow selectMusicPopupWindow) {
        super(activity);
        this.selectMusicPopupWindow = selectMusicPopupWindow;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_select_other_music;
    }

    @Override
    protected void initView() {
        tvTitle = findView(R.id.tv_title);
        recyclerView = findView(R.id.recyclerView);
        tv_show = findView(R.id.tv_show);
        lly_permission = findView(R.id.lly_permission);

        // Registering this window as listener sends back-button taps to onClick, which fades the
        // window out.
        findView(R.id.rly_back, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rly_back: {
                dismissForAlpha();
                break;
            }
        }
    }

    /**
     * initList must run before setPath, because the task's finish step writes into the adapter
     * made there; each call replaces the previous adapter.
     */
    public void show(String title, List<String> pathList) {
        initList();
        tvTitle.setText(title);
        this.pathList = pathList;

        setPath(pathList);
    }

    private void initList() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        adapterFileList = new File2Adapter(getActivity(), selectMusicPopupWindow);
        recyclerView.setAdapter(adapterFileList);
    }


    private SelectMusicPopupWindow selectMusicPopupWindow;

    /**
     * The grant callback re-enters this method, so each run first hides the notice panel and then
     * starts a new listing. Only the last Android/data path is checked for access, even if several
     * are given.
     */
    private void setPath(List<String> pathList) {
        int size = pathList.size();

        // the last path under Android/data wins
        String dataPath = null;
        for (int i = 0; i < size; i++) {
            if (pathList.get(i).startsWith(new PathUtil(getActivity()).getPath() + "/Android/data")) {
                dataPath = pathList.get(i);
            }
        }
        lly_permission.setVisibility(View.GONE);
        boolean empty = TextUtils.isEmpty(dataPath);
        // With no Android/data path, or with one already granted, the notice stays hidden and
        // listing goes ahead at once.
        if (empty || PathPermissionActivity.isGrantForPath(getActivity(), dataPath)){
        } else {
            // 有错误的路径
            lly_permission.setVisibility(View.VISIBLE);
            String s = dataPath.replaceAll(new PathUtil(getActivity()).getPath(), "手机内存");
            tv_show.setText("    路径“" + s + "”无读取权限，请点击右边授权按钮授权后重试。\n" +
                    "    如无法授权，请打开手机自带的“文件管理”并打开此路径，找到您需要用到的音乐文件，将文件复制到路径“手机内存/音乐剪辑/其他”中，复制成功之后您在音乐剪辑的“其他”列表中就能看到您要的音乐文件。");
            String finalPath = dataPath;
            // The button listener is bound again on each ungranted pass and captures finalPath,
            // the effectively final copy that the inner class needs.
            findView(R.id.rec_ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnBooleanListener listener = new OnBooleanListener() {
                        @Override
                        public void callback(boolean aBoolean) {
                            if (!aBoolean){
                                ToastUtils.showToast(getActivity(), "没有权限");
                                return;
                            }
                            // A denied grant leaves the list as already loaded; a granted one
                            // lists every path again from scratch.
                            setPath(pathList);
                        }
                    };
                    PathPermissionActivity.startThisActivity(getActivity(), finalPath, listener);
                }
            });
        }
        // The directory listing, the grouping and the sorting all happen inside the task, after
        // the loading window is up.
        List<File2Adapter.File2Entity> list = new ArrayList<>();
        ALog.e("这里1");
        TextLoadingPopupWindow loadingPopupWindow = new TextLoadingPopupWindow(getActivity());
        loadingPopupWindow.setText("文件列表读取中……");
        loadingPopupWindow.show();
        XyObservable.addTask(new XyCallBack() {
            // sortedList is filled by run and read by finish.
            private List<File2Adapter.File2Entity> sortedList;
            private List<File2Adapter.File2Entity> sourceList;

            {
                sortedList = new ArrayList<>();
            }

            @Override
            public void run() {
                int size2 = pathList.size();
                for (int i = 0; i < size2; i++) {
                    boolean isAndroidDataPath = pathList.get(i).startsWith(new PathUtil(SystemUtils.context).getPath() + "/Android/data");
                    if (isAndroidDataPath) {
                        // 这个路径需要权限
                        Iterator<DocumentFile> iterator = PathPermissionActivity.read(getActivity(), pathList.get(i)).iterator();
                        while (iterator.hasNext()) {
                            DocumentFile next = iterator.next();
                            File2Adapter.File2Entity entity = new File2Adapter.File2Entity();
                            entity.documentFile = next;
                            list.add(entity);
                        }
                    } else {
                        // listFiles returns null for a missing or unreadable folder, and the null
                        // check below skips that folder.
                        File[] files = new File(pathList.get(i)).listFiles();

                        if (files != null) {
                            for (File file : files) {
                                File2Adapter.File2Entity entity = new File2Adapter.File2Entity();
                                entity.file = file;
                                list.add(entity);
                            }
                        }
                    }
                }
                ALog.e("这里2");
                sourceList = list;
                ALog.e("这里3");
                // index1, index2 and index3 count music, video and other-file entries. sortedList
                // stays grouped as music, then video, then other files, because each entry is
                // inserted at the end of its own block. Example: with [m1, m2, v1], a new music
                // entry goes to index 2, giving [m1, m2, m3, v1]. Directories and entries of any
                // other type are dropped.
                int index1 = 0;
                int index2 = 0;
                int index3 = 0;

                int sizen = sourceList.size();
                for (int i = 0; i < sizen; i++) {
                    if (sourceList.get(i).isFile()) {
                        int fileType = File2Adapter.getFileType(sourceList.get(i).getName());
                        if (fileType == File2Adapter.TYPE_MUSIC) {
                            sortedList.add(index1, sourceList.get(i));
                            index1++;

                        } else if (fileType == File2Adapter.TYPE_VIDEO) {
                            sortedList.add(index1 + index2, sourceList.get(i));
                            index2++;

                        } else if(fileType == File2Adapter.TYPE_FILE){
                            sortedList.add(index1 + index2 + index3, list.get(i));
                            index3++;

                        }
                    }
                }
                // Exchange sort over the music block [0, index1). Any later entry newer than
                // position i swaps in, so the block ends newest first. Example: times 5, 9, 7
                // become 9, 5, 7 after i=0 and 9, 7, 5 after i=1.
                for (int count = index1, i = 0; i < count; i++) {
                    for (int k = i + 1; k < count; k++) {
                        if (sortedList.get(i).lastModified() < sortedList.get(k).lastModified()) {
                            File2Adapter.File2Entity fileEntity = sortedList.get(i);
                            File2Adapter.File2Entity fileEntity2 = sortedList.get(k);
                            sortedList.set(i, fileEntity2);
                            sortedList.set(k, fileEntity);
                        }
                    }
                }
                // The same newest-first ordering is applied to the video block [index1,
                // index1+index2), while the other-file block keeps its listing order.
                for (int count = index1 + index2, i = index1; i < count; i++) {
                    for (int k = i + 1; k < count; k++) {
                        if (sortedList.get(i).lastModified() < sortedList.get(k).lastModified()) {
                            File2Adapter.File2Entity fileEntity = sortedList.get(i);
                            File2Adapter.File2Entity fileEntity2 = sortedList.get(k);
                            sortedList.set(i, fileEntity2);
                            sortedList.set(k, fileEntity);
                        }
                    }
                }
            }

            @Override
            public void finish() {
                loadingPopupWindow.dismiss();
                ALog.e("这里4");
                // The adapter gets the sorted list, and only now is the popup faded in, so a
                // caller of show sees nothing until the listing finishes.
                List<File2Adapter.File2Entity> list = sortedList;
                SelectOtherMusicPopupWindow.this.adapterFileList.setData(list);
                SelectOtherMusicPopupWindow.this.showForAlpha();
            }
        });

    }
}
