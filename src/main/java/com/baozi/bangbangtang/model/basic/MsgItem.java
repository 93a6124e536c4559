/*
 * One message entry: msgId, the ints msgType and msgTime, then sixteen payload slots, made of a
 * like slot and a comment slot for each of seven content kinds plus follow and sysNotice. Each
 * slot has its own type, and any slot never assigned stays null.
 */
package com.baozi.bangbangtang.model.basic;

import com.baozi.bangbangtang.model.CourseCommentMsg;
import com.baozi.bangbangtang.model.CourseLikeMsg;
import com.baozi.bangbangtang.model.FollowMsg;
import com.baozi.bangbangtang.model.ItemBoxCommentMsg;
import com.baozi.bangbangtang.model.ItemBoxLikeMsg;
import com.baozi.bangbangtang.model.ItemRecommendCommentMsg;
import com.baozi.bangbangtang.model.ItemRecommendLikeMsg;
import com.baozi.bangbangtang.model.MultiLookCommentMsg;
import com.baozi.bangbangtang.model.MultiLookLikeMsg;
import com.baozi.bangbangtang.model.VideoLookCommentMsg;
import com.baozi.bangbangtang.model.VideoLookLikeMsg;

public class MsgItem {
  public String msgId;

  public int msgType;

  /**
   * The look and item-recommend pairs come first; follow and sysNotice sit between them and the
   * remaining pairs.
   */
  public LookLikeMsg lookLike;

  public LookCommentMsg lookComment;

  public ItemRecommendLikeMsg itemRecommendLike;

  public ItemRecommendCommentMsg itemRecommendComment;

  public FollowMsg follow;

  public SysNoticeMsg sysNotice;

  public int msgTime;

  public ReviewLookLikeMsg reviewLookLike;

  public ReviewLookCommentMsg reviewLookComment;

  public MultiLookLikeMsg multiLookLike;

  public MultiLookCommentMsg multiLookComment;

  public VideoLookLikeMsg videoLookLike;

  public VideoLookCommentMsg videoLookComment;

  public CourseLikeMsg courseLike;

  public CourseCommentMsg courseComment;

  public ItemBoxLikeMsg itemBoxLike;

  public ItemBoxCommentMsg itemBoxComment;
}
