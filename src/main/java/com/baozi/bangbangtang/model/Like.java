/*
 * Holds a list of liking users with a separate likedNum count, plus an addScore number and its
 * message text.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.User;

import java.io.Serializable;
import java.util.List;

public class Like implements Serializable {
    /**
     * 赞列表
     */
    public List<User> userList;

    /**
     * 点赞数
     */
    public int likedNum;

    /**
     * 回流数
     */
    public int addScore;

    /**
     * 回流文案提示
     */
    public String addScoreMsg;
}
