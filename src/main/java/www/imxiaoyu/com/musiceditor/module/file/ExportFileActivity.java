/*
 * Lets the user browse folders on external storage and copy one or more chosen files into the
 * folder being viewed. Callers start it through one of two startThisActivity methods, passing
 * either a single path or a Gson-encoded list, and initData merges both into pathList.
 * onCreateActivity builds the list adapter, then setPath lists the current folder, sorts it
 * through XyObservable and fills the adapter. Tapping a folder, tapping the back-path label or
 * pressing the back key moves nowPath down or up by calling setPath again. The title-bar action
 * runs exprot, which copies each source into nowPath, registers the copies with the media library
 * and lists the folder again.
 */
package www.imxiaoyu.com.musiceditor.module.file;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.promeg.pinyinhelper.Pinyin;
import com.google.gson.Gson;
import com.syvivel.common.base.adapter.XBaseRecViewHolder;
import com.syvivel.common.base.adapter.XRecyclerAdapter;
import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StringUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.base.popup.ToastPopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppActivity;
import www.imxiaoyu.com.musiceditor.common.util.MusicUtil;
import www.imxiaoyu.com.musiceditor.core.cache.FormatCache;

/**
 * 描述：导出音频
 * 1、单独导出
 * 2、批量导出
 */
public class ExportFileActivity extends BaseAppActivity {

    private TextView tvPath,tvLoading,tvGetBack;
    private RecyclerView recyclerView;

    /**
     * Source files to export, filled once in initData from either extra and read by exprot.
     */
    private List<String> pathList;
    private XRecyclerAdapter<File> adapter;

    /**
     * Static, so it outlives this activity instance: opening the screen again in the same process
     * starts in the last folder browsed. Only setPath assigns it after the default is set.
     */
    private static String nowPath;

    /**
     * Extension lists from FormatCache, checked against lowercased file names with a leading dot,
     * used only to choose row icons.
     */
    private List<String> videoFormat;
    private List<String> musicFormat;

    public static void startThisActivity(Activity activity,String path){
        Intent intent = new Intent(activity,ExportFileActivity.class);
        intent.putExtra("path",path);
        activity.startActivity(intent);
    }

    /**
     * Encodes the list as a JSON string array under "pathList", which initData decodes back with
     * Gson.
     */
    public static void startThisActivity(Activity activity,List<String> pathList){
        Intent intent = new Intent(activity,ExportFileActivity.class);
        String json = new Gson().toJson(pathList);
        intent.putExtra("pathList",json);
        activity.startActivity(intent);
    }

