/*
 * Models an item box with an id, name, cover, int creation time, int release state, a Comment as
 * its description, its items and the sending user. itemNum is stored apart from itemList, so this
 * class does not keep the count equal to the list size.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.Comment;
import com.baozi.bangbangtang.model.basic.Item;
import com.baozi.bangbangtang.model.basic.User;

import java.io.Serializable;
import java.util.List;

public class ItemBox implements Serializable {
    /**
     * 装备搭配id
     */
    public String boxId;

    /**
     * 装备搭配名称
     */
    public String boxName;

    /**
     * 装备搭配封面
     */
    public String cover;

    /**
     * 创建时间
     */
    public int createTime;

    /**
     * 发布状态
     */
    public int isRelease;

    /**
     * 描述
     */
    public Comment describe;

    /**
     * 单品列表
     */
    public List<Item> itemList;

    /**
     * 单品数量
     */
    public int itemNum;

    /**
     * 用户信息
     */
    public User sender;
}
