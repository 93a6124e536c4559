/*
 * Shows the attributes of a sale item in labelled rows: name, item number, category, origin and
 * material. initView inflates the layout and caches each row with its text view. setData then
 * fills the rows, showing a row only when its value is non-empty and hiding it with GONE
 * otherwise, so empty attributes leave no gaps.
 */
package com.baozi.bangbangtang.mall.sellitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.model.basic.SellItemDetail;

public class SellItemDetailView extends LinearLayout {

    private Context context;

    private LinearLayout nameLayout;
    private TextView nameTextView;

    private LinearLayout noLayout;
    private TextView noTextView;

    private LinearLayout categoryLayout;
    private TextView categoryTextView;

    private LinearLayout madeInLayout;
    private TextView madeInTextView;

    private LinearLayout materialLayout;
    private TextView materialTextView;

    public SellItemDetailView(Context context) {
        super(context);
        initView(context);
    }

    public SellItemDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.listitemview_sellitem_detail, this);

        nameLayout = (LinearLayout) findViewById(R.id.bbt_sellitem_detail_name_layout);
        nameTextView = (TextView) findViewById(R.id.bbt_sellitem_detail_name_textview);

        noLayout = (LinearLayout) findViewById(R.id.bbt_sellitem_detail_no_layout);
        noTextView = (TextView) findViewById(R.id.bbt_sellitem_detail_no_textview);

        categoryLayout = (LinearLayout) findViewById(R.id.bbt_sellitem_detail_category_layout);
        categoryTextView = (TextView) findViewById(R.id.bbt_sellitem_detail_category_textview);

        madeInLayout = (LinearLayout) findViewById(R.id.bbt_sellitem_detail_madin_layout);
        madeInTextView = (TextView) findViewById(R.id.bbt_sellitem_detail_madin_textview);

        materialLayout = (LinearLayout) findViewById(R.id.bbt_sellitem_detail_material_layout);
        materialTextView = (TextView) findViewById(R.id.bbt_sellitem_detail_material_textview);
    }

    /**
     * A null argument leaves every row as it was. A non-null one sets the visibility of all five
     * rows.
     */
    public void setData(SellItemDetail data) {
        if (data != null) {
            if (data.name != null && data.name.length() > 0) {
                nameLayout.setVisibility(VISIBLE);
                nameTextView.setText(data.name);
            } else {
                nameLayout.setVisibility(GONE);
            }

            // The item number row shows itemId as it is.
            if (data.itemId != null && data.itemId.length() > 0) {
                noLayout.setVisibility(VISIBLE);
                noTextView.setText(data.itemId);
            } else {
                noLayout.setVisibility(GONE);
            }

            // The category row appears if either level name is non-empty. The two names are joined
            // by a space, so "Shoes" and "Sneakers" give "Shoes Sneakers", while only a second
            // level of "Sneakers" gives " Sneakers" with a leading space.
            if (data.categoryL2 != null && ((data.categoryL2.categoryNameL1 != null && data.categoryL2.categoryNameL1.length() > 0) || (data.categoryL2.categoryNameL2 != null && data.categoryL2.categoryNameL2.length() > 0))) {
                String  category = "";
                if (data.categoryL2.categoryNameL1 != null && data.categoryL2.categoryNameL1.length() > 0) {
                    category += data.categoryL2.categoryNameL1;
                }
                if (data.categoryL2.categoryNameL2 != null && data.categoryL2.categoryNameL2.length() > 0) {
                    category += " ";
                    category += data.categoryL2.categoryNameL2;
                }
                categoryLayout.setVisibility(VISIBLE);
                categoryTextView.setText(category);
            } else {
                categoryLayout.setVisibility(GONE);
            }

            // Origin and material follow the same rule as name: shown with their text when
            // non-empty, otherwise GONE.
            if (data.madeIn != null && data.madeIn.length() > 0) {
                madeInLayout.setVisibility(VISIBLE);
                madeInTextView.setText(data.madeIn);
            } else {
                madeInLayout.setVisibility(GONE);
            }

            if (data.itemMaterial != null && data.itemMaterial.length() > 0) {
                materialLayout.setVisibility(VISIBLE);
                materialTextView.setText(data.itemMaterial);
            } else {
                materialLayout.setVisibility(GONE);
            }

        }
    }
}
