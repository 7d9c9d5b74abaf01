/*
 * Records one points entry for a user with the pointBefor, point and pointBalance values, a
 * payment type and status, a device ID, a point ID, and create and update times kept as strings.
 * All numeric fields are Integer, so each reads null until set rather than 0.
 */
package www.imxiaoyu.com.musiceditor.core.http.entity;

public class MusicPointFlow {
    private Integer id;

    private String userId;

    private Integer pointBefor;

    private Integer point;

    private Integer pointBalance;

    private Integer payType;

    private String deviceId;
    
    private String createAt;

    private String updateAt;

    private Integer pointId;

    private Integer payStatus;
    
    /**
     * createAt and updateAt are taken as plain strings; no date parsing or format check happens in
     * this class.
     */
    public String getCreateAt() {
        return createAt;
    }


    public String getDeviceId() {
        return deviceId;
    }

    public Integer getId() {
        return id;
    }

    public Integer getPayStatus() {
        return payStatus;
    }

    public Integer getPayType() {
        return payType;
    }

    public Integer getPoint() {
        return point;
    }

    public Integer getPointBalance() {
        return pointBalance;
    }

    public Integer getPointBefor() {
        return pointBefor;
    }

    public Integer getPointId() {
        return pointId;
    }

    public String getUpdateAt() {
        return updateAt;
    }

    public String getUserId() {
        return userId;
    }

    public void setCreateAt(String createAt) {
        this.createAt = createAt ;
    }

    public void setDeviceId(String deviceId) {
        // Only deviceId and userId are trimmed on set; the other string fields are stored as
        // given, and null stays null.
        this.deviceId = deviceId == null ? null : deviceId.trim();
    }

    public void setId(Integer id) {
        this.id = id;
    }


    public void setPayStatus(Integer payStatus) {
        this.payStatus = payStatus;
    }

    public void setPayType(Integer payType) {
        this.payType = payType;
    }

    public void setPoint(Integer point) {
        this.point = point;
    }

    public void setPointBalance(Integer pointBalance) {
        this.pointBalance = pointBalance;
    }

    public void setPointBefor(Integer pointBefor) {
        this.pointBefor = pointBefor;
    }

    public void setPointId(Integer pointId) {
        this.pointId = pointId;
    }

    public void setUpdateAt(String updateAt) {
        this.updateAt  = updateAt;
    }

    public void setUserId(String userId) {
        this.userId = userId == null ? null : userId.trim();
    }
}
