/*
 * Adds to the base review post the title, pros, cons, a float star rating, tags, like, comment and
 * flag counters, two booleans and a share URL. All fields are public and Serializable.
 */
package com.baozi.bangbangtang.model.basic;

import java.io.Serializable;
import java.util.List;

public class ReviewLookDetail extends ReviewLook implements Serializable {
    public String title;

    public String pros;

    public String cons;

    public float star;

    public List<String> talkTagList;

    public String activityTag;

    public int likedNum;

    public int likedRelation;

    public int commentNum;

    public int flagNum;

    public boolean isFlaged;

    public boolean isUseful;

    public String shareUrl;
}
