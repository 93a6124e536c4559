package com.baozi.bangbangtang.mall;

import com.baozi.bangbangtang.web.BBTWebViewActivity;

/**
 * 卖衣服Activity
 */
public class BBTSellItemActivity extends BBTWebViewActivity {
}
