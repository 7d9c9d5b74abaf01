/*
 * Asks the backend whether the mini-program promotion ad is enabled and reports the answer through
 * a boolean listener. getAdStatus posts fixed name, channel and version parameters, using the
 * headers built by getHttpHeaders.
 */
package www.imxiaoyu.com.musiceditor.core.http;

import com.syvivel.common.impl.OnBooleanListener;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.AppMessageUtils;
import com.syvivel.common.utils.DateUtil;
import com.syvivel.common.utils.SystemUtils;
import com.syvivel.xyhttp.core.XyHttpUtils;
import com.syvivel.xyhttp.entity.HttpHeaders;
import com.syvivel.xyhttp.entity.HttpParams;
import com.syvivel.xyhttp.impl.OnXyTListener;

public class AdUrlHttp {

    //获取广告链接状态
    public void getAdStatus(OnBooleanListener onBooleanListener){
        //请求体
        HttpParams params = new HttpParams();
        params.put("name", "小程序推广");
        params.put("channel", "all");
        params.put("version", "1.0.0");

        // The connect timeout is 3000 ms.
        XyHttpUtils.post("https://app-backend.example/app/other/cheekAppAd1")
                .headers(getHttpHeaders())
                .params(params)
                .connTimeOut(3000L)
                .noCache()
                .execute(new OnXyTListener<String>(String.class) {
                    @Override
                    protected void onSuccess(String result) {
                        ALog.e("最后结果："+result);
                        // Only the exact body "true" gives true; null, "false", "TRUE" or any
                        // other text gives false.
                        if(result!=null&&result.equals("true")){
                            onBooleanListener.callback(true);
                        }else{
                            onBooleanListener.callback(false);
                        }
                    }

                    // On an error or timeout the listener receives no callback, so callers get no
                    // answer.
                    @Override
                    protected void onError(String errorCode, Exception e) {

                    }
                });
    }

    //请求头
    public HttpHeaders getHttpHeaders(){
        HttpHeaders headers = new HttpHeaders();
        headers.put("Content-Type", "application/json;charset=utf-8");
        //请求时间戳
        headers.put("X_TIME", DateUtil.getTimeForInt()+"");
        //请求系统类型
        headers.put("X_OS_TYPE", "android");
        //请求app的版本号
        headers.put("X_APP_VERSION", AppMessageUtils.getAppVersionName(SystemUtils.context));
        //请求sdk版本
        headers.put("X_API_SDK", "1");
        return headers;
    }

}
