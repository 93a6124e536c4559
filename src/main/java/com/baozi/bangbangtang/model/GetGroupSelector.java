/*
 * Serializable wrapper for a list of SelectorGroup objects, null until assigned.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.SelectorGroup;

import java.io.Serializable;
import java.util.List;

public class GetGroupSelector implements Serializable {
	public List<SelectorGroup> selectorGroupList;
}
