/*
 * Holds one points record for a user: a point amount, a pointAll value, a type code, a status
 * code, a validity time, a key, and create and update times as strings. Every setter stores its
 * argument as given, and primitive fields default to 0 until set.
 */
package www.imxiaoyu.com.musiceditor.core.http.entity;

public class PointListEntity {

    private int id;

    private String userId;

    private int point;

    private int pointType;

    /**
     * pointValidityTime is a long, unlike the int point fields; nothing here checks it against the
     * current time.
     */
    private long pointValidityTime;

    private int pointStatus;

    private String pointKey;

    /**
     * createAt and updateAt are kept as strings, so comparing them by time needs them parsed
     * first.
     */
    private String createAt;

    private String updateAt;

    private int pointAll;

    public String getCreateAt() {
        return createAt;
    }

    public int getId() {
        return id;
    }

    public int getPoint() {
        return point;
    }

    public int getPointAll() {
        return pointAll;
    }

    public String getPointKey() {
        return pointKey;
    }

    public int getPointStatus() {
        return pointStatus;
    }

    public int getPointType() {
        return pointType;
    }

    public long getPointValidityTime() {
        return pointValidityTime;
    }

    public String getUpdateAt() {
        return updateAt;
    }

    public String getUserId() {
        return userId;
    }

    public void setCreateAt(String createAt) {
        this.createAt = createAt;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public void setPointAll(int pointAll) {
        this.pointAll = pointAll;
    }

    public void setPointKey(String pointKey) {
        this.pointKey = pointKey;
    }

    public void setPointStatus(int pointStatus) {
        this.pointStatus = pointStatus;
    }

    public void setPointType(int pointType) {
        this.pointType = pointType;
    }

    public void setPointValidityTime(long pointValidityTime) {
        this.pointValidityTime = pointValidityTime;
    }

    public void setUpdateAt(String updateAt) {
        this.updateAt = updateAt;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
