/*
 * Serializable holder of a share message text and a login flag.
 */
package com.baozi.bangbangtang.model;

import java.io.Serializable;

public class SharePicBackData implements Serializable{
	public String shareMsg;
	public boolean isLogin;
}
