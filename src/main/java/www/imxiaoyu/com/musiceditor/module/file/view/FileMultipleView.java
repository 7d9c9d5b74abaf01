/*
 * Drives the bottom action bar of the file browser's multi-select mode, working on the audio paths
 * held in the shared static fileMultipleList. initView collapses the bar to zero height and then
 * calls refreshStatus, which shows the selection count, picks the layout for
 * FileIndexActivity.openType and sets the selected state of the action buttons. openView and
 * closeView animate the bar between 0 and the pixel size of 60dp. onClick turns the selected paths
 * into MusicEntity objects and starts batch convert, compose or mix screens, copies the files into
 * one of four target folders as a task, deletes them after a confirmation, or opens the export
 * screen.
 */
package www.imxiaoyu.com.musiceditor.module.file.view;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvivel.common.base.popup.MenuBottomPopupWindow;
import com.syvivel.common.base.popup.TextLoadingPopupWindow;
import com.syvivel.common.base.popup.ToastPopupWindow;
import com.syvivel.common.impl.OnBooleanListener;
import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.common.utils.AnimatorUtils;
import com.syvivel.common.utils.DensityUtils;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppView;
import www.imxiaoyu.com.musiceditor.common.util.MusicUtil;
import www.imxiaoyu.com.musiceditor.common.util.PathUtil;
import www.imxiaoyu.com.musiceditor.core.route.AppRoute;
import www.imxiaoyu.com.musiceditor.module.file.file1.ExportFileActivity;
import www.imxiaoyu.com.musiceditor.module.file.FileEvent;
import www.imxiaoyu.com.musiceditor.module.file.FileIndexActivity;
import www.imxiaoyu.com.musiceditor.module.index.IndexEvent;
import com.syvivel.tool.media.entity.MusicEntity;
import www.imxiaoyu.com.musiceditor.module.tool.batch.MusicManyTransActivity;

/**
 * Each action handler reads the static selection list directly, so the bar always acts on whatever
 * the list holds at click time.
 */
public class FileMultipleView extends BaseAppView {
    private RelativeLayout rlyBg;
    private TextView tvInfo;
    private RelativeLayout rly_trans;
    private RelativeLayout rly_compose;
    private RelativeLayout rly_mix;
    private RelativeLayout rly_copy;
    private RelativeLayout rly_path;
    private RelativeLayout rly_delete;
    private LinearLayout llyManyNormal;
    private LinearLayout llyManySelect;
    private AnimatorUtils animatorUtils = new AnimatorUtils();
    public FileMultipleView(Activity activity){
        super(activity);
    }

    /**
     * Static and public, so the list outlives this view and is shared with every holder of the
     * class; refreshStatus and the confirm button cope with null, and delete clears it in place
     * rather than replacing it.
     */
    public static List<String> fileMultipleList = new ArrayList<>();

    /**
     * 关闭视图
     */
    public void closeView(){
        // rlyBg is assigned only in initView, so calls made before then do nothing.
        if(rlyBg == null){
            return;
        }
            // Posting defers the animation to the view's message queue, so it runs after any
            // pending layout pass.
            rlyBg.post(new Runnable() {
            @Override
            public void run() {
                float dp = 60;
                // The 60dp start value is turned into pixels for the screen density, so at density
                // 3 the bar moves from 180 to 0.
                animatorUtils.startMove(rlyBg, DensityUtils.dip2px(dp) , 0, new OnBooleanListener() {
                    @Override
                    public void callback(boolean boo) {
                    }
                });
            }
        });
    }

