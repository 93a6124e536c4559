/*
 * Builds the rows of a sell-item detail ListView from a fixed list of ten row types, binding each
 * row's custom view to the SellItem and selection state given through the setters. getView picks a
 * branch by getItemViewType. On first use it creates a LinearLayout wrapper, or inflates a layout
 * for the discount row, and caches the child views in a shared ViewHolder tag; then it rebinds
 * data and click listeners on every call. Row callbacks are forwarded to one
 * OnSellItemActionListener, and each forward is skipped while that listener is null. The recommend
 * row also records its bound view and its ListView position, so getListItem(int) and
 * setRelativeScrollY can reach the recommend view currently on screen. No rows are shown until
 * setSellItem gives a non-null item.
 */
package com.baozi.bangbangtang.mall.sellitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.model.ItemRecommend;
import com.baozi.bangbangtang.model.MultiLook;
import com.baozi.bangbangtang.model.SellItem;
import com.baozi.bangbangtang.model.Video;
import com.baozi.bangbangtang.model.basic.BrandDetail;
import com.baozi.bangbangtang.model.basic.Item;
import com.baozi.bangbangtang.model.basic.Pic;
import com.baozi.bangbangtang.model.basic.Sku;
import com.baozi.bangbangtang.model.basic.User;
import com.baozi.bangbangtang.model.basic.UserSuggest;
import com.waynell.videolist.visibility.items.ListItem;
import com.waynell.videolist.visibility.scroll.ItemsProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the sell-item detail ListView. Row i is rendered from viewTypes.get(i), so the rows
 * always come in the order the constructor adds them. The interface methods getListItem(int) and
 * listItemSize() are implemented at the end of the class.
 */
public class SellItemAdapter extends BaseAdapter implements ItemsProvider {

    /**
     * The type codes 0 through 9 are also what getItemViewType returns to the ListView, which
     * requires each code to be below getViewTypeCount(); that count is 11 here, so all ten codes
     * fit.
     */
    private static final int VIEW_TYPE_DESC = 0x00;
    private static final int VIEW_TYPE_DISCOUNT = 0x01;
    private static final int VIEW_TYPE_BRAND = 0x02;
    private static final int VIEW_TYPE_COLOR_SIZE = 0x03;
    private static final int VIEW_TYPE_SIZE_MAP = 0x04;
    private static final int VIEW_TYPE_SUGGEST = 0x05;
    private static final int VIEW_TYPE_DETAIL_INFO = 0x06;
    private static final int VIEW_TYPE_RECOMMEND = 0x07;
    private static final int VIEW_TYPE_DETAIL_PIC = 0x08;
    private static final int VIEW_TYPE_OTHER_INFO = 0x09;

    private Context context;
    private int screenWidth;

    /**
     * Null until setSellItem is called; while null, getCount returns 0, so getView is not reached
     * for any row.
     */
    private SellItem sellItem;
    /**
     * May be null; it is passed as is to the top description view and to the color/size view's
     * setAmount on each bind.
     */
    private Sku sku;

    /**
     * Row order list: adapter position i is drawn as type viewTypes.get(i). Adding a row means a
     * new constant, an add in the constructor and a branch in getView.
     */
    private List<Integer> viewTypes = new ArrayList<>(8);

    /**
     * Both indices stay -1 until setColorSizeSelection is called and are handed unchanged to the
     * color/size view on each bind.
     */
    private int colorIndex = -1; // 颜色选择索引
    private int sizeIndex = -1; // 尺寸选择索引

    /**
     * Replaced by reference in setColorSizeLists, so later changes to the caller's lists show up
     * at the next bind of the color/size row.
     */
    private List<String> colorList = new ArrayList<>(5); // 颜色名称列表
    private List<String> sizeList = new ArrayList<>(5); // 尺寸名称列表

    /**
     * Passed with sku to the color/size view's setAmount; the view reports changes back through
     * onAmountChange, which reaches the listener as onColorScrolled.
     */
    private int colorSizeScrollIndex = 0; // 颜色滑动索引

    /**
     * Written both by setCurrentItemIndex and by the top description view's onClickIndex callback,
     * then reapplied with setCurrentItem on every bind, so a recycled description row shows the
     * same page again.
     */
    private int currentItemIndex = 0; // 当前显示的信息索引

