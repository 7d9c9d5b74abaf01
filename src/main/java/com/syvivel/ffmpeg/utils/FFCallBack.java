/*
 * Base callback for a background job: subclasses supply run and finish, and may override process,
 * beforeStart, running and error. Workers report through setRunning, setFinish and setError, which
 * post messages to a Handler so the hooks run on the thread whose Looper created it. When
 * isUrThread returns false, progress and finish skip the Handler and run on the caller. The codes
 * are 0 for finish, 1 for error and 2 for progress, with progress in arg1.
 */
package com.syvivel.ffmpeg.utils;

import android.os.Handler;
import android.os.Message;

public abstract class FFCallBack {

    abstract public void run();
    abstract public void finish();

    /**
     * 初步处理数据
     */
    public void process(){
    }

    /**
     * 开始执行之前
     */
    public void beforeStart(){}

    /**
     * 运行中
     * @param progress
     */
    public void running(int progress){}

    /**
     * 报错
     * @param errorStr
     */
    public void error(String errorStr){}

    /**
     * 是否在ui 线程中返回
     * @return
     */
    public boolean isUrThread(){
        return  true;
    }

    /**
     * Unlike progress and finish, errors always go through the handler; the error flag also makes
     * any later finish message call error instead of finish.
     */
    public void setError(String error){
        this.error = true;
        this.errorStr = error;
        Message message = new Message();
        message.what = 1;
        handler.sendMessage(message);
    }

    public void setRunning(int progress){
        if (isUrThread()){
            Message message = new Message();
            message.what = 2;
            message.arg1 = progress;
            handler.sendMessage(message);
        }else{
            running(progress);
        }
    }

    public boolean error = false;
    public String errorStr;

    public void setFinish(){
        if (isUrThread()){
            Message message = new Message();
            message.what = 0;
            handler.sendMessage(message);
        }else{
            finish();
        }
    }


    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message message) {
            if (message!=null){
                // Exceptions thrown by the hooks are printed and swallowed so the handler keeps
                // serving later messages.
                try{
                    if (message.what==0){
                        if (error){
                            error(errorStr);
                        }else{
                            finish();
                        }

                    }else if(message.what == 1){
                        error(errorStr);
                    }else if (message.what == 2){
                        running(message.arg1);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }
    };
}
