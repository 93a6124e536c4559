/*
 * Serializable picture: name, URL, float w2hRatio and uri.
 */
package com.baozi.bangbangtang.model.basic;

import java.io.Serializable;

public class Pic implements Serializable{
  public String picName;
  public String picUrl;
  public float w2hRatio;
  public String uri;
}
