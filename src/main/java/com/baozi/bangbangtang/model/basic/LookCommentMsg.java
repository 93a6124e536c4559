/*
 * Pairs a Look with a Comment; MsgItem holds it as lookComment.
 */
package com.baozi.bangbangtang.model.basic;

public class LookCommentMsg {
  public Look look;
  public Comment comment;
  
}
