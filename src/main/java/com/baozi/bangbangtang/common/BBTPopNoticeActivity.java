/*
 * A notice activity that shows one picture passed in the intent as the serializable "pic" extra.
 * It finishes at once when the extra is missing or has no picture URL. Otherwise it loads the
 * image with the universal image loader using memory and disk options, and sizes its height from
 * the screen width. The close button and a tap on the image both call PopNoticeManager.resetNotice
 * and finish with a fade; a tap first routes the picture's uri through VcRouter.
 */
package com.baozi.bangbangtang.common;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.main.BaseActivity;
import com.baozi.bangbangtang.model.basic.Pic;
import com.baozi.bangbangtang.util.BBTUtil;
import com.baozi.bangbangtang.util.PopNoticeManager;
import com.baozi.bangbangtang.web.VcRouter;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 首页弹框
 */
public class BBTPopNoticeActivity extends BaseActivity {

    private Pic popPic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_pop_notice);

        ImageView closeView = (ImageView) findViewById(R.id.bbt_pop_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The notice is reset before finishing on both exits, closing and tapping, so both
                // leave PopNoticeManager in the same state.
                PopNoticeManager.getInstance().resetNotice();
                finish();
                // This must be called right after finish so the exit uses the platform fade
                // animations instead of the default transition.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        ImageView imageView = (ImageView) findViewById(R.id.bbt_pop_image);

        if(getIntent().getSerializableExtra("pic") != null){
            popPic = (Pic) getIntent().getSerializableExtra("pic");

            if(TextUtils.isEmpty(popPic.picUrl)){
                finish();
            }else {
                // The image loads asynchronously. The height set below applies to the view
                // immediately, so the space is reserved before the bitmap arrives.
                ImageLoader.getInstance().displayImage(popPic.picUrl, imageView, BBTUtil.getMemoryAndDiskOptions());

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                int width= getResources().getDisplayMetrics().widthPixels;
                float w2h= popPic.w2hRatio;

                // The height is the screen width divided by w2hRatio. For example, 1080 px /
                // 1.5 = 720 px.
                layoutParams.height= (int) (width / w2h);
                imageView.setLayoutParams(layoutParams);
            }
        }else {
            finish();
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VcRouter.routeUrl(popPic.uri, BBTPopNoticeActivity.this);
                PopNoticeManager.getInstance().resetNotice();
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

    }
}
