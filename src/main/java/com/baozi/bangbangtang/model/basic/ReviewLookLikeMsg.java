/*
 * Serializable record of a user's like on a review post, with text content.
 */
package com.baozi.bangbangtang.model.basic;

import java.io.Serializable;

public class ReviewLookLikeMsg implements Serializable {
    public String content;

    public ReviewLook reviewLook;

    public User user;
}
