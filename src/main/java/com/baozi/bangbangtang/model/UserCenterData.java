/*
 * Gathers a visited UserDetail, order, like, look and coupon lists each paired with an end flag,
 * three message counts, pictures and text fields. The static parse builds an instance from an
 * org.json JSONObject by way of its string form.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.common.GsonHelper;
import com.baozi.bangbangtang.model.basic.Coupon;
import com.baozi.bangbangtang.model.basic.Extra;
import com.baozi.bangbangtang.model.basic.LookDetail;
import com.baozi.bangbangtang.model.basic.OrderDetail;
import com.baozi.bangbangtang.model.basic.Pic;
import com.baozi.bangbangtang.model.basic.StoreItem;
import com.baozi.bangbangtang.model.basic.TextStruct;
import com.baozi.bangbangtang.model.basic.UserDetail;
import com.google.gson.JsonSyntaxException;

import java.util.List;

import org.json.JSONObject;

public class UserCenterData {
  public UserDetail visitUser;

  public boolean isOrderListEnd;
  public boolean isLikeListEnd;
  public boolean isLookListEnd;

  public int relation;

  public List<OrderDetail> orderList;
  public List<StoreItem> likeList;
  public List<LookDetail> lookList;

  public Pic bbtExplainPic;
  public Pic inviteFriendsPic;

  public List<Coupon> couponList;
  public boolean isCouponListEnd;

  public int noticeMsgNum;
  public int likeMsgNum;
  public int commentMsgNum;

  public Extra extra;

  public List<TextStruct> bonbonTextStruct;
  public String askUrl;
  public String bonbonTown;


  /**
   * 解析失败返回null
   */
  public static UserCenterData parse(JSONObject json) {
    // Only JsonSyntaxException is turned into null; anything else fromJson throws propagates, and
    // a null json throws NullPointerException at json.toString().
    try {
      return GsonHelper.fromJson(json.toString(), UserCenterData.class);
    } catch (JsonSyntaxException e) {
      return null;
    }
  }
}
