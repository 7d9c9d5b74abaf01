/*
 * No setter or constructor assigns these fields. Every getter therefore returns null or 0 unless
 * something outside the class fills them, such as a JSON parser.
 */
package www.imxiaoyu.com.musiceditor.module.index.entity;

/**
 * 登录用户（服务器返回，UserCache 以 JSON 保存）
 */
public class MusicEditorUserEntity {
    //用户ID
    private String userId;
    //手机号
    private String userPhone;
    //登录token
    private String userToken;
    //会员到期时间（秒），-1 为永久
    private int memberTimeEnd;

    public String getUserId() {
        return userId;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public String getUserToken() {
        return userToken;
    }

    /**
     * Check for -1 before treating this as a time, because -1 means a permanent membership.
     */
    public int getMemberTimeEnd() {
        return memberTimeEnd;
    }
}
