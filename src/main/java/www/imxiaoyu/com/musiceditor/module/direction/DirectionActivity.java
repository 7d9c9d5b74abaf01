/*
 * In-app page viewer that loads the URL and title passed through the intent. The title bar's right
 * button opens the same URL in an external browser. A loading text appears 200 ms after setup and
 * is dismissed 200 ms after page progress reaches 100. Links keep navigating inside the WebView,
 * and the back key walks its history. A download whose URL contains "apk" is saved to the cache
 * folder under a random name with a percentage shown, then handed to the system package installer.
 */
package www.imxiaoyu.com.musiceditor.module.direction;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvivel.common.base.popup.TextLoadingPopupWindow;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.BrowserUtil;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.xyhttp.core.XyHttpUtils;
import com.syvivel.xyhttp.impl.OnXyFileListener;

import java.io.File;
import java.util.UUID;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppActivity;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;

/**
 * 使用说明
 */
public class DirectionActivity extends BaseAppActivity {


    /**
     * URL
     */
    public static final String DATA_URL = "DATA_URL";

    /**
     * 标题
     */
    public static final String DATA_TITLE = "DATA_TITLE";


    /**
     * Replaced in initData by the intent extra; startThisActivity only starts this screen with a
     * non-empty URL.
     */
    private String webUrl = "";

    private String webTitle = "";

    private WebView directionWv;

    /**
     * 是否下载
     */
    private boolean isDownloading;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_direction;
    }


    @Override
    protected void initData() {
        webUrl = getIntent().getStringExtra(DATA_URL);
        webTitle = getIntent().getStringExtra(DATA_TITLE);
    }

    @Override
    protected void initView() {
        directionWv = findView(R.id.wv_direction);
        // setMixedContentMode exists from API 21; ALWAYS_ALLOW lets an https page load http
        // resources.
        if (Build.VERSION.SDK_INT >= 21) {
            directionWv.getSettings().setMixedContentMode(
                    WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
    }

    @Override
    protected void onCreateActivity() {
        initTitle();
        initWeb();
    }

    /**
     * 初始化标题
     */
    private void initTitle() {
        initTitle(webTitle);
        setTitleBack();

        setTitleRight(getString(R.string.toast_055), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrowserUtil.openBrowser(getContext(), webUrl);
            }
        });
    }

    /**
     * 初始化WEB
     */
    private void initWeb() {
        // Posted 200 ms late, so the loading text appears after the view has had time to attach.
        directionWv.postDelayed(new Runnable() {
            @Override
            public void run() {
                showTextLoading(getString(R.string.toast_056));
            }
        }, 200);

        WebSettings webSettings = directionWv.getSettings();
        //设置WebView支持JavaScript
        webSettings.setJavaScriptEnabled(true);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccess(true);

        // Makes this activity object reachable from page scripts under the name "android".
        directionWv.addJavascriptInterface(getActivity(), "android");


        directionWv.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                ALog.e("处理下载事件：" + url);
                // Any download URL containing "apk" anywhere is fetched; all other downloads are
                // ignored.
                if (url.indexOf("apk") != -1) {
                    downFile(url);
                }
            }
        });
        directionWv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                if (progress == 100) {
                    directionWv.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissTextLoading();
                        }
                    }, 200);

                }
            }
        });
        directionWv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //使当前WebView加载网页
                view.loadUrl(url);
                return true;
            }
        });

        //加载url
        directionWv.loadUrl(webUrl);
    }

    public static void startThisActivity(Activity activity, String title, String url) {
        Intent intent = new Intent(activity, DirectionActivity.class);
        // With a null or empty URL the intent is built but nothing is started.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        intent.putExtra(DATA_URL, url);
        intent.putExtra(DATA_TITLE, title);
        activity.startActivity(intent);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first pops WebView history; only when there is no earlier page does the default
        // handling close the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && directionWv.canGoBack()) {
            directionWv.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * 下载文件
     *
     * @param url
     */
    private void downFile(String url) {
        // Only one download runs at a time; the flag is cleared again in both onError and
        // onSuccess.
        if (isDownloading) {
            return;
        }
        isDownloading = true;

        TextLoadingPopupWindow textLoadingPopupWindow = new TextLoadingPopupWindow(getActivity());
        textLoadingPopupWindow.setText("00.0%");
        textLoadingPopupWindow.show();

        // The name is the cache path, a separator, a random UUID, a dot and what getPrefix returns
        // for the URL, so repeat downloads of the same URL never overwrite each other.
        String localUrl = StrUtils.format("{}{}{}.{}", MyPathConfig.getCachePath(), File.separator, UUID.randomUUID().toString(),  MyFileUtils.getPrefix(url));

        XyHttpUtils.downFile(url, localUrl, new OnXyFileListener() {
            @Override
            protected void onError(String url, Exception exception) {
                textLoadingPopupWindow.dismiss();
                ToastUtils.showToast(getContext(), StrUtils.get(R.string.toast_128));

                isDownloading = false;
            }

            @Override
            protected void onProgress(long current, long total, long unused) {
                // BaseHttpUtils.downFile reports (bytes read, content length, 0); the length is
                // -1 when the server sends none, and then the text stays as it is.
                if (total <= 0) {
                    return;
                }
                // Whole percent and the tenths digit come from long arithmetic before the cast;
                // for example 12345 of 100000 bytes gives 1234500/100000 = 12 and 12345000/100000
                // = 123, 123 % 10 = 3, so the text reads "12.3%".
                int downBaifenbi = (int) (100 * current / total);
                int downBaizi = (int) (1000 * current / total % 10);

                textLoadingPopupWindow.setText(downBaifenbi + "." + downBaizi + "%");
            }

            @Override
            protected void onSuccess(File filePath) {
                textLoadingPopupWindow.dismiss();
                isDownloading = false;

                // The file is installed only if its path ends in ".apk"; otherwise installApp
                // returns without doing anything.
                installApp(filePath);
            }
        });
    }

    /**
     * 安装APP
     *
     * @param file
     */
    private void installApp(File file) {
        if (!file.getPath().endsWith(".apk")) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK runs the installer in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    }
}
