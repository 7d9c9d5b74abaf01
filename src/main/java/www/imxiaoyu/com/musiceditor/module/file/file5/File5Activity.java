/*
 * Hosts a media picker with five pages (all music, all video, by path, disk scan, other) in a
 * ViewPager, built only once storage access is confirmed. Static launchers put a mode code in the
 * Intent and park the caller's listener in a static field; initData turns the code into typeEnum,
 * and callback hands the chosen entries to that listener, clears it and closes the screen.
 * initAllView needs the page views and pager that initView creates, and fills the tab bar and
 * pager from them. The tab highlight follows currentIndex, which the page-change listener keeps in
 * step with the pager.
 */
package www.imxiaoyu.com.musiceditor.module.file.file5;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.syvivel.common.base.popup.ToastPopup;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.zhihu.matisse.Matisse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppActivity;
import www.imxiaoyu.com.musiceditor.core.cache.SettingsCache;
import www.imxiaoyu.com.musiceditor.core.data.MediaListObserver;
import www.imxiaoyu.com.musiceditor.core.emun.MusicSelectTypeEnum;
import www.imxiaoyu.com.musiceditor.module.file.file5.entity.File5Entity;
import www.imxiaoyu.com.musiceditor.module.file.file5.entity.OnFile5Listener;
import www.imxiaoyu.com.musiceditor.module.file.file5.utils.File5Utils;
import www.imxiaoyu.com.musiceditor.module.file.file5.view.AllMusic2View;
import www.imxiaoyu.com.musiceditor.module.file.file5.view.AllVideo2View;
import www.imxiaoyu.com.musiceditor.module.file.file5.view.Other2View;
import www.imxiaoyu.com.musiceditor.module.file.file5.view.Path2View;
import www.imxiaoyu.com.musiceditor.module.file.file5.view.ScanMusic2View;

/**
 * 文件选择，第5代
 *
 */
public class File5Activity extends BaseAppActivity implements View.OnClickListener {

    /**
     * Intent extra key holding a MusicSelectTypeEnum type code; when it is absent, initData falls
     * back to the NORMAL code.
     */
    private static final String DATA_TYPE = "DATA_TYPE";

    /**
     * Stays NORMAL unless initData reads the MUSIC or VIDEO code; in NORMAL mode callback closes
     * the screen without calling the listener.
     */
    public MusicSelectTypeEnum typeEnum = MusicSelectTypeEnum.NORMAL;

    private AllMusic2View allMusicView;
    private AllVideo2View allVideoView;
    private Other2View otherView;
    private Path2View pathView;
    private ScanMusic2View scanMusicView;

    private LinearLayout llyAllMusic, llyAllVideo, llyScanMusic, llyPath, llyOther;
    private RelativeLayout rlyNotPermission;

    private ViewPager viewPager;

    /**
     * These indexes must match the order in which initViewPager adds the page views, since
     * onClick, switchPage and doUpdateView all address pages by them.
     */
    private static final int PAGE_ALL_MUSIC=0,

    /**
     * 所有视频
     */
    PAGE_ALL_VIDEO=1,

    /**
     * 按路径选择
     */
    PAGE_PATH=2,

    /**
     * 扫描磁盘所有音乐
     */
    PAGE_SCAN_MUSIC=3,

    /**
     * 其他选择
     */
    PAGE_OTHER=4;

    /**
     * 当前页下标
     */
    private int currentIndex;

    /**
     * Empty until initViewPager replaces it, so the adapter reports zero pages before then.
     */
    private List<View> mFragmentList = new ArrayList<>();

    public static final int REQUEST_CODE_CHOOSE = 1001;

