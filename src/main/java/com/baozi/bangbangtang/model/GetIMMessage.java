/*
 * Plain holder of three strings: nickName, faceUrl and msgInfo.
 */
package com.baozi.bangbangtang.model;

public class GetIMMessage{
public String nickName;

public String faceUrl;

public String msgInfo;
}
