/*
 * Eager singleton giving access to a native uninstall routine; its library loads during class
 * initialization, before any caller can reach the instance.
 */
package com.baozi.bangbangtang.util;

/**
 * 
 * uninstall 由本地库 EncodeJNI 实现
 * 
 * */
public class BBTUninstallManager {
	
	private static BBTUninstallManager instance = new BBTUninstallManager();
	
	public static BBTUninstallManager getInstance() {
		return instance;
	}
	
	public void prepare() {
		
	}
	
	static {
		System.loadLibrary("EncodeJNI");
	}
	
	
	public native void uninstall(String s1,int i,String s2);

}
