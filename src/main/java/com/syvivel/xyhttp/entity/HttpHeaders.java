/*
 * Collects request headers in insertion order and skips empty or null keys; every repeat of a key
 * is kept, and the getter returns the live list.
 */
package com.syvivel.xyhttp.entity;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class HttpHeaders {
    private List<HttpHead> httpHeadList = new ArrayList<>();

    public List<HttpHead> getHttpHeadList() {
        return httpHeadList;
    }

    public void put(String key, Object value) {
        if(TextUtils.isEmpty(key))
            return;
        httpHeadList.add(new HttpHead(key,value));
    }
}
