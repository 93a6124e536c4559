/*
 * Final step of posting a look: the user writes a description of up to 200 characters, may pick
 * from suggested hashtags, and then submits. On start it reads PostNewLookData from the intent,
 * shows the cropped image held by BBTItemAddPointActivity, and asks the server for five tag
 * suggestions. The reply becomes a row of tappable #tag# spans, and tapping one inserts its text
 * into the editor. Submitting copies the description into the look data and posts it as JSON. On
 * success it shows the score earned, routes to the feed tab and posts a refreshFeed event.
 */
package com.baozi.bangbangtang.post;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.BBTActionBar;
import com.baozi.bangbangtang.common.BBTEvent;
import com.baozi.bangbangtang.common.BBTTextView;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.common.GsonHelper;
import com.baozi.bangbangtang.common.HttpRequestManager;
import com.baozi.bangbangtang.main.BaseActivity;
import com.baozi.bangbangtang.model.BBTRespondData;
import com.baozi.bangbangtang.model.CreateLook;
import com.baozi.bangbangtang.model.GetTagSuggest;
import com.baozi.bangbangtang.model.PostNewLookData;
import com.baozi.bangbangtang.util.ApiUrls;
import com.baozi.bangbangtang.util.BBTUtil;
import com.baozi.bangbangtang.web.VcRouter;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class BBTAddCommentAndTagsActivity extends BaseActivity {
    /**
     * Intent extra key under which the caller passes the PostNewLookData to be posted.
     */
    public static final String EXTRA_POST_DATA = "postdata";
    private BBTActionBar actionBar;
    private EditText editText;
    private TextView countView;
    private RoundedImageView avatarView;
    private ImageView sharpButton;
    private BBTTextView tagsView;
    private ImageView helpButton;
    private PostNewLookData lookData;
    /**
     * The editor accepts longer text, but going past this limit turns the counter red and blocks
     * submitting.
     */
    public static final int MAX_COMMENT_LENGTH = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbtadd_comment_and_tags);
        // tagRanges has to exist before initViews runs, because the tag-suggestion reply started
        // there appends to it.
        tagRanges = new ArrayList<>();
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // Without this extra, lookData stays null. The preview image is then skipped and
            // submitting sends nothing.
            lookData = (PostNewLookData)bundle.get(EXTRA_POST_DATA);
        }
        initViews();
    }

    /**
     * Wires up the action bar, editor, tag row and help button, then starts the tag-suggestion
     * request. Its reply arrives later and fills tagsView asynchronously.
     */
    public void initViews() {
        actionBar = (BBTActionBar) findViewById(R.id.bbt_addcomment_tags_actionbar);
        actionBar.setBackButtonImage(R.drawable.backbutton_titlebar);
        // The right-hand image button is hidden and its text variant, labelled with the post
        // string, is shown instead; its listener is what submits.
        actionBar.setRightButton2Visible(View.GONE);
        actionBar.setRightButtonVisible(View.INVISIBLE);
        actionBar.setRightBtnText(getResources().getString(R.string.text_post_btn_post));
        actionBar.setRightBtnTextVisible(View.VISIBLE);
        actionBar.setRightBtnTextBackground(R.drawable.bbt_postphoto_btn_next_bg);
        actionBar.setRightButtonListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                submitPost();
            }
        });
        actionBar.setBackButtonListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                finish();
                overridePendingTransition(R.anim.activity_finish,R.anim.activity_finish_exit);
            }
        });

        editText = (EditText)findViewById(R.id.bbt_addcomment_tags_edittext);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter follows the raw character count, including any text typed past the
                // limit.
                updateCountView(s.length());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        countView = (TextView)findViewById(R.id.bbt_addcomment_tags_textview_count);
        avatarView = (RoundedImageView)findViewById(R.id.bbt_addcomment_tags_imageview_main);
        sharpButton = (ImageView)findViewById(R.id.bbt_addcomment_tags_btn_sharp);
        sharpButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                insertTopicSymbol();
            }
        });
        tagsView = (BBTTextView)findViewById(R.id.bbt_addcomment_tags_textview_tags);
        helpButton = (ImageView)findViewById(R.id.bbt_addcomment_tags_jingxuan_help);
        helpButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Opens the page given by ApiUrls.getActivity10Url through the in-app router.
                VcRouter.routeUrl(ApiUrls.getActivity10Url(),BBTAddCommentAndTagsActivity.this);
            }
        });

        if(lookData != null) {
            // The preview bitmap comes from a static getter on the previous screen, not from the
            // intent.
            avatarView.setImageBitmap(BBTItemAddPointActivity.getCroppedBitmap());
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("num", 5);
        JSONObject jsonObject = new JSONObject(params);
        HttpRequestManager.getInstance().postRequest(ApiUrls.getTagSuggestUrl(), jsonObject, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((BBTRespondData)response);
            }
            void handleResponse(BBTRespondData response){
                // errno "0" marks success. Any other value, or a failed request (its error
                // listener is empty), leaves the tag row blank.
                if(response.errno.equals("0")){
                    GetTagSuggest getTagSuggest = GsonHelper.fromJson(response.data, GetTagSuggest.class);
                    if(getTagSuggest!=null){
                        showTags(getTagSuggest.tagList);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // Sets the counter to 0/200 before any text has been entered.
        updateCountView(0);
    }

    private void updateCountView(int length) {
        // For example, 205 characters show "205/200" in red, while exactly 200 keeps the normal
        // colour.
        countView.setText(length + "/" + MAX_COMMENT_LENGTH);
        if(length > MAX_COMMENT_LENGTH) {
            countView.setTextColor(getResources().getColor(R.color.bbt_color_font_red));
        } else {
            countView.setTextColor(getResources().getColor(R.color.bbt_color_font_333333));
        }
    }

    /**
     * Where each #tag# sits inside tagsText, used to place the click spans.
     */
    private ArrayList<BBTUtil.TextRange2> tagRanges;
    /**
     * Accumulated text of the tag row, one "#tag# " for each suggestion.
     */
    private String tagsText = "";
    private void showTags(List<String> list){
        // Each non-empty tag becomes "#tag#" followed by a space. For example, tags "a" and "bc"
        // give "#a# #bc# ", with ranges covering "#a#" at offset 0 and "#bc#" at offset 4.
        int start = 0;
        for(String tag : list){
            if(tag!=null && tag.length()>0){
                StringBuilder builder = new StringBuilder("#");
                String builderStr = builder.append(tag).append("#").toString();
                tagsText += builderStr;
                tagsText += " ";
                BBTUtil.TextRange2 range2 = new BBTUtil.TextRange2(start,builderStr.length());
                start += builderStr.length();
                start += 1;
                tagRanges.add(range2);
            }
        }
        tagsView.setText(buildTagSpans(tagsText, tagRanges));
        // LinkMovementMethod lets the ClickableSpans receive taps, and the transparent highlight
        // hides the flash when one is tapped.
        tagsView.setMovementMethod(LinkMovementMethod.getInstance());
        tagsView.setCursorVisible(true);
        tagsView.setHighlightColor(getResources().getColor(android.R.color.transparent));
    }

    private SpannableStringBuilder buildTagSpans(String text, List<BBTUtil.TextRange2> tagRanges){
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(text);
        // With no ranges, the plain text is returned without any spans.
        if(tagRanges == null || tagRanges.size() == 0 || text == null){
            return spannableStringBuilder;
        }
        for(BBTUtil.TextRange2 range : tagRanges){
            final int start = range.start;
            int end = start + range.count;
            // Ranges that run past the text or start below zero are skipped, so substring and
            // setSpan are never called with bad bounds.
            if(end - 1 >= spannableStringBuilder.length() || start < 0){
                continue;
            }
            // The span's own text, hashes included, is what a tap inserts into the editor.
            final String tagText = text.substring(start, end);
            spannableStringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    insertText(tagText);
                    if(widget instanceof TextView) {
                        ((TextView)widget).setHighlightColor(getResources().getColor(android.R.color.transparent));
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.bbt_color_font_333333));
                    ds.setUnderlineText(false);
                    ds.clearShadowLayer();
                }
            }, start, end, 0);
        }
        return spannableStringBuilder;
    }

    private void insertText(String text) {
        // Replaces the selected range with the text. With a plain cursor, start equals end, so
        // this becomes an insertion at the cursor.
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        int totalLength = editText.getEditableText().toString().length();
        if(start > totalLength || start < 0 || end > totalLength || end < 0) {
            editText.getEditableText().insert(start, text);
        } else {
            editText.getEditableText().replace(start, end, text);
        }
        // Focus is returned to the editor so typing continues there after a tag tap.
        editText.requestFocus();
    }

    private void insertTopicSymbol(){
        String text = "##";
        insertText(text);
        // After "##" is inserted, the cursor sits after the second hash, and stepping back one
        // places it between the two, ready for the topic text. For example, in an empty editor the
        // cursor ends at 2 and moves to 1.
        int position = editText.getSelectionStart() - 1;
        if(position > 0 && position < editText.getEditableText().length())
            editText.setSelection(position);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm!=null){
            // showSoftInput opens the keyboard if it is hidden and keeps it open if it is open.
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void submitPost() {
        String commentString = editText.getText().toString();
        // Text over the limit only shows a toast and is not sent; this is the same 200-character
        // limit the counter uses.
        if(commentString != null && commentString.length() > MAX_COMMENT_LENGTH) {
            Toast.makeText(AppContext.getInstance(), R.string.text_post_alert_beyond_limit, Toast.LENGTH_SHORT).show();
        } else if(lookData != null) {
            lookData.lookDesc = commentString;
            // The look data is serialised with Gson and then re-parsed into a JSONObject, the form
            // that postRequest takes.
            String json = GsonHelper.toJson(lookData);
            JSONObject jsonObj = null;
            try {
                jsonObj = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Shows the loading indicator, which the success callback and the error callback both
            // dismiss.
            showLoading(false);
            HttpRequestManager.getInstance().postRequest(ApiUrls.getCreateLookUrl(), jsonObj, new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            handleResponse((BBTRespondData)response);
                        }
                        void handleResponse(BBTRespondData response){
                            if(response.errno.equals("0")){ // 发帖成功,显示加分提示并跳转到动态页
                                CreateLook createLook = GsonHelper.fromJson(response.data, CreateLook.class);
                                if(createLook!=null){
                                    // Builds a toast such as "+5" followed by the score label,
                                    // with the server's message on a second line when one is sent.
                                    StringBuilder builder = new StringBuilder("+");
                                    builder.append(createLook.addScore).append(BBTAddCommentAndTagsActivity.this.getResources().getString(R.string.text_post_score));
                                    if(createLook.addScoreMsg!=null){
                                        builder.append("\n").append(createLook.addScoreMsg);
                                    }
                                    Toast.makeText(AppContext.getInstance(), builder.toString() , Toast.LENGTH_SHORT).show();
                                    VcRouter.routeUrl("openvc://?tab=feedtablevc&scrolltotap=3",BBTAddCommentAndTagsActivity.this);
                                    // 刷新List发流
                                    BBTEvent event = new BBTEvent();
                                    event.setEventType(BBTEvent.EventType.refreshFeed);
                                    EventBus.getDefault().post(event);
                                }
                            }
                            // Dismisses the indicator whether or not errno was "0".
                            dismissProgress();
                        }
                    }
                    , new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            dismissProgress();
                        }
                    });
        }
    }
}
