/*
 * Builds the music tab of the index screen: a row of tab buttons above a ViewPager whose pages are
 * list views for local, cut, composed and converted music, a video page, an "other" list and, when
 * enabled, a history page. initView creates the tab containers and page objects, and onCreateView
 * fills the pager, highlights the tab for currentIndex and refreshes each list's permission state.
 * A tab click goes through onClick to doSwitch, which only moves the pager. The pager's
 * page-change callback then stores the position in currentIndex and calls doUpdateView, so the
 * highlight follows the pager rather than the click.
 */
package www.imxiaoyu.com.musiceditor.module.index.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.syvivel.tool.media.entity.MusicEntity;

import java.util.ArrayList;
import java.util.List;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppView;
import www.imxiaoyu.com.musiceditor.common.util.LanguageUtils;
import www.imxiaoyu.com.musiceditor.core.cache.SettingsCache;
import www.imxiaoyu.com.musiceditor.core.emun.MusicListTypeEnum;
import www.imxiaoyu.com.musiceditor.module.file.file5.File5Activity;
import www.imxiaoyu.com.musiceditor.module.index.view.music.MusicHistoryView;
import www.imxiaoyu.com.musiceditor.module.index.view.music.MusicListView;
import www.imxiaoyu.com.musiceditor.module.index.view.music.MusicVideoView;

public class IndexMusicView extends BaseAppView {
    /**
     * Page indexes must match the order in which initViewPager adds views to mFragmentList, and
     * the values used in doUpdateView and onClick; reordering pages means changing all three.
     * PAGE_HISTORY is a valid pager position only when the history page was added.
     */
    public final static int PAGE_LOCAL = 0;
    public final static int PAGE_CUT = 1;
    public final static int PAGE_COMPOSE = 2;
    public final static int PAGE_TRANS = 3;
    public final static int PAGE_VIDEO = 4;
    public final static int PAGE_ORDER = 5;
    public final static int PAGE_HISTORY = 6;

    private LinearLayout llyLocal; //本地
    private LinearLayout llyCut;  //剪辑
    private LinearLayout llyCompose; //合成
    private LinearLayout llyTrans; //格式转换
    private LinearLayout llyVideo; //视频
    private LinearLayout llyOrder;
    private LinearLayout llyHistory;
    private ViewPager viewPager;
    public MusicListView localListView;
    public MusicListView cutListView;
    public MusicListView composeListView;
    public MusicListView transListView;
    public MusicVideoView videoView;
    public MusicListView orderListView;
    public MusicHistoryView historyView;
    /**
     * Position last reported by the pager's onPageSelected; it starts at 0, so the first
     * doUpdateView highlights the local tab.
     */
    private int currentIndex;
    private List<MusicEntity> locals;
    private List<MusicEntity> cuts;
    private List<MusicEntity> compose;
    private List<MusicEntity> convertList;
    private List<MusicEntity> orderList;

    public IndexMusicView(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_index_music;
    }


    @Override
    protected void initView() {
        // Passing this registers the view as click listener, so taps on these containers reach
        // onClick.
        llyLocal = findView(R.id.lly_local, this);
        llyCut = findView(R.id.lly_cut, this);
        llyCompose = findView(R.id.lly_compose, this);
        llyTrans = findView(R.id.lly_trans, this);
        llyVideo = findView(R.id.lly_video, this);
        llyOrder = findView(R.id.lly_order, this);
        llyHistory = findView(R.id.lly_history, this);
        viewPager = findView(R.id.viewPager);
        // The page objects are built here because initViewPager and initMusicView, called later
        // from onCreateView, dereference them.
        localListView = new MusicListView(getActivity(), MusicListTypeEnum.LOCAL);
        cutListView = new MusicListView(getActivity(), MusicListTypeEnum.CUT);
        composeListView = new MusicListView(getActivity(), MusicListTypeEnum.COMPOSE);
        transListView = new MusicListView(getActivity(), MusicListTypeEnum.CONVERT);
        videoView = new MusicVideoView(getActivity());
        orderListView = new MusicListView(getActivity(), MusicListTypeEnum.OTHER);
        historyView = new MusicHistoryView(getActivity());
        // The search button gets its own lambda listener and does not go through onClick.
        findView(R.id.lly_so, (v) -> {
            File5Activity.selectNot(getActivity());
        });
    }

