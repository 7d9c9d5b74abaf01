/*
 * Screen that applies one of several post-processing tools to a single audio. startActivity passes
 * the audio as JSON along with a page number; initData parses both, and initView shows the audio's
 * name. onCreateActivity and the left and right arrows rebuild the page container through
 * initTitle, which steps the page between 1 and 5 but builds a tool view only for 3 (touch), 4
 * (fade) and 5 (DB). The play and save buttons send their action to the view that matches the
 * current page, and picking a new audio updates the name and, on page 3 only, hands the audio to
 * the touch view.
 */
package www.imxiaoyu.com.musiceditor.module.tool.processing;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.utils.MediaUtils;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppActivity;
import www.imxiaoyu.com.musiceditor.core.ad.AdUtils;
import www.imxiaoyu.com.musiceditor.core.cache.TaskCache;
import www.imxiaoyu.com.musiceditor.core.event.base.BaseEvent;
import www.imxiaoyu.com.musiceditor.module.file.file5.File5Activity;
import www.imxiaoyu.com.musiceditor.module.file.file5.entity.File5Entity;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.MusicPlayPopupWindow;
import www.imxiaoyu.com.musiceditor.module.member.PointView;
import www.imxiaoyu.com.musiceditor.module.tool.processing.view.ProcessingDBView;
import www.imxiaoyu.com.musiceditor.module.tool.processing.view.ProcessingFadeView;
import www.imxiaoyu.com.musiceditor.module.tool.processing.view.ProcessingTouchView;

/**
 * 音频后期处理
 *
 */
public class AudioProcessingActivity extends BaseAppActivity implements View.OnClickListener {

    /**当前正在运行的音频对象*/
    public MusicEntity showMusicEntity;
    /**
     * Holds the last audio that loaded. showMusicEntity points at the same audio, also after a
     * pick that failed to load.
     */
    public MusicEntity musicEntity;
    /**左右滑动的手势页面*/
    public ProcessingTouchView touchView;
    /**声音淡入淡出页面*/
    public ProcessingFadeView fadeView;
    /**声音提亮页面*/
    public ProcessingDBView dbView;


