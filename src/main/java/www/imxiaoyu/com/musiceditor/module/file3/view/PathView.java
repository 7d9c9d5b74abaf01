/*
 * A folder browser panel in which setPath does all the work: it records the folder in
 * FileStatusCache, rebuilds the breadcrumb list, and fills the file list with folders first, then
 * music, video and other files. Breadcrumb taps, folder-open callbacks from File2Adapter, the
 * top-path button and gotoParent all lead into setPath. nowPath is static, so the last folder is
 * shared across PathView instances. initThisView must run first, because setPath uses both
 * adapters and it creates them.
 */
package www.imxiaoyu.com.musiceditor.module.file3.view;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.promeg.pinyinhelper.Pinyin;
import com.syvivel.common.base.adapter.XRecyclerAdapter;
import com.syvivel.common.impl.OnStringListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppView;
import www.imxiaoyu.com.musiceditor.common.util.PathUtil;
import www.imxiaoyu.com.musiceditor.core.cache.FileStatusCache;
import www.imxiaoyu.com.musiceditor.module.file3.SelectMusicPopupWindow;
import www.imxiaoyu.com.musiceditor.module.file3.adapter.File2Adapter;
import www.imxiaoyu.com.musiceditor.module.index.entity.FileStatusEntity;

public class PathView extends BaseAppView {

    private RecyclerView recyclerView;
    private RelativeLayout rlyBottom;
    private RecyclerView rlvPath;
    private File2Adapter adapterFileList;
    private XRecyclerAdapter<String> adapterPath;
    private SelectMusicPopupWindow selectMusicPopupWindow;
    /**
     * Static, so a newly built panel reopens the folder where the previous one left off.
     */
    private static String nowPath;
    public PathView(Activity activity, SelectMusicPopupWindow selectMusicPopupWindow) {
        super(activity);
        this.selectMusicPopupWindow = selectMusicPopupWindow;

    }

