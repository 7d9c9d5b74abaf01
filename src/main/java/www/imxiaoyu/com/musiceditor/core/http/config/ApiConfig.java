/*
 * Lists the server endpoints and web pages the app calls, each paired with a display title. Each
 * constant's constructor joins the shared WEB_PATH base with its relative path once, when the enum
 * is loaded. Callers then read the finished address through getUrl() and the label through
 * getTitle(). Because each constant is a single shared instance, the setters change the value seen
 * by every later caller in the process.
 */
package www.imxiaoyu.com.musiceditor.core.http.config;

import com.syvivel.common.utils.StrUtils;

public enum ApiConfig {

    MUSIC("", "官网"),
    SYSM("explain/yinyue_sysm", "使用说明"),
    CJWT("explain/yinyue_cjwt", "常见问题"),
    /**
     * The path ends in an empty url= query parameter, so the value to share has to be appended to
     * the string getUrl() returns.
     */
    SHARE_MUSIC("music/share?url=", "分享音乐"),
    YINSI("yinsi/music", "隐私政策"),
    YINSI2("yinsi/music2", "隐私政策"),
    XIUTAN("show/yinyuexiutan", "嗅探大师"),
    YONGHU("yonghu/music", "用户协议"),

    FEEDBACK("api/feedback/add", "反馈"),

    /**
     * 音频转文字相关接口
     */
    POINT_CONVERT_MUSIC_TO_TXT_TIME("api/sign/user/point/convert/time", "使用积分兑换音频转文字功能使用时长"),         // 可使用积分兑换音频转文字功能的使用时长
    GET_MUSIC_TO_TXT_TIME("api/sign/user/txt/time", "获取音频转文字使用时长"),                                          // 获取音频转文字使用时长
    UPDATE_MUSIC_TO_TXT_TIME("api/sign/user/txt/time/update", "更新音频转文字使用时长"),                                 // 更新音频转文字使用时长


    UPDATE_SETTINGS("api/sign/user/role/create", "开通功能权限接口"),
    SEPARATE_TASK_CREATE("app/music/editor/task/create", "创建人声伴奏分离任务"),                   // 创建人声伴奏分离任务
    SEPARATE_TASK_INFO("app/music/editor/task/info", "查询人声伴奏分离任务"),                       // 查询人声伴奏分离任务

    /**
     * 用户相关接口
     */
    LOGIN_SEND_SMS("api/user/code/send", "发送登录验证码"),                                              // 发送登录验证码
    USER_LOGIN("api/user/login", "用户登录接口"),                                                      // 用户登录接口

    MEMBER_PRICE("api/order/member/price/music", "获取价格信息"),                                       // 获取价格信息
    CREATE_ORDER("api/sign/order/create/music/app1", "生成订单"),                                      // 生成订单
    ORDER_HISTORY("api/sign/order/history", "付费历史订单"),                                            // 付费历史订单
    POINT_LIST("api/sign/user/point/list", "全部积分"),                                                 // 积分列表
    POINT_USE_VIDEO("api/sign/user/point/video", "视频积分使用上报功能"),                                 // 积分使用上报
    POINT_USE_POINT("api/sign/user/point/use", "申请使用积分，含付费积分和会员积分"),
    POINT_REFUND_POINT("api/sign/user/use/point/refund", "清退付费积分"),                                // 清退付费积分
    POINT_REFUND("api/sign/order/point/refund", "申请退款"),                                           // 申请退款

    PAY_SUCCESS("sign/order/pay/success/music/app", "支付成功上报"),                                     // 支付成功上报
    USER_INFO("api/sign/user/info", "获取用户信息"),                                                       // 获取用户信息
    GET_USER_POINT("api/sign/user/point/my", "获取用户积分数据"),                                         // 获取用户积分数据
    CHECK_MEMBER_TIME("api/sign/user/checkTime", "检查会员时间是否过期"),                                 // 检查会员时间是否过期

    USER_DELETE_SMS("api/sign/user/delete/sms", "发送删除账号验证码"),                                 // 发送注销账号短信验证码
    USER_DELETE("api/sign/user/delete", "删除账号"),                                                    // 注销账号

    /**
     * The lone semicolon closes the constant list; new endpoints go above it, each followed by a
     * comma.
     */
    ;


    /**
     * Must stay a compile-time constant (static final with a literal value): enum constructors run
     * before ordinary static fields are set, and Java only lets them read static fields that are
     * constants.
     */
    static final String WEB_PATH = "https://app-host.example/";                   // 网页地址

    String title;
    String url;

    ApiConfig(String path, String title) {
        // For example, SYSM yields WEB_PATH followed directly by explain/yinyue_sysm, so paths
        // carry no leading slash and WEB_PATH keeps its trailing one.
        String url = StrUtils.format("{}{}", ApiConfig.WEB_PATH, path);
        this.url = url;
        this.title = title;
    }


    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
