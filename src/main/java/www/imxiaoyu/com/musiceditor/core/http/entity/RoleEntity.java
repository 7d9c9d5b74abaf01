/*
 * Holds one role entry linking a user ID and an app ID to a role name and an integer roleState;
 * roleState reads 0 until set, and the strings stay null.
 */
package www.imxiaoyu.com.musiceditor.core.http.entity;

public class RoleEntity {

    private String userId;

    private String appId;

    private String roleName;

    private int roleState;

    public String getAppId() {
        return appId;
    }

    public String getRoleName() {
        return roleName;
    }

    public int getRoleState() {
        return roleState;
    }

    public String getUserId() {
        return userId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleState(int roleState) {
        this.roleState = roleState;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
