/*
 * Shows a product-review form: a five-star rating row plus three text inputs with character
 * counters, all inflated from one layout. Tapping a star area calls updateStars with that star's
 * fixed index. updateStars stores the rating and marks that many stars as selected. The rating is
 * read back through getStarValue. The three inputs are public fields, so the owning screen reads
 * their text directly instead of through getters.
 */
package com.baozi.bangbangtang.post.gooditem;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.BBTEditTextWithCountView;
import com.baozi.bangbangtang.common.DebouncedClickListener;

public class BBTGoodItemPostEvaluateView extends LinearLayout {

    private ImageView starImage1;
    private ImageView starImage2;
    private ImageView starImage3;
    private ImageView starImage4;
    private ImageView starImage5;

    private View starLayout1;
    private View starLayout2;
    private View starLayout3;
    private View starLayout4;
    private View starLayout5;

    /**
     * Both pros and cons inputs are set up below as single-line fields limited to 20 by
     * setMaxCount.
     */
    public BBTEditTextWithCountView advEdit;
    public BBTEditTextWithCountView disadvEdit;
    public BBTEditTextWithCountView detailEdit;
    public View detailMoreView;

    /**
     * Stays 0 until a star is tapped; only updateStars changes it, and every shown caller passes 1
     * to 5.
     */
    private int starValue = 0;

    private Context context;

    public BBTGoodItemPostEvaluateView(Context context) {
        super(context);
        initView(context);
    }

    public BBTGoodItemPostEvaluateView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // Passing this as the root attaches the layout's children to this LinearLayout, so every
        // findViewById below depends on this call running first.
        LayoutInflater.from(this.context).inflate(R.layout.view_gooditem_evaluate_item, this);

        starImage1 = (ImageView)findViewById(R.id.bbt_gooditem_evaluation_star_1);
        starImage2 = (ImageView)findViewById(R.id.bbt_gooditem_evaluation_star_2);
        starImage3 = (ImageView)findViewById(R.id.bbt_gooditem_evaluation_star_3);
        starImage4 = (ImageView)findViewById(R.id.bbt_gooditem_evaluation_star_4);
        starImage5 = (ImageView)findViewById(R.id.bbt_gooditem_evaluation_star_5);

        starLayout1 = findViewById(R.id.bbt_gooditem_evaluation_star_1_layout);
        starLayout2 = findViewById(R.id.bbt_gooditem_evaluation_star_2_layout);
        starLayout3 = findViewById(R.id.bbt_gooditem_evaluation_star_3_layout);
        starLayout4 = findViewById(R.id.bbt_gooditem_evaluation_star_4_layout);
        starLayout5 = findViewById(R.id.bbt_gooditem_evaluation_star_5_layout);

        advEdit = (BBTEditTextWithCountView) findViewById(R.id.bbt_gooditem_evaluate_adv_edit);
        advEdit.setMaxCount(20);
        advEdit.editText.setMaxLines(1);
        // Single-line mode plus horizontal scrolling keeps a long entry on one line that scrolls
        // sideways instead of wrapping.
        advEdit.editText.setSingleLine(true);
        advEdit.editText.setHorizontallyScrolling(true);

        disadvEdit = (BBTEditTextWithCountView) findViewById(R.id.bbt_gooditem_evaluate_disadv_edit);
        disadvEdit.setMaxCount(20);
        disadvEdit.editText.setMaxLines(1);
        disadvEdit.editText.setSingleLine(true);
        disadvEdit.editText.setHorizontallyScrolling(true);

        detailEdit = (BBTEditTextWithCountView) findViewById(R.id.bbt_gooditem_evaluate_detail_edittext);
        // The detail box allows far more text than the two single-line fields.
        detailEdit.setMaxCount(1000);
        // Text is anchored top-left so a tall multi-line box fills from the top instead of
        // centring its first line.
        detailEdit.editText.setGravity(Gravity.TOP|Gravity.LEFT);
        detailEdit.editText.setMaxLines(1000);

        detailMoreView = findViewById(R.id.bbt_gooditem_evaluate_detail_more);

        // Each star area passes its own position; tapping the third area calls updateStars(3).
        starLayout1.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                updateStars(1);
            }
        });

        starLayout2.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                updateStars(2);
            }
        });

        starLayout3.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                updateStars(3);
            }
        });

        starLayout4.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                updateStars(4);
            }
        });

        starLayout5.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                updateStars(5);
            }
        });
    }

    /**
     * Stars 1 through value become selected and the rest are cleared; for value 3, flags 1 to 3
     * are true and 4 and 5 stay false. A value outside 1 to 5 is still stored but leaves every
     * star cleared.
     */
    private void updateStars(int value) {
        this.starValue = value;

        boolean isSelected1 = false;
        boolean isSelected2 = false;
        boolean isSelected3 = false;
        boolean isSelected4 = false;
        boolean isSelected5 = false;

        if (value == 1) {
            isSelected1 = true;
        } else if (value == 2) {
            isSelected1 = true;
            isSelected2 = true;
        } else if (value == 3) {
            isSelected1 = true;
            isSelected2 = true;
            isSelected3 = true;
        } else if (value == 4) {
            isSelected1 = true;
            isSelected2 = true;
            isSelected3 = true;
            isSelected4 = true;
        } else if (value == 5) {
            isSelected1 = true;
            isSelected2 = true;
            isSelected3 = true;
            isSelected4 = true;
            isSelected5 = true;
        }

        // All five stars are set on every call, so lowering the rating from 5 to 2 also clears
        // stars 3 to 5.
        starImage1.setSelected(isSelected1);
        starImage2.setSelected(isSelected2);
        starImage3.setSelected(isSelected3);
        starImage4.setSelected(isSelected4);
        starImage5.setSelected(isSelected5);
    }

    /**
     * Returns 0 when the user never tapped a star.
     */
    public int getStarValue() {
        return this.starValue;
    }
}
