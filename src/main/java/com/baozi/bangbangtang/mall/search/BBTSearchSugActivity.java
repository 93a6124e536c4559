/*
 * Lets the user type a search, showing server suggestions for the typed text, the saved history
 * and server recommendation groups, and turns any chosen term into a search. While the edit field
 * is empty the scroll view with history and recommendations is shown; once it has text the
 * suggestion list replaces it. Every way of choosing a term saves it with SearchHistoryStore,
 * routes to an openvc URL carrying the encoded term and finishes this screen. Those ways are a
 * suggestion row, the keyboard search action, and a history or recommendation chip. sugRequestSeq
 * is shared between the text watcher and the request callbacks so that only the newest suggestion
 * request may fill the list.
 */
package com.baozi.bangbangtang.mall.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.BBTActionBar;
import com.baozi.bangbangtang.common.GsonHelper;
import com.baozi.bangbangtang.common.HttpRequestManager;
import com.baozi.bangbangtang.main.BaseActivity;
import com.baozi.bangbangtang.model.BBTRespondData;
import com.baozi.bangbangtang.model.EnterSearchData;
import com.baozi.bangbangtang.model.SearchRecommend;
import com.baozi.bangbangtang.model.SugData;
import com.baozi.bangbangtang.util.ApiUrls;
import com.baozi.bangbangtang.util.BBTUtil;
import com.baozi.bangbangtang.web.VcRouter;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BBTSearchSugActivity extends BaseActivity implements BBTSearchHistoryView.OnSearchItemListener{

    public static final String QUERY_NAME_KEY="query_name";
    private BBTActionBar actionBar;
    private SearchEditView searchView;
    private ScrollView scrollView;
    private LinearLayout scrollLayout;
    private BBTSearchHistoryView historyView;
    private ListView listView;
    private SearchSugAdapter adapter;
    private String query;
    /**
     * Each suggestion request takes the next value, and its response is applied only if the
     * counter still holds that value. Clearing the field also bumps it. Example: requests 1 and 2
     * are in flight, the field is cleared and the counter becomes 3, so both responses are
     * ignored.
     */
    private int sugRequestSeq;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbt_search_sug);
        final InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        Intent intent=getIntent();
        Bundle bundle=intent.getExtras();
        if(bundle!=null){
            // Optional starting text; when present the screen opens straight into suggestion mode
            // further down.
            query=bundle.getString(QUERY_NAME_KEY);
        }
        actionBar=(BBTActionBar) findViewById(R.id.bbt_search_sug_actionbar);
        actionBar.setBackbuttonVisible(View.GONE);
        actionBar.setRightButtonVisible(View.GONE);
        actionBar.setRightButton2Visible(View.GONE);
        actionBar.setRightBtnLayoutVisible(View.GONE);
       
        searchView=new SearchEditView(this);
        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        searchView.setLayoutParams(layoutParams);
        // Cancel closes the screen with no transition animation.
        searchView.setCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BBTSearchSugActivity.this.finish();
                BBTSearchSugActivity.this.overridePendingTransition(0, 0);
            }
        });
        actionBar.setTopCustomView(searchView);
        scrollView=(ScrollView) findViewById(R.id.bbt_search_sug_scrollview);
        scrollLayout=(LinearLayout) findViewById(R.id.bbt_search_sug_scrollview_layout);
        
        historyView=(BBTSearchHistoryView) findViewById(R.id.bbt_search_sug_history_view);
        historyView.setListener(this);
        // Clearing empties the stored history and hides only the history group; recommendation
        // groups in the scroll layout stay.
        historyView.setClearBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchHistoryStore.clearHistory(BBTSearchSugActivity.this);
                historyView.setVisibility(View.GONE);
            }
        });
        listView=(ListView) findViewById(R.id.bbt_search_sug_listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
                // The adapter's items are the suggestion strings themselves, so the row's item is
                // the term to search.
                String nameString=(String) parent.getItemAtPosition(position);
                if(!TextUtils.isEmpty(nameString)){
                    
                    SearchHistoryStore.saveQuery(BBTSearchSugActivity.this, nameString);
                    // The term is URL-encoded because it is appended as the value of the query
                    // parameter.
                    VcRouter.routeUrl("openvc://?vc=" 
                        + "searchresultvc&query=" 
                            + BBTUtil.urlEncode(nameString), BBTSearchSugActivity.this);
                    BBTSearchSugActivity.this.finish();
                }
            }
        });
        searchView.setEdittextTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // onTextChanged runs before afterTextChanged for the same edit, so the panels
                // switch first and any request follows.
                if(s.length()>0){
                    scrollView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }else{
                    scrollView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    // Invalidates every request still in flight, then empties the list. This needs
                    // adapter to exist, which is why it is created before any text is set on the
                    // field.
                    sugRequestSeq++;
                    adapter.setItems(null);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // Each non-empty edit sends its own request, and only the latest request's response
                // replaces the whole list.
                if(s.length()>0){
                    loadSuggestions(s.toString());   
                }
            }
        });
        
        searchView.setEditSearchListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isSearched=false;
                // Any other editor action returns false, so the system handles it as usual.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager)searchView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                    // The value is trimmed, so input of only spaces counts as empty and nothing is
                    // saved or routed.
                    String queryString=searchView.getEdittext();
                    if(!TextUtils.isEmpty(queryString)){
                        
                        SearchHistoryStore.saveQuery(BBTSearchSugActivity.this, queryString);
                        VcRouter.routeUrl("openvc://?vc=" 
                            + "searchresultvc&query=" 
                                + BBTUtil.urlEncode(queryString), BBTSearchSugActivity.this);
                        BBTSearchSugActivity.this.finish();
                }
                    // The search action is reported as handled even when the field is empty, so
                    // the keyboard does not apply its default handling.
                    isSearched=true;
                }
                return isSearched;
            }
        });
        // Starts with no items, so the list shows zero rows until setItems is called.
        adapter=new SearchSugAdapter(this, null);
        listView.setAdapter(adapter);
        
        // Recommendation groups arrive asynchronously and are appended to the scroll layout
        // whenever the response comes.
        loadRecommendations();
        
        showHistory();
        if(!TextUtils.isEmpty(query)){
            scrollView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // setEdittext fires the text watcher, which already sends a request. The explicit call
            // below takes a newer sequence number, so only its response fills the list.
            searchView.setEdittext(query);
            loadSuggestions(query);
        }else{
            scrollView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            adapter.setItems(null);
        }
    }
    
    private void showHistory() {
        // Returns at most ten items, or null when nothing is stored.
        final SearchRecommend recommend = SearchHistoryStore.loadHistory(this);

        if (null != recommend && recommend.recList != null
            && recommend.recList.size() > 0) {
            historyView.setVisibility(View.VISIBLE);
            historyView.setData(recommend);
        }else{
            historyView.setVisibility(View.GONE);
        }
    }
    private void loadSuggestions(String query){
        JSONObject parameterObject = new JSONObject();
        try {
            parameterObject.put("query", query);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Pre-increment gives this request a number no earlier request had. The callback compares
        // against the field's value at response time, not at send time.
        final int requestSeq=++sugRequestSeq;
        HttpRequestManager.getInstance().postRequest(ApiUrls.getRetrievalSuggestUrl(), parameterObject, new Response.Listener() {

            @Override
            public void onResponse(Object response) {
                handleRespondData((BBTRespondData) response);
            }
            
            public void handleRespondData(BBTRespondData respondData){
                // Only errno "0" with non-null data and a parsed body updates anything; any other
                // response, and any network error, leaves the list as it is.
                if (respondData.errno.equals("0")) {
                    if(respondData.data!=null){
                        SugData sugData=GsonHelper.getGson().fromJson(respondData.data, SugData.class);
                        if(sugData!=null){
                            List<String> sugList=sugData.sugList;
                            if(requestSeq==sugRequestSeq){
                                // A null sugList empties the list through the adapter's null
                                // handling.
                                adapter.setItems(sugList);
                            }
                        }
                    }
                }
            }
            
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }
    
    
    private void loadRecommendations() {
        // Sent with no request parameters.
        HttpRequestManager.getInstance().postRequest(ApiUrls.getEnterSearchUrl(), (JSONObject)null, (Response.Listener)(new Response.Listener() {

            @Override
            public void onResponse(Object response) {
                handleRespondData((BBTRespondData) response);
            }
            
            public void handleRespondData(BBTRespondData respondData){
                if (respondData.errno.equals("0")) {
                    if(respondData.data!=null){
                        EnterSearchData searchData = GsonHelper.fromJson(respondData.data, EnterSearchData.class);
                        // Each group becomes its own BBTSearchHistoryView, appended to the scroll
                        // layout in server order, with this activity as its chip listener.
                        if(searchData!=null&&searchData.recommendListGroup!=null&&searchData.recommendListGroup.size()>0){
                            for(int i=0;i<searchData.recommendListGroup.size();i++){
                                BBTSearchHistoryView view=new BBTSearchHistoryView(BBTSearchSugActivity.this);
                                view.setData(searchData.recommendListGroup.get(i));
                                scrollLayout.addView(view);
                                view.setListener(BBTSearchSugActivity.this);
                            }
                        }
                    }
                }
            }
            
        }), (Response.ErrorListener)(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }));
    }
    @Override
    public void onBackPressed() {
        // Back closes the screen the same way the cancel button does, with no transition
        // animation.
        super.onBackPressed();
        this.finish();
        this.overridePendingTransition(0, 0);
    }
    
     /**
      * Called by every history and recommendation chip. It does the same save, route and finish as
      * the list and keyboard paths, and ignores empty names.
      */
     @Override
        public void onItemClick(String name) {
             if(!TextUtils.isEmpty(name)){
                 
                 SearchHistoryStore.saveQuery(BBTSearchSugActivity.this, name);
                 VcRouter.routeUrl("openvc://?vc=" 
                     + "searchresultvc&query=" 
                         + BBTUtil.urlEncode(name), BBTSearchSugActivity.this);
                 BBTSearchSugActivity.this.finish();
             }
    }
}
