/*
 * Shows the signed-in user's bought, created and stored items in three grids so one can be picked
 * for a point, then returns that point to the caller. onCreate reads the passed MsgPoint, wires
 * the back button and the three grid click handlers, and calls loadMyItemList, which fetches the
 * first page of all three lists at once. Each ItemAdapter adds a trailing "see more" cell while
 * its list is not finished. Tapping that cell calls the matching load method, which fetches 10
 * more items after the last sortId, appends them and rebuilds the adapter. Tapping a real item
 * writes it into the MsgPoint and finishes with RESULT_CODE_POINT.
 */
package com.baozi.bangbangtang.post;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.common.DebouncedItemClickListener;
import com.baozi.bangbangtang.common.GsonHelper;
import com.baozi.bangbangtang.common.HttpRequestManager;
import com.baozi.bangbangtang.main.BaseActivity;
import com.baozi.bangbangtang.model.BBTRespondData;
import com.baozi.bangbangtang.model.BoughtItem;
import com.baozi.bangbangtang.model.CreatedItem;
import com.baozi.bangbangtang.model.MyItemList;
import com.baozi.bangbangtang.model.StoredItem;
import com.baozi.bangbangtang.model.basic.Item;
import com.baozi.bangbangtang.model.basic.MsgPoint;
import com.baozi.bangbangtang.thirdparty.qclCopy.BlurBehind;
import com.baozi.bangbangtang.util.ApiUrls;
import com.baozi.bangbangtang.util.BBTUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择商品
 */
public class BBTSelectCommoditActivity extends BaseActivity {
    /**
     * The selection handlers change this object in place and then send it back as the result
     * extra; it is null when the caller passed no such extra, and then a tap on an item only shows
     * an error toast.
     */
    private MsgPoint msgPoint; // 传进来的点的实体

