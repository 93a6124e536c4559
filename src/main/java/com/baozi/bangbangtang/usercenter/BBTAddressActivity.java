/*
 * Shows the user's saved addresses in a list and opens the add/edit screen for new or tapped
 * entries. onCreate copies the optional "orderFlag" and "state" extras, then builds the views,
 * which starts the first load, and then wires the clicks. Each load is a POST whose parsed result
 * replaces both the list and the adapter. Child screens report back through onActivityResult: a
 * result carrying both "state" and "addressId" is passed on to this screen's caller and closes it,
 * and any other OK result reloads the list. EventBus registration spans onCreate to onDestroy, and
 * a login event reloads the list.
 */
package com.baozi.bangbangtang.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.adapter.AddressAdapter;
import com.baozi.bangbangtang.common.BBTActionBar;
import com.baozi.bangbangtang.common.BBTEvent;
import com.baozi.bangbangtang.common.HttpRequestManager;
import com.baozi.bangbangtang.common.SettingsStore;
import com.baozi.bangbangtang.login.BBTLoginActivity;
import com.baozi.bangbangtang.main.BaseActivity;
import com.baozi.bangbangtang.model.AddressList;
import com.baozi.bangbangtang.model.BBTRespondData;
import com.baozi.bangbangtang.model.basic.Address;
import com.baozi.bangbangtang.util.ApiUrls;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class BBTAddressActivity extends BaseActivity {

    //UI组件
    private ListView addressListView;
    private Button addAddressButton;
    private BBTActionBar actionBar;

    //数据
    private List<Address> addresses = new ArrayList<Address>();
    private AddressAdapter addressAdapter;
    public static int MODE_DEFAULT = 0;
    public static int MODE_SELECT = 1;
    /**
     * Sent to the add screen only, not the edit screen.
     */
    private String state;
    /**
     * Sent to both the add and the edit screen when present.
     */
    private String orderFlag;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        // Registered before the first load so a login that finishes while this screen is open
        // reaches onEvent; paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
        if(getIntent().getStringExtra("orderFlag")!=null){
            orderFlag = getIntent().getStringExtra("orderFlag");
        }
        if(getIntent().getStringExtra("state")!=null){
            state = getIntent().getStringExtra("state");
        }
        // initViews must run first because setListeners attaches to the views it looks up.
        initViews();
        setListeners();
    }

    private void initViews() {
        addressListView = (ListView) findViewById(R.id.address_list);
        addAddressButton = (Button) findViewById(R.id.add_address);

        //设置titlebar
        actionBar = (BBTActionBar) findViewById(R.id.address_action);
        actionBar.setTopTitle(getString(R.string.text_address_title));
        actionBar.setBackButtonImage(R.drawable.backbutton_titlebar);
        // INVISIBLE keeps the right button's space in the bar, while GONE removes the second right
        // button from the layout entirely.
        actionBar.setRightButtonVisible(View.INVISIBLE);
        actionBar.setRightButton2Visible(View.GONE);
        actionBar.setBackButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // The intent carries no extras, so the caller gets RESULT_OK with no addressId.
                BBTAddressActivity.this.setResult(RESULT_OK,intent);
                BBTAddressActivity.this.finish();
                BBTAddressActivity.this.overridePendingTransition(R.anim.activity_finish, R.anim.activity_finish_exit);
            }
        });
        // The list has no adapter until this response arrives, so it shows nothing and has no rows
        // to tap before then.
        loadAddresses();
    }

    private void setListeners() {
        addAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String accessToken = SettingsStore.getInstance().getAccessToken();
                // A token that is null or empty counts as signed out; the login screen opens
                // instead, and the later login event reloads the list through onEvent.
                if(accessToken!=null && accessToken.length()>0){
                    Intent intent = new Intent(BBTAddressActivity.this, BBTAddAddressActivity.class);
                    if(orderFlag!=null){
                        intent.putExtra("orderFlag",orderFlag);
                    }
                    if(state!=null){
                        intent.putExtra("state",state);
                    }
                    // onActivityResult ignores request codes and looks only at the result code and
                    // extras, so codes 5 and 3 are handled alike.
                    startActivityForResult(intent, 5);
                }else{
                    BBTLoginActivity.start(BBTAddressActivity.this);
                }
            }
        });
        addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes addresses, which is the same list handed to the adapter in
                // handleResponse, so rows and entries line up.
                Address address = addresses.get(i);
                Intent intent = new Intent(BBTAddressActivity.this,BBTAddAddressActivity.class);
                intent.putExtra("id", address.addressId);
                intent.putExtra("flag", "update");
                intent.putExtra("name", address.name);
                intent.putExtra("mobile", address.mobile);
                // The three parts are joined with no separator, e.g. "A" + "B" + "C" gives "ABC";
                // the parts are also sent one by one below.
                intent.putExtra("diqu",address.province + address.city + address.district);
                intent.putExtra("pro", address.province);
                intent.putExtra("city", address.city);
                intent.putExtra("distr", address.district);
                intent.putExtra("location", address.location);
                intent.putExtra("cardId", address.cardId);
                intent.putExtra("isDefault", address.isDefault);
                intent.putExtra("add", "修改地址");
                if(orderFlag!=null){
                    intent.putExtra("orderFlag",orderFlag);
                }
                // Unlike the add path, "state" is not forwarded here.
                BBTAddressActivity.this.startActivityForResult(intent, 3);
            }
        });
    }

    private void loadAddresses() {
        // The body is null; the listener casts the result to BBTRespondData.
        HttpRequestManager.getInstance().postRequest(ApiUrls.getAddressListUrl(), (JSONObject)null, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                handleResponse((BBTRespondData)o);
            }

            public void  handleResponse(BBTRespondData response){
                // With no data the previous list and adapter stay as they were.
                if(response.data != null){
                    Gson g = new Gson();
                    AddressList list = g.fromJson(response.data, AddressList.class);
                    // The list reference is replaced, not edited, so a new adapter is built each
                    // time to show the new list.
                    addresses = list.addressList;
                    addressAdapter = new AddressAdapter(BBTAddressActivity.this, addresses);
                    addressListView.setAdapter(addressAdapter);
                }
            }
        }, new Response.ErrorListener() {
            // Errors are ignored and the list keeps its last contents.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }


    @Subscribe
    public void onEvent(BBTEvent event) {
        // Events of any other type are ignored.
        if (event.getEventType() == BBTEvent.EventType.login) {
            loadAddresses();
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        BBTAddressActivity.this.setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.activity_finish, R.anim.activity_finish_exit);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK ){
            // A reload happens unless the result holds both "state" and "addressId"; a null intent
            // also reloads.
            if(data == null || data.getStringExtra("state") == null||data.getStringExtra("addressId")==null){
                loadAddresses();
            }else{
                // pass the chosen address id back to the caller
                String addressId = data.getStringExtra("addressId");
                // The caller receives only the address id, not the rest of the address.
                Intent intent = new Intent();
                intent.putExtra("addressId",addressId);
                BBTAddressActivity.this.setResult(RESULT_OK, intent);
                this.finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
