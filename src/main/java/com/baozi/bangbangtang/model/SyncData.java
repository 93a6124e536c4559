/*
 * Groups the huanxinId and password strings, a forcedLogin flag, update type, notice, resource URL
 * and picture, and an AppConfig. Neither this class nor AppConfig implements Serializable.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.Pic;

public class SyncData {
  public String huanxinId;
  public String password;
  public boolean forcedLogin;

  public int updateType;
  public String updateNotice;

  public String resourceUrl;

  public Pic updatePic;

  public AppConfig appConfig;
  
  /**
   * Static nested, so it can be built without an enclosing SyncData; icon URLs come as select and
   * normal pairs for the feed, category, mall and user tabs.
   */
  public static class AppConfig {
    public String feedTabSelectIcon;
    public String feedTabNormalIcon;

    public String categoryTabSelectIcon;
    public String categoryTabNormalIcon;
    
    public String mallTabSelectIcon;
    public String mallTabNormalIcon;

    public String userTabSelectIcon;
    public String userTabNormalIcon;

    public String focusTab;

    public Pic androidSplash;
    public Pic splash;
    public Pic splash4;
    public Pic splash6;

    public int offTime;
  }
}