    /**
     * Stays 0 until the description row has been bound once; after that it holds the value read
     * from the top description view at its latest bind.
     */
    private int pageControlHeight = 0;

    /**
     * Integer.MAX_VALUE until setRelativeScrollY is first called.
     */
    private int relativeScrollY = Integer.MAX_VALUE;

    /**
     * Handed to showUnrecommendTip on each bind of the description row; -1 until
     * setTopDescSelection is called.
     */
    private int topDescSelection = -1;

    /**
     * The recommend view bound most recently, or null before that row is first built.
     * getListItem(int) compares holders against it so stale recycled holders are not returned.
     */
    SellItemRecommendView recommendView;
    /**
     * Starts at 4, the index of SIZE_MAP in viewTypes. getView overwrites it with the plain
     * adapter position, with no header offset, so with the default row list it stays 4.
     */
    public int sizeMapPosition = 4;
    /**
     * Defaults to the RECOMMEND index in viewTypes. getView overwrites it with a ListView position
     * that includes header views, so it is compared against ListView positions in
     * getListItem(int).
     */
    int recommendPosition = 7;

    /**
     * Takes effect at the next bind of the description row, where it is passed to setCurrentItem.
     */
    public void setCurrentItemIndex(int index) {
        this.currentItemIndex = index;
    }

    /**
     * Reads the screen width once and fills viewTypes; the order of the add calls below is the
     * order the rows appear in.
     */
    public SellItemAdapter(Context context) {
        this.context = context;

        this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;

        this.viewTypes.add(VIEW_TYPE_DESC); // banner
        this.viewTypes.add(VIEW_TYPE_DISCOUNT); // discount banner
        this.viewTypes.add(VIEW_TYPE_BRAND);
        this.viewTypes.add(VIEW_TYPE_COLOR_SIZE); // 颜色、尺寸
        this.viewTypes.add(VIEW_TYPE_SIZE_MAP); // 尺码对照表
        this.viewTypes.add(VIEW_TYPE_SUGGEST); // size recommend
        this.viewTypes.add(VIEW_TYPE_DETAIL_INFO); // detail info
        this.viewTypes.add(VIEW_TYPE_RECOMMEND);
        this.viewTypes.add(VIEW_TYPE_DETAIL_PIC); // pic info
        this.viewTypes.add(VIEW_TYPE_OTHER_INFO);
    }

    /**
     * Moving from null to non-null changes getCount from 0 to 10, so rows appear once the list
     * refreshes.
     */
    public void setSellItem(SellItem item) {
        this.sellItem = item;
    }

    /**
     * Stored only; the color/size row shows the new indices the next time it is bound.
     */
    public void setColorSizeSelection(int color, int size) {
        this.colorIndex = color;
        this.sizeIndex = size;
    }

    public void setColorSizeLists(List<String> colorList, List<String> sizeList) {
        this.colorList = colorList;
        this.sizeList = sizeList;
    }

    public void setSku(Sku sku) {
        this.sku = sku;
    }

    public void setColorSizeScrollIndex(int index) {
        this.colorSizeScrollIndex = index;
    }

    public void setTopDescSelection(int selection) {
        this.topDescSelection = selection;
    }

    public int getPageControlHeight() {
        return this.pageControlHeight;
    }

    /**
     * One more than the number of rows, 11 for the ten-row list, which keeps every code from 0 to
     * 9 inside the range the ListView accepts.
     */
    @Override
    public int getViewTypeCount() {
        return this.viewTypes.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions outside 0..size-1 fall back to OTHER_INFO, so for example -1 or 10 both give
        // type 9 and end in the final else branch of getView.
        return (position >= 0 && position < this.viewTypes.size()) ? this.viewTypes.get(position) : VIEW_TYPE_OTHER_INFO;
    }