    @Override
    protected void onCreateView() {
        // initViewPager needs the page objects from initView; doUpdateView then highlights the tab
        // for currentIndex, which is still 0 here.
        initViewPager();
        doUpdateView();
        initMusicView();
    }

    /**
     * Refreshes the permission state of the five list pages; the video and history pages are not
     * included.
     */
    public void initMusicView() {
        localListView.updatePermissionState();
        cutListView.updatePermissionState();
        composeListView.updatePermissionState();
        transListView.updatePermissionState();
        orderListView.updatePermissionState();
    }



    /**
     * Page views in pager order. initViewPager replaces the whole list, and pagerAdapter reads
     * this field on every call, so the adapter works on the newest list.
     */
    private List<View> mFragmentList = new ArrayList<>();
    public void initViewPager() {

        mFragmentList = new ArrayList<>();
        mFragmentList.add(localListView.getView());
        mFragmentList.add(cutListView.getView());
        mFragmentList.add(composeListView.getView());
        mFragmentList.add(transListView.getView());
        mFragmentList.add(videoView.getView());
        mFragmentList.add(orderListView.getView());
        // The history tab and page appear only when the language check and the history setting
        // both pass. Otherwise the tab is GONE and the list holds six pages, so PAGE_HISTORY (6)
        // cannot be reached from a tab click.
        if (LanguageUtils.isZh() && SettingsCache.isHistory(getActivity())){
            llyHistory.setVisibility(View.VISIBLE);
            mFragmentList.add(historyView.getView());
        }else {
            llyHistory.setVisibility(View.GONE);
        }
        // The adapter is set after the list is complete, so getCount reports the final size: six,
        // or seven with history.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentIndex in step with swipes as well as tab clicks before refreshing
                // the highlight.
                currentIndex = position;
                doUpdateView();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Moves the pager only; the tab highlight updates later through onPageSelected.
     */
    public void doSwitch(int index) {
        viewPager.setCurrentItem(index);
    }

    private PagerAdapter pagerAdapter = new PagerAdapter() {

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by their own View, because instantiateItem returns the View it
            // added; a reference comparison is therefore enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mFragmentList.get(position));
            return mFragmentList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Skips positions past the end of the list, for example position 6 after a rebuild has
            // shrunk the list from seven pages to six.
            if (position < mFragmentList.size()) {
                container.removeView(mFragmentList.get(position));
            }
        }
    };

    /**
     * Clears the selected state on all seven tab containers, then selects the one matching
     * currentIndex. A value outside 0 to 6 leaves none selected.
     */
    public void doUpdateView() {
        llyLocal.setSelected(false);
        llyCut.setSelected(false);
        llyCompose.setSelected(false);
        llyTrans.setSelected(false);
        llyVideo.setSelected(false);
        llyOrder.setSelected(false);
        llyHistory.setSelected(false);
        switch (currentIndex) {
            case PAGE_LOCAL:
                llyLocal.setSelected(true);
                break;
            case PAGE_CUT:
                llyCut.setSelected(true);
                break;
            case PAGE_COMPOSE:
                llyCompose.setSelected(true);
                break;
            case PAGE_TRANS:
                llyTrans.setSelected(true);
                break;
            case PAGE_VIDEO:
                llyVideo.setSelected(true);
                break;
            case PAGE_ORDER:
                llyOrder.setSelected(true);
                break;
            case PAGE_HISTORY:
                llyHistory.setSelected(true);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Maps each tab id to its PAGE_ constant; the highlight is not set here but by
        // onPageSelected once the pager moves.
        switch (view.getId()) {
            case R.id.lly_local:
                doSwitch(PAGE_LOCAL);
                break;
            case R.id.lly_cut:
                doSwitch(PAGE_CUT);
                break;
            case R.id.lly_compose:
                doSwitch(PAGE_COMPOSE);
                break;
            case R.id.lly_trans:
                doSwitch(PAGE_TRANS);
                break;
            case R.id.lly_video:
                doSwitch(PAGE_VIDEO);
                break;
            case R.id.lly_order:
                doSwitch(PAGE_ORDER);
                break;
            case R.id.lly_history:
                doSwitch(PAGE_HISTORY);
                break;
        }
    }
}
