/*
 * Extends VideoLook with comments, liked users, counts, a flag state and a share URL. Listing
 * Serializable again adds nothing, since VideoLook already implements it.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.Comment;
import com.baozi.bangbangtang.model.basic.User;

import java.io.Serializable;
import java.util.List;

public class VideoLookDetail extends VideoLook implements Serializable {

    public String iosOpen;

    public List<Comment> commentList;

    public List<User> likedUser;

    public int commentNum;

    public int likedNum;

    public int likedRelation;

    public boolean isFlaged;

    public int flagNum;

    public String shareUrl;
}
