/*
 * Hosts the audio-to-text tool as a pager of a task list, a create form and a remaining-time page,
 * where the time tab and bottom time card appear only for non-members. initViewPager builds the
 * page list from the cached membership flag and relies on initView having created the three page
 * views first. onCreateActivity then selects the task tab and registers user observers that
 * rebuild the pager when membership changes and refresh the remaining time. It also opens the
 * create tab when music was passed in the intent. Tab title clicks and pager swipes both go
 * through updateTitle, which keeps the selected title matched to the visible page.
 */
package www.imxiaoyu.com.musiceditor.module.tool.txt.txt;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.syvivel.common.utils.MusicTimeUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.tool.media.entity.MusicEntity;

import java.util.ArrayList;
import java.util.List;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppActivity;
import www.imxiaoyu.com.musiceditor.core.cache.user.UserCache;
import www.imxiaoyu.com.musiceditor.core.cache.user.UserDataHelper;
import www.imxiaoyu.com.musiceditor.core.entity.UserEntity;
import www.imxiaoyu.com.musiceditor.core.http.TxtTimeHttp;
import www.imxiaoyu.com.musiceditor.module.tool.txt.txt.view.ToTxtCreateView;
import www.imxiaoyu.com.musiceditor.module.tool.txt.txt.view.ToTxtTaskView;
import www.imxiaoyu.com.musiceditor.module.tool.txt.txt.view.ToTxtTimeView;

public class MusicToTxtActivity extends BaseAppActivity implements View.OnClickListener {

    /**
     * Intent extra key that holds the launched music as JSON; startActivity writes it and
     * onCreateActivity reads it back.
     */
    private static final String DATA_MUSIC = "DATA_MUSIC";

    private ViewPager vpPage;

    /**
     * Views shown by the pager, indexed by the PAGE_* constants; initViewPager replaces the whole
     * list, and the adapter reads this field on every call.
     */
    private List<View> mFragmentList = new ArrayList<>();

    //任务页面
    public static final int PAGE_TASK = 0;
    //创建页面
    private static final int PAGE_CREATE = 1;
    //获取时长页面
    private static final int PAGE_TIME = 2;
    private TextView tvTitleTask;
    private TextView tvTitleCreate;
    private TextView tvTitleTime;
    private TextView tvMusicToTxtTime;
    private RelativeLayout rlyGetTime;

    private ToTxtTaskView taskView;
    private ToTxtCreateView createView;
    private ToTxtTimeView timeView;

    //是否是会员
    private boolean isMember = false;
    private CardView cvBottomTime;

    /**
     * Serializes the music with Gson into the extra only when it is not empty; without the extra
     * the activity stays on the task tab.
     */
    public static void startActivity(Activity activity, MusicEntity musicEntity) {
        Intent intent = new Intent(activity, MusicToTxtActivity.class);
        if(XyObjUtils.isNotEmpty(musicEntity)) {
            intent.putExtra(DATA_MUSIC, new Gson().toJson(musicEntity));
        }
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_to_txt;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        cvBottomTime = findView(R.id.cv_bottom_time);
        vpPage = findView(R.id.vp_page);
        // The title views and the get-time banner register this activity as click listener so
        // onClick can switch tabs; the other views are display-only.
        tvTitleTask = findView(R.id.tv_title_task, this);
        tvTitleCreate = findView(R.id.tv_title_create, this);
        tvTitleTime = findView(R.id.tv_title_time, this);
        rlyGetTime = findView(R.id.rly_get_time, this);
        tvMusicToTxtTime = findView( R.id.tv_music_to_txt_time);

        // The three page views are created here but are attached to the pager only in
        // initViewPager.
        taskView = new ToTxtTaskView(getActivity());
        createView = new ToTxtCreateView(getActivity());
        timeView = new ToTxtTimeView(getActivity());
    }

