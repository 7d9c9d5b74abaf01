/*
 * Shows a popup that lists the files found under a set of folders and forwards the picked file to
 * a listener. For each folder, setPath lists the direct children at once, except for a folder
 * under the app-private Android directory, which is read as a DocumentFile tree in a task and
 * merged with the others. setPathBy then sorts the merged list in a task and gives it to the
 * adapter that initList built. show(title, paths) must run first, because it creates the adapter
 * that the tasks fill, and the listener must be set before an item is picked.
 */
package www.imxiaoyu.com.musiceditor.module.file.file5;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.syvivel.common.base.popup.BasePopup;
import com.syvivel.common.base.popup.TextLoadingPopupWindow;
import com.syvivel.common.base.popup.ToastPopup;
import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.DateUtil;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.SystemUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.core.emun.MusicSelectTypeEnum;
import www.imxiaoyu.com.musiceditor.module.file3.PathPermissionActivity;
import www.imxiaoyu.com.musiceditor.module.file.file5.adapter.File5Adapter;
import www.imxiaoyu.com.musiceditor.module.file.file5.entity.File5Entity;
import www.imxiaoyu.com.musiceditor.module.file.file5.entity.OnFile5Listener;
import www.imxiaoyu.com.musiceditor.module.file.file5.utils.File5Utils;

/**
 * 选择其他音乐弹出框
 */
public class SelectOtherMusic2PopupWindow extends BasePopup {

    /**
     * Passed to each new File5Adapter.
     */
    private final MusicSelectTypeEnum selectTypeEnum;

    public SelectOtherMusic2PopupWindow(Activity activity, MusicSelectTypeEnum selectTypeEnum) {
        super(activity);

        this.selectTypeEnum = selectTypeEnum;
    }

    private TextView tvTitle, tvToast;
    private RecyclerView recyclerView;
    private LinearLayout llyPermission;
    /**
     * If this was never set, tapping a file does nothing and the popup stays open.
     */
    private OnFile5Listener onCallbackListener;

    private File5Adapter adapterFileList;

    /**
     * 初始化列表
     */
    private void initList() {
        // Runs on every show, so each call gets a fresh adapter and drops the previous list.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The popup is dismissed before the single chosen entry is forwarded to the listener.
        adapterFileList = new File5Adapter(getActivity(), false, false, selectTypeEnum, entity -> {
            if (XyObjUtils.isNotEmpty(onCallbackListener)) {
                dismiss();
                onCallbackListener.callback(entity);
            }
        });
        // Tapping a folder only shows its full path with a hint to open it in the system file
        // manager; nothing is listed.
        adapterFileList.setOnOpenPathListener(entity -> {
            ToastPopup toastPopup = new ToastPopup(getActivity());
            toastPopup.setContent("无权限",
                    StrUtils.format("当前文件夹无访问权限，请使用系统自带文件管理器打开此" +
                            "文件夹，详细路径为：{}", entity.getFilePath()));
            toastPopup.show();
            ALog.e("点击文件夹：{}", new Gson().toJson(entity));
        });
        recyclerView.setAdapter(adapterFileList);
    }


    /**
     * 列出所有文件夹下的文件，Android 目录需单独授权后读取
     */
    private List<String> pathList;
    /**
     * Created on first use in setPath and reused afterwards; setPathBy dismisses it when sorting
     * ends.
     */
    private TextLoadingPopupWindow textLoadingPopupWindow;
    private String title;

