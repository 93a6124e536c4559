/*
 * Serializable review post: id, description, media list, sender and an integer creation time.
 */
package com.baozi.bangbangtang.model.basic;

import java.io.Serializable;
import java.util.List;

public class ReviewLook implements Serializable {
    public String reviewLookId;

    public String reviewLookDesc;

    public List<MediaItem> mediaList;

    public User sender;

    public int createTime;
}
