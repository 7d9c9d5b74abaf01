/*
 * Outer object of an API reply; callers check the code, then read the error text or convert the
 * data themselves.
 */
package com.syvivel.xyhttp.entity;

/**
 * 接口返回的外层：{code, error, data}，code 为 0 表示成功
 */
public class MobileApiEntity {

    //返回码，0 为成功
    private int code;

    //出错信息
    private String error;

    //数据，由调用方再转成自己的类型
    private Object data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
