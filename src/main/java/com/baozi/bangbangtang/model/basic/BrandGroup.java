/*
 * Names one group and holds its Brand list; it is not Serializable.
 */
package com.baozi.bangbangtang.model.basic;

import java.util.List;

/**
*品牌分组
*/
public class BrandGroup {

  public String groupName;

  public List<Brand> brandGroup;
}
