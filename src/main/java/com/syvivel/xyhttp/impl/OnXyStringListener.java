/*
 * Listener that hands the raw response text to onSuccess and errors to onError, with no parsing.
 */
package com.syvivel.xyhttp.impl;

public abstract class OnXyStringListener extends OnXyListener {

    protected abstract void onError(String message, Exception e);

    protected abstract void onSuccess(String json);

    public void error(String message, Exception e) {
        onError(message, e);
    }

    public void success(String json) {
        onSuccess(json);
    }

}
