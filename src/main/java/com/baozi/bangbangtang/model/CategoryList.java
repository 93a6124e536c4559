/*
 * Wraps a single list of CategoryGroup objects, null until assigned.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.CategoryGroup;

import java.util.List;

public class CategoryList {

	public List<CategoryGroup> categoryList;
}
