/*
 * Listener that turns a JSON response envelope with code, error and data fields into an object of
 * a chosen type. success checks that the text parses as JSON and reads it as a MobileApiEntity. On
 * code 0 it converts data into the type given to the constructor and passes that to onSuccess;
 * every other outcome goes to onError.
 */
package com.syvivel.xyhttp.impl;

import com.google.gson.Gson;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.xyhttp.core.XyHttpUtils;
import com.syvivel.xyhttp.entity.MobileApiEntity;

import java.lang.reflect.Type;
import java.util.Objects;

public abstract class OnXyTListener<T> extends OnXyListener {

    private final Type cls;

    /**
     * A Type rather than a Class lets callers pass generic types, such as those built with Gson's
     * TypeToken.
     */
    public OnXyTListener(Type cls){
        this.cls = cls;
    }


    protected abstract void onError(String message, Exception e);

    protected abstract void onSuccess(T obj);

    public void error(String message, Exception e) {
        onError(message, e);
    }

    public void success(String json) {
        Gson gson = new Gson();
        if (!isJson(json)) {
            onError("json格式错误", null);
            return;
        }
        try {
            MobileApiEntity mobileApiEntity = gson.fromJson(json, MobileApiEntity.class);
            if (mobileApiEntity == null) {
                onError("json格式错误,data为空", null);
                return;
            }
            // A non-zero code is treated as a server error: its message goes to onError and, when
            // not null, is also shown as a toast.
            if (mobileApiEntity.getCode() != 0) {
                onError(mobileApiEntity.getError(), null);
                if(!Objects.isNull(mobileApiEntity.getError()))
                    ToastUtils.showToast(XyHttpUtils.context, mobileApiEntity.getError());
                return;
            }
            // data is written back to JSON and parsed again as cls, so {"code":0,"data":{"id":1}}
            // yields the object form of {"id":1}.
            T t = gson.fromJson(gson.toJson(mobileApiEntity.getData()), this.cls);
            onSuccess(t);
        } catch (Exception e) {
            onError("XyHttps-json解析出错:" + e.toString(), e);
        }
    }

}
