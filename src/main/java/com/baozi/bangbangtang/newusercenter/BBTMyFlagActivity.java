/*
 * Shows the signed-in user's flags in a pull-to-refresh list and lets the user delete them, change
 * target dates, mark them finished, share them and open their linked content. onRefresh loads the
 * first page and replaces flagList. onLoadMore appends the next page, using the last loaded flag's
 * id as the boundary. Row actions come in through FlagAdapter's listener: they open a dialog, a
 * date picker or a blurred overlay screen, or send a POST through HttpRequestManager. A successful
 * server reply then updates the matching row in the adapter. Finishing a flag takes two steps:
 * BBTFinishFlagActivity returns a result to onActivityResult, which then calls finishFlag.
 */
package com.baozi.bangbangtang.newusercenter;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.BBTActionBar;
import com.baozi.bangbangtang.common.GsonHelper;
import com.baozi.bangbangtang.common.HttpRequestManager;
import com.baozi.bangbangtang.main.BaseActivity;
import com.baozi.bangbangtang.model.BBTRespondData;
import com.baozi.bangbangtang.model.FlagDetail;
import com.baozi.bangbangtang.model.GetDeleteFlagData;
import com.baozi.bangbangtang.model.GetMyFlagListData;
import com.baozi.bangbangtang.model.GetUpdateTargetTimeData;
import com.baozi.bangbangtang.newhomepage.BBTFeedDetailActivity;
import com.baozi.bangbangtang.post.BBTSelectPostActionActivity;
import com.baozi.bangbangtang.thirdparty.qclCopy.BlurBehind;
import com.baozi.bangbangtang.thirdparty.qclCopy.OnBlurCompleteListener;
import com.baozi.bangbangtang.thirdparty.xlistview.XListView;
import com.baozi.bangbangtang.util.ApiUrls;
import com.baozi.bangbangtang.util.BBTUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BBTMyFlagActivity extends BaseActivity implements XListView.XListViewListener {

    private BBTActionBar actionBar;
    private XListView listView;
    private LinearLayout emptyLayout;

    private FlagAdapter adapter;

    /**
     * Holds every flag loaded so far in server order. It is null until the first successful
     * refresh, and its last element supplies the paging boundary for onLoadMore.
     */
    private List<FlagDetail> flagList;

    /**
     * Created once in onCreate and reused for every delete; setFlagId must run before show so that
     * the confirmed delete carries the right id.
     */
    private FlagMenuDialog flagInputDialog;
    private DatePickerDialog datePickerDialog;

    /**
     * Request code for BBTFinishFlagActivity. It shares the value 33 with RESULT_SELECT_POST, but
     * one is compared with requestCode and the other with resultCode, so they do not clash.
     */
    public static final int REQUEST_FINISH_FLAG = 33;
    public static final int RESULT_SELECT_POST = 33;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_flag);

        actionBar = (BBTActionBar) findViewById(R.id.bbt_my_flag_actionbar);
        actionBar.setBackButtonImage(R.drawable.ic_actionbar_back);
        actionBar.setBackButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionBar.setTopTitle(getResources().getString(R.string.text_flag_usercenter_myflag_title));
        actionBar.setRightButton2Visible(View.GONE);
        actionBar.setRightButtonVisible(View.INVISIBLE);

        listView = (XListView) findViewById(R.id.bbt_my_flag_listview);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setAutoLoadEnable(true);
        listView.setXListViewListener(this);

        emptyLayout = (LinearLayout) findViewById(R.id.bbt_my_flag_no_data_layout);

        // The dialog's delete callback is the only path into deleteFlag; the adapter's onDelete
        // just opens this dialog, so a delete always needs the user to confirm first.
        flagInputDialog = new FlagMenuDialog(this);
        flagInputDialog.setListener(new FlagMenuDialog.FlagDeleteListener() {
            @Override
            public void onDelete(String flagId) {
                deleteFlag(flagId);
            }
        });

        // flagList is still null here, so the adapter starts with no data; rows arrive through
        // setFlags once a list response is handled.
        adapter = new FlagAdapter(this, flagList);
        adapter.setListener(new FlagAdapter.FlagActionListener() {
            @Override
            public void onDelete(final String flagId) {
                flagInputDialog.setFlagId(flagId);
                flagInputDialog.show();
            }

            @Override
            public void onTargetTimeChanged(final String flagId, int targetTime) {

                // The calendar defaults to now when the flag has no target time (0). Otherwise it
                // starts at the stored target, so the picker opens on that date.
                final Calendar calendar = Calendar.getInstance();
                if (targetTime != 0) {
                    // targetTime is in seconds and must be widened to long before multiplying. For
                    // example, 1,700,000,000 × 1000 overflows int, but as a long it gives
                    // 1,700,000,000,000 ms.
                    calendar.setTimeInMillis(targetTime * 1000L);
                }

                datePickerDialog = new DatePickerDialog(BBTMyFlagActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker picker, int year, int monthOfYear, int dayOfMonth) {
                        // Only year, month and day change; the hour, minute and second already in
                        // the calendar stay. So the stored seconds keep the time of day of the
                        // current time or of the old target.
                        calendar.set(year, monthOfYear, dayOfMonth);
                        long timeStampMille = calendar.getTimeInMillis();
                        // Integer division drops the milliseconds. For example, 1,700,000,123,456
                        // ms becomes 1,700,000,123 s, the unit the server and the adapter use.
                        int timeStampSeconds = (int) (timeStampMille / 1000);

                        updateTargetTime(flagId, timeStampSeconds);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

                DatePicker datePicker = datePickerDialog.getDatePicker();
                // Stops the picker offering days before today, so a new target can't be set in the
                // past.
                datePicker.setMinDate(new Date().getTime());
                datePickerDialog.show();
            }

            @Override
            public void onTargetTimeSet(final int flagType, final String subjectId) {

                // Maps flagType to a URL builder and appends subjectId. For example, type 10 with
                // subjectId "42" opens getCourseUrl() + "42". Any type other than 9 to 12 does
                // nothing.
                switch (flagType) {
                    case 9: {
                        BBTFeedDetailActivity.launch(BBTMyFlagActivity.this, ApiUrls.getMultiLookUrl() + subjectId);
                        break;
                    }
                    case 10: {
                        BBTFeedDetailActivity.launch(BBTMyFlagActivity.this, ApiUrls.getCourseUrl() + subjectId);
                        break;
                    }
                    case 11: {
                        BBTFeedDetailActivity.launch(BBTMyFlagActivity.this, ApiUrls.getVideoLookUrl() + subjectId);
                        break;
                    }
                    case 12: {
                        BBTFeedDetailActivity.launch(BBTMyFlagActivity.this, ApiUrls.getReviewLookUrl() + subjectId);
                        break;
                    }
                }
            }

            @Override
            public void onDetail(final String flagId) {
                // The blur runs first, and the screen opens only in its completion callback, so
                // the overlay appears over the blurred list.
                BlurBehind.getInstance().execute(BBTMyFlagActivity.this, new OnBlurCompleteListener() {
                    @Override
                    public void onBlurComplete() {
                        Intent intent = new Intent(BBTMyFlagActivity.this, BBTFinishFlagActivity.class);
                        intent.putExtra("data_flag_id", flagId);
                        // Started for a result so that onActivityResult can send the finish
                        // request when this screen returns RESULT_OK with the flag id.
                        startActivityForResult(intent, REQUEST_FINISH_FLAG);
                        overridePendingTransition(R.anim.activity_popup, R.anim.activity_popup_exit);
                    }
                });
            }

            @Override
            public void onShare(final String flagId) {
                // Same blur-then-launch order as onDetail, but started without a result because
                // this screen's outcome is not handled here.
                BlurBehind.getInstance().execute(BBTMyFlagActivity.this, new OnBlurCompleteListener() {
                    @Override
                    public void onBlurComplete() {
                        Intent intent = new Intent(BBTMyFlagActivity.this, BBTSelectPostActionActivity.class);
                        intent.putExtra("data_flag_id", flagId);
                        startActivity(intent);
                        overridePendingTransition(R.anim.activity_popup, R.anim.activity_popup_exit);
                    }
                });
            }

            @Override
            public void onFinishTimeSet(final int flagType, final String subjectId) {
                // Same flagType-to-URL mapping as onTargetTimeSet, including doing nothing for
                // types outside 9 to 12.
                switch (flagType) {
                    case 9: {
                        BBTFeedDetailActivity.launch(BBTMyFlagActivity.this, ApiUrls.getMultiLookUrl() + subjectId);
                        break;
                    }
                    case 10: {
                        BBTFeedDetailActivity.launch(BBTMyFlagActivity.this, ApiUrls.getCourseUrl() + subjectId);
                        break;
                    }
                    case 11: {
                        BBTFeedDetailActivity.launch(BBTMyFlagActivity.this, ApiUrls.getVideoLookUrl() + subjectId);
                        break;
                    }
                    case 12: {
                        BBTFeedDetailActivity.launch(BBTMyFlagActivity.this, ApiUrls.getReviewLookUrl() + subjectId);
                        break;
                    }
                }
            }
        });
        listView.setAdapter(adapter);

        // onCreate sends no request itself; loading lives in onRefresh and onLoadMore, the
        // XListViewListener callbacks registered above.
        listView.autoRefresh();
    }

    @Override
    public void onRefresh() {

        // Boundary "0" asks for the first page; onLoadMore sends a real flag id instead.
        String boundaryId = "0";
        JSONObject requestParams = new JSONObject();

        try {
            requestParams.put("boundaryId", boundaryId);
            requestParams.put("num", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequestManager.getInstance().postRequest(ApiUrls.getMyFlagListUrl(), requestParams,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object o) {
                        BBTRespondData respondData = (BBTRespondData) o;
                        handleResponse(respondData);
                    }

                    public void handleResponse(BBTRespondData respondData) {
                        // The refresh indicator stops before any checks, so it ends even when
                        // errno is not "0" or the payload can't be parsed.
                        listView.stopRefresh();
                        if (respondData.errno.equals("0") && respondData.data != null) {
                            GetMyFlagListData data = GsonHelper.fromJson(respondData.data, GetMyFlagListData.class);
                            if (data != null) {
                                // A refresh replaces the whole list rather than merging, dropping
                                // any pages loaded earlier.
                                flagList = data.flagList;
                                // A null or empty list shows the no-data layout in place of rows;
                                // any non-empty list hides it again.
                                if (flagList == null || flagList.size() <= 0) {
                                    emptyLayout.setVisibility(View.VISIBLE);
                                } else {
                                    emptyLayout.setVisibility(View.GONE);
                                }

                                // If there is no more data, we diable pull to load.
                                listView.setPullLoadEnable(!data.isEnd);
                                adapter.setFlags(flagList);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error the indicator stops but the current list and
                        // empty-state view stay as they were.
                        listView.stopRefresh();
                    }
                }
        );
    }

    @Override
    public void onLoadMore() {

        // Nothing is requested before a first non-empty page exists, because the boundary comes
        // from the last loaded flag.
        if (flagList == null || flagList.size() <= 0) {
            return;
        }
        FlagDetail lastFlag = flagList.get(flagList.size() - 1);
        // The last flag's id tells the server where to continue. For example, if 10 flags are
        // loaded and the last has id "f10", the request asks for the 10 flags after "f10".
        String boundaryId = (lastFlag != null) ? lastFlag.flagId : "0";

        JSONObject requestParams = new JSONObject();

        try {
            requestParams.put("boundaryId", boundaryId);
            requestParams.put("num", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequestManager.getInstance().postRequest(ApiUrls.getMyFlagListUrl(), requestParams,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object o) {
                        BBTRespondData respondData = (BBTRespondData) o;
                        handleResponse(respondData);
                    }

                    public void handleResponse(BBTRespondData respondData) {
                        // The loading indicator stops first for the same reason as in onRefresh:
                        // it must end whatever the response holds.
                        listView.stopLoadMore();
                        if (respondData.errno.equals("0") && respondData.data != null) {
                            GetMyFlagListData data = GsonHelper.fromJson(respondData.data, GetMyFlagListData.class);
                            if (data != null) {
                                if (flagList != null) {
                                    if (data.flagList != null) {
                                        // New pages are appended to the same list object, and then
                                        // setFlags is given that list again, so the adapter sees
                                        // all pages together.
                                        flagList.addAll(data.flagList);
                                    }
                                } else {
                                    // Reached only when flagList was null at response time; the
                                    // page then becomes the whole list.
                                    flagList = data.flagList;
                                }
                                adapter.setFlags(flagList);

                                // If there is no more data, we diable pull to load.
                                listView.setPullLoadEnable(!data.isEnd);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listView.stopLoadMore();
                    }
                }
        );
    }

    /**
     * Sends the delete request for one flag. The row leaves the list only when the server replies
     * with errno "0" and change true. Network errors are ignored, so the list stays unchanged.
     */
    private void deleteFlag(final String flagId) {
        JSONObject requestParams = new JSONObject();
        try {
            requestParams.put("flagId", flagId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequestManager.getInstance().postRequest(ApiUrls.getDeleteFlagUrl(), requestParams,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object o) {
                        BBTRespondData respondData = (BBTRespondData) o;
                        handleResponse(respondData);
                    }

                    public void handleResponse(BBTRespondData respondData) {
                        if (respondData.errno.equals("0") && respondData.data != null) {
                            GetDeleteFlagData data = GsonHelper.fromJson(respondData.data, GetDeleteFlagData.class);
                            if (data.change) {
                                Toast.makeText(BBTMyFlagActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                                // Removal happens through the adapter by id; the empty-state
                                // layout is not rechecked here.
                                adapter.removeFlag(flagId);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        );
    }

    /**
     * Sends the new target time in seconds for one flag. On success the adapter gets both that
     * time and the server's returned flagState, so the row shows the state the server worked out
     * for the new date.
     */
    private void updateTargetTime(final String flagId, final int targetTime) {
        JSONObject requestParams = new JSONObject();
        try {
            requestParams.put("flagId", flagId);
            requestParams.put("targetTime", targetTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequestManager.getInstance().postRequest(ApiUrls.getUpdateTargetTimeUrl(), requestParams,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object o) {
                        BBTRespondData respondData = (BBTRespondData) o;
                        handleResponse(respondData);
                    }

                    public void handleResponse(BBTRespondData respondData) {
                        if (respondData.errno.equals("0") && respondData.data != null) {
                            // The row is updated only when the server reports change; otherwise
                            // the picked date is silently dropped.
                            GetUpdateTargetTimeData data = GsonHelper.fromJson(respondData.data, GetUpdateTargetTimeData.class);
                            if (data.change) {
                                adapter.updateTargetTime(flagId, targetTime, data.flagState);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        );
    }

    /**
     * Marks a flag finished at finishTime in seconds. The reply is parsed with GetDeleteFlagData
     * because only its change field is read here.
     */
    private void finishFlag(final String flagId, final int finishTime) {
        JSONObject requestParams = new JSONObject();
        try {
            requestParams.put("flagId", flagId);
            requestParams.put("finishTime", finishTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequestManager.getInstance().postRequest(ApiUrls.getFinishFlagUrl(), requestParams,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object o) {
                        BBTRespondData respondData = (BBTRespondData) o;
                        handleResponse(respondData);
                    }

                    public void handleResponse(BBTRespondData respondData) {
                        if (respondData.errno.equals("0") && respondData.data != null) {
                            GetDeleteFlagData data = GsonHelper.fromJson(respondData.data, GetDeleteFlagData.class);
                            if (data.change) {
                                // On success the row gets the finish time and the state "FINISH"
                                // without a reload.
                                adapter.updateFinishTime(flagId, finishTime, "FINISH");
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The finish request goes out only when BBTFinishFlagActivity returns RESULT_OK with a
        // non-empty flag id; a cancelled or empty result changes nothing.
        if (resultCode == RESULT_OK && requestCode == REQUEST_FINISH_FLAG) {
            if (data != null) {
                String flagId = data.getStringExtra("data_flag_id");
                if (!TextUtils.isEmpty(flagId)) {
                    // The finish time is the moment the result comes back, in seconds, not a date
                    // the user picks.
                    int currentTimeSeconds = BBTUtil.getCurrentTimeSeconds();
                    finishFlag(flagId, currentTimeSeconds);
                }
            }
        } else if (resultCode == RESULT_SELECT_POST) {
            if (data != null) {
                final String flagId = data.getStringExtra("data_flag_id");

                BlurBehind.getInstance().execute(this, new OnBlurCompleteListener() {
                    @Override
                    public void onBlurComplete() {

                        Intent intent = new Intent(BBTMyFlagActivity.this, BBTSelectPostActionActivity.class);
                        intent.putExtra("data_flag_id", flagId);
                        startActivity(intent);
                        overridePendingTransition(R.anim.activity_popup, R.anim.activity_popup_exit);
                    }
                });

            }
        }
    }
}
