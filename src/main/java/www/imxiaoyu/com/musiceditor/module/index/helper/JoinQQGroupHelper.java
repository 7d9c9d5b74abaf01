package www.imxiaoyu.com.musiceditor.module.index.helper;

import android.app.Activity;
import android.content.Intent;

import com.syvivel.common.utils.ToastUtils;

/**
 * 加入官方Q群：打开手机QQ（或TIM），没有安装时提示
 * The groups' join keys are not in the code, so every entry opens the QQ client itself.
 */
public class JoinQQGroupHelper {

    public static void joinGroup1(Activity activity) {
        openQQ(activity);
    }

    public static void joinGroup2(Activity activity) {
        openQQ(activity);
    }

    public static void joinGroup3(Activity activity) {
        openQQ(activity);
    }

    public static void joinGroup4(Activity activity) {
        openQQ(activity);
    }

    public static void joinGroup5(Activity activity) {
        openQQ(activity);
    }

    public static void joinGroupShangjin(Activity activity) {
        openQQ(activity);
    }

    public static void joinGroupJiaoyou(Activity activity) {
        openQQ(activity);
    }

    private static void openQQ(Activity activity) {
        for (String pn : new String[]{"com.tencent.mobileqq", "com.tencent.tim"}) {
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(pn);
            if (intent != null) {
                activity.startActivity(intent);
                return;
            }
        }
        ToastUtils.showToast(activity, "未安装手机QQ或安装的版本不支持");
    }
}
