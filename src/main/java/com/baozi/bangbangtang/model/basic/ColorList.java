/*
 * Wraps a single Color list; it is not Serializable.
 */
package com.baozi.bangbangtang.model.basic;

import java.util.List;

/**
*颜色列表
*/
public class ColorList {

  public List<Color> colorList;
}
