/*
 * Holds a list of User objects, and userList stays null until something assigns it.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.User;

import java.io.Serializable;
import java.util.List;

public class GetSearchUserData implements Serializable {
    /**
     * 用户列表
     */
    public List<User> userList;

}
