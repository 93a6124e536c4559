/*
 * Serializable pair of one Item and one User, both null until set.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.Item;
import com.baozi.bangbangtang.model.basic.User;

import java.io.Serializable;

public class GetMultiLookItemData implements Serializable {
    public Item item;
    public User user;
}
