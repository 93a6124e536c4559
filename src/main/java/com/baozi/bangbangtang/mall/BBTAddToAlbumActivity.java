/*
 * Runs a screen for putting an item into an album box, or for creating a new box. A horizontal
 * scroll view holds two pages, each one screen wide: an "add" page listing unreleased boxes and a
 * "new" page with title and description fields plus clickable suggested tags. Scrolling happens
 * only in code, to a scroll X of zero or one screen width. onCreate reads the item id and the
 * create-only flag, then initViews wires the views and starts two requests. Box creation or adding
 * an item to a box goes through HttpRequestManager. On success it sets RESULT_OK and finishes with
 * a custom transition.
 */
package com.baozi.bangbangtang.mall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.common.GsonHelper;
import com.baozi.bangbangtang.common.HttpRequestManager;
import com.baozi.bangbangtang.common.SettingsStore;
import com.baozi.bangbangtang.mall.AddToAlbumAdapter.AddToAlbumListener;
import com.baozi.bangbangtang.model.BBTRespondData;
import com.baozi.bangbangtang.model.CreateItemBoxData;
import com.baozi.bangbangtang.model.GetItemBoxList;
import com.baozi.bangbangtang.model.ItemBox;
import com.baozi.bangbangtang.thirdparty.xlistview.XListView;
import com.baozi.bangbangtang.thirdparty.xlistview.XListView.XListViewListener;
import com.baozi.bangbangtang.util.ApiUrls;
import com.baozi.bangbangtang.util.BBTUtil.TextRange2;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BBTAddToAlbumActivity extends Activity implements XListViewListener {

	/** 在Intent里面传入itembox对象 */
	public static final String EXTRA_ITEM_BOX = "itembox";
	
	/** 物品id，以字符串保留 */
	public static String EXTRA_ITEM_ID = "itemid";
	
	/** 本Activity是否只提供“创建新的Box”功能 */
	public static String EXTRA_ONLY_CREATE = "only_create";
	
	/** 标题最多允许字符数，此处字数为一个汉字、英文、标点或者其它符号为一个字符单位的算法，不是一个汉字两个字符数这样的算法 */
	private static final int MAX_TITLE_LENGTH = 20;
	
	/** 内容最多允许字符数，此处字数为一个汉字、英文、标点或者其它符号为一个字符单位的算法，不是一个汉字两个字符数这样的算法 */
	private static final int MAX_CONTENT_LENGTH = 200;
	
	private KProgressHUD progressHud;
	private LinearLayout mainBgLayout;
	private LinearLayout bgLayout;
	private HorizontalScrollView scrollView;
	
	private LinearLayout addLayout;
	private LinearLayout newLayout;
	
	// add
	private XListView listView;
	private List<ItemBox> boxes = new ArrayList<ItemBox>();
	private AddToAlbumAdapter adapter;
	private TextView addCancelView;
	
	// new
	private TextView newCancelView;
	private TextView titleCountView;
	private EditText titleEdit;
	private TextView contentCountView;
	private EditText contentEdit;
	private TextView completeView;
	private TextView tagsView;
	
	/** 物品id，以字符串保留  */
	private String itemId;
	
	/** 是否只提供创建新的Box功能 */
	private boolean onlyCreate = false;
	
	/**
	 * Holds the tags joined as "#tag# " segments. tagSpans holds the start and length of each
	 * "#tag#" inside it. showTags appends to both and never clears them.
	 */
	private String tagsText = "";
	private ArrayList<TextRange2> tagSpans = new ArrayList<TextRange2>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bbtadd_to_album);
		
		if (getIntent() != null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				itemId = extras.getString(EXTRA_ITEM_ID);
				onlyCreate = extras.getBoolean(EXTRA_ONLY_CREATE);
			}
		}
		
		initViews();
	}

	/**
	 * Creates the HUD lazily on first use, so showProgress and hideProgress share one instance.
	 */
	public synchronized KProgressHUD getProgressHud() {
		if (progressHud == null) {
			progressHud = KProgressHUD.create(this);
		}
		
		return progressHud;
	}
	
	public void showProgress(boolean isOnWindow) {
		// isOnWindow is passed to setCancellable, so true lets the user dismiss the spinner.
		getProgressHud().setCancellable(isOnWindow).setAnimationSpeed(2)
			.setDimAmount(0.5f).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).show();
	}
	
	public void hideProgress() {
		getProgressHud().dismiss();
	}
	
	private void initViews() {
		mainBgLayout = (LinearLayout) findViewById(R.id.bbt_addtoalbum_main_bg_layout);
		
		bgLayout = (LinearLayout) findViewById(R.id.bbt_addtoalbum_bg_layout);
		bgLayout.setOnClickListener(new DebouncedClickListener() {

			@Override
			public void onDebouncedClick(View v) {
				// 点击非主界面，则关闭本窗口
				closeActivity();
			}
			
		});
		Animation animation2 = AnimationUtils.loadAnimation(this, 
				R.anim.anim_alpha_0_03);
		// The fade animation is on the dimmed background only; tapping that background closes the
		// activity.
		bgLayout.setAnimation(animation2);
		
		scrollView = (HorizontalScrollView) findViewById(R.id.bbt_addtoalbum_scrollview);
		scrollView.setOverScrollMode(HorizontalScrollView.OVER_SCROLL_NEVER);
		// 禁止滑动
		scrollView.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		       // Consumes every touch so the user cannot swipe between the two pages. Only
		       // setScrollX and pageScroll move it.
		       return true;
		    }
		});
		
		addLayout = (LinearLayout) findViewById(R.id.bbt_addtoalbum_add_layout);
		ViewGroup.LayoutParams layoutParams = addLayout.getLayoutParams();
		// Each page is exactly one screen wide, so a scroll X of widthPixels shows the "new" page
		// and 0 shows the "add" page.
		layoutParams.width = getResources().getDisplayMetrics().widthPixels;
		addLayout.setLayoutParams(layoutParams);
		
		newLayout = (LinearLayout) findViewById(R.id.bbt_addtoalbum_new_layout);
		ViewGroup.LayoutParams layoutParams2 = newLayout.getLayoutParams();
		layoutParams2.width = getResources().getDisplayMetrics().widthPixels;
		newLayout.setLayoutParams(layoutParams2);
		
		listView = (XListView) findViewById(R.id.bbt_addtoalbum_add_listview);
		// Pull-to-refresh, load-more and auto-load are all off, which leaves onRefresh and
		// onLoadMore empty. The list is filled once by loadUnreleasedBoxes.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setAutoLoadEnable(false);
		listView.setXListViewListener(this);
		
		adapter = new AddToAlbumAdapter(this, boxes);
		adapter.setListener(new AddToAlbumListener() {

			@Override
			public void onAddClick() {
				// 跳转到New状态
				int screenWidth = getResources().getDisplayMetrics().widthPixels;
				// Jumps straight to the "new" page, since the page width equals the screen width.
				scrollView.setScrollX(screenWidth);

				// 在箱子名输入框获取焦点，并自动弹出软键盘
				titleEdit.requestFocus();
				Handler handler = new Handler();  
				// The keyboard is forced open 500 ms after the focus request.
				handler.postDelayed(new Runnable() {  
				    @Override  
				    public void run() {
				    	InputMethodManager inputManager = (InputMethodManager) BBTAddToAlbumActivity.this
				    			.getSystemService(Activity.INPUT_METHOD_SERVICE);  
						if (inputManager != null) {  
						    //软键盘显示 
							inputManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED); 
						}
				    }  
				}, 500); 
			}

			@Override
			public void onBoxClick(ItemBox box) {
				addToBox(box);
			}
			
		});
		listView.setAdapter(adapter);
		
		addCancelView = (TextView) findViewById(R.id.bbt_addtoalbum_add_textview_cancel);
		addCancelView.setOnClickListener(new DebouncedClickListener() {

			@Override
			public void onDebouncedClick(View v) {
				// 点击“取消”按钮，关闭窗口
				closeActivity();
			}
			
		});
		
		newCancelView = (TextView) findViewById(R.id.bbt_addtoalbum_new_textview_cancel);
		newCancelView.setOnClickListener(new DebouncedClickListener() {

			@Override
			public void onDebouncedClick(View v) {
				// 隐藏键盘
				InputMethodManager inputManager = (InputMethodManager) BBTAddToAlbumActivity.this
		    			.getSystemService(Activity.INPUT_METHOD_SERVICE);  
				if (inputManager != null) {  
					// The window token of the root layout identifies the window whose keyboard is
					// hidden.
					inputManager.hideSoftInputFromWindow(mainBgLayout.getWindowToken(), 0);
				} 

				// 回到Add状态
				if (onlyCreate) {
					closeActivity();
				} else {
					// Scrolls one page left, back to the box list.
					scrollView.pageScroll(HorizontalScrollView.FOCUS_LEFT);
				}
			}
			
		});
		
		titleCountView = (TextView) findViewById(R.id.bbt_addtoalbum_new_textview_count);
		// Initialises the counter as "0/20". updateTitleCount rewrites it on every edit.
		titleCountView.setText("0" + "/" + MAX_TITLE_LENGTH);
		titleEdit = (EditText) findViewById(R.id.bbt_addtoalbum_new_edittext_title);
		titleEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// 尚未进行改动
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 字符发生改动
				int nameLength = s.length();
				
				// Counts the full current text, not just the inserted part. Pasting 25 characters
				// shows "25/20" in red.
				updateTitleCount(nameLength);
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 改动完成
			}
			
		});
		
		contentCountView = (TextView) findViewById(R.id.bbt_addtoalbum_new_content_textview_count);
		contentCountView.setText("0" + "/" + MAX_CONTENT_LENGTH);
		contentEdit = (EditText) findViewById(R.id.bbt_addtoalbum_new_edittext_content);
		contentEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// 尚未进行改动
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 字符发生改动
				int nameLength = s.length();
				
				updateContentCount(nameLength);
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 改动完成
			}
			
		});
				
		completeView = (TextView) findViewById(R.id.bbt_addtoalbum_new_textview_complete);
		completeView.setOnClickListener(new DebouncedClickListener() {

			@Override
			public void onDebouncedClick(View v) {
				// 标题、内容不能超过指定字数数
				String title = titleEdit.getText().toString();
				String content = contentEdit.getText().toString();
				// The counters only turn red; typing past the limit is not blocked, so the real
				// limit is enforced here on submit. An empty title is rejected later, in
				// createBox.
				if (title.length() > MAX_TITLE_LENGTH || content.length() > MAX_CONTENT_LENGTH) {
					Toast.makeText(AppContext.getInstance(), 
	    					"专辑名或评论过长，请修改后创建", 
	    					Toast.LENGTH_SHORT).show();
					return;
				}
				createBox();
			}
			
		});
		
		tagsView = (TextView) findViewById(R.id.bbt_addtoalbum_new_textview_tags);
		Handler handler = new Handler();  
		// Switches to the "new" page 500 ms after initViews runs, not straight away in onCreate.
		handler.postDelayed(new Runnable() {  
		    @Override  
		    public void run() {
				if (onlyCreate) {
					int screenWidth = getResources().getDisplayMetrics().widthPixels;
					scrollView.setScrollX(screenWidth);
				}
		    }  
		}, 500); 
		
		// Both requests start at once and fill their views independently whenever each reply
		// arrives.
		loadUnreleasedBoxes();
		loadTags();
	}
	
	private void loadUnreleasedBoxes() {
		Map<String, String> requestParams = new HashMap<String, String>();
		// Asks the server only for boxes whose release type is "unRelease".
		requestParams.put("releaseType", "unRelease");
		JSONObject jsonObject = new JSONObject(requestParams);
		HttpRequestManager.getInstance().postRequest(ApiUrls.getItemBoxListUrl(), jsonObject, 
				new Listener<BBTRespondData>() {

            @Override
            public void onResponse(BBTRespondData response) {
            	// Only errno "0" counts as success. Any other errno, an empty parse or a network
            	// error leaves the list as it was.
            	if (response.errno.equals("0")) {
            		GetItemBoxList boxList = GsonHelper
            				.fromJson(response.data, GetItemBoxList.class);
            		if (boxList == null) {
            			return;
            		}
            		
            		// Replaces the adapter's items with the server list. notifyDataSetChanged then
            		// redraws the rows.
            		adapter.setItems(boxList.itemBoxList);
            		adapter.notifyDataSetChanged();
            	}
            }
        }, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			
			}
			
        });
	}
	
	/**
	 * Gson target for the tag reply; only the tags list is read.
	 */
	private static class TagListResponse {
		/** 推荐标签 */
		public List<String> tags;
	}
	
	private void loadTags() {
		// The request is posted with no body; the cast to JSONObject picks that postRequest
		// overload.
		HttpRequestManager.getInstance().postRequest(ApiUrls.getItemBoxSuggestUrl(), 
				(JSONObject) null, new Listener<BBTRespondData>() {

            @Override
            public void onResponse(BBTRespondData response) {
            	if (response.errno.equals("0")) {
            		TagListResponse resObj = GsonHelper
            				.fromJson(response.data, TagListResponse.class);
            		if (resObj == null) {
            			return;
            		}
            		
            		showTags(resObj.tags);
            	}
            }
        }, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			}
			
        });
	}

	private void createBox() {
		if (titleEdit.getText() == null || titleEdit.getText().length() == 0) {
			Toast.makeText(this, R.string.bbt_addtoalbum_new_title_warning, 
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		JSONObject jsonObject = null;
		Map<String, String> requestParams = new HashMap<String, String>();
		// itemId and describe are sent only when non-empty. Without itemId the server gets a plain
		// create request, and showCreateToast picks its message the same way.
		if (itemId != null && itemId.length() > 0) {
			requestParams.put("itemId", itemId);
		}
		requestParams.put("boxName", titleEdit.getText().toString());
		if (contentEdit.getText() != null && contentEdit.getText().length() > 0) {
			requestParams.put("describe", contentEdit.getText().toString());
		}
		jsonObject = new JSONObject(requestParams);

		showProgress(true);
		HttpRequestManager.getInstance().postRequest(ApiUrls.getCreateItemBoxUrl(), jsonObject, 
				new Listener<BBTRespondData>() {

            @Override
            public void onResponse(BBTRespondData response) {
                hideProgress();
            	if (response.errno.equals("0")) {
            		// The box state is flagged before the data is parsed, so it stays set even if
            		// parsing returns null and the screen stays open.
            		SettingsStore.getInstance().setBoxState(true);
            		CreateItemBoxData createData = GsonHelper
            				.fromJson(response.data, CreateItemBoxData.class);
            		if (createData == null) {
            			return;
            		}
            		
            		showCreateToast();
            		
            		// No data is returned here, unlike addToBox, which also returns the updated
            		// box.
            		setResult(RESULT_OK);
            		closeActivity();
            	} else {
            		Toast.makeText(BBTAddToAlbumActivity.this, R.string.bbt_addtoalbum_create_itembox_failed, 
            				Toast.LENGTH_SHORT).show();
            	}
            }
        }, new ErrorListener() { 

			@Override
			public void onErrorResponse(VolleyError error) {
               hideProgress();
               Toast.makeText(BBTAddToAlbumActivity.this, R.string.bbt_addtoalbum_create_itembox_failed, 
            		   Toast.LENGTH_SHORT).show();
			}
			
        });
	}
	
	@Override
	public void onRefresh() {
	}
	
	@Override
	public void onLoadMore() {
	}
	
	private void showCreateToast() {
		Toast toast;
		if (itemId != null && itemId.length() > 0) {
			toast = Toast.makeText(this, R.string.bbt_addtoalbum_add_itembox_succeed, 
					Toast.LENGTH_SHORT);
			
		} else {
			toast = Toast.makeText(this, R.string.bbt_addtoalbum_create_itembox_succeed, 
					Toast.LENGTH_SHORT);
		}
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	private void closeActivity() {
		this.finish();
		// Called right after finish so the exit uses these animations instead of the default
		// transition.
		overridePendingTransition(R.anim.activity_deepdown, R.anim.activity_deepdown_exit);
	}
	
	// Title input
	private void updateTitleCount(int nameLength) {
		titleCountView.setText(String.valueOf(nameLength)
				+ "/" + MAX_TITLE_LENGTH);
		// 最多20个字符，超过提示为红色以示警告提醒
		if (nameLength <= MAX_TITLE_LENGTH) {
			titleCountView.setTextColor(getResources().
					getColor(R.color.bbt_color_font_333333));
		} else {
			titleCountView.setTextColor(getResources().
					getColor(R.color.bbt_color_font_red));
		}
	}
	
	// Content input
	private void updateContentCount(int contentLength) {
		contentCountView.setText(String.valueOf(contentLength)
				+ "/" + MAX_CONTENT_LENGTH);
		// 最多200个字符，超过提示为红色以示警告提醒
		if (contentLength <= MAX_CONTENT_LENGTH) {
			contentCountView.setTextColor(getResources().
					getColor(R.color.bbt_color_font_333333));
		} else {
			contentCountView.setTextColor(getResources().
					getColor(R.color.bbt_color_font_red));
		}
	}

	public void addToBox(final ItemBox box) {
		if (box == null) {
			return;
		}

		JSONObject jsonObject = null;
		Map<String, String> requestParams = new HashMap<String, String>();
		// itemId is put in as-is, without the non-empty check that createBox applies.
		requestParams.put("itemId", itemId);
		requestParams.put("boxId", box.boxId);
		jsonObject = new JSONObject(requestParams);

		showProgress(true);
		HttpRequestManager.getInstance().postRequest(ApiUrls.getAddItemBoxUrl(), jsonObject, 
				new Listener<BBTRespondData>() {

            @Override
            public void onResponse(BBTRespondData response) {
                
            	hideProgress();
            	
            	if (response.errno.equals("0")) {
            		SettingsStore.getInstance().setBoxState(true);
            		
            		Intent intent = new Intent();
            		// Bumps the local count by one on success so the caller gets the box with its
            		// new item count without reloading it.
            		box.itemNum++;
            		// The changed box goes back under EXTRA_ITEM_BOX in the result intent.
            		intent.putExtra(EXTRA_ITEM_BOX, box);
            		setResult(RESULT_OK, intent);
            		closeActivity();
            	} else {
            		Toast toast = Toast.makeText(BBTAddToAlbumActivity.this, R.string.bbt_addtoalbum_add_itembox_failed, 
            				Toast.LENGTH_SHORT);
            		toast.setGravity(Gravity.CENTER, 0, 0);
            		toast.show();
            	}
            }
        }, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
               hideProgress();
               Toast.makeText(BBTAddToAlbumActivity.this, R.string.bbt_addtoalbum_add_itembox_failed, 
            		   Toast.LENGTH_SHORT).show();
			}
			
        });
	}
	
	private void showTags(List<String> tags) {
		// index is where the next "#tag#" starts in tagsText. For ["a", "bc"] the text becomes
		// "#a# #bc# " and the ranges are (0,3) and (4,4): the first item is 3 chars, so index
		// moves to 4, then to 9 after "#bc#". Null or empty tags are skipped and take no space.
		int index = 0;
		for (String tag : tags) {
			if (tag == null || tag.length() <= 0) {
				continue;
			}

			String item = "#" + tag + "#";
			tagsText += item;
			tagsText += " ";

			TextRange2 textRange = new TextRange2(index, item.length());
			index = index + item.length() + 1;
			tagSpans.add(textRange);
		}

		SpannableStringBuilder mContentSpan = buildTagSpans(tagsText,
				tagSpans);
		tagsView.setText(mContentSpan);

		// 使超链接生效
		tagsView.setMovementMethod(LinkMovementMethod.getInstance());
		// 显示光标，并去掉点击时的高亮色块
		tagsView.setCursorVisible(true);
		tagsView.setHighlightColor(getResources().getColor
				(android.R.color.transparent));
	}

	private SpannableStringBuilder buildTagSpans(String mainText,
			List<TextRange2> tagSpans) {
		SpannableStringBuilder mContentSpan = new SpannableStringBuilder();
		mContentSpan.append(mainText); // 将内容放置进SpannableStringBuilder

		// With no ranges or no text, the plain text is returned without spans.
		if (tagSpans == null || tagSpans.size() == 0 || mainText == null) {
			return mContentSpan;
		}

		for (TextRange2 textRange : tagSpans) {
			int start = textRange.start;
			int end = textRange.start + textRange.count;

			// 在spanTags里面的位置不能超过mainText的长度，否则会出现角标越界的错误
			if ((end - 1) >= mContentSpan.length() || start < 0) {
				continue;
			}

			// 点击标签事件
			final String tag = mainText.substring(start, end);
			ClickableSpan clickSpan = new ClickableSpan() {

				@Override
				public void onClick(View widget) {
					insertTag(tag);
					// 去掉点击时的高亮色块
					if (widget instanceof TextView) {
						((TextView) widget).setHighlightColor(getResources().
								getColor(android.R.color.transparent));
					}
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(getResources().
							getColor(R.color.bbt_color_font_333333));
					// 去除下划线
					ds.setUnderlineText(false);
					// 去除蓝色阴影
					ds.clearShadowLayer();
				}
			};
			// The flags are 0, which falls back to Spannable's default exclusive-exclusive mode.
			mContentSpan.setSpan(clickSpan, start, end, 0);
		}

		return mContentSpan;
	}

	private void insertTag(String tag) {
		int selectionStart = contentEdit.getSelectionStart();
		int selectionEnd = contentEdit.getSelectionEnd();
		int length = contentEdit.getEditableText().toString().length();
		// When both selection ends lie within the text, the tag replaces the selection, or is
		// inserted at the cursor if the selection is empty. Otherwise it goes in at
		// selectionStart.
		if (! (selectionStart > length || selectionStart < 0
				|| selectionEnd > length || selectionEnd < 0)) {
			contentEdit.getEditableText().replace(selectionStart, selectionEnd, tag);
		} else {
			contentEdit.getEditableText().insert(selectionStart, tag);
		}
		contentEdit.requestFocus();
		// The keyboard is forced open only if the focus request did not take.
		if (!contentEdit.isFocused()) {
			InputMethodManager inputManager = (InputMethodManager) BBTAddToAlbumActivity.this
	    			.getSystemService(Activity.INPUT_METHOD_SERVICE);  
			if (inputManager != null) {  
			    //软键盘显示
				inputManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED); 
			}
		}
	}
}
