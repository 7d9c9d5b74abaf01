/*
 * Shows a folder browser from which the user picks one file, and reports its path through a static
 * OnStringListener. A starter stores the listener, and optionally a start folder, in static fields
 * before launching the screen. onCreateActivity then opens that folder, or the storage root,
 * through setPath. setPath lists and sorts the folder at once, and rows either descend into a
 * folder or, for a file, call callback, which notifies the listener once and closes the screen.
 */
package www.imxiaoyu.com.musiceditor.module.file.file1;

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
import com.syvivel.common.utils.StrUtils;
import com.syvivel.tool.media.config.FormatConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppActivity;

public class SelectActivity extends BaseAppActivity {

    private TextView tvPath;
    private RecyclerView recyclerView;

    private XRecyclerAdapter<File> adapter;

    private TextView tvGetBack;

    /**
     * Static, so it is shared by all instances and kept for the life of the process. The next
     * opening starts in the last folder shown unless a starter sets it again.
     */
    private static String nowPath;
    /**
     * Set by the starters and cleared after its first use in callback, so a single pick notifies
     * it at most once.
     */
    private static OnStringListener onStringListener;


    /**
     * This starter leaves nowPath as it is, so the browser reopens wherever it was last.
     */
    public static void startThisActivity(Activity activity, OnStringListener onStringListener) {
        SelectActivity.onStringListener = onStringListener;
        Intent intent = new Intent(activity, SelectActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Presets the start folder. onCreateActivity then opens it instead of defaulting to the
     * storage root.
     */
    public static void startThisActivity(Activity activity, String path, OnStringListener onStringListener) {
        SelectActivity.onStringListener = onStringListener;
        SelectActivity.nowPath = path;
        Intent intent = new Intent(activity, SelectActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        recyclerView = findView(R.id.recyclerView);
        tvPath = findView(R.id.tv_path);
        tvGetBack = findView(R.id.tv_get_back);
        findView(R.id.lly_get_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoParent(false);
            }
        });
    }

    @Override
    protected void onCreateActivity() {
        initTitle(StrUtils.get(R.string.toast_145));
        setTitleBack();

        initList();

        if(nowPath == null) {
            nowPath = Environment.getExternalStorageDirectory().getPath();
        }

        setPath(nowPath);
    }

    private void initList() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new XRecyclerAdapter<File>(getActivity()) {
            @Override
            public int getItemLayoutId() {
                return R.layout.item_select;
            }

            @Override
            public void showItemView(XBaseRecViewHolder holder, File entity, int position) {
                ImageView ivRight = holder.findView(R.id.iv_right);
                ImageView ivFileType = holder.findView(R.id.iv_file_type);
                TextView tvTitle = holder.findView(R.id.tv_title);
                TextView tvInfo = holder.findView(R.id.tv_info);
                holder.findView(R.id.lly_bg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicking a file ends the selection with its path, while clicking a
                        // folder navigates into it.
                        if (entity.isFile()) {
                            callback(entity.getPath());
                        } else {
                            setPath(entity.getPath());
                        }
                    }
                });

                tvTitle.setText(entity.getName());
                if (entity.isFile()) {
                    // Icon choice: 0 is a plain file, 1 is music, 2 is video. The video list is
                    // checked last, so it wins when an extension appears in both lists. Both lists
                    // are fetched from FormatConfig again for every bound row.
                    int flag = 0;
                    for (String prefix : FormatConfig.getMusicFormatList()) {
                        if(entity.getName().toLowerCase().endsWith("."+prefix)) {
                            flag = 1;
                        }
                    }
                    for (String prefix : FormatConfig.getVideoFormatList()) {
                        if(entity.getName().toLowerCase().endsWith("."+prefix)) {
                            flag = 2;
                        }
                    }
                    if(flag == 0)
                        ivFileType.setImageResource(R.drawable.ic_file_file);
                    if(flag == 1)
                        ivFileType.setImageResource(R.drawable.ic_file_music);
                    if(flag == 2)
                        ivFileType.setImageResource(R.drawable.ic_file_video);
                    ivRight.setVisibility(View.INVISIBLE);

                    tvInfo.setText(StrUtils.get(R.string.btn_078)+"："+MyFileUtils.getPrefix(entity.getPath())
                            +"    "+StrUtils.get(R.string.btn_079)+"："
                            +MyFileUtils.getFileSizeName(getActivity(), entity.length()));
                } else {
                    ivFileType.setImageResource(R.drawable.ic_file_folder);
                    ivRight.setVisibility(View.VISIBLE);

                    // Shows the value from getFileCount followed by the item-count word.
                    tvInfo.setText(MyFileUtils.getFileCount(entity.getPath())+"项");
                }
            }
        };
        recyclerView.setAdapter(adapter);
    }

    /**
     * Updates the header and nowPath, then lists and sorts the folder before showing it. A folder
     * that cannot be listed, so listFiles returns null, shows empty.
     */
    private void setPath(String path) {
        if(Environment.getExternalStorageDirectory().getPath().equals(path)) {
            tvGetBack.setVisibility(View.GONE);
        } else {
            tvGetBack.setVisibility(View.VISIBLE);
        }
        // The storage-root prefix is shown as a display label rather than as the raw path.
        String pathText = path.replaceAll(Environment.getExternalStorageDirectory().getPath(), StrUtils.get(R.string.btn_028));
        tvPath.setText(pathText);
        nowPath = path;
        File[] files = new File(path).listFiles();
        List<File> list;
        if(files == null) {
            list = new ArrayList<>();
        } else {
            list = Arrays.asList(files);
        }


        // Folders sort before files. Within one kind, names are compared by the upper-cased key
        // built below. The sort runs in place on the Arrays.asList view of the listFiles array.
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File file, File file1) {
                if (file.isDirectory() && file1.isFile()) {
                    return -1;
                }
                if (file.isFile() && file1.isDirectory()) {
                    return 1;
                }
                String itemName1 = file.getName().toUpperCase();
                char itemName0 = itemName1.toCharArray()[0];
                String itemPinyin = "";
                for (char val : itemName1.toCharArray()) {
                    itemPinyin += Pinyin.toPinyin(val);
                }
                // A leading Chinese character turns the key into "." + pinyin, which sorts first
                // because '.' is below '0'. A leading character below '0', or one of ':' to '@',
                // turns it into "{" + pinyin, which sorts after 'Z'. So "中" would precede "1A",
                // which precedes "ZED", which precedes "@X".
                String itemName = itemName1;
                if (itemName0 >= 0x4E00 && itemName0 <= 0x9FA5) { //这是判断是否是汉字
                    itemName = "."+itemPinyin;
                } else if(itemName0 < 0x30) {
                    itemName = "{"+itemPinyin;
                } else if(itemName0 > 0x39 && itemName0 < 0x41) {
                    itemName = "{"+itemPinyin;
                }

                String fileName1 = file1.getName().toUpperCase();
                char fileName0 = fileName1.toCharArray()[0];
                String filePinyin = "";
                for (char val : fileName1.toCharArray()) {
                    filePinyin += Pinyin.toPinyin(val);
                }
                String fileName = fileName1;
                if (fileName0 >= 0x4E00 && fileName0 <= 0x9FA5) { //这是判断是否是汉字
                    fileName = "."+filePinyin;
                } else if(fileName0 < 0x30) {
                    fileName = "{"+filePinyin;
                } else if(fileName0 > 0x39 && fileName0 < 0x41) {
                    fileName = "{"+filePinyin;
                }

                return itemName.compareTo(fileName);
            }
        });

        // Unlike the export screen, there is no loading state here, because the list is sorted
        // before it is handed to the adapter.
        adapter.setData(list);
    }

    private void gotoParent(boolean isBackExit) {
        // At the storage root, or at the file system's root for a folder outside it, back exits
        // the screen and the header control is a no-op. Otherwise the parent folder is opened.
        if(nowPath.equals(Environment.getExternalStorageDirectory().getPath()) || new File(nowPath).getParent() == null) {
            if(isBackExit) {
                finish();
            }
            return;
        }
        setPath(new File(nowPath).getParent());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // super.onKeyDown is skipped for back, so the screen closes only through finish in
            // gotoParent, at the root.
            gotoParent(true);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Logs the path, delivers it to the listener if one is set and clears the listener so a later
     * pick does not reach a stale caller. The screen closes in either case.
     */
    private void callback(String path) {
        ALog.e("回调地址："+path);
        if(onStringListener != null) {
            onStringListener.callback(path);
            onStringListener = null;
        }
        finish();
    }
}
