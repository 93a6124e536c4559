package com.baozi.bangbangtang.model;

import java.io.Serializable;

/**
 * Base form data
 */
public class PostData implements Serializable {
    /**
     * 发布到的类型
     */
    public int dataType;

    /**
     * VideoData
     */
    public PostVideoData videoData;

    /**
     * CourseData
     */
    public PostCourseData courseData;

    /**
     * MulitLookData
     */
    public PostMulitLookData mulitLookData;

    /**
     * GoodItemData
     */
    public PostReviewLook goodItemData;

}
