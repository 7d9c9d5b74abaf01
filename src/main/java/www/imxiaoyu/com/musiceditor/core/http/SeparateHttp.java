/*
 * Client for the separation service: taskCreate submits a file path to start a task, and taskInfo
 * queries a task by its ID. Both send HttpParams instead of a Gson JSON string, use the cached
 * header set, bypass the response cache, set a 3000 connection timeout, and hand the caller's
 * listener straight to the request, so the caller parses the reply.
 */
package www.imxiaoyu.com.musiceditor.core.http;

import com.syvivel.xyhttp.core.XyHttpUtils;
import com.syvivel.xyhttp.entity.HttpParams;
import com.syvivel.xyhttp.impl.OnXyListener;

import www.imxiaoyu.com.musiceditor.core.cache.user.UserCache;
import www.imxiaoyu.com.musiceditor.core.http.config.ApiConfig;
import www.imxiaoyu.com.musiceditor.core.http.config.HttpConfig;

/**
 * 分离
 */
public class SeparateHttp {
    /**
     * 创建分离任务
     * @param inputUrl 文件路径
     */
    public void taskCreate(String inputUrl, OnXyListener listener) {
        HttpParams params = new HttpParams();
        params.put("inputUrl", inputUrl);
        // The membership flag is read from UserCache at call time and sent as 1 or 0.
        if(UserCache.getIsMember()) {
            // 是会员
            params.put("isMember", 1);
        } else {
            params.put("isMember", 0);
        }

        XyHttpUtils
                .post(ApiConfig.SEPARATE_TASK_CREATE.getUrl())
                .headers(HttpConfig.getCacheHttpHeadConfig())
                .params(params)
                .connTimeOut(3000L)
                .noCache()
                .execute(listener);
    }

    /**
     * 获取状态
     * @param taskId 任务ID
     */
    public void taskInfo(String taskId, OnXyListener listener) {
        HttpParams params = new HttpParams();
        params.put("taskId", taskId);

        // noCache keeps each status query from being answered with an earlier cached response.
        XyHttpUtils
                .post(ApiConfig.SEPARATE_TASK_INFO.getUrl())
                .headers(HttpConfig.getCacheHttpHeadConfig())
                .params(params)
                .connTimeOut(3000L)
                .noCache()
                .execute(listener);
    }

}
