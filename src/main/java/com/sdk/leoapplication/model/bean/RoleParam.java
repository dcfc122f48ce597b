/*
 * Holds a role's id and level as strings; EventController sends them as role_id and role_level
 * when a role is given.
 */
package com.sdk.leoapplication.model.bean;

public class RoleParam {
    private String roleId;
    private String roleLevel;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }
}
