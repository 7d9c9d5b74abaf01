/*
 * Shows a popup for picking audio or video files: a pager of five source pages, each with a
 * matching tab that is highlighted for the current page. One of four static factories builds it
 * and fixes a mode, and most register a result listener. The page views get a reference to this
 * popup, so they can call back into it when the user picks a file. Each callback method hands the
 * result to its listener, if set, closes the "other" page's own popup and then fades this one out.
 */
package www.imxiaoyu.com.musiceditor.module.file3;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.base.popup.BasePopupWindow;

import java.util.ArrayList;
import java.util.List;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.impl.OnStringListListener;
import www.imxiaoyu.com.musiceditor.module.file3.view.AllMusicView;
import www.imxiaoyu.com.musiceditor.module.file3.view.AllVideoView;
import www.imxiaoyu.com.musiceditor.module.file3.view.OtherView;
import www.imxiaoyu.com.musiceditor.module.file3.view.PathView;
import www.imxiaoyu.com.musiceditor.module.file3.view.ScanMusicView;

public class SelectMusicPopupWindow extends BasePopupWindow {
    /**
     * Opening modes; openType holds one of these, and the isType methods test it.
     */
    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_SINGLE_MUSIC = 1;
    private static final int TYPE_MANY_MUSIC = 2;
    private static final int TYPE_VIDEO = 3;
    /**
     * Page indices; these must match the order in which initViewPager adds views to mFragmentList.
     */
    private static final int PAGE_ALL_MUSIC = 0;
    private static final int PAGE_ALL_VIDEO = 1;
    private static final int PAGE_PATH = 2;
    private static final int PAGE_SCAN_MUSIC = 3;
    private static final int PAGE_OTHER = 4;

    public OnStringListener onSingleCallbackListener;
    public OnStringListener onVideoCallbackListener;
    public OnStringListListener onManyCallbackListener;

    /**
     * Read through isTypeVideo during initViewPager, so the factories set it before calling
     * initView.
     */
    public int openType;

    public static SelectMusicPopupWindow initNormal(Activity activity){
        SelectMusicPopupWindow selectMusicPopupWindow = new SelectMusicPopupWindow(activity);
        selectMusicPopupWindow.openType = TYPE_NORMAL;
        selectMusicPopupWindow.initView();
        return selectMusicPopupWindow;
    }

    /**
     * The listener is assigned after initView, which is fine because listeners are only read
     * later, from user actions that end in singleCallback.
     */
    public static SelectMusicPopupWindow initSingle(Activity activity, OnStringListener onSingleCallbackListener){
        SelectMusicPopupWindow selectMusicPopupWindow = new SelectMusicPopupWindow(activity);
        selectMusicPopupWindow.openType = TYPE_SINGLE_MUSIC;
        selectMusicPopupWindow.initView();
        selectMusicPopupWindow.onSingleCallbackListener = onSingleCallbackListener;
        return selectMusicPopupWindow;
    }

    public static SelectMusicPopupWindow initMany(Activity activity, OnStringListListener onManyCallbackListener){
        SelectMusicPopupWindow selectMusicPopupWindow = new SelectMusicPopupWindow(activity);
        selectMusicPopupWindow.openType = TYPE_MANY_MUSIC;
        selectMusicPopupWindow.initView();
        selectMusicPopupWindow.onManyCallbackListener = onManyCallbackListener;
        return selectMusicPopupWindow;
    }

    public static SelectMusicPopupWindow initVideo(Activity activity, OnStringListener onVideoCallbackListener){
        SelectMusicPopupWindow selectMusicPopupWindow = new SelectMusicPopupWindow(activity);
        selectMusicPopupWindow.openType = TYPE_VIDEO;
        selectMusicPopupWindow.initView();
        selectMusicPopupWindow.onVideoCallbackListener = onVideoCallbackListener;
        return selectMusicPopupWindow;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_select_music;
    }

    private LinearLayout llyAllMusic;
    private LinearLayout llyAllVideo;
    private LinearLayout llyPath;
    private LinearLayout llyScanMusic;
    private LinearLayout llyOther;
    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    /**
     * Holds the page views in pager order; initViewPager replaces this list, and the adapter reads
     * the field on each call, so it sees the new list.
     */
    private List<View> mFragmentList;

    /**
     * Mirrors the pager's selected page and drives which tab doUpdateView highlights; as an int
     * field it starts at 0, the all-music page.
     */
    private int currentIndex;

    public SelectMusicPopupWindow(Activity activity) {
        super(activity);
        mFragmentList = new ArrayList<>();
        pagerAdapter = new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page is a fixed view; it is added to the container and returned itself, so
                // isViewFromObject can match by identity.
                View view = mFragmentList.get(position);
                container.addView(view);
                return mFragmentList.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Guards against a position beyond the current list, so removal never throws an
                // index error.
                if (position < mFragmentList.size()) {
                    container.removeView(mFragmentList.get(position));
                }
            }

