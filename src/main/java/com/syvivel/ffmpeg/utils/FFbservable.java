/*
 * Runs FFCallBack jobs on a shared worker: beforeStart runs on the calling thread, then run,
 * process and setFinish run in that order on the pool.
 */
package com.syvivel.ffmpeg.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FFbservable {

    /**
     * With one thread, queued jobs never overlap and run in submission order.
     */
    private static ExecutorService executorService2 = Executors.newFixedThreadPool(1);
    public static void addTask(final FFCallBack callBack){
        callBack.beforeStart();
        executorService2.execute(new Runnable() {
            @Override
            public void run() {
                // An exception from run or process is logged and reported through setError.
                try{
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
}