    /**
     * 加载布局文件
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_export_file;
    }
    /**
     * 初始化具体数据
     */
    @Override
    protected void initData() {
        // Both extras are read whichever starter was used; the single path is kept only when
        // MyFileUtils.isFile accepts it.
        String path = getIntent().getStringExtra("path");
        pathList = new ArrayList<>();
        if(MyFileUtils.isFile(path)){
            pathList.add(path);
        }
        String pathStr = getIntent().getStringExtra("pathList");
        // Gson returns null for a missing extra, so the null check covers a start that used the
        // single-path method.
        String[] list = new Gson().fromJson(pathStr, String[].class);
        if(list != null){
            pathList.addAll(Arrays.asList(list));
        }
        // With no sources there is nothing to export, so a toast is shown and the screen closes.
        if(pathList.size() <= 0){
            ToastUtils.showToast(getContext(), StringUtils.get(R.string.permission_request_msg_text));
            finish();
        }
        videoFormat = FormatCache.getVideoFormatList();
        musicFormat = FormatCache.getMusicFormatList();
    }
    /**
     * 初始化具体视图
     */
    @Override
    protected void initView() {
        tvPath = findView(R.id.tv_name);
        tvLoading = findView(R.id.tv_loading);
        recyclerView = findView(R.id.rv_path);
        // Goes up one level but never closes the screen, unlike the back key.
        tvGetBack = findView(R.id.tv_get_back_path,new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                gotoParent(false);
            }
        });
    }
    /**
     * 页面创建成功
     */
    @Override
    protected void onCreateActivity() {
        initTitle(StringUtils.get(R.string.export_file_header));
        setTitleBack();
        setTitleRight(StringUtils.get(R.string.export_current_directory), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On Android 11 (API 30) and above, a warning popup appears first and export runs
                // only from its confirm button; older versions export at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    ToastPopupWindow toastPopupWindow = new ToastPopupWindow(getActivity());
                    toastPopupWindow.setContent("温馨提示","由于系统权限限制可能导出失败，如果导出的时候发生了闪退，您可以使用手机自带的“文件管理器”自行复制导出。");
                    toastPopupWindow.setOnClickRightListener("确认粘贴", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            exprot();
                        }
                    });
                    toastPopupWindow.show();
                }else {
                    exprot();
                }
            }
        });
        //初始化文件浏览列表
        initList();
        //设置初始路径
        if(nowPath == null){
            // The default start is the external storage root, used only when no folder is
            // remembered from an earlier visit.
            nowPath = android.os.Environment.getExternalStorageDirectory().getPath();
        }
        //更新文件列表路径
        setPath(nowPath);
    }

    /**
     * 更新路径
     */
    private void setPath(String path){
        // The root is the top of browsing, so the up label is hidden there.
        if(android.os.Environment.getExternalStorageDirectory().getPath().equals(path)){
            tvGetBack.setVisibility(View.GONE);
        }else {
            tvGetBack.setVisibility(View.VISIBLE);
        }
        // Display only: the storage-root prefix is swapped for a phone label, so root + "/Music"
        // shows as label + "/Music", while nowPath keeps the real path.
        String showPath = path.replaceAll(android.os.Environment.getExternalStorageDirectory().getPath(),
                StringUtils.get(R.string.phone_header_text));
        tvPath.setText(showPath);
        nowPath = path;

        // listFiles returns null when the path is not a readable directory.
        File[] fileList = new File(path).listFiles();
        List<File> list;
        //无法读取目录时显示空列表
        if(fileList == null){
            list = new ArrayList<>();
        }else {
            // Arrays.asList wraps the array; the fixed-size list still allows Collections.sort,
            // which only sets elements.
            list = Arrays.asList(fileList);
        }
        tvLoading.setVisibility(View.VISIBLE);
        // The old folder's rows are cleared and the loading label is shown until the sorted list
        // arrives in finish().
        adapter.setData(new ArrayList<>());
        XyObservable.addTask(new XyCallBack() {
            @Override
            public void run() {
                //排序
                Collections.sort(list, new Comparator<File>() {
                    public int compare(File item0, File item1) {
                        if (item0.isDirectory() && item1.isFile()) {
                            return -1;
                        } else if (item0.isFile() && item1.isDirectory()) {
                            return 1;
                        } else {
                            // Keys start as uppercased names, so letters compare without regard to
                            // case.
                            String s1 = item0.getName().toUpperCase();
                            String s2 = item1.getName().toUpperCase();
                            char b1 = s1.toCharArray()[0];
                            //获取拼音
                            String pinYin1 = "";
                            for (char word : s1.toCharArray()) {
                                pinYin1 = pinYin1 + Pinyin.toPinyin(word);
                            }
                            //判断开头：汉字排最前，数字和字母保持原名，符号排最后
                            if (b1 >= 0x4E00 && b1 <= 0x9FA5) {
                                s1 = "." + pinYin1;
                            } else if (b1 < '0') {
                                s1 = "{" + pinYin1;
                            } else if (b1 > '9' && b1 < 'A') {
                                s1 = "{" + pinYin1;
                            }
                            char b2 = s2.toCharArray()[0];
                            //获取拼音
                            String pinYin2 = "";
                            for (char word : s2.toCharArray()) {
                                pinYin2 = pinYin2 + Pinyin.toPinyin(word);
                            }
                            if (b2 >= 0x4E00 && b2 <= 0x9FA5) {
                                s2 = "." + pinYin2;
                            } else if (b2 < '0') {
                                s2 = "{" + pinYin2;
                            } else if (b2 > '9' && b2 < 'A') {
                                s2 = "{" + pinYin2;
                            }
                            // A plain String comparison of the two built keys; names starting with
                            // a digit or letter still use their uppercased name here.
                            return s1.compareTo(s2);
                        }
                    }
                });
            }
            @Override
            public void finish() {
                // finish() puts the sorted list into the adapter and hides the loading label.
                tvLoading.setVisibility(View.GONE);
                adapter.setData(list);
            }
        });
    }
    /**
     * 按下手机返回按钮
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key moves up one folder, and only at the root does gotoParent(true)
                // close the screen; super.onKeyDown is not reached for this key.
                gotoParent(true);
                return false;
            default:{}
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * 返回上一级目录
     */
    private void gotoParent(boolean backAsGoBack){
        //如果是根目录
        if(nowPath.equals(android.os.Environment.getExternalStorageDirectory().getPath())){
            //直接返回上一页
            if(backAsGoBack){
                finish();
                return;
            }
            return;
        }
        // getParent strips the last path segment, so root + "/Music/Pop" becomes root + "/Music".
        String parent = new File(nowPath).getParent();
        setPath(parent);
    }
    /**
     * 执行导出
     */
    final void exprot(){
        String[] exportPathList = new String[pathList.size()];
        for (int i = 0,size = pathList.size(); i < size; i++){
            //不是文件，跳过
            if(!MyFileUtils.isFile(pathList.get(i))){
                continue;
            }
            // The destination keeps the source file name inside the folder being viewed, so source
            // /x/a/song.mp3 with nowPath /x/b gives /x/b/song.mp3.
            String path = nowPath + "/" + new File(pathList.get(i)).getName();
            //路径一样，跳过
            if(path.equals(pathList.get(i))){
                continue;
            }
            //复制文件
            MyFileUtils.copyFile(pathList.get(i),path);
            // Index i matches pathList, so each copied destination sits at its source's position.
            exportPathList[i] = path;
        }
        //刷新文件（更新到媒体库）
        MusicUtil.updateMediaLibraryInsert(getActivity(),exportPathList);
        //提示成功
        ToastUtils.showToast(getActivity(),StringUtils.get(R.string.export_success_msg_text));
        //刷新显示
        setPath(nowPath);
    }
    /**
     * 初始化列表
     */
    private void initList(){
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new XRecyclerAdapter<File>(getActivity()) {
            @Override
            public int getItemLayoutId() {
                return R.layout.item_select_path;
            }
            @Override
            public void showItemView(XBaseRecViewHolder holder, File entity, int position) {
                ImageView ivImage = (ImageView)holder.findView(R.id.iv_image);
                ImageView ivRight = (ImageView)holder.findView(R.id.iv_right);
                TextView tvTitle = (TextView)holder.findView(R.id.tv_title);
                TextView tvExplain = (TextView)holder.findView(R.id.tv_explain);

                // Rows are reused, so the click listener is rebound for each item; file rows
                // ignore taps and folder rows open that folder.
                holder.findView(R.id.ll_root, new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        if(entity.isFile()){
                            return;
                        }
                        setPath(entity.getPath());
                    }
                });

                tvTitle.setText(entity.getName());

                int fileType = 0;//文件类型如果不是音频、视频，就为 0
                if(entity.isFile()){
                    //判断是否是音频
                    for(String sif : musicFormat){
                        // A match is the lowercased name ending in '.' plus the format, so
                        // "Song.MP3" matches format "mp3".
                        if(entity.getName().toLowerCase().endsWith("." + sif)){
                            fileType = 1;
                            break;
                        }
                    }
                    //判断是否是视频
                    for(String sif : videoFormat){
                        if(entity.getName().toLowerCase().endsWith("." + sif)){
                            fileType = 2;
                            break;
                        }
                    }
                    if(fileType == 0){
                        ivImage.setImageResource(R.mipmap.xui_file_icon);
                    }
                    if(fileType == 1){
                        ivImage.setImageResource(R.mipmap.xui_music_icon);
                    }
                    if(fileType == 2){
                        ivImage.setImageResource(R.mipmap.xui_video_icon);
                    }

                    // Files have nothing to open, so the arrow is hidden while still keeping its
                    // layout space.
                    ivRight.setVisibility(View.INVISIBLE);
                    tvExplain.setText(
                            StringUtils.get(R.string.file_type_text)+"："+MyFileUtils.getPrefix(entity.getPath())+"    "
                                    +StringUtils.get(R.string.file_size_text)+"："+MyFileUtils.getFileSizeName(getActivity(),entity.length()));

                }else {
                    //文件夹图片
                    ivImage.setImageResource(R.mipmap.xui_path_icon);
                    //文件个数
                    ivRight.setVisibility(View.VISIBLE);
                    // Folder rows show the count from MyFileUtils.getFileCount followed by a label
                    // instead of type and size.
                    tvExplain.setText(MyFileUtils.getFileCount(entity.getPath())+StringUtils.get(R.string.file_number_text));
                }
            }
        };
        recyclerView.setAdapter(adapter);
    }
}
