/*
 * Binds one group-buy item to an inflated row showing its first picture, brand name, item name,
 * group price and struck-through original price. The adapter calls setData on every bind. A null
 * item hides the whole view, and a non-null item makes it visible again, which matters because the
 * view is reused between rows. getItemHeight gives the row's pixel height from dimension resources
 * without needing an instance.
 */
package com.baozi.bangbangtang.homepage;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.model.basic.GroupItemDetail;
import com.baozi.bangbangtang.util.BBTUtil;
import com.baozi.bangbangtang.util.ImageHelper;

public class GroupItemView extends LinearLayout {

    private ImageView mainImage;
    private TextView originPrice;

    private TextView groupBuyPrice;

    private TextView brandName;
    private TextView itemName;

    private Context context;

    public GroupItemView(Context context) {
        super(context);
        initViews(context);
    }

    public GroupItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        // The layout is inflated with this LinearLayout as its attached root, so the child views
        // found below belong to this view.
        LayoutInflater.from(this.context).inflate(R.layout.listitemview_feedbanner_group_buy_livelist, this);
        mainImage = (ImageView) findViewById(R.id.bbt_feedbanner_live_g_listitem_main_imageview);
        brandName = (TextView) findViewById(R.id.bbt_feedbanner_live_g_listitem_brand_name_textview);
        itemName = (TextView) findViewById(R.id.bbt_feedbanner_live_g_listitem_item_name_textview);
        groupBuyPrice = (TextView) findViewById(R.id.bbt_feedbanner_live_g_listitem_group_buy_price_textview);
        originPrice = (TextView) findViewById(R.id.bbt_feedbanner_live_g_listitem_group_buy_origin_price_textview);
    }

    public void setData(GroupItemDetail item) {
        if (item != null) {
            setVisibility(View.VISIBLE);
            // Only the first picture URL is shown. A missing or empty list clears the image so a
            // reused row does not keep the previous item's picture.
            if (item.picUrlList != null && item.picUrlList.size() > 0) {
                ImageHelper.displayImage(item.picUrlList.get(0), mainImage);
            } else {
                mainImage.setImageBitmap(null);
            }
            // The brand name is also cleared when the brand is absent, for the same reuse reason.
            if (item.brand != null) {
                brandName.setText(item.brand.name);
            } else {
                brandName.setText(null);
            }
            itemName.setText(item.name);
            // The group price goes through formatNumber while the original price uses formatPrice,
            // so the two are formatted by different helpers.
            groupBuyPrice.setText(BBTUtil.formatNumber(item.sellPrice));
            originPrice.setText(BBTUtil.formatPrice(item.originPrice));
            // OR-ing the strike-through flag into the existing paint flags keeps the other flags,
            // and repeating it on each bind changes nothing further.
            originPrice.getPaint().setFlags(originPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            setVisibility(View.GONE);
        }
    }

    /**
     * 获取条目的高度
     *
     * @return px
     */
    public static int getItemHeight() {
        // Sums one ds234 dimension, two ds2 and two ds10, each converted to pixels by
        // getDimensionPixelSize. It reads the application context's resources, so callers need no
        // view or activity.
        return AppContext.getInstance()
                .getResources()
                .getDimensionPixelSize(R.dimen.ds234)
                + AppContext.getInstance()
                .getResources()
                .getDimensionPixelSize(R.dimen.ds2) * 2
                + AppContext.getInstance()
                .getResources()
                .getDimensionPixelSize(R.dimen.ds10) * 2;
    }
}
