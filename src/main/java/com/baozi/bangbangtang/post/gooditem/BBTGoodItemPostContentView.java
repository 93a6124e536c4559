/*
 * Groups the editable fields of a good-item post: a counted title and four labelled rows for
 * brand, category, age and price. The hosting screen reads and writes these directly through the
 * public fields. Taps on the brand, category and age rows are forwarded to one
 * ContentClickListener. The price row has no click handler here and is edited in place. Until a
 * listener is set, those taps do nothing.
 */
package com.baozi.bangbangtang.post.gooditem;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.BBTEditTextWithCountView;
import com.baozi.bangbangtang.common.DebouncedClickListener;

public class BBTGoodItemPostContentView  extends LinearLayout {

    public BBTEditTextWithCountView titleView;
    public BBTGoodItemPostEditView brandView;
    public BBTGoodItemPostEditView categoryView;
    public BBTGoodItemPostEditView ageView;
    public BBTGoodItemPostEditView priceView;
    private Context context;

    private ContentClickListener listener;

    public BBTGoodItemPostContentView(Context context) {
        super(context);
        initViews(context);
    }

    public BBTGoodItemPostContentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Both constructors end here. The layout is inflated into this view itself before the children
     * are looked up by id.
     */
    public void initViews(Context context) {
        this.context = context;

        LayoutInflater.from(this.context).inflate(R.layout.view_gooditem_content_item, this);

        titleView = (BBTEditTextWithCountView) findViewById(R.id.bbt_gooditem_content_title_edittext);
        // The title is capped at 30 counted characters but may wrap over many lines, since
        // setWrapContent lets the field grow with its text.
        titleView.setMaxCount(30);
        titleView.editText.setMaxLines(999);
        titleView.setWrapContent(true);

        brandView = (BBTGoodItemPostEditView) findViewById(R.id.bbt_gooditem_content_brand_editview);
        brandView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null) {
                    listener.onBrandClick();
                }
            }
        });

        categoryView = (BBTGoodItemPostEditView) findViewById(R.id.bbt_gooditem_content_category_editview);
        categoryView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null) {
                    listener.onCategoryClick();
                }
            }
        });

        ageView = (BBTGoodItemPostEditView) findViewById(R.id.bbt_gooditem_content_age_editview);
        ageView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null) {
                    listener.onAgeClick();
                }
            }
        });

        priceView = (BBTGoodItemPostEditView) findViewById(R.id.bbt_gooditem_content_price_editview);
    }

    /**
     * Replaces any earlier listener; passing null turns the row taps off.
     */
    public void setOnClickGoodItemPostListener(ContentClickListener listener) {
        this.listener = listener;
    }

    /**
     * One callback per tappable row; the host decides which picker each one opens.
     */
    public interface ContentClickListener {
        void onBrandClick();
        void onCategoryClick();
        void onAgeClick();
    }
}
