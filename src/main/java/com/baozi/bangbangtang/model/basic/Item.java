/*
 * Serializable product record: id, name, picture, the four floats predictPrice, discount,
 * originPrice and sellPrice, a Brand, a level-two Category, sort and color ids, activity name and
 * pictures, and an int itemType.
 */
package com.baozi.bangbangtang.model.basic;

import java.io.Serializable;
import java.util.List;

public class Item implements Serializable{
  public String itemId;

  public String name;

  public String picUrl;

  public float predictPrice;

  public float discount;

  public float originPrice;

  public float sellPrice;

  public Brand brand;

  public Category categoryL2;

  public String sortId;

  public String colorId;

  public String activityName;

  public Pic activityPic;

  public List<Pic> activityPicList;
  
  public int itemType;
}
