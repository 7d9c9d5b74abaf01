/*
 * Holds one separation job as the app sees it: a uid, a creation time, the point ID and type
 * charged for it, the audio file's MusicEntity and a WebSeparateEntity task record. Nothing is
 * computed here; fields stay null or zero until set.
 */
package www.imxiaoyu.com.musiceditor.core.http.entity;

import com.syvivel.tool.media.entity.MusicEntity;

import www.imxiaoyu.com.musiceditor.core.emun.PointTypeEnum;

public class AppSeparateEntity {

    private String uid;                 //唯一ID
    private int createTime;             //创建时间
    /**
     * Integer, so it stays null until a point record is assigned, while pointType always has a
     * value.
     */
    private Integer pointId; // 积分ID
    private int pointType;   // 积分类型
    private MusicEntity musicEntity;    //音频文件的信息
    private WebSeparateEntity webSeparateEntity;

    public AppSeparateEntity(){
        // New records default to the VIDEO point type; callers override it with setPointType.
        pointType = PointTypeEnum.VIDEO.getType();
    }

    public int getCreateTime() {
        return createTime;
    }

    public MusicEntity getMusicEntity() {
        return musicEntity;
    }

    public Integer getPointId() {
        return pointId;
    }

    public int getPointType() {
        return pointType;
    }

    public String getUid() {
        return uid;
    }

    public WebSeparateEntity getWebSeparateEntity() {
        return webSeparateEntity;
    }

    public void setCreateTime(int createTime) {
        this.createTime = createTime;
    }

    public void setMusicEntity(MusicEntity musicEntity) {
        this.musicEntity = musicEntity;
    }

    public void setPointId(Integer pointId) {
        this.pointId = pointId;
    }

    public void setPointType(int pointType) {
        this.pointType = pointType;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setWebSeparateEntity(WebSeparateEntity webSeparateEntity) {
        this.webSeparateEntity = webSeparateEntity;
    }
}
