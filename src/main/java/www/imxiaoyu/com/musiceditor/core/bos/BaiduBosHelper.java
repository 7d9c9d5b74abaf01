/*
 * Uploads a file with an HTTP PUT to BOS_HOST + key and reports progress and the outcome. The
 * four-argument uploadImage wraps the three-argument one with a loading popup. That popup shows a
 * percentage, is dismissed on finish, error or cancel, and on success hands back the public URL.
 * The core upload runs inside an XyObservable task. ProgressBody streams the file and calls
 * setProgress on that task, and OkHttp's callback ends it with setFinish or setError, which the
 * task forwards to the OnFFmpegRunListener.
 */
package www.imxiaoyu.com.musiceditor.core.bos;

import android.app.Activity;
import android.content.Context;

import com.syvivel.common.base.popup.TextLoadingPopupWindow;
import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.xyhttp.core.XyHttpUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import www.imxiaoyu.com.musiceditor.core.http.config.HttpConfig;

/**
 * 百度云对象存储：把文件 PUT 到存储桶的 key 下，公开地址为 BOS_HOST + key。
 * 进度以字节报给监听（当前, 总共），每变化 1% 报一次；回调都在主线程。
 */
public class BaiduBosHelper {

    /**
     * 存储桶的访问域名，以 "/" 结尾
     */
    public static final String BOS_HOST = "https://media.example/";

    /**
     * 上传不需要 context，保留给调用方的写法
     */
    public BaiduBosHelper(Context context) {
    }

    /**
     * 上传，显示一个上传中的弹窗；成功后回调文件的公开地址，失败时提示并且不回调
     */
    public void uploadImage(Activity activity, File file, String key, OnStringListener onStringListener) {
        TextLoadingPopupWindow popup = new TextLoadingPopupWindow(activity);
        popup.setText("正在上传");
        popup.show();
        uploadImage(file, key, new OnFFmpegRunListener() {
            @Override
            public void onError(String msg) {
                popup.dismiss();
                // The error text is not shown: the user sees a fixed network hint and
                // onStringListener is not called.
                ToastUtils.showToast(activity, "上传出错，请检查网络后重试");
            }

            @Override
            public void onFinish() {
                popup.dismiss();
                // The URL is built from BOS_HOST and key, not read from the response.
                onStringListener.callback(BOS_HOST + key);
            }

            @Override
            public void onCancel() {
                popup.dismiss();
            }

            @Override
            public void progress(int nowLength, int allLength) {
                // Multiplying by 100L first keeps nowLength * 100 from overflowing int. For
                // example, 30,000,000 of 60,000,000 bytes gives 50. A total of 0 or less shows 0
                // instead of dividing by zero.
                popup.setText(StrUtils.format("正在上传 {}%", allLength <= 0 ? 0 : (int) (nowLength * 100L / allLength)));
            }
        });
    }

    /**
     * 上传；HTTP 2xx 才算成功，其它状态和网络错误都走 onError
     */
    public void uploadImage(File file, String key, OnFFmpegRunListener listener) {
        XyObservable.addTaskNotFinish(new XyCallBack() {
            @Override
            public void run() {
                // Here this is the XyCallBack task itself, so ProgressBody's setProgress calls
                // arrive in the progress method below.
                RequestBody body = new ProgressBody(file, this);
                Request request = new Request.Builder().url(BOS_HOST + key).put(body).build();
                // Large files: each read or write may wait up to five minutes.
                OkHttpClient client = XyHttpUtils.clientBuilder()
                        .writeTimeout(HttpConfig.HTTP_CONNECTION_TIMED_OUT_MILLISECOND_FILE, TimeUnit.MILLISECONDS)
                        .readTimeout(HttpConfig.HTTP_CONNECTION_TIMED_OUT_MILLISECOND_FILE, TimeUnit.MILLISECONDS)
                        .build();
                // enqueue runs the call on OkHttp's threads and run returns at once; the outcome
                // is reported only from this callback.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        setError(e.toString());
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        int code = response.code();
                        // The body is never read, so the response is closed right away to release
                        // the connection.
                        response.close();
                        // Integer division groups the status: 201 or 204 give 2 and count as
                        // success, while 301 or 404 give 3 or 4 and become errors.
                        if (code / 100 == 2) {
                            setFinish();
                        } else {
                            setError("HTTP " + code);
                        }
                    }
                });
            }

            @Override
            public void finish() {
                listener.onFinish();
            }

            @Override
            public void error(String errorInfo) {
                listener.onError(errorInfo);
            }

            @Override
            public void progress(long currentSize, long finishBytes, long bytesPerSecond) {
                // The arguments are ProgressBody's setProgress(done, total, 0): bytes sent and
                // total bytes. The speed argument is always 0 from there and is dropped.
                listener.progress((int) currentSize, (int) finishBytes);
            }
        });
    }

    /**
     * 文件请求体，写出时报进度
     */
    private static class ProgressBody extends RequestBody {
        private final File file;
        private final XyCallBack callBack;

        ProgressBody(File file, XyCallBack callBack) {
            this.file = file;
            this.callBack = callBack;
        }

        @Override
        public MediaType contentType() {
            return MediaType.parse("application/octet-stream");
        }

        @Override
        public long contentLength() {
            // A known length makes OkHttp send a Content-Length header instead of a chunked body,
            // and writeTo uses the same value for its percentages.
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            long total = contentLength();
            long done = 0;
            long lastPercent = -1;
            try (Source source = Okio.source(file)) {
                long read;
                // Each pass moves at most 8192 bytes into the sink's buffer and emit pushes them
                // on, so the whole file is not held in memory.
                while ((read = source.read(sink.buffer(), 8192)) != -1) {
                    sink.emit();
                    done += read;
                    // A file of length 0 counts as 100 immediately. Otherwise, for example, 40,960
                    // of 409,600 bytes gives 10.
                    long percent = total <= 0 ? 100 : done * 100 / total;
                    // Progress is reported only when the whole percent changes, so a large file
                    // produces about 101 calls instead of one per chunk.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        callBack.setProgress(done, total, 0);
                    }
                }
            }
        }
    }
}
