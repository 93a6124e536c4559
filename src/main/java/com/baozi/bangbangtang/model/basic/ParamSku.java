/*
 * A skuId with an int amount; it is not Serializable.
 */
package com.baozi.bangbangtang.model.basic;

public class ParamSku {
  public String skuId;
  public int amount;
}
