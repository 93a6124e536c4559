/*
 * Serializable look record: id, picture URL, int createTime, sender, w2hRatio and sortId;
 * LookDetail extends it.
 */
package com.baozi.bangbangtang.model.basic;

import java.io.Serializable;

public class Look implements Serializable{
  public String lookId;

  public String picUrl;

  public int createTime;

  public User sender;

  public float w2hRatio;

  public String sortId;
}
