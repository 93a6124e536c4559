/*
 * Shows a paged list of the user's unreleased item boxes over a blurred background, and opens
 * BBTReleaseBoxActivity when a box is tapped. Pull-to-refresh calls loadItemBoxes with boundary
 * "0". Load-more passes lastBoxId, the id of the last box on the most recent non-empty page, so
 * each request continues after the previous one. The response handler replaces or extends the
 * shared itemBoxes list, rebuilds the adapter's pairs from it, and switches between the list and
 * the empty view. The refresh and load-more indicators are stopped on every success and error
 * path.
 */
package com.baozi.bangbangtang.homepage;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.common.GsonHelper;
import com.baozi.bangbangtang.common.HttpRequestManager;
import com.baozi.bangbangtang.main.BaseActivity;
import com.baozi.bangbangtang.model.BBTRespondData;
import com.baozi.bangbangtang.model.GetCreateItemBoxData;
import com.baozi.bangbangtang.model.ItemBoxDetail;
import com.baozi.bangbangtang.thirdparty.qclCopy.BlurBehind;
import com.baozi.bangbangtang.thirdparty.xlistview.XListView;
import com.baozi.bangbangtang.util.ApiUrls;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements XListViewListener so the list's pull-down and pull-up gestures call onRefresh and
 * onLoadMore on this activity.
 */
public class BBTUnReleaseItemBoxListActivity extends BaseActivity implements XListView.XListViewListener {

    private TextView cancelButton;
    private LinearLayout emptyView;
    private XListView listView;
    private ItemBoxPairAdapter adapter;
    private List<ItemBoxDetail> itemBoxes;
    private TextView createButton;
    /**
     * Id of the last box on the most recently received non-empty page. It stays null until such a
     * page arrives, and onLoadMore sends it as the boundary.
     */
    private String lastBoxId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //模糊
        BlurBehind.getInstance().withAlpha(50).withFilterColor(Color.parseColor("#000000")).setBackground(this);

        setContentView(R.layout.activity_unrelease_itembox);

        cancelButton = (TextView) findViewById(R.id.bbt_unrelease_itembox_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        emptyView = (LinearLayout) findViewById(R.id.bbt_unrelease_box_nothing);
        createButton = (TextView) findViewById(R.id.bbt_unrelease_box_create);
        createButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
            }
        });
        listView = (XListView) findViewById(R.id.bbt_unrelease_itembox_listview);

        listView.setPullLoadEnable(true);
        //所有的小盒子都自动加载
        listView.setPullRefreshEnable(true);
        listView.setAutoLoadEnable(true);
        // The listener is registered before autoRefresh, so a refresh started there reaches
        // onRefresh.
        listView.setXListViewListener(this);
        listView.autoRefresh();

        // The adapter starts with no data and is filled only through buildPairs in the response
        // handler.
        adapter = new ItemBoxPairAdapter(this, null);
        adapter.setListener(new ItemBoxPairAdapter.ItemBoxClickListener() {
            @Override
            public void onBoxClick(String boxId) {
                Intent intent = new Intent(BBTUnReleaseItemBoxListActivity.this, BBTReleaseBoxActivity.class);
                intent.putExtra("boxId", boxId);
                startActivity(intent);
            }
        });
        listView.setAdapter(adapter);
    }

    /**
     * 从头加载
     */
    @Override
    public void onRefresh() {
        loadItemBoxes("0");
    }

    /**
     * 从最后一个盒子之后继续加载
     */
    @Override
    public void onLoadMore() {
        loadItemBoxes(lastBoxId);
    }

    /**
     * Posts a request for one page. A boundaryId of "0" asks for the start of the list, and any
     * other value asks for boxes after that id. The page size is sent as 20. boundaryId is final
     * because the response callback reads it to decide whether to replace or append.
     */
    private void loadItemBoxes(final String boundaryId) {
        JSONObject requestParams = new JSONObject();
        try {
            requestParams.put("boundaryId", boundaryId);
            requestParams.put("num", 20);
            requestParams.put("releaseType", "unRelease");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequestManager.getInstance()
                .postRequest(ApiUrls.getItemBoxListUrl(), requestParams, new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        handleResponse((BBTRespondData) response);
                    }

                    public void handleResponse(BBTRespondData response) {
                        // Every outcome reaches listView.stopRefresh() and stopLoadMore() below: a non-zero errno, null
                        // data, or data that fails to parse. The error listener calls them too.
                        if (response.errno.equals("0")) {
                            if (response.data != null) {
                                GetCreateItemBoxData getItemBoxesData = GsonHelper.fromJson(response.data, GetCreateItemBoxData.class);
                                if (getItemBoxesData != null) {
                                    // New boxes are appended only on a load-more (boundary not
                                    // "0") when a list already exists. A refresh, or a load-more
                                    // before any list exists, replaces itemBoxes with the new
                                    // page, which may be null. Example: a refresh returns 20
                                    // boxes, and a load-more after the 20th id returns 5, giving
                                    // 25.
                                    if (itemBoxes != null && !"0".equals(boundaryId)) {
                                        if (getItemBoxesData.itemBoxList != null) {
                                            itemBoxes.addAll(getItemBoxesData.itemBoxList);
                                        }
                                    } else {
                                        itemBoxes = getItemBoxesData.itemBoxList;
                                    }
                                    // buildPairs receives the whole accumulated list, not just the
                                    // new page, so the adapter's rows are rebuilt from the start
                                    // each time.
                                    adapter.buildPairs(itemBoxes);
                                    adapter.notifyDataSetChanged();

                                    // Visibility changes in only two cases. A non-empty page shows
                                    // the list, and an empty page with no accumulated boxes shows
                                    // the empty view. An empty load-more page after earlier boxes
                                    // leaves both views as they are and keeps the old lastBoxId.
                                    if (getItemBoxesData.itemBoxList != null && getItemBoxesData.itemBoxList.size() > 0) {
                                        lastBoxId = getItemBoxesData.itemBoxList.get(getItemBoxesData.itemBoxList.size() - 1).boxId;
                                        emptyView.setVisibility(View.GONE);
                                        listView.setVisibility(View.VISIBLE);
                                    } else if (itemBoxes == null || itemBoxes.isEmpty()) {
                                        emptyView.setVisibility(View.VISIBLE);
                                        listView.setVisibility(View.GONE);
                                    }
                                    // isEnd turns pull-up loading off once the final page has
                                    // arrived. A later response with isEnd false turns it back on.
                                    listView.setPullLoadEnable(!getItemBoxesData.isEnd);
                                }
                            }
                        }
                        listView.stopRefresh();
                        listView.stopLoadMore();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A Volley failure changes no data. It only stops both indicators so the
                        // user can pull again.
                        listView.stopRefresh();
                        listView.stopLoadMore();
                    }
                });
    }
}
