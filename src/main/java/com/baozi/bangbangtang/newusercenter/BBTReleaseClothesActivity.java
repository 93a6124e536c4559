/*
 * Collects a child's gender, age, height and weight, a small / fits / large verdict and optional
 * free text about one ordered item, then posts them to the server. onCreate reads the order and
 * sku ids from the intent extras, builds the picker lists and wires every listener. It then calls
 * loadChildInfo, which fetches the values saved earlier and prefills the shared fields gender,
 * age, height and weight. Picker dialogs and selectSize write into those same fields and into
 * sizeConclusion. The send button checks them and calls submitSizeSuggestion, which on success
 * posts an EventBus event, opens the success screen and finishes. setupKeyboardScroll keeps the
 * text box visible while the soft keyboard is shown.
 */
package com.baozi.bangbangtang.newusercenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.BBTEvent;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.common.GsonHelper;
import com.baozi.bangbangtang.common.HttpRequestManager;
import com.baozi.bangbangtang.main.BaseActivity;
import com.baozi.bangbangtang.mall.BBTPostSizeRecommendSuccessActivity;
import com.baozi.bangbangtang.model.BBTRespondData;
import com.baozi.bangbangtang.model.GetClothesSugData;
import com.baozi.bangbangtang.model.GetReleseSizeSugData;
import com.baozi.bangbangtang.util.ApiUrls;
import com.baozi.bangbangtang.util.BBTUtil;
import com.baozi.bangbangtang.util.ImageHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

//发布尺码
public class BBTReleaseClothesActivity extends BaseActivity {

    private RelativeLayout closeBtn;//右上角支叉号
    private TextView sendBtn;//发送
    private LinearLayout rootLayout;
    private ScrollView scrollView;

    //孩子信息
    private TextView sexText;//性别
    private TextView ageText;//年龄
    private TextView weightText;//体重
    private TextView heightText;//身高
    private RelativeLayout heightLayout;
    private RelativeLayout weightLayout;
    private LinearLayout historyLayout;//上次填写的
    private TextView historyText;
    private ImageView itemPic;

    //尺码建议
    private ImageView smallSizeBtn;//偏小
    private TextView smallSizeText;//偏小
    private ImageView normalSizeBtn;//合适
    private TextView normalSizeText;//合适
    private ImageView bigSizeBtn;//偏大
    private TextView bigSizeText;//偏大
    private EditText sugEditText;//尺码建议更具体
    private LinearLayout editTextLayout;

    //性别数据
    private List<String> sexList;
    /**
     * Index last picked in the gender dialog; 0 until a pick is made. It is used as the dialog's
     * start position when gender cannot be mapped back to a list entry.
     */
    private int sexIndex;
    /**
     * Holds "boy" or "girl" when set by the picker, but holds whatever string the server returned
     * after loadChildInfo.
     */
    private String gender;
    //年龄数据
    private List<String> ageList;
    private int ageIndex;
    private String age;
    //身高数据
    private List<String> heightList;
    private int heightIndex;
    private String height;
    //体重数据
    private List<String> weightList;
    private int weightIndex;
    private String weight;
    /**
     * Starts as the intent extra and is replaced by the orderId in the loadChildInfo response.
     */
    private String orderId;
    private String skuId;

    /**
     * Extra keys read in onCreate; callers must put both ids as strings under these names.
     */
    public static final String orderIdKey = "order_id";
    public static final String skuIdKey = "sku_id";
    /**
     * These three values are both the values sent as sizeConclusion and the case labels in
     * selectSize. They stay usable as case labels only while they remain final with constant
     * initializers.
     */
    private final int sizeSmall = -1;
    private final int sizeNormal = 0;
    private final int sizeBig = 1;
    /**
     * The value 4 means no size verdict is chosen. The send handler accepts only -1, 0 or 1, and
     * selectSize resets to 4 when the active choice is tapped again.
     */
    private int sizeConclusion = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //默认隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_bbt_release_clothes);

