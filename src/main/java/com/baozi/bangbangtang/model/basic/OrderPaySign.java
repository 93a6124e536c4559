/*
 * Bundles an alipaySign string, a finishPayUri and a WxAppPaySign.
 */
package com.baozi.bangbangtang.model.basic;

import com.baozi.bangbangtang.model.WxAppPaySign;

public class OrderPaySign {
	public String alipaySign;
	public String finishPayUri;
	public WxAppPaySign wxapppaySign;
}
