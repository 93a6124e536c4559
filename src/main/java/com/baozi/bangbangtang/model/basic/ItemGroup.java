/*
 * Pairs a banner Pic list with an Item list and a uri.
 */
package com.baozi.bangbangtang.model.basic;

import java.util.List;

public class ItemGroup {
  public List<Pic> banner;

  public List<Item> itemList;

  public String uri;
}
