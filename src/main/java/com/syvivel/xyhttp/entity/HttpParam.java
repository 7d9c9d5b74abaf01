/*
 * One request parameter; the value is turned into text when the entry is created.
 */
package com.syvivel.xyhttp.entity;

/**
 * 请求参数，HttpParams 的一项；value 转成文本，用作表单字段或 GET 查询参数
 */
public class HttpParam {
    public String key;
    public String value;

    public HttpParam(String key, Object value) {
        this.key = key;
        // String.valueOf turns a null value into the text "null", not into an empty field.
        this.value = String.valueOf(value);
    }
}
