/*
 * One saved account row, kept as plain fields with getters and setters. The second constructor
 * copies a login result into the row, stamps the current time and fills in the SDK's channel id.
 * Every field is a String, times included, and any field may be null when the no-argument
 * constructor is used.
 */
package com.belnotra.sysdk.entity;

import com.belnotra.sysdk.common.java.SdkConstants;

/**
 * 本地数据库保存的账号信息（一行）
 */
public class UserInfoDaoEntity {

    private String userid;
    private String username;
    private String nickname;
    private String pwd;
    /**
     * Epoch milliseconds as decimal text, not a number, so callers parse it before doing
     * arithmetic on it.
     */
    private String lastLoginTime;
    private String mobile;
    private String token;
    /**
     * Taken from SdkConstants when a row is built from a login, so it reflects the channel at that
     * moment.
     */
    private String channelId;

    public UserInfoDaoEntity() {
    }

    /**
     * Fills the row from the login result; the password is not part of it, callers set it.
     */
    public UserInfoDaoEntity(UserInfo userInfo) {
        // Copies only what UserInfo carries; pwd stays null until a caller sets it.
        this.userid = userInfo.getUid();
        this.username = userInfo.getUsername();
        this.nickname = userInfo.getNick_name();
        this.mobile = userInfo.getMobile();
        this.token = userInfo.getToken();
        // The time the row is built, not the server's login time, so rebuilding a row moves it
        // forward.
        this.lastLoginTime = String.valueOf(System.currentTimeMillis());
        this.channelId = SdkConstants.getChannelId();
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(String lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }
}
