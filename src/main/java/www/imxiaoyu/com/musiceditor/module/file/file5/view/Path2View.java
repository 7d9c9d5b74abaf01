/*
 * Browses the device folders with a breadcrumb bar above the file list. The file list is built in
 * folder mode: opening a folder pushes it onto the breadcrumb and loads its contents through
 * setPath. Tapping a breadcrumb trims every entry after it and reloads that folder. The storage
 * root is loaded without a breadcrumb entry, so an empty breadcrumb means "at root". getBack lets
 * the host map the system back key onto one breadcrumb step, and a hint is shown whenever the
 * breadcrumb passes through a restricted Android area.
 */
package www.imxiaoyu.com.musiceditor.module.file.file5.view;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvivel.common.base.adapter.XBaseRecViewHolder;
import com.syvivel.common.base.adapter.XRecyclerAdapter;
import com.syvivel.common.utils.xy.XyObjUtils;

import java.util.ArrayList;
import java.util.List;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppView;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.module.file.file5.File5Activity;
import www.imxiaoyu.com.musiceditor.module.file.file5.adapter.File5Adapter;
import www.imxiaoyu.com.musiceditor.module.file.file5.entity.File5Entity;
import www.imxiaoyu.com.musiceditor.module.file.file5.utils.File5Utils;

public class Path2View extends BaseAppView {
    private RecyclerView recyclerView;
    private File5Adapter adapterFileList;
    private RecyclerView rlvPath;
    private XRecyclerAdapter<File5Entity> adapterPath;
    private TextView tvAndroidToast;
    private static String nowPath;
    private RelativeLayout rlyBottom;
    private File5Activity file5Activity;

    public Path2View(Activity activity) {
        super(activity);
        file5Activity = (File5Activity) activity;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select2_path;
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
        tvAndroidToast = findView(R.id.tv_android_toast);
        recyclerView = findView(R.id.recyclerView);
        rlyBottom = findView(R.id.rly_bottom);
        rlvPath = findView(R.id.rlv_path);

        findView(R.id.lly_top_path, this);
    }

    /**
     * 创建View
     */
    @Override
    protected void onCreateView() {
         initList();
         initPathList();
         // The root is loaded with isAdd false, so the breadcrumb starts empty and the root is
         // never an entry in it.
         setPath(false, File5Entity.initByFile(MyPathConfig.getPath()));
    }

    /**
     * 初始化列表
     */
    private void initList() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapterFileList = new File5Adapter(getActivity(), true, false, file5Activity.getTypeEnum(), entitys -> {
            file5Activity.callback(entitys);
        });
        recyclerView.setAdapter(adapterFileList);

        // Opening a folder in the file list pushes it onto the breadcrumb (isAdd true).
        adapterFileList.setOnOpenPathListener(entity -> setPath(true, entity));
    }

    /**
     * 初始化上面的列表
     */
    private void initPathList() {
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rlvPath.setLayoutManager(mLinearLayoutManager);
        adapterPath = new XRecyclerAdapter<File5Entity>(getActivity()) {
            @Override
            public int getItemLayoutId() {
                return R.layout.item_file_select_path;
            }

            @Override
            public void showItemView(XBaseRecViewHolder holder, File5Entity entity, int position) {
                TextView tvPath = holder.findView(R.id.tv_path);
                tvPath.setText(entity.getName());
                holder.findView(R.id.lly_bg, v -> {
                    // Entries are removed from the end backward, so the indices still to be
                    // removed do not shift. Tapping position 0 of [A, B, C] removes C and then B.
                    for (int i = getDataSize() - 1; i > position; i--) {
                        removeElement(i);
                    }
                    // isAdd is false because the tapped entry is already the last breadcrumb.
                    setPath(false, entity);
                });
            }
        };
        rlvPath.setAdapter(adapterPath);
    }

    /**
     * 设置当前文件目录
     * @param isAdd:是否添加到最上面的列表
     * @param entity
     */
    private void setPath(boolean isAdd, File5Entity entity) {
        // The breadcrumb entry is added only inside the load callback, together with the new file
        // list, so the bar and the list change at the same moment.
        File5Utils.getByPath(entity, false, entitys -> {
            if (isAdd) {
                adapterPath.addElement(entity);
            }

            adapterFileList.setData(entitys);
            updateAndroidToast();
        });
    }

    /**
     * 是否显示安卓目录的提示
     */
    private void updateAndroidToast() {
        // The hint is hidden first and shown only if some breadcrumb entry qualifies. With an
        // empty breadcrumb, at root, it stays hidden.
        tvAndroidToast.setVisibility(View.GONE);

        List<File5Entity> list = adapterPath.getDataSource();

        for (File5Entity entity : list) {
            // 没选到目录
            if (XyObjUtils.isEmpty(entity)) {
                // An empty entry stops the scan, leaving the hint in whatever state the earlier
                // entries set.
                return;
            }
            // 通过DocumentFile访问的目录
            if (XyObjUtils.isNotEmpty(entity.getDocumentFile())) {
                tvAndroidToast.setVisibility(View.VISIBLE);
                break;
            }
            // 没有路径，或路径中含有Android的目录
            if (XyObjUtils.isEmpty(entity.getPath()) || entity.getPath().contains("Android")) {
                tvAndroidToast.setVisibility(View.VISIBLE);
                break;
            }
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lly_top_path) {
            // The breadcrumb is cleared before the root is reloaded, matching the
            // empty-breadcrumb-at-root rule.
            adapterPath.setData(new ArrayList<>());
            setPath(false, File5Entity.initByFile(MyPathConfig.getPath()));
        }
    }

    // 检查是否有返回
    public boolean getBack() {
        // Returns false only at root, where the breadcrumb is empty, so the host can handle back
        // itself.
        if (adapterPath.getDataSize() <= 0) {
            return false;
        }
        if (adapterPath.getDataSize() == 1) {
            // With one entry, back returns to the root. The size is then 0, so the next check is
            // skipped and the method returns true.
            adapterPath.setData(new ArrayList<>());
            setPath(false, File5Entity.initByFile(MyPathConfig.getPath()));
        }
        if (adapterPath.getDataSize() > 1) {
            // The parent is read before the last entry is removed. For [A, B, C], B is taken, C is
            // removed and B is loaded, leaving [A, B].
            File5Entity entity = adapterPath.getDataSource().get(adapterPath.getDataSize() - 2);
            adapterPath.removeElement(adapterPath.getDataSize() - 1);
            setPath(false, entity);
            return true;
        }

        return true;
    }
}
