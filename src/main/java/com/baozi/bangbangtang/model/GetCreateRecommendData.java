/*
 * Result of creating a recommendation: id, sender, share texts, addScore and its message, an
 * isVideo flag, the Item and a describe string.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.Item;
import com.baozi.bangbangtang.model.basic.User;

import java.io.Serializable;

public class GetCreateRecommendData implements Serializable{
    public String recommendId;
    public User sender;
    public String shareUrl;
    public String shareOnSuccess;
    public int addScore;
    public String addScoreMsg;
    public boolean isVideo;
    public Item item;
    public String describe;
}
