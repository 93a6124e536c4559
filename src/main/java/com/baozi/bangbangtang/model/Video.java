/*
 * Serializable holder of a video URL, a picture URL and the float w2hRatio.
 */
package com.baozi.bangbangtang.model;

import java.io.Serializable;

public class Video implements Serializable {

    public String videoUrl;

    public String picUrl;

    public float w2hRatio;
}
