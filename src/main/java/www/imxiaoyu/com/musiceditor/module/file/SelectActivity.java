/*
 * Lets the user browse folders on external storage, pick one file, and hand its path back to the
 * page that opened it. A caller launches it through one of the two static startThisActivity
 * methods, which store the listener and, optionally, the starting folder in static fields before
 * the page starts. setPath is the single place that lists a folder, sorts it and refreshes the
 * header. Tapping a folder row or pressing back calls setPath with a new folder. Tapping a file
 * row passes its path to the listener, clears the listener and closes the page.
 */
package www.imxiaoyu.com.musiceditor.module.file;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.promeg.pinyinhelper.Pinyin;
import com.syvivel.common.base.adapter.XBaseRecViewHolder;
import com.syvivel.common.base.adapter.XRecyclerAdapter;
import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppActivity;
import www.imxiaoyu.com.musiceditor.core.cache.FormatCache;

public class SelectActivity extends BaseAppActivity {

    /**
     * Folder currently shown. It is static, so it keeps its value after the page closes. A later
     * launch without a start path reopens the last folder shown instead of the storage root.
     */
    private static String nowPath;
    /**
     * Receives the chosen path at most once, because callback sets it back to null after using it.
     */
    private static OnStringListener onStringListener;

    //返回上级目录
    private TextView tvGetBack;
    //路径
    private TextView tvPath;
    //资源列表
    private RecyclerView recyclerView;
    private XRecyclerAdapter<File> adapter;



    @Override
    protected void onCreateActivity() {
        initTitle(StringUtils.get(R.string.select_file_title));
        setTitleBack();
        // The adapter must exist before setPath runs, because setPath ends by handing the sorted
        // list to it.
        initList();


        //未指定路径时使用默认路径
        if (nowPath == null) {
            //默认路径
            String rootPath = Environment.getExternalStorageDirectory().getPath();
            nowPath = rootPath;
        }

        setPath(nowPath);
    }

