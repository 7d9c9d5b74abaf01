/*
 * Collects request parameters in insertion order and ignores empty or null keys; a repeated key is
 * kept each time, so it is sent more than once.
 */
package com.syvivel.xyhttp.entity;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class HttpParams {
    private List<HttpParam> httpParamList = new ArrayList<>();

    public List<HttpParam> getHttpParamList() {
        return httpParamList;
    }

    public void put(String key, Object value) {
        if(TextUtils.isEmpty(key))
            return;
        httpParamList.add(new HttpParam(key,value));
    }
}
