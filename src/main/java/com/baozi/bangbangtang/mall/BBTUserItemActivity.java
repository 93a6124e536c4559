/*
 * Adds nothing to BBTWebViewActivity and runs that screen under its own class.
 */
package com.baozi.bangbangtang.mall;

import com.baozi.bangbangtang.web.BBTWebViewActivity;

public class BBTUserItemActivity extends BBTWebViewActivity {
}
