/*
 * Eager singleton over a native string transform; the static block loads the library during class
 * initialization, before getInstance can return.
 */
package com.baozi.bangbangtang.util;

/****
 * 
 * URL 编码，由本地库 EncodeJNI 实现
 *
 */
public class BBTEncodeUtil {
	
	private static BBTEncodeUtil instance = new BBTEncodeUtil();
	
	public static BBTEncodeUtil getInstance() {
		return instance;
	}
	
	static {
		System.loadLibrary("EncodeJNI");
	}
	
	public native String getURLEncodeString(String url);
}
