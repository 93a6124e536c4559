/*
 * Extends Look with items, liked users, comments, a MsgPoint list, brands, a description Comment,
 * counts and a share URL. The static parse builds one from a JSONObject through GsonHelper.
 */
package com.baozi.bangbangtang.model.basic;

import com.baozi.bangbangtang.common.GsonHelper;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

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

  /**
   * 解析失败返回null
   */
  public static LookDetail parse(JSONObject json) {
    // Only JsonSyntaxException yields null; a null json throws NullPointerException and other
    // errors propagate.
    try {
      return GsonHelper.fromJson(json.toString(), LookDetail.class);
    } catch (JsonSyntaxException e) {
      return null;
    }
  }
}
