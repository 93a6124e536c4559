/*
 * Holds content text with a Look and a User; MsgItem stores it as lookLike.
 */
package com.baozi.bangbangtang.model.basic;

public class LookLikeMsg {
  public String content;
  public Look look;
  public User user;
}
