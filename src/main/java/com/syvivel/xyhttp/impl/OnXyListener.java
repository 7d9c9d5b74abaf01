/*
 * Base listener whose success and error do nothing until a subclass overrides them; setSuccess
 * forwards to success, and setError reports a fixed network-error message together with the
 * exception.
 */
package com.syvivel.xyhttp.impl;

import com.syvivel.common.utils.xy.XyObjUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public  class OnXyListener {
    public void success(String json){}
    public void error(String message, Exception e){}
    public void setSuccess(String json){
        success(json);
    }

    public void setError(Exception e){
        error( "网络错误", e);
    }

    /**
     * Text starting with "[" must parse as an array and anything else as an object, so "[1,2]"
     * passes while " [1]" (leading space) and "42" fail; whatever XyObjUtils.isEmpty reports as
     * empty also gives false.
     */
    public boolean isJson(String json){
        try{
            if(XyObjUtils.isEmpty(json))
                return false;
            if(json.startsWith("["))
                new JSONArray(json);
            else
                new JSONObject(json);
        } catch (JSONException e) {
            return false;
        }
        return true;
    }
}