    @Override
    protected void initView() {
        tvGetBack = findView(R.id.tv_getBack, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoParent(false);
            }
        });
        tvPath = findView(R.id.tv_path);
        recyclerView = findView(R.id.recyclerView);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select;
    }

    /**
     * 初始化列表
     */
    private void initList() {
        // Each row is a File. The same row layout serves files and folders, and the branch on
        // isFile decides which icon, detail text and tap action the row gets.
        adapter = new XRecyclerAdapter<File>(getActivity()) {
            @Override
            public int getItemLayoutId() {
                return R.layout.item_select;
            }

            @Override
            public void showItemView(XBaseRecViewHolder holder, final File entity, int position) {
                //文件类型
                ImageView icon = holder.findView(R.id.icon);
                ImageView imgType = holder.findView(R.id.img_type);
                TextView tvName = holder.findView(R.id.tv_name);
                TextView tvInfo = holder.findView(R.id.tv_info);

                //点击事件
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (entity.isFile()) {
                            callback(entity.getPath());
                        } else {
                            setPath(entity.getPath());
                        }
                    }
                };
                // Only the ly_right view is clickable. A file row returns its path, and a folder
                // row becomes the new current folder.
                holder.findView(R.id.ly_right, onClickListener);

                tvName.setText(entity.getName());
                if (entity.isFile()) {
                    //设置图标
                    int i = 0;
                    //检查是否是歌曲
                    for (String str : FormatCache.getMusicFormatList()) {
                        if (entity.getName().toLowerCase().endsWith("." + str)) {
                            i = 1; break;
                        }
                    }
                    //检查是否是视频
                    for (String str : FormatCache.getVideoFormatList()) {
                        if (entity.getName().toLowerCase().endsWith("." + str)) {
                            i = 2; break;
                        }
                    }
                    if (i == 0) {
                        imgType.setImageResource(R.mipmap.ic_icon);
                    } else if (i == 1){
                        imgType.setImageResource(R.mipmap.ic_type_music);
                    } else if (i == 2) {
                        imgType.setImageResource(R.mipmap.ic_type_video);
                    }
                    // The extra icon is shown only on folder rows.
                    icon.setVisibility(View.INVISIBLE);

                    tvInfo.setText(StringUtils.get(R.string.file_type) + "：" + MyFileUtils.getPrefix(entity.getPath())
                            + "    " + StringUtils.get(R.string.file_size) + "：" + MyFileUtils.getFileSizeName(getActivity(), entity.length()));
                } else {
                    imgType.setImageResource(R.mipmap.ic_type_file);
                    icon.setVisibility(View.VISIBLE);
                    // For a folder, the detail text is the count of its entries followed by "项".
                    tvInfo.setText(MyFileUtils.getFileCount(entity.getPath()) + "项");
                }
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    /**
     * 跳转到父级目录
     * @param isKeyDown 是否用键盘调用的方法
     */
    private void gotoParent(boolean isKeyDown) {
        // At the storage root, or at the file system's root for a folder outside it, the on-screen
        // back link does nothing, and only the hardware back key closes the page. Below the root,
        // both go up one folder.
        if (nowPath.equals(Environment.getExternalStorageDirectory().getPath()) || new File(nowPath).getParent() == null) {
            if (isKeyDown) {
                finish();
                return;
            }
        } else {
            File file = new File(nowPath);
            setPath(file.getParent());
        }
    }

    /**
     * 回调选中的文件路径并关闭页面
     */
    private void callback(String path) {
        ALog.e("回调地址：" + path);
        // Clearing the listener keeps a later launch from reporting to an earlier caller. The page
        // closes even when no listener was set.
        if (onStringListener != null) {
            onStringListener.callback(path);
            onStringListener = null;
        }
        finish();
    }


    /**
     * 设置路径
     */
    private void setPath(String path) {
        // The back link is hidden only when the path equals the storage root exactly.
        if (Environment.getExternalStorageDirectory().getPath().equals(path)) {
            tvGetBack.setVisibility(View.GONE);
        } else {
            tvGetBack.setVisibility(View.VISIBLE);
        }
        // The root prefix is shown as the main_lib label. For example, with a root of
        // "/storage/emulated/0", the path "/storage/emulated/0/Music" is displayed as the label
        // followed by "/Music".
        String str = path.replaceAll(Environment.getExternalStorageDirectory().getPath(), StringUtils.get(R.string.main_lib));
        tvPath.setText(str);
        nowPath = path;

        //读取列表
        File[] files = new File(nowPath).listFiles();
        List<File> fileList;
        // listFiles returns null when the path is not a readable folder, so an empty list is shown
        // instead of failing.
        if (files == null) {
            fileList = new ArrayList<>();
        } else {
            // Arrays.asList gives a fixed-size view of the array, which Collections.sort can still
            // reorder in place.
            fileList = Arrays.asList(files);
        }

        // Names are compared in uppercase, so case never affects the order. A folder always sorts
        // before a file, whatever the names.
        Collections.sort(fileList, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                /**
                 * 规则：
                 * 1.文件夹在前
                 * 2.汉字开头的名称转拼音后排在最前
                 * 3.部分符号开头的名称排在后面
                 */
                if (o1.isDirectory() && o2.isFile())
                    return -1;
                if (o1.isFile() && o2.isDirectory())
                    return 1;

                /**
                 * 比较名称
                 */
                //将名称转为大写
                String name1 = o1.getName().toUpperCase();
                String name2 = o2.getName().toUpperCase();

                //将名称的每个字转拼音
                char[] s1 = name1.toCharArray();
                char[] s2 = name2.toCharArray();
                String pinyin1 = "";
                for (char c : s1) {
                    pinyin1 += Pinyin.toPinyin(c);
                }
                String pinyin2 = "";
                for (char c : s2) {
                    pinyin2 += Pinyin.toPinyin(c);
                }
                //首字是汉字，用拼音并排在前面
                if (s1[0] >= 0x4E00 && s1[0] <= 0x9FA5) {
                    name1 = "." + pinyin1;
                }
                if (s2[0] >= 0x4E00 && s2[0] <= 0x9FA5) {
                    name2 = "." + pinyin2;
                }
                //首字是符号，用拼音并排在后面
                if (s1[0] < '0' || (s1[0] > '9' && s1[0] < 'A')) {
                    name1 = "{" + pinyin1;
                }
                if (s2[0] < '0' || (s2[0] > '9' && s2[0] < 'A')) {
                    name2 = "{" + pinyin2;
                }

                //比较名称
                return name1.compareTo(name2);
            }
        });



        // The adapter receives the sorted list, which replaces the rows on screen.
        adapter.setData(fileList);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            gotoParent(true);
            // super is not called for back, so the back key is handled only by gotoParent, which
            // either goes up one folder or closes the page.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 启动页面
     */
    public static void startThisActivity(Activity activity, OnStringListener onStringListener) {
        // This overload leaves nowPath unchanged. The page opens at the last folder shown, or at
        // the storage root if none has been set yet.
        SelectActivity.onStringListener = onStringListener;
        Intent intent = new Intent(activity, SelectActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 启动页面
     */
    public static void startThisActivity(Activity activity, String startPath, OnStringListener onStringListener) {
        // The start path is stored before launch because onCreateActivity reads nowPath and falls
        // back to the storage root only when it is null.
        nowPath = startPath;
        SelectActivity.onStringListener = onStringListener;
        Intent intent = new Intent(activity, SelectActivity.class);
        activity.startActivity(intent);
    }
}