    private final int firstIndex = 0,secondIndex = 1;
    private ScrollView scrollView; // 滚动查看
    private LinearLayout boughtSection; // 购买的标题栏
    private LinearLayout createdSection; // 加帮的标题栏
    private LinearLayout storedSection; // 收藏的标题栏
    /**
     * Shown in place of the scroll view when the first load fails, returns no list object, or
     * returns three empty lists.
     */
    private TextView emptyView;
    private GridView boughtGrid; // 购买的grid view
    private GridView createdGrid; // 加帮的grid view
    private GridView storedGrid; // 收藏的grid view
    private TextView backButton;
    private ItemAdapter boughtAdapter; // 购买的适配器
    private ItemAdapter createdAdapter; // 加帮的适配器
    private ItemAdapter storedAdapter; // 收藏的适配器
    /**
     * Starts as the list object from the first response and later pages are appended to it; the
     * click handler compares the tapped position with its size to tell a real item from the "see
     * more" cell.
     */
    private List<Item> boughtItems; // 购买的商品列表
    private List<Item> createdItems; // 加帮的商品列表
    private List<Item> storedItems; // 收藏的商品列表
    /**
     * Passed to each new adapter; while false the grid shows one extra "see more" cell after the
     * items.
     */
    private boolean boughtEnd; // 购买列表加载结束
    private boolean createdEnd; // 加帮列表加载结束
    private boolean storedEnd; // 收藏列表加载结束
    /**
     * Sent as boundaryId so the next page starts after this item; it only changes when a page adds
     * at least one item.
     */
    private String lastBoughtSortId; // 购买列表的最后一项的sortId
    private String lastCreatedSortId; // 加帮列表的最后一项的sortId
    private String lastStoredSortId; // 收藏列表的最后一项的sortId

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_commodit);

        // 对界面模糊处理
        BlurBehind.getInstance().withAlpha(80).withFilterColor(Color.parseColor("#000000")).setBackground(this);
        Intent intent = getIntent();
        // Null when the caller did not put the extra; each selection handler checks for this
        // before writing to it.
        msgPoint = (MsgPoint) intent.getSerializableExtra(BBTLookEditPointActivity.EXTRA_MSG_POINT);

        backButton = (TextView) findViewById(R.id.bbt_select_commodit_actionbar_back);
        // The debounced listener keeps a double tap from running finish twice; no result is set,
        // so the caller gets the default cancelled result.
        backButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                finish();
                overridePendingTransition(R.anim.activity_look_exit, R.anim.activity_look_exit_finish);
            }
        });

        // 找到布局文件中对应的view对象
        scrollView = (ScrollView) findViewById(R.id.bbt_select_commodit_srcoll);
        boughtSection = (LinearLayout) findViewById(R.id.bbt_select_commodit_bought);
        createdSection = (LinearLayout) findViewById(R.id.bbt_select_commodit_created);
        storedSection = (LinearLayout) findViewById(R.id.bbt_select_commodit_stored);
        emptyView = (TextView) findViewById(R.id.bbt_select_commodit_nothing_layout);
        boughtGrid = (GridView) findViewById(R.id.bbt_bought_gridview);
        createdGrid = (GridView) findViewById(R.id.bbt_created_gridview);
        storedGrid = (GridView) findViewById(R.id.bbt_stored_gridview);

        // 点击了购买的单品
        boughtGrid.setOnItemClickListener(new DebouncedItemClickListener() {
            @Override
            public void onDebouncedItemClick(AdapterView<?> parent, View view,
                                             int position, long id) {
                // The adapter puts the "see more" cell at index size, so with 10 items and the
                // list not ended, positions 0 to 9 select an item and position 10 loads the next
                // page.
                if(position<boughtItems.size()){
	                Item item = (Item) parent.getItemAtPosition(position);
	                // Without a point there is nothing to fill in, so the activity stays open and
	                // only shows a toast.
	                if (msgPoint == null) {
	                    Toast.makeText(AppContext.getInstance(),
	                            getString(R.string.text_toast_errror), Toast.LENGTH_SHORT).show();
	                }else{
		                // The point's text becomes the brand name, or null when the item has no
		                // brand.
		                msgPoint.msg = item.brand != null ? item.brand.name : null;
		                msgPoint.itemId = item.itemId;
	
		                // An itemType of 0 maps to msgType 2; any other itemType maps to 1.
		                if(item.itemType==0){
	                        msgPoint.msgType = 2;
	                    }else{
	                        msgPoint.msgType = 1;
	                    }
		                // The edited point is returned under the same extra key it arrived with,
		                // together with RESULT_CODE_POINT.
		                Intent intent = new Intent();
		                intent.putExtra(BBTLookEditPointActivity.EXTRA_MSG_POINT, msgPoint);
		                setResult(BBTLookEditPointActivity.RESULT_CODE_POINT, intent);
		                finish();
		                // Uses the "start" animation pair; the back paths use the "exit" pair
		                // instead.
		                overridePendingTransition(R.anim.activity_look_start, R.anim.activity_look_start_finish);
	                }
                }else{
                    // The boundary is the sortId of the last bought item loaded so far, so the
                    // server returns the items after it.
                    loadBoughtItems(lastBoughtSortId);
                }
            }
        });

        // 点击了加帮的单品
        createdGrid.setOnItemClickListener(new DebouncedItemClickListener() {
            @Override
            public void onDebouncedItemClick(AdapterView<?> parent, View view,
                                             int position, long id) {
                // Same split as the bought grid: positions below the created list size select an
                // item, and the one cell past them loads more.
                if(position<createdItems.size()){
                Item item = (Item) parent.getItemAtPosition(position);
                if (msgPoint == null) {
                    Toast.makeText(AppContext.getInstance(),
                            getString(R.string.text_toast_errror), Toast.LENGTH_SHORT).show();
                }else{
                    msgPoint.msg = item.brand != null ? item.brand.name : null;
                    msgPoint.itemId = item.itemId;
                    // Same itemType to msgType mapping as the bought grid: 0 gives 2, anything
                    // else gives 1.
                    if(item.itemType==0){
	                       msgPoint.msgType = 2;
	                }else{
	                       msgPoint.msgType = 1;
	                }

                    Intent intent = new Intent();
                    intent.putExtra(BBTLookEditPointActivity.EXTRA_MSG_POINT, msgPoint);
                    setResult(BBTLookEditPointActivity.RESULT_CODE_POINT, intent);
                    finish();
                    overridePendingTransition(R.anim.activity_look_start, R.anim.activity_look_start_finish);
                }
                }else{
                    // Loads the next created page after the last created item's sortId.
                    loadCreatedItems(lastCreatedSortId);
                }
            }
        });

        // 点击了收藏的单品
        storedGrid.setOnItemClickListener(new DebouncedItemClickListener() {
            @Override
            public void onDebouncedItemClick(AdapterView<?> parent, View view,
                                             int position, long id) {
                // Stored items use the same position test and selection steps as the other two
                // grids.
                if(position<storedItems.size()){
                Item item = (Item)parent.getItemAtPosition(position);
                if (msgPoint == null) {
                    Toast.makeText(AppContext.getInstance(),
                            getString(R.string.text_toast_errror), Toast.LENGTH_SHORT).show();
                }else{
                    msgPoint.msg = item.brand != null ? item.brand.name : null;
                    msgPoint.itemId = item.itemId;

                    if(item.itemType==0){
                        msgPoint.msgType = 2;
                    }else{
                        msgPoint.msgType = 1;
                    }

                    Intent intent = new Intent();
                    intent.putExtra(BBTLookEditPointActivity.EXTRA_MSG_POINT, msgPoint);
                    setResult(BBTLookEditPointActivity.RESULT_CODE_POINT, intent);
                    finish();
                    overridePendingTransition(R.anim.activity_look_start, R.anim.activity_look_start_finish);
                }
                }else{
                    // Loads the next stored page after the last stored item's sortId.
                    loadStoredItems(lastStoredSortId);
                }
            }
        });

        // 加载数据，开始展示
        loadMyItemList();
    }

    /**
     * 加载更多的用户买的单品
     */
    private void loadBoughtItems(String boundarySortId) {
        // Request body for one page: a boundaryId and a page size of 10.
        JSONObject jsonObject = new JSONObject();
        try {
            // With org.json, putting a null value removes the key, so a null sortId sends no
            // boundaryId.
            jsonObject.put("boundaryId", boundarySortId);
            jsonObject.put("num", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Each success and error path below calls dismissProgress, so the loading state never
        // stays on after a reply.
        showLoading(true);
        HttpRequestManager.getInstance().postRequest(ApiUrls.getBoughtItemListUrl(),
                jsonObject, new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        // The cast relies on the request manager handing back a BBTRespondData;
                        // any other type would throw here.
                        BBTRespondData data = (BBTRespondData) response;
                        handleBoughtData(data);
                    }

                    public void handleBoughtData(BBTRespondData data) {
                        dismissProgress();
                        // Only errno "0" counts as success; other codes and a null payload leave
                        // the list as it was, with the loading indicator closed.
                        if (data.errno.equals("0")) {
                            if (data.data != null) {
                                // Gson maps the payload onto BoughtItem, which holds the page list
                                // and the end flag.
                                BoughtItem items = GsonHelper
                                        .getGson()
                                        .fromJson(
                                                data.data,
                                                BoughtItem.class);
                                dismissProgress();
                                if(items != null && items.boughtItemList != null){
                                    // Appends to the list the grid already uses, e.g. 10 shown
                                    // plus 4 fetched gives 14.
                                    boughtItems.addAll(items.boughtItemList);
                                    boughtEnd = items.isBoughtItemEnd;
                                    // The last element after appending; if the page was empty this
                                    // is the same sortId as before.
                                    lastBoughtSortId = boughtItems.get(boughtItems.size()-1).sortId;
                                    // ItemAdapter fixes its end flag when it is built, so a new
                                    // adapter is needed for the "see more" cell to disappear once
                                    // the server reports the end.
                                    boughtAdapter = new ItemAdapter(BBTSelectCommoditActivity.this,
                                            boughtItems,boughtEnd);
                                    boughtGrid.setAdapter(boughtAdapter);
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the list and the "see more" cell stay as they are, so the
                        // user can tap again to retry.
                        dismissProgress();
                    }
                });
        }

    /**
     * 加载更多的用户加帮的单品
     */
    private void loadCreatedItems(String boundarySortId) {
        // Same request body as the bought page: boundaryId plus a page size of 10.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("boundaryId", boundarySortId);
            jsonObject.put("num", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Paired with dismissProgress in both callbacks below.
        showLoading(true);
        HttpRequestManager.getInstance().postRequest(ApiUrls.getCreatedItemListUrl(),
                jsonObject, new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        BBTRespondData data = (BBTRespondData) response;
                        handleCreatedData(data);
                    }

                    public void handleCreatedData(BBTRespondData data) {
                        dismissProgress();
                        // Non-zero errno or a null payload leaves the created list unchanged.
                        if (data.errno.equals("0")) {
                            if (data.data != null) {
                                CreatedItem items = GsonHelper
                                        .getGson()
                                        .fromJson(
                                                data.data,
                                                CreatedItem.class);
                                if(items != null && items.createdItemList != null){
                                    // Appends to the created list that loadMyItemList set, then
                                    // moves the boundary to the new last element.
                                    createdItems.addAll(items.createdItemList);
                                    createdEnd = items.isCreatedItemEnd;
                                    lastCreatedSortId = createdItems.get(createdItems.size()-1).sortId;
                                    // Rebuilt so the new createdEnd value decides whether the
                                    // trailing cell is still shown.
                                    createdAdapter = new ItemAdapter(BBTSelectCommoditActivity.this,
                                            createdItems,createdEnd);
                                    createdGrid.setAdapter(createdAdapter);
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failure keeps the current created list, so the trailing cell can be
                        // tapped again.
                        dismissProgress();
                    }
                });
    }

    /**
     * 加载更多用户收藏的单品
     */
    private void loadStoredItems(String boundarySortId) {
        // Same request body as the other pages: boundaryId plus a page size of 10.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("boundaryId", boundarySortId);
            jsonObject.put("num", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Paired with dismissProgress in both callbacks below.
        showLoading(true);
        HttpRequestManager.getInstance().postRequest(ApiUrls.getStoredItemListUrl(),
                jsonObject, new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        BBTRespondData data = (BBTRespondData) response;
                        handleStoredData(data);
                    }

                    public void handleStoredData(BBTRespondData data) {
                        dismissProgress();
                        // Non-zero errno or a null payload leaves the stored list unchanged.
                        if (data.errno.equals("0")) {
                            if (data.data != null) {
                                StoredItem items = GsonHelper
                                        .getGson()
                                        .fromJson(
                                                data.data,
                                                StoredItem.class);
                                if(items != null && items.storedItemList != null){
                                    // Appends to the stored list that loadMyItemList set; with an
                                    // empty page the boundary sortId stays the same.
                                    storedItems.addAll(items.storedItemList);
                                    storedEnd = items.isStoredItemEnd;
                                    lastStoredSortId = storedItems.get(storedItems.size()-1).sortId;
                                    // Rebuilt so the new storedEnd value decides whether the
                                    // trailing cell is still shown.
                                    storedAdapter = new ItemAdapter(BBTSelectCommoditActivity.this,
                                            storedItems,storedEnd);
                                    storedGrid.setAdapter(storedAdapter);

                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failure keeps the current stored list, so the trailing cell can be
                        // tapped again.
                        dismissProgress();
                    }
                });
    }

    /**
     * 加载用户的商品列表，并设定显示
     */
    private void loadMyItemList() {
        // Shows the loading state; every callback below dismisses it.
        showLoading(true);

        // One request returns the first page of all three lists together with their end flags.
        HttpRequestManager.getInstance().postRequest(ApiUrls.getMyItemListUrl(),
                (JSONObject) null, new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        BBTRespondData data = (BBTRespondData) response;
                        handleListData(data);
                    }

                    public void handleListData(BBTRespondData data) {
                        dismissProgress();
                        // For a non-zero errno or a null payload the screen stays in its layout
                        // state, with the loading indicator closed.
                        if (data.errno.equals("0")) {
                            if (data.data != null) {
                                MyItemList items = GsonHelper
                                        .getGson()
                                        .fromJson(
                                                data.data,
                                                MyItemList.class);
                                if (items != null) {
                                    // 什么都为空，那么就只显示空提示
                                    if((items.boughtItemList==null || items.boughtItemList.size()==0) && (items.createdItemList==null || items.createdItemList.size()==0) && (items.storedItemList==null || items.storedItemList.size()==0)){
                                        scrollView.setVisibility(View.GONE);
                                        emptyView.setVisibility(View.VISIBLE);
                                    }else{
                                        emptyView.setVisibility(View.GONE);
                                    	// 最近购买
                                        if(items.boughtItemList != null && items.boughtItemList.size()>0){
                                            // The adapter and boughtItems share the server's list
                                            // object, so pages from loadBoughtItems are appended
                                            // to that same list.
                                            boughtAdapter = new ItemAdapter(BBTSelectCommoditActivity.this,
                                                    items.boughtItemList,items.isBoughtItemEnd);
                                            boughtItems = items.boughtItemList;
                                            boughtEnd = items.isBoughtItemEnd;
	                                        // Records the boundary for the first "see more" tap on
	                                        // this grid.
	                                        lastBoughtSortId = items.boughtItemList.get(items.boughtItemList.size()-1).sortId;
                                            boughtGrid.setAdapter(boughtAdapter);
                                            boughtSection.setVisibility(View.VISIBLE);
                                        }else{
                                            // Sections with no items are hidden; their fields stay
                                            // null, and their grids get no adapter and so cannot
                                            // be tapped.
                                            boughtSection.setVisibility(View.GONE);
                                        }

	                                    // 最近加帮
	                                    if(items.createdItemList != null && items.createdItemList.size()>0){
	                                        // Same setup as the bought section, using the created
	                                        // list and its end flag.
	                                        createdAdapter = new ItemAdapter(BBTSelectCommoditActivity.this,
	                                                items.createdItemList,items.isCreatedItemEnd);
	                                        createdItems = items.createdItemList;
	                                        createdEnd = items.isCreatedItemEnd;
	                                        // Records the boundary for the first "see more" tap on
	                                        // the created grid.
	                                        lastCreatedSortId = items.createdItemList.get(items.createdItemList.size()-1).sortId;
	                                        createdGrid.setAdapter(createdAdapter);
                                            createdSection.setVisibility(View.VISIBLE);
	                                    }else{
                                            createdSection.setVisibility(View.GONE);
                                        }

                                        // 最近收藏
                                        if(items.storedItemList != null && items.storedItemList.size()>0){
                                            // Same setup again for the stored list and its end
                                            // flag.
                                            storedAdapter = new ItemAdapter(BBTSelectCommoditActivity.this,
                                                    items.storedItemList,items.isStoredItemEnd);
                                            storedItems = items.storedItemList;
                                            storedEnd = items.isStoredItemEnd;
                                            // Records the boundary for the first "see more" tap on
                                            // the stored grid.
                                            lastStoredSortId = items.storedItemList.get(items.storedItemList.size()-1).sortId;
                                            storedGrid.setAdapter(storedAdapter);
                                            storedSection.setVisibility(View.VISIBLE);
                                        }else{
                                            storedSection.setVisibility(View.GONE);
                                        }
                                        
                                    }
                                }else{
                                    // A payload that Gson turns into null is treated the same as
                                    // having no items.
                                    scrollView.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed first load shows the empty view, because nothing else on this
                        // screen can load the lists.
                        scrollView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        dismissProgress();
                    }
                });
    }

    /**
     * 展示的item的信息
     */
    private class ItemAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<Item> items;
        /**
         * Set once in the constructor; the load methods build a new adapter to change it.
         */
        private boolean isEnd; // 列表是否已加载完，未完时末尾多一个“查看更多”项
        
        /**
         * Keeps the caller's list reference rather than its contents, so the list the activity
         * appends to is the one this adapter reads.
         */
        public ItemAdapter(Context context, List<Item> items, boolean isEnd) {
            this.items = items;
            this.inflater = LayoutInflater.from(context);
            this.isEnd = isEnd;
        }

        @Override
        public int getCount() {
            // With 10 items: 11 cells while not ended (the 11th is "see more"), 10 once ended, and
            // 0 for a null list.
            if (items != null) {
                if(!isEnd){
                    return items.size() + 1;
                }
                return items.size();
            }
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 is a real item; type 0 is the trailing "see more" cell at index size.
            if(position<items.size()){
                return 1;
            }else{
                return 0;
            }
        }

        @Override
        public int getViewTypeCount() {
            // Two view types let the grid recycle item cells and the "see more" cell separately.
            return 2;
        }

        @Override
        public Object getItem(int position) {
            // Returns null for the "see more" cell; the click handlers check the position before
            // casting, so they never read that null.
            if (items != null && position < items.size())
                return items.get(position);
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, since items have no numeric id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            if (convertView == null) {
                // Both view types inflate the same layout; the "see more" part inside it is shown
                // or hidden per cell.
                convertView = inflater.inflate(
                        R.layout.gridview_item_look, null);
                holder = new ItemViewHolder();
                holder.nameView = (TextView) convertView
                        .findViewById(R.id.bbt_gridview_look_name);
                holder.imageView = (ImageView) convertView
                        .findViewById(R.id.bbt_gridview_look_image);
                holder.moreView = (LinearLayout) convertView.findViewById(R.id.bbt_select_commodit_see_more);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
                // A recycled cell may have been the "see more" cell, so that overlay is hidden
                // before it is filled in again.
                holder.moreView.setVisibility(View.GONE);
            }
            switch (getItemViewType(position)) {
                case 1:
                    Item item = items.get(position);
                    // An item or brand that is null leaves a blank cell with no text and no image
                    // rather than showing stale content.
                    if (item != null && item.brand!=null) {
                        holder.nameView.setText(item.brand.name);
                        // Loads the picture through the shared ImageLoader, using the
                        // memory-and-disk cache options from BBTUtil.
                        ImageLoader.getInstance().displayImage(
                                item.picUrl, holder.imageView,BBTUtil.getMemoryAndDiskOptions());
                        holder.moreView.setVisibility(View.GONE);
                    } else {
                        holder.nameView.setText(null);
                        holder.imageView.setImageBitmap(null);
                    }
                    break;
                case 0:
                    // Clears the background and sets a transparent colour resource, so a recycled
                    // item picture does not show behind the "see more" overlay.
                    holder.imageView.setBackground(null);
                    holder.imageView.setImageResource(R.color.transparentaaa);
                    // Shows the overlay that a click on this cell turns into a next-page request.
                    holder.moreView.setVisibility(View.VISIBLE);
                    break;
            }
            return convertView;
        }
    }

    /**
     * Holds the three child views of a cell so a recycled cell skips the findViewById calls.
     */
    class ItemViewHolder {
        TextView nameView;
        LinearLayout moreView;
        ImageView imageView;
    }
    
    @Override
    public void onBackPressed() {
        // Does not call super; it finishes with the same exit animation as the back button and
        // sets no result, so the caller sees a cancelled result.
        finish();
        overridePendingTransition(R.anim.activity_look_exit,
                R.anim.activity_look_exit_finish);
    }
}
