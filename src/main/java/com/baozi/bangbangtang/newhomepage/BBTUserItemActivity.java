/*
 * Pop-up screen that lists the detail rows of one MsgPoint over a blurred background. onCreate
 * reads the point from the intent extras under DATA_MSG_POINT and adds one PointDetailView per KV
 * entry in msgDetail, in list order. A link tapped in a row is routed through VcRouter. Tapping
 * the main layout or pressing back closes the screen with the pop-up exit animation.
 */
package com.baozi.bangbangtang.newhomepage;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.main.BaseActivity;
import com.baozi.bangbangtang.model.basic.KV;
import com.baozi.bangbangtang.model.basic.MsgPoint;
import com.baozi.bangbangtang.thirdparty.qclCopy.BlurBehind;
import com.baozi.bangbangtang.web.VcRouter;

public class BBTUserItemActivity extends BaseActivity {
    public static final String DATA_MSG_POINT = "DATA_MSG_POINT";
    private LinearLayout mainLayout;
    private MsgPoint msgPoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BlurBehind.getInstance().withAlpha(50).withFilterColor(Color.parseColor("#000000")).setBackground(this);
        setContentView(R.layout.activity_user_item);

        // With no extras or no point under the key, msgPoint stays null and only the empty main
        // layout is shown.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            msgPoint = (MsgPoint) bundle.getSerializable(DATA_MSG_POINT);
        }

        mainLayout = (LinearLayout)findViewById(R.id.bbt_user_item_main_layout);
        mainLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                finish();
                // Calling this right after finish makes the close use the pop-up animation pair.
                overridePendingTransition(R.anim.activity_popup, R.anim.activity_popup_exit);
            }
        });

        if (msgPoint != null && msgPoint.msgDetail != null){
            for (KV kv : msgPoint.msgDetail){
                 PointDetailView detailView = new PointDetailView(this);
                 detailView.setData(kv);
                 // Each row opens its link in the context of this activity.
                 detailView.setListener(new PointDetailView.OnPointClickListener() {
                     @Override
                     public void onUriClick(String url) {
                         VcRouter.routeUrl(url, BBTUserItemActivity.this);
                     }
                 });
                 mainLayout.addView(detailView);
            }
        }
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back uses the same close animation as a tap on the layout.
        overridePendingTransition(R.anim.activity_popup, R.anim.activity_popup_exit);
    }
}
