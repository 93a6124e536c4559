/*
 * Holds only an albumId string; it is not Serializable.
 */
package com.baozi.bangbangtang.model.basic;

public class Album {

  public String albumId;
}