    private void initList() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapterFileList = new File2Adapter(getActivity(), selectMusicPopupWindow);
        recyclerView.setAdapter(adapterFileList);
        //设置打开文件行为，设置跳转
        adapterFileList.setOnOpenPathListener(new OnStringListener() {
            @Override
            public void callback(String s) {
                setPath(s);
            }
        });
    }

    private void initPathList() {
        adapterPath = new PathListAdapter(this, getActivity());
        rlvPath.setAdapter(adapterPath);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // Horizontal, so the breadcrumb segments read left to right like a path bar.
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        rlvPath.setLayoutManager(linearLayoutManager);
    }

    final void setPath(String path){
        this.nowPath = path;
        //放进储存历史路径里
        FileStatusEntity fileStatusEntity = new FileStatusEntity();
        // The folder is saved through FileStatusCache on every navigation, not only on the first
        // one.
        fileStatusEntity.setType(4);
        fileStatusEntity.setFolder(path);
        FileStatusCache.setStatus(getActivity(), fileStatusEntity);
        //设置显示上面路径
        List<String> listPath = new ArrayList<>();
        String nowPathTemp = nowPath;
        // Walks up with getParent until it reaches the external storage root, inserting each path
        // at index 0 so the list runs from the top down. For example, root/A/B yields [root/A,
        // root/A/B], and the root itself is never listed. The path must be the root or lie beneath
        // it.
        while (!nowPathTemp.equals(Environment.getExternalStorageDirectory().getPath())){
            listPath.add(0, nowPathTemp);
            nowPathTemp = (new File(nowPathTemp)).getParent();
        }
        adapterPath.setData(listPath);

        File[] files = (new File(path)).listFiles();
        List<File> list;
        // listFiles returns null when the path is not a readable directory; in that case an empty
        // listing is shown.
        if(files != null){
            list = Arrays.asList(files);
        }else{
            list = new ArrayList<>();
        }

        //排序
        Collections.sort(list, new Comparator<File>() {
            public int compare(File arg0, File arg1) {
                //先排序文件夹，再排序文件，最后按名称排序
                if(arg0.isDirectory() && arg1.isFile())
                    return -1;
                else if(arg0.isFile() && arg1.isDirectory())
                    return 1;
                else{
                    //转大写
                    String name0 = arg0.getName().toUpperCase();
                    int name0fl = name0.toCharArray()[0];
                    //转拼音
                    String str1PY = "";
                    for(char ch : name0.toCharArray()) {
                        // Pinyin is built for the whole name, but it replaces the key only in the
                        // two leading-character cases; any other name is compared as its
                        // uppercased self.
                        str1PY += Pinyin.toPinyin(ch);
                    }
                    //汉字开头用拼音并排在最前，符号开头用拼音并排在最后
                    if(name0fl >= 0x4E00 && name0fl <= 0x9FA5) {
                        name0 = "." + str1PY;
                    } else if(name0fl < '0' || (name0fl > '9' && name0fl < 'A')) {
                        name0 = "{" + str1PY;
                    }

                    String name1 = arg1.getName().toUpperCase();
                    int name1fl = name1.toCharArray()[0];
                    String str2PY = "";
                    for(char ch : name1.toCharArray()) {
                        str2PY += Pinyin.toPinyin(ch);
                    }
                    if(name1fl >= 0x4E00 && name1fl <= 0x9FA5) {
                        name1 = "." + str2PY;
                    } else if(name1fl < '0' || (name1fl > '9' && name1fl < 'A')) {
                        name1 = "{" + str2PY;
                    }
                    // For example, "中" becomes ".ZHONG" and "ABC" stays "ABC". Since '.' is below
                    // 'A', the Chinese name comes first, while "#x" becomes "{#X" and sorts after
                    // both.
                    return name0.compareTo(name1);
                }
            }
        });

        List<File> sortedFiles = new ArrayList<>();
        // Bucket pass over the sorted list, where a, b, c and d count folders, music, video and
        // plain files. Each item is inserted at the end of its bucket, so the comparator's name
        // order is kept within every group. A file whose type matches none of the three constants
        // is left out.
        int a = 0, b = 0, c = 0, d = 0;
        for (int i = 0; i < list.size(); i ++){
            if(list.get(i).isDirectory()){//文件夹
                sortedFiles.add(a, list.get(i));
                a++;
            }else{
                int fileType = File2Adapter.getFileType(list.get(i).getPath());
                if(fileType == File2Adapter.TYPE_MUSIC){
                    sortedFiles.add(a+b, list.get(i));
                    b++;
                }else if(fileType == File2Adapter.TYPE_VIDEO){
                    sortedFiles.add(a+b+c, list.get(i));
                    c++;
                }else if(fileType == File2Adapter.TYPE_FILE){
                    sortedFiles.add(a+b+c+d, list.get(i));
                    d++;
                }
            }
        }
        //显示内容
        List<File2Adapter.File2Entity> entityList = new ArrayList<>();
        for (File file : sortedFiles){
            File2Adapter.File2Entity file2Entity = new File2Adapter.File2Entity();
            file2Entity.file = file;
            entityList.add(file2Entity);
        }
        adapterFileList.setData(entityList);
    }

    /**
     * Binds the views before onCreateView builds the adapters and loads the first folder.
     */
    public void initThisView(){
        initView();
        onCreateView();
    }

    @Override
    protected void initView() {
        recyclerView = findView(R.id.lly_path_file_select);
        rlvPath = findView(R.id.lly_path_path);
        rlyBottom = findView(R.id.lly_path_bottom);
        findView(R.id.lly_top_path, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select2_path;
    }

    @Override
    protected void onCreateView() {
        initList();
        initPathList();
        // Falls back to the external storage root only when no earlier PathView has set a path.
        if(nowPath == null)nowPath = Environment.getExternalStorageDirectory().getPath();
        setPath(nowPath);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.lly_top_path:
                // Jumps to the folder that PathUtil reports, recording it like any other
                // navigation.
                setPath(new PathUtil(getActivity()).getPath());
                break;
        }
    }

    /**
     * At the storage root there is no parent; isFinish decides whether the activity closes instead.
     */
    public void gotoParent(boolean isFinish){
        // The root is detected only by exact string equality with the storage directory path.
        if(nowPath.equals(Environment.getExternalStorageDirectory().getPath())){
            if(isFinish)
                getActivity().finish();
        }else{
            // Moving up goes through setPath, so the breadcrumb, the cache entry and the listing
            // all refresh.
            setPath((new File(nowPath)).getParent());
        }

    }
}