        Bundle bundle = getIntent().getExtras();
        // Without extras, orderId and skuId stay null for both requests.
        if (bundle != null) {
            orderId = bundle.getString(orderIdKey);
            skuId = bundle.getString(skuIdKey);
        }
        //性别
        String[] gendersStrings = getResources().getStringArray(R.array.sug_sex_list);
        sexList = Arrays.asList(gendersStrings);
        //年龄
        String[] ageStrings = getResources().getStringArray(R.array.sug_age_list);
        ageList = Arrays.asList(ageStrings);
        //身高
        heightList = new ArrayList<>();
        // Builds 141 entries, "40cm" through "180cm" inclusive; index i maps to (40 + i)cm, so
        // index 60 is "100cm".
        for (int i = 40; i < 181; i++) {
            heightList.add(String.valueOf(i) + "cm");
        }
        //体重
        weightList = new ArrayList<>();
        // Builds 68 entries, "3kg" through "70kg"; index i maps to (3 + i)kg.
        for (int i = 3; i < 71; i++) {
            weightList.add(String.valueOf(i) + "kg");
        }

        //右上角支叉号
        closeBtn = (RelativeLayout) findViewById(R.id.bbt_release_clothes_close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //发送
        sendBtn = (TextView) findViewById(R.id.bbt_release_clothes_send_btn);
        sendBtn.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // All four child fields must be non-empty before the size choice is checked. They
                // can be filled either by the pickers or by the values loadChildInfo loads.
                if (TextUtils.isEmpty(gender) || TextUtils.isEmpty(age) || TextUtils.isEmpty(height) || TextUtils.isEmpty(weight)) {
                    Toast.makeText(BBTReleaseClothesActivity.this, "请填写宝宝基本信息，可以给宝妈更清晰的参考~", Toast.LENGTH_SHORT).show();
                } else {
                    // Any value other than -1, 0 or 1 (in practice 4) means no verdict was chosen,
                    // so the request is not sent and a hint is shown.
                    if ((sizeConclusion == 0 || sizeConclusion == 1 || sizeConclusion == -1)) {
                        String sugDetail = sugEditText.getText().toString();
                        // The instance fields are passed as they stand at click time, so values
                        // loaded from the server override nothing picked later.
                        submitSizeSuggestion(orderId, skuId, gender, age, weight, height, sizeConclusion, sugDetail);
                    } else {
                        Toast.makeText(BBTReleaseClothesActivity.this, "请至少填写尺码建议，你的建议是妈妈们非常重要的参考", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        rootLayout = (LinearLayout) findViewById(R.id.bbt_release_clothes_root_layout);
        scrollView = (ScrollView) findViewById(R.id.bbt_release_clothes_scrollview);

        //性别
        sexText = (TextView) findViewById(R.id.bbt_release_clothes_sex_text);
        sexText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Maps the stored gender code back to a list label: "boy" looks for "男孩", any
                // other non-empty code looks for "女孩". If the label is not in the resource array,
                // indexOf gives -1 and the dialog opens at sexIndex instead.
                if (!TextUtils.isEmpty(gender)) {
                    int k = 0;
                    if (gender.equals("boy")) {
                        k = sexList.indexOf("男孩");
                    } else {
                        k = sexList.indexOf("女孩");
                    }
                    if (k != -1) {
                        showSexPicker(k);
                    } else {
                        showSexPicker(sexIndex);
                    }
                } else {
                    showSexPicker(sexIndex);
                }
            }
        });

        //年龄
        ageText = (TextView) findViewById(R.id.bbt_release_clothes_age_text);
        ageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(age)) {
                    // The stored age must equal a list entry exactly, character for character;
                    // otherwise the dialog falls back to ageIndex.
                    int k = ageList.indexOf(age);
                    if (k != -1) {
                        showAgePicker(k);
                    } else {
                        showAgePicker(ageIndex);
                    }
                } else {
                    showAgePicker(ageIndex);
                }
            }
        });

        //体重
        weightText = (TextView) findViewById(R.id.bbt_release_clothes_weight_text);

        //身高
        heightText = (TextView) findViewById(R.id.bbt_release_clothes_height_text);

        heightLayout = (RelativeLayout) findViewById(R.id.bbt_release_clothes_height_layout);
        heightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(height)) {
                    // Height strings carry the "cm" suffix, so a stored "100cm" opens at index 60.
                    // A value without the suffix is not found, and the dialog opens at
                    // heightIndex, which is 0 ("40cm") before any pick.
                    int k = heightList.indexOf(height);
                    if (k != -1) {
                        showHeightPicker(k);
                    } else {
                        showHeightPicker(heightIndex);
                    }
                } else {
                    showHeightPicker(heightIndex);
                }
            }
        });
        weightLayout = (RelativeLayout) findViewById(R.id.bbt_release_clothes_weight_layout);
        weightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(weight)) {
                    // Same lookup as height, against the "kg" entries; for example "10kg" opens at
                    // index 7.
                    int k = weightList.indexOf(weight);
                    if (k != -1) {
                        showWeightPicker(k);
                    } else {
                        showWeightPicker(weightIndex);
                    }
                } else {
                    showWeightPicker(weightIndex);
                }
            }
        });

        //历史填写
        historyLayout = (LinearLayout) findViewById(R.id.bbt_release_clothes_history_layout);
        historyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //填充上次数据
                ageText.setText(age);
                weightText.setText(weight);
                heightText.setText(height);
            }
        });
        historyText = (TextView) findViewById(R.id.bbt_release_clothes_history_text);
        itemPic = (ImageView) findViewById(R.id.bbt_release_clothes_item_pic);

        //尺码建议
        smallSizeBtn = (ImageView) findViewById(R.id.bbt_release_clothes_size_small_btn);
        smallSizeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon and its label both route to selectSize with the same constant, so
                // either one toggles the choice.
                selectSize(sizeSmall);
            }
        });
        smallSizeText = (TextView) findViewById(R.id.bbt_release_clothes_size_small_text);
        smallSizeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSize(sizeSmall);
            }
        });

        normalSizeBtn = (ImageView) findViewById(R.id.bbt_release_clothes_size_normal_btn);
        normalSizeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSize(sizeNormal);
            }
        });
        normalSizeText = (TextView) findViewById(R.id.bbt_release_clothes_size_normal_text);
        normalSizeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSize(sizeNormal);
            }
        });

        bigSizeBtn = (ImageView) findViewById(R.id.bbt_release_clothes_size_big_btn);
        bigSizeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSize(sizeBig);
            }
        });
        bigSizeText = (TextView) findViewById(R.id.bbt_release_clothes_size_big_text);
        bigSizeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSize(sizeBig);
            }
        });

        sugEditText = (EditText) findViewById(R.id.bbt_release_clothes_sug_edittext);
        // Removes any initial focus from the text box so the form opens without the caret in it.
        sugEditText.clearFocus();
        editTextLayout = (LinearLayout) findViewById(R.id.bbt_release_clothes_edittext_layout);

        // Resets the scroll position to the top after 100 ms, once the first layout is done. The
        // Handler is created on the UI thread, so the Runnable runs there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        }, 100);

        // The fetch is asynchronous. The user can pick values or tap send before it returns, and a
        // later response will overwrite the picked fields.
        loadChildInfo();
        // Registered after all the views are bound, because its listener reads rootLayout,
        // scrollView and editTextLayout.
        setupKeyboardScroll();
    }

    //获取孩子信息
    private void loadChildInfo() {
        JSONObject jsonObject = new JSONObject();
        // Putting string values does not throw here; the catch only satisfies the checked
        // exception.
        try {
            jsonObject.put("orderId", orderId);
            jsonObject.put("skuId", skuId);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        HttpRequestManager.getInstance().postRequest(ApiUrls.getEditClothesUserSuggestUrl(), jsonObject,
                new Response.Listener<BBTRespondData>() {
                    @Override
                    public void onResponse(BBTRespondData response) {
                        // The data is used only when errno is "0" and data is non-null. Every
                        // other reply, like a network error (whose listener is empty), leaves the
                        // form blank with no message.
                        if (response.errno.equals("0")) {
                            if (response.data != null) {
                                GetClothesSugData clothesSugData = GsonHelper.fromJson(response.data, GetClothesSugData.class);
                                if (clothesSugData != null) {
                                    // Each of the four fields is overwritten, even with null or
                                    // empty values from the response. This discards anything
                                    // picked before the reply arrived.
                                    gender = clothesSugData.gender;
                                    age = clothesSugData.age;
                                    weight = clothesSugData.weight;
                                    height = clothesSugData.height;
                                    orderId = clothesSugData.orderId;
                                    // Only the gender label is filled here. Age, height and weight
                                    // appear only in the history row and reach their labels when
                                    // that row is tapped.
                                    if (!TextUtils.isEmpty(clothesSugData.gender)) {
                                        if (clothesSugData.gender.equals("boy")) {
                                            sexText.setText("男孩");
                                        } else {
                                            sexText.setText("女孩");
                                        }
                                    }
                                    ImageHelper.displayImage(clothesSugData.picUrl, itemPic);
                                    // The history row is shown only when age, height and weight
                                    // are all non-empty; otherwise it is hidden.
                                    if (!TextUtils.isEmpty(clothesSugData.weight) && !TextUtils.isEmpty(clothesSugData.height) && !TextUtils.isEmpty(clothesSugData.age)) {
                                        historyText.setText("使用上次填写的 " + "年龄" + clothesSugData.age + " 身高" + clothesSugData.height + " 体重" + clothesSugData.weight);
                                        historyLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        historyLayout.setVisibility(View.GONE);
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

    //提交尺码建议，即发送
    private void submitSizeSuggestion(String orderId, String skuId, String gender, String age, String weight, String height, int sizeConclusion, String detail) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Keys must match what the server expects. sizeConclusion is sent as a number (-1, 0
            // or 1), and the other values are sent as strings.
            jsonObject.put("orderId", orderId);
            jsonObject.put("skuId", skuId);
            jsonObject.put("gender", gender);
            jsonObject.put("age", age);
            jsonObject.put("weight", weight);
            jsonObject.put("height", height);
            jsonObject.put("sizeConclusion", sizeConclusion);
            jsonObject.put("suggestDetail", detail);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }

        // The loading view is dismissed when the response or an error arrives.
        showLoading(false);
        HttpRequestManager.getInstance().postRequest(ApiUrls.getReleaseUserSuggestUrl(), jsonObject,
                new Response.Listener<BBTRespondData>() {
                    @Override
                    public void onResponse(BBTRespondData response) {
                        // Both listeners dismiss the progress first, so the loading view never
                        // stays up after a reply or an error.
                        dismissProgress();
                        // On a non-zero errno, or on null data, the screen stays open with no
                        // message, and the user can send again.
                        if (response.errno.equals("0")) {
                            if (response.data != null) {
                                BBTEvent event = new BBTEvent();
                                event.setEventType(BBTEvent.EventType.updateOrderSizeState);
                                // The event carries the activity fields, not the method
                                // parameters. They hold the same ids, because the send handler
                                // passes those fields in.
                                event.setHeadingAndFooter(BBTReleaseClothesActivity.this.orderId, BBTReleaseClothesActivity.this.skuId);
                                EventBus.getDefault().post(event);
                                GetReleseSizeSugData sizeData = GsonHelper.fromJson(response.data, GetReleseSizeSugData.class);
                                if (sizeData != null) {
                                    Intent intent = new Intent(BBTReleaseClothesActivity.this, BBTPostSizeRecommendSuccessActivity.class);
                                    intent.putExtra("url", sizeData.releaseSuccesUrl);
                                    startActivity(intent);
                                }
                                // Finishes even when the success data fails to parse; in that case
                                // no success screen is opened.
                                finish();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissProgress();
                        Toast.makeText(BBTReleaseClothesActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    //显示性别选择
    private void showSexPicker(int index) {
        // A new dialog is built for each tap. Its listener stores the picked index so the next
        // opening can start there if the gender lookup fails.
        SizeSelectDialog sizeSelectDialog = new SizeSelectDialog(BBTReleaseClothesActivity.this);
        sizeSelectDialog.setItems(sexList);
        sizeSelectDialog.setSelectedIndex(index);
        sizeSelectDialog.setSelectListener(new SizeSelectDialog.SizeSelectListener() {
            @Override
            public void onSelected(String selected, int index) {
                sexIndex = index;
                // Any label other than "男孩" is stored as "girl", so the gender array is assumed to
                // hold just these two choices.
                if (selected.equals("男孩")) {
                    gender = "boy";
                } else {
                    gender = "girl";
                }
                sexText.setText(selected);
            }
        });
        sizeSelectDialog.show();
    }

    //显示年龄选择
    private void showAgePicker(int index) {
        SizeSelectDialog sizeSelectDialog = new SizeSelectDialog(BBTReleaseClothesActivity.this);
        sizeSelectDialog.setItems(ageList);
        sizeSelectDialog.setSelectedIndex(index);
        sizeSelectDialog.setSelectListener(new SizeSelectDialog.SizeSelectListener() {
            @Override
            public void onSelected(String selected, int index) {
                // Stores the label itself as the age value, so a later lookup by indexOf finds it
                // again.
                ageIndex = index;
                age = selected;
                ageText.setText(selected);
            }
        });
        sizeSelectDialog.show();
    }

    //显示身高选择
    private void showHeightPicker(int index) {
        SizeSelectDialog sizeSelectDialog = new SizeSelectDialog(BBTReleaseClothesActivity.this);
        sizeSelectDialog.setItems(heightList);
        sizeSelectDialog.setSelectedIndex(index);
        sizeSelectDialog.setSelectListener(new SizeSelectDialog.SizeSelectListener() {
            @Override
            public void onSelected(String selected, int index) {
                heightIndex = index;
                height = selected;
                heightText.setText(selected);
            }
        });
        sizeSelectDialog.show();
    }

    //显示体重选择
    private void showWeightPicker(int index) {
        SizeSelectDialog sizeSelectDialog = new SizeSelectDialog(BBTReleaseClothesActivity.this);
        sizeSelectDialog.setItems(weightList);
        sizeSelectDialog.setSelectedIndex(index);
        sizeSelectDialog.setSelectListener(new SizeSelectDialog.SizeSelectListener() {
            @Override
            public void onSelected(String selected, int index) {
                weightIndex = index;
                weight = selected;
                weightText.setText(selected);
            }
        });
        sizeSelectDialog.show();
    }

    //选择尺码
    private void selectSize(int sizeType) {
        // Each case toggles one choice, and the three are mutually exclusive. If the tapped choice
        // is already selected, all three are cleared and sizeConclusion returns to 4. Otherwise
        // only the tapped one is selected: its label turns 333333 at pxToSp(40), and the others
        // turn 999999 at pxToSp(36). Example: tap small, then big, then big again gives -1, then
        // 1, then 4.
        switch (sizeType) {
            case sizeSmall:
                //判断偏小是否被选择
                if (smallSizeBtn.isSelected()) {
                    smallSizeBtn.setSelected(false);
                    normalSizeBtn.setSelected(false);
                    bigSizeBtn.setSelected(false);
                    //去除所有选中时的样式
                    smallSizeText.setTextColor(getResources().getColor(R.color.bbt_color_font_999999));
                    normalSizeText.setTextColor(getResources().getColor(R.color.bbt_color_font_999999));
                    bigSizeText.setTextColor(getResources().getColor(R.color.bbt_color_font_999999));
                    smallSizeText.setTextSize(BBTUtil.pxToSp(36));
                    normalSizeText.setTextSize(BBTUtil.pxToSp(36));
                    bigSizeText.setTextSize(BBTUtil.pxToSp(36));
                    sizeConclusion = 4;

                } else {
                    smallSizeBtn.setSelected(true);
                    normalSizeBtn.setSelected(false);
                    bigSizeBtn.setSelected(false);
                    //选中时的样式
                    smallSizeText.setTextColor(getResources().getColor(R.color.bbt_color_font_333333));
                    normalSizeText.setTextColor(getResources().getColor(R.color.bbt_color_font_999999));
                    bigSizeText.setTextColor(getResources().getColor(R.color.bbt_color_font_999999));
                    smallSizeText.setTextSize(BBTUtil.pxToSp(40));
                    normalSizeText.setTextSize(BBTUtil.pxToSp(36));
                    bigSizeText.setTextSize(BBTUtil.pxToSp(36));
                    sizeConclusion = sizeSmall;
                }
                break;
            case sizeNormal:
                if (normalSizeBtn.isSelected()) {
                    smallSizeBtn.setSelected(false);
                    normalSizeBtn.setSelected(false);
                    bigSizeBtn.setSelected(false);
                    //去除所有选中时的样式
                    smallSizeText.setTextColor(getResources().getColor(R.color.bbt_color_font_999999));
                    normalSizeText.setTextColor(getResources().getColor(R.color.bbt_color_font_999999));
                    bigSizeText.setTextColor(getResources().getColor(R.color.bbt_color_font_999999));
                    sizeConclusion = 4;
                    smallSizeText.setTextSize(BBTUtil.pxToSp(36));
                    normalSizeText.setTextSize(BBTUtil.pxToSp(36));
                    bigSizeText.setTextSize(BBTUtil.pxToSp(36));
                } else {
                    smallSizeBtn.setSelected(false);
                    normalSizeBtn.setSelected(true);
                    bigSizeBtn.setSelected(false);
                    //选中时的样式
                    smallSizeText.setTextColor(getResources().getColor(R.color.bbt_color_font_999999));
                    normalSizeText.setTextColor(getResources().getColor(R.color.bbt_color_font_333333));
                    bigSizeText.setTextColor(getResources().getColor(R.color.bbt_color_font_999999));
                    // Written as a literal, but it equals sizeNormal, just as 1 below equals
                    // sizeBig.
                    sizeConclusion = 0;
                    smallSizeText.setTextSize(BBTUtil.pxToSp(36));
                    normalSizeText.setTextSize(BBTUtil.pxToSp(40));
                    bigSizeText.setTextSize(BBTUtil.pxToSp(36));
                }

                break;
            case sizeBig:
                if (bigSizeBtn.isSelected()) {
                    smallSizeBtn.setSelected(false);
                    normalSizeBtn.setSelected(false);
                    bigSizeBtn.setSelected(false);
                    //去除所有选中时的样式
                    smallSizeText.setTextColor(getResources().getColor(R.color.bbt_color_font_999999));
                    normalSizeText.setTextColor(getResources().getColor(R.color.bbt_color_font_999999));
                    bigSizeText.setTextColor(getResources().getColor(R.color.bbt_color_font_999999));
                    sizeConclusion = 4;
                    smallSizeText.setTextSize(BBTUtil.pxToSp(36));
                    normalSizeText.setTextSize(BBTUtil.pxToSp(36));
                    bigSizeText.setTextSize(BBTUtil.pxToSp(36));
                } else {
                    smallSizeBtn.setSelected(false);
                    normalSizeBtn.setSelected(false);
                    bigSizeBtn.setSelected(true);
                    //选中时的样式
                    smallSizeText.setTextColor(getResources().getColor(R.color.bbt_color_font_999999));
                    normalSizeText.setTextColor(getResources().getColor(R.color.bbt_color_font_999999));
                    bigSizeText.setTextColor(getResources().getColor(R.color.bbt_color_font_333333));
                    sizeConclusion = 1;
                    smallSizeText.setTextSize(BBTUtil.pxToSp(36));
                    normalSizeText.setTextSize(BBTUtil.pxToSp(36));
                    bigSizeText.setTextSize(BBTUtil.pxToSp(40));
                }
                break;
            default:
                break;
        }
    }

    //输入编辑框时，只显示一部分的解决方法
    private void setupKeyboardScroll() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // A shrink or growth of the root layout by more than a quarter of the display height is
        // taken as the keyboard opening or closing. For example, on a 1920-pixel-tall display the
        // threshold is 480.
        int h = display.getHeight();
        final int keyboardHeight = h / 4;

        rootLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // dy is positive when the root's bottom edge moved up, meaning the layout shrank.
                int dy = oldBottom - bottom;
                if (dy > keyboardHeight) {
                    // Posted so that it runs after the current layout pass, when
                    // getLocationOnScreen reports the text box's new position.
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            int[] location = new int[2];
                            editTextLayout.getLocationOnScreen(location);

                            // 获取状态栏高度
                            Rect rect = new Rect();
                            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                            // The top of the visible frame is used as the status bar height to
                            // turn the root's window bottom into a screen coordinate.
                            int statusBarHeight = rect.top;

                            int rootBottom = bottom;
                            int viewBottom = location[1] + editTextLayout.getHeight();
                            // This is how far the text box's bottom edge sits below the visible
                            // area. For example, with viewBottom 1500, bottom 1100 and a status
                            // bar of 60, the view scrolls by 340 pixels. A value of zero or less
                            // means the box is already visible, so no scroll is done.
                            int offset = viewBottom - rootBottom - statusBarHeight;

                            if (offset > 0) {
                                scrollView.scrollBy(0, offset);
                            }
                        }
                    });
                } else if (-dy > keyboardHeight) {
                    // 键盘收起，收起状态下的滚动
                    scrollView.scrollTo(0, 0);
                }
            }
        });
    }
}
