/*
 * Download listener that routes the base error and progress calls to the abstract onError and
 * onProgress hooks. It treats the string given to success as a file path and hands onSuccess a
 * File built from it.
 */
package com.syvivel.xyhttp.impl;

import java.io.File;

public abstract class OnXyFileListener extends OnXyListener {

    protected abstract void onError(String message, Exception e);

    protected abstract void onProgress(long progress, long total, long bytesPerSecond);

    protected abstract void onSuccess(File file);

    public void error(String message, Exception e) {
        onError(message, e);
    }

    public void progress(long progress, long total, long bytesPerSecond) {
        onProgress(progress, total, bytesPerSecond);
    }

    public void success(String json) {
        onSuccess(new File(json));
    }

}
