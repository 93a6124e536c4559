/*
 * Holds an int releaseType next to four content fields: multi look, video look, course and review
 * look. This class does not tie the type value to which of those fields is set.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.ReviewLook;

import java.io.Serializable;

public class ReleaseObject implements Serializable {
    /**
     * releaseType
     */
    public int releaseType;

    /**
     * multi
     */
    public MultiLook multiLook;

    /**
     * video
     */
    public VideoLook videoLook;

    /**
     * course
     */
    public Course course;

    /**
     * goodReviewing
     */
    public ReviewLook reviewLook;
}
