/*
 * Holds the User involved and a content string.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.User;

import java.io.Serializable;

public class FollowMsg implements Serializable{

    public User user;

    public String content;
}
