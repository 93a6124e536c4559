/*
 * Holds login results as plain fields: user id, access token, a new-user flag, a chat id and a
 * password. It is not Serializable.
 */
package com.baozi.bangbangtang.model;

public class LoginData {
    /**
     * 用户id
     */
    public String userId;

    /**
     * accessToken
     */
    public String accessToken;

    /**
     * 是否首次登陆
     */
    public boolean isNew;

    /**
     * 环信ID
     */
    public String huanxinId;

    /**
     * 登陆密码
     */
    public String password;
}
