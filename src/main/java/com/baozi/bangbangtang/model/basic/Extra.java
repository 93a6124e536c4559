/*
 * Holds just lastMsgId; UserCenterData embeds it as extra.
 */
package com.baozi.bangbangtang.model.basic;

public class Extra {
  public String lastMsgId;
}
