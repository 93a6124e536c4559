/*
 * Counts messages by kind in seven int fields, each 0 by default. The class holds no total, so a
 * caller has to add the fields itself.
 */
package com.baozi.bangbangtang.model;

import java.io.Serializable;

public class MsgNum implements Serializable {

  /**
   * 评论消息的数量
   */
  public int commentMsgNum;

  /**
   * 点赞消息的数量
   */
  public int likeMsgNum;

  /**
   * 关注消息的数量
   */
  public int followMsgNum;

  /**
   * 订单消息的数量
   */
  public int orderMsgNum;

  /**
   * 优惠券消息的数量
   */
  public int couponMsgNum;

  /**
   * 通知消息的数量
   */
  public int noticeMsgNum;

  /**
   * 精彩活动消息的数量
   */
  public int mallHomeMsgNum;
}
