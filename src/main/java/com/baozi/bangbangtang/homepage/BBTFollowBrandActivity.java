/*
 * Shows a pull-to-refresh list of news from followed brands, loaded page by page from the
 * brand-news API. onRefresh posts with no parameters and replaces the whole list. onLoadMore posts
 * the last entry's sortId as the boundary and appends the result. Both use the server's isEnd flag
 * to switch paging on or off, and both stop the list's loading indicators on success and on error.
 * After a refresh, the sortId of the first entry is saved in settings. Tapping a brand routes its
 * URL, and tapping an item opens the sell-item screen with its id.
 */
package com.baozi.bangbangtang.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.BBTActionBar;
import com.baozi.bangbangtang.common.GsonHelper;
import com.baozi.bangbangtang.common.HttpRequestManager;
import com.baozi.bangbangtang.common.SettingsStore;
import com.baozi.bangbangtang.main.BaseActivity;
import com.baozi.bangbangtang.mall.sellitem.BBTSellItemActivity;
import com.baozi.bangbangtang.model.BBTRespondData;
import com.baozi.bangbangtang.model.BrandNews;
import com.baozi.bangbangtang.model.GetBrandNewsData;
import com.baozi.bangbangtang.newusercenter.BBTMyFollowBrandActivity;
import com.baozi.bangbangtang.thirdparty.xlistview.XListView;
import com.baozi.bangbangtang.util.ApiUrls;
import com.baozi.bangbangtang.web.VcRouter;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description：BBTFollowBrandActivity 类表示品牌动态
 */

public class BBTFollowBrandActivity extends BaseActivity implements XListView.XListViewListener {
    private BBTActionBar actionBar;
    private XListView listView;
    private BrandNewsAdapter adapter;
    /**
     * The list the adapter shows. It is null until the first successful refresh, then replaced by
     * each refresh and appended to by each load-more.
     */
    private List<BrandNews> brands;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_follow_brand);

        actionBar = (BBTActionBar)findViewById(R.id.bbt_follow_brand_actionbar);
        actionBar.setBackButtonImage(R.drawable.backbutton_titlebar);
        actionBar.setBackButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The action bar keeps only the back button and the "all" entry, which opens the full list
        // of followed brands.
        actionBar.setTopTitle(getString(R.string.text_follow_brand_trends));
        actionBar.setRightButton2Visible(View.INVISIBLE);
        actionBar.setRightButtonVisible(View.INVISIBLE);
        actionBar.setLeftBtnVisible(View.INVISIBLE);
        actionBar.setEnterText(getString(R.string.text_follow_brand_trends_all));
        actionBar.setEnterListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BBTFollowBrandActivity.this, BBTMyFollowBrandActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_new, R.anim.activity_new_exit);
            }
        });
        actionBar.setEnterVisible(View.VISIBLE);

        listView = (XListView)findViewById(R.id.bbt_follow_brand_xlistview);

        // The adapter is built while brands is still null; data reaches it later through
        // setBrandNews in the response handlers.
        adapter = new BrandNewsAdapter(BBTFollowBrandActivity.this, brands);
        adapter.setListener(new BrandNewsAdapter.BrandClickListener() {
            @Override
            public void onBrandClick(String url) {
                // A brand tap hands its URL to the app router, which decides the target screen; an
                // item tap opens the sell-item screen directly.
                VcRouter.routeUrl(url, BBTFollowBrandActivity.this);
            }

            @Override
            public void onItemClick(String itemId) {
                Intent intent = new Intent(BBTFollowBrandActivity.this, BBTSellItemActivity.class);
                intent.putExtra("itemId", itemId);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_new, R.anim.activity_new_exit);
            }
        });
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullRefreshEnable(true);
        // Paging starts off; the refresh response turns it on only when the server reports that
        // the list has not ended.
        listView.setPullLoadEnable(false);
        // Starts the first load through the list's refresh path, so the screen fills without a
        // manual pull.
        listView.autoRefresh();
    }

    // 实现下拉的方法
    @Override
    public void onRefresh() {
        // The body is null, so unlike onLoadMore no boundaryId or num is sent.
        HttpRequestManager.getInstance().postRequest(ApiUrls.getBrandNewsUrl(), (JSONObject) null,
                new Response.Listener<BBTRespondData>() {
                    @Override
                    public void onResponse(BBTRespondData respondData) {
                        // Only errno "0" with non-null data counts as success. Any other reply
                        // leaves the current list as it is but still reaches stopLoading below.
                        if (respondData.errno.equals("0") && respondData.data != null) {
                            GetBrandNewsData newStyle = GsonHelper.fromJson(respondData.data, GetBrandNewsData.class);
                            if (newStyle != null) {
                                // A refresh replaces the list instead of appending, so earlier
                                // loaded pages are dropped.
                                brands = newStyle.brandNewsList;
                                adapter.setBrandNews(brands);
                                // isEnd true disables load-more. For example, if the first reply
                                // already holds every entry, the load-more footer is switched off.
                                listView.setPullLoadEnable(!newStyle.isEnd);

                                if (brands != null && brands.size() > 0) {
                                    BrandNews brand = brands.get(0);
                                    // Saves the sortId of the first entry; nothing is saved when
                                    // the returned list is null or empty.
                                    SettingsStore.getInstance().setBrandNewsId(brand.sortId);
                                }
                            }
                        }
                        stopLoading();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        stopLoading();
                    }
                });

    }

    // 上拉加载的方法
    @Override
    public void onLoadMore() {
        // Runs only when at least one entry is present, because the request boundary comes from
        // the last entry. With a null or empty list, no request is sent.
        if (brands != null && brands.size() > 0) {
            BrandNews brand = brands.get(brands.size() - 1);

            JSONObject jsonParams = new JSONObject();
            try {
                // Asks for 10 entries, with the last loaded entry's sortId as the boundary.
                jsonParams.put("boundaryId", brand.sortId);
                jsonParams.put("num", 10);
            } catch (JSONException e) {
                // A put failure is only logged, and the request is still sent with whatever fields
                // were added.
                e.printStackTrace();
            }
            HttpRequestManager.getInstance().postRequest(ApiUrls.getBrandNewsUrl(), jsonParams,
                    new Response.Listener<BBTRespondData>() {
                        @Override
                        public void onResponse(BBTRespondData respondData) {
                            if (respondData.errno.equals("0") && respondData.data != null) {
                                GetBrandNewsData newStyle = GsonHelper.fromJson(respondData.data, GetBrandNewsData.class);
                                if (newStyle != null) {
                                    // New entries are appended to the same list, which is then
                                    // passed back to the adapter.
                                    brands.addAll(newStyle.brandNewsList);
                                    adapter.setBrandNews(brands);
                                    listView.setPullLoadEnable(!newStyle.isEnd);
                                }
                            }
                            stopLoading();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            stopLoading();
                        }
                    });
        }
    }

    /**
     * Every success and error path of both requests calls this, so it stops both indicators
     * without needing to know which one was running.
     */
    private void stopLoading() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }
}
