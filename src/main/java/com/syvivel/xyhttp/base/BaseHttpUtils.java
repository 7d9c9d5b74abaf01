/*
 * Builds and sends HTTP requests through OkHttp, downloads files, and reports results to listener
 * objects. A request is set up by chaining: get or post creates a fresh instance holding the URL,
 * optional calls set the cache policy, headers, form or JSON parameters and connect timeout, and
 * execute stores the listener and sends. Both request and downFile hand their work to XyObservable
 * as an XyCallBack whose run starts an asynchronous OkHttp call. That call's callbacks report
 * through setFinish, setError and setProgress, and the finish, error and progress overrides pass
 * these on to the listener. Download progress comes from ProgressResponseBody, which counts bytes
 * as the response body is read.
 */
package com.syvivel.xyhttp.base;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.xyhttp.core.XyHttpUtils;
import com.syvivel.xyhttp.entity.HttpHead;
import com.syvivel.xyhttp.entity.HttpHeaders;
import com.syvivel.xyhttp.entity.HttpParam;
import com.syvivel.xyhttp.entity.HttpParams;
import com.syvivel.xyhttp.impl.OnXyFileListener;
import com.syvivel.xyhttp.impl.OnXyListener;

import java.io.File;
import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class BaseHttpUtils {
    private static final String TAG = "XyHttpUtils";

    public static boolean isLog = false; //默认不打印

    /**
     * True for instances made by get and false for post; it decides whether parameters go into the
     * query string or into a request body.
     */
    private boolean isGet = true;
    private String url;
    private String httpParamJson;
    /**
     * Null means no Cache-Control is set on the request; useCache and noCache each replace it, so
     * the last one called wins.
     */
    private CacheControl.Builder cacheBuilder;
    private HttpParams httpParams;
    private HttpHeaders httpHeaders;
    private OnXyListener onXyListener;
    /**
     * Connect timeout in milliseconds, as callers pass it (connTimeOut(3000L) is 3 s).
     */
    private long timeOut = 3000L;

    //下载文件
    public static void downFile(String fileUrl, final String outputPath, final OnXyFileListener onXyFileListener){
        // Builds a client of its own whose network interceptor swaps each response body for a
        // ProgressResponseBody, so every read made while the file is written reports the running
        // byte count.
        XyObservable.addTaskNotFinish(new XyCallBack() {
            @Override
            public void run() {
                OkHttpClient client = XyHttpUtils.clientBuilder().
                        addNetworkInterceptor(chain -> {
                            Response originalResponse = chain.proceed(chain.request());
                            return originalResponse.newBuilder()
                                    .body(new ProgressResponseBody(originalResponse.body(), (bytesRead, contentLength, done) -> {
                                        // The bytes-per-second argument is always passed as 0, and
                                        // the done flag is not forwarded.
                                        setProgress(bytesRead, contentLength, 0);
                                    }))
                                    .build();
                        })
                        .build();

                Request request = new Request.Builder()
                        .url(fileUrl)
                        .build();
                Call call = client.newCall(request);//创建一个call
                call.enqueue(new Callback(){//异步请求
                    @Override
                    public void onFailure(Call call, IOException e) {
                        setError(e.toString());
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Any non-2xx status ends here with an error such as "HTTP 404", and no
                        // file is written.
                        if (!response.isSuccessful()) {
                            response.close();
                            setError("HTTP " + response.code());
                            return;
                        }
                        BufferedSource source = response.body().source();
                        // Opens outputPath for writing, replacing any existing file, and closes it
                        // when the copy ends.
                        BufferedSink sink = null;
                        try {
                            sink = Okio.buffer(Okio.sink(new File(outputPath)));
                            sink.writeAll(source);
                            sink.close();
                        } catch (IOException e) {
                            setError(e.toString());
                            return;
                        } finally {
                            // Runs on both paths, including the early return after a write
                            // failure, so the response is released either way.
                            response.close();
                            MyFileUtils.closeQuietly(sink);
                        }
                        // Reached only after the whole body was copied; the empty string goes
                        // unused, because finish reports outputPath instead.
                        setFinish("");
                    }
                });
            }


            @Override
            public void finish(String json) {
                // success turns the path into a File for the listener.
                onXyFileListener.success(outputPath);
            }

            @Override
            public void error(String json) {
                onXyFileListener.error(json, null);
            }

            @Override
            public void progress(long progress, long total, long bytesPerSecond) {
                onXyFileListener.progress(progress, total, 0);
            }
        });
    }

    /**
     * Returns the lower-cased text after the last dot: "Photo.JPG" gives "jpg", "archive.tar.gz"
     * gives "gz", "name." gives an empty string, and a name with no dot gives null; a null name
     * throws inside the try and also yields null.
     */
    public static String getPrefix(String fileName) {
        try {
            if (fileName.lastIndexOf(".")<0)
                return null;
            String prefix = fileName.substring(fileName.lastIndexOf(".")+1);
            if(!Objects.isNull(prefix))
                prefix =prefix.toLowerCase();
            return prefix;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Each call makes a new instance, so two chains never share settings.
     */
    public static BaseHttpUtils get(String url){
        BaseHttpUtils baseHttpUtils= new BaseHttpUtils();
        baseHttpUtils.isGet = true;
        baseHttpUtils.url = url;
        return baseHttpUtils;
    }

    public static BaseHttpUtils post(String url){
        BaseHttpUtils baseHttpUtils= new BaseHttpUtils();
        baseHttpUtils.isGet = false;
        baseHttpUtils.url = url;
        return baseHttpUtils;
    }



    /**
     * maxAge is in seconds: useCache(60) accepts a cached response up to 60 seconds old.
     */
    public BaseHttpUtils useCache(int maxAge){
        cacheBuilder = new CacheControl.Builder();
        cacheBuilder.maxAge(maxAge, TimeUnit.SECONDS);
        return this;
    }


    /**
     * Asks that no cached response be used unless the server validates it.
     */
    public BaseHttpUtils noCache(){
        cacheBuilder = new CacheControl.Builder();
        cacheBuilder.noCache();
        return this;
    }

    public BaseHttpUtils headers(HttpHeaders httpHeaders){
        this.httpHeaders = httpHeaders;
        return this;
    }

    public BaseHttpUtils params(HttpParams httpParams){
        this.httpParams = httpParams;
        return this;
    }

    /**
     * A raw JSON string sent as the POST body; GET requests ignore it.
     */
    public BaseHttpUtils params(String httpParam){
        this.httpParamJson = httpParam;
        return this;
    }

    /**
     * Call this last in the chain, because it stores the listener and hands the request off at
     * once.
     */
    public BaseHttpUtils execute(OnXyListener onXyListener){
        this.onXyListener = onXyListener;
        request();
        return this;
    }

    private void request(){
        XyObservable.addTaskNotFinish(new XyCallBack() {

            @Override
            public void run() {
                // Below Android 5.0 nothing is sent; the listener gets a JSON string with code
                // -10086 through the success path rather than through error.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    setFinish("{\"code\":-10086,\"error\":\"不支持的系统版本\"}");
                    return;
                }

                // Lets the header loop below run on an empty list when no headers were given.
                if (httpHeaders == null)
                    httpHeaders = new HttpHeaders();

                ALog.e("url:{}" , url);


                if(httpParams != null){
                    Gson gson = new Gson();
                    ALog.e("params: {}", gson.toJson(httpParams));
                }

                if(httpParamJson != null){
                    ALog.e("params: {}", httpParamJson);
                }


                Request.Builder requestBuilder = new Request.Builder();
                // Header values must be Strings, since each is cast; repeated keys are all sent,
                // because addHeader does not replace an earlier value.
                for (HttpHead httpHead:httpHeaders.getHttpHeadList()) {
                    requestBuilder.addHeader(httpHead.key,(String)httpHead.value);
                }

                //cache
                if(cacheBuilder !=null){
                    requestBuilder.cacheControl(cacheBuilder.build());
                }

                //get
                if(isGet){
                    if(httpParams != null) {
                        url = url +"?1=1";
                        for (HttpParam httpParam:httpParams.getHttpParamList()) {
                            url = url + "&"+Uri.encode(httpParam.key)+"="+Uri.encode(httpParam.value);
                        }
                    }
                    requestBuilder.url(url);
                    requestBuilder.method("GET",null);
                }else{
                    //post
                    requestBuilder.url(url);

                    if(httpParams != null) {
                        // Form parameters become an application/x-www-form-urlencoded body.
                        FormBody.Builder formBody = new FormBody.Builder();
                        for (HttpParam httpParam : httpParams.getHttpParamList()) {
                            formBody.add(httpParam.key, httpParam.value);
                        }
                        requestBuilder.post(formBody.build());
                    }

                    // A non-empty JSON string replaces any form body set above, since the later
                    // post call on the builder wins.
                    if (!TextUtils.isEmpty(httpParamJson))

                        requestBuilder.post(RequestBody.create(MediaType.parse("application/json;charset=utf-8"), httpParamJson));

                }
                Request request = requestBuilder.build();

                // Each request builds a new client from XyHttpUtils.clientBuilder() and sets the
                // connect timeout in milliseconds; other timeouts stay as that builder has them.
                OkHttpClient.Builder builder = XyHttpUtils.clientBuilder();
                builder.connectTimeout(timeOut, TimeUnit.MILLISECONDS);
                //定制日志信息
                if(XyHttpUtils.isLog){
                    HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                        @Override
                        public void log(String message) {
                            ALog.e("log: {}",message);
                        }
                    }).setLevel(HttpLoggingInterceptor.Level.HEADERS);
                    builder.addInterceptor(loggingInterceptor);
                }

                OkHttpClient client = builder.build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Connection failures, timeouts and cancellations arrive here and reach
                        // the listener's error with the exception text.
                        String message = e.toString();
                        setError(message);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        ResponseBody body = response.body();
                        if (body == null) {
                            return;
                        }
                        // Every HTTP status is passed on as success with the body text, because
                        // status codes are not checked here; string() reads the whole body and
                        // closes it.
                        String json = body.string();
                        ALog.e("json: {}",json);
                        setFinish(json);
                    }
                });
            }


            @Override
            public void finish(String json) {
                // With no listener set, the result is dropped.
                if(onXyListener != null)
                    onXyListener.setSuccess(json);
            }

            @Override
            public void error(String json) {
                if(onXyListener != null)
                    onXyListener.error(json, null);
            }
        });
    }


    //连接超时
    public BaseHttpUtils connTimeOut(long timeOut){
        // In milliseconds: connTimeOut(5000) allows five seconds to connect.
        this.timeOut = timeOut;
        return this;
    }

    /**
     * Receives the running byte total, the body's declared length and whether the source is
     * exhausted.
     */
    private interface ProgressListener {
        void update(long bytesRead, long contentLength, boolean done);
    }

    /**
     * 下载时的进度监听
     */
    private static class ProgressResponseBody extends ResponseBody {
        private final ResponseBody responseBody;
        private final ProgressListener progressListener;
        private BufferedSource bufferedSource;


        public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
            this.responseBody = responseBody;
            this.progressListener = progressListener;
        }

        /**
         * Each read adds its byte count to totalBytesRead and calls the listener. For a declared
         * length of 1000 and reads of 600, then 400, then end of stream, the updates are (600,
         * 1000, false), (1000, 1000, false) and (1000, 1000, true); contentLength is -1 when the
         * server gives no length.
         */
        private Source source(Source source) {
            return new ForwardingSource(source) {
                long totalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // read() returns the number of bytes read, or -1 if this source is exhausted.
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                    progressListener.update(totalBytesRead, responseBody.contentLength(), bytesRead == -1);
                    return bytesRead;
                }
            };
        }

        @Override
        public MediaType contentType() {
            return responseBody.contentType();
        }

        @Override
        public long contentLength() {
            return responseBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            // The source is built once and kept, so repeated calls share one stream and one byte
            // counter; a fresh wrapper on each call would restart the count.
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(source(responseBody.source()));
            }
            return bufferedSource;
        }
    }
}
