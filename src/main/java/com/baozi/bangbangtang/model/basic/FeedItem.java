/*
 * One feed entry with a slot for each content kind: brand, album, item, look, multi, video and
 * review looks, course, item recommendations, subject, talk and item box. The int feedType sits
 * beside these slots, together with isTop, shareUrl and sortId; any slot never assigned stays
 * null.
 */
package com.baozi.bangbangtang.model.basic;

import com.baozi.bangbangtang.model.CourseDetail;
import com.baozi.bangbangtang.model.ItemBoxDetail;
import com.baozi.bangbangtang.model.ItemRecommendDetail;
import com.baozi.bangbangtang.model.MultiLookDetail;
import com.baozi.bangbangtang.model.VideoLookDetail;

import java.io.Serializable;
import java.util.List;

public class FeedItem implements Serializable {
  public BrandDetail brand;

  public Album album;

  public String sortId;

  public Item item;

  public LookDetail look;

  public MultiLookDetail multiLook;

  public VideoLookDetail videoLook;

  public CourseDetail course;

  public ReviewLookDetail reviewLook;

  public ItemRecommendDetail itemRecommend;

  public List<ItemRecommendDetail> itemRecommendGroup;

  public Subject subject;

  public Talk talk;

  public ItemBoxDetail itemBox;

  public boolean isTop;

  public String shareUrl;

  public int feedType;
}
