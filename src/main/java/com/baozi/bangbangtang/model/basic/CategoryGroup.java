/*
 * Pairs one Category with a subCategory list of Category.
 */
package com.baozi.bangbangtang.model.basic;

import java.util.List;

/**
*分类分组
*/
public class CategoryGroup {

  public Category category;

  public List<Category> subCategory;
}
