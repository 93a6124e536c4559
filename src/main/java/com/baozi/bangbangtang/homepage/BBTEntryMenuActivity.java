/*
 * Shows a blurred, translucent menu on top of the previous screen with three choices. The "new"
 * and "have" options first run the blur helper's execute step. When it reports completion, they
 * open the item-box guide or the unreleased item-box list and close this menu. Cancel and the back
 * key close the menu at once with the popup animation pair. The blurred background is applied
 * before the layout is inflated, and all listeners are attached once in onCreate.
 */
package com.baozi.bangbangtang.homepage;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.main.BaseActivity;
import com.baozi.bangbangtang.thirdparty.qclCopy.BlurBehind;
import com.baozi.bangbangtang.thirdparty.qclCopy.OnBlurCompleteListener;

/*
 *	Description：BBTEntryMenuActivity类表示橱窗的菜单
 */

public class BBTEntryMenuActivity extends BaseActivity {
    private TextView newButton;
    private TextView haveButton;
    private TextView cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 高斯模糊实现透明Dialog效果
        BlurBehind.getInstance().withAlpha(50).withFilterColor(Color.parseColor("#000000")).setBackground(BBTEntryMenuActivity.this);

        setContentView(R.layout.activity_homepage_itembox_menu);

        // The three views come from the menu layout; all of them must exist there, because each
        // one gets a listener right below.
        newButton = (TextView)findViewById(R.id.bbt_itembox_menu_new);
        haveButton = (TextView)findViewById(R.id.bbt_itembox_menu_have);
        cancelButton = (TextView)findViewById(R.id.bbt_itembox_menu_cancel);

        newButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Navigation waits for the blur helper's completion callback, so the next screen
                // starts and this menu finishes only after execute reports back.
                BlurBehind.getInstance().execute(BBTEntryMenuActivity.this, new OnBlurCompleteListener() {
                    @Override
                    public void onBlurComplete() {
                        Intent intent = new Intent(BBTEntryMenuActivity.this, BBTItemBoxGuideActivity.class);
                        startActivity(intent);
                        finish();
                        // Called after startActivity and finish so the new-screen animation pair
                        // replaces the default transition for this switch.
                        overridePendingTransition(R.anim.activity_new, R.anim.activity_new_exit);
                    }
                });
            }
        });

        haveButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                BlurBehind.getInstance().execute(BBTEntryMenuActivity.this, new OnBlurCompleteListener() {
                    @Override
                    public void onBlurComplete() {
                        // Same flow as the "new" option, but it opens the list of unreleased item
                        // boxes.
                        Intent intent = new Intent(BBTEntryMenuActivity.this, BBTUnReleaseItemBoxListActivity.class);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.activity_new, R.anim.activity_new_exit);
                    }
                });

            }
        });

        // Cancel uses a plain listener instead of the debounced one and skips the blur step,
        // closing straight away with the popup exit animations.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.activity_popup, R.anim.activity_popup_exit);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The transition override comes after super so the back key closes with the same popup
        // animations as cancel.
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_popup, R.anim.activity_popup_exit);
    }
}
