/*
 * Shows two paged lists for one visited user, the people following them and the people they
 * follow, as two tabs that share one screen and one empty-state label. The intent's userId picks
 * the user and its flag picks the tab opened first. A tab click shows its list and refreshes it,
 * and the refresh listener requests the first 20 entries. Later pages use the last entry's
 * relationId as boundary and are appended to the held FollowListData, with each response switching
 * load-more from isEnd. A row's follow button follows, or unfollows after a confirm dialog, and
 * then reloads that list from page one.
 */
package com.baozi.bangbangtang.usercenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.adapter.FollowListAdapter;
import com.baozi.bangbangtang.common.HttpRequestManager;
import com.baozi.bangbangtang.main.BaseActivity;
import com.baozi.bangbangtang.model.BBTRespondData;
import com.baozi.bangbangtang.model.basic.FollowListData;
import com.baozi.bangbangtang.model.basic.UserRelation;
import com.baozi.bangbangtang.newusercenter.BBTOtherUserCenterActivity;
import com.baozi.bangbangtang.thirdparty.xlistview.XListView;
import com.baozi.bangbangtang.util.ApiUrls;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BBTOtherCenterFansActivity extends BaseActivity {
    /**
     * flag and userId come from the intent extras; when userId is null, every loader skips its
     * request, so the lists stay empty.
     */
    private String flag,userId;
    private ImageView backButton;
    private Button fansTabButton,followTabButton;
    private TextView fansSelectLine,followSelectLine;
    private TextView emptyText;
    private XListView fansList,followList;
    /**
     * Last loaded data per list, null until a first page arrives; next-page loads fall back to a
     * first-page load while it is null and append later pages into its userList.
     */
    private FollowListData fansData,followData;
    /**
     * Each adapter is built while its data field is still null and is rebound through
     * refreshFansAdapter or refreshFollowAdapter on every successful response.
     */
    private FollowListAdapter fansAdapter,followAdapter; 
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_fans);
        if(getIntent()!=null){
            flag = getIntent().getStringExtra("flag");
            userId = getIntent().getStringExtra("userId");
        }
        backButton = (ImageView) findViewById(R.id.bbt_other_fans_title_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.activity_finish, R.anim.activity_finish_exit);
            }
        });
        
        fansTabButton = (Button) findViewById(R.id.bbt_other_fans_title_fansbtn);
        followTabButton = (Button) findViewById(R.id.bbt_other_fans_title_followbtn);
        fansSelectLine = (TextView) findViewById(R.id.bbt_other_fans_select);
        followSelectLine = (TextView) findViewById(R.id.bbt_other_follow_select);
        emptyText = (TextView) findViewById(R.id.bbt_other_fans_nothing_text);
        // Both tab handlers use fansList and followList, which are assigned further down, so the
        // handlers must not run before those assignments; the initial callOnClick at the end
        // relies on this order.
        fansTabButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                fansTabButton.setSelected(true);
                followTabButton.setSelected(false);
                fansSelectLine.setVisibility(View.VISIBLE);
                followSelectLine.setVisibility(View.INVISIBLE);
                fansList.setVisibility(View.VISIBLE);
                followList.setVisibility(View.INVISIBLE);
                // autoRefresh goes through the refresh listener set below, which loads page one of
                // this list.
                fansList.setPullLoadEnable(true);
                fansList.autoRefresh();
            }
        });
        followTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                followTabButton.setSelected(true);
                fansTabButton.setSelected(false);
                fansSelectLine.setVisibility(View.INVISIBLE);
                followSelectLine.setVisibility(View.VISIBLE);
                fansList.setVisibility(View.INVISIBLE);
                followList.setVisibility(View.VISIBLE);
                followList.setPullLoadEnable(true);
                followList.autoRefresh();
            }
        });
        
        fansList = (XListView) findViewById(R.id.bbt_other_fans_listview);
        // onRefresh restarts from page one, replacing the held data; onLoadMore appends the next
        // page to it.
        fansList.setPullRefreshEnable(true);
        fansList.setAutoLoadEnable(true);
        fansList.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                loadFansFirstPage();
            }
            
            @Override
            public void onLoadMore() {
                loadFansNextPage();
            }
        });
        // The row's follow button passes this list along, so a successful follow or unfollow
        // refreshes the same list.
        fansAdapter = new FollowListAdapter(AppContext.getInstance().getApplicationContext(),fansData,new FollowListAdapter.FollowClickListener() {
            @Override
            public void onFollowClick(UserRelation userRelation) {
                handleRelationClick(userRelation, fansList);
            }
        });
        fansList.setAdapter(fansAdapter);
        fansList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int itemPosition, long id) {
                // A null item or one without a user is ignored rather than opening a profile.
                UserRelation userRelation=(UserRelation)parent.getItemAtPosition(itemPosition);
                if(userRelation!=null&&userRelation.user!=null){
                    Intent intent = new Intent();
                    intent.setClass(BBTOtherCenterFansActivity.this, BBTOtherUserCenterActivity.class);
                    // The target screen gets the id under the extra key "userid" in lowercase,
                    // unlike the "userId" key this screen reads.
                    intent.putExtra("userid", userRelation.user.userId);
                    startActivity(intent);
                }
            }
        });
        
        // Mirrors the fans list setup, but uses the following endpoint and followData.
        followList = (XListView) findViewById(R.id.bbt_other_follow_listview);
        followList.setPullRefreshEnable(true);
        followList.setAutoLoadEnable(true);
        followList.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                loadFollowFirstPage();
            }
            
            @Override
            public void onLoadMore() {
                loadFollowNextPage();
            }
        });
        followAdapter = new FollowListAdapter(AppContext.getInstance().getApplicationContext(),followData,new FollowListAdapter.FollowClickListener() {
            @Override
            public void onFollowClick(UserRelation userRelation) {
                handleRelationClick(userRelation, followList);
            }
        });
        followList.setAdapter(followAdapter);
        followList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int itemPosition,
                    long id) {
                UserRelation userRelation=(UserRelation)parent.getItemAtPosition(itemPosition);
                if(userRelation!=null&&userRelation.user!=null){
                    Intent intent = new Intent();
                    intent.setClass(BBTOtherCenterFansActivity.this, BBTOtherUserCenterActivity.class);
                    intent.putExtra("userid", userRelation.user.userId);
                    startActivity(intent);
                }
            }
        });
        // With no flag, neither tab click runs, so no initial refresh is triggered from here.
        if(flag!=null){
            /*
             * flag=1:粉丝Tab；其他:关注Tab
             */
            if(flag.equals("1")){
                fansTabButton.callOnClick();
            }else{
                followTabButton.callOnClick();
            }
        }
        // This runs after the initial tab click, so both lists start with load-more off. The
        // asynchronous first-page response later sets it from isEnd, or turns it on when data is
        // null.
        fansList.setPullLoadEnable(false);
        followList.setPullLoadEnable(false);
    }
    /**
     * Relation 0 or 2 follows at once, and 1 or 3 asks for confirmation before unfollowing; any
     * other value does nothing. Both handled branches read relationInfo.user, so it must be
     * non-null.
     */
    private void handleRelationClick(final UserRelation relationInfo,final XListView whichList){
        if(relationInfo.relation==2||relationInfo.relation==0){
            followUser(relationInfo.user.userId,whichList);
        }else if(relationInfo.relation==3||relationInfo.relation==1){
            AlertDialog.Builder alert = new AlertDialog.Builder(BBTOtherCenterFansActivity.this).setTitle("提示").setMessage("确认不再关注他？");
            alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    unfollowUser(relationInfo.user.userId,whichList);
                }
            });
            // A null listener means cancel only closes the dialog.
            alert.setNegativeButton("取消", null);
            alert.show();
        }
    }
    /**
     * The request body is visitUserId, boundaryId 0 and num 20. Non-null data replaces fansData
     * outright, so earlier pages are dropped, and load-more is set from isEnd. An empty userList
     * shows the shared label with the fans text. Loading indicators stop on success, on null data
     * and on network error alike.
     */
    private void loadFansFirstPage(){
        if(userId!=null){
            JSONObject postData=new JSONObject();
            try {
                postData.put("visitUserId", userId);
                //加载首页固定传0
                postData.put("boundaryId", 0);
                postData.put("num", 20);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HttpRequestManager.getInstance().postRequest(ApiUrls.getFollowerListUrl(), postData, new com.android.volley.Response.Listener<BBTRespondData>() {
                @Override
                public void onResponse(BBTRespondData respondData) {
                    if(respondData.data!=null){
                        Gson gson=new Gson();
                        fansData=gson.fromJson(respondData.data, FollowListData.class);
                        if(fansData.isEnd){
                            fansList.setPullLoadEnable(false);
                        }else{
                            fansList.setPullLoadEnable(true);
                        }
                        // userList is read without a null check, so the parsed payload must
                        // contain it.
                        if(fansData.userList.size()==0){
                            emptyText.setText(getString(R.string.nothing_other_fans_text));
                            emptyText.setVisibility(View.VISIBLE);
                        }else{
                            emptyText.setVisibility(View.INVISIBLE);
                        }
                        refreshFansAdapter(fansData);
                    }else{
                        fansList.setPullLoadEnable(true);
                    }
                    stopListLoading(fansList);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    stopListLoading(fansList);
                }
            });
        }
    }
    /**
     * Without a first page there is no last row to take a boundary from, so paging falls back to a
     * first-page load.
     */
    private void loadFansNextPage(){
        if(fansData==null){
            loadFansFirstPage();
            return;
        }
        if(userId!=null){
            JSONObject postData=new JSONObject();
            try {
                // The local followList here shadows the field and holds the fans entries. The
                // boundary is the last row's relationId: after a first page of 20, the request
                // carries the 20th row's relationId, and the reply's rows are appended to make 40.
                // With an empty userList no fields are put and an empty object is posted.
                if(fansData.userList!=null&&fansData.userList.size()>0){
                    List<UserRelation> followList=fansData.userList;
                    postData.put("visitUserId", userId);
                    postData.put("boundaryId", followList.get(followList.size()-1).relationId);
                    postData.put("num", 20);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HttpRequestManager.getInstance().postRequest(ApiUrls.getFollowerListUrl(), postData, new com.android.volley.Response.Listener<BBTRespondData>() {
                @Override
                public void onResponse(BBTRespondData respondData) {
                    // Unlike the other three loaders, this one also requires errno "0" before it
                    // uses the data.
                    if(respondData.errno.equals("0")&&respondData.data!=null){
                        Gson gson=new Gson();
                        FollowListData nextPageData=gson.fromJson(respondData.data, FollowListData.class);
                        // New rows are appended to the existing list and the same object is
                        // rebound; load-more follows the new page's isEnd.
                        fansData.userList.addAll(nextPageData.userList);
                        refreshFansAdapter(fansData);
                        if(nextPageData.isEnd){
                            fansList.setPullLoadEnable(false);
                        }else{
                            fansList.setPullLoadEnable(true);
                        }
                    }else{
                        // On an error reply or null data, load-more is turned on, so paging stays
                        // available.
                        fansList.setPullLoadEnable(true);
                    }
                    stopListLoading(fansList);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    stopListLoading(fansList);
                }
            });
        }
    }
    /**
     * Same flow as loadFansFirstPage, but against the following-list endpoint and writing
     * followData. Whichever tab's first page answers last decides the shared empty label's text
     * and visibility.
     */
    private void loadFollowFirstPage(){
        if(userId!=null){
            JSONObject postData=new JSONObject();
            try {
                postData.put("visitUserId", userId);
                //加载首页固定传0
                postData.put("boundaryId", 0);
                postData.put("num", 20);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HttpRequestManager.getInstance().postRequest(ApiUrls.getFollowingListUrl(), postData, new com.android.volley.Response.Listener<BBTRespondData>() {
                @Override
                public void onResponse(BBTRespondData respondData) {
                    if(respondData.data!=null){
                        Gson gson=new Gson();
                        followData=gson.fromJson(respondData.data, FollowListData.class);
                        if(followData.isEnd){
                            followList.setPullLoadEnable(false);
                        }else{
                            followList.setPullLoadEnable(true);
                        }
                        if(followData.userList.size()==0){
                            emptyText.setText(getString(R.string.nothing_other_follow_text));
                            emptyText.setVisibility(View.VISIBLE);
                        }else{
                            emptyText.setVisibility(View.INVISIBLE);
                        }
                        refreshFollowAdapter(followData);
                    }else{
                        followList.setPullLoadEnable(true);
                    }
                    stopListLoading(followList);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    stopListLoading(followList);
                }
            });
        }
    }
    /**
     * Pages by the last row's relationId like the fans loader does, but accepts any non-null data
     * without checking errno.
     */
    private void loadFollowNextPage(){
        if(followData==null){
            loadFollowFirstPage();
            return;
        }
        if(userId!=null){
            JSONObject postData=new JSONObject();
            try {
                if(followData.userList!=null&&followData.userList.size()>0){
                    List<UserRelation> followList=followData.userList;
                    postData.put("visitUserId", userId);
                    postData.put("boundaryId", followList.get(followList.size()-1).relationId);
                    postData.put("num", 20);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HttpRequestManager.getInstance().postRequest(ApiUrls.getFollowingListUrl(), postData, new com.android.volley.Response.Listener<BBTRespondData>() {
                @Override
                public void onResponse(BBTRespondData respondData) {
                    if(respondData.data!=null){
                        Gson gson=new Gson();
                        FollowListData nextPageData=gson.fromJson(respondData.data, FollowListData.class);
                        followData.userList.addAll(nextPageData.userList);
                        refreshFollowAdapter(followData);
                        if(nextPageData.isEnd){
                            followList.setPullLoadEnable(false);
                        }else{
                            followList.setPullLoadEnable(true);
                        }
                    }else{
                        followList.setPullLoadEnable(true);
                    }
                    stopListLoading(followList);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    stopListLoading(followList);
                }
            });
        }
    }
    
    /**
     * Both indicators are stopped because the same callbacks end either a pull refresh or a
     * load-more.
     */
    private void stopListLoading(XListView listView){
        listView.stopRefresh();
        listView.stopLoadMore();
    }
    
    /**
     * Rebinds the adapter to the given data; notifyDataSetChanged makes the list redraw with it.
     */
    private void refreshFansAdapter(FollowListData bindingData) {
        fansAdapter.setFollowList(bindingData);
        fansAdapter.notifyDataSetChanged();
    }
    private void refreshFollowAdapter(FollowListData bindingData) {
        followAdapter.setFollowList(bindingData);
        followAdapter.notifyDataSetChanged();
    }
    /**
     * Posts the target under the key userId, a different key from the visitUserId used by the list
     * loaders. A reply with data reloads whichList from page one so row relations update, and a
     * network error leaves the list as it is.
     */
    private void unfollowUser(String userId,final XListView whichList){
        JSONObject postData=new JSONObject();
        try {
            postData.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequestManager.getInstance().postRequest(ApiUrls.getUnFollowUserUrl(), postData, new com.android.volley.Response.Listener<BBTRespondData>() {
            @Override
            public void onResponse(BBTRespondData respondData) {
                if(respondData.data!=null){
                    whichList.autoRefresh();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                
            }
        });
    }
    /**
     * Same flow as unfollowUser, but against the follow endpoint.
     */
    private void followUser(String userId,final XListView whichList){
        JSONObject postData=new JSONObject();
        try {
            postData.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequestManager.getInstance().postRequest(ApiUrls.getFollowUserUrl(), postData, new com.android.volley.Response.Listener<BBTRespondData>() {
            @Override
            public void onResponse(BBTRespondData respondData) {
                if(respondData.data!=null){
                    whichList.autoRefresh();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                
            }
        });
    }
    
    /**
     * Plays the same close animation as the back arrow.
     */
    @Override
    public void onBackPressed(){
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.activity_finish, R.anim.activity_finish_exit);
    }
}
