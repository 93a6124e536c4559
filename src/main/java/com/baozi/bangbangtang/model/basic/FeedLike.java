/*
 * Holds a liked count, a User list, and an addScore with its message.
 */
package com.baozi.bangbangtang.model.basic;

import java.util.List;

public class FeedLike {

  public int likedNum;

  public List<User> userList;

  public int addScore;

  public String addScoreMsg;
}
