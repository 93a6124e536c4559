/*
 * Shows a guide screen over a blurred background, with three choices, a cancel button and a guide
 * image. Each choice runs BlurBehind and, once it completes, opens BBTGuideItemListActivity for a
 * result. The intent carries a "flag" naming the choice and a "genre" of "recommend". When that
 * screen returns RESULT_OK the guide closes as well; cancel closes it directly. Tapping the guide
 * image routes to the URL from ApiUrls.getActivity338Url through VcRouter.
 */
package com.baozi.bangbangtang.homepage;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.main.BaseActivity;
import com.baozi.bangbangtang.thirdparty.qclCopy.BlurBehind;
import com.baozi.bangbangtang.thirdparty.qclCopy.OnBlurCompleteListener;
import com.baozi.bangbangtang.util.ApiUrls;
import com.baozi.bangbangtang.web.VcRouter;

public class BBTItemRecommendGuideActivity extends BaseActivity {
    /**
     * Request code shared by all three item-list launches; onActivityResult reacts only to this
     * code.
     */
    public static final int REQUEST_CODE = 99;

    private ImageView guideImage;

    private LinearLayout likeLayout;
    private LinearLayout buyLayout;
    private LinearLayout cartLayout;
    private TextView cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The background is set before setContentView, using BlurBehind's singleton with alpha 50
        // and the given filter color.
        BlurBehind.getInstance().withAlpha(50).withFilterColor(Color.parseColor("#000000")).setBackground(this);
        setContentView(R.layout.activity_itemrecommend_guide);

        guideImage = (ImageView) findViewById(R.id.bbt_itemrecommend_guide_img);
        guideImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Routes without finishing this screen, so the guide is still there when the user
                // comes back.
                VcRouter.routeUrl(ApiUrls.getActivity338Url(), BBTItemRecommendGuideActivity.this);
            }
        });

        likeLayout = (LinearLayout) findViewById(R.id.bbt_recommend_guide_like_layout);
        likeLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The intent is built inside onBlurComplete, so the list screen starts only after
                // BlurBehind reports completion.
                BlurBehind.getInstance().execute(BBTItemRecommendGuideActivity.this, new OnBlurCompleteListener() {
                    @Override
                    public void onBlurComplete() {
                        Intent intent = new Intent(BBTItemRecommendGuideActivity.this, BBTGuideItemListActivity.class);
                        // The three choices differ only in this flag. All three use REQUEST_CODE,
                        // so the result alone does not tell which choice was made.
                        intent.putExtra("flag", "like");
                        intent.putExtra("genre", "recommend");
                        startActivityForResult(intent, REQUEST_CODE);
                    }
                });
            }
        });

        buyLayout = (LinearLayout) findViewById(R.id.bbt_recommend_guide_buy_layout);
        buyLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                BlurBehind.getInstance().execute(BBTItemRecommendGuideActivity.this, new OnBlurCompleteListener() {
                    @Override
                    public void onBlurComplete() {
                        Intent intent = new Intent(BBTItemRecommendGuideActivity.this, BBTGuideItemListActivity.class);
                        intent.putExtra("flag", "buy");
                        intent.putExtra("genre", "recommend");
                        startActivityForResult(intent, REQUEST_CODE);
                    }
                });
            }
        });

        cartLayout = (LinearLayout) findViewById(R.id.bbt_recommend_guide_cart_layout);
        cartLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                BlurBehind.getInstance().execute(BBTItemRecommendGuideActivity.this, new OnBlurCompleteListener() {
                    @Override
                    public void onBlurComplete() {
                        Intent intent = new Intent(BBTItemRecommendGuideActivity.this, BBTGuideItemListActivity.class);
                        intent.putExtra("flag", "cart");
                        intent.putExtra("genre", "recommend");
                        startActivityForResult(intent, REQUEST_CODE);
                    }
                });
            }
        });

        cancelButton = (TextView) findViewById(R.id.bbt_recommend_guide_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the guide without setting a result.
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, such as the user backing out of the list, leaves the guide open so
        // another choice can be made.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            finish();
        }
    }
}
