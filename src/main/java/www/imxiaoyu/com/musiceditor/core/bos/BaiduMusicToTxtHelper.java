/*
 * Calls the transcription service in two steps. submitTask posts the audio URL, format, model id
 * and sample rate to the create path. getTaskState posts a one-element task_ids list to the query
 * path, so it needs the task_id from a submitTask reply. Both go through post, which sends the map
 * as a JSON body and parses the reply into BaiduMusicToTxtEntity.
 */
package www.imxiaoyu.com.musiceditor.core.bos;

import com.google.gson.Gson;
import com.syvivel.common.utils.ALog;
import com.syvivel.xyhttp.core.XyHttpUtils;
import com.syvivel.xyhttp.entity.HttpHeaders;
import com.syvivel.xyhttp.impl.OnXyStringListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import www.imxiaoyu.com.musiceditor.core.emun.MusicToTxtTypeEnum;

/**
 * 百度音频文件转写：用音频的公开地址创建任务，再用 task_id 查询结果。
 * 网络或解析出错时监听收到 null；回调在主线程。
 */
public class BaiduMusicToTxtHelper {

    /**
     * 转写服务的域名，以 "/" 结尾
     */
    public static final String ASR_HOST = "https://aip.example/";
    private static final String CREATE_PATH = "rpc/2.0/aasr/v1/create";
    private static final String QUERY_PATH = "rpc/2.0/aasr/v1/query";

    /** 中文模型（也识别夹杂的英文） */
    private static final int PID_ZH = 80001;
    /** 英文模型 */
    private static final int PID_EN = 1737;

    public interface SubmitTaskListener {
        void onSubmitTaskListener(BaiduMusicToTxtEntity baiduMusicToTxtEntity);
    }

    public interface TaskStateListener {
        void onTaskStateListener(BaiduMusicToTxtEntity baiduMusicToTxtEntity);
    }

    /**
     * 创建任务
     * @param url 16k 单声道 wav 的公开地址
     */
    public static void submitTask(String url, MusicToTxtTypeEnum type, SubmitTaskListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("speech_url", url);
        params.put("format", "wav");
        // Any type other than EN, including null, falls back to the Chinese model.
        params.put("pid", type == MusicToTxtTypeEnum.EN ? PID_EN : PID_ZH);
        // The rate is fixed at 16000, matching the 16k wav that url must point to.
        params.put("rate", 16000);
        // The method reference adapts SubmitTaskListener to the TaskStateListener that post takes,
        // since both have the same one-argument shape.
        post(CREATE_PATH, params, listener::onSubmitTaskListener);
    }

    /**
     * 查询一个任务
     */
    public static void getTaskState(String taskId, TaskStateListener listener) {
        Map<String, Object> params = new HashMap<>();
        // The query takes a list of ids; wrapping a single id means tasks_info in the reply is for
        // that one task.
        params.put("task_ids", Collections.singletonList(taskId));
        post(QUERY_PATH, params, listener::onTaskStateListener);
    }

    private static void post(String path, Map<String, Object> params, TaskStateListener listener) {
        HttpHeaders headers = new HttpHeaders();
        headers.put("Content-Type", "application/json");
        XyHttpUtils
                .post(ASR_HOST + path)
                .headers(headers)
                .params(new Gson().toJson(params))
                .execute(new OnXyStringListener() {
                    @Override
                    protected void onError(String message, Exception e) {
                        // On a network error the message and exception are dropped and only null
                        // reaches the listener.
                        listener.onTaskStateListener(null);
                    }

                    @Override
                    protected void onSuccess(String json) {
                        BaiduMusicToTxtEntity entity = null;
                        try {
                            entity = new Gson().fromJson(json, BaiduMusicToTxtEntity.class);
                        } catch (Exception e) {
                            // A reply that fails to parse is logged and also passed on as null, so
                            // callers cannot tell it from a network error. A service error that is
                            // valid JSON still parses and arrives with error_code set.
                            ALog.e("转写结果解析出错：{}", json);
                        }
                        listener.onTaskStateListener(entity);
                    }
                });
    }
}
