/*
 * Shows an overlay on a blurred, darkened copy of the previous screen and clears the first-create
 * flag in SettingsStore as soon as it opens. A tap on the overlay or the back key closes it with
 * the same exit animation.
 */
package com.baozi.bangbangtang.newhomepage;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.common.SettingsStore;
import com.baozi.bangbangtang.main.BaseActivity;
import com.baozi.bangbangtang.thirdparty.qclCopy.BlurBehind;

public class BBTFirstFlagActivity extends BaseActivity {


    private String flagTitle;
    private String flagText;
    private int flagIndex;
    private TextView flagView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The blur background is applied before setContentView, with alpha 50 and a black filter.
        BlurBehind.getInstance()
                .withAlpha(50)
                .withFilterColor(Color.parseColor("#000000"))
                .setBackground(this);

        setContentView(R.layout.activity_first_flag);

        Bundle bundle = getIntent().getExtras();

        // Cleared on creation, not on dismissal, so leaving by any route still counts as shown.
        SettingsStore.getInstance().setFirstCreateFlags(false);

        findViewById(R.id.bbt_first_flag_layout).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                BBTFirstFlagActivity.this.finish();
                BBTFirstFlagActivity.this.overridePendingTransition(R.anim.activity_first_flag,R.anim.activity_first_flag_exit);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The same animation pair as the tap path is applied after the default back handling
        // finishes the activity.
        super.onBackPressed();
        this.overridePendingTransition(R.anim.activity_first_flag,R.anim.activity_first_flag_exit);
    }

}
