/*
 * Pairs one Course with one Comment; both stay null until assigned.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.Comment;

import java.io.Serializable;

public class CourseCommentMsg implements Serializable {

    public Course course;

    public Comment comment;

}
