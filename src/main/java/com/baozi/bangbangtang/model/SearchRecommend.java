/*
 * Pairs a title with a list of SearchRecItem entries, both null until set.
 */
package com.baozi.bangbangtang.model;

import java.io.Serializable;
import java.util.List;

public class SearchRecommend implements Serializable {

  /**
   * 热门搜索项
   */
  public List<SearchRecItem> recList;

  /**
   * 热门搜索标题
   */
  public String title;

}
