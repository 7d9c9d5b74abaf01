/*
 * Serves as the base for app screens: it builds the content view, can host a title bar, styles the
 * status bar, shows a loading popup and wraps runtime permission checks. onCreate sets the window
 * style and inflates the subclass layout through findView. It then calls initData, initView and
 * onCreateActivity in that order before presenters get onCreate, and each later lifecycle callback
 * forwards to the view and presenter registries. The permission methods share one stored listener,
 * which onRequestPermissionsResult calls when the system answers a request from
 * permissionRequests. The static status bar helpers use the standard flag on Android M and up, and
 * vendor reflection below that.
 */
package com.syvivel.common.base.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.syvivel.common.R;
import com.syvivel.common.base.popup.TextLoadingPopupWindow;
import com.syvivel.common.base.presenter.BasePresenter;
import com.syvivel.common.base.utils.BaseSystemUtils;
import com.syvivel.common.base.utils.OSUtils;
import com.syvivel.common.impl.OnBooleanListener;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.ViewUtil;
import com.syvivel.common.widget.TitleIteamView;
import com.syvivel.common.widget.TitleView;
import com.umeng.analytics.MobclickAgent;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class BaseActivity extends Activity {
    /***Xiaomi***/
    public static final int TYPE_MIUI = 0;
    /***Flyme***/
    public static final int TYPE_FLYME = 1;
    /***Android6.0***/
    public static final int TYPE_M = 3;

    private TitleView titleView;
    /**
     * Root of the content, set by findView during onCreate; null before that, so getView and
     * showTextLoading need onCreate to have run.
     */
    private View mView;
    private RelativeLayout rlyTitle;

    private TextLoadingPopupWindow textLoadingPopupWindow;

    /**
     * One slot shared by every permission method; each call replaces it, so when requests overlap
     * only the last caller hears the system answer.
     */
    private OnBooleanListener onPermissionListener;

    protected abstract int getLayoutId();

    // 子类重写此方法完成变量初始化
    protected abstract void initData();

    protected abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setStyle(getWindow());
        // Always asks for dark status bar icons; a subclass wanting light icons calls
        // setStatusBarDarkTheme again with false.
        setStatusBarDarkTheme(getActivity(), true);
        // Content is set before initData and initView so that findView lookups in subclasses
        // resolve against the inflated layout.
        setContentView(findView());
        initData();
        initView();
        onCreateActivity();
        // Presenters built in initData, initView or onCreateActivity are registered by now and get
        // onCreate; ones created later miss it.
        BasePresenter.doCreate(BaseActivity.this);          // Presenter
    }

    protected abstract void onCreateActivity();

    @Override
    public void onDestroy() {
        // Both registries are torn down before the framework's onDestroy runs.
        BaseView.doDestroy(BaseActivity.this);              // View
        BasePresenter.doDestroy(BaseActivity.this);         // Presenter
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 limits onKeyBack to the first event of a held key; the event still
        // reaches super, so the default back action follows the hook.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            onKeyBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onKeyBack() {

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        BaseView.doPause(BaseActivity.this);                // View
        BasePresenter.doPause(BaseActivity.this);           // Presenter
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1006 is the request code permissionRequests passes, so only its answers reach the
        // listener; only the first result is read, and an empty result array reports false.
        if (requestCode == 1006) {
            if (grantResults != null && grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (onPermissionListener != null) {
                    onPermissionListener.callback(true);
                }
            } else {
                if (onPermissionListener != null) {
                    onPermissionListener.callback(false);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        BaseView.doResume(BaseActivity.this);               // View
        BasePresenter.doResume(BaseActivity.this);          // Presenter
    }

    @Override
    public void onStart() {
        super.onStart();
        BaseView.doStart(BaseActivity.this);                // View
        BasePresenter.doStart(BaseActivity.this);           // Presenter
    }

    @Override
    public void onStop() {
        super.onStop();
        BaseView.doStop(BaseActivity.this);                 // View
        BasePresenter.doStop(BaseActivity.this);            // Presenter
    }

    /**
     * 关闭等待弹窗
     */
    public void dismissTextLoading() {
        if (textLoadingPopupWindow != null) {
            textLoadingPopupWindow.dismiss();
        }
    }

    /**
     * E is erased, so this cast checks nothing; a wrong view type fails with ClassCastException at
     * the caller's assignment, and an unknown id yields null.
     */
    public final <E extends View> E findView(int resourceId) {
        try {
            return (E) findViewById(resourceId);
        } catch (ClassCastException ex) {
            throw ex;
        }
    }

    public final <E extends View> E findView(int resourceId,
                                             View.OnClickListener onClickListener) {
        // The id must exist in the current content, or setOnClickListener throws
        // NullPointerException on the null view.
        View view = findView(resourceId);
        view.setOnClickListener(onClickListener);
        return (E) view;
    }

    public Activity getActivity() {
        return this;
    }

    public Context getContext() {
        return this;
    }

    public TitleView getTitleView() {
        return titleView;
    }

    public View getView() {
        return mView;
    }

    /**
     * 设置后，页面会显示标题栏
     */
    public void initTitle(int resId) {
        initTitle(getString(resId));
    }

    /**
     * Each call builds a new TitleView and appends it to title_rly, so two calls stack two bars;
     * setTitleBack and the titleAdd methods need this to have run first.
     */
    public void initTitle(String title) {
        rlyTitle = findViewById(R.id.title_rly);
        titleView = new TitleView(getContext());
        titleView.setTitleName(title);
        rlyTitle.addView(titleView.getView());
    }

    /**
     * Compares width over height with 720/1280 = 0.5625: 1080x1920 gives 0.5625 and returns true,
     * while 1080x2340 gives about 0.46 and returns false, so screens taller than 16:9 return
     * false.
     */
    public boolean is16b9() {
        float size = (float) (BaseSystemUtils.getScreenSize(getActivity())
                .getWidth())
                / (float) (BaseSystemUtils.getScreenSize(getActivity())
                .getHeight());
        // 1280*720的比例：0.5625
        boolean b = false;
        if (size >= 0.5625f) {
            b = true;
            ALog.e("9:16的屏幕，过滤掉横幅广告");
        }
        return b;
    }

    /**
     * The default false makes findView wrap the subclass layout in activity_base; returning true
     * inflates the subclass layout alone, so title_rly and content_rly then exist only if that
     * layout defines them.
     */
    public boolean isInitTitle() {
        return false;
    }

    /**
     * Only checks and reports, never prompts; on Android R and up the two storage permissions are
     * judged by all-files access rather than the named permission.
     */
    public void permissionCheck(Activity activity,
                                String permission,
                                OnBooleanListener onPermissionListener) {
        this.onPermissionListener = onPermissionListener;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
                (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        || permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE))) {
            ALog.e("AndroidR存储权限，需要特殊处理");
            // The listener is called unchecked on this branch, so it must be non-null.
            if (Environment.isExternalStorageManager()) {
                ALog.e("有存储权限了");
                this.onPermissionListener.callback(true);
            } else {
                ALog.e("没有存储权限");
                this.onPermissionListener.callback(false);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(permission)
                    != PackageManager.PERMISSION_GRANTED) {
                if (this.onPermissionListener != null)
                    this.onPermissionListener.callback(false);
            } else {
                if (this.onPermissionListener != null)
                    this.onPermissionListener.callback(true);
            }
        } else {
            if (ContextCompat.checkSelfPermission(activity, permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                // Below M a missing permission reports true when a rationale should be shown and
                // false otherwise.
                if (ActivityCompat.shouldShowRequestPermissionRationale
                        (activity,
                                permission)) {
                    if (this.onPermissionListener != null)
                        this.onPermissionListener.callback(true);
                } else {
                    if (this.onPermissionListener != null)
                        this.onPermissionListener.callback(false);
                }
            } else {
                if (this.onPermissionListener != null)
                    this.onPermissionListener.callback(true);
            }
        }
    }

    /**
     * Same checks as permissionCheck without the Android R storage case, so storage permissions
     * are judged by the named permission itself.
     */
    public void permissionCheck1(Activity activity,
                                 String permission,
                                 OnBooleanListener onPermissionListener) {
        this.onPermissionListener = onPermissionListener;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(permission)
                    != PackageManager.PERMISSION_GRANTED) {
                if (this.onPermissionListener != null)
                    this.onPermissionListener.callback(false);
            } else {
                if (this.onPermissionListener != null)
                    this.onPermissionListener.callback(true);
            }
        } else {
            if (ContextCompat.checkSelfPermission(activity, permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale
                        (activity,
                                permission)) {
                    if (this.onPermissionListener != null)
                        this.onPermissionListener.callback(true);
                } else {
                    if (this.onPermissionListener != null)
                        this.onPermissionListener.callback(false);
                }
            } else {
                if (this.onPermissionListener != null)
                    this.onPermissionListener.callback(true);
            }
        }
    }

    /**
     * Requests the permission only when it is missing; the answer comes later through
     * onRequestPermissionsResult and the listener stored here, while an already granted permission
     * calls back at once.
     */
    public void permissionRequests(Activity activity,
                                   String permission,
                                   OnBooleanListener onPermissionListener) {
        this.onPermissionListener = onPermissionListener;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                ALog.e("M没有权限，申请一下");
                ActivityCompat.requestPermissions(activity,
                        new String[]{permission},
                        1006);
            } else {
                ALog.e("M权限通过");
                if (this.onPermissionListener != null) {
                    this.onPermissionListener.callback(true);
                }
            }
        } else {
            if (ActivityCompat.checkSelfPermission(activity, permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale
                        (activity,
                                permission)) {
                    // Called unchecked here, so the listener must be non-null on this path.
                    this.onPermissionListener.callback(true);
                } else {
                    ALog.e("没有权限，申请一下");
                    ActivityCompat.requestPermissions(activity,
                            new String[]{permission},
                            1006);
                }
            } else {
                ALog.e("权限已有");
                if (this.onPermissionListener != null) {
                    this.onPermissionListener.callback(true);
                }
            }
        }
    }

    /**
     * 检查多个权限
     */
    public void permissionapply(Activity activity,
                                OnBooleanListener onPermissionListener,
                                String... permissions) {
        // Checks in order, sends false and stops at the first missing permission, and sends true
        // whenever the entry equals the last one. [A, B] both granted fires true once at B; [A, B,
        // A] with B denied fires true at index 0, then false at index 1. An empty list gets no
        // callback.
        this.onPermissionListener = onPermissionListener;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                this.onPermissionListener.callback(false);
                break;
            } else {
                if (permission.equals(permissions[permissions.length - 1]))
                    this.onPermissionListener.callback(true);
            }
        }
    }

    /**
     * Source-only marker on the type argument of setStatusBarFontIconDark; it has no members and
     * adds no check on the value.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ViewType {
    }

    public void setStyle(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = window.getDecorView();
            // These flags let content draw under the status bar, which is then made transparent;
            // KitKat uses the translucent-status flag instead, and older versions are left as they
            // are.
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            window.addFlags(
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setAttributes(layoutParams);
        }
    }

    /**
     * 返回按钮，点击关闭页面
     */
    public void setTitleBack() {
        // Needs titleView from initTitle; unlike setTitleLeft, it creates none when it is missing.
        TitleIteamView titleIteamView = new TitleIteamView(this);
        titleIteamView.setIc(R.drawable.ic_back);
        titleIteamView.getView().setContentDescription(getString(R.string.common_btn_004));
        titleIteamView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setLeftView(titleIteamView.getView());
    }

    /**
     * 自己重写点击事件
     */
    public void setTitleBack(final View.OnClickListener onClickListener) {
        TitleIteamView titleIteamView = new TitleIteamView(this);
        titleIteamView.setIc(R.drawable.ic_back);
        titleIteamView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
                // finish runs after the caller's listener every time, so the listener cannot keep
                // the page open.
                finish();
            }
        });
        titleView.setLeftView(titleIteamView.getView());
    }

    /**
     * 图片ID
     */
    public void setTitleLeft(int img, View.OnClickListener onClickListener) {
        TitleIteamView titleIteamView = new TitleIteamView(this);
        titleIteamView.setIc(img);
        titleIteamView.setOnClickListener(onClickListener);
        // A TitleView created here is not added to any layout by this method; initTitle is what
        // attaches one to title_rly.
        if (titleView == null)
            titleView = new TitleView(this);
        titleView.setLeftView(titleIteamView.getView());
    }

    /**
     * 文本
     */
    public void setTitleLeft(String title, View.OnClickListener onClickListener) {
        TitleIteamView titleIteamView = new TitleIteamView(this);
        titleIteamView.setText(title);
        titleIteamView.getView().setContentDescription("" + title);
        titleIteamView.setOnClickListener(onClickListener);
        if (titleView == null)
            titleView = new TitleView(this);
        titleView.setLeftView(titleIteamView.getView());
    }

    /**
     * 图片ID
     */
    public void setTitleRight(int img, View.OnClickListener onClickListener) {
        TitleIteamView titleIteamView = new TitleIteamView(this);
        titleIteamView.setIc(img);
        titleIteamView.setOnClickListener(onClickListener);
        if (titleView == null)
            titleView = new TitleView(this);
        titleView.setRighttView(titleIteamView.getView());
    }

    /**
     * 文本
     */
    public void setTitleRight(String title, View.OnClickListener onClickListener) {
        TitleIteamView titleIteamView = new TitleIteamView(this);
        titleIteamView.setText(title);
        titleIteamView.getView().setContentDescription("" + title);
        titleIteamView.setOnClickListener(onClickListener);
        if (titleView == null)
            titleView = new TitleView(this);
        titleView.setRighttView(titleIteamView.getView());
    }

    /**
     * 显示等待弹窗
     */
    public void showTextLoading(String content) {
        // The popup is built once and reused; empty content keeps the text set by an earlier call.
        if (textLoadingPopupWindow == null) {
            textLoadingPopupWindow = new TextLoadingPopupWindow(this);
        }
        if (!TextUtils.isEmpty(content)) {
            textLoadingPopupWindow.setText(content);
        }
        // Posting to the content view runs show on a later UI pass instead of inside the caller.
        getView().post(new Runnable() {
            @Override
            public void run() {
                textLoadingPopupWindow.show();
            }
        });
    }

    /**
     * 图片ID
     */
    public void titleAddLeft(View.OnClickListener onClickListener, int image) {
        TitleIteamView titleIteamView = new TitleIteamView(getContext());
        titleIteamView.setIc(image);
        titleIteamView.setOnClickListener(onClickListener);
        // No null check: titleView must already be set by initTitle or a setTitle method.
        titleView.setLeftView(titleIteamView.getView());
    }

    /**
     * 图片ID
     */
    public void titleAddRight(View.OnClickListener onClickListener, int image) {
        TitleIteamView titleIteamView = new TitleIteamView(getContext());
        titleIteamView.setIc(image);
        titleIteamView.setOnClickListener(onClickListener);
        titleView.setRighttView(titleIteamView.getView());
    }

    private View findView() {
        if (isInitTitle()) {
            // With isInitTitle true, the subclass layout is the whole content.
            mView = ViewUtil.getView(getActivity(), getLayoutId());
        } else {
            mView = ViewUtil.getView(getActivity(), R.layout.activity_base);
            // Otherwise the subclass layout is inflated on its own and placed in content_rly of
            // the base layout, sized to fill it.
            View v = ViewUtil.getView(getActivity(), getLayoutId());
            RelativeLayout rlyContent = mView.findViewById(R.id.content_rly);
            // content_rly's own params object is reused with both sizes set to MATCH_PARENT, so
            // its params change in place too.
            ViewGroup.LayoutParams params = rlyContent.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            v.setLayoutParams(params);
            rlyContent.addView(v, params);
        }
        return mView;
    }

    // 系统说明文档中提到的 M 适配方案
    public static boolean setCommonUI(Activity activity, boolean dark) {
        // Returns true whenever it runs on M or above with a decor view, even when the flag
        // already held the wanted value.
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            if (decorView != null) {
                int vis = decorView.getSystemUiVisibility();
                if (dark) {
                    // The light-status-bar flag gives dark icons, so dark sets it and light clears
                    // it.
                    vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                // Writes only when the value changed, avoiding a needless visibility update.
                if (decorView.getSystemUiVisibility() != vis) {
                    decorView.setSystemUiVisibility(vis);
                }
                result = true;
            }
        }
        return result;
    }

    // Flyme UI 适配方案
    public static boolean setFlymeUI(Activity activity, boolean dark) {
        // Reads vendor fields of WindowManager.LayoutParams by reflection; where they are absent
        // the lookup throws, and the method returns false with the window untouched.
        try {
            Window window = activity.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class
                    .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class
                    .getDeclaredField("meizuFlags");

            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(params);
            if (dark) {
                value |= bit;
            } else {
                value &= ~bit;
            }
            // The changed bits take effect only once setAttributes applies the params.
            meizuFlags.setInt(params, value);
            window.setAttributes(params);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // 小米 UI 适配方案
    public static boolean setMiuiUI(Activity activity, boolean dark) {
        try {
            Window window = activity.getWindow();
            Class<? extends Window> clazz = activity.getWindow().getClass();
            // Loads the vendor class and method by name; on other systems the lookup throws, the
            // stack trace is printed and false is returned.
            Class<?> layoutParams =
                    Class.forName("android.view.MiuiWindowManager$LayoutParams");
            int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
            Method extraFlagMethod = clazz.getDeclaredMethod("setExtraFlags", int.class, int.class);
            extraFlagMethod.setAccessible(true);
            // Dark passes the flag as both arguments; light passes 0 with the same flag second.
            if (dark) {
                extraFlagMethod.invoke(window, darkModeFlag, darkModeFlag);//状态栏透明且黑色字体
            } else {
                extraFlagMethod.invoke(window, 0, darkModeFlag);//清除黑色字体
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * On M and up the standard flag is used on every system; below M, OSUtils picks setMiuiUI or
     * setFlymeUI, and other or pre-KitKat systems return false. The helper's own result is
     * dropped, so true means a path was taken, not that it worked.
     */
    public static boolean setStatusBarDarkTheme(Activity activity, boolean dark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setStatusBarFontIconDark(activity, TYPE_M, dark);
            } else if (OSUtils.isMiui()) {
                setStatusBarFontIconDark(activity, TYPE_MIUI, dark);
            } else if (OSUtils.isFlyme()) {
                setStatusBarFontIconDark(activity, TYPE_FLYME, dark);
            } else { // 其他情况，返回 false，开发者可以设置状态栏的透明度
                return false;
            }
            return true;
        }
        return false;
    }

    public static boolean setStatusBarFontIconDark(Activity activity, @ViewType int type, boolean dark) {
        switch (type) {
            case TYPE_MIUI:
                return setMiuiUI(activity, dark);
            case TYPE_FLYME:
                return setFlymeUI(activity, dark);
            case TYPE_M:
            // Any type other than TYPE_MIUI and TYPE_FLYME, TYPE_M included, falls to the standard
            // approach.
            default:
                return setCommonUI(activity, dark);
        }
    }
}
