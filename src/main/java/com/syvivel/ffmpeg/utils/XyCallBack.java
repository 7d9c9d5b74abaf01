/*
 * Base class for background-task callbacks that routes status reports to the overridable hooks
 * finish(), error() and running(). setFinish(), setError() and setRunning() can be called from a
 * worker thread. By default they post messages to a Handler bound to the Looper of the thread that
 * constructed the callback, so the hooks run there. If isUrThread() returns false, setFinish() and
 * setRunning() call the hooks directly on the calling thread, while setError() always posts.
 */
package com.syvivel.ffmpeg.utils;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

public abstract class XyCallBack {

    public abstract void run();
    public abstract void finish();
    public boolean isUrThread(){
        return true;
    }
    public boolean error=false;
    public String errorStr;
    public void beforeStart(){

    }

    public void process(){

    }

    public void error(String error){

    }

    public void setError(String error){
        this.error = true;
        this.errorStr = error;
        Message msg = new Message();
        msg.what=1;
        handler.sendMessage(msg);
    }

    public void running(int progress){

    }

    public void setRunning(int progress){
        if (isUrThread()) {
            Message msg = new Message();
            msg.what = 2;
            msg.arg1 = progress;
            handler.sendMessage(msg);
        }else {
            running(progress);
        }
    }

    public void setFinish(){
        if (isUrThread()) {
            Message msg = new Message();
            msg.what = 0;
            handler.sendMessage(msg);
        }else {
            finish();
        }
    }

    @SuppressLint("HandlerLeak")
    public Handler handler=new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            try {
                if (msg != null) {
                    // Message codes are 0 for finish, 1 for error and 2 for progress in arg1. A
                    // finish arriving after setError() is reported as error().
                    if (msg.what == 0) {
                        if(error){
                            error(errorStr);
                        }else {
                            finish();
                        }
                    } else if (msg.what == 1) {
                        error(errorStr);
                    } else if (msg.what == 2) {
                        running(msg.arg1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        };
    };
}
