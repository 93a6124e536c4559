package com.baozi.bangbangtang.model;

import java.io.Serializable;
import java.util.List;

/**
 * Course data
 */
public class PostCourseData  implements Serializable {
    /**
     * activityTag
     */
    public String activityTag;

    /**
     * activityId
     */
    public String flagId;

    /**
     * talkTagList
     */
    public List<String> talkTagList;

    /**
     * 教程标题
     */
    public String title;

    /**
     * 适用人群
     */
    public String tip;

    /**
     * 教程简介
     */
    public String courseDesc;


    /**
     * 教程封面图fkey
     */
    public String coverFkey;

    /**
     * 教程封面图path
     */
    public String coverPicPath;

    /**
     * 所需材料
     */
    public List<CourseTool> toolList;

    /**
     * 步骤
     */
    public List<CourseStepParam> stepList;
}
