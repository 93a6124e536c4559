/*
 * Serializable pairing of a relation id and an int relation code with a User.
 */
package com.baozi.bangbangtang.model.basic;

import java.io.Serializable;

public class UserRelation implements Serializable {
    public String relationId;

    public int relation;

    public User user;
}