    /**
     * 视图出现
     */
    public void openView(){
        if(rlyBg == null) {
            return;
        }
            rlyBg.post(new Runnable() {
            @Override
            public void run() {
                float dp = 60;
                // The reverse of closeView: starts at 0 and ends at the 60dp pixel value.
                animatorUtils.startMove(rlyBg, 0, DensityUtils.dip2px(dp), new OnBooleanListener() {
                    @Override
                    public void callback(boolean boo) {
                    }
                });
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_file_editor_view;
    }

    @Override
    protected void initView() {
        rlyBg = findView(R.id.rly_bg);
        // Layout params only exist once the view is attached, hence the post; the cast assumes the
        // parent of rly_bg is a RelativeLayout.
        rlyBg.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlyBg.getLayoutParams();
                // Height 0 keeps the bar hidden until openView animates it in.
                params.height = 0;
                rlyBg.setLayoutParams(params);

                // Must stay inside the posted runnable, because tvInfo, both LinearLayouts and the
                // six buttons are assigned further down in initView and are still null when post
                // is called.
                refreshStatus();
            }
        });

        tvInfo = findView(R.id.tv_info);

        llyManySelect = findView(R.id.lly_many_select);
        llyManyNormal =findView(R.id.lly_many_normal);
        // The two-argument findView passes this view as the listener whose onClick handles these
        // ids.
        findView(R.id.tv_confirm, this);
        rly_trans = findView(R.id.rly_trans, this);
        rly_compose = findView(R.id.rly_compose, this);
        rly_mix = findView(R.id.rly_mix, this);
        rly_copy = findView(R.id.rly_copy, this);
        rly_path = findView(R.id.rly_path, this);
        rly_delete = findView(R.id.rly_delete, this);
    }

    @Override
    protected void onCreateView() {

    }

