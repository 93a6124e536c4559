/*
 * Shows two paged lists of user relations, one per tab: followers and followed users. Each list
 * gets its data, adapter and listener wiring in onCreate. A tab click shows its list and starts a
 * refresh. The refresh runs a first-page load, and scrolling to the end runs a load-more that asks
 * for the next page after the last item's relationId. Responses are parsed with Gson into the
 * shared fansData or followData, then handed to the matching adapter. The unfollow and follow
 * actions post a userId and refresh the list that asked for them.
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

public class BBTUserCenterFansListActivity extends BaseActivity {


    private XListView fansListView;
    private XListView followListView;
    private Button fansTabButton, followTabButton;
    private ImageView backButton;
    private TextView fansSelectIndicator, followSelectIndicator;
    private TextView emptyText;

    /**
     * Each holds everything loaded so far for its tab. It stays null until that tab's first page
     * arrives, and the load-more methods check for that null before doing anything.
     */
    private FollowListData fansData;
    private FollowListData followData;

    private FollowListAdapter fansAdapter;
    private FollowListAdapter followAdapter;

    /**
     * Records the last tab clicked, so onResume can click it again. It stays null until some tab
     * is clicked.
     */
    private FanState fanState;

    public static enum FanState {
        fans,
        follow
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fans_list);

        backButton = (ImageView)findViewById(R.id.bbt_fans_title_back);
        // Closes the screen with the same exit animation that onBackPressed uses.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BBTUserCenterFansListActivity.this.finish();
                BBTUserCenterFansListActivity.this.overridePendingTransition(R.anim.activity_finish, R.anim.activity_finish_exit);
            }
        });

        fansTabButton = (Button)findViewById(R.id.bbt_fans_title_fansbtn);
        followTabButton = (Button)findViewById(R.id.bbt_fans_title_followbtn);

        fansSelectIndicator = (TextView)findViewById(R.id.bbt_fans_select);
        followSelectIndicator = (TextView)findViewById(R.id.bbt_follow_select);

        emptyText = (TextView)findViewById(R.id.bbt_fans_nothing_text);

        // These handlers use fansListView and followListView, which are only assigned further
        // down. That works only because no click can happen before onCreate finishes, including
        // the callOnClick calls at its end.
        fansTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fansTabButton.setSelected(true);
                followTabButton.setSelected(false);
                fansSelectIndicator.setVisibility(View.VISIBLE);
                followSelectIndicator.setVisibility(View.INVISIBLE);
                fansListView.setVisibility(View.VISIBLE);
                followListView.setVisibility(View.INVISIBLE);
                // An earlier page with isEnd set turns pull-load off. Switching tabs turns it back
                // on before the new first page is fetched.
                fansListView.setPullLoadEnable(true);
                // Starting a refresh is what loads this tab's data. The list's onRefresh is wired
                // to loadFansList below.
                fansListView.autoRefresh();
                fanState = FanState.fans;
            }
        });

        followTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                followTabButton.setSelected(true);
                fansTabButton.setSelected(false);
                fansSelectIndicator.setVisibility(View.INVISIBLE);
                followSelectIndicator.setVisibility(View.VISIBLE);
                fansListView.setVisibility(View.INVISIBLE);
                followListView.setVisibility(View.VISIBLE);
                followListView.setPullLoadEnable(true);
                followListView.autoRefresh();
                fanState = FanState.follow;
            }
        });

        fansListView = (XListView)findViewById(R.id.bbt_fans_list);
        fansListView.setPullRefreshEnable(true);
        fansListView.setPullLoadEnable(true);
        // With auto-load on, reaching the bottom of the list calls onLoadMore, which is
        // loadMoreFans.
        fansListView.setAutoLoadEnable(true);
        // The listener's onRefresh() reloads the first page and onLoadMore() appends the next page.
        fansListView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                loadFansList();
            }

            @Override
            public void onLoadMore() {
                loadMoreFans();
            }
        });

        fansListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Items are UserRelation objects from the adapter. A null relation or user opens
                // nothing, so the tap is ignored.
                UserRelation relation = (UserRelation)adapterView.getItemAtPosition(position);

                if (relation != null && relation.user != null) {
                    Intent intent = new Intent(BBTUserCenterFansListActivity.this, BBTOtherUserCenterActivity.class);
                    intent.putExtra("userid", relation.user.userId);
                    startActivity(intent);
                }

            }
        });

        // fansData is still null at this point. The adapter gets real data later through
        // updateFansAdapter.
        fansAdapter = new FollowListAdapter(AppContext.getInstance().getApplicationContext(), fansData, new FollowListAdapter.FollowClickListener() {
            @Override
            public void onFollowClick(final UserRelation relation) {
                // Only relation values 2 and 3 lead anywhere. Value 2 calls unfollowUser at once
                // with no dialog. Value 3 first asks for confirmation, then calls removeFan. Any
                // other value does nothing.
                if (relation.relation == 2) {
                    unfollowUser(relation.user.userId, fansListView);
                } else if (relation.relation == 3) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(BBTUserCenterFansListActivity.this)
                            .setTitle("提示").setMessage("确认不再关注他？");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            removeFan(relation.user.userId, fansListView);
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.show();
                }
            }
        });



        fansListView.setAdapter(fansAdapter);

        followListView = (XListView)findViewById(R.id.bbt_follow_list);
        followListView.setPullRefreshEnable(true);
        followListView.setPullLoadEnable(true);
        followListView.setAutoLoadEnable(true);
        followListView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                loadFollowList();
            }

            @Override
            public void onLoadMore() {
                loadMoreFollows();
            }
        });

        // Unlike the fans adapter, this one ignores relation.relation. Every follow click asks for
        // confirmation and then calls removeFan on the follow list.
        followAdapter = new FollowListAdapter(AppContext.getInstance().getApplicationContext(), followData, new FollowListAdapter.FollowClickListener() {
            @Override
            public void onFollowClick(final UserRelation relation) {
                AlertDialog.Builder builder = new AlertDialog.Builder(BBTUserCenterFansListActivity.this)
                        .setTitle("提示").setMessage("确认不再关注他？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeFan(relation.user.userId, followListView);
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.show();
            }

        });
        followListView.setAdapter(followAdapter);

        followListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                UserRelation relation = (UserRelation)adapterView.getItemAtPosition(position);

                // This check also requires a non-null userId before opening the other user's page.
                // The fans list does not check that.
                if (relation != null && relation.user != null && relation.user.userId != null) {
                    Intent intent = new Intent(BBTUserCenterFansListActivity.this, BBTOtherUserCenterActivity.class);
                    intent.putExtra("userid", relation.user.userId);
                    startActivity(intent);
                }
            }
        });

        // A flag of "1" opens the fans tab, and any other non-null value opens the follow tab.
        // With no flag, no tab is selected, fanState stays null, and nothing loads until the user
        // taps a tab.
        String flag = getIntent().getStringExtra("flag");


        if (flag != null) {
            if (flag.equals("1")) {
                fansTabButton.callOnClick();
            } else {
                followTabButton.callOnClick();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clicks the remembered tab again, which reloads its first page whenever the screen comes
        // back. On first launch with a flag, onCreate has already clicked the tab, so this click
        // starts a second refresh of the same list.
        if (fanState != null) {
            if (fanState.equals(FanState.fans)) {
                fansTabButton.callOnClick();
            } else {
                followTabButton.callOnClick();
            }
        }
    }

    /**
     * Always asks for the first page. The new response replaces fansData rather than adding to it.
     */
    private void loadFansList() {
        JSONObject postObj = new JSONObject();

        try {
            // A boundaryId of 0 asks for the start of the list, and num caps the page at 20
            // entries.
            postObj.put("boundaryId", 0);
            postObj.put("num", 20);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequestManager.getInstance().postRequest(ApiUrls.getFollowerListUrl(), postObj, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                onRespond((BBTRespondData) o);
            }

            public void onRespond(BBTRespondData respondData) {
                if (respondData.data != null) {
                    Gson gson = new Gson();
                    // The previous fansData is dropped here, so any pages added by loadMoreFans
                    // are discarded on refresh.
                    fansData = gson.fromJson(respondData.data, FollowListData.class);

                    // When the server marks this page as the last one, pull-load stays off until
                    // the next tab click turns it back on.
                    if (fansData.isEnd) {
                        fansListView.setPullLoadEnable(false);
                    }

                    // Both tabs share emptyText. Whichever list's response arrives last sets its
                    // message and visibility.
                    if (fansData.userList.size() == 0) {
                        emptyText.setText(getString(R.string.nothing_fans_text));
                        emptyText.setVisibility(View.VISIBLE);
                    } else {
                        emptyText.setVisibility(View.INVISIBLE);
                    }

                    updateFansAdapter(fansData);
                }

                // Runs on every response, including those with no data. The error listener calls
                // it too, so stopRefresh() and stopLoadMore() run after each request.
                finishLoading(fansListView);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                finishLoading(fansListView);
            }
        });
    }

    private void loadMoreFans() {

        // Until a first page has arrived there is no boundary to page from, so this only stops the
        // loading indicators.
        if (fansData == null) {
            finishLoading(fansListView);
            return;
        }

        JSONObject postObj = new JSONObject();

        try {
            // If userList is null, this block is skipped and the request goes out with an empty
            // JSON body.
            if (fansData.userList != null) {
                List<UserRelation> relations = fansData.userList;
                if (relations.isEmpty()) {
                    finishLoading(fansListView);
                    return;
                }
                // The boundary is the relationId of the last loaded entry. For example, 20 entries
                // ending with relationId 57 produce a body of boundaryId 57 and num 20, asking for
                // entries after that one.
                UserRelation r = relations.get(relations.size() - 1);

                postObj = postObj.put("boundaryId", r.relationId);
                postObj = postObj.put("num", 20);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequestManager.getInstance().postRequest(ApiUrls.getFollowerListUrl(), postObj, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                onRespond((BBTRespondData) o);
            }

            public void onRespond(BBTRespondData respondData) {
                if (respondData.data != null) {
                    Gson gson = new Gson();
                    FollowListData data = gson.fromJson(respondData.data, FollowListData.class);

                    // The new page is appended to the existing fansData list, and the whole list
                    // is then handed back to the adapter.
                    fansData.userList.addAll(data.userList);
                    updateFansAdapter(fansData);

                    // Unlike the first-page load, the end flag is read from this page only. The
                    // empty-text state is not touched here.
                    if (data.isEnd) {
                        fansListView.setPullLoadEnable(false);
                    }

                }

                finishLoading(fansListView);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                finishLoading(fansListView);
            }
        });
    }


    /**
     * Works the same way as loadFansList, but for the following endpoint. It replaces followData
     * and sets the follow-specific empty message.
     */
    private void loadFollowList() {
        JSONObject dict = new JSONObject();
        try {
            dict = dict.put("boundaryId", 0);
            dict = dict.put("num", 20);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequestManager.getInstance().postRequest(ApiUrls.getFollowingListUrl(), dict, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                onRespond((BBTRespondData) o);
            }

            public void onRespond(BBTRespondData signUpRespond) {
                if (signUpRespond.data != null) {
                    Gson gson = new Gson();
                    followData = gson.fromJson(signUpRespond.data, FollowListData.class);

                    if (followData.isEnd) {
                        followListView.setPullLoadEnable(false);
                    }

                    if (followData.userList.size() == 0) {
                        emptyText.setText(getString(R.string.nothing_follow_text));
                        emptyText.setVisibility(View.VISIBLE);
                    } else {
                        emptyText.setVisibility(View.INVISIBLE);
                    }

                    updateFollowAdapter(followData);
                }

                finishLoading(followListView);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                finishLoading(followListView);
            }
        });
    }

    /**
     * With no first page yet nothing is asked; if followData's list is null, the request goes out
     * with an empty body.
     */
    private void loadMoreFollows() {
        if (followData == null) {
            finishLoading(followListView);
            return;
        }

        JSONObject postObj = new JSONObject();

        try {
            if (followData != null && followData.userList != null) {
                List<UserRelation> relations = followData.userList;
                if (relations.isEmpty()) {
                    finishLoading(followListView);
                    return;
                }
                // The boundary comes from the last followed user's relationId, in the same way as
                // loadMoreFans.
                UserRelation r = relations.get(relations.size() - 1);

                postObj = postObj.put("boundaryId", r.relationId);
                postObj = postObj.put("num", 20);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequestManager.getInstance().postRequest(ApiUrls.getFollowingListUrl(), postObj, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                onRespond((BBTRespondData) o);
            }

            public void onRespond(BBTRespondData respondData) {
                if (respondData.data != null) {
                    Gson gson = new Gson();
                    FollowListData data = gson.fromJson(respondData.data, FollowListData.class);

                    // Appends to followData, which the null guard above has already checked is
                    // non-null.
                    followData.userList.addAll(data.userList);
                    updateFollowAdapter(followData);

                    if (data.isEnd) {
                        followListView.setPullLoadEnable(false);
                    }

                }

                finishLoading(followListView);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                finishLoading(followListView);
            }
        });
    }

    /**
     * Stops both indicators, because the caller may have started either a refresh or a load-more.
     */
    private void finishLoading(XListView listView) {
        listView.stopRefresh();
        listView.stopLoadMore();
    }



    /**
     * Hands the whole accumulated FollowListData to the adapter, then tells the list to redraw.
     */
    private void updateFansAdapter(FollowListData data) {
        fansAdapter.setFollowList(data);
        fansAdapter.notifyDataSetChanged();
    }

    private void updateFollowAdapter(FollowListData data) {
        followAdapter.setFollowList(data);
        followAdapter.notifyDataSetChanged();
    }

    /**
     * Posts the userId to the unfollow URL. Only a response with non-null data triggers autoRefresh() on the
     * given list. Errors change nothing on screen.
     */
    private void removeFan(String userId, final XListView listView) {

        JSONObject removeObj = new JSONObject();
        try {
            removeObj = removeObj.put("userId", userId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequestManager.getInstance().postRequest(ApiUrls.getUnFollowUserUrl(), removeObj, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                onRespond((BBTRespondData) o);
            }

            public void onRespond(BBTRespondData respondData) {
                if (respondData.data != null) {
                    // Refreshes whichever list asked for the action, so the fans list or the
                    // follow list reloads from its first page.
                    listView.autoRefresh();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
    }

    /**
     * Posts the userId to getFollowUserUrl and, on a response with data, calls autoRefresh() on the given
     * list. Errors are ignored.
     */
    private void unfollowUser(String userId, final XListView listView) {

        JSONObject removeObj = new JSONObject();
        try {
            removeObj = removeObj.put("userId", userId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The response is handled exactly as in removeFan. Only the URL differs.
        HttpRequestManager.getInstance().postRequest(ApiUrls.getFollowUserUrl(), removeObj, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                onRespond((BBTRespondData) o);
            }

            public void onRespond(BBTRespondData respondData) {
                if (respondData.data != null) {
                    listView.autoRefresh();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
    }


    /**
     * After the default back handling, it finishes again and replaces the closing transition with
     * the activity_finish animations.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
        this.overridePendingTransition(R.anim.activity_finish,
                R.anim.activity_finish_exit);
    }

}
