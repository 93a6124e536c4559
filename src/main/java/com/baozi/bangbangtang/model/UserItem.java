/*
 * Pairs one UserItemDetail, held in the field item, with related Look and Item lists and the
 * boolean isRelatedItemEnd; it is not Serializable.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.Item;
import com.baozi.bangbangtang.model.basic.Look;
import com.baozi.bangbangtang.model.basic.UserItemDetail;

import java.util.List;

public class UserItem {

    public List<Look> relatedLookList;

    public List<Item> relatedItemList;

    public boolean isRelatedItemEnd;

    public UserItemDetail item;
}
