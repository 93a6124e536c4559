/*
 * Shows the detail page of one item for sale in a pull-to-refresh list. Each refresh posts the
 * item id over HTTP and hands the parsed SellItem to SellItemAdapter, which reports taps back
 * through the listener methods here. The chosen color index, size index, matching sku, amount and
 * the lists of sold-out color and size ids live in shared fields. selectColor and selectSize
 * recompute all of them and push them to the adapter and to any buy confirm popup. The bottom
 * buttons go straight to CartService only when the selection is complete; otherwise they open that
 * popup, whose confirm button calls the same cart methods.
 */
package com.baozi.bangbangtang.mall.sellitem;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.cart.BBTCartActivity;
import com.baozi.bangbangtang.cart.BBTOrderConfirmActivity;
import com.baozi.bangbangtang.chat.CustomerServiceChat;
import com.baozi.bangbangtang.common.BBTActionBar;
import com.baozi.bangbangtang.common.BBTEvent;
import com.baozi.bangbangtang.common.BBTShareViewActivity;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.common.GsonHelper;
import com.baozi.bangbangtang.common.HttpRequestManager;
import com.baozi.bangbangtang.common.SettingsStore;
import com.baozi.bangbangtang.homepage.BBTFullScreenVideoActivity;
import com.baozi.bangbangtang.homepage.BBTReleaseBoxActivity;
import com.baozi.bangbangtang.login.BBTLoginActivity;
import com.baozi.bangbangtang.main.BaseActivity;
import com.baozi.bangbangtang.mall.BBTAddToAlbumActivity;
import com.baozi.bangbangtang.mall.BuyConfirmPopView;
import com.baozi.bangbangtang.model.BBTRespondData;
import com.baozi.bangbangtang.model.ConfirmOrder;
import com.baozi.bangbangtang.model.ItemBox;
import com.baozi.bangbangtang.model.ItemRecommend;
import com.baozi.bangbangtang.model.Like;
import com.baozi.bangbangtang.model.MultiLook;
import com.baozi.bangbangtang.model.SellItem;
import com.baozi.bangbangtang.model.ShareData;
import com.baozi.bangbangtang.model.Video;
import com.baozi.bangbangtang.model.basic.BrandDetail;
import com.baozi.bangbangtang.model.basic.CartSku;
import com.baozi.bangbangtang.model.basic.Color;
import com.baozi.bangbangtang.model.basic.Item;
import com.baozi.bangbangtang.model.basic.Pic;
import com.baozi.bangbangtang.model.basic.Size;
import com.baozi.bangbangtang.model.basic.Sku;
import com.baozi.bangbangtang.model.basic.User;
import com.baozi.bangbangtang.newhomepage.BBTFeedDetailActivity;
import com.baozi.bangbangtang.post.BBTRecommendActivity;
import com.baozi.bangbangtang.thirdparty.xlistview.XListView;
import com.baozi.bangbangtang.util.ApiUrls;
import com.baozi.bangbangtang.util.BBTUtil;
import com.baozi.bangbangtang.web.VcRouter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.waynell.videolist.visibility.calculator.SingleListViewItemActiveCalculator;
import com.waynell.videolist.visibility.scroll.ListViewItemPositionGetter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class BBTSellItemActivity extends BaseActivity implements SellItemAdapter.OnSellItemActionListener, XListView.XListViewListener {
    /**
     * Intent extra keys read by onCreate and onNewIntent. EXTRA_ITEM_ID is also put on the intent
     * that opens a related item from onItemClick.
     */
    public static final String EXTRA_ITEM_ID = "itemId";
    public static final String EXTRA_ALBUM_TIP = "album_tip";
    public static final String EXTRA_RECOMMEND_TIP = "recommend_tip";

    private XListView listView;
    private SellItemAdapter adapter;
    private SellItem sellItem;
    private String itemId = "";

    /**
     * Request codes that onActivityResult uses to tell the returning screens apart: album picker,
     * recommend editor and image zoom viewer.
     */
    private static final int REQUEST_ADD_TO_ALBUM = 101;
    private static final int REQUEST_RECOMMEND = 102;
    private static final int REQUEST_ZOOM_IMAGE = 103;

    /**
     * Marks a color or size index as not chosen. selectColor and selectSize return to it when the
     * already selected index is tapped again.
     */
    private static final int NO_SELECTION = -1;

    /**
     * Analytics event ids sent through MobclickAgent: page shown, related section scrolled into
     * view, and related item tapped.
     */
    public static final String EVENT_SELL_ITEM_SHOW = "sellItemShow";
    public static final String EVENT_SELL_ITEM_RELATE_SHOW = "sellItemRelateShow";
    public static final String EVENT_SELL_ITEM_RELATE_CLICK = "sellItemRelateClick";


    private LinearLayout callCenterLayout;
    private LinearLayout brandLayout;

    /**
     * Last state reported by onScrollStateChanged. onScroll passes it to the video calculator,
     * which has no other way to learn whether the list is flinging.
     */
    private int scrollState;

    private Button buyNowButton;
    private Button addToCartButton;

    private BBTActionBar actionBar;

    private BuyConfirmPopView buyConfirmView;
    private PopupWindow buyConfirmPopup;

    private PopupWindow shareBoxPopup;
    private AddAlbumView shareBoxView;

    private SellItemTopTitleView topCustomView;

    /**
     * Sku whose color and size ids match the selected indexes, set by updateSelectedSku. It keeps
     * its previous value when either index is NO_SELECTION, because that method returns before
     * clearing it.
     */
    private Sku selectedSku;
    /**
     * Hold the results of getAvailableColorIds and getAvailableSizeIds, which are the ids of
     * colors or sizes with no stock for the current other choice. Both lists are handed unchanged
     * to the adapter and the buy confirm popup.
     */
    private List<String> selectedColorIds = new ArrayList<String>();
    private List<String> selectedSizeIds = new ArrayList<String>();
    private int selectedColorIndex = NO_SELECTION;
    private int selectedSizeIndex = NO_SELECTION;
    /**
     * Purchase amount. It is also passed to the adapter as its color-size scroll index, and
     * onColorScrolled writes the adapter's value back. updateSelectedSku raises it from 0 to 1
     * once an in-stock sku is matched.
     */
    private int buyAmount = 0;
    /**
     * Becomes true only in selectSkuIndexes, that is after the user picks a color or size, and
     * false after a successful add to cart. While it is false the bottom buttons always open the
     * buy confirm popup first.
     */
    private boolean skuSelected = false;
    /**
     * Choose the adapter's top description selection in bindSellItem: 1 for the album tip, 2 for
     * the recommend tip, -1 otherwise. Each is cleared when the user performs the matching action.
     */
    private boolean albumTip = false;
    private boolean recommendTip = false;
    /**
     * Limits the related-show analytics event to one send per activity instance; onNewIntent does
     * not reset it.
     */
    private boolean shouldReportRelateShow = true;

    /**
     * Decides which list row holds the active video, based on the adapter's items and the list's
     * row positions.
     */
    private SingleListViewItemActiveCalculator videoListHelper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // itemId keeps its empty default when the intent has no extras. getString returns null
        // when extras exist without the key.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbtsell_item);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            itemId = extras.getString(BBTSellItemActivity.EXTRA_ITEM_ID);
            albumTip = extras.getBoolean(BBTSellItemActivity.EXTRA_ALBUM_TIP, false);
            recommendTip = extras.getBoolean(BBTSellItemActivity.EXTRA_RECOMMEND_TIP, false);
        }
        // initViews must run before autoRefresh because it creates listView and the adapter.
        // autoRefresh leads to onRefresh, which calls requestSellItem.
        initViews();

        listView.autoRefresh();
        MobclickAgent.onEvent(this, EVENT_SELL_ITEM_SHOW);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Runs when an already existing instance receives a new intent. setIntent makes getIntent
        // return the new extras. initViews then builds a fresh adapter, but the selection fields
        // (indexes, sku, amount, id lists) keep the values left from the previous item until the
        // next response recalculates them.
        super.onNewIntent(intent);
        overridePendingTransition(R.anim.activity_new, R.anim.activity_new_exit);
        setIntent(intent);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            itemId = extras.getString(BBTSellItemActivity.EXTRA_ITEM_ID);
            albumTip = extras.getBoolean(BBTSellItemActivity.EXTRA_ALBUM_TIP, false);
            recommendTip = extras.getBoolean(BBTSellItemActivity.EXTRA_RECOMMEND_TIP, false);
        }
        initViews();
        listView.autoRefresh();
        MobclickAgent.onEvent(this, EVENT_SELL_ITEM_SHOW);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Album picker result. The share box appears only when the returned ItemBox has a name and
        // an id and holds more than one item. For example, a box holding 2 items shows it and a
        // box holding 1 does not.
        if (requestCode == REQUEST_ADD_TO_ALBUM) {
            if (resultCode == RESULT_OK) {
                if (data == null) {
                    return;
                }

                Bundle extras = data.getExtras();
                if (extras != null) {
                    Serializable s = extras.getSerializable("itembox");
                    if (s instanceof ItemBox) {
                        ItemBox itembox = (ItemBox) s;
                        if (itembox.boxName != null && itembox.boxId != null && itembox.itemNum > 1) {
                            showShareBox(actionBar, itembox.boxName, itembox.cover, itembox.boxId);
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_RECOMMEND) {
            // A successful recommend reloads the whole item so the changed recommend status comes
            // from the server.
            if (resultCode == RESULT_OK) {
                listView.autoRefresh();
            }
        } else if (requestCode == REQUEST_ZOOM_IMAGE) {
            if (resultCode == RESULT_OK) {
                if (data == null) {
                    return;
                }
                Bundle extras = data.getExtras();
                if (extras != null) {
                    int index = extras.getInt("CURRENT_INDEX", 0);
                    // Negative indexes and indexes at or past the picture count fall back to 0. Example:
                    // 5 pictures and a returned index of 7 gives 0. Without item data, any
                    // non-negative index is kept.
                    index = index < 0 || (sellItem != null && sellItem.item != null && sellItem.item.picUrlList != null && index >= sellItem.item.picUrlList.size() )?0:index;
                    adapter.setCurrentItemIndex(index);
                    adapter.notifyDataSetChanged();
                }
            }
        }
        // Redraws the list after every result, including codes not handled above such as request
        // code 0 from the order confirm screen started in buyNow.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also sends the show event on resume, so a fresh start sends it from both onCreate and
        // onResume.
        MobclickAgent.onEvent(this, EVENT_SELL_ITEM_SHOW);
    }

    private void initViews() {
        // Configures the action bar. The back button finishes with the closing animation, the
        // right button opens the cart, and right button 2 is the share button.
        actionBar = (BBTActionBar) findViewById(R.id.bbt_actionbar_sellitem);
        actionBar.setBackButtonImage(R.drawable.backbutton_titlebar);
        actionBar.setRightButtonImage(R.drawable.carticon_header);
        actionBar.setRightButton2Visible(View.GONE);
        actionBar.setRightButtonVisible(View.VISIBLE);
        actionBar.setTopTitle(null);
        actionBar.setLeftBtnVisible(View.GONE);
        actionBar.setRightButton2Image(R.drawable.ic_share_n);
        actionBar.setRightButton2Listener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Sharing needs at least one picture, because the first picture URL becomes the
                // shared image.
                if (sellItem == null || sellItem.item == null || sellItem.item.picUrlList == null
                        || sellItem.item.picUrlList.size() <= 0) {
                    return;
                }

                String imageURL = sellItem.item.picUrlList.get(0);
                shareItemImage(imageURL);
            }
        });
        // The share button stays hidden but keeps its layout space until requestSellItem finds a
        // non-empty picture list and makes it visible.
        actionBar.setRightButton2Visible(View.INVISIBLE);
        actionBar.setBackButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.activity_finish, R.anim.activity_finish_exit);
            }
        });
        actionBar.setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BBTSellItemActivity.this, BBTCartActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_new, R.anim.activity_new_exit);
            }
        });

        // Tapping the title sets stack-from-bottom on and then off again; the list always ends
        // with it off.
        actionBar.setTopListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!listView.isStackFromBottom()) {
                    listView.setStackFromBottom(true);
                }
                listView.setStackFromBottom(false);
            }
        });

        // Built now but placed in the action bar only after a response carrying a brand, when
        // requestSellItem fills in the brand and item names.
        topCustomView = new SellItemTopTitleView(this);

        callCenterLayout = (LinearLayout) findViewById(R.id.bbt_sellitem_layout_call_center_layout);
        callCenterLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // When the item allows consultation, a logged-in user opens a chat with this item
                // id; without a token the login screen opens instead. Otherwise the item's askUrl
                // is routed, and nothing happens if it is missing.
                if (sellItem != null && sellItem.enableConsult){
                    if (SettingsStore.getInstance().getAccessToken() == null || SettingsStore.getInstance().getAccessToken().length() <= 0) {
                        BBTLoginActivity.start(BBTSellItemActivity.this);
                        return;
                    }
                    CustomerServiceChat.startChatWithOrder(BBTSellItemActivity.this,null,BBTSellItemActivity.this.itemId);
                }else{
                    if (sellItem == null || sellItem.item == null || sellItem.item.askUrl == null) {
                        return;
                    }
                    VcRouter.routeUrl(sellItem.item.askUrl, BBTSellItemActivity.this);
                }

            }
        });

        brandLayout = (LinearLayout) findViewById(R.id.bbt_sellitem_layout_brand_layout);
        brandLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Routes to the brand's uri, and ignores the tap until an item with a brand has
                // loaded.
                if (sellItem == null || sellItem.item == null || sellItem.item.brand == null) {
                    return;
                }

                VcRouter.routeUrl(sellItem.item.brand.uri, BBTSellItemActivity.this);
            }
        });
        addToCartButton = (Button) findViewById(R.id.bbt_sellitem_addtocart_btn);
        addToCartButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                onAddToCartClick();
            }
        });
        buyNowButton = (Button) findViewById(R.id.bbt_sellitem_buy_immediately_btn);
        buyNowButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                onBuyNowClick();
            }
        });

        // Only pull-to-refresh is enabled. Load-more is off, which is why onLoadMore is empty.
        listView = (XListView) findViewById(R.id.bbt_sellitem_listview);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setBackgroundColor(getResources().getColor(R.color.bbt_color_listview_bg));
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setAutoLoadEnable(true);
        listView.setXListViewListener(this);
        adapter = new SellItemAdapter(this);
        listView.setAdapter(adapter);
        adapter.setOnSellItemActionListener(this);

        // The calculator reads row positions from the list and active-item state from the adapter.
        // Scroll callbacks below feed it idle and scrolled events.
        videoListHelper = new SingleListViewItemActiveCalculator(adapter,
                new ListViewItemPositionGetter(listView));
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                BBTSellItemActivity.this.scrollState = scrollState;
                // The idle notice is sent only when the adapter has rows, so the calculator never
                // works on an empty list.
                if (adapter != null && adapter.getCount() > 0) {
                    if (videoListHelper != null) {
                        videoListHelper.onScrollStateIdle();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The first visible row's top offset is sent to the adapter on every scroll
                // callback, before the video calculator is told of the scroll.
                int relativeScrollY = getListScrollTop();
                adapter.setRelativeScrollY(relativeScrollY);

                if (videoListHelper != null) {
                    videoListHelper.onScrolled(scrollState);
                }

                // The related-show event fires on the first onScroll call whose last visible
                // position, headers included, equals exactly 9. The flag then blocks further
                // sends.
                int lastVisiblePostion = listView.getLastVisiblePosition();
                if (lastVisiblePostion == 9 && shouldReportRelateShow) {
                    shouldReportRelateShow = false;
                    MobclickAgent.onEvent(BBTSellItemActivity.this, EVENT_SELL_ITEM_RELATE_SHOW);
                }
            }
        });
    }

    /**
     * Returns the top edge of the first visible child, which becomes negative as it scrolls off.
     * For example, a row scrolled 120 px past the top returns -120. With no children the result is
     * 0.
     */
    public int getListScrollTop() {
        View view = listView.getChildAt(0);
        return view != null ? view.getTop() : 0;
    }

    /**
     * Posts the item id along with an extra field asking the server to include related looks and
     * related items. stopRefresh runs in both the success and the error path so the pull header
     * always closes. A non-"0" errno leaves the page unchanged.
     */
    private void requestSellItem() {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("itemId", itemId);
        data.put("extra", "relatedLookList,relatedItemList");
        HttpRequestManager.getInstance().postRequest(ApiUrls.getSellItemUrl(), new JSONObject(data),
                new Response.Listener<BBTRespondData>() {

                    @Override
                    public void onResponse(BBTRespondData response) {
                        listView.stopRefresh();
                        String errno = response.errno;
                        if (errno.equals("0")) {
                            sellItem = GsonHelper.fromJson(response.data, SellItem.class);
                            if (sellItem != null) {
                                if (sellItem.item != null) {
                                    // A sold-out item greys out and disables both purchase
                                    // buttons. Any other loaded item re-enables them, which covers
                                    // a refresh after stock returns.
                                    if (sellItem.item.soldOut) {
                                        setButtonsEnabled(false);
                                    } else {
                                        setButtonsEnabled(true);
                                    }
                                    if (sellItem.item.picUrlList != null && sellItem.item.picUrlList.size() > 0) {
                                        actionBar.setRightButton2Visible(View.VISIBLE);
                                    }
                                }

                                // An item with a single color or a single size has it selected
                                // automatically, since there is nothing to choose.
                                if (sellItem.item != null
                                        && sellItem.item.colorList != null && sellItem.item.colorList.size() == 1) {
                                    selectedColorIndex = 0;
                                }

                                if (sellItem.item != null
                                        && sellItem.item.sizeList != null && sellItem.item.sizeList.size() == 1) {
                                    selectedSizeIndex = 0;
                                }

                                // The sold-out lists are computed from the current indexes, so
                                // each list depends on the other dimension's selection, or on
                                // every option when that dimension is NO_SELECTION.
                                selectedColorIds = getAvailableColorIds(selectedSizeIndex);
                                selectedSizeIds = getAvailableSizeIds(selectedColorIndex);

                                if (sellItem.item != null) {
                                    // When all but one color (or size) is sold out, the only
                                    // buyable one is selected. For example, with 3 colors and 2
                                    // ids in selectedColorIds, findMissingIndex returns the index
                                    // of the third color. A result of -1 leaves the current index
                                    // alone.
                                    int actualSelectedColorIndex = findMissingIndex((List) sellItem.item.colorList, selectedColorIds);
                                    int actualSelectedSizeIndex = findMissingIndex((List) sellItem.item.sizeList, selectedSizeIds);

                                    if (actualSelectedColorIndex != -1) {
                                        selectedColorIndex = actualSelectedColorIndex;
                                    }

                                    if (actualSelectedSizeIndex != -1) {
                                        selectedSizeIndex = actualSelectedSizeIndex;
                                    }
                                }

                                // The sku must be matched before bindSellItem so the adapter
                                // receives the sku and amount for the restored selection.
                                updateSelectedSku(selectedColorIndex, selectedSizeIndex);
                                bindSellItem(sellItem);
                                // The custom title replaces the default title and logo only when
                                // the item has a brand; otherwise the action bar keeps its default
                                // title.
                                if (sellItem.item != null && sellItem.item.brand != null) {
                                    topCustomView.setTopTitle(sellItem.item.brand.name);
                                    topCustomView.setItemTitle(sellItem.item.name);
                                    actionBar.hideTitleAndLogo();
                                    actionBar.setTopCustomView(topCustomView);
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listView.stopRefresh();
                    }
                });
    }

    /**
     * Unlikes optimistically: the liked flag drops to 0 and the list redraws before the request is
     * sent. A non-"0" errno or a network error restores 1. Callers must make sure sellItem.item is
     * non-null, because it is read without a check.
     */
    private void unlikeSellItem() {
        JSONObject data = new JSONObject();
        try {
            data.put("likeType", "sellItem");
            data.put("likeId", sellItem.item.itemId);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        sellItem.item.likedRelation = 0;
        bindSellItem(sellItem);
        HttpRequestManager.getInstance().postRequest(ApiUrls.getUnlikeUrl(), data, new Response.Listener<BBTRespondData>() {

            @Override
            public void onResponse(BBTRespondData response) {
                String errno = response.errno;
                if (errno.equals("0")) {
                    sellItem.item.likedRelation = 0;
                } else {
                    sellItem.item.likedRelation = 1;
                }
                bindSellItem(sellItem);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                sellItem.item.likedRelation = 1;
                bindSellItem(sellItem);
            }
        });
    }

    /**
     * Likes optimistically, the mirror of unlikeSellItem: the flag is set to 1 first and reset to
     * 0 on a non-"0" errno or a network error.
     */
    private void likeSellItem() {

        JSONObject data = new JSONObject();
        try {
            data.put("likeType", "sellItem");
            data.put("likeId", sellItem.item.itemId);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        sellItem.item.likedRelation = 1;
        bindSellItem(sellItem);
        HttpRequestManager.getInstance().postRequest(ApiUrls.getLikeUrl(), data, new Response.Listener<BBTRespondData>() {

            @Override
            public void onResponse(BBTRespondData response) {
                String errno = response.errno;
                if (errno.equals("0")) {
                    Like like = GsonHelper.fromJson(response.data, Like.class);
                    if (like != null) {
                        // A positive score gain shows a centred toast, for example "+ 5" followed
                        // by the score label, then a comma, a line break and the server message
                        // when one is present. A gain of 0 or less shows only the message, if
                        // there is one.
                        if (like.addScore > 0) {
                            String result = "";
                            if (like.addScoreMsg != null && like.addScoreMsg.length() > 0) {
                                result = "+ " + like.addScore + getResources().getString(R.string.text_sellitem_score)
                                        + ",\n" + like.addScoreMsg;
                            } else {
                                result = "+ " + like.addScore + getResources().getString(R.string.text_sellitem_score);
                            }
                            Toast toast = Toast.makeText(BBTSellItemActivity.this, result, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } else {
                            if (like.addScoreMsg != null) {
                                Toast.makeText(BBTSellItemActivity.this, like.addScoreMsg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    sellItem.item.likedRelation = 1;
                } else {
                    sellItem.item.likedRelation = 0;
                }
                bindSellItem(sellItem);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                sellItem.item.likedRelation = 0;
                bindSellItem(sellItem);
            }
        });

    }

    /**
     * Asks for confirmation and, on OK, posts the item id to cancel its recommendation. On success
     * the recommend flag is cleared locally and a toast confirms. The list redraws after any
     * server reply, and network errors are ignored.
     */
    private void showUnrecommendDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(BBTSellItemActivity.this);
        builder.setMessage(R.string.text_sellitem_unrecommend_alertdialog);
        builder.setNegativeButton(R.string.text_dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder.setPositiveButton(R.string.text_dialog_ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("itemId", itemId);
                HttpRequestManager.getInstance().postRequest(ApiUrls.getCancelItemRecommendUrl(), new JSONObject(data),
                        new Response.Listener<BBTRespondData>() {

                            @Override
                            public void onResponse(BBTRespondData response) {
                                String errno = response.errno;
                                if (errno.equals("0")) {
                                    if (sellItem != null) {
                                        sellItem.recommendSts = false;
                                        Toast.makeText(BBTSellItemActivity.this,
                                                R.string.text_sellitem_unrecommend_succeed, Toast.LENGTH_SHORT).show();
                                    }
                                }
                                bindSellItem(sellItem);
                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {

                            }
                        });
            }
        });
        builder.show();
    }

    /**
     * Pushes the item and every piece of selection state to the adapter in one pass. It also syncs
     * the star bubble's recommend and store states once the bubble exists, so likes and
     * unrecommends show in both places.
     */
    private void bindSellItem(SellItem item) {
        if (adapter != null) {
            adapter.setSellItem(item);
            adapter.setSku(selectedSku);
            adapter.setColorSizeScrollIndex(buyAmount);
            adapter.setColorSizeSelection(selectedColorIndex, selectedSizeIndex);
            adapter.setColorSizeLists(selectedColorIds, selectedSizeIds);
            if (albumTip) {
                adapter.setTopDescSelection(1);
            } else if (recommendTip) {
                adapter.setTopDescSelection(2);
            } else {
                adapter.setTopDescSelection(-1);
            }

            adapter.notifyDataSetChanged();

        }

        if (starBubble != null && sellItem != null) {
            starBubble.setRecommendSelected(sellItem.recommendSts);
            if (sellItem.item != null) {
                if (sellItem.item.likedRelation == 1) {
                    starBubble.setStoreSelected(true);
                } else {
                    starBubble.setStoreSelected(false);
                }
            }
        }
    }

    /**
     * Login is required, meaning a non-null, non-empty token. The recommend editor receives the
     * item id and returns through REQUEST_RECOMMEND, which triggers a reload.
     */
    private void goRecommend(String itemId) {
        if (SettingsStore.getInstance().getAccessToken() == null
                || SettingsStore.getInstance().getAccessToken().length() <= 0) {
            BBTLoginActivity.start(this);
            return;
        }
        Intent intent = new Intent(this, BBTRecommendActivity.class);
        intent.putExtra("select_itemid", itemId);
        startActivityForResult(intent, REQUEST_RECOMMEND);

    }

    /**
     * Checks only for a null token and clears the recommend tip before choosing. An item already
     * recommended asks to cancel; otherwise the recommend editor opens, and goRecommend also
     * rejects an empty token.
     */
    private void handleRecommend() {
        if (sellItem == null) {
            return;
        }
        if (SettingsStore.getInstance().getAccessToken() == null) {
            BBTLoginActivity.start(this);
            return;
        }
        recommendTip = false;
        if (sellItem.recommendSts) {
            showUnrecommendDialog();
        } else {
            goRecommend(itemId);
        }
    }

    /**
     * Clears the album tip and opens the album picker. goAddToAlbum repeats the login check and
     * adds the empty-token case.
     */
    private void onAlbumClick() {
        if (SettingsStore.getInstance().getAccessToken() == null) {
            BBTLoginActivity.start(this);
            return;
        }
        albumTip = false;
        goAddToAlbum(itemId);
    }

    private void goAddToAlbum(String itemId) {
        if (SettingsStore.getInstance().getAccessToken() == null
                || SettingsStore.getInstance().getAccessToken().length() <= 0) {
            BBTLoginActivity.start(this);
            return;
        }
        Intent intent = new Intent(this, BBTAddToAlbumActivity.class);
        intent.putExtra(BBTAddToAlbumActivity.EXTRA_ITEM_ID, itemId);
        startActivityForResult(intent, REQUEST_ADD_TO_ALBUM);
        overridePendingTransition(R.anim.activity_riseup, R.anim.activity_riseup_exit);
    }

    /**
     * The second argument tells the popup which action its confirm button performs: 0 adds to the
     * cart, 1 buys at once.
     */
    private void onAddToCartClick() {
        if (isSelectionIncomplete()) {
            showBuyConfirm(actionBar, 0);
        } else {
            addToCart();
        }
    }

    /**
     * Returns false after a toast when no sku is matched or the amount is 0 or less, so a calling
     * popup stays open. It returns true as soon as the request starts, whatever the server later
     * answers. Success hides the progress, resets skuSelected, shows the stored "afterUsage"
     * notice and a toast. The order and notice callbacks do nothing for cart adds.
     */
    private boolean addToCart() {
        if (selectedSku == null) {
            Toast.makeText(this, R.string.text_sellitem_not_select_sku, Toast.LENGTH_SHORT).show();
            return false;
        } else {
            if (buyAmount <= 0) {
                Toast.makeText(this, R.string.text_sellitem_amount_zero, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        showLoading(false);

        CartService.getInstance().addToCart(selectedSku.skuId, buyAmount, new CartService.CartActionCallback() {

            @Override
            public void onSuccess() {
                dismissProgress();

                skuSelected = false;

                showPopNotice(BBTSellItemActivity.this, "afterUsage", SettingsStore
                        .getInstance().loadString(BBTSellItemActivity.this, "afterUsage"));
                Toast.makeText(BBTSellItemActivity.this, R.string.text_sellitem_put_in_cart_succeed, Toast.LENGTH_SHORT)
                        .show();
            }

            @Override
            public void onOrderReady(ConfirmOrder order, List<CartSku> skuList) {
            }

            @Override
            public void onNotice(String message) {
            }

            @Override
            public void onError(String err) {
                dismissProgress();
            }
        });

        return true;
    }

    private void onBuyNowClick() {

        if (isSelectionIncomplete()) {
            showBuyConfirm(actionBar, 1);
        } else {
            buyNow();
        }
    }

    /**
     * Same checks and return contract as addToCart. The result arrives through onOrderReady, which
     * opens the order confirm screen with the order and its sku list. A server notice appears in a
     * dialog.
     */
    private boolean buyNow() {
        if (selectedSku == null) {
            Toast.makeText(this, R.string.text_sellitem_not_select_sku, Toast.LENGTH_SHORT).show();
            return false;
        } else {
            if (buyAmount <= 0) {
                Toast.makeText(this, R.string.text_sellitem_amount_zero, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        showLoading(false);

        CartService.getInstance().buyNow(selectedSku.skuId, buyAmount, new CartService.CartActionCallback() {

            @Override
            public void onSuccess() {
            }

            @Override
            public void onOrderReady(ConfirmOrder order, List<CartSku> skuList) {
                dismissProgress();
                // The order screen opens only when the order has sku groups. Request code 0 falls
                // through to the redraw at the end of onActivityResult.
                if (order.skuGroupList != null) {
                    Intent intent = new Intent(BBTSellItemActivity.this, BBTOrderConfirmActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", order);
                    intent.putExtra("skulist", (Serializable)skuList);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 0);
                    overridePendingTransition(R.anim.activity_new, R.anim.activity_new_exit);
                }
            }

            @Override
            public void onNotice(String message) {
                AlertDialog.Builder winDialog = new AlertDialog.Builder(BBTSellItemActivity.this);
                winDialog.setMessage(message).setPositiveButton(R.string.text_confirm, null);
                winDialog.show();
            }

            @Override
            public void onError(String err) {
                dismissProgress();
            }
        });

        return true;
    }

    /**
     * Incomplete means a missing color or size index, no matched sku, an amount of 0 or less, or
     * no explicit user pick since the last cart add. For example, after auto-selection in
     * requestSellItem the indexes and sku may be set, but skuSelected is still false, so the popup
     * opens.
     */
    private boolean isSelectionIncomplete() {
        if (NO_SELECTION == selectedColorIndex
                || NO_SELECTION == selectedSizeIndex
                || selectedSku == null
                || buyAmount <= 0
                || !skuSelected) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The bubble view is created once and reused. The popup wrapping it is built fresh on each
     * show and set to null on dismissal, so dismissStarBubble can be called repeatedly.
     */
    private StarBubbleView starBubble;
    private PopupWindow recommendPopup;

    private void dismissStarBubble() {
        if (recommendPopup != null) {
            recommendPopup.dismiss();
            recommendPopup = null;
        }
    }

    /**
     * Each action closes the bubble 2 s later on the main thread, giving the selected state time
     * to show; a background tap closes it at once. The bubble is placed by margins rather than
     * popup offsets. For example, on a 1080 px wide screen, a parent at x 900 with paddingRight 60
     * gives mX 960 and a right margin of 120.
     */
    private void showStarBubble(View parent, int paddingRight, int paddingBottom) {
        if (starBubble == null) {
            starBubble = new StarBubbleView(this);
            starBubble.setOnClickStarBubbleListener(new StarBubbleView.StarBubbleListener() {

                @Override
                public void onAddToItemboxClick() {
                    onAlbumClick();
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            dismissStarBubble();
                        }
                    }, 2000);
                }

                @Override
                public void onRecommendClick(boolean selected) {
                    handleRecommend();
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            dismissStarBubble();
                        }
                    }, 2000);
                }

                @Override
                public void onStoreClick(boolean selected) {
                    // Liking needs a non-empty token and a loaded item. The current liked flag
                    // decides between unlike and like.
                    String access_token = SettingsStore.getInstance().getAccessToken();
                    if (access_token == null || access_token.length() <= 0) {
                        BBTLoginActivity.start(BBTSellItemActivity.this);
                        return;
                    }

                    if (sellItem == null || sellItem.item == null) {
                        return;
                    }

                    if (sellItem.item.likedRelation == 1) {
                        unlikeSellItem();
                    } else {
                        likeSellItem();
                    }
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            dismissStarBubble();
                        }
                    }, 2000);
                }

                @Override
                public void onBubbleBackgroundClick() {
                    dismissStarBubble();
                }

            });
        }

        // Full-screen and focusable, so the bubble view itself receives the background taps that
        // close it.
        recommendPopup = new PopupWindow(starBubble, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

        // Only turns the store state on here. Turning it off happens in bindSellItem after an
        // unlike.
        if (sellItem != null) {
            starBubble.setRecommendSelected(sellItem.recommendSts);
            if (sellItem != null && sellItem.item != null
                    && sellItem.item.likedRelation == 1) {
                starBubble.setStoreSelected(true);
            }
        }

        int[] posXY = new int[2];
        parent.getLocationInWindow(posXY);
        int mX = posXY[0] + paddingRight;
        // The vertical position is the parent's window y plus paddingBottom, minus the ds40
        // dimension.
        int mY = posXY[1] + paddingBottom - (int) getResources().getDimension(R.dimen.ds40);

        int rightMargin = 0;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        rightMargin = metrics.widthPixels - mX;
        starBubble.setBubbleMargins(rightMargin, mY);

        recommendPopup.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Reuses the popup view but resets its action, sale limit, selection data and listener on
     * every show. Color and size picks in the popup go through the same selectColor and selectSize
     * paths as taps in the list.
     */
    private void showBuyConfirm(View parent, int selectedIndex) {

        if (buyConfirmView == null) {
            buyConfirmView = new BuyConfirmPopView(this);
        }

        buyConfirmView.selectedIndex = selectedIndex;

        if(sellItem != null){
            buyConfirmView.setRestrictBuy(sellItem.saleLimit);
        } else {
            buyConfirmView.setRestrictBuy(null);
        }

        buyConfirmView.setSellItemData(sellItem, selectedColorIndex, selectedSizeIndex, selectedColorIds,
                selectedSizeIds);
        buyConfirmView.setSkuSelection(buyAmount, selectedSku);
        buyConfirmView.setOnClickBuyConfirmLayoutListener(new BuyConfirmPopView.BuyConfirmListener() {

            @Override
            public void onColorSelected(int position) {
                selectColor(position);
            }

            @Override
            public void onSizeSelected(int position) {
                selectSize(position);
            }

            @Override
            public void onColorNameSelected(String uriString) {
                VcRouter.routeUrl(uriString, BBTSellItemActivity.this);
            }

            @Override
            public void onCountChanged(int count) {
                // An amount change in the popup is written back and mirrored into the adapter's
                // scroll index, so both views show the same count.
                buyAmount = count;
                adapter.setSku(selectedSku);
                adapter.setColorSizeScrollIndex(buyAmount);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onConfirmClicked(int selectedAtcion) {
                // 0 adds to the cart, 1 buys at once
                if (selectedAtcion == 0) {
                    if (addToCart()) {
                        // The popup closes only when the cart action actually started. After a
                        // validation toast it stays open for correction.
                        dismissBuyConfirm();
                    }
                } else if (selectedAtcion == 1) {
                    if (buyNow()) {
                        dismissBuyConfirm();
                    }
                }
            }

            @Override
            public void onDismiss() {
                dismissBuyConfirm();
            }

            @Override
            public void onSizeNameSelected(String uriString) {
                VcRouter.routeUrl(uriString, BBTSellItemActivity.this);
            }

        });

        // Dims the activity window to 30 % while the popup shows. The dismiss listener restores
        // full alpha using the same attributes object.
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.3f;
        getWindow().setAttributes(lp);

        buyConfirmPopup = new PopupWindow(buyConfirmView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        buyConfirmPopup.setTouchable(true);
        buyConfirmPopup.setFocusable(true);
        buyConfirmPopup.setOutsideTouchable(true);
        buyConfirmPopup.setAnimationStyle(R.style.bbt_buy_confirm_popup_animation);
        buyConfirmPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });

        buyConfirmPopup.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Requires showBuyConfirm to have run at least once, since buyConfirmPopup is created only
     * there.
     */
    private void dismissBuyConfirm() {
        buyConfirmPopup.dismiss();
    }

    /**
     * Shows the new album card ds200 above the bottom edge and hides it after 3 s. Tapping it
     * closes the card and opens the album release screen for boxId.
     */
    private void showShareBox(View parent, String title, String pic, final String boxId) {
        if (shareBoxView == null) {
            shareBoxView = new AddAlbumView(this);
        }
        shareBoxView.setTitleAndImage(title, pic);
        shareBoxView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                dismissShareBox();
                Intent intent = new Intent(BBTSellItemActivity.this, BBTReleaseBoxActivity.class);
                intent.putExtra("boxId", boxId);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_new, R.anim.activity_new_exit);
            }
        });

        shareBoxPopup = new PopupWindow(shareBoxView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        shareBoxPopup.setTouchable(true);
        shareBoxPopup.setFocusable(true);
        shareBoxPopup.setOutsideTouchable(true);
        shareBoxPopup.setBackgroundDrawable(new BitmapDrawable());
        shareBoxPopup.setAnimationStyle(R.style.bbt_buy_confirm_popup_animation);
        shareBoxPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });

        int popupHeight = (int) getResources().getDimension(R.dimen.ds200);
        shareBoxPopup.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, popupHeight);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                dismissShareBox();
            }
        }, 3000);
    }

    /**
     * Called both by the 3 s timer and by a tap, so it may run on a popup that is already gone.
     */
    private void dismissShareBox() {
        shareBoxPopup.dismiss();
    }

    /**
     * Enabling restores the normal text colors; disabling greys both texts and blocks clicks.
     */
    private void setButtonsEnabled(boolean enabled) {
        if (enabled) {
            addToCartButton.setEnabled(true);
            buyNowButton.setEnabled(true);
            addToCartButton.setTextColor(getResources().getColor(R.color.bbt_color_font_333333));
            buyNowButton.setTextColor(getResources().getColor(R.color.bbt_color_font_ffffff));
        } else {
            addToCartButton.setEnabled(false);
            buyNowButton.setEnabled(false);
            addToCartButton.setTextColor(getResources().getColor(R.color.bbt_color_dddddd));
            buyNowButton.setTextColor(getResources().getColor(R.color.bbt_color_dddddd));
        }
    }

    /**
     * Loads the first picture through the image loader before opening the share screen, with a
     * progress indicator that every outcome closes. Only a completed load builds the share data
     * from the loaded item, so sellItem.item must still be present then.
     */
    private void shareItemImage(String imageURL) {
        showLoading(true);

        ImageLoader.getInstance().loadImage(imageURL, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                dismissProgress();
            }

            @Override
            public void onLoadingComplete(String image_url, View view, Bitmap bitmap) {
                dismissProgress();
                Intent intent = new Intent(BBTSellItemActivity.this, BBTShareViewActivity.class);

                ShareData shareData = new ShareData();
                shareData.image_url = image_url;
                shareData.QRUrl = sellItem.item.shareUrl;
                shareData.itemName = sellItem.item.name;
                shareData.itemBrand = sellItem.item.brand != null ? sellItem.item.brand.name : null;
                shareData.itemPrice = BBTUtil.formatPrice(sellItem.item.sellPrice);
                // The original price is added only when it is set and differs from the sell price;
                // a discount of 0 is left out.
                if (sellItem.item.originPrice != 0
                        && sellItem.item.sellPrice != sellItem.item.originPrice) {
                    shareData.itemOriginPrice = BBTUtil.formatPrice(sellItem.item.originPrice);
                }

                if (sellItem.item.discount != 0) {
                    shareData.itemDiscount = String.valueOf(sellItem.item.discount);
                }

                shareData.share_item_detail = sellItem.item;
                shareData.share_onsuccess = sellItem.item.shareOnSuccess;

                Bundle bundle = new Bundle();
                bundle.putSerializable("data", shareData);
                intent.putExtras(bundle);
                intent.putExtra("flag", 7);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                dismissProgress();
            }
        });
    }

    /**
     * Applies a user pick. It recalculates both sold-out lists, matches the sku, marks the
     * selection as explicit and redraws the list. A popup that was ever created is refreshed with
     * the same values.
     */
    private void selectSkuIndexes(int colorIndex, int sizeIndex) {
        selectedColorIds = getAvailableColorIds(sizeIndex);
        selectedSizeIds = getAvailableSizeIds(colorIndex);

        updateSelectedSku(colorIndex, sizeIndex);

        skuSelected = true;

        adapter.setSellItem(sellItem);
        adapter.setSku(selectedSku);
        adapter.setColorSizeScrollIndex(buyAmount);
        adapter.setColorSizeSelection(colorIndex, sizeIndex);
        adapter.setColorSizeLists(selectedColorIds, selectedSizeIds);
        adapter.notifyDataSetChanged();

        if (buyConfirmView != null && buyConfirmPopup != null) {
            buyConfirmView.setSellItemData(sellItem, colorIndex, sizeIndex, selectedColorIds, selectedSizeIds);
            buyConfirmView.setSkuSelection(buyAmount, selectedSku);
        }
    }

    /**
     * Stores the indexes before anything else, so callers see the new choice even when no sku can
     * be matched. The lists are copied before being scanned. When several skus match both ids, the
     * last one in skuList wins.
     */
    private void updateSelectedSku(int colorIndex, int sizeIndex) {
        this.selectedColorIndex = colorIndex;
        this.selectedSizeIndex = sizeIndex;

        // With either index unset the previous selectedSku is kept, and the amount is left
        // untouched.
        if (colorIndex == NO_SELECTION || sizeIndex == NO_SELECTION) {
            return;
        }

        selectedSku = null;

        Color color = null;
        Size size = null;

        if (sellItem != null && sellItem.item != null) {
            if (sellItem.item.colorList != null) {
                List<Color> availableColors = new ArrayList<Color>(sellItem.item.colorList);
                if (colorIndex >= 0 && colorIndex < availableColors.size()) {
                    color = availableColors.get(colorIndex);
                }
            }

            if (sellItem.item.sizeList != null) {
                List<Size> availableSizes = new ArrayList<Size>(sellItem.item.sizeList);
                if (sizeIndex >= 0 && sizeIndex < availableSizes.size()) {
                    size = availableSizes.get(sizeIndex);
                }
            }

            if (sellItem.item.skuList != null && color != null && size != null) {
                for (Sku sku : new ArrayList<Sku>(sellItem.item.skuList)) {
                    if (color.colorId != null && sku != null && color.colorId.equals(sku.colorId)) {
                        if (size.sizeId != null && size.sizeId.equals(sku.sizeId)) {
                            selectedSku = sku;
                        }
                    }
                }
            }
        }
        // A first match with stock starts the amount at 1. For example, an amount of 0 becomes 1
        // when the matched sku has 3 in stock; an amount of 2 stays 2.
        if (selectedSku != null && selectedSku.availableStock > 0 && buyAmount <= 0) {
            buyAmount = 1;
        }
    }

    // Ids of sizes out of stock in the given color, or in every color when no color is selected.
    private List<String> getAvailableSizeIds(int colorIndex) {
        List<String> result = new ArrayList<String>();
        if (sellItem == null || sellItem.item == null
                || sellItem.item.colorList == null || sellItem.item.sizeList == null) {
            return result;
        }
        List<Color> colorList = new ArrayList<Color>(sellItem.item.colorList);
        List<Size> sizeList = new ArrayList<Size>(sellItem.item.sizeList);

        // An index at or beyond the color count, or negative but not NO_SELECTION, leaves the
        // result empty.
        if (colorIndex != NO_SELECTION && colorIndex < colorList.size()) {
            Color color = colorList.get(colorIndex);
            result = getSizeIdsForColor(color);
        } else if (NO_SELECTION == colorIndex) {
            // With no color chosen, a size counts as sold out only when its sold-out color list
            // has at least as many entries as there are colors. For example, with 3 colors, size M
            // is included when its list holds 3 ids.
            for (Size size : sizeList) {
                if (size != null) {
                    List<String> colorIds = getColorIdsForSize(size);
                    if (colorIds.size() >= colorList.size()) {
                        if (size.sizeId != null && size.sizeId.length() > 0) {
                            result.add(size.sizeId);
                        }
                    }
                }
            }
        }
        return result;
    }

    // Ids of colors out of stock in the given size, or in every size when no size is selected.
    private List<String> getAvailableColorIds(int sizeIndex) {
        List<String> result = new ArrayList<String>();
        if (sellItem == null || sellItem.item == null
                || sellItem.item.colorList == null || sellItem.item.sizeList == null) {
            return result;
        }
        List<Color> colorList = new ArrayList<Color>(sellItem.item.colorList);
        List<Size> sizeList = new ArrayList<Size>(sellItem.item.sizeList);

        // Mirror of getAvailableSizeIds with sizes and colors swapped: an out-of-range index
        // yields an empty list.
        if (sizeIndex != NO_SELECTION && sizeIndex < sizeList.size()) {
            Size size = sizeList.get(sizeIndex);
            result = getColorIdsForSize(size);
        } else if (NO_SELECTION == sizeIndex) {
            for (Color color : colorList) {
                if (color != null) {
                    List<String> sizeIds = getSizeIdsForColor(color);
                    if (sizeIds.size() >= sizeList.size()) {
                        if (color.colorId != null && color.colorId.length() > 0) {
                            result.add(color.colorId);
                        }
                    }
                }
            }
        }
        return result;
    }

    // Ids of colors that have no sku in stock for the given size.
    private List<String> getColorIdsForSize(Size size) {
        List<String> result = new ArrayList<String>();
        if (sellItem == null || sellItem.item == null
                || sellItem.item.colorList == null || sellItem.item.skuList == null
                || size == null || size.sizeId == null) {
            return result;
        }
        List<Sku> skuList = new ArrayList<Sku>(sellItem.item.skuList);
        List<Color> colorList = new ArrayList<Color>(sellItem.item.colorList);
        List<String> soldOutIds = new ArrayList<String>(5);
        List<Sku> availableSkus = new ArrayList<Sku>(5);

        for (Sku sku : skuList) {
            if (sku != null) {
                if (size.sizeId.equals(sku.sizeId)) {
                    if (sku.availableStock <= 0 && sku.colorId != null && sku.colorId.length() > 0) {
                        soldOutIds.add(sku.colorId);
                    } else {
                        availableSkus.add(sku);
                    }
                }
            }
        }
        // Example: for size M with skus (red, M, 0) and (blue, M, 4) and colors red, blue and
        // green, red comes from the first pass and green from this one. The result is [red,
        // green].
        for (Color color : colorList) {
            if (color != null) {
                boolean contains = false;
                for (Sku sku : availableSkus) {
                    if (sku != null) {
                        if (color.colorId != null && color.colorId.equals(sku.colorId)) {
                            contains = true;
                        }
                    }
                }

                if (!contains) {
                    boolean soldOut = false;
                    for (String colorId : soldOutIds) {
                        if (colorId != null && colorId.equals(color.colorId)) {
                            soldOut = true;
                        }
                    }
                    if (!soldOut) {
                        if (color.colorId != null) {
                            soldOutIds.add(color.colorId);
                        }
                    }
                }
            }
        }

        return soldOutIds;
    }

    // Ids of sizes that have no sku in stock for the given color.
    private List<String> getSizeIdsForColor(Color color) {
        List<String> result = new ArrayList<String>();
        if (sellItem == null || sellItem.item == null
                || sellItem.item.colorList == null || sellItem.item.skuList == null
                || color == null || color.colorId == null) {
            return result;
        }
        List<Sku> skuList = new ArrayList<Sku>(sellItem.item.skuList);
        List<Size> sizeList = new ArrayList<Size>(sellItem.item.sizeList);
        List<String> soldOutIds = new ArrayList<String>(5);
        List<Sku> availableSkus = new ArrayList<Sku>(5);

        for (Sku sku : skuList) {
            if (sku != null) {
                if (color.colorId.equals(sku.colorId)) {
                    if (sku.availableStock <= 0 && sku.sizeId != null && sku.sizeId.length() > 0) {
                        soldOutIds.add(sku.sizeId);
                    } else {
                        availableSkus.add(sku);
                    }
                }
            }
        }
        for (Size size : sizeList) {
            boolean contains = false;
            for (Sku sku : availableSkus) {
                if (sku != null) {
                    if (sku.sizeId != null && size != null) {
                        if (size.sizeId != null && size.sizeId.equals(sku.sizeId)) {
                            contains = true;
                        }
                    }
                }
            }
            if (!contains) {
                boolean soldOut = false;
                for (String sizeId : soldOutIds) {
                    if (sizeId != null && size != null) {
                        if (sizeId.equals(size.sizeId)) {
                            soldOut = true;
                        }
                    }
                }
                if (!soldOut) {
                    if (size != null && size.sizeId != null) {
                        soldOutIds.add(size.sizeId);
                    }
                }
            }
        }

        return soldOutIds;
    }

    // Index of the single entry of all whose id is not in selected, or -1.
    private int findMissingIndex(List<Object> all, List<String> selected) {
        if (all == null || selected == null) {
            return -1;
        }
        if (all.size() - selected.size() != 1) {
            return -1;
        }
        int index = -1;
        // Here all holds exactly one entry, so index stays -1. The inner loop below never runs for
        // an empty selected list, so the result is -1; requestSellItem covers single-entry lists
        // by selecting index 0 itself.
        if (selected.size() == 0) {
            if (all.size() == 0) {
                index = 0;
            } else {
                index = -1;
            }
        }

        for (int i = 0; i < all.size() && index == -1; i++) {
            Object source = all.get(i);
            String allFindId = null;
            if (source != null && source instanceof Size) {
                allFindId = ((Size) source).sizeId;
            } else if (source != null && source instanceof Color) {
                allFindId = ((Color) source).colorId;
            }

            for (int j = 0; j < selected.size(); j++) {
                String selectedFindId = selected.get(j);
                if (selectedFindId != null && selectedFindId.equals(allFindId)) {
                    break;
                } else {
                    if (j == selected.size() - 1) {
                        index = i;
                    }
                }
            }
        }

        return index;
    }

    /**
     * Returns the position of the first color whose id equals the given color's id. It returns
     * NO_SELECTION when there is no match, the color or its id is null, or there is no item data.
     * indexOfSize below does the same for sizes.
     */
    private int indexOfColor(Color color) {
        int result = NO_SELECTION;
        if (sellItem != null && sellItem.item != null && sellItem.item.colorList != null) {
            result = 0;
            if (color != null && color.colorId != null) {
                for (Color c : sellItem.item.colorList) {
                    if (color.colorId.equals(c.colorId)) {
                        return result;
                    }
                    result++;
                }
            }
            result = NO_SELECTION;
        }
        return result;
    }

    private int indexOfSize(Size size) {
        int result = NO_SELECTION;
        if (sellItem != null && sellItem.item != null && sellItem.item.sizeList != null) {
            result = 0;
            if (size != null && size.sizeId != null) {
                for (Size s : sellItem.item.sizeList) {
                    if (size.sizeId.equals(s.sizeId)) {
                        return result;
                    }
                    result++;
                }
            }
            result = NO_SELECTION;
        }
        return result;
    }

    /**
     * Tapping the selected color again clears it; any other index replaces it. For example, with
     * index 2 selected, tapping 2 gives NO_SELECTION and tapping 0 gives 0. selectSize below
     * follows the same rule.
     */
    private void selectColor(int newColorIndex) {
        if (newColorIndex == selectedColorIndex) {
            selectedColorIndex = NO_SELECTION;
        } else {
            selectedColorIndex = newColorIndex;
        }
        selectSkuIndexes(selectedColorIndex, selectedSizeIndex);
    }

    private void selectSize(int newSizeIndex) {
        if (newSizeIndex == selectedSizeIndex) {
            selectedSizeIndex = NO_SELECTION;
        } else {
            selectedSizeIndex = newSizeIndex;
        }
        selectSkuIndexes(selectedColorIndex, selectedSizeIndex);
    }

    // *****************************************************************************************************************************************
    //
    // Begin of implementation of SellItemAdapter.OnSellItemActionListener,
    // XListView.XListViewListener
    //
    // *****************************************************************************************************************************************

    @Override
    public void onRefresh() {
        // Reloads the item and posts a getMsgNum event on the default EventBus, so listeners
        // elsewhere can refresh message counts.
        requestSellItem();
        BBTEvent event = new BBTEvent();
        event.setEventType(BBTEvent.EventType.getMsgNum);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onPrevPageClick() {
        // The adapter's previous and next page actions open the album flow and the recommend flow
        // respectively.
        onAlbumClick();
    }

    @Override
    public void onNextPageClick() {
        handleRecommend();
    }

    @Override
    public void onDescClick(String uriString) {
        VcRouter.routeUrl(uriString, this);
    }

    @Override
    public void onTipAction(int actionType) {

    }

    @Override
    public void onBannerClick(Pic pic) {
        // Finds the tapped banner's position by URL, the last match winning and 0 by default. It
        // opens the zoom viewer, which sends back the index it ends on for onActivityResult.
        if (sellItem == null || sellItem.item == null || sellItem.item.picUrlList == null) {
            return;
        }
        int index = 0;
        for (int i = 0; i < sellItem.item.picUrlList.size(); i++) {
            String url = sellItem.item.picUrlList.get(i);
            if (url != null && url.equals(pic.picUrl)) {
                index = i;
            }
        }
        Intent intent = new Intent(this, BBTZoomImageActivity.class);
        intent.putExtra("CURRENT_INDEX", index);
        intent.putExtra("MEDIA_LIST", (Serializable) sellItem.item.picUrlList);
        startActivityForResult(intent, REQUEST_ZOOM_IMAGE);
    }

    @Override
    public void onSizeMapToggle(boolean showSizeMap) {
        // When the size map is hidden, the list scrolls 200 ms later so the size map row is at the
        // top. Header rows are added because adapter positions do not count them.
        if (!showSizeMap) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.smoothScrollToPositionFromTop(
                            listView.getHeaderViewsCount() + adapter.sizeMapPosition, 0);
                }
            }, 200);
        }
    }

    @Override
    public void onViewAction(View v, int offsetX, int offsetY) {
        showStarBubble(v, offsetX, offsetY);
    }

    @Override
    public void onTagClick(String uriString) {
        VcRouter.routeUrl(uriString, this);
    }

    @Override
    public void onInfoClick(String uriString) {
        VcRouter.routeUrl(uriString, this);
    }

    @Override
    public void onPromotionClick(String uriString) {
        VcRouter.routeUrl(uriString, this);
    }

    @Override
    public void onColorNameClick(String uriString) {
        VcRouter.routeUrl(uriString, this);
    }

    @Override
    public void onBrandClick(BrandDetail brandDetail) {
        VcRouter.routeUrl(brandDetail.uri, this);
    }

    @Override
    public void onFling(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY, float velocityX) {

    }

    @Override
    public void onLookChanged(boolean isPrev, MultiLook deliver) {
        // Going back routes to the look list uri when there is one. Otherwise the chosen look's
        // detail opens through the multi-look URL plus its id.
        if (isPrev) {
            if (sellItem != null && !TextUtils.isEmpty(sellItem.multiLookListUri)) {
                VcRouter.routeUrl(sellItem.multiLookListUri, BBTSellItemActivity.this);
            }
        } else {
            if (deliver != null && deliver.multiLookId != null) {
                BBTFeedDetailActivity.launch(this, ApiUrls.getMultiLookUrl() + deliver.multiLookId);
            }
        }
    }

    @Override
    public void onUserClick(User user) {
        if (user != null) {
            // Builds a router URI that opens the tapped user's profile by id; onSellerClick does
            // the same for the seller.
            String uriString = "openvc://?vc=otherscentervc&userid=" + user.userId;
            VcRouter.routeUrl(uriString, BBTSellItemActivity.this);
        }

    }

    @Override
    public void onRecommendToggle(boolean disallow) {
        // Passes the flag straight to the list, so the list stops or resumes taking touch events
        // from the child that is handling them.
        listView.requestDisallowInterceptTouchEvent(disallow);
    }

    @Override
    public void onColorClick(int position) {
        selectColor(position);
    }

    @Override
    public void onSizeClick(int position) {
        selectSize(position);

    }

    @Override
    public void onSizeNameClick(String uriString) {
        VcRouter.routeUrl(uriString, this);

    }

    @Override
    public void onDetailPicClick(Pic pic) {
        if (pic != null) {
            // Shows the single tapped detail picture and does not ask for a result, since there is
            // no banner position to restore.
            List<String> urls = new ArrayList<String>(1);
            urls.add(pic.picUrl);
            Intent intent = new Intent(this, BBTZoomImageActivity.class);
            intent.putExtra("MEDIA_LIST", (Serializable) urls);
            startActivity(intent);
        }

    }

    @Override
    public void onItemClick(Item item) {
        if (item == null || item.itemId == null) {
            return;
        }

        // Related items open in BBTSellItem1Activity, reordered to the front if one is already
        // running, and the tap is logged.
        Intent intent = new Intent(this, BBTSellItem1Activity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra(EXTRA_ITEM_ID, item.itemId);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_new, R.anim.activity_new_exit);
        MobclickAgent.onEvent(this, EVENT_SELL_ITEM_RELATE_CLICK);
    }

    @Override
    public void onColorTextClick(String uriString) {
        VcRouter.routeUrl(uriString, this);
    }

    @Override
    public void onSizePicClick(Pic pic) {
        if (sellItem == null || sellItem.item == null
                || sellItem.item.sizePicList == null || pic == null) {
            return;
        }

        // Builds the size picture list without null entries and starts the viewer at the tapped
        // picture, 0 when no URL matches.
        List<String> picUrls = new ArrayList<String>();
        int selectedIndex = 0;
        for (int i = 0; i < sellItem.item.sizePicList.size(); i++) {
            Pic sizePic = sellItem.item.sizePicList.get(i);
            if (sizePic != null) {
                if (sizePic.picUrl != null && sizePic.picUrl.equals(pic.picUrl)) {
                    selectedIndex = i;
                }
                picUrls.add(sizePic.picUrl);
            }
        }

        Intent intent = new Intent(this, BBTZoomImageActivity.class);
        intent.putExtra("CURRENT_INDEX", selectedIndex);
        intent.putExtra("MEDIA_LIST", (Serializable) picUrls);
        startActivityForResult(intent, REQUEST_ZOOM_IMAGE);
    }

    @Override
    public void onColorScrolled(int oldSelection) {
        // The adapter's scroll value is stored as the purchase amount and copied into the popup
        // when it exists.
        buyAmount = oldSelection;

        if (buyConfirmView != null) {
            buyConfirmView.setSkuSelection(buyAmount, selectedSku);
        }
    }

    @Override
    public void onSellerClick(User seller) {
        if (seller != null) {
            String uriString = "openvc://?vc=otherscentervc&userid=" + seller.userId;
            VcRouter.routeUrl(uriString, this);
        }
    }

    @Override
    public void onRecommendClick(ItemRecommend recommend) {
        if (recommend != null && recommend.recommendId != null) {
            // Builds a router URI that opens the tapped recommendation by its id.
            String uriString = "openvc://?vc=itemrecommendvc&recommendId=" + recommend.recommendId;
            VcRouter.routeUrl(uriString, this);
        }
    }

    @Override
    public void onGuaranteeClick(String uriString) {
        VcRouter.routeUrl(uriString, this);
    }

    @Override
    public void onSuggestClick(String uriString) {
        VcRouter.routeUrl(uriString, this);
    }

    @Override
    public void onRecommendAction(ItemRecommend itemRecommend) {
        // Opens the viewer with every picture except the first, skipping null URLs. For example, 4
        // pictures produce 3 URLs, and a single picture opens an empty list.
        if (itemRecommend == null || itemRecommend.picList == null || itemRecommend.picList.size() <= 0) {
            return;
        }

        List<String> picList = new ArrayList<String>();
        for (int i = 0; i < itemRecommend.picList.size(); i++) {
            if (i > 0) {
                Pic pic = itemRecommend.picList.get(i);
                if (pic != null && pic.picUrl != null) {
                    picList.add(pic.picUrl);
                }
            }
        }

        Intent intent = new Intent(this, BBTZoomImageActivity.class);
        intent.putExtra("MEDIA_LIST", (Serializable) picList);
        startActivityForResult(intent, REQUEST_ZOOM_IMAGE);
    }

    @Override
    public ListView getListView() {
        return listView;
    }

    @Override
    public void onVideoClick(Video video) {
        // Opens full-screen playback only for a non-empty video URL.
        if (video != null && !TextUtils.isEmpty(video.videoUrl)) {
            Intent intent = new Intent(this, BBTFullScreenVideoActivity.class);
            intent.putExtra("video_url", video.videoUrl);
            startActivity(intent);
        }
    }

    // *****************************************************************************************************************************************
    //
    // End of implementation of SellItemAdapter.OnSellItemActionListener,
    // XListView.XListViewListener
    //
    // *****************************************************************************************************************************************

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the same closing animation as the action bar back button.
        overridePendingTransition(R.anim.activity_finish, R.anim.activity_finish_exit);
    }

    @Override
    public void onAppInBackground() {
        super.onAppInBackground();
        // Waits 10 s and, if the app is still in the background, stores a router URI naming this
        // item as the resume URI in SettingsStore. A return to the foreground within that time
        // leaves it unchanged.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAppInForeground()) {
                    String uriString = "openvc://?vc=sellitemvc&itemid=" + itemId;
                    SettingsStore.getInstance().setResumeUri(uriString);
                }
            }
        }, 10 * 1000);
    }
}
