/*
 * Serializable wrapper around a single list of strings, sugList, which is null until set.
 */
package com.baozi.bangbangtang.model;

import java.io.Serializable;
import java.util.List;

public class SugData implements Serializable {
	public List<String> sugList;

}
