/*
 * Extends UserDetail with a single int birthday field.
 */
package com.baozi.bangbangtang.model.basic;

import java.io.Serializable;

public class GetUser extends UserDetail implements Serializable{

  public int birthday;

}
