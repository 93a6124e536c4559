/*
 * Serializable media entry: picture, thumbnail and video URLs, an int mediaType and w2hRatio.
 */
package com.baozi.bangbangtang.model.basic;

import java.io.Serializable;

public class MediaItem implements Serializable{
	public String picUrl;
	public String thumbnailUrl;
	public String videoUrl;
	public int mediaType;
	public float w2hRatio;
}
