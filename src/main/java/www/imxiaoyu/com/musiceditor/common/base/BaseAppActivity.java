/*
 * Base activity for the app's screens. It applies a stored font scale to every resource lookup and
 * registers with the default EventBus for its lifetime, routing EventEntity posts to an
 * overridable onMainEvent hook. On creation it compares the app's signing digest with a fixed
 * value; on a mismatch it shows a popup that finishes the activity when dismissed. Lifecycle
 * callbacks track whether the screen is in the foreground and pause or stop the two shared music
 * players. setTitleMore adds a title-bar menu of tip settings, help pages and purchase entries.
 */
package www.imxiaoyu.com.musiceditor.common.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;

import com.syvivel.common.base.popup.MenuBottomPopup;
import com.syvivel.common.base.popup.ToastPopup;
import com.syvivel.common.base.ui.BaseActivity;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.AppInfoUtils;
import com.syvivel.common.utils.DateUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.core.cache.SettingsCache;
import www.imxiaoyu.com.musiceditor.core.cache.settings.FontScaleCache;
import www.imxiaoyu.com.musiceditor.core.event.entity.EventEntity;
import www.imxiaoyu.com.musiceditor.core.http.config.ApiConfig;
import www.imxiaoyu.com.musiceditor.core.route.AppRoute;
import www.imxiaoyu.com.musiceditor.module.index.helper.ManyMusicPlayHelper;
import www.imxiaoyu.com.musiceditor.module.index.helper.MusicPlayHelper;
import www.imxiaoyu.com.musiceditor.module.member.MemberActivity;
import www.imxiaoyu.com.musiceditor.module.settings.GroupActivity;

public abstract class BaseAppActivity extends BaseActivity {

    /**
     * True from onResume until onPause; setRunning lets subclasses set it directly.
     */
    private boolean isRunning = false;
    /**
     * Static, so all instances share it: onCreate clears it and onPause sets it to
     * DateUtil.getTimeForInt().
     */
    private static int recordTime;


    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if (null != res) {
            Configuration config = res.getConfiguration();
            // Runs on every resource lookup, so a font scale changed in FontScaleCache applies the
            // next time views read resources. The configuration is edited in place and pushed back
            // with updateConfiguration.
            config.fontScale = FontScaleCache.getFont(this).getScale();
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        return res;
    }

    public boolean isRunning() {
        return isRunning;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus registration needs an @Subscribe method somewhere in the class chain;
        // onMoonEvent below provides it, so subclasses need not declare one.
        EventBus.getDefault().register(this);
        recordTime = 0;


        String sing = AppInfoUtils.getSingInfo(getApplicationContext(),getPackageName(),"MD5");
        ALog.e("签名：" + sing);
        // The MD5 digest of the installed package's signature is compared with a fixed string, and
        // any other value triggers the popup.
        if(!sing.equals("2e483be64c29171caa51167a09ecaf61")){
            // Deferred 200 ms through the root view's queue instead of running inside onCreate,
            // where the window is not yet ready to anchor a popup.
            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastPopup toastPopup = new ToastPopup(getActivity());
                    toastPopup.setContent(getString(R.string.toast_045));
                    toastPopup.setOnClickRightListener(getString(R.string.btn_070), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The right button opens the ApiConfig.MUSIC address in whatever app
                            // handles ACTION_VIEW for that URI.
                            Uri uri = Uri.parse(ApiConfig.MUSIC.getUrl());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    });
                    toastPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            // Every dismissal closes this activity, including one that follows the
                            // right button.
                            finish();
                        }
                    });
                    toastPopup.show();
                }
            },200);
        }

    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy so no event reaches a destroyed screen. Stopping
        // both players here means closing any screen built on this base ends playback.
        EventBus.getDefault().unregister(this);
        MusicPlayHelper.stop();
        ManyMusicPlayHelper.stop();
        super.onDestroy();
    }

    /**
     * Hook for subclasses; it is empty by default, so unhandled codes are ignored.
     */
    public void onMainEvent(int code, Object obj) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(EventEntity entity) {
        // EventBus calls this on the main thread for each posted EventEntity and unpacks the code
        // and data so subclasses can switch on the code.
        onMainEvent(entity.getCode(), entity.getData());
    }

    @Override
    public void onPause() {
        recordTime = DateUtil.getTimeForInt();
        // Playback continues in the background only when the backstage-play setting is on;
        // otherwise both players pause as the screen leaves the foreground.
        if (!SettingsCache.isBackstagePlay(getActivity())) {
            MusicPlayHelper.pause();
            ManyMusicPlayHelper.pause();
        }
        isRunning = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        isRunning = true;
        super.onResume();
    }

    @Override
    public void onStart() {

        super.onStart();
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    public void setRunning(boolean running) {
        isRunning = running;
    }

    public void setTitleMore() {
        // The right-side title action, labelled 更多 (More), builds a fresh bottom menu on each
        // click.
        setTitleRight("更多", v -> {
            MenuBottomPopup popup = new MenuBottomPopup(getActivity());
            // The tip item offered depends on the current flag. The show item writes false and the
            // hide item writes true through setShowTips, and both then confirm with tipsToast.
            if (SettingsCache.isNotShowTips()) {
                popup.addMenu("显示温馨提示", v1 -> {
                    SettingsCache.setShowTips(false);
                    tipsToast();
                });
            } else {
                popup.addMenu("不显示温馨提示", v1 -> {
                    SettingsCache.setShowTips(true);
                    tipsToast();
                });
            }
            // Both help pages come from ApiConfig and open in AppRoute's direction screen with
            // their own title and URL.
            popup.addMenu(ApiConfig.SYSM.getTitle(), v1 -> AppRoute.startDirectionActivity(getActivity(), ApiConfig.SYSM.getTitle(), ApiConfig.SYSM.getUrl()));
            popup.addMenu(ApiConfig.CJWT.getTitle(), v1 -> AppRoute.startDirectionActivity(getActivity(), ApiConfig.CJWT.getTitle(), ApiConfig.CJWT.getUrl()));
            popup.addMenu("购买会员、积分", v1 -> MemberActivity.startThisActivity(getActivity()));
            popup.addMenu("加群寻找客服帮助", v1 -> {
                Intent intent = new Intent(getActivity(), GroupActivity.class);
                getActivity().startActivity(intent);
            });
            popup.showForAlpha();
        });
    }

    private void tipsToast() {
        // Tells the user the tip setting was saved and only applies after the page is reopened.
        ToastPopup tipPopup = new ToastPopup(getActivity());
        tipPopup.setContent("设置成功","需重新进入页面才生效。");
        tipPopup.showForAlpha();
    }

}
