/*
 * Holds connection timeouts and two lazily created header sets that are shared across calls rather
 * than rebuilt. getHttpHeadConfig fills its set once with content type, client type and API
 * version; getCacheHttpHeadConfig creates an empty set on first use and refreshes its X_TIME entry
 * on every call.
 */
package www.imxiaoyu.com.musiceditor.core.http.config;

import com.syvivel.common.utils.DateUtil;
import com.syvivel.xyhttp.entity.HttpHeaders;

public class HttpConfig {

    public final static int HTTP_CONNECTION_TIMED_OUT_MILLISECOND = 15000; // 15s

    /**
     * 下载/上传文件的时候  保持连接五分钟
     */
    public final static int HTTP_CONNECTION_TIMED_OUT_MILLISECOND_FILE = 1000 * 60 * 5;

    public final static String X_CLIENT_TYPE = "android";
    public final static String X_API_VERSION = "1.0";
    public final static String CONTENT_TYPE = "application/json;charset=utf-8";


    private static HttpHeaders httpHeaders;

    private static HttpHeaders httpCacheHeaders;


    public static HttpHeaders getHttpHeadConfig(){
        if(httpHeaders == null){
            httpHeaders = new HttpHeaders();
            httpHeaders.put("Content-Type", CONTENT_TYPE);
            httpHeaders.put("X_CLIENT_TYPE", X_CLIENT_TYPE);
            httpHeaders.put("X_API_VERSION", X_API_VERSION);
        }
        return httpHeaders;
    }

    public static HttpHeaders getCacheHttpHeadConfig(){
        if(httpCacheHeaders == null){
            updateCacheHttpHeadConfig();
        }
        // Runs on every call, so the same shared object is handed back with X_TIME overwritten to
        // the latest time.
        httpCacheHeaders.put("X_TIME", "" + DateUtil.getTimeForInt());
        return httpCacheHeaders;
    }


    public static void updateCacheHttpHeadConfig(){
        if(httpCacheHeaders == null){
            httpCacheHeaders = new HttpHeaders();
        }
    }


}
