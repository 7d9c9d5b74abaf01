/*
 * Reports analytics events. Each method builds a fresh parameter map and passes it, with a fixed
 * event name, to CustomApplication.onUmEvent, so every call yields exactly one event and calls
 * share no state. The event names and map keys are what reports on the analytics side read, so
 * renaming any of these strings changes what gets recorded.
 */
package www.imxiaoyu.com.musiceditor.core.umeng;

import com.syvivel.common.utils.StrUtils;

import java.util.HashMap;
import java.util.Map;

import www.imxiaoyu.com.musiceditor.core.ad.AdUtils;
import www.imxiaoyu.com.musiceditor.core.cache.user.UserCache;
import www.imxiaoyu.com.musiceditor.core.custom.CustomApplication;
import www.imxiaoyu.com.musiceditor.core.emun.UsePointTypeEnum;

public class UMengUtils {

    /**
     * 用户点击命令
     * 这里只记录用户点击了哪个命令，没有记录用户是否取消或者使用
     * @param cmd 用户所点击的命令
     */
    public static void onCmd(String cmd) {
        Map<String, Object> param = new HashMap<>();
        // The command is stored under the key "time", so any report on music_cmd has to read it
        // from that key.
        param.put("time", cmd);
        // 记录任务点击
        CustomApplication.onUmEvent("music_cmd", param);
    }

    /**
     * 用户点击功能
     * @param openType 用户点击的功能名称
     */
    public static void onOpenTool(String openType) {
        Map<String, Object> param = new HashMap<>();
        param.put("open_type", openType);
        // 记录任务点击
        CustomApplication.onUmEvent("music_open_page_index", param);
    }

    /**
     * 转换完成后，记录目前成功后的类型
     * @param mediaType 转换成功后的类型
     */
    public static void onFinish(String mediaType) {
        Map<String, Object> param = new HashMap<>();
        param.put("type", mediaType);
        // 记录任务完成
        CustomApplication.onUmEvent("music_finish", param);
    }

    /**
     * 用户开启任务
     * @param taskName 开启任务的名称
     */
    public static void onTask(String taskName) {
        Map<String, Object> param = new HashMap<>();
        param.put("task_name", taskName);
        // 记录任务点击
        CustomApplication.onUmEvent("music_task", param);
    }

    /**
     * 统计会员任务开启次数
     * @param usePointType 会员类型，如视频音频转换
     */
    public static void memberTask(UsePointTypeEnum usePointType) {
        Map<String, Object> param = new HashMap<>();
        // Membership is read from UserCache at the moment of the call, so the same task type can
        // be counted under either label over time.
        if (UserCache.getIsMember()) {
            param.put("member", "会员");
        } else {
            param.put("member", "非会员");
        }
        param.put("channel", AdUtils.getUmChannel());
        // usePointType must be non-null; its getName() value becomes the "type" parameter.
        param.put("type", usePointType.getName());
        // 记录会员任务
        CustomApplication.onUmEvent("member_task", param);
    }


    /**
     * 记录用户付费成功
     * @param payType  记录获取的支付类型，年卡、月卡等
     */
    public static void memberPay(String payType) {
        Map<String, Object> param = new HashMap<>();
        // Channel and pay type are joined with a hyphen into one value; for example, channel c and
        // pay type year give "c-year", so purchases can be split by channel from a single key.
        param.put("type", StrUtils.format("{}-{}", AdUtils.getUmChannel(), payType));
        // 记录付费
        CustomApplication.onUmEvent("member_pay", param);
    }

}
