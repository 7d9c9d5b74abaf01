/*
 * Shows a folder browser for picking a destination folder and copies the source files given in the
 * intent into it. initData collects the source paths, onCreateActivity opens the last visited
 * folder (or the storage root), and each setPath call lists that folder and fills the
 * RecyclerView. Folder rows open that folder, while the header control and the back key climb
 * towards the storage root. The title's right action runs exprot, which copies each source file
 * into nowPath, reports the copies to MediaListObserver and reloads the listing.
 */
package www.imxiaoyu.com.musiceditor.module.file.file1;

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
import com.syvivel.common.base.popup.ToastPopup;
import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.tool.media.config.FormatConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppActivity;
import www.imxiaoyu.com.musiceditor.core.data.MediaListObserver;
import www.imxiaoyu.com.musiceditor.module.file.file5.entity.File5Entity;

public class ExportFileActivity extends BaseAppActivity {

    private List<String> musicFormat;
    private List<String> videoFormat;

    private TextView tvPath, tvLoading;
    private RecyclerView recyclerView;

    /**
     * Source files to copy, filled once in initData. exprot keeps results index-aligned with this
     * list.
     */
    private List<String> pathList;
    private XRecyclerAdapter<File> adapter;

    private TextView tvGetBack;

    /**
     * Static, so it is shared by every instance of this screen and survives between openings for
     * the life of the process. Reopening the screen starts in the last folder shown, and the value
     * is null only before the first setPath.
     */
    private static String nowPath;


    public static void startThisActivity(Activity activity, String path) {
        Intent intent = new Intent(activity, ExportFileActivity.class);
        intent.putExtra("path", path);
        activity.startActivity(intent);
    }

    /**
     * The list travels as a JSON string array under "pathList", which initData parses back with
     * Gson.
     */
    public static void startThisActivity(Activity activity, List<String> pathList) {
        Intent intent = new Intent(activity, ExportFileActivity.class);
        intent.putExtra("pathList", new Gson().toJson(pathList));
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_export_file;
    }

    @Override
    protected void initData() {
        // Both extras are read whichever starter was used. A single path is kept only if
        // MyFileUtils.isFile accepts it, and a missing "pathList" gives a null JSON string, for
        // which Gson's fromJson returns null; the null check covers that case.
        String uri = getIntent().getStringExtra("path");
        pathList = new ArrayList<>();
        if(MyFileUtils.isFile(uri)) {
            pathList.add(uri);
        }
        String json = getIntent().getStringExtra("pathList");
        String[] pathArray = new Gson().fromJson(json, String[].class);
        if(pathArray != null) {
            pathList.addAll(Arrays.asList(pathArray));
        }
        // With no usable source the screen closes. finish does not return from initData, so the
        // format lists below are still loaded.
        if(pathList.size() <= 0) {
            ToastUtils.showToast(getContext(), StrUtils.get(R.string.toast_133));
            finish();
        }

        videoFormat = FormatConfig.getVideoFormatList();
        musicFormat = FormatConfig.getMusicFormatList();
    }

    @Override
    protected void initView() {
        recyclerView = findView(R.id.recyclerView);
        tvPath = findView(R.id.tv_path);
        tvLoading = findView(R.id.tv_loading);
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
        initTitle(StrUtils.get(R.string.toast_134));
        setTitleBack();
        // On Android 11 (API R) and later a popup appears first, and the copy runs only from its
        // right button. Earlier versions copy at once.
        setTitleRight(StrUtils.get(R.string.toast_135), v -> {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                ToastPopup toastPopup = new ToastPopup(getActivity());
                toastPopup.setContent("温馨提示", "由于系统权限限制，部分目录可能导出失败，如果导出的时候发生了闪退，您可以使用手机自带的“文件管理器”自行复制导出。");
                toastPopup.setOnClickRightListener("确认粘贴", v1 -> exprot());
                toastPopup.show();
            } else {
                exprot();
            }
        });

        initList();

        // nowPath is static, so only the very first opening defaults to the external storage root.
        if(nowPath == null) {
            nowPath = Environment.getExternalStorageDirectory().getPath();
        }

