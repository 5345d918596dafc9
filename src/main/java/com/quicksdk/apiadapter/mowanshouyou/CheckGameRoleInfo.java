package com.quicksdk.apiadapter.mowanshouyou;

import com.quicksdk.entity.GameRoleInfo;

/**
 * Keeps the last role info the host passed in (setGameRoleInfo / pay), so the adapters can read
 * its values later. Before any role info is set every getter returns "".
 */
public class CheckGameRoleInfo {

    /**
     * Static, so every adapter reads the same info for the life of the process. The latest set
     * wins, and setting null brings back "" from every getter.
     */
    private static GameRoleInfo gameRoleInfo;

    public static void setGameRoleInfo(GameRoleInfo info) {
        gameRoleInfo = info;
    }

    public static String getServerID() {
        return gameRoleInfo == null ? "" : gameRoleInfo.getServerID();
    }

    public static String getServerName() {
        return gameRoleInfo == null ? "" : gameRoleInfo.getServerName();
    }

    public static String getGameRoleID() {
        return gameRoleInfo == null ? "" : gameRoleInfo.getGameRoleID();
    }

    public static String getGameRoleName() {
        return gameRoleInfo == null ? "" : gameRoleInfo.getGameRoleName();
    }

    public static String getGameBalance() {
        // This getter's name differs from the GameRoleInfo field it reads, getGameRoleBalance.
        return gameRoleInfo == null ? "" : gameRoleInfo.getGameRoleBalance();
    }

    public static String getGameRoleLevel() {
        return gameRoleInfo == null ? "" : gameRoleInfo.getGameRoleLevel();
    }

    public static String getVipLevel() {
        return gameRoleInfo == null ? "" : gameRoleInfo.getVipLevel();
    }

    public static String getRoleCreateTime() {
        return gameRoleInfo == null ? "" : gameRoleInfo.getRoleCreateTime();
    }
}