    @Override
    public Object getItem(int position) {
        // Rows take their data from the adapter's fields rather than from a per-position object,
        // so no item is returned.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        // Either all ten rows or none, depending only on whether sellItem is set.
        return this.sellItem != null ? this.viewTypes.size() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The branch chosen below follows this type; any type not matched by an earlier branch,
        // OTHER_INFO included, ends in the final else branch.
        final int viewType = getItemViewType(position);

        //---------desc view---------
        if (viewType == VIEW_TYPE_DESC) {

            ViewHolder holder = null;
            // A new wrapper is built only when the ListView has no recycled view of this type;
            // AbsListView.LayoutParams is the layout-params class ListView uses for its children.
            if (convertView == null) {
                convertView = new LinearLayout(this.context);
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                convertView.setLayoutParams(layoutParams);

                holder = new ViewHolder();

                holder.topDescView = new SellItemTopDescView(this.context);
                ViewGroup.LayoutParams lp1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                holder.topDescView.setLayoutParams(lp1);
                ((LinearLayout) convertView).addView(holder.topDescView);
                // Registered once, when the row is created. Each callback reads
                // SellItemAdapter.this.listener at click time, so a listener set after the row
                // exists still receives the events.
                holder.topDescView.setOnClickTopDescListener(new SellItemTopDescView.TopDescListener() {
                    @Override
                    public void onClickFavor(View view, int currentIndex, int actionType) {
                        if (SellItemAdapter.this.listener != null)
                            SellItemAdapter.this.listener.onViewAction(view, currentIndex, actionType);
                    }

                    @Override
                    public void onClickPredictUri(String predictUri) {
                        if (SellItemAdapter.this.listener != null)
                            SellItemAdapter.this.listener.onTagClick(predictUri);
                    }

                    @Override
                    public void onClickActivityUri(String picUri) {
                        if (SellItemAdapter.this.listener != null)
                            SellItemAdapter.this.listener.onDescClick(picUri);
                    }

                    @Override
                    public void onClickPic(Pic pic) {
                        if (SellItemAdapter.this.listener != null) {
                            SellItemAdapter.this.listener.onBannerClick(pic);
                        }
                    }

                    @Override
                    public void onClickUri(String noticeUri) {
                        if (SellItemAdapter.this.listener != null) {
                            SellItemAdapter.this.listener.onInfoClick(noticeUri);
                        }
                    }

                    @Override
                    public void onClickIndex(int actionType) {
                        // The index is stored before forwarding so the next bind of this row
                        // restores the same page through setCurrentItem.
                        currentItemIndex = actionType;
                        if (SellItemAdapter.this.listener != null) {
                            SellItemAdapter.this.listener.onTipAction(actionType);
                        }
                    }

                    @Override
                    public void onClickTopDesc() {
                        if (SellItemAdapter.this.listener != null) {
                            SellItemAdapter.this.listener.onPrevPageClick();
                        }
                    }

                    @Override
                    public void onClickAction() {
                        if (SellItemAdapter.this.listener != null) {
                            SellItemAdapter.this.listener.onNextPageClick();
                        }
                    }
                });

                // The holder rides on the view's tag, so a recycled convertView handed back for
                // this type yields the same child views at the getTag call below.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Rebinding runs on every call, recycled views included, because a reused view still
            // shows whatever it was given last.
            holder.topDescView.bindItem(this.sellItem, this.sku);
            holder.topDescView.setCurrentItem(this.currentItemIndex);
            holder.topDescView.showUnrecommendTip(this.topDescSelection);

            // Read after binding, so callers of getPageControlHeight see the value for the current
            // SellItem.
            pageControlHeight = holder.topDescView.getPageControlHeight();
        }
        //---------discount view---------
        else if (VIEW_TYPE_DISCOUNT == viewType) {

            ViewHolder holder = null;
            if (convertView == null) {
                // The discount row comes from an XML layout; the holder keeps references to its
                // two sections, the separator between them, and the outer banner container.
                convertView = LayoutInflater.from(context).inflate(R.layout.listitemview_sellitem_discount, null);
                holder = new ViewHolder();
                holder.bannerSeparator = convertView.findViewById(R.id.bbt_sellitem_recommend_banner_separator);
                holder.bannerLayout = (LinearLayout) convertView.findViewById(R.id.bbt_sellitem_recommend_banner_main_layout);

                holder.promotionLayout = convertView.findViewById(R.id.bbt_sellitem_discount_promotion_layout);
                holder.promotionTitle = (TextView) convertView.findViewById(R.id.bbt_sellitem_discount_title_textview);
                holder.promotionContent = (TextView) convertView.findViewById(R.id.bbt_sellitem_discount_content_textview);
                holder.promotionAction = (TextView) convertView.findViewById(R.id.bbt_sellitem_discount_action_textview);

                holder.middleSeparator = convertView.findViewById(R.id.bbt_sellitem_discount_middle_separator);

                holder.saleLimitLayout = convertView.findViewById(R.id.bbt_sellitem_discount_salelimit_layout);
                holder.saleLimitTitle = (TextView) convertView.findViewById(R.id.bbt_sellitem_discount_limit_title_textview);
                holder.saleLimitContent = (TextView) convertView.findViewById(R.id.bbt_sellitem_discount_limit_content_textview);
                holder.saleLimitAction = (TextView) convertView.findViewById(R.id.bbt_sellitem_discount_limit_action_textview);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Tracks whether either section is shown. Worked cases: promotion only leaves the
            // banner and promotion visible with the middle separator and sale limit gone; both
            // show everything; neither hides the whole banner in the last step.
            boolean showBg = false;

            if (sellItem != null && sellItem.promotion != null) {
                showBg = true;
                holder.bannerSeparator.setVisibility(View.VISIBLE);
                holder.bannerLayout.setVisibility(View.VISIBLE);
                holder.promotionLayout.setVisibility(View.VISIBLE);
                holder.promotionTitle.setText(sellItem.promotion.title);
                holder.promotionContent.setText(sellItem.promotion.content);
                holder.promotionAction.setText(sellItem.promotion.uriName);

                // A fresh listener replaces the old one on each bind; it reads sellItem.promotion
                // when clicked, so it uses whatever sellItem holds at that moment.
                holder.promotionLayout.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        if (listener != null) {
                            listener.onPromotionClick(sellItem.promotion.uri);
                        }
                    }
                });
            } else {
                // Visibility is set in every branch because a recycled row may still carry the
                // state of an earlier SellItem.
                holder.promotionLayout.setVisibility(View.GONE);
            }

            if (sellItem != null && sellItem.saleLimit != null) {
                showBg = true;
                holder.bannerSeparator.setVisibility(View.VISIBLE);
                holder.bannerLayout.setVisibility(View.VISIBLE);
                holder.middleSeparator.setVisibility(View.VISIBLE);
                holder.saleLimitLayout.setVisibility(View.VISIBLE);
                holder.saleLimitTitle.setText(sellItem.saleLimit.title);
                holder.saleLimitContent.setText(sellItem.saleLimit.content);
                holder.saleLimitAction.setText(sellItem.saleLimit.uriName);

                // The sale limit section reports its uri through the same onPromotionClick
                // callback as the promotion section.
                holder.saleLimitLayout.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        if (listener != null) {
                            listener.onPromotionClick(sellItem.saleLimit.uri);
                        }
                    }
                });
            } else {
                // The middle separator appears only together with the sale limit section.
                holder.middleSeparator.setVisibility(View.GONE);
                holder.saleLimitLayout.setVisibility(View.GONE);
            }

            // Runs after both checks so the banner is hidden only when neither section turned
            // showBg on.
            if (!showBg) {
                holder.bannerSeparator.setVisibility(View.GONE);
                holder.bannerLayout.setVisibility(View.GONE);
            }
        }
        //---------recommend view---------
        else if (viewType == VIEW_TYPE_RECOMMEND) {

            ViewHolder holder = null;
            // The recommend row wraps a SellItemRecommendView the same way as the other code-built
            // rows.
            if (convertView == null) {
                convertView = new LinearLayout(this.context);
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                convertView.setLayoutParams(layoutParams);

                holder = new ViewHolder();

                holder.recommendHolderView = new SellItemRecommendView(this.context);
                ViewGroup.LayoutParams lp1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                holder.recommendHolderView.setLayoutParams(lp1);

                ((LinearLayout) convertView).addView(holder.recommendHolderView);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (com.baozi.bangbangtang.util.DeviceInfo.isDebugEnabled()) {

            }
            // Always points at the holder bound most recently, which is what getListItem(int) and
            // setRelativeScrollY rely on to reach the recommend view on screen.
            recommendView = holder.recommendHolderView;

            // Updated only when a listener supplies a ListView; otherwise recommendPosition keeps
            // its default or its earlier value.
            if (listener != null) {
                ListView listView = listener.getListView();
                if (listView != null) {
                    // Converted to a ListView position: for example, with one header view and the
                    // recommend row at adapter position 7, recommendPosition becomes 8.
                    recommendPosition = position + listView.getHeaderViewsCount();
                }
            }

            // Data is set before the click listener is replaced; both happen on every bind.
            holder.recommendHolderView.setData(this.sellItem);
            holder.recommendHolderView.setOnClickSellItemRecommendListener(new SellItemRecommendView.OnSellItemRecommendClickListener() {
                @Override
                public void onUserClick(User u) {
                    if (SellItemAdapter.this.listener != null)
                        SellItemAdapter.this.listener.onSellerClick(u);
                }

                @Override
                public void onRecommendClick(ItemRecommend r) {
                    if (SellItemAdapter.this.listener != null)
                        SellItemAdapter.this.listener.onRecommendClick(r);
                }

                @Override
                public void onRecommendPicClick(ItemRecommend r) {
                    if (SellItemAdapter.this.listener != null)
                        SellItemAdapter.this.listener.onRecommendAction(r);
                }

                @Override
                public void onVideoClick(Video v) {
                    if (SellItemAdapter.this.listener != null) {
                        SellItemAdapter.this.listener.onVideoClick(v);
                    }
                }

                @Override
                public void onLookClick(boolean isFront, MultiLook look) {
                    if (SellItemAdapter.this.listener != null) {
                        SellItemAdapter.this.listener.onLookChanged(isFront, look);
                    }
                }

                @Override
                public void onLookScrolling(boolean isDragging) {
                    // Dragging state from the look scroller reaches the listener as
                    // onRecommendToggle.
                    if (SellItemAdapter.this.listener != null) {
                        SellItemAdapter.this.listener.onRecommendToggle(isDragging);
                    }
                }
            });
        }
        //---------brand view---------
        else if (viewType == VIEW_TYPE_BRAND) {

            ViewHolder holder = null;
            // The brand row holds one BrandItemView inside a LinearLayout wrapper.
            if (convertView == null) {
                convertView = new LinearLayout(this.context);
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                convertView.setLayoutParams(layoutParams);

                holder = new ViewHolder();

                holder.brandView = new BrandItemView(this.context);
                ViewGroup.LayoutParams lp1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                holder.brandView.setLayoutParams(lp1);

                ((LinearLayout) convertView).addView(holder.brandView);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Binding is skipped when sellItem.item is null, so in that case a recycled brand row
            // keeps its earlier content.
            if (this.sellItem != null && this.sellItem.item != null) {
                if (com.baozi.bangbangtang.util.DeviceInfo.isDebugEnabled()) {
                    List<Pic> picList = new ArrayList<Pic>();
                    Pic pic = new Pic();
                    pic.picUrl = "http://www.xgyw.cc/uploadfile/201709/9/201709097134022.jpg";
                    pic.w2hRatio = 1.333f;
                    picList.add(pic);

                    Pic pic2 = new Pic();
                    pic2.picUrl = "http://www.xgyw.cc/uploadfile/201709/9/201709097134022.jpg";
                    pic2.w2hRatio = 1.333f;
                    picList.add(pic2);
                    this.sellItem.bannerList = picList;
                }

                // Brand, related looks and their count are bound first, then the banner list from
                // the same SellItem.
                holder.brandView.bindBrand(this.sellItem.item.brand, this.sellItem.relatedLookList, this.sellItem.relatedLookNum);
                holder.brandView.setBanner(this.sellItem.bannerList);
                holder.brandView.setOnClickSellItemBrandListener(new BrandItemView.BrandClickListener() {
                    @Override
                    public void onBrandClicked(BrandDetail brand) {
                        if (SellItemAdapter.this.listener != null) {
                            SellItemAdapter.this.listener.onBrandClick(brand);
                        }
                    }

                    @Override
                    public void onBannerClicked(String url) {
                        // A banner tap forwards its URL through onColorNameClick.
                        if (SellItemAdapter.this.listener != null) {
                            SellItemAdapter.this.listener.onColorNameClick(url);
                        }
                    }
                });
            }
        }
        //---------color view---------
        else if (viewType == VIEW_TYPE_COLOR_SIZE) {

            ViewHolder holder = null;
            if (convertView == null) {
                convertView = new LinearLayout(this.context);
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                convertView.setLayoutParams(layoutParams);

                holder = new ViewHolder();

                holder.colorSizeView = new BBTSellItemColorSizeItemView(this.context);
                ViewGroup.LayoutParams lp1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                holder.colorSizeView.setLayoutParams(lp1);

                ((LinearLayout) convertView).addView(holder.colorSizeView);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // setAmount is called before bindItem on each bind, with the scroll index and sku
            // stored in the adapter.
            if (this.sellItem != null) {
                holder.colorSizeView.setAmount(this.colorSizeScrollIndex, this.sku);
                // The selection indices and name lists come from the adapter's fields, as set
                // through setColorSizeSelection and setColorSizeLists.
                holder.colorSizeView.bindItem(this.sellItem, this.colorIndex, this.sizeIndex, this.colorList, this.sizeList);
                holder.colorSizeView.setOnClickColorSizeListener(new BBTSellItemColorSizeItemView.ColorSizeListener() {
                    @Override
                    public void onColorClick(int colorIndex) {
                        if (SellItemAdapter.this.listener != null) {
                            SellItemAdapter.this.listener.onColorClick(colorIndex);
                        }
                    }

                    @Override
                    public void onSizeClick(int sizeIndex) {
                        if (SellItemAdapter.this.listener != null) {
                            SellItemAdapter.this.listener.onSizeClick(sizeIndex);
                        }
                    }

                    @Override
                    public void onSizeMapClick(String sizeMapUri) {
                        if (SellItemAdapter.this.listener != null) {
                            // A size-map tap forwards its uri through onColorTextClick.
                            SellItemAdapter.this.listener.onColorTextClick(sizeMapUri);
                        }
                    }

                    @Override
                    public void onAmountChange(int index) {
                        if (SellItemAdapter.this.listener != null) {
                            SellItemAdapter.this.listener.onColorScrolled(index);
                        }
                    }
                });
            }
        }
        //---------size map view---------
        else if (viewType == VIEW_TYPE_SIZE_MAP) {

            ViewHolder holder = null;
            if (convertView == null) {
                convertView = new LinearLayout(this.context);
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                convertView.setLayoutParams(layoutParams);

                holder = new ViewHolder();

                holder.sizeMapView = new SizeMapView(this.context);
                ViewGroup.LayoutParams lp1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                holder.sizeMapView.setLayoutParams(lp1);

                ((LinearLayout) convertView).addView(holder.sizeMapView);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Stores the adapter position of this row, with no header offset, unlike
            // recommendPosition.
            sizeMapPosition = position;

            if (this.sellItem != null && this.sellItem.item != null) {

                if (com.baozi.bangbangtang.util.DeviceInfo.isDebugEnabled()) {
                }

                // The size pictures come from sellItem.item, so this binding runs only when item
                // is non-null.
                holder.sizeMapView.setData(this.sellItem.item.sizePicList);
                holder.sizeMapView.setOnClickSizeMapListener(new SizeMapView.SizeMapListener() {
                    @Override
                    public void onPicClick(Pic pic) {
                        if (SellItemAdapter.this.listener != null) {
                            SellItemAdapter.this.listener.onSizePicClick(pic);
                        }
                    }

                    @Override
                    public void onExpandChanged(boolean isExpand) {
                        // Expanding or collapsing the size map reaches the listener as
                        // onSizeMapToggle.
                        if (SellItemAdapter.this.listener != null) {
                            SellItemAdapter.this.listener.onSizeMapToggle(isExpand);
                        }
                    }
                });
            }
        }
        //---------suggest view---------
        else if (viewType == VIEW_TYPE_SUGGEST) {

            ViewHolder holder = null;
            if (convertView == null) {
                convertView = new LinearLayout(this.context);
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                convertView.setLayoutParams(layoutParams);

                holder = new ViewHolder();

                holder.suggestView = new SuggestView(this.context);
                ViewGroup.LayoutParams lp1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                holder.suggestView.setLayoutParams(lp1);

                ((LinearLayout) convertView).addView(holder.suggestView);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The suggest row binds the item, the user suggestion list and its counts, then the
            // source banner list.
            if (this.sellItem != null) {
                holder.suggestView.bindData(this.sellItem.item, this.sellItem.userSuggestList, this.sellItem.userSuggestSelector
                        , this.sellItem.userSuggestCount, this.sellItem.userBrandSuggestCount,
                        this.sellItem.userBrandSuggestUrl);
                holder.suggestView.setBanner(this.sellItem.sourceBannerList);
                holder.suggestView.setOnClickSuggestListener(new SuggestView.SuggestListener() {
                    // All three suggest callbacks forward only the uri to onSuggestClick; the
                    // UserSuggest argument of onSuggestClick is not passed on.
                    @Override
                    public void onSuggestClick(UserSuggest s, String uri) {
                        if (SellItemAdapter.this.listener != null) {
                            SellItemAdapter.this.listener.onSuggestClick(uri);
                        }
                    }

                    @Override
                    public void onSelectorClick(String uri) {
                        if (SellItemAdapter.this.listener != null) {
                            SellItemAdapter.this.listener.onSuggestClick(uri);
                        }
                    }

                    @Override
                    public void onSeeAllClick(String uri) {
                        if (SellItemAdapter.this.listener != null) {
                            SellItemAdapter.this.listener.onSuggestClick(uri);
                        }
                    }
                });
            }
        }
        //---------detail info---------
        else if (viewType == VIEW_TYPE_DETAIL_INFO) {

            ViewHolder holder = null;
            if (convertView == null) {
                convertView = new LinearLayout(this.context);
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                convertView.setLayoutParams(layoutParams);

                holder = new ViewHolder();

                holder.detailInfoView = new SellItemDetailView(this.context);
                ViewGroup.LayoutParams lp1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                holder.detailInfoView.setLayoutParams(lp1);

                ((LinearLayout) convertView).addView(holder.detailInfoView);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The detail view receives sellItem.item only; a null item leaves a recycled row as it
            // was.
            if (this.sellItem != null && this.sellItem.item != null) {
                holder.detailInfoView.setData(this.sellItem.item);
            }
        }
        //---------detail pic info---------
        else if (viewType == VIEW_TYPE_DETAIL_PIC) {

            ViewHolder holder = null;
            if (convertView == null) {
                convertView = new LinearLayout(this.context);
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                convertView.setLayoutParams(layoutParams);

                holder = new ViewHolder();

                // The pixel values from ds10 and ds20 are stored in the holder at creation time
                // and are not read again in this adapter.
                holder.detailPicView = new SellItemPicView(this.context);
                holder.spacing = this.context.getResources().getDimension(R.dimen.ds10);
                holder.picMargin = (int) this.context.getResources().getDimension(R.dimen.ds20);

                ((LinearLayout) convertView).addView(holder.detailPicView);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (this.sellItem != null && this.sellItem.item != null) {
                // The full screen width is given on each bind; setWidth subtracts the side
                // margins, and it must run before setPicList because the picture heights are
                // computed from that width.
                holder.detailPicView.setWidth(this.context.getResources().getDisplayMetrics().widthPixels);
                holder.detailPicView.setPicList(this.sellItem.item.detailPicList);
                holder.detailPicView.setOnClickSellItemPicListener(new SellItemPicView.OnPicClickListener() {
                    @Override
                    public void onPicClick(Pic pic) {
                        if (SellItemAdapter.this.listener != null) {
                            SellItemAdapter.this.listener.onDetailPicClick(pic);
                        }
                    }
                });
            }
        }
        //---------other info---------
        else {

            // Reached for OTHER_INFO and for any type that no earlier branch handles.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = new LinearLayout(this.context);
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                convertView.setLayoutParams(layoutParams);

                holder = new ViewHolder();

                holder.guaranteeView = new SellItemOtherInfoView(this.context);
                ViewGroup.LayoutParams lp1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                holder.guaranteeView.setLayoutParams(lp1);

                ((LinearLayout) convertView).addView(holder.guaranteeView);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (this.sellItem != null) {
                // The guarantee list is handed to SellItemOtherInfoView, which builds one tappable
                // row per entry and reports its uri to onGuaranteeClick.
                holder.guaranteeView.setData(this.sellItem.guarantee);
                holder.guaranteeView.setOnClickOtherInfoListener(new SellItemOtherInfoView.OnOtherInfoClickListener() {
                    @Override
                    public void onOtherInfoClick(String uri) {
                        if (SellItemAdapter.this.listener != null) {
                            SellItemAdapter.this.listener.onGuaranteeClick(uri);
                        }
                    }
                });
            }
        }

        // Every branch sets convertView when it is null, so a non-null view is returned for each
        // type.
        return convertView;
    }

    /*
     * 返回当前可见的推荐项 holder（仅当位置与推荐项位置一致时）
     */
    @Override
    public ListItem getListItem(int position) {
        // Scans only the child views currently attached to the ListView. A holder is returned only
        // when it has a recommend view, the requested position equals recommendPosition (a
        // ListView position, headers included), and its view is the one in recommendView.
        // Otherwise, or when no listener or ListView is available, the result is null.
        if (listener != null) {
            ListView listView = listener.getListView();
            if (listView != null) {
                int childCount = listView.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = listView.getChildAt(i);
                    if (child != null && child.getTag() instanceof ViewHolder) {
                        ViewHolder holder = (ViewHolder) child.getTag();
                        if (holder != null && holder.recommendHolderView != null && recommendPosition == position
                                && recommendView == holder.recommendHolderView) {
                            return holder;
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    public int listItemSize() {
        // Matches getCount: 10 while sellItem is set, 0 before.
        return getCount();
    }

    /**
     * A single holder class serves every row type. Only the fields of its own row's type are set
     * and the rest stay null. setActive and deactivate call recommendHolderView directly, and
     * getListItem(int) only returns holders where that field is set.
     */
    class ViewHolder implements ListItem {
        /**
         * Row views: each row type fills only its own field here.
         */
        public SellItemTopDescView topDescView;
        public SellItemRecommendView recommendHolderView;
        public BrandItemView brandView;
        public BBTSellItemColorSizeItemView colorSizeView;
        public SuggestView suggestView;
        public SizeMapView sizeMapView;
        public SellItemDetailView detailInfoView;// 详情
        public SellItemOtherInfoView guaranteeView;

        /**
         * Discount row fields, set only by the discount branch of getView.
         */
        public View bannerSeparator;
        public LinearLayout bannerLayout;

        public View promotionLayout;
        public TextView promotionTitle;
        public TextView promotionContent;
        public TextView promotionAction;

        public View middleSeparator;

        public View saleLimitLayout;
        public TextView saleLimitTitle;
        public TextView saleLimitContent;
        public TextView saleLimitAction;

        public SellItemPicView detailPicView;
        /**
         * Set only for the detail picture row, from the ds10 and ds20 dimensions.
         */
        public float spacing;
        public int picMargin;

        @Override
        public void setActive(View view, int i) {
            // Forwards the scroll start to the recommend view with the same arguments.
            recommendHolderView.onScrollStart(view, i);
        }

        @Override
        public void deactivate(View view, int i) {
            // Forwards the scroll end to the recommend view with the same arguments.
            recommendHolderView.onScrollEnd(view, i);
        }
    }

    /**
     * Null until setOnSellItemActionListener is called; every forward in getView checks it at call
     * time.
     */
    private SellItemAdapter.OnSellItemActionListener listener = null;

    /*
     * 其它控件侦听器
     */
    public interface OnSellItemActionListener {
        void onViewAction(View v, int currentIndex, int actionType);

        void onItemClick(Item item);

        void onUserClick(User u);

        void onSellerClick(User u);

        void onRecommendClick(ItemRecommend r);

        void onRecommendAction(ItemRecommend r);

        void onBannerClick(Pic pic);

        void onRecommendToggle(boolean isExpand);

        void onPrevPageClick();

        void onNextPageClick();

        void onTagClick(String tag);

        void onDescClick(String url);

        void onTipAction(int actionType);

        void onInfoClick(String infoUri);

        void onColorNameClick(String colorUrl);

        void onColorTextClick( String text );
        void onBrandClick(BrandDetail b);

        void onColorClick(int colorIndex);

        void onSizeClick(int sizeIndex);

        void onSizeNameClick( String text );

        void onSizeMapToggle(boolean isExpand);

        void onSizePicClick(Pic pic);

        void onColorScrolled(int index);

        void onLookChanged(boolean isFront, MultiLook look);

        void onVideoClick(Video video);

        void onSuggestClick(String uri);

        void onDetailPicClick(Pic pic);

        void onGuaranteeClick(String uri);

        void onPromotionClick(String uri);

        /**
         * Used by getView to count header views and by getListItem(int) to walk the visible
         * children; a null return is handled in both places.
         */
        ListView getListView();

        void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY
                ,float contentHeight);
    }

    /**
     * Replaces any earlier listener; rows already on screen pick up the new one at their next
     * click, since they read this field when clicked.
     */
    public void setOnSellItemActionListener(OnSellItemActionListener l) {
        listener = l;
    }

    /**
     * The value is kept and pushed at once to the recommend view bound last; before that row has
     * been bound, only the stored value changes.
     */
    public void setRelativeScrollY(int y) {
        relativeScrollY = y;
        if (recommendView != null) {
            recommendView.setRelativeScrollY(relativeScrollY);
        }
    }


}