    public void initViewPager() {
        // Rebuilt on each call: members get two pages and non-members three, so PAGE_TIME (index
        // 2) exists only for non-members.
        mFragmentList = new ArrayList<>();
        mFragmentList.add(taskView.getView());
        mFragmentList.add(createView.getView());

        // The flag is stored so the membership observer can detect a later change by comparing it
        // with UserCache.
        isMember = UserCache.getIsMember();
        //如果是会员那么隐藏时间
        if(isMember) {
            tvTitleTime.setVisibility(View.GONE);
            cvBottomTime.setVisibility(View.GONE);
        } else {
            cvBottomTime.setVisibility(View.VISIBLE);
            tvTitleTime.setVisibility(View.VISIBLE);
            mFragmentList.add(timeView.getView());
        }

        // A new adapter is set on each rebuild so the pager picks up the new page count.
        vpPage.setAdapter(new PagerAdapter() {

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Guards positions past the current list, which can occur after a rebuild shrinks
                // it from three pages to two.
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
                return super.getItemPosition(object);
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // The page view itself serves as the item key, which is why isViewFromObject
                // compares by identity.
                container.addView(mFragmentList.get(position));
                return mFragmentList.get(position);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });
        // Keeps the tab titles in step with swipes.
        vpPage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                updateTitle(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_title_task:
                switchPage(PAGE_TASK);
                break;
            case R.id.tv_title_create:
                switchPage(PAGE_CREATE);
                break;
            // The time title and the bottom banner both open the time page.
            case R.id.tv_title_time:
            case R.id.rly_get_time:
                switchPage(PAGE_TIME);
                break;
        }
    }

    @Override
    protected void onCreateActivity() {
        initTitle("音频转文字");
        setTitleBack();
        setTitleMore();
        initViewPager();
        // Must follow initViewPager so the pager already has an adapter; the intent music handling
        // below may replace this with the create tab.
        switchPage(PAGE_TASK);

        //监听用户是否变化
        UserDataHelper.addObserver(new UserDataHelper.UserObserver() {
            @Override
            protected void update(UserEntity userEntity) {
                //用户是否是会员变化
                if (isMember != UserCache.getIsMember()) {
                    initViewPager();
                    switchPage(PAGE_TASK);
                }
            }
        });

        // Placeholder text for logged-out users; otherwise updateTime fills this label when the
        // user observer fires.
        if(!UserCache.isLogin()) {
            tvMusicToTxtTime.setText("00分00秒（未登录）");
        }

        //监听用户信息变化
        UserDataHelper.addObserver(new UserDataHelper.UserObserver() {
            @Override
            protected void update(UserEntity userEntity) {
                updateTime();
            }
        });

        // Music passed through startActivity is loaded into the create page, which then replaces
        // the task tab selected above.
        String musicJson = getIntent().getStringExtra(DATA_MUSIC);
        if(StrUtils.isNotEmpty(musicJson)) {
            MusicEntity music = new Gson().fromJson(musicJson, MusicEntity.class);
            if(XyObjUtils.isNotEmpty(music)) {
                //添加音频
                createView.setMusic(music);
                //切换到创建页面
                switchPage(PAGE_CREATE);
            }
        }

    }

    /**
     * Clears every title's selected state, then selects the one for position; the get-time banner
     * is hidden only while the time page itself is shown.
     */
    private void updateTitle(int position) {
        tvTitleTask.setSelected(false);
        tvTitleCreate.setSelected(false);
        tvTitleTime.setSelected(false);
        rlyGetTime.setVisibility(View.VISIBLE);
        switch (position) {
            case PAGE_TASK:
                tvTitleTask.setSelected(true);
                break;
            case PAGE_CREATE:
                tvTitleCreate.setSelected(true);
                break;
            case PAGE_TIME:
                tvTitleTime.setSelected(true);
                rlyGetTime.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 切换页面
     */
    public void switchPage(int index) {
        // The direct updateTitle call refreshes the titles even when the pager is already on
        // index.
        vpPage.setCurrentItem(index);
        updateTitle(index);
    }

    /**
     * 更新任务信息
     */
    public void updateTaskList() {
        // Delegates to the task page; the create page calls this after a task has been cached.
        taskView.updateTaskList();
    }

    /**
     * 更新时间
     */
    public void updateTime() {
        // Fetches the remaining conversion time asynchronously and writes it to the bottom card;
        // the value uses the same unit as music durations, because the create page compares the
        // two.
        TxtTimeHttp txtTimeHttp = new TxtTimeHttp();
        txtTimeHttp.getMusicToTxtTime(time -> tvMusicToTxtTime.setText(MusicTimeUtils.intToChineseSecond(time)));
    }
}
