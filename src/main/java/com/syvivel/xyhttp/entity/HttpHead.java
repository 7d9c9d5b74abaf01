/*
 * One header entry; the value is held as Object, and its stated type is String.
 */
package com.syvivel.xyhttp.entity;

/**
 * 请求头，HttpHeaders 的一项；value 须为 String
 */
public class HttpHead {
    public String key;
    public Object value;

    public HttpHead(String key, Object value) {
        this.key = key;
        this.value = value;
    }
}
