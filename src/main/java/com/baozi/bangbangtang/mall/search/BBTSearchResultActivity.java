/*
 * Shows search results in the inherited web view and replaces the action bar's top area with a
 * read-only SearchBarView showing the current query. The query arrives URL-encoded in the "query"
 * extra and is decoded before display. Tapping the bar reopens BBTSearchSugActivity with the query
 * so it can be edited, and tapping its clear icon opens that screen empty. A new intent delivered
 * to a running instance reloads the page for the new url and query.
 */
package com.baozi.bangbangtang.mall.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.util.BBTUtil;
import com.baozi.bangbangtang.web.BBTWebViewActivity;

public class BBTSearchResultActivity extends  BBTWebViewActivity{

    public static final String QUERY_KEY="query";
    private String query;
    private SearchBarView searchBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent=getIntent();
        Bundle bundle=intent.getExtras();
        if(bundle!=null){
            query=bundle.getString(QUERY_KEY);
            // Decoding happens only when extras exist; without them query stays null and setData
            // below leaves the bar text untouched.
            query=BBTUtil.urlDecode(query);
        }
        searchBar=new SearchBarView(this);
        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        searchBar.setLayoutParams(layoutParams);
        actionBar.setTopCustomView(searchBar);
        searchBar.setData(query);
        searchBar.setBackBtnVisibility(View.VISIBLE);
        // The inherited left, back and right controls are hidden so the search bar's own back icon
        // is the only back control in the bar.
        actionBar.setLeftBtnVisible(View.GONE);
        actionBar.setBackbuttonVisible(View.GONE);
        actionBar.setRightBtnLayoutVisible(View.GONE);
        actionBar.setRightButton2Visible(View.INVISIBLE);
        searchBar.setBackBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BBTSearchResultActivity.this.finish();
                BBTSearchResultActivity.this.overridePendingTransition(R.anim.activity_finish,R.anim.activity_finish_exit);
            }
        });
        searchBar.setMainLayoutListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sugIntent=new Intent(BBTSearchResultActivity.this,BBTSearchSugActivity.class);
                // Passing the current query lets the suggestion screen start with it already in
                // the edit field.
                sugIntent.putExtra(BBTSearchSugActivity.QUERY_NAME_KEY, query);
                startActivity(sugIntent);
                BBTSearchResultActivity.this.overridePendingTransition(0, 0);
            }
        });
        
        searchBar.setClearBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No query extra here, so the suggestion screen opens with an empty field and
                // shows history and recommendations.
                Intent sugIntent=new Intent(BBTSearchResultActivity.this,BBTSearchSugActivity.class);
                startActivity(sugIntent);
                BBTSearchResultActivity.this.overridePendingTransition(0, 0);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return this newest search
        // instead of the first one.
        this.setIntent(intent);
        if(intent!=null){
            reloadWebView();
            // Blanking the page first removes the previous results before the new url is read and
            // loaded.
            webLayout.loadUrl("about:blank");
            Bundle bundle=intent.getExtras();
            url=bundle.getString("url");
            query=bundle.getString(QUERY_KEY);
            query=BBTUtil.urlDecode(query);
            searchBar.setData(query);
            onRefreshStart();
        }
    }

    /**
     * Left empty, so a page title reported by the web view changes nothing in the search bar.
     */
    @Override
    public void onPageTitleChanged(String title) {
        
    } 
}