    /**
     * The pages are plain views that already exist: instantiateItem attaches the view and returns
     * that same view as the page key, which is why isViewFromObject can compare by identity.
     */
    private final PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Skips positions past the end of the current list instead of failing on a stale
            // index.
            if (position < mFragmentList.size()) {
                container.removeView(mFragmentList.get(position));
            }
        }


        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // The base class answers POSITION_UNCHANGED, so a data-set change never makes the
            // pager rebuild or move existing pages.
            return super.getItemPosition(object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            container.addView(mFragmentList.get(position));
            return mFragmentList.get(position);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    };

    /**
     * 检查是否已经有这个权限了
     */
    private void checkPermission() {
        // Built up front, but shown only on API 30 and above when all-files access is missing.
        ToastPopup popup = new ToastPopup(getActivity());
        popup.setContent("权限", "读取和写入媒体文件，需要使用到文件存储权限，如您拒绝该权限，可能会导致大部分功能无法使用，或闪退现象。");

        // From API 30 only all-files access is checked here; without it the no-permission layout
        // is shown and the popup above offers the settings page that grants it (onResume checks
        // again). Below 30 the runtime WRITE_EXTERNAL_STORAGE grant is used.
        if (Build.VERSION.SDK_INT >= 30) {
            //安卓11
            ALog.e("AndroidR存储权限，需要特殊处理");
            if (Environment.isExternalStorageManager()){
                ALog.e("有存储权限了");
                initAllView();
            }else {
                ALog.e("没有存储权限，申请一下");
                rlyNotPermission.setVisibility(View.VISIBLE);
                popup.setOnClickRightListener("去授权", v -> startActivity(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                        Uri.parse("package:" + getPackageName()))));
                // post delays showing the popup until the view's queued work runs, after layout.
                rlyNotPermission.post(popup::show);
            }
        }else {
            //安卓小于30
            permissionCheck(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    aBoolean -> {
                        // Below API 30 a denial only shows the notice; onResume re-checks only on
                        // API 30 and above, so the pages are not built later on these versions.
                        if(aBoolean) {
                            initAllView();
                        }else {
                            rlyNotPermission.setVisibility(View.VISIBLE);
                        }
                    });
        }
    }

    /**
     * Runs once access is known: it hides the notice, wires the five tabs to onClick, builds the
     * pager and then opens a page. Video mode always starts on the video page; any other mode
     * reopens the page last saved by switchPage. llyAllMusic stays null until this runs, which
     * onResume relies on.
     */
    private void initAllView() {
        rlyNotPermission.setVisibility(View.GONE);
        llyAllMusic = findView(R.id.lly_all_music, this);
        llyAllVideo = findView(R.id.lly_all_video, this);
        llyPath = findView(R.id.lly_path, this);
        llyScanMusic = findView(R.id.lly_scan_music, this);
        llyOther = findView(R.id.lly_other, this);
        initViewPager();

        if (Objects.equals(typeEnum, MusicSelectTypeEnum.VIDEO)){
            switchPage(PAGE_ALL_VIDEO);
        }else {
            int selectMediaPage = SettingsCache.getSelectMediaPage();
            switchPage(selectMediaPage);
        }
    }


    public static void selectMusic(Activity activity, OnFile5Listener callBack) {
        Intent intent = new Intent(activity, File5Activity.class);
        intent.putExtra(DATA_TYPE, MusicSelectTypeEnum.MUSIC.getType());
        activity.startActivity(intent);
        onFile5Listener = callBack;
    }

    public static void selectNot(Activity activity) {
        Intent intent = new Intent(activity, File5Activity.class);
        activity.startActivity(intent);
    }

    public static void selectVideo(Activity activity, OnFile5Listener callBack) {
        Intent intent = new Intent(activity, File5Activity.class);
        intent.putExtra(DATA_TYPE, MusicSelectTypeEnum.VIDEO.getType());
        activity.startActivity(intent);
        onFile5Listener = callBack;
    }

    /**
     * 切换第几页
     * @param i
     */
    private void switchPage(int i) {
        // In video mode the page is not saved, so a forced video page does not change the page the
        // other modes reopen on.
        if (!Objects.equals(typeEnum, MusicSelectTypeEnum.VIDEO)) {
            SettingsCache.setSelectMediaPage(i);
        }
        // When this changes the page, the page-change listener updates currentIndex and the tab
        // highlight; a call for the page already shown changes neither.
        viewPager.setCurrentItem(i);
    }

    /**
     * Shared by all instances; only one listener is held at a time, so a second launch replaces
     * the first, and callback sets it back to null.
     */
    private static OnFile5Listener onFile5Listener;

    /**
     * 选择结果以列表返回
     */
    public interface FileCallBack extends OnFile5Listener {
        /**
         * Receives the selection as a List; the default callback wraps the varargs array with
         * Arrays.asList.
         */
        void allFiles(List<File5Entity> list);

        @Override
        default void callback(File5Entity... file5Entity) {
            allFiles(Arrays.asList(file5Entity));
        }
    }

    /**
     * 选择结束时返回所选文件
     */
    public interface SelectFileCallBack extends OnFile5Listener {
        void finish(File5Entity[] selectEntitys);

        @Override
        default void callback(File5Entity... file5Entity) {
            finish(file5Entity);
        }
    }

    /**
     * 选中文件时返回所选文件
     */
    public interface SelectListener extends OnFile5Listener {
        void onSelect(File5Entity[] file5s);

        @Override
        default void callback(File5Entity... file5Entity) {
            onSelect(file5Entity);
        }
    }

    /**
     * An empty selection only shows a failure toast. Otherwise the entries reach the listener only
     * when the mode is not NORMAL and a listener is set; for example, after selectNot a pick of
     * two files is dropped. Each path then clears the listener and finishes the activity.
     */
    public void callback(File5Entity... entitys) {
        if (entitys.length < 1) {
            ToastUtils.showToast(getActivity(), "选择音乐失败");
        }else {
            if (!Objects.equals(typeEnum, MusicSelectTypeEnum.NORMAL) && XyObjUtils.isNotEmpty(onFile5Listener)) {
                onFile5Listener.callback(entitys);
            }
        }
        onFile5Listener = null;
        getActivity().finish();
    }

    /**
     * Clears all five tabs, then selects only the one for currentIndex; an index outside 0 to 4
     * leaves no tab selected.
     */
    public void doUpdateView() {
        llyAllMusic.setSelected(false);
        llyAllVideo.setSelected(false);
        llyPath.setSelected(false);
        llyScanMusic.setSelected(false);
        llyOther.setSelected(false);

        switch (currentIndex) {
            case PAGE_ALL_MUSIC:
                llyAllMusic.setSelected(true);
                break;
            case PAGE_ALL_VIDEO:
                llyAllVideo.setSelected(true);
                break;
            case PAGE_PATH:
                llyPath.setSelected(true);
                break;
            case PAGE_SCAN_MUSIC:
                llyScanMusic.setSelected(true);
                break;
            case PAGE_OTHER:
                llyOther.setSelected(true);
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_file5;
    }

    public MusicSelectTypeEnum getTypeEnum() {
        return typeEnum;
    }

    @Override
    protected void initData() {
        // A missing extra reads as the NORMAL code, and any code other than MUSIC or VIDEO also
        // leaves typeEnum at NORMAL.
        int typeInt = getIntent().getIntExtra(DATA_TYPE, MusicSelectTypeEnum.NORMAL.getType());
        if (Objects.equals(typeInt, MusicSelectTypeEnum.MUSIC.getType())) {
            typeEnum = MusicSelectTypeEnum.MUSIC;
        }
        if (Objects.equals(typeInt, MusicSelectTypeEnum.VIDEO.getType())) {
            typeEnum = MusicSelectTypeEnum.VIDEO;
        }
    }

    @Override
    protected void initView() {
        // The page views are created here but stay detached until initViewPager lists them and the
        // adapter adds them to the pager.
        allMusicView = new AllMusic2View(getActivity());
        allVideoView = new AllVideo2View(getActivity());
        otherView = new Other2View(getActivity());
        pathView = new Path2View(getActivity());
        scanMusicView = new ScanMusic2View(getActivity());

        allMusicView.initThisView();
        allVideoView.initThisView();
        otherView.initThisView();
        pathView.initThisView();
        scanMusicView.initThisView();

        // Found here, not in initAllView, because checkPermission shows this notice before the
        // pages exist.
        rlyNotPermission = findView(R.id.rly_not_permission);
        viewPager = findView(R.id.viewPager);
    }

    public void initViewPager() {
        mFragmentList = new ArrayList<>();
        mFragmentList.add(allMusicView.getView());
        mFragmentList.add(allVideoView.getView());
        mFragmentList.add(pathView.getView());
        mFragmentList.add(scanMusicView.getView());
        mFragmentList.add(otherView.getView());

        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // The listener is not registered yet, so setCurrentItem(1) cannot update currentIndex; it
        // is set by hand so that the doUpdateView call below highlights the video tab.
        if (Objects.equals(typeEnum, MusicSelectTypeEnum.VIDEO)) {
            viewPager.setCurrentItem(1);
            currentIndex = 1;
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Every page change, whether from a swipe or from setCurrentItem, updates
                // currentIndex and then the tab highlight.
                currentIndex = position;
                doUpdateView();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        doUpdateView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the picker result for REQUEST_CODE_CHOOSE: the break means only the first Uri is
        // used; it is resolved to a file path and passed to the video page.
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == RESULT_OK) {
            List<Uri> mSelected = Matisse.obtainResult(data);
            if (mSelected == null || mSelected.isEmpty()) {
                ALog.e("没选中任何文件");
                return;
            }
            for (Uri uri : mSelected) {
                String realFilePathFromUri = File5Utils.getVideoRealFilePath(getActivity(), uri);
                File5Entity entity = File5Entity.initByFile(realFilePathFromUri);
                allVideoView.videoMore(entity);
                break;
            }
        }
        // Every request code, handled or not, is still passed to the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lly_all_music:
                switchPage(PAGE_ALL_MUSIC);
                break;
            case R.id.lly_all_video:
                switchPage(PAGE_ALL_VIDEO);
                break;
            case R.id.lly_path:
                switchPage(PAGE_PATH);
                break;
            case R.id.lly_scan_music:
                switchPage(PAGE_SCAN_MUSIC);
                break;
            case R.id.lly_other:
                switchPage(PAGE_OTHER);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreateActivity() {
        initTitle("选择媒体");
        setTitleBack();
        checkPermission();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from the all-files access page with access granted: the lists are read again, as
        // the home screen does on a grant, and the pages are built now.
        if (Build.VERSION.SDK_INT >= 30 && llyAllMusic == null && Environment.isExternalStorageManager()) {
            // llyAllMusic is null only until initAllView runs, so once the pages exist this branch
            // no longer fires on later resumes.
            MediaListObserver.updateAllList();
            initAllView();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For any key, while the path page is current and pathView.getBack() returns true, the
        // event is not passed to the base class and is reported as not handled.
        if (XyObjUtils.isNotEmpty(pathView) && Objects.equals(currentIndex, PAGE_PATH) && pathView.getBack()) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 进入扫描音乐页，并扫描指定路径
     */
    public void toScanMusic(String path) {
        // Opens the scan page and starts a scan of path; unlike switchPage it does not save the
        // page in SettingsCache.
        viewPager.setCurrentItem(PAGE_SCAN_MUSIC);
        doUpdateView();
        scanMusicView.toScan(path);
    }
}
