/*
 * One step, made of fkey, picture path and step description strings.
 */
package com.baozi.bangbangtang.model;

import java.io.Serializable;

public class CourseStepParam  implements Serializable{

    public String fkey;

    public String picPath;

    public String stepDesc;
}
