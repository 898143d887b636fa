/*
 * Stand-in for the channel SDK's role report (com.pgame.sdkall).
 */
package com.pgame.sdkall.entity;

public class RoleInfos {
    private int infoType;
    private String roleId, roleName, roleLevel, serverId, serverName, createRoleTime, roleUpLevelTime, partyName, vip,
            balance, fightPower;

    public int getInfoType() {
        return infoType;
    }

    public void setInfoType(int infoType) {
        this.infoType = infoType;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setCreateRoleTime(String createRoleTime) {
        this.createRoleTime = createRoleTime;
    }

    public void setRoleUpLevelTime(String roleUpLevelTime) {
        this.roleUpLevelTime = roleUpLevelTime;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setFightPower(String fightPower) {
        this.fightPower = fightPower;
    }

    @Override
    public String toString() {
        return "type " + infoType + ": role " + roleId + " " + roleName + " level " + roleLevel + " on server " + serverId;
    }
}
