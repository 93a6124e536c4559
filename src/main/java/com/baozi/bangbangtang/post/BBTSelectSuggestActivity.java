/*
 * Lets the user choose a brand name, either by typing free text or by picking from saved history
 * or from suggestions fetched from the server. The result goes back to the caller through
 * setResult with RESULT_CODE_BRAND and the EXTRA_BRAND string. A single header row above the list
 * acts as a history label, which cannot be clicked, or as a "use this text" row, which can.
 * searchBrands runs on every text change, and a sequence counter makes sure only the newest
 * response updates the list.
 */
package com.baozi.bangbangtang.post;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.common.GsonHelper;
import com.baozi.bangbangtang.common.HttpRequestManager;
import com.baozi.bangbangtang.common.SettingsStore;
import com.baozi.bangbangtang.main.BaseActivity;
import com.baozi.bangbangtang.model.BBTRespondData;
import com.baozi.bangbangtang.model.basic.Brand;
import com.baozi.bangbangtang.model.basic.BrandList;
import com.baozi.bangbangtang.thirdparty.qclCopy.BlurBehind;
import com.baozi.bangbangtang.util.ApiUrls;
import com.baozi.bangbangtang.util.BBTUtil;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BBTSelectSuggestActivity extends BaseActivity {

    /**
     * Key of the chosen brand string in the result intent.
     */
    public final static String EXTRA_BRAND = "BRAND";
    private TextView backButton;
    private EditText editText;
    private ListView listView;
    private TextView headerView;
    private List<Brand> brands;
    private SuggestBrandAdapter searchAdapter;
    private SuggestBrandAdapter historyAdapter;
    /**
     * Incremented for each request; a response is applied only if it carries the current value.
     */
    private int searchRequestSeq;

    /**
     * Passed as the result code rather than RESULT_OK, so the caller has to match this value.
     */
    final public static int RESULT_CODE_BRAND = 133412;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_suggest);

        BlurBehind.getInstance().withAlpha(50).withFilterColor(Color.parseColor("#000000")).setBackground(this);

        backButton = (TextView)findViewById(R.id.bbt_select_suggset_actionbar_back);
        backButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                finish();
                overridePendingTransition(R.anim.activity_look_exit,R.anim.activity_look_exit_finish);
            }
        });

        editText = (EditText)findViewById(R.id.bbt_select_suggest_edittext);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every keystroke, including deletions down to empty text, and each call
                // sends a request.
                searchBrands(editText.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        listView = (ListView)findViewById(R.id.bbt_suggest_listview);
        // A single TextView is reused as the header for both the history and the search adapter;
        // only its text and clickability change.
        headerView = new TextView(this);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                BBTUtil.dpToPx(40.0F));
        headerView.setGravity(Gravity.CENTER);
        headerView.setLayoutParams(layoutParams);
        headerView.setTextColor(getResources().getColor(R.color.bbt_color_font_ffffff));
        // Uses the typed text as is, saves it to history and returns it, even if no suggestion
        // matches.
        headerView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                SettingsStore.getInstance().addHistory(editText.getText().toString());
                Intent intent = new Intent();
                intent.putExtra(EXTRA_BRAND, editText.getText().toString());
                setResult(RESULT_CODE_BRAND, intent);
                finish();
                overridePendingTransition(R.anim.activity_look_exit, R.anim.activity_look_exit_finish);
            }
        });

        // The header is added before any setAdapter call; searchBrands adds it again if it was
        // removed.
        listView.addHeaderView(headerView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header view
                if (position > 0) {
                    String historyText = (String)parent.getItemAtPosition(position);
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_BRAND, historyText);
                    setResult(RESULT_CODE_BRAND, intent);
                    finish();
                    overridePendingTransition(R.anim.activity_look_exit, R.anim.activity_look_exit_finish);
                }
            }
        });

        // With no stored history, the list starts with no adapter and only the header row.
        List<Brand> list = SettingsStore.getInstance().getHistoryList();
        if (list != null) {
            historyAdapter = new SuggestBrandAdapter(this, list);
            headerView.setText(R.string.text_select_brand_header_history);
            // In history mode the header is only a label, so taps on it are ignored.
            headerView.setClickable(false);
            listView.setAdapter(historyAdapter);
        }

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String content = editText.getText().toString();
                // Accepts either the IME Done action or a hardware Enter key; event is null for
                // IME actions.
                if(actionId == EditorInfo.IME_ACTION_DONE ||
                        (event!=null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (!TextUtils.isEmpty(content)) {
                        SettingsStore.getInstance().addHistory(content);
                        Intent intent = new Intent();
                        intent.putExtra(EXTRA_BRAND, editText.getText().toString());
                        setResult(RESULT_CODE_BRAND, intent);
                        finish();
                        overridePendingTransition(R.anim.activity_look_exit, R.anim.activity_look_exit_finish);
                        // false is returned after a result is sent; empty text or any other action
                        // returns true and keeps the screen open.
                        return false;
                    }
                }
                return true;
            }
        });

    }

    private void searchBrands(final String query) {
        // Restores the header that the empty-query, no-history branch below removes.
        if(listView.getHeaderViewsCount() == 0) {
            listView.addHeaderView(headerView);
        }

        JSONObject param = new JSONObject();
        try {
            param.put("query", query);
            // Asks the server for at most 10 suggestions.
            param.put("num", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Example: typing "a" then "ab" sends requests 1 and 2. If the reply to 1 arrives after 2
        // was sent, 1 != 2 and it is dropped, so the list never goes back to results for an older
        // query.
        final int requestSeq = ++searchRequestSeq;
        HttpRequestManager.getInstance().postRequest(ApiUrls.getBrandSuggestUrl(), param,
                new Response.Listener<BBTRespondData>() {
                    @Override
                    public void onResponse(BBTRespondData respondData) {
                        // Only the latest query's response replaces the list.
                        if(requestSeq == searchRequestSeq && respondData.errno.equals("0")) {
                            if(respondData.data!=null) {
                                Gson gson = GsonHelper.getGson();
                                // brands keeps the last suggestion list, and a new adapter is
                                // built for each accepted response.
                                BrandList brandList = gson.fromJson(respondData.data, BrandList.class);
                                brands = brandList.brandList;
                                searchAdapter = new SuggestBrandAdapter(BBTSelectSuggestActivity.this, brandList.brandList);
                                // Non-empty query: the header shows the title plus the current
                                // text and becomes clickable. Empty query: history is shown again
                                // if it exists; otherwise the header is removed and the suggestion
                                // list is shown without it.
                                if (!TextUtils.isEmpty(query)) {
                                    headerView.setText(getString(R.string.text_select_brand_header_title)+
                                            editText.getText().toString());
                                    headerView.setClickable(true);
                                    listView.setAdapter(searchAdapter);
                                } else {
                                    if (historyAdapter != null) {
                                        headerView.setText(R.string.text_select_brand_header_history);
                                        headerView.setClickable(false);
                                        listView.setAdapter(historyAdapter);
                                    } else {
                                        headerView.setText(null);
                                        listView.removeHeaderView(headerView);
                                        listView.setAdapter(searchAdapter);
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

    /**
     * Skips the base implementation, so the close always uses the same exit animation as the back
     * button.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.activity_look_exit, R.anim.activity_look_exit_finish);
    }
}
