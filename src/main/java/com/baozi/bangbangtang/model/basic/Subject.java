/*
 * Serializable subject entry: a name, a picture with its w2hRatio, a link, the sending user and a
 * list of items.
 */
package com.baozi.bangbangtang.model.basic;

import java.io.Serializable;
import java.util.List;

public class Subject implements Serializable {
    public String name;

    public String picUrl;

    public float w2hRatio;

    public String uri;

    public User sender;

    public List<Item> itemList;
}