            @Override
            public int getCount() {
                return mFragmentList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getItemPosition(Object object) {
                // Defers to the PagerAdapter default, which reports every item as unchanged, so
                // pages are not rebuilt when notifyDataSetChanged is called.
                return super.getItemPosition(object);
            }
        };
    }

    @Override
    protected void initView() {
        // The tab ids found here with this are the ones onClick handles to switch pages.
        llyAllMusic = findView(R.id.lly_all_music, this);
        llyAllVideo = findView(R.id.lly_all_video, this);
        llyPath = findView(R.id.lly_path, this);
        llyScanMusic = findView(R.id.lly_scan_music, this);
        llyOther = findView(R.id.lly_other, this);
        viewPager = findView(R.id.view_pager);

        // Each page view gets this popup, which lets it report picks through the callback methods
        // below.
        allMusicView = new AllMusicView(getActivity(), this);
        allVideoView = new AllVideoView(getActivity(), this);
        pathView = new PathView(getActivity(), this);
        scanMusicView = new ScanMusicView(getActivity(), this);
        otherView = new OtherView(getActivity(), this);

        allMusicView.initThisView();
        allVideoView.initThisView();
        pathView.initThisView();
        scanMusicView.initThisView();
        otherView.initThisView();

        initViewPager();
    }

    private AllMusicView allMusicView;
    private AllVideoView allVideoView;
    private PathView pathView;
    private ScanMusicView scanMusicView;
    private OtherView otherView;

    /**
     * Must run after the five page views exist, since it reads their views into the page list.
     */
    public void initViewPager(){
        mFragmentList = new ArrayList<>();
        mFragmentList.add(allMusicView.getView());
        mFragmentList.add(allVideoView.getView());
        mFragmentList.add(pathView.getView());
        mFragmentList.add(scanMusicView.getView());
        mFragmentList.add(otherView.getView());
        // setCurrentItem runs before the page listener is attached, so onPageSelected does not
        // fire for the opening page; currentIndex is set by hand for video mode, and doUpdateView
        // is called at the end to highlight the starting tab.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // Video mode opens on the video page; for example initVideo leads to page 1 and the video
        // tab highlighted, while every other mode stays on page 0.
        if(isTypeVideo()){
            viewPager.setCurrentItem(PAGE_ALL_VIDEO);
            currentIndex = PAGE_ALL_VIDEO;
        }
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentIndex in step with swipes and tab clicks, then refreshes the tab
                // highlight.
                currentIndex = position;
                doUpdateView();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        doUpdateView();
    }

    /**
     * Clears every tab and then selects the one for currentIndex, so exactly one tab is
     * highlighted for indices 0 to 4 and none for any other value.
     */
    public void doUpdateView(){
        llyAllMusic.setSelected(false);
        llyAllVideo.setSelected(false);
        llyPath.setSelected(false);
        llyScanMusic.setSelected(false);
        llyOther.setSelected(false);

        switch (currentIndex){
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
        }
    }

    @Override
    public void onClick(View v) {
        // Tab clicks only move the pager; the highlight and currentIndex follow through
        // onPageSelected.
        switch (v.getId()){
            case R.id.rly_back:
                dismissForAlpha();
                break;
            case R.id.lly_all_music:
                viewPager.setCurrentItem(PAGE_ALL_MUSIC);
                break;
            case R.id.lly_all_video:
                viewPager.setCurrentItem(PAGE_ALL_VIDEO);
                break;
            case R.id.lly_path:
                viewPager.setCurrentItem(PAGE_PATH);
                break;
            case R.id.lly_scan_music:
                viewPager.setCurrentItem(PAGE_SCAN_MUSIC);
                break;
            case R.id.lly_other:
                viewPager.setCurrentItem(PAGE_OTHER);
                break;
        }
    }


    public boolean isTypeNormal(){
        return openType == TYPE_NORMAL;
    }

    public boolean isTypeSingle(){
        return openType == TYPE_SINGLE_MUSIC;
    }

    public boolean isTypeMany(){
        return openType == TYPE_MANY_MUSIC;
    }

    public boolean isTypeVideo(){
        return openType == TYPE_VIDEO;
    }

    public void singleCallback(String path){
        if (onSingleCallbackListener != null){
            onSingleCallbackListener.callback(path);
        }
        otherView.dismissOtherPopupWindow();
        dismissForAlpha();
    }

    /**
     * Wraps one path in a one-element list, so the many-file listener always receives a list.
     */
    public void manyCallback(String path){
        List<String> list = new ArrayList<>();
        list.add(path);
        if (onManyCallbackListener != null){
            onManyCallbackListener.callback(list);
        }
        otherView.dismissOtherPopupWindow();
        dismissForAlpha();
    }

    public void manyCallback(List<String> paths){
        if (onManyCallbackListener != null){
            onManyCallbackListener.callback(paths);
        }
        otherView.dismissOtherPopupWindow();
        dismissForAlpha();
    }

    public void videoCallback(String path){
        // A null or empty path skips the listener, but the popups are still dismissed, so
        // cancelling and picking close the same way.
        if(!TextUtils.isEmpty(path)){
            if (onVideoCallbackListener != null){
                onVideoCallbackListener.callback(path);
            }
        }
        otherView.dismissOtherPopupWindow();
        dismissForAlpha();
    }

    /**
     * Switches to the scan page and starts a scan of the given path there.
     */
    public void toScanMusic(String scanMusicPath){
        viewPager.setCurrentItem(PAGE_SCAN_MUSIC);
        // If the pager is already on the scan page, no page change is reported, so the tabs are
        // refreshed directly as well.
        doUpdateView();
        scanMusicView.toScan(scanMusicPath);
    }
}
