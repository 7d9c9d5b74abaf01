/*
 * Stores a per-position integer in MySharedPreferences as a string keyed "AD_TIME" plus the
 * position, and reads it back.
 */
package www.imxiaoyu.com.musiceditor.core.db;

import android.content.Context;

import www.imxiaoyu.com.musiceditor.core.connt.ConstantInteface;

public class MyCache implements ConstantInteface {

    public static int getADTime(Context context, int position) {
        String value = new MySharedPreferences(context).getString("AD_TIME" + position, "0");
        int time = 0;
        try {
            // A missing key falls back to "0", and unparsable text leaves time at 0.
            time = Integer.parseInt(value);
        } catch (Exception e) {
            // unparsable value counts as 0
        }
        return time;
    }

    public static void setADTime(Context context, int position, int time) {
        // Uses the key the getter reads: position 3 with time 15 stores "15" under "AD_TIME3".
        new MySharedPreferences(context).setString(new StringBuilder().append("AD_TIME").append(position).toString(), new StringBuilder().append(time).append("").toString());
    }
}
