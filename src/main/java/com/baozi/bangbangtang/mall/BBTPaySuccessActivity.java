/*
 * Payment-success web page. Both its action-bar back button and the system back key return to the
 * existing BBTOrderConfirmActivity with FINISH_CONFIRM_EXTRA set, then close this page.
 */
package com.baozi.bangbangtang.mall;

import android.content.Intent;
import android.view.View;

import com.baozi.bangbangtang.cart.BBTOrderConfirmActivity;
import com.baozi.bangbangtang.web.BBTWebViewActivity;

public class BBTPaySuccessActivity extends BBTWebViewActivity {

    @Override
    public void onResume() {
        super.onResume();
        // Set after super.onResume, so on every resume this listener replaces any back listener
        // the base class installed.
        actionBar.setBackButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BBTPaySuccessActivity.this, BBTOrderConfirmActivity.class);
                intent.putExtra(BBTOrderConfirmActivity.FINISH_CONFIRM_EXTRA, true);
                // With CLEAR_TOP and SINGLE_TOP, if the order confirm screen is already in the
                // task, the activities above it are cleared and it receives this intent through
                // onNewIntent instead of being recreated.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                BBTPaySuccessActivity.this.finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the default back handling is replaced by the same
        // route as the action-bar back button.
        Intent intent = new Intent(BBTPaySuccessActivity.this, BBTOrderConfirmActivity.class);
        intent.putExtra(BBTOrderConfirmActivity.FINISH_CONFIRM_EXTRA, true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}
