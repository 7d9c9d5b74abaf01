/*
 * Wraps one private SharedPreferences file for string values only. setString writes each value
 * with commit, which saves synchronously before returning.
 */
package www.imxiaoyu.com.musiceditor.core.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 这个只可以存字符串
 **/
public class MySharedPreferences {

    private SharedPreferences sharedPreferences;

    public MySharedPreferences(Context context) {
        sharedPreferences = context.getSharedPreferences("cn.edu.guet.cloud.course",
                Context.MODE_PRIVATE);
    }

    public String getString(String key, String defVal) {
        return sharedPreferences.getString(key, defVal);
    }

    public void setString(String key, String value) {
        SharedPreferences.Editor editor = this.sharedPreferences.edit();
        editor.putString(key, value);
        // commit's boolean success result is ignored.
        editor.commit();
    }
}
