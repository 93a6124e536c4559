/*
 * A page of Comment entries with isEnd, false unless set.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.Comment;

import java.util.List;

public class GetLookPrevComment {
    public boolean isEnd;
    public List<Comment> commentList;
}
