package com.baozi.bangbangtang.model.basic;

import java.io.Serializable;
import java.util.List;

/**
 * commentNum and likedNum are separate from commentList and likedUser; nothing here keeps them in
 * step.
 */
public class LookDetail extends Look implements Serializable{

  public String iosOpen;

  public List<Item> itemList;

  public List<User> likedUser;

  public List<Comment> commentList;

  public List<MsgPoint> pointList;

  public List<Brand> brandList;

  public Comment lookDesc;

  public int commentNum;

  public int likedNum;

  public int likedRelation;

  public String shareUrl;
}
