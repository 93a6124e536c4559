/*
 * Shows one image from the "picurl" extra through the image helper; tapping the image closes the
 * screen.
 */
package com.baozi.bangbangtang.homepage;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.main.BaseActivity;
import com.baozi.bangbangtang.util.ImageHelper;

/**
 * Description：BBTImageBoostActivity 类表示查看大图的功能
 */

public class BBTImageBoostActivity extends BaseActivity {
    private ImageView imageView;
    private String imageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_boost);

        Bundle bundle = getIntent().getExtras();
        // When there are no extras or no "picurl" value, imageUrl stays null and no image is
        // loaded.
        if (bundle != null) {
            imageUrl = bundle.getString("picurl");
        }

        imageView = (ImageView)findViewById(R.id.bbt_image_boost_image);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (imageUrl != null) {
            ImageHelper.displayImage(imageUrl, imageView);
        }

    }
}
