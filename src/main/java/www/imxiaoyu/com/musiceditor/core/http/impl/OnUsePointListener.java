package www.imxiaoyu.com.musiceditor.core.http.impl;

/**
 * 使用积分接口回调
 */
public interface OnUsePointListener {

    /**
     * 使用积分成功
     * @param userPoint 用户总积分
     * @param use 当前使用了的积分
     */
    void success(int userPoint, Integer use);
    /**
     * 内部存在错误，使用积分失败
     */
    void error();
}
