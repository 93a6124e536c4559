/*
 * Serializable pairing of a review post with one comment.
 */
package com.baozi.bangbangtang.model.basic;

import java.io.Serializable;

public class ReviewLookCommentMsg implements Serializable {
    public ReviewLook reviewLook;

    public Comment comment;
}
