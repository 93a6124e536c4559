/*
 * Holds a User, a content string and the Course involved.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.User;

import java.io.Serializable;

public class CourseLikeMsg  implements Serializable{

    public User user;

    public String content;

    public Course course;
}
