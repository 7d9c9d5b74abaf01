package www.imxiaoyu.com.musiceditor.core.custom;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.SystemUtils;
import com.syvivel.xyad.core.XyAdUtils;
import com.syvivel.xyhttp.core.XyHttpUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import www.imxiaoyu.com.musiceditor.core.http.config.ApiConfig;

/**
 * The app's Application: hands the application context to the libraries that keep one
 * (SystemUtils, ALog, XyHttpUtils, XyAdUtils), and sends analytics events.
 */
public class CustomApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        initContext(this);
    }

    /**
     * 同意隐私政策之后初始化（分享进入时也会调用）
     */
    public static void initSystem(Activity activity) {
        initContext(activity.getApplicationContext());
    }

    private static void initContext(Context context) {
        SystemUtils.context = context;
        ALog.init(context);
        XyHttpUtils.init(context);
        XyAdUtils.context = context;
        // The one setting that points the app at a stand-in backend (e.g. http://127.0.0.1:8080/);
        // unset, the app keeps its own addresses.
        String server = System.getProperty("musiceditor.server");
        if (server != null) {
            XyHttpUtils.useServer(server);
            for (ApiConfig api : ApiConfig.values()) {
                api.setUrl(XyHttpUtils.toServer(api.getUrl()));
            }
        }
    }

    /**
     * 统计事件，参数值按文字记录
     */
    public static void onUmEvent(String name, Map<String, Object> param) {
        Map<String, String> map = new HashMap<>();
        for (Map.Entry<String, Object> entry : param.entrySet()) {
            map.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        MobclickAgent.onEvent(SystemUtils.context, name, map);
    }
}
