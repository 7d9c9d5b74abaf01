/*
 * Callback that background work reports through. setFinish, setProgress and setError may be called
 * from any thread. Each sends a Message to a Handler bound to the main looper, and the Handler
 * then calls finish, progress or error on the main thread. The what codes are 0 for finish, 1 for
 * error and 2 for progress. Subclasses override run and the callbacks they need.
 */
package com.syvivel.common.observable;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

public abstract class XyCallBack {
    /**
     * Once setError sets this, nothing here clears it, so a later setFinish is reported as error
     * instead of finish.
     */
    public boolean error = false;
    public String errorStr;

    public XyCallBack() {
    }

    public abstract void run();

    /**
     * 任务完成；子类重写 finish(String) 或 finish() 之一
     *
     * @param data
     */
    public void finish(final String data) {
        finish();
    }

    /**
     * 任务完成，不取结果
     */
    public void finish() {
    }

    /**
     * 设置进度
     *
     * @param currentSize  当前进度
     * @param finishBytes  完成总数
     * @param bytesPerSecond
     */
    public void progress(long currentSize, long finishBytes,long bytesPerSecond) {
    }

    /**
     * 设置任务完成
     */
    public void setFinish() {
        setFinish(null);
    }

    /**
     * 设置任务完成
     */
    public void setFinish(String data) {
        Message msg = new Message();
        // Code 0 carries the result string in obj. It may be null.
        msg.what = 0;
        msg.obj = data;
        xyHandler.sendMessage(msg);
    }

    /**
     * 设置进度
     *
     * @param currentSize  当前进度
     * @param finishBytes  完成总数
     * @param bytesPerSecond
     */
    public void setProgress(long currentSize, long finishBytes,long bytesPerSecond) {
        Message msg = new Message();
        msg.what = 2;
        Map<String, Object> map = new HashMap<String, Object>();
        // These keys must match the ones read in handleMessage. The long values are boxed to Long.
        map.put("currentSize", currentSize);
        map.put("finishBytes", finishBytes);
        map.put("speed", bytesPerSecond);
        msg.obj = map;
        xyHandler.sendMessage(msg);
    }

    /**
     * 设置进度, 返回错误
     *
     * @param errorInfo 错误信息
     */
    public void setError(String errorInfo) {
        error = true;
        // The error text is kept in the field and read when the message is handled, so a second
        // setError before then changes the text passed to both calls.
        errorStr = errorInfo;
        Message msg = new Message();
        msg.what = 1;
        xyHandler.sendMessage(msg);
    }

    /**
     * 设置错误更新信息
     *
     * @param errorInfo
     */
    public void error(String errorInfo) {
    }

    /**
     * 线程开始前的操作
     */
    public void beforeStart() {
    }

    /**
     * 执行中
     */
    public void running() {
    }

    public void process() {

    }

    /**
     * Because the Handler uses the main looper, the callbacks run on the main thread whichever
     * thread created this object.
     */
    public Handler xyHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            try {
                if (msg.what == 0) {

                    if (error) {
                        error(errorStr);
                    } else {
                        finish((String) msg.obj);
                    }
                } else if (msg.what == 1) {
                    error(errorStr);
                } else if (msg.what == 2) {
                    Map<String, Object> map = (Map<String, Object>) msg.obj;
                    if (map == null) {
                        return;
                    }
                    // Each (long) cast unboxes the stored Long. A missing key would throw, and the
                    // catch below would swallow it.
                    progress((long) map.get("currentSize"), (long) map.get("finishBytes"), (long) map.get("speed"));
                }
            } catch (Exception e) {
                // Exceptions thrown by subclass callbacks are printed here and do not reach the
                // Looper.
                e.printStackTrace();
            }
        }
    };
}
