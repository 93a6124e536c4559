/*
 * Serializable wrapper for a list of SearchRecommend groups.
 */
package com.baozi.bangbangtang.model;

import java.io.Serializable;
import java.util.List;

public class EnterSearchData implements Serializable{

	public List<SearchRecommend> recommendListGroup;

}
