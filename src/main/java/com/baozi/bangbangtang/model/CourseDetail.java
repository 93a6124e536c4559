/*
 * Extends Course with a share URL, steps, tools, tips, comments, likes and flag data; because it
 * is a Serializable subclass, Course's fields are serialized as well.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.Comment;
import com.baozi.bangbangtang.model.basic.User;

import java.io.Serializable;
import java.util.List;

public class CourseDetail extends Course implements Serializable{

    public String iosOpen;

    public String shareUrl;

    public List<CourseStepParam> stepList;

    public List<CourseTool> toolList;

    public String tips;

    /**
     * A separate int from commentList, so nothing here ties it to that list's size.
     */
    public int commentNum;

    public List<Comment> commentList;

    public int likedNum;

    public List<User> likedUser;

    public int likedRelation;

    public int flagNum;

    public boolean isFlaged;
}
