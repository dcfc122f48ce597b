/*
 * Plain holder for one saved login-history row, filled by DbHelper.getAllUser.
 */
package com.sdk.leoapplication.util.sql;

/**
 * 历史登录账号
 */
public class UserData {
    public String username;
    public String password;
    public String token;
    public String uid;
}
