/*
 * Pairs a UserRelation list with an isEnd flag; it is not Serializable.
 */
package com.baozi.bangbangtang.model.basic;

import java.util.List;

public class FollowListData {
	public boolean isEnd;
	public List<UserRelation> userList;
}