    /**
     * Recomputes the bar from the list. With three paths the label reads the selected string, then
     * "（3）" with full-width parentheses, then the audio string; null counts as 0.
     */
    public void refreshStatus(){
        String selected = StringUtils.get(R.string.selected);
        String audio = StringUtils.get(R.string.audio);
        if(fileMultipleList == null){
            tvInfo.setText(selected+"（0）"+audio);
        }else{
            tvInfo.setText(selected+"（"+fileMultipleList.size()+"）"+audio);
        }

        // openType 1 shows the normal action row and 4 shows the select-and-confirm row; any other
        // value leaves both visibilities unchanged.
        if(FileIndexActivity.openType == 1){
            llyManySelect.setVisibility(View.GONE);
            llyManyNormal.setVisibility(View.VISIBLE);
        }else if(FileIndexActivity.openType == 4){
            llyManySelect.setVisibility(View.VISIBLE);
            llyManyNormal.setVisibility(View.GONE);
        }

        // All six buttons share one selected flag, true only when at least one path is selected,
        // so the user can see whether they apply.
        if(fileMultipleList != null && fileMultipleList.size() != 0){
            rly_trans.setSelected(true);
            rly_compose.setSelected(true);
            rly_mix.setSelected(true);
            rly_copy.setSelected(true);
            rly_path.setSelected(true);
            rly_delete.setSelected(true);
        }else{
            rly_trans.setSelected(false);
            rly_compose.setSelected(false);
            rly_mix.setSelected(false);
            rly_copy.setSelected(false);
            rly_path.setSelected(false);
            rly_delete.setSelected(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Confirm hands the selection back through FileEvent.manyCallback, passing a fresh
            // empty list rather than null.
            case R.id.tv_confirm:{
                if(fileMultipleList == null){
                    fileMultipleList = new ArrayList<>();
                }
                FileEvent.manyCallback(fileMultipleList);
                break;
            }
            case R.id.rly_trans:{
                // An empty selection makes the button do nothing.
                int size = fileMultipleList.size();
                if(size == 0){
                    return;
                }
                // Entities are built in selection order, one per path.
                List<MusicEntity> list = new ArrayList<>();
                for(String path : fileMultipleList){
                    list.add(MusicUtil.initMusicEntity(path));
                }
                MusicManyTransActivity.startThisActivity(getActivity(), null, list);
                // The file browser is closed only after the target screen has been started.
                FileEvent.finishFile();
                break;
            }
            case R.id.rly_compose:{
                int size = fileMultipleList.size();
                if(size == 0){
                    return;
                }
                List<MusicEntity> list = new ArrayList<>();
                for(String path : fileMultipleList){
                    list.add(MusicUtil.initMusicEntity(path));
                }
                AppRoute.startComposeActivity(getActivity(), list);
                FileEvent.finishFile();
                break;
            }
            case R.id.rly_mix:
                // size and list are declared without braces, so they belong to the whole switch;
                // rly_copy and rly_delete reuse size by assignment, and bracing this case would
                // break them.
                int size = fileMultipleList.size();
                if(size == 0){
                    return;
                }
                List<MusicEntity> list = new ArrayList<>();
                for(String path : fileMultipleList){
                    list.add(MusicUtil.initMusicEntity(path));
                }
                AppRoute.startMixActivity(getActivity(), list);
                FileEvent.finishFile();
                break;
            case R.id.rly_copy:
                size = fileMultipleList.size();
                if(size == 0){
                    return;
                }

                // One loading window is shared by the four menu entries and dismissed in each
                // task's finish.
                TextLoadingPopupWindow loadingWindow = new TextLoadingPopupWindow(getActivity());
                loadingWindow.setText(getActivity().getString(R.string.read_ing));
                MenuBottomPopupWindow menuWindow = new MenuBottomPopupWindow(getActivity());
                menuWindow.addMenu(getActivity().getString(R.string.export_to_edit_cut), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadingWindow.show();

                        // The entity list is taken when the menu entry is tapped, so later changes
                        // to the selection do not affect this copy.
                        final List<MusicEntity> musicEntityList = new ArrayList<>();
                        for(String path : fileMultipleList){
                            musicEntityList.add(MusicUtil.initMusicEntity(path));
                        }

                        // The anonymous callback cannot assign a captured local, so paths[0] acts
                        // as a holder; run replaces the one-element placeholder with the array of
                        // copied paths.
                        final String[][] paths = new String[1][1];
                        // run copies into the cut editor folder; finish reads paths[0] as stored
                        // by run.
                        XyObservable.addTask(new XyCallBack() {
                            @Override
                            public void run() {
                                PathUtil pathUtil=new PathUtil(getActivity());
                                String targetDir=pathUtil.getMusicCutEditorPath();
                                paths[0] = copyMusicList(musicEntityList, targetDir);
                            }

                            @Override
                            public void finish() {
                                for(int i=0;i<paths[0].length;i++){
                                    // Each new copy is registered in the media library so it can
                                    // be found by path afterwards.
                                    MusicUtil.updateMediaLibraryInsert(getActivity(), paths[0][i]);
                                }
                                loadingWindow.dismiss();
                                // The value passed to toMusicList differs per target: 1 here, then
                                // 2, 3 and 5 for the later entries.
                                IndexEvent.toMusicList(1);
                                FileEvent.finishFile();
                            }
                        });
                    }
                });
                // Same flow as the entry above, but the target is the compose editor folder and
                // the list index is 2.
                menuWindow.addMenu(getActivity().getString(R.string.export_to_edit_compose), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadingWindow.show();

                        final List<MusicEntity> musicEntityList = new ArrayList<>();
                        for(String path : fileMultipleList){
                            musicEntityList.add(MusicUtil.initMusicEntity(path));
                        }

                        final String[][] paths = new String[1][1];
                        XyObservable.addTask(new XyCallBack() {
                            @Override
                            public void run() {
                                PathUtil pathUtil=new PathUtil(getActivity());
                                String targetDir=pathUtil.getMusicComposeEditorPath();
                                paths[0] = copyMusicList(musicEntityList, targetDir);
                            }

                            @Override
                            public void finish() {
                                for(int i=0;i<paths[0].length;i++){
                                    MusicUtil.updateMediaLibraryInsert(getActivity(), paths[0][i]);
                                }
                                loadingWindow.dismiss();
                                IndexEvent.toMusicList(2);
                                FileEvent.finishFile();
                            }
                        });
                    }
                });
                // Same flow, targeting the convert editor folder with list index 3.
                menuWindow.addMenu(getActivity().getString(R.string.export_to_edit_trans), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadingWindow.show();

                        final List<MusicEntity> musicEntityList = new ArrayList<>();
                        for(String path : fileMultipleList){
                            musicEntityList.add(MusicUtil.initMusicEntity(path));
                        }

                        final String[][] paths = new String[1][1];
                        XyObservable.addTask(new XyCallBack() {
                            @Override
                            public void run() {
                                PathUtil pathUtil=new PathUtil(getActivity());
                                String targetDir=pathUtil.getMusicTransEditorPath();
                                paths[0] = copyMusicList(musicEntityList, targetDir);
                            }

                            @Override
                            public void finish() {
                                for(int i=0;i<paths[0].length;i++){
                                    MusicUtil.updateMediaLibraryInsert(getActivity(), paths[0][i]);
                                }
                                loadingWindow.dismiss();
                                IndexEvent.toMusicList(3);
                                FileEvent.finishFile();
                            }
                        });
                    }
                });
                // Same flow, copying into the folder from getMusicOrderPath and passing 5.
                menuWindow.addMenu(getActivity().getString(R.string.export_to_path), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadingWindow.show();

                        final List<MusicEntity> musicEntityList = new ArrayList<>();
                        for(String path : fileMultipleList){
                            musicEntityList.add(MusicUtil.initMusicEntity(path));
                        }

                        final String[][] paths = new String[1][1];
                        XyObservable.addTask(new XyCallBack() {
                            @Override
                            public void run() {
                                PathUtil pathUtil=new PathUtil(getActivity());
                                String targetDir=pathUtil.getMusicOrderPath();
                                paths[0] = copyMusicList(musicEntityList, targetDir);
                            }

                            @Override
                            public void finish() {
                                for(int i=0;i<paths[0].length;i++){
                                    MusicUtil.updateMediaLibraryInsert(getActivity(), paths[0][i]);
                                }
                                loadingWindow.dismiss();
                                IndexEvent.toMusicList(5);
                                FileEvent.finishFile();
                            }
                        });
                    }
                });
                // Nothing is copied until one of the four entries is tapped.
                menuWindow.show();
                break;
            case R.id.rly_delete:
                size = fileMultipleList.size();
                if(size == 0){
                    return;
                }
                // Files are deleted only from the right-hand confirm button; closing the popup any
                // other way keeps them.
                ToastPopupWindow confirmWindow = new ToastPopupWindow(getActivity());
                String title = getActivity().getString(R.string.audio_delete_to);
                confirmWindow.setContent(title);
                String confirm = getActivity().getString(R.string.confirm);
                confirmWindow.setOnClickRightListener(confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Every selected path is passed to deleteFile, and the outcome of each
                        // call is not checked.
                        for(String path : fileMultipleList){
                             MyFileUtils.deleteFile(path);
                        }
                        // Clearing through the class keeps the same list object, so the next
                        // refreshStatus shows 0 and unselects all buttons.
                        FileMultipleView.fileMultipleList.clear();
                        refreshStatus();
                    }
                });
                confirmWindow.show();
                break;
            case R.id.rly_path:
                // Unlike the other actions, this one runs even with an empty selection and passes
                // the shared list itself.
                ExportFileActivity.startThisActivity(getActivity(), fileMultipleList);
                break;
            default:
                break;
        }
    }

    /**
     * Builds each destination as targetDir + "/" + source file name, so /a/song.mp3 copied to /b
     * becomes /b/song.mp3. Two sources that share a file name map to the same destination. The
     * result has the same length and order as the input, and an empty list gives an empty array.
     */
    final String[] copyMusicList(List<MusicEntity> list, String targetDir){
        String[] paths = new String[list.size()];
        for(int i=0;i<list.size();i++){
            File file=new File(list.get(i).getPath());
            String newPath=targetDir+"/"+file.getName();
            MyFileUtils.copyFile(file.getPath(), newPath);
            paths[i] = newPath;
        }
        return paths;
    }
}
