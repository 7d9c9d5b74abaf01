/*
 * Builds a new, signed header set for each request. Fixed app identifiers, the installed app
 * version and one timestamp go into headers. The same values plus the app key are joined into a
 * key string whose hash becomes X_SIGN. When a cached user exists, the user ID and token are added
 * both as headers and to the signed string.
 */
package www.imxiaoyu.com.musiceditor.core.http.config;

import com.syvivel.common.utils.DateUtil;
import com.syvivel.common.utils.Md5Utils;
import com.syvivel.common.utils.PackageUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.SystemUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.xyhttp.entity.HttpHeaders;

import www.imxiaoyu.com.musiceditor.core.cache.user.UserCache;
import www.imxiaoyu.com.musiceditor.module.index.entity.MusicEditorUserEntity;

public class HttpHeadConfig {

    public static final String X_API_VERSION = "1.0";
    public static final String CONTENT_TYPE = "application/json";
    public static final String X_APP_ID = "1001";      // 应用ID
    public static final String X_OS_TYPE = "1"; // 系统类型


    /**
     * The app key only enters the signed string; no header carries it.
     */
    private static String getAppKey(){
        return "YOUR_APP_KEY";
    }


    /**
     * 获取请求头
     * @return
     */
    public static HttpHeaders getHttpHeadConfig() {
        // Read once so X_TIME and the signed string hold the same value; a second read could make
        // them differ.
        long time = DateUtil.getTimeForLong();
        // Needs SystemUtils.context to be set before the first request.
        String X_APP_VERSION = PackageUtils.getPackageVersion(SystemUtils.context);

        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.put("Content-Type", CONTENT_TYPE);
        httpHeaders.put("X_API_VERSION", X_API_VERSION);   // 固定值
        httpHeaders.put("X_APP_ID", X_APP_ID);             // 应用ID
        httpHeaders.put("X_APP_VERSION", X_APP_VERSION);    // APP版本号
        httpHeaders.put("X_OS_TYPE", X_OS_TYPE);           // 系统类型
        httpHeaders.put("X_TIME", String.valueOf(time));    // 当前时间戳

        MusicEditorUserEntity userEntity = UserCache.getUser(SystemUtils.context);

        String key;
        if (XyObjUtils.isEmpty(userEntity)){
            // 未登录：签名串不含用户信息
            key = StrUtils.format("X_API_VERSION={}&X_APP_ID={}&X_APP_VERSION={}&X_APP_KEY={}&X_OS_TYPE={}&X_TIME={}",
                    X_API_VERSION, X_APP_ID, X_APP_VERSION, getAppKey(), X_OS_TYPE, time);
        } else {
            httpHeaders.put("X_USER_ID",  userEntity.getUserId());    // 用户ID
            httpHeaders.put("X_TOKEN",  userEntity.getUserToken());    // token
            // 已登录：签名串追加 token 和用户ID
            key = StrUtils.format("X_API_VERSION={}&X_APP_ID={}&X_APP_VERSION={}&X_APP_KEY={}&X_OS_TYPE={}&X_TIME={}&X_TOKEN={}&=X_USER_ID={}",
                    X_API_VERSION, X_APP_ID, X_APP_VERSION, getAppKey(), X_OS_TYPE, time, userEntity.getUserToken(), userEntity.getUserId());
        }
        // Field order and separators in both format strings feed the hash, so changing either
        // changes every signature.
        httpHeaders.put("X_SIGN", Md5Utils.getLower32(key));
        return httpHeaders;
    }


}
