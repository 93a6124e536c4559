/*
 * Subclass of the sell-item screen that, for a clicked item with a non-null itemId, opens
 * BBTSellItemActivity with that id and custom enter and exit animations.
 */
package com.baozi.bangbangtang.mall.sellitem;

import android.content.Intent;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.model.basic.Item;

public class BBTSellItem1Activity extends BBTSellItemActivity {

    @Override
    public void onItemClick(Item item) {
        if (item != null) {
            if (item.itemId != null) {
                Intent intent = new Intent(BBTSellItem1Activity.this, BBTSellItemActivity.class);
                // REORDER_TO_FRONT brings an existing BBTSellItemActivity in the task forward
                // instead of stacking another one.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("itemId", item.itemId);
                startActivity(intent);

                overridePendingTransition(R.anim.activity_new, R.anim.activity_new_exit);
            }
        }
    }
}