    /**音乐名称*/
    private TextView tvMusicName;
    // 当前页面类型
    private int nowPageType;
    /**页面内容容器*/
    private RelativeLayout rlyPage;
    /**
     * tvPlay and vSpace are always shown or hidden together by showPlayBtn.
     */
    private TextView tvPlay;
    private View vSpace;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_audio_processing;
    }

    @Override
    protected void initData() {
        // 读取音频对象
        String json = getIntent().getStringExtra("music");
        // 读取要进入的页面
        nowPageType = getIntent().getIntExtra("type", 1);
        // With no JSON, musicEntity stays null. startActivity turns a null entity into the JSON
        // text null, which Gson parses back to null.
        if (!TextUtils.isEmpty(json)) {
            musicEntity = new Gson().fromJson(json, MusicEntity.class);
        }
    }

    @Override
    protected void initView() {
        // The views looked up with this are the ones whose ids onClick handles.
        tvPlay = findView(R.id.tv_play, this);
        vSpace = findView(R.id.v_space, this);

        findView(R.id.lly_select_music, this);
        findView(R.id.rly_page_left, this);
        findView(R.id.rly_page_right, this);
        findView(R.id.tv_save, this);
        findView(R.id.rly_music_info, this);

        // 音频名
        tvMusicName = findView(R.id.tv_music_name);

        // 页面内容容器
        rlyPage = findView(R.id.rly_page);

        // With no audio, the name stays as laid out and showMusicEntity stays null, so tapping the
        // music info does nothing.
        if (musicEntity != null) {
            showMusicEntity = musicEntity;
            tvMusicName.setText(musicEntity.getName());

        }
        PointView.showNormalModel(getActivity(), findView(R.id.rly_point));
    }

    public void setMusicName(String musicName) {
        tvMusicName.setText(musicName);
    }

    /**
     * 点击事件监听
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_play:
                //播放音频
                switch (nowPageType) {
                    case 4:
                        fadeView.doFade(true);
                        break;
                    case 5:
                        dbView.startSound(true);
                        break;
                }
                break;
            case R.id.rly_page_left:
                // 判断左右滑动到第几页了，不可小于1
                if (nowPageType <= 1) {

                } else {
                    nowPageType -= 1;
                    // 重新设置显示的标题
                    initTitle();
                }
                break;
            case R.id.rly_page_right:
                // 判断左右滑动到第几页了，不可超过5
                if (nowPageType >= 5) {

                } else {
                    nowPageType += 1;
                    // 重新设置显示的标题
                    initTitle();
                }
                break;
            case R.id.tv_save:
                //保存处理结果
                switch (nowPageType) {
                    case 3:
                        touchView.doSave();
                        break;
                    case 4:
                        fadeView.doFade(false);
                        break;
                    case 5:
                        dbView.startSound(false);
                        break;
                }
                break;
            case R.id.lly_select_music:
                // 手机媒体库音频选择
                File5Activity.selectMusic(getActivity(), (File5Entity[] files) -> {
                    for (File5Entity file5Entity : files) {
                        // 读取音频对象
                        MusicEntity loadedEntity = MediaUtils.initMusic(file5Entity.getPath());
                        if (XyObjUtils.isNotEmpty(loadedEntity)) {
                            // 更新音频名
                            showMusicEntity = loadedEntity;
                            musicEntity = showMusicEntity;
                            setMusicName(musicEntity.getName());

                            if (nowPageType == 3) {
                                touchView.setMusicEntity(musicEntity);
                            }

                            break;
                        }
                    }
                });
                break;
            case R.id.rly_music_info:
                // Nothing to play when no audio has loaded yet.
                if (showMusicEntity == null) {
                    return;
                }

                new MusicPlayPopupWindow(getActivity()).playByStr(showMusicEntity.getPath(), null);
                break;
        }
    }

    @Override
    protected void onCreateActivity() {
        // 显示当前所在的页面
        initTitle();
        AdUtils.showBannerAd(getActivity(), findView(R.id.rly_xm_ad), findView(R.id.iv_ad_close), 9);
    }

    /**
     * 页面重新初始化
     */
    private void initTitle() {
        // Each visit builds a new view object, so settings made on the page being left are
        // dropped. Pages 1 and 2 leave the container empty and keep the play button's previous
        // visibility.
        rlyPage.removeAllViews();

        switch (nowPageType) {
            case 3:
                initTitle(getString(R.string.btn_034));
                touchView = new ProcessingTouchView(getActivity());
                rlyPage.addView(touchView.getView());
                showPlayBtn(false);
                break;
            case 4:
                initTitle(getString(R.string.btn_016));
                fadeView = new ProcessingFadeView(getActivity());
                rlyPage.addView(fadeView.getView());
                showPlayBtn(true);
                break;
            case 5:
                initTitle(getString(R.string.btn_062));
                dbView = new ProcessingDBView(getActivity());
                rlyPage.addView(dbView.getView());
                showPlayBtn(true);
                break;
        }
        // Runs after every rebuild, whatever the page type.
        setTitleBack();
        setTitleMore();
    }

    /**
     * 显示播放按钮
     * @param isShow true:显示，false:隐藏
     */
    public void showPlayBtn(boolean isShow) {
        if (isShow) {
            vSpace.setVisibility(View.VISIBLE);
            tvPlay.setVisibility(View.VISIBLE);
        } else {
            vSpace.setVisibility(View.GONE);
            tvPlay.setVisibility(View.GONE);
        }
    }

    /**
     * 按键事件监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Removes this screen's task from TaskCache before the normal back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 移除任务
            TaskCache.removeTask(getActivity());
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onMainEvent(int eventCode, Object obj) {
        switch (eventCode) {
            // A request to go back to the index closes this screen.
            case BaseEvent.EVENT_GO_INDEX:
                finish();
                break;
        }
    }

    /**
     * 跳转到当前页面
     * @param form
     * @param musicEntity
     * @param type
     */
    public static void startActivity(Activity form, MusicEntity musicEntity, int type) {
        Intent intent = new Intent(form, AudioProcessingActivity.class);
        // The empty-string prefix makes a null entity arrive as the text null, not as a missing
        // extra.
        intent.putExtra("music", "" + new Gson().toJson(musicEntity));
        intent.putExtra("type", type);
        form.startActivity(intent);
    }

}