        setPath(nowPath);
    }

    /**
     * Copies each source that is still a file to nowPath + "/" + its name. For example,
     * /a/song.mp3 exported while nowPath is /x becomes /x/song.mp3, and that path is stored at the
     * same index.
     */
    private void exprot() {
        String[] copyPathList = new String[pathList.size()];
        for (int i = 0; i < pathList.size(); i++) {
            if(MyFileUtils.isFile(pathList.get(i))) {
                String copyPath = nowPath + "/" + new File(pathList.get(i)).getName();
                // The copy is skipped when the target equals the source, which happens when
                // exporting into the folder the file already sits in.
                if(!copyPath.equals(pathList.get(i))) {
                    MyFileUtils.copyFile(pathList.get(i), copyPath);
                    copyPathList[i] = copyPath;
                }
            }
        }

        // One entity per slot of copyPathList is handed to MediaListObserver.updateMusic. The
        // listing is then reloaded so the new copies appear.
        List<File5Entity> list = new ArrayList<>();
        for (int i = 0; i < copyPathList.length; i++) {
            list.add(File5Entity.initByFile(copyPathList[i]));
        }
        MediaListObserver.updateMusic(list.toArray(new File5Entity[0]));
        ToastUtils.showToast(getActivity(), StrUtils.get(R.string.toast_136));

        setPath(nowPath);
    }

    private void initList() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new XRecyclerAdapter<File>(getActivity()) {
            @Override
            public int getItemLayoutId() {
                return R.layout.item_select_path;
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
                        // Only folder rows react to a click. File rows are shown with their
                        // details but cannot be opened.
                        if (!entity.isFile()) {
                            setPath(entity.getPath());
                        }
                    }
                });

                tvTitle.setText(entity.getName());
                if (entity.isFile()) {
                    // flag selects the icon: 0 is a plain file, 1 is music, 2 is video. The video
                    // loop runs second, so an extension found in both lists ends as video.
                    int flag = 0;
                    for (String prefix : musicFormat) {
                        if(entity.getName().toLowerCase().endsWith("."+prefix)) {
                            flag = 1;
                        }
                    }
                    for (String prefix : videoFormat) {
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

                    // The file row shows a label with the extension from getPrefix, then a label
                    // with the size formatted by getFileSizeName.
                    tvInfo.setText(StrUtils.get(R.string.btn_078)+"："+MyFileUtils.getPrefix(entity.getPath())
                            +"    "+StrUtils.get(R.string.btn_079)+"："
                            +MyFileUtils.getFileSizeName(getActivity(), entity.length()));
                } else {
                    ivFileType.setImageResource(R.drawable.ic_file_folder);
                    ivRight.setVisibility(View.VISIBLE);

                    tvInfo.setText(MyFileUtils.getFileCount(entity.getPath())+""+StrUtils.get(R.string.btn_101));
                }
            }
        };
        recyclerView.setAdapter(adapter);
    }

    /**
     * Updates the header, stores the folder in nowPath and reloads the list. The back control is
     * hidden only at the storage root. A path that cannot be listed, so listFiles returns null,
     * shows an empty list.
     */
    private void setPath(String path) {
        if(Environment.getExternalStorageDirectory().getPath().equals(path)) {
            tvGetBack.setVisibility(View.GONE);
        } else {
            tvGetBack.setVisibility(View.VISIBLE);
        }
        // The storage-root prefix is replaced by a display label, so only the part below the root
        // appears as typed.
        String pathText = path.replaceAll(Environment.getExternalStorageDirectory().getPath(), StrUtils.get(R.string.btn_028));
        tvPath.setText(pathText);
        nowPath = path;
        File[] files = new File(path).listFiles();
        List<File> list;
        if(files == null) {
            list = new ArrayList<>();
        } else {
            // Arrays.asList gives a fixed-size view backed by the array. Sorting it in place is
            // allowed, but adding or removing items would throw.
            list = Arrays.asList(files);
        }

        // The list is cleared and the loading label shown until the sort task's finish callback
        // delivers the sorted files.
        tvLoading.setVisibility(View.VISIBLE);
        adapter.setData(new ArrayList<>());

        XyObservable.addTask(new XyCallBack() {
            @Override
            public void run() {
                // Folders come before files. Items of the same kind are compared by a key built
                // from the upper-cased name, as shown below.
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
                        // Key rules: a name starting with a Chinese character becomes "." + its
                        // pinyin, and '.' sorts below digits and letters, so such names come
                        // first. A name starting below '0', or with one of ':' to '@', becomes "{"
                        // + pinyin, and '{' sorts above 'Z', so those come last. For example, "#a"
                        // gets a "{" key and sorts after "ZOO".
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
            }

            @Override
            public void finish(String s) {
                // Hands the sorted list to the adapter and hides the loading label.
                adapter.setData(list);
                tvLoading.setVisibility(View.GONE);
            }
        });
    }


    private void gotoParent(boolean isBackExit) {
        // At the storage root, the back key closes the screen while the header control does
        // nothing. Elsewhere the parent folder is opened.
        if(nowPath.equals(Environment.getExternalStorageDirectory().getPath())) {
            if(isBackExit) {
                finish();
            }
            return;
        }
        setPath(new File(nowPath).getParent());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super.onKeyDown is not called for back, so leaving the screen happens only through
        // finish in gotoParent, once the root is reached.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            gotoParent(true);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
