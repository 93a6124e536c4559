/*
 * Serializable badge record: int id, name, description, icon URL, a badgeStat flag and a uri.
 */
package com.baozi.bangbangtang.model.basic;

import java.io.Serializable;

public class Badge implements Serializable{
  public int badgeId;
  public String name;
  public String describe;
  public String iconUrl;
  public boolean badgeStat;
  public String uri;
}
