/*
 * Flattens a CartData snapshot into one row per sku group, followed by one row for each sku left
 * over after that group's discount blocks, and shows them through a private adapter under a banner
 * header. bindData rebuilds the shared groupItems and rows lists, and the adapter reads those
 * fields on every call, so it is created once and afterwards only notified. Group rows draw their
 * discount blocks and sold-out skus inside themselves, while each sku row holds one CartSkuView.
 * User actions on any row are forwarded to the CartListCallback set with setBBTCartListCallBack.
 */
package com.baozi.bangbangtang.cart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.cart.view.CartHeaderView;
import com.baozi.bangbangtang.cart.view.CartSkuView;
import com.baozi.bangbangtang.cart.view.DiscountView;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.common.view.BBTPageControlView;
import com.baozi.bangbangtang.model.CartData;
import com.baozi.bangbangtang.model.basic.CartSku;
import com.baozi.bangbangtang.model.basic.DiscountGroup;
import com.baozi.bangbangtang.model.basic.Pic;
import com.baozi.bangbangtang.model.basic.SkuGroup;
import com.baozi.bangbangtang.thirdparty.xlistview.XListView;
import com.baozi.bangbangtang.util.BBTUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BBTCartListView extends XListView {
    /**
     * Context given to the constructor; it builds CartSkuView, DiscountView and the sku row
     * containers, while inflation and the banner use AppContext instead.
     */
    private Context context;

    /**
     * View type ids returned by getItemViewType; getViewTypeCount returns 2 to cover both, and
     * getItemSoldOutIndex compares against the literal 0, which equals brandViewType.
     */
    private final int brandViewType = 0;
    private final int skuViewType = 1;

    /**
     * The rows that stand for a sku group, each of which is also in rows. getItemViewType tells
     * group rows from sku rows by membership here, and because CartItem keeps Object equality,
     * that test is by identity.
     */
    private List<CartItem> groupItems;

    /**
     * Every adapter row in display order: each group's row, then, for groups that are not sold
     * out, the skus left over after the discount blocks.
     */
    private List<CartItem> rows;

    private CartAdapter adapter;

    /**
     * May be null. The sku, discount and delete-all handlers check it, but the banner click and
     * BrandHolder click handlers call it directly.
     */
    private CartListCallback callback;

    private DisplayImageOptions imageOptions;

    private CartHeaderView bannerView;

    public BBTCartListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        imageOptions = BBTUtil.getMemoryAndDiskOptions();
        // Built once and reused by every bindData; it is not added to the list until the first
        // bindData.
        bannerView = new CartHeaderView(AppContext.getInstance());
        LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        bannerView.setLayoutParams(p);
    }

    void setBBTCartListCallBack(CartListCallback listener) {
        callback = listener;
    }

    /**
     * Empties both lists and attaches a new adapter, so the list shows no rows. Later bindData
     * calls only notify this adapter, since it is no longer null.
     */
    public void resetData() {
        groupItems = new ArrayList<>();
        rows = new ArrayList<>();
        adapter = new CartAdapter();
        setAdapter(adapter);
    }

    /**
     * A null data leaves the current rows, header and adapter unchanged. Example: a group with 5
     * skus and discount blocks of 2 and 4 skus counts 2, because the 4-sku block would end at
     * index 5, past the list. So skus 2 to 4 get their own rows, and skus 0 to 1 are drawn inside
     * the group row by getView.
     */
    public void bindData(CartData data) {
        if (data != null) {
            groupItems = new ArrayList<>();
            rows = new ArrayList<>();

            if (data.skuGroupList != null) {
                for (int i = 0; i < data.skuGroupList.size(); i++) {
                    CartItem item = new CartItem();
                    item.group = data.skuGroupList.get(i);
                    groupItems.add(item);
                    rows.add(item);

                    // Sold-out groups get no sku rows; their skus are drawn inside the group row
                    // instead.
                    if (item.group.soldOut == false && item.group.skuList != null) {
                        //过滤为空的sku
                        List<CartSku> skuList = new ArrayList<>();
                        for (CartSku sku : item.group.skuList) {
                            if (sku != null) {
                                skuList.add(sku);
                            }
                        }
                        // The filtered list is written back into the group, so getView and
                        // BrandHolder.bind also see no null skus.
                        item.group.skuList = skuList;

                        int skusAtDiscount = 0;
                        //计算打折的sku总数
                        if (item.group.discountGroup != null && item.group.skuList != null) {
                            for (DiscountGroup dg : item.group.discountGroup) {
                                // A block is counted only if it ends inside the sku list. A block
                                // that does not fit is skipped, yet later smaller blocks may still
                                // fit, so the sum never exceeds the list size.
                                if (skusAtDiscount >= 0 && skusAtDiscount + dg.skuNum - 1 < item.group.skuList.size()) {
                                    skusAtDiscount += dg.skuNum;
                                }
                            }
                        }

                        List<CartSku> skus = item.group.skuList;
                        // skusAtDiscount is at most the list size here, so the subList is in
                        // range; when it equals the size, no sku rows are added.
                        if (skusAtDiscount > 0 && skusAtDiscount - 1 < item.group.skuList.size()) {
                            skus = item.group.skuList.subList(skusAtDiscount, item.group.skuList.size());
                        }
                        for (int j = 0; j < skus.size(); j++) {
                            CartItem throughItem = new CartItem();
                            throughItem.sku = skus.get(j);
                            rows.add(throughItem);
                        }
                    }
                }
            }

            // Removing first keeps a single copy of the header when bindData runs again.
            removeHeaderView(bannerView);
            addHeaderView(bannerView);
            // With no banners, the header stays in place with whatever pages it was given before.
            if (data.bannerList != null && data.bannerList.size() > 0){
                bannerView.setmPageControlView(data.bannerList);
                bannerView.setListener(new BBTPageControlView.PageClickListener() {
                    @Override
                    public void onPageClick(Pic pic) {
                        callback.onBannerClick(pic.uri);
                    }
                });
            }

            // Replacing the lists is enough for an existing adapter, because getCount, getItem and
            // getItemViewType read the fields each time.
            if (adapter == null) {
                adapter = new CartAdapter();
                setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Counts adapter rows, not the banner header. Needs resetData or bindData to have run first,
     * so that the adapter exists.
     */
    public int getItemCount() {
        // 购物车当前一页的item总数
        return adapter.getCount();
    }

    /**
     * Returns 0 when no row matches, the same value as a match at the first row. The result is an
     * adapter position and does not count the banner header.
     */
    public int getItemSoldOutIndex() {
        // 返回最后一个含sku的售罄分组所在位置
        int position = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemViewType(i) == 0) {
                CartItem cartitem = (CartItem) adapter.getItem(i);
                if (cartitem != null) {
                    if (cartitem.group.soldOut) {
                        if (cartitem.group.skuList != null && cartitem.group.skuList.size() > 0) {
                            position = i;
                        }
                    }
                }
            }
        }
        return position;
    }

    private class CartAdapter extends BaseAdapter implements DiscountView.DiscountListener {

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // A linear search of groupItems on every call, so the cost grows with the number of
            // groups.
            return groupItems.contains(getItem(position)) ? brandViewType : skuViewType;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BrandHolder brandHolder = null;
            SkuItemHolder skuHolder = null;

            CartItem item = (CartItem) getItem(position);

            // Views are inflated with the application context and no parent.
            LayoutInflater inflater = LayoutInflater.from(AppContext.getInstance());
            int viewType = getItemViewType(position);

            // A recycled view always comes from a row of the same type, so its tag holds the
            // matching holder kind.
            if (convertView == null) {
                if (viewType == brandViewType) {
                    convertView = inflater.inflate(R.layout.listitemview_cart_brand, null);
                    brandHolder = new BrandHolder();
                    brandHolder.brandLayout = (ViewGroup) convertView.findViewById(R.id.bbt_listitem_cart_layout_brand);
                    brandHolder.restrictBuyLayout = convertView.findViewById(R.id.bbt_listitem_cart_layout_restrict_buy);
                    brandHolder.restrictBuyTitle = (TextView) convertView.findViewById(R.id.bbt_listitem_cart_restrict_buy_title_textview);
                    brandHolder.restrictBuyContent = (TextView) convertView.findViewById(R.id.bbt_listitem_cart_restrict_buy_content_textview);
                    brandHolder.checkButton = (ImageView) convertView.findViewById(R.id.listviewitem_cart_brand_checkbtn);
                    brandHolder.brandImage = (ImageView) convertView.findViewById(R.id.listviewitem_cart_brand_brandimg);
                    brandHolder.brandName = (TextView) convertView.findViewById(R.id.listviewitem_cart_brand_name);
                    brandHolder.activityText = (TextView) convertView.findViewById(R.id.listviewitem_cart_brand_activity);
                    brandHolder.discountLayout = (LinearLayout) convertView.findViewById(R.id.bbt_listitem_cart_layout_discount);
                    brandHolder.soldOutLayout = (LinearLayout) convertView.findViewById(R.id.bbt_listitem_cart_layout_soldout);
                    brandHolder.deleteAllButton = (Button) convertView.findViewById(R.id.bbt_listitem_cart_button_delete_all_soldout);
                    convertView.setTag(brandHolder);
                } else {
                    // Sku rows wrap a CartSkuView in a full-width LinearLayout rather than
                    // inflating a layout.
                    LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    LinearLayout linearLayout = new LinearLayout(context);
                    linearLayout.setLayoutParams(p);
                    skuHolder = new SkuItemHolder();
                    skuHolder.skuView = new CartSkuView(context);
                    linearLayout.addView(skuHolder.skuView);
                    convertView = linearLayout;
                    convertView.setTag(skuHolder);
                }
            } else {
                if (viewType == brandViewType) {
                    brandHolder = (BrandHolder) convertView.getTag();
                } else {
                    skuHolder = (SkuItemHolder) convertView.getTag();
                }
            }

            if (viewType == brandViewType) {
                // A recycled group row may still hold the previous group's discount or sold-out
                // children, so both containers are cleared before refilling.
                brandHolder.discountLayout.removeAllViews();
                brandHolder.soldOutLayout.removeAllViews();

                if (item != null) {
                    // Sold-out groups hide the brand header and list every sku as its own
                    // CartSkuView inside the row.
                    if (item.group.soldOut) {
                        brandHolder.brandLayout.setVisibility(View.GONE);
                        brandHolder.soldOutLayout.setVisibility(View.VISIBLE);
                        brandHolder.deleteAllButton.setVisibility(View.VISIBLE);

                        if (item.group.skuList != null) {
                            for (CartSku sku : item.group.skuList) {
                                CartSkuView skuItemView_soldOut = new CartSkuView(context);
                                skuItemView_soldOut.setData(sku);

                                // Item clicks report a count change, selection changes report a
                                // sku click, and deletes report a removal; sku rows use the same
                                // mapping.
                                skuItemView_soldOut.setBBTCartListItemViewListener(new CartSkuView.CartSkuViewListener() {
                                    @Override
                                    public void onItemClick(CartSku sku) {
                                        if (callback != null) {
                                            callback.onSkuCountChange(sku);
                                        }
                                    }

                                    @Override
                                    public void onSelectionChanged(CartSku sku) {
                                        if (callback != null) {
                                            callback.onSkuClick(sku);
                                        }
                                    }

                                    @Override
                                    public void onDelete(CartSku sku) {
                                        if (callback != null) {
                                            callback.onSkuRemove(sku);
                                        }
                                    }
                                });

                                brandHolder.soldOutLayout.addView(skuItemView_soldOut);
                            }

                            // The delete-all listener is replaced only when the group has a sku
                            // list.
                            brandHolder.deleteAllButton.setOnClickListener(new DebouncedClickListener() {
                                @Override
                                public void onDebouncedClick(View view) {
                                    if (callback != null) {
                                        callback.onGroupDelete(item.group);
                                    }
                                }
                            });
                        }
                    } else {
                        brandHolder.brandLayout.setVisibility(View.VISIBLE);
                        brandHolder.soldOutLayout.setVisibility(View.GONE);
                        brandHolder.deleteAllButton.setVisibility(View.GONE);
                        brandHolder.bind(item.group);

                        // Cuts the sku list into consecutive blocks of each discount group's
                        // skuNum, starting at 0, and shows each block as a DiscountView. These are
                        // the skus that bindData kept out of the sku rows. Null discount groups
                        // are skipped.
                        int index = 0;
                        if (item.group != null && item.group.discountGroup != null && item.group.skuList != null) {
                            for (DiscountGroup dg : item.group.discountGroup) {
                                if (dg != null) {
                                    if (index >= 0 && index + dg.skuNum - 1 < item.group.skuList.size()) {
                                        List<CartSku> skus = item.group.skuList.subList(index, index + dg.skuNum);
                                        DiscountView discountView = new DiscountView(context);
                                        discountView.bindData(dg, skus);
                                        // The adapter itself receives each block's clicks through
                                        // DiscountListener.
                                        discountView.setOnClickCartDiscountListener(this);
                                        brandHolder.discountLayout.addView(discountView);
                                        // Advances only when a block fits, like the count in
                                        // bindData.
                                        index += dg.skuNum;
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Data and listener are set on every bind, because a recycled view may have shown
                // another sku.
                skuHolder.skuView.setData(item.sku);

                skuHolder.skuView.setBBTCartListItemViewListener(new CartSkuView.CartSkuViewListener() {
                    @Override
                    public void onItemClick(CartSku sku) {
                        if (callback != null) {
                            callback.onSkuCountChange(sku);
                        }
                    }

                    @Override
                    public void onSelectionChanged(CartSku sku) {
                        if (callback != null) {
                            callback.onSkuClick(sku);
                        }
                    }

                    @Override
                    public void onDelete(CartSku sku) {
                        if (callback != null) {
                            callback.onSkuRemove(sku);
                        }
                    }
                });

            }

            return convertView;
        }

        @Override
        public void onDiscountClick(DiscountGroup discountGroup) {
            if (callback != null) {
                callback.onDiscountClick(discountGroup);
            }
        }

        @Override
        public void onSkuClick(CartSku sku) {
            if (callback != null) {
                callback.onSkuClick(sku);
            }
        }

        @Override
        public void onSkuIncrease(CartSku sku) {
            // DiscountView reports a row's delete button here.
            if (callback != null) {
                callback.onSkuRemove(sku);
            }
        }

        @Override
        public void onSkuDecrease(CartSku sku) {
            // Forwards as a count change, the same callback that a sku row's item click reaches.
            if (callback != null) {
                callback.onSkuCountChange(sku);
            }
        }
    }

    /**
     * One row: group rows set only group, and sku rows set only sku.
     */
    public class CartItem {
        SkuGroup group;
        CartSku sku;
    }

    /**
     * Caches the views of one inflated group row and is stored as that row view's tag.
     */
    public class BrandHolder {
        public ViewGroup brandLayout;
        public View restrictBuyLayout;
        public TextView restrictBuyTitle;
        public TextView restrictBuyContent;
        public ImageView checkButton;
        public ImageView brandImage;
        public TextView brandName;
        public TextView activityText;
        public LinearLayout discountLayout;
        public LinearLayout soldOutLayout;
        public Button deleteAllButton;
        /**
         * Expects a non-null skuList whenever group is non-null. The check button is enabled only
         * if at least one sku is not sold out; an empty list leaves it disabled.
         */
        public void bind(final SkuGroup group) {
            if (group != null) {
                Boolean flag = true;
                for (int i = 0; i < group.skuList.size(); i++) {
                    if (group.skuList.get(i).soldOut == false) {
                        flag = false;
                        break;
                    }
                }
                if (flag == false) {
                    checkButton.setEnabled(true);
                    // Sets selected to true for each selected sku until the first unselected one
                    // sets false and stops, so the end state is true only if every sku, sold out
                    // or not, is selected.
                    for (int i = 0; i < group.skuList.size(); i++) {
                        if (group.skuList.get(i).selected == false) {
                            checkButton.setSelected(false);
                            break;
                        }
                        checkButton.setSelected(true);
                    }
                    checkButton.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Toggles the button first, then reports the new state; the skus
                            // themselves are not changed here.
                            checkButton.setSelected(!checkButton.isSelected());
                            callback.onGroupCheck(group, checkButton.isSelected());

                        }
                    });
                } else {
                    checkButton.setEnabled(false);
                }
                if (group.iconUrl != null) {
                    ImageLoader.getInstance().displayImage(group.iconUrl, brandImage, imageOptions);
                    brandImage.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            callback.onGroupClick(group);
                        }
                    });
                } else {
                    // Cancelling the pending load stops an earlier group's icon from arriving in
                    // this recycled view.
                    ImageLoader.getInstance().cancelDisplayTask(brandImage);
                    brandImage.setImageDrawable(null);
                    brandImage.setOnClickListener(null);
                }
                if (group.name != null) {
                    brandName.setText(group.name);
                    brandName.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            callback.onGroupClick(group);
                        }
                    });
                } else {
                    // Text and click listener are both cleared when the value is missing, so a
                    // recycled row shows nothing from a previous group.
                    brandName.setText("");
                    brandName.setOnClickListener(null);
                }
                // The restriction block is shown only when the group has a sale limit.
                if (group.saleLimit != null ) {
                    restrictBuyLayout.setVisibility(View.VISIBLE);
                    restrictBuyTitle.setText(group.saleLimit.title);
                    restrictBuyContent.setText(group.saleLimit.content);
                } else {
                    restrictBuyLayout.setVisibility(View.GONE);
                }
                if (group.activity != null) {
                    activityText.setText(group.activity);
                    activityText.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            callback.onGroupClick(group);

                        }
                    });
                } else {
                    activityText.setText("");
                    activityText.setOnClickListener(null);
                }
            }
        }
    }

    public class SkuItemHolder {
        public CartSkuView skuView;
    }

    /**
     * Implemented by the list's owner; every method is called from a click handler on the UI
     * thread.
     */
    public interface CartListCallback {

        public void onGroupClick(SkuGroup skuGroup);

        public void onSkuRemove(CartSku sku);

        public void onSkuCountChange(CartSku sku);

        // /回调购物车项目被勾选的事件
        public void onGroupCheck(SkuGroup group, boolean selected);

        public void onSkuClick(CartSku sku);

        public void onDiscountClick(DiscountGroup discountGroup);

        public void onGroupDelete(SkuGroup group);

        /**
         * Receives the uri of the tapped banner page.
         */
        public void onBannerClick(String bannerUrl);
    }

}
