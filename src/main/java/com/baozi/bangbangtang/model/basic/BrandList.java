/*
 * Wraps a single Brand list; the class is not Serializable.
 */
package com.baozi.bangbangtang.model.basic;

import java.util.List;

/**
*品牌列表
*/
public class BrandList {

  public List<Brand> brandList;
}
