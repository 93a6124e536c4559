/*
 * Shows a guide screen for item boxes over a blurred copy of what lies behind it, with an image,
 * three choice rows and a cancel button. onCreate sets up the blur, picks the guide image from the
 * activity_type extra and attaches the click listeners. Each of the like, buy and cart rows calls
 * BlurBehind.execute and, in its completion callback, starts BBTGuideItemListActivity for a
 * result, passing its own flag and the itembox genre. When that child returns RESULT_OK under
 * REQUEST_CODE, this screen finishes too, so a completed choice closes both screens together.
 */
package com.baozi.bangbangtang.homepage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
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

public class BBTItemBoxGuideActivity extends BaseActivity {

    public static final String TYPE_RECOMMEND = "recommend"; //推荐页
    public static final String GENRE_ITEMBOX = "itembox";

    public static final String EXTRA_ACTIVITY_TYPE = "activity_type";

    /**
     * Shared by all three row launches and checked again in onActivityResult, so the launch side
     * and the result side always use the same value.
     */
    public static final int REQUEST_CODE = 88;

    /**
     * Read once from the launch extras; it stays null when the intent has no extras or lacks the
     * key.
     */
    private String activityType;

    private ImageView guideImage;
    private TextView titleText;
    private TextView subtitleText;
    private TextView descText;

    private LinearLayout likeLayout;
    private LinearLayout buyLayout;
    private LinearLayout cartLayout;

    private TextView cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //强毛玻璃效果
        BlurBehind.getInstance().withAlpha(50).withFilterColor(Color.parseColor("#000000")).setBackground(this);

        // The blur background is configured before the layout is inflated, with alpha 50 and a
        // black filter colour.
        setContentView(R.layout.activity_itembox_guide);

        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            activityType = extras.getString(EXTRA_ACTIVITY_TYPE);
        }

        guideImage = (ImageView) findViewById(R.id.bbt_itembox_guide_image);
        // A null or empty type keeps the image given by the layout. The value "recommend" picks
        // img_recommend, and every other non-empty value falls back to img_album.
        if(!TextUtils.isEmpty(activityType)) {
            if(activityType.equals(TYPE_RECOMMEND)) {
                guideImage.setImageDrawable(getResources().getDrawable(R.drawable.img_recommend));
            } else {
                guideImage.setImageDrawable(getResources().getDrawable(R.drawable.img_album));
            }
        }
        // Tapping the image routes to the URL from ApiUrls.getActivity338Url through VcRouter and
        // leaves this screen open.
        guideImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VcRouter.routeUrl(ApiUrls.getActivity338Url(), BBTItemBoxGuideActivity.this);
            }
        });

        likeLayout = (LinearLayout) findViewById(R.id.bbt_itembox_guide_like_layout);
        // The three rows differ only in the flag extra (like, buy, cart). Each starts the list
        // inside onBlurComplete, so the intent fires only after BlurBehind has called back.
        likeLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                BlurBehind.getInstance().execute(BBTItemBoxGuideActivity.this, new OnBlurCompleteListener() {
                    @Override
                    public void onBlurComplete() {
                        Intent intent = new Intent(BBTItemBoxGuideActivity.this, BBTGuideItemListActivity.class);
                        intent.putExtra("flag", "like");
                        intent.putExtra("genre", GENRE_ITEMBOX);
                        startActivityForResult(intent, REQUEST_CODE);
                    }
                });
            }
        });

        buyLayout = (LinearLayout) findViewById(R.id.bbt_itembox_guide_buy_layout);
        buyLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                BlurBehind.getInstance().execute(BBTItemBoxGuideActivity.this, new OnBlurCompleteListener() {
                    @Override
                    public void onBlurComplete() {
                        Intent intent = new Intent(BBTItemBoxGuideActivity.this, BBTGuideItemListActivity.class);
                        intent.putExtra("flag", "buy");
                        intent.putExtra("genre", GENRE_ITEMBOX);
                        startActivityForResult(intent, REQUEST_CODE);
                    }
                });
            }
        });

        cartLayout = (LinearLayout) findViewById(R.id.bbt_itembox_guide_cart_layout);
        cartLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                BlurBehind.getInstance().execute(BBTItemBoxGuideActivity.this, new OnBlurCompleteListener() {
                    @Override
                    public void onBlurComplete() {
                        Intent intent = new Intent(BBTItemBoxGuideActivity.this, BBTGuideItemListActivity.class);
                        intent.putExtra("flag", "cart");
                        intent.putExtra("genre", GENRE_ITEMBOX);
                        startActivityForResult(intent, REQUEST_CODE);
                    }
                });
            }
        });

        cancelButton = (TextView) findViewById(R.id.bbt_itembox_guide_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel finishes without setting a result, so the caller sees the default
                // cancelled result.
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK under REQUEST_CODE closes this guide. Any other result leaves it open so
        // the user can pick another row.
        if(resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
            finish();
        }
    }
}