    private void setPath(List<String> pathList) {
        // A null or empty list returns before show, so the popup never appears.
        if (XyObjUtils.isEmpty(pathList)) {
            return;
        }
        String privacyFolder = null;
        List<File5Entity> fileList = new ArrayList<>();
        for (String path : pathList) {
            // A path starting with the storage root plus "/Android" is not listed directly; when
            // several match, the last one is the one kept.
            if (path.startsWith(StrUtils.format("{}{}{}", MyPathConfig.getPath(), File.separator, "Android"))) {
                privacyFolder = path;
            }else {
                // Only direct children are added, and paths that are not directories are skipped.
                if (new File(path).isDirectory()) {
                    File[] files = new File(path).listFiles();
                    // listFiles returns null for an unreadable directory, which is then skipped.
                    for (File file : files == null ? new File[0] : files) {
                        File5Entity entity = File5Entity.initByFile(file.getPath());
                        fileList.add(entity);
                    }
                }
            }
        }

        // The popup and the loading notice appear before any listing task starts.
        show();
        if (textLoadingPopupWindow == null) {
            textLoadingPopupWindow = new TextLoadingPopupWindow(getActivity());
        }
        textLoadingPopupWindow.setText("正在读取文件列表");
        textLoadingPopupWindow.show();
        //如果获取到了 Android/data 目录，则需要处理
        if (StrUtils.isNotEmpty(privacyFolder)) {
            String finalPrivacyFolder = privacyFolder;
            // Both branches of run call setFinish, after which finish passes the merged list to
            // setPathBy.
            XyObservable.addTaskNotFinish(new XyCallBack() {
                List<File5Entity> file5EntityList = new ArrayList<>();

                @Override
                public void finish(String data) {
                    setPathBy(file5EntityList);
                }

                @Override
                public void run() {
                    long timeForLong = DateUtil.getTimeForLong();
                    DocumentFile file = DocumentFile.fromTreeUri(SystemUtils.context,
                            Uri.parse(File5Utils.changeToUri3(finalPrivacyFolder)));
                    // The direct listings go in first, so even if the tree cannot be read, those
                    // files are still shown.
                    file5EntityList.addAll(fileList);
                    if (!XyObjUtils.isEmpty(file) && !XyObjUtils.isEmpty(file.listFiles())) {
                        for (DocumentFile documentFile : file.listFiles()) {
                            File5Entity entity = File5Entity.initByDocumentFile(documentFile);
                            file5EntityList.add(entity);

                        }
                        ALog.e("读取文件时长{}毫秒共计{}个文件", DateUtil.getTimeForLong() - timeForLong,
                                file5EntityList.size());
                        setFinish();
                    } else {
                        ALog.e("取不到数据，直接回调");
                        setFinish();
                        return;
                    }
                }
            });

            // The permission bar appears whenever such a folder is present, granted or not; after
            // a grant, setPath runs again with the stored pathList, which reloads the whole list.
            llyPermission.setVisibility(View.VISIBLE);
            llyPermission.setOnClickListener(v -> {
                //请求目录授权
                ALog.e("请求授权目录：{}", finalPrivacyFolder);
                PathPermissionActivity.startThisActivity(getActivity(), finalPrivacyFolder, aBoolean -> {
                    if (!aBoolean) {
                        ToastUtils.showToast(getActivity(), "授权失败");
                    }else {
                        setPath(pathList);
                    }
                });
            });
            // If a grant already exists, the bar's text invites a new request in case files are
            // still missing.
            if (PathPermissionActivity.isGrantForPath(getActivity(), privacyFolder)) {
                tvToast.setText("已授权，如还没有看到文件，可点击这里尝试重新请求授权");
            }
        } else {
            // With no such folder, the bar is hidden and the directly listed files go straight to
            // sorting.
            llyPermission.setVisibility(View.GONE);
            setPathBy(fileList);
        }
    }

    /**
     * Sorts in a task with File5Utils.getSort(true, ...), then on finish closes the loading notice
     * and hands the sorted list to the adapter.
     */
    private void setPathBy(List<File5Entity> fileList) {
        XyObservable.addTask(new XyCallBack() {
            List<File5Entity> dateList = null;
            @Override
            public void finish(String data) {
                textLoadingPopupWindow.dismiss();
                adapterFileList.setData(dateList);
            }

            @Override
            public void run() {
                long timeForLong = DateUtil.getTimeForLong();
                dateList = File5Utils.getSort(true, fileList);
                ALog.e("时间降序排序{}毫秒共计{}个文件", DateUtil.getTimeForLong() - timeForLong,
                        dateList.size());
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_select_other_music;
    }

    @Override
    protected void initView() {
        tvTitle = findView(R.id.tv_title);
        tvToast = findView(R.id.tv_toast);
        recyclerView = findView(R.id.recyclerView);
        llyPermission = findView(R.id.lly_permission);
        findView(R.id.rly_back, this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back area closes the popup with a fade.
        if (id == R.id.rly_back) {
            dismissForAlpha();
        }
    }

    public void setOnCallbackListener(OnFile5Listener onCallbackListener) {
        this.onCallbackListener = onCallbackListener;
    }

    /**
     * initList must come before setPath, since setPath's tasks fill the adapter it creates;
     * pathList is stored so that a later grant can reload the same folders.
     */
    public void show(String title, List<String> pathList) {
        initList();
        tvTitle.setText(title);
        this.pathList = pathList;
        setPath(pathList);
    }
}
