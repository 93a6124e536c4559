/*
 * Edits an existing item box whose id arrives in the EXTRA_BOX_ID intent extra, then saves it,
 * publishes it or deletes it on the server. onCreate wires up the views and ends by calling
 * loadBoxForEdit. Its response fills the title and description fields, the clickable tag strip and
 * the drag grid of items, and records the loaded texts as a baseline for detecting changes. The
 * cancel button checks that baseline and the grid adapter to choose between finishing and offering
 * updateBox. The complete button validates the form and calls releaseBox, which on success blurs
 * the screen and opens the success page. Each request goes through HttpRequestManager, and each
 * listener acts only when errno is "0" and data is present.
 */
package com.baozi.bangbangtang.homepage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.common.DebouncedItemClickListener;
import com.baozi.bangbangtang.common.GsonHelper;
import com.baozi.bangbangtang.common.HttpRequestManager;
import com.baozi.bangbangtang.main.BaseActivity;
import com.baozi.bangbangtang.model.BBTRespondData;
import com.baozi.bangbangtang.model.GetDeleteBoxData;
import com.baozi.bangbangtang.model.GetEditBoxData;
import com.baozi.bangbangtang.model.GetReleaseItemBoxData;
import com.baozi.bangbangtang.model.GetUpdateItemboxData;
import com.baozi.bangbangtang.model.ItemBoxDetail;
import com.baozi.bangbangtang.model.basic.Comment;
import com.baozi.bangbangtang.model.basic.Item;
import com.baozi.bangbangtang.model.basic.User;
import com.baozi.bangbangtang.post.BBTRecommendSuccessActivity;
import com.baozi.bangbangtang.thirdparty.DragGridView.DragGridAdapter;
import com.baozi.bangbangtang.thirdparty.DragGridView.DragGridView;
import com.baozi.bangbangtang.thirdparty.qclCopy.BlurBehind;
import com.baozi.bangbangtang.thirdparty.qclCopy.OnBlurCompleteListener;
import com.baozi.bangbangtang.util.ApiUrls;
import com.baozi.bangbangtang.util.BBTUtil;
import com.baozi.bangbangtang.util.BBTUtil.TextRange2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BBTReleaseBoxActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Limit shown in the title counter, which turns red above it. The save and publish checks
     * compare against a literal 20, so the two must be changed together.
     */
    private static final int MAX_TITLE_LENGTH = 20;
    /**
     * Limit shown in the description counter. The save and publish checks use a literal 200 that
     * must match it.
     */
    private static final int MAX_CONTENT_LENGTH = 200;
    /**
     * Intent extra key holding the id of the box to load, update, publish or delete. onCreate
     * reads it once into boxId.
     */
    public static final String EXTRA_BOX_ID = "boxId";

    private EditText titleEdit;
    private EditText contentEdit;

    private TextView cancelView;
    private TextView completeView;

    private TextView titleCountView;
    private TextView contentCountView;

    private ImageView tagButton;
    private TextView tagsView;
    /**
     * Tag strip text built by setTags, for example "#a# #bc# ". tagRanges holds the start and
     * length of each "#tag#" inside it, so buildTagSpans can make each tag clickable.
     */
    private String tagText = "";
    private ArrayList<TextRange2> tagRanges = new ArrayList<BBTUtil.TextRange2>();

    private DragGridView itemGrid;
    private DragGridAdapter itemGridAdapter;
    private ScrollView scrollView;
    /**
     * These fields are static, so each new instance of this screen overwrites them. They point at
     * the layouts of the most recently created instance until that instance is destroyed.
     */
    public static LinearLayout layout1;
    public static LinearLayout layout2;
    public static LinearLayout layout3;
    private FrameLayout gridBackground;

    /**
     * Set by either text watcher once its field differs from the loaded baseline. The cancel
     * button combines it with the adapter's hasChanges to decide whether to ask about saving.
     */
    private boolean modified = false;
    private int titleLength;
    private int contentLength;
    /**
     * Baselines for the two watchers, filled by loadBoxForEdit before the fields are set. They
     * start empty, so a box with no name or description is loaded as empty fields and leaves
     * modified false.
     */
    private String loadedTitle = "";
    private String loadedContent = "";
    private String boxId;
    /**
     * sender, shareOnSuccess and shareUrl come from the load response. They are used only to build
     * the ItemBoxDetail passed to the success page after publishing.
     */
    private User sender;
    private String shareOnSuccess;
    private ImageView deleteButton;
    private String shareUrl;
    /**
     * Item list from the load response, also handed to the adapter. The grid's delete dialog
     * removes entries from this list and passes it back to the adapter.
     */
    private List<Item> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens. insertTagSymbol shows it on
        // demand.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_release_item_box);

        // 如果最外层布局（作为DragGridView的父布局）添加了scrollView，则需要对scrollView的事件进行拦截，
        // 防止onTouch事件的反复执行
        scrollView = (ScrollView) findViewById(R.id.bbt_release_box_scrollview);
        // 获取到3个父布局
        layout1 = (LinearLayout) findViewById(R.id.bbt_release_box_layout1);
        layout2 = (LinearLayout) findViewById(R.id.bbt_release_box_layout2);
        layout3 = (LinearLayout) findViewById(R.id.bbt_release_box_layout3);
        gridBackground = (FrameLayout) findViewById(R.id.bbt_release_box_grid_bg);
        // Read before any listener can run, because every request sends it, including
        // loadBoxForEdit at the end of onCreate.
        boxId = getIntent().getStringExtra(EXTRA_BOX_ID);

        cancelView = (TextView) findViewById(R.id.bbt_release_box_textview_cancel);
        cancelView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Two kinds of change count here: text edits tracked by modified and grid edits
                // reported by the adapter. With neither, cancel finishes at once and shows no
                // dialog.
                if (modified || itemGridAdapter.hasChanges()) {
                    // 提醒用户是否保存
                    new AlertDialog.Builder(BBTReleaseBoxActivity.this).setTitle("提示")
                            .setMessage("是否保存当前修改？")
                            .setNegativeButton("保存", new DialogInterface.OnClickListener() {
                                // The save label is on the negative button, so choosing it runs
                                // updateBox. The positive button carries the cancel label and
                                // discards the edits by finishing.
                                public void onClick(DialogInterface dialog, int which) {
                                    String boxName = titleEdit.getText().toString();
                                    String describe = contentEdit.getText().toString();
                                    // 将adapter中的数据汇总后保存
                                    List<Item> itemList = itemGridAdapter.getItems();

                                    // Only the ids are sent, in the order the adapter returns its
                                    // items.
                                    List<String> itemIds = new ArrayList<String>();
                                    for (Item item : itemList) {
                                        itemIds.add(item.itemId);
                                    }
                                    // The counters only colour the text and never stop typing, so
                                    // the lengths are checked again here. A 21-character name
                                    // shows a toast, sends nothing and leaves the screen open.
                                    if (boxName.length() <= 20 && describe.length() <= 200) {
                                        // 更新该单品盒
                                        updateBox(boxId, boxName, describe, itemIds);
                                    } else {
                                        Toast.makeText(AppContext.getInstance(), "专辑名或评论过长，请修改后保存", Toast.LENGTH_SHORT)
                                                .show();
                                    }

                                }
                            })
                            .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Discards the unsaved changes; nothing is sent to the server.
                                    finish();
                                }
                            }).show();

                } else {
                    finish();
                }
            }
        });
        deleteButton = (ImageView) findViewById(R.id.bbt_release_box_textview_delete);
        deleteButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Deletion needs confirmation. The confirm label sits on the negative button, and
                // the cancel button only closes the dialog.
                new AlertDialog.Builder(BBTReleaseBoxActivity.this)
                        .setTitle("提示")
                        .setMessage("确认删除此专辑？")
                        .setNegativeButton("确认", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                deleteBox(boxId);
                            }
                        })
                        .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
            }
        });

        completeView = (TextView) findViewById(R.id.bbt_release_box_textview_complete);
        completeView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // 发布该单品盒
                String boxName = titleEdit.getText().toString();
                String describe = contentEdit.getText().toString();
                List<Item> itemList = itemGridAdapter.getItems();

                List<String> itemIds = new ArrayList<String>();

                // The checks run in order: a non-empty name, then both lengths, then at least two
                // items. The first failure decides which toast appears. For example, an empty name
                // with one item reports only the empty name.
                if (!TextUtils.isEmpty(boxName)) {
                    if (boxName.length() <= 20 && describe.length() <= 200) {
                        // 从itemGridAdapter中获取单品的id，组成列表后，发布单品盒
                        if (itemList != null && itemList.size() >= 2) {
                            // With two or more items the ids are collected in adapter order. A
                            // single item or a null list shows the toast instead.
                            for (Item item : itemList) {
                                itemIds.add(item.itemId);
                            }

                            // 构建json数据，发布该单品盒至服务器
                            releaseBox(boxId, boxName, describe, itemIds);
                        } else {
                            Toast.makeText(AppContext.getInstance(), "超过2个单品，专辑才可以发布", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(AppContext.getInstance(), "专辑名或评论过长，请修改后发布", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(AppContext.getInstance(), "专辑名不能为空！", Toast.LENGTH_SHORT).show();
                }

            }
        });

        titleCountView = (TextView) findViewById(R.id.bbt_release_box_textview_count);
        // Counters start at 0 and are refreshed from onTextChanged. Text loaded with setText
        // updates them through the same path.
        titleCountView.setText("0/" + MAX_TITLE_LENGTH);
        titleEdit = (EditText) findViewById(R.id.bbt_release_box_edittext_title);
        titleEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // modified is set when the text differs from the loaded title, and nothing clears
                // it afterwards.
                if (!s.toString().equals(loadedTitle)) {
                    modified = true;
                }
                // Runs on every change, so the counter also reflects text set by loadBoxForEdit.
                // For example, a loaded 12-character name shows "12/20".
                updateTitleCount(s.length());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        contentCountView = (TextView) findViewById(R.id.bbt_release_box_content_textview_count);
        contentCountView.setText("0/" + MAX_CONTENT_LENGTH);
        contentEdit = (EditText) findViewById(R.id.bbt_release_box_edittext_content);
        contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same baseline rule as the title: any content differing from loadedContent marks
                // the screen as modified. Typing the original text back does not clear the flag.
                if (!s.toString().equals(loadedContent)) {
                    modified = true;
                }
                updateContentCount(s.length());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        tagButton = (ImageView) findViewById(R.id.bbt_release_box_tags_btn_sharp);
        tagButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Inserts "##" into the description, places the cursor between the two signs and
                // shows the keyboard.
                insertTagSymbol();
            }
        });
        tagsView = (TextView) findViewById(R.id.bbt_release_box_textview_tags);

        itemGrid = (DragGridView) findViewById(R.id.bbt_release_box_grid);
        // The grid sits inside scrollView. While dragging, the grid needs to stop the scroll view
        // from taking over the touch stream, and it needs to scroll the view by an amount it
        // computes.
        itemGrid.setListener(new DragGridView.DragGridListener() {
            @Override
            public void setScrollInterceptDisabled(boolean flag) {
                // 防止事件反复执行
                scrollView.requestDisallowInterceptTouchEvent(flag);
            }

            @Override
            public void smoothScroll(int length) {
                // Scrolls vertically only; length is passed straight through as the y offset in
                // pixels.
                scrollView.smoothScrollBy(0, length);
            }
        });

        itemGridAdapter = new DragGridAdapter(this, null, true);
        itemGridAdapter.setDragStartCallback(new DragGridAdapter.DragStartCallback() {

            @Override
            public void onDragStart() {
                // Sets a static flag on DragGridView, shared by all grids, to record that a drag
                // is under way.
                DragGridView.dragging = true;
            }
        });
        itemGrid.setOnItemClickListener(new DebouncedItemClickListener() {
            @Override
            public void onDebouncedItemClick(AdapterView<?> parent, View v, final int position, long id) {
                // Tapping an item asks for confirmation before removing it. position is final so
                // the dialog callback can use it.
                new AlertDialog.Builder(BBTReleaseBoxActivity.this)
                        .setTitle("提示")
                        .setMessage("确认删除此单品？")
                        .setNegativeButton("删除", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The guard covers a tap before loading has filled items. After
                                // removal the list goes back to the adapter, the grid is redrawn
                                // and the background is resized. For example, going from 4 items
                                // to 3 shrinks it from two rows to one.
                                if (items != null && items.size() > 0) {
                                    items.remove(position);
                                    itemGridAdapter.setItems(items);
                                    itemGridAdapter.notifyDataSetChanged();
                                    adjustGridHeight(items);
                                }
                            }
                        })
                        .setPositiveButton("取消", null).show();
            }
        });
        // The adapter is attached before loading starts and is filled from the load response.
        itemGrid.setAdapter(itemGridAdapter);
        // The only request made on open. The form stays empty until its response arrives, and a
        // failed request leaves it empty.
        loadBoxForEdit(boxId);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // layout1 to layout3 are static, so a newer instance may already have replaced them. They
        // are cleared only while layout1 is still this instance's view, so destroying an older
        // screen does not wipe a newer screen's references.
        if (layout1 == findViewById(R.id.bbt_release_box_layout1)) {
            layout1 = null;
            layout2 = null;
            layout3 = null;
        }
    }

    /**
     * Posts the box id to the delete endpoint. The screen finishes only when the response reports
     * change == 1. Any other value shows a failure toast and keeps the screen open. A request
     * error does nothing.
     */
    private void deleteBox(String boxId) {
        JSONObject params = new JSONObject();
        try {
            params.put("boxId", boxId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequestManager.getInstance().postRequest(ApiUrls.getDeleteItemBoxUrl(), params,
                new Response.Listener<BBTRespondData>() {

                    @Override
                    public void onResponse(BBTRespondData respond) {
                        handleResponse(respond);
                    }

                    public void handleResponse(BBTRespondData respond) {
                        if (respond.errno.equals("0")) {
                            if (respond.data != null) {
                                GetDeleteBoxData data = GsonHelper.fromJson(respond.data, GetDeleteBoxData.class);

                                if (data.change == 1) {
                                    Toast.makeText(BBTReleaseBoxActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                                    // 删除成功后，退出当前页面
                                    finish();
                                } else {
                                    Toast.makeText(BBTReleaseBoxActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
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
     * Saves the title, description and item ids without publishing. GsonHelper turns the map into
     * a JSON string, which is parsed back into a JSONObject for postRequest; the id list becomes a
     * JSON array along the way. An empty description is left out of the body rather than sent as
     * an empty string.
     */
    private void updateBox(String boxId, String boxName, String describe, List<String> itemIds) {

        // 构建数据
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("boxId", boxId);
        data.put("boxName", boxName);
        if (!TextUtils.isEmpty(describe)) {
            data.put("describe", describe);
        }
        data.put("itemIdList", itemIds);
        String jsonData = GsonHelper.toJson(data);
        JSONObject json = null;
        try {
            json = new JSONObject(jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequestManager.getInstance().postRequest(ApiUrls.getUpdateItemBoxUrl(), json,
                new Response.Listener<BBTRespondData>() {

                    @Override
                    public void onResponse(BBTRespondData respond) {
                        handleResponse(respond);
                    }

                    public void handleResponse(BBTRespondData respond) {
                        if (respond.errno.equals("0")) {
                            if (respond.data != null) {
                                GetUpdateItemboxData data = GsonHelper.fromJson(respond.data,
                                        GetUpdateItemboxData.class);

                                if (data.change == 1) {
                                    Toast.makeText(BBTReleaseBoxActivity.this, "保存成功", Toast.LENGTH_SHORT).show();

                                } else {
                                    Toast.makeText(BBTReleaseBoxActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                                }
                                // Once the response carries data, the screen finishes whether
                                // change was 1 or not. The toast is the only sign of the outcome.
                                // A request error leaves the screen open with no message.
                                finish();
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
     * Publishes the box using the same body shape as updateBox. boxName and describe are final so
     * the blur callback can copy them into the ItemBoxDetail for the success page.
     */
    private void releaseBox(String boxId, final String boxName, final String describe, List<String> itemIds) {
        // 构建数据
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("boxId", boxId);
        data.put("boxName", boxName);
        if (!TextUtils.isEmpty(describe)) {
            data.put("describe", describe);
        }
        data.put("itemIdList", itemIds);
        String jsonData = GsonHelper.toJson(data);
        JSONObject json = null;
        try {
            json = new JSONObject(jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequestManager.getInstance().postRequest(ApiUrls.getReleaseItemBoxUrl(), json,
                new Response.Listener<BBTRespondData>() {

                    @Override
                    public void onResponse(BBTRespondData respond) {
                        handleResponse(respond);
                    }

                    public void handleResponse(BBTRespondData respond) {
                        if (respond.errno.equals("0")) {
                            if (respond.data != null) {
                                final GetReleaseItemBoxData releaseData = GsonHelper.fromJson(respond.data,
                                        GetReleaseItemBoxData.class);

                                // Only releaseRet true leads to the success page; false shows a
                                // failure toast. On success, BlurBehind runs on this activity
                                // first, and the success activity is started from its completion
                                // callback.
                                if (releaseData.releaseRet) {

                                    // 模糊化当前界面后进入发布成功页
                                    BlurBehind.getInstance().execute(BBTReleaseBoxActivity.this, new OnBlurCompleteListener() {
                                        @Override
                                        public void onBlurComplete() {
                                            // 将单品盒名、描述、发布者等数据作为已发布的单品盒数据
                                            ItemBoxDetail itemBox = new ItemBoxDetail();
                                            // Taken from the field rather than the parameter. Both
                                            // hold the id read from the intent.
                                            itemBox.boxId = BBTReleaseBoxActivity.this.boxId;
                                            itemBox.boxName = boxName;
                                            itemBox.sender = sender;
                                            itemBox.shareOnSuccess = shareOnSuccess;

                                            // The description is wrapped in a Comment, the same
                                            // form in which loadBoxForEdit reads it from
                                            // describe.content.
                                            Comment describeComments = new Comment();
                                            describeComments.content = describe;
                                            itemBox.describe = describeComments;

                                            itemBox.shareUrl = shareUrl;

                                            Intent intent = new Intent(BBTReleaseBoxActivity.this,
                                                    BBTRecommendSuccessActivity.class);
                                            intent.putExtra("flag", "item_box");
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("itembox", itemBox);
                                            intent.putExtras(bundle);
                                            intent.putExtra("addScoreMsg", releaseData.addScoreMsg);
                                            intent.putExtra("addScore", String.valueOf(releaseData.addScore));
                                            // The grid images go to the success activity through a
                                            // static field, not through the intent, and are
                                            // assigned before startActivity.
                                            BBTRecommendSuccessActivity.itemBoxImages = itemGridAdapter.getItemBoxImages();
                                            BBTReleaseBoxActivity.this.startActivity(intent);
                                        }
                                    });
                                } else {
                                    Toast.makeText(BBTReleaseBoxActivity.this, "发布失败", Toast.LENGTH_SHORT).show();
                                }
                                // finish is called in both branches once the data has been parsed,
                                // right after BlurBehind.execute returns.
                                finish();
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
     * Shows the count against the limit and turns red above it. For example, 21 characters gives
     * "21/20" in red, while exactly 20 keeps the normal colour.
     */
    private void updateTitleCount(int newCount) {
        titleCountView.setText(newCount + "/" + MAX_TITLE_LENGTH);
        if (newCount <= MAX_TITLE_LENGTH) {
            titleCountView.setTextColor(getResources().getColor(R.color.bbt_color_font_333333));
        } else {
            titleCountView.setTextColor(getResources().getColor(R.color.bbt_color_font_red));
        }
    }

    /**
     * Same rule for the description with the 200 limit: 200 keeps the normal colour and 201 turns
     * red.
     */
    private void updateContentCount(int newCount) {
        contentCountView.setText(newCount + "/" + MAX_CONTENT_LENGTH);
        if (newCount <= MAX_CONTENT_LENGTH) {
            contentCountView.setTextColor(getResources().getColor(R.color.bbt_color_font_333333));
        } else {
            contentCountView.setTextColor(getResources().getColor(R.color.bbt_color_font_red));
        }
    }

    private void insertTagSymbol() {
        // 插入标签符号，并把光标移到两个#之间
        insertTextAtCursor("##");
        // When the insertion leaves the cursor after "##", one step back lands between the two
        // signs. Example: "ab" with the cursor at 2 becomes "ab##", and the cursor moves from 4 to
        // 3. The bounds check keeps setSelection inside the text.
        int pos = contentEdit.getSelectionStart() - 1;
        if (pos > 0 && pos < contentEdit.getEditableText().length()) {
            contentEdit.setSelection(pos);
        }
        // 弹出系统键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            // showSoftInput shows the keyboard for the description, and leaves it open if it
            // already was.
            imm.showSoftInput(contentEdit, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Fetches the box for editing and fills the screen: share data first, then tags, then the box
     * itself. Each part is skipped when absent, so a response without itemBox leaves the form
     * empty but still sets the tags.
     */
    private void loadBoxForEdit(String boxId) {
        JSONObject params = new JSONObject();
        try {
            params.put("boxId", boxId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequestManager.getInstance().postRequest(ApiUrls.getEditItemBoxUrl(), params,
                new Response.Listener<BBTRespondData>() {

                    @Override
                    public void onResponse(BBTRespondData respond) {
                        handleResponse(respond);
                    }

                    public void handleResponse(BBTRespondData respond) {
                        if (respond.errno.equals("0")) {
                            if (respond.data != null) {
                                GetEditBoxData data = GsonHelper.fromJson(respond.data, GetEditBoxData.class);
                                if (data != null) {
                                    shareOnSuccess = data.shareOnSuccess;
                                    if (data.tagList != null) {
                                        setTags(data.tagList);
                                    }
                                    shareUrl = data.shareUrl;
                                    if (data.itemBox != null) {
                                        // The baseline texts are stored before setText below
                                        // because setText fires onTextChanged. With the baseline
                                        // already equal to the loaded text, filling in the form
                                        // does not set modified.
                                        if (data.itemBox.boxName != null) {
                                            titleLength = data.itemBox.boxName.length();
                                            loadedTitle = data.itemBox.boxName;
                                        }

                                        if (data.itemBox.describe != null && data.itemBox.describe.content != null) {
                                            contentLength = data.itemBox.describe.content.length();
                                            loadedContent = data.itemBox.describe.content;
                                        }
                                        titleEdit.setText(data.itemBox.boxName);
                                        // A missing description sets the field to null. That shows
                                        // as empty and matches the empty baseline, so modified
                                        // stays false.
                                        contentEdit.setText(data.itemBox.describe != null
                                                ? data.itemBox.describe.content : null);
                                        // The adapter and the items field receive the same list
                                        // reference from the response.
                                        itemGridAdapter.setItems(data.itemBox.itemList);
                                        itemGridAdapter.notifyDataSetChanged();
                                        items = data.itemBox.itemList;
                                        sender = data.itemBox.sender;
                                        adjustGridHeight(data.itemBox.itemList);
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
     * Sizes the grid background to 80dp for the header plus 135dp for each row of three items,
     * capped at three rows. The row count is the item count divided by three, rounded up.
     */
    private void adjustGridHeight(List<Item> list) {
        if (list != null && list.size() > 0) {
            RelativeLayout.LayoutParams gridBackgroundParams = (RelativeLayout.LayoutParams) gridBackground
                    .getLayoutParams();
            int lines = list.size() / 3;
            if (list.size() % 3 == 0) {
                if (lines > 3) {
                    gridBackgroundParams.height = BBTUtil.dpToPx(80.0F) + BBTUtil.dpToPx(135.0F) * 3;
                } else {
                    gridBackgroundParams.height = BBTUtil.dpToPx(80.0F) + lines * BBTUtil.dpToPx(135.0F);
                }
                gridBackground.setLayoutParams(gridBackgroundParams);
            } else {
                if (lines + 1 > 3) {
                    gridBackgroundParams.height = BBTUtil.dpToPx(80.0F) + BBTUtil.dpToPx(135.0F) * 3;
                } else {
                    gridBackgroundParams.height = BBTUtil.dpToPx(80.0F) + (lines + 1) * BBTUtil.dpToPx(135.0F);
                }
                gridBackground.setLayoutParams(gridBackgroundParams);
            }
        } else {// 当删除至没有任何单品照片时，调整高度为只有标题一行的高度
            // A null list, as from a response without items, takes this branch too.
            RelativeLayout.LayoutParams gridBackgroundParams = (RelativeLayout.LayoutParams) gridBackground
                    .getLayoutParams();
            gridBackgroundParams.height = BBTUtil.dpToPx(80.0F);
            gridBackground.setLayoutParams(gridBackgroundParams);
        }
    }

    /**
     * Builds the tag strip text and the range of each tag within it. Each non-empty tag becomes
     * "#tag#" followed by a space, and index tracks where the next tag starts. Tags ["a", "bc"]
     * give "#a# #bc# " with ranges (0, 3) and (4, 4). Null or empty tags are skipped without
     * moving index. Results are appended to tagText and tagRanges rather than replacing them.
     */
    private void setTags(List<String> buildTags) {
        int index = 0;

        for (String tag : buildTags) {
            if (tag != null && tag.length() > 0) {
                String tagString = "#" + tag + "#";
                tagText += tagString;
                tagText += " ";

                TextRange2 range2 = new TextRange2(index, tagString.length());
                index += tagString.length();
                index++;

                tagRanges.add(range2);
            }
        }

        tagsView.setText(buildTagSpans(tagText, tagRanges));
        // LinkMovementMethod lets the ClickableSpans receive taps. The transparent highlight
        // removes the tint a pressed span would otherwise get.
        tagsView.setMovementMethod(LinkMovementMethod.getInstance());
        tagsView.setCursorVisible(true);
        tagsView.setHighlightColor(getResources().getColor(android.R.color.transparent));
    }

    /**
     * Wraps each range in a ClickableSpan over [start, start + count). A range is skipped when it
     * starts below zero or ends past the text. With no ranges, the plain text comes back without
     * spans.
     */
    private SpannableStringBuilder buildTagSpans(String plainText, List<TextRange2> textRanges) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(plainText);

        if (textRanges == null || textRanges.size() == 0 || plainText == null) {
            return builder;
        }

        for (TextRange2 range : textRanges) {
            final int begin = range.start;
            final int end = begin + range.count;

            if (end - 1 < builder.length() && begin >= 0) {
                // The span text includes both # signs, so tapping "#a#" inserts "#a#" into the
                // description at the cursor.
                final String tagName = plainText.substring(begin, end);
                builder.setSpan(new ClickableSpan() {

                    public void onClick(View widget) {
                        insertTextAtCursor(tagName);
                        if (widget instanceof TextView) {
                            ((TextView) widget).setHighlightColor(getResources().getColor(android.R.color.transparent));
                        }
                    }

                    // Draws tags in the normal font colour, without the default link underline or
                    // shadow.
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(getResources().getColor(R.color.bbt_color_font_333333));
                        ds.setUnderlineText(false);
                        ds.clearShadowLayer();
                    }
                }, begin, end, 0);
            }
        }
        return builder;
    }

    /**
     * Puts text at the description's cursor, replacing any selected range. For example, selecting
     * "cd" in "abcdef" and inserting "#x#" gives "ab#x#ef". Then moves focus to the field so
     * typing continues there.
     */
    private void insertTextAtCursor(String text) {
        int selectionStart = contentEdit.getSelectionStart();
        int selectionEnd = contentEdit.getSelectionEnd();
        int textLength = contentEdit.getEditableText().toString().length();
        if (selectionStart > textLength || selectionStart < 0 || selectionEnd > textLength || selectionEnd < 0) {
            contentEdit.getEditableText().insert(selectionStart, text);
        } else {
            contentEdit.getEditableText().replace(selectionStart, selectionEnd, text);
        }

        // The soft input is toggled only when the field fails to take focus.
        contentEdit.requestFocus();
        if (!contentEdit.isFocused()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
