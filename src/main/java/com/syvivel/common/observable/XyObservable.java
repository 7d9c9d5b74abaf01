/*
 * Runs callback work on one shared single-thread pool, so tasks queued from any thread execute one
 * at a time in submission order. beforeStart() runs on the caller's thread before queuing. run()
 * and then process() run on the pool thread, and the outcome is reported through the callback's
 * setFinish() or setError().
 */
package com.syvivel.common.observable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class XyObservable {
    /**
     * One worker thread: a long-running task delays every task queued after it.
     */
    private static ExecutorService executorService = Executors.newFixedThreadPool(1);
    /** 启动任务 **/
    public static void addTask(final XyCallBack callBack){
        callBack.beforeStart();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // An exception from run() or process() skips setFinish() and is reported through
                // setError() instead.
                try {
                    callBack.run();
                    callBack.process();
                    callBack.setFinish();
                }catch (Exception e){
                    e.printStackTrace();
                    callBack.setError(String.valueOf(e.getMessage()));
                }
            }
        });
    }

    /** 启动任务，不自动完成：任务自己调用 setFinish 或 setError **/
    public static void addTaskNotFinish(final XyCallBack callBack){
        // On success nothing is reported here, so the task must call setFinish() itself.
        callBack.beforeStart();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    callBack.run();
                    callBack.process();
                }catch (Exception e){
                    e.printStackTrace();
                    callBack.setError(String.valueOf(e.getMessage()));
                }
            }
        });
    }

}
