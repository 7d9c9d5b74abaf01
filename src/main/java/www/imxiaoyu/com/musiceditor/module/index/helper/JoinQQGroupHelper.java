/*
 * Each public method passes one fixed key to joinQQGroup. That method appends the key to a
 * deep-link URI and starts an intent with only the data set, so the system chooses which app
 * handles it.
 */
package www.imxiaoyu.com.musiceditor.module.index.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.syvivel.common.utils.ToastUtils;

/**
 * 加入官方Q群：用群的 key 呼起手机QQ的加群页，没有安装或版本不支持时提示
 * 各群的 key 不在代码里，这里是占位值
 */
public class JoinQQGroupHelper {

    /**
     * The key is appended raw at the very end, after an inner query that is already
     * percent-encoded. A key must therefore contain no characters that need encoding.
     */
    private static final String JOIN_URL = "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D";

    public static void joinGroup1(Activity activity) {
        joinQQGroup(activity, "QQ_GROUP_KEY_1");
    }

    public static void joinGroup2(Activity activity) {
        joinQQGroup(activity, "QQ_GROUP_KEY_2");
    }

    public static void joinGroup3(Activity activity) {
        joinQQGroup(activity, "QQ_GROUP_KEY_3");
    }

    public static void joinGroup4(Activity activity) {
        joinQQGroup(activity, "QQ_GROUP_KEY_4");
    }

    public static void joinGroup5(Activity activity) {
        joinQQGroup(activity, "QQ_GROUP_KEY_5");
    }

    public static void joinGroupShangjin(Activity activity) {
        joinQQGroup(activity, "QQ_GROUP_KEY_SHANGJIN");
    }

    public static void joinGroupJiaoyou(Activity activity) {
        joinQQGroup(activity, "QQ_GROUP_KEY_JIAOYOU");
    }

    private static void joinQQGroup(Activity activity, String key) {
        Intent intent = new Intent();
        intent.setData(Uri.parse(JOIN_URL + key));
        // startActivity throws when no installed app handles the URI. Catching every exception
        // turns that case, and any other launch failure, into a toast instead of a crash.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showToast(activity, "未安装手机QQ或安装的版本不支持");
        }
    }
}
