/*
 * Holds a user record together with a video point count and a point record, exposed through plain
 * getters and setters.
 */
package www.imxiaoyu.com.musiceditor.core.entity;

import www.imxiaoyu.com.musiceditor.module.index.entity.MusicEditorUserEntity;

public class UserEntity {
    /**
     * Null until setUser is called.
     */
    private MusicEditorUserEntity user;
    /**
     * 视频积分
     */
    private int videoPoint = 0;
    /**
     * 用户积分记录
     */
    private AppPointEntity point = new AppPointEntity();

    /**
     * Non-null by default, because the field starts as a new AppPointEntity; it becomes null only
     * through setPoint(null).
     */
    public AppPointEntity getPoint() {
        return point;
    }

    public MusicEditorUserEntity getUser() {
        return user;
    }

    public int getVideoPoint() {
        return videoPoint;
    }

    public void setPoint(AppPointEntity point) {
        this.point = point;
    }

    public void setUser(MusicEditorUserEntity user) {
        this.user = user;
    }

    public void setVideoPoint(int videoPoint) {
        this.videoPoint = videoPoint;
    }
}
