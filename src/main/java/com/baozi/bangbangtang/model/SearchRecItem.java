/*
 * Holds one suggested search text with a flag that marks it as important.
 */
package com.baozi.bangbangtang.model;

import java.io.Serializable;

public class SearchRecItem implements Serializable {

  /**
   * 推荐搜索的文字
   */
  public String text;

  /**
   * 是否是重要的文字
   */
  public boolean important;
}
