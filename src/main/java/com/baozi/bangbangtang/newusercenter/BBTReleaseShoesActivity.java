/*
 * Lets the user post a shoe-size recommendation for an order item, as four profile picks (gender,
 * age, foot length, foot type), a small/normal/big size verdict and optional free text. onCreate
 * reads the order and SKU ids, wires the pickers and toggles, then calls loadChildInfo, which
 * prefills the profile from the server and can replace orderId. The picker dialogs and toggle
 * buttons write into the shared fields gender, age, footSize, footType and sizeConclusion. The
 * send button reads those same fields and passes them to submitSizeRecommend, which posts them
 * and, on success, broadcasts an order-size event, opens the success page and closes this screen.
 */
package com.baozi.bangbangtang.newusercenter;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.baozi.bangbangtang.model.GetEditShoesData;
import com.baozi.bangbangtang.model.GetReleseSizeSugData;
import com.baozi.bangbangtang.util.ApiUrls;
import com.baozi.bangbangtang.util.BBTUtil;
import com.baozi.bangbangtang.util.ImageHelper;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class BBTReleaseShoesActivity extends BaseActivity {
	/**
	 * Intent extra keys read in onCreate; a caller that omits them leaves orderId and skuId null.
	 */
	public static final String EXTRA_ORDER_ID = "order_id";
	public static final String EXTRA_SKU_ID = "sku_id";

	private String orderId;
	private String skuId;

	/**
	 * Values sent to the server; empty or null until a picker or loadChildInfo fills them, and the
	 * send button refuses to submit while any is empty.
	 */
	private String gender;
	private String age;
	private String footSize;
	private String footType;

	/**
	 * Option lists loaded from string-array resources; each picker dialog shows one of them, and
	 * the fields above are matched against them with indexOf.
	 */
	private List<String> sexOptions;
	private List<String> ageOptions;
	private List<String> footLengthOptions;
	private List<String> footTypeOptions;

	/**
	 * Last position chosen in each picker, starting at 0, so the first option is preselected until
	 * a pick is made; used when the current value cannot be found in its option list.
	 */
	private int sexIndex;
	private int ageIndex;
	private int footLengthIndex;
	private int footTypeIndex;

	// 4 means no size conclusion selected
	private int sizeConclusion = 4;

	private RelativeLayout closeButton;
	private TextView sendButton;

	private LinearLayout rootLayout;
	private ScrollView scrollView;

	private TextView sexText;
	private TextView ageText;
	private TextView footLengthText;
	private TextView footTypeText;

	private RelativeLayout footLengthLayout;

	private LinearLayout historyLayout;
	private TextView historyText;
	private ImageView sizeItemPic;

	private ImageView smallButton;
	private TextView smallText;
	private ImageView normalButton;
	private TextView normalText;
	private ImageView bigButton;
	private TextView bigText;

	private EditText sizeSugEdit;

	private LinearLayout editLayout;

	/**
	 * Codes sent as sizeConclusion; selectSizeConclusion switches on the same literal values -1, 0
	 * and 1.
	 */
	private final int SIZE_SMALL = -1;
	private final int SIZE_NORMAL = 0;
	private final int SIZE_BIG = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard closed when the screen opens, even though the layout contains an
		// EditText.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_bbt_release_shoes);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			orderId = bundle.getString(EXTRA_ORDER_ID);
			skuId = bundle.getString(EXTRA_SKU_ID);
		}

		// Arrays.asList gives fixed-size lists backed by the resource arrays; they are only read
		// here, never resized.
		String[] sexs = getResources().getStringArray(R.array.sug_sex_list);
		sexOptions = Arrays.asList(sexs);

		String[] ages = getResources().getStringArray(R.array.sug_age_list);
		ageOptions = Arrays.asList(ages);

		String[] length = getResources().getStringArray(
				R.array.sug_foot_lenght);
		footLengthOptions = Arrays.asList(length);

		String[] type = getResources().getStringArray(R.array.sug_foot_type);
		footTypeOptions = Arrays.asList(type);

		// 关闭
		closeButton = (RelativeLayout) findViewById(R.id.bbt_release_shoes_close_btn);
		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 提交
		sendButton = (TextView) findViewById(R.id.bbt_release_shoes_send_btn);
		sendButton.setOnClickListener(new DebouncedClickListener() {

			@Override
			public void onDebouncedClick(View v) {
				// Checks run in this order: the four profile fields first, then the size verdict,
				// so a user missing both sees only the profile toast; the free-text suggestion may
				// be empty.
				if (TextUtils.isEmpty(gender) == false
						&& TextUtils.isEmpty(age) == false
						&& TextUtils.isEmpty(footSize) == false
						&& TextUtils.isEmpty(footType) == false) {

					// The verdict counts as chosen only if it is -1, 0 or 1, which excludes the
					// unselected value 4.
					if (sizeConclusion == SIZE_NORMAL
							|| sizeConclusion == SIZE_BIG
							|| sizeConclusion == SIZE_SMALL) {
						String suggestDetail = sizeSugEdit.getText().toString();
						submitSizeRecommend(orderId, skuId, gender, age,
								footSize, footType, sizeConclusion,
								suggestDetail);
					} else {
						Toast.makeText(BBTReleaseShoesActivity.this, "请至少填写尺码建议，你的建议是妈妈们非常重要的参考",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(BBTReleaseShoesActivity.this, "请填写宝宝基本信息，可以给宝妈更清晰的参考~",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		rootLayout = (LinearLayout) findViewById(R.id.bbt_release_shoes_root_layout);
		scrollView = (ScrollView) findViewById(R.id.bbt_release_shoes_scrollview);

		// 选择性别
		sexText = (TextView) findViewById(R.id.bbt_release_shoes_sex_text);
		sexText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// gender holds "boy" or "girl", not a display label, so it is mapped back to the
				// matching label before looking up its position; any value other than "boy" maps
				// to the girl label.
				if (TextUtils.isEmpty(gender) == false) {
					int invoicePosition = 0;
					if (gender.equals("boy")) {
						invoicePosition = sexOptions.indexOf("男孩");
					} else {
						invoicePosition = sexOptions.indexOf("女孩");
					}
					// indexOf returns -1 when the label is absent from the resource list, in which
					// case the last picked index is used instead.
					if (invoicePosition != -1) {
						showSexPicker(invoicePosition);
					} else {
						showSexPicker(sexIndex);
					}
				} else {
					showSexPicker(sexIndex);
				}
			}
		});

		// 选择年龄
		ageText = (TextView) findViewById(R.id.bbt_release_shoes_age_text);
		ageText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Server-loaded ages may not match an entry in the option list exactly; the same
				// fallback to the last picked index applies, and the foot length and foot type
				// handlers below follow the same pattern.
				if (TextUtils.isEmpty(age) == false) {
					int invoicePosition = ageOptions.indexOf(age);
					if (invoicePosition != -1) {
						showAgePicker(invoicePosition);
					} else {
						showAgePicker(ageIndex);
					}
				} else {
					showAgePicker(ageIndex);
				}
			}
		});

		// 选择脚长
		footLengthLayout = (RelativeLayout) findViewById(R.id.bbt_release_shoes_foot_lenght_layout);
		// The click target for foot length is the whole row layout, while footLengthText only
		// displays the value.
		footLengthLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(footSize) == false) {
					int invoicePosition = footLengthOptions.indexOf(footSize);
					if (invoicePosition != -1) {
						showFootLengthPicker(invoicePosition);
					} else {
						showFootLengthPicker(footLengthIndex);
					}
				} else {
					showFootLengthPicker(footLengthIndex);
				}
			}
		});

		footLengthText = (TextView) findViewById(R.id.bbt_release_shoes_foot_lenght_text);

		// 选择脚型
		footTypeText = (TextView) findViewById(R.id.bbt_release_shoes_foot_type_text);
		footTypeText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(footType) == false) {
					int invoicePosition = footTypeOptions.indexOf(footType);
					if (invoicePosition != -1) {
						showFootTypePicker(invoicePosition);
					} else {
						showFootTypePicker(footTypeIndex);
					}
				} else {
					showFootTypePicker(footTypeIndex);
				}
			}
		});

		// 历史信息
		historyLayout = (LinearLayout) findViewById(R.id.bbt_release_shoes_history_layout);
		// Tapping the history row only copies the stored age, foot size and foot type into their
		// text views; the fields themselves were already set by loadChildInfo, so these values are
		// submitted whether or not the row is tapped.
		historyLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ageText.setText(age);
				footLengthText.setText(footSize);
				footTypeText.setText(footType);
			}
		});
		historyText = (TextView) findViewById(R.id.bbt_release_shoes_history_text);

		sizeItemPic = (ImageView) findViewById(R.id.bbt_release_shoes_size_item_pic);

		// 尺码建议
		smallButton = (ImageView) findViewById(R.id.bbt_release_shoes_size_small_btn);
		smallButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectSizeConclusion(SIZE_SMALL);
			}
		});
		smallText = (TextView) findViewById(R.id.bbt_release_shoes_size_small_text);
		smallText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectSizeConclusion(SIZE_SMALL);
			}
		});

		normalButton = (ImageView) findViewById(R.id.bbt_release_shoes_size_normal_btn);
		normalButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectSizeConclusion(SIZE_NORMAL);
			}
		});
		normalText = (TextView) findViewById(R.id.bbt_release_shoes_size_normal_text);
		normalText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectSizeConclusion(SIZE_NORMAL);
			}
		});

		bigButton = (ImageView) findViewById(R.id.bbt_release_shoes_size_big_btn);
		bigButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectSizeConclusion(SIZE_BIG);
			}
		});
		bigText = (TextView) findViewById(R.id.bbt_release_shoes_size_big_text);
		bigText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectSizeConclusion(SIZE_BIG);
			}
		});

		sizeSugEdit = (EditText) findViewById(R.id.bbt_release_shoes_size_sug_edittext);
		// Clearing focus, together with the hidden soft-input mode, keeps the keyboard from
		// opening for the suggestion box on entry.
		sizeSugEdit.clearFocus();

		editLayout = (LinearLayout) findViewById(R.id.bbt_release_shoes_edittext_layout);

		// Resets the scroll view to the top 100 ms after creation, once the first layout pass has
		// had time to run.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				scrollView.scrollTo(0, 0);
			}
		}, 100L);

		// Prefill runs before keyboard handling is set up; both are asynchronous with respect to
		// the rest of onCreate.
		loadChildInfo();

		setupKeyboardScrolling();
	}

	/**
	 * Asks the server for the user's earlier profile for this order and SKU, and on a zero errno
	 * with parsable data copies gender, age, foot size, foot type and orderId into the fields.
	 * Only the gender and foot type labels and the product picture are shown at once; age and foot
	 * length appear in the history row, which is shown only when that data is present.
	 */
	private void loadChildInfo() {
		JSONObject jsonObject = new JSONObject();
		try {
			// org.json's put with a null value removes the key, so a missing extra means the key
			// is simply absent from the request body.
			jsonObject.put("orderId", orderId);
			jsonObject.put("skuId", skuId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		HttpRequestManager.getInstance().postRequest(
				ApiUrls.getEditShoesUserSuggestUrl(),
				jsonObject,
				new Response.Listener<BBTRespondData>() {

					@Override
					public void onResponse(BBTRespondData respondData) {
						if (respondData.errno.equals("0")) {
							if (respondData.data != null) {
								GetEditShoesData getEditShoesData = GsonHelper
										.fromJson(respondData.data, GetEditShoesData.class);
								if (getEditShoesData != null) {

									gender = getEditShoesData.gender;
									age = getEditShoesData.age;
									footSize = getEditShoesData.footSize;
									footType = getEditShoesData.footType;
									// orderId is overwritten with the server value, and this is
									// the id later used both for submission and for the posted
									// event.
									orderId = getEditShoesData.orderId;

									if (TextUtils.isEmpty(getEditShoesData.gender) == false) {
										// Same mapping as the gender picker: "boy" shows the boy
										// label, and any other non-empty value shows the girl
										// label.
										if (getEditShoesData.gender.equals("boy")) {
											sexText.setText("男孩");
										} else {
											sexText.setText("女孩");
										}
									}

									if (TextUtils.isEmpty(getEditShoesData.footType) == false) {
										footTypeText.setText(getEditShoesData.footType);
									}

									ImageHelper.displayImage(getEditShoesData.picUrl,
											sizeItemPic);

									if (TextUtils.isEmpty(getEditShoesData.footSize) == false
											&& TextUtils.isEmpty(getEditShoesData.footSize) == false
											&& TextUtils.isEmpty(getEditShoesData.age) == false) {
										historyText.setText("使用上次填写的 年龄"
												+ getEditShoesData.age + " 脚长"
												+ getEditShoesData.footSize);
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

	/**
	 * Posts the full recommendation, with a progress indicator shown until either callback
	 * dismisses it. Success requires errno "0" and non-null data; any other errno only dismisses
	 * the progress and leaves the screen open so the user can retry.
	 */
	private void submitSizeRecommend(String orderId, String skuId,
			String gender, String age, String footSize, String footType,
			int sizeConclusion, String suggestDetail) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("orderId", orderId);
			jsonObject.put("skuId", skuId);
			jsonObject.put("gender", gender);
			jsonObject.put("age", age);
			jsonObject.put("footSize", footSize);
			jsonObject.put("footType", footType);
			// Sent as the integer -1, 0 or 1; the send handler never calls this method with the
			// unselected value 4.
			jsonObject.put("sizeConclusion", sizeConclusion);
			jsonObject.put("suggestDetail", suggestDetail);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		showLoading(false);

		HttpRequestManager.getInstance().postRequest(
				ApiUrls.getReleaseUserSuggestUrl(),
				jsonObject,
				new Response.Listener<BBTRespondData>() {

					@Override
					public void onResponse(BBTRespondData respondData) {
						dismissProgress();
						if (respondData.errno.equals("0")) {
							if (respondData.data != null) {
								// The event carries the activity's orderId and skuId fields rather
								// than the parameters, so other screens listening on the default
								// EventBus can refresh this order's size state.
								BBTEvent event = new BBTEvent();
								event.setEventType(BBTEvent.EventType.updateOrderSizeState);
								event.setHeadingAndFooter(BBTReleaseShoesActivity.this.orderId,
										BBTReleaseShoesActivity.this.skuId);
								EventBus.getDefault().post(event);

								GetReleseSizeSugData getReleseSizeSugData = GsonHelper
										.fromJson(respondData.data,
												GetReleseSizeSugData.class);
								// The success page is opened only when the payload parses, but the
								// screen finishes in either case once data is non-null.
								if (getReleseSizeSugData != null) {
									Intent intent = new Intent(BBTReleaseShoesActivity.this, BBTPostSizeRecommendSuccessActivity.class);
									intent.putExtra("url", getReleseSizeSugData.releaseSuccesUrl);
									startActivity(intent);
								}

								finish();
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dismissProgress();
						Toast.makeText(BBTReleaseShoesActivity.this, "网络异常，请稍后重试",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Opens a single-choice dialog over the gender labels with the given position preselected; a
	 * pick stores the position, converts the label to "boy" or "girl" and shows the label.
	 */
	private void showSexPicker(int selectedIndex) {
		SizeSelectDialog dialog = new SizeSelectDialog(this);
		dialog.setItems(sexOptions);
		dialog.setSelectedIndex(selectedIndex);
		dialog.setSelectListener(new SizeSelectDialog.SizeSelectListener() {

			@Override
			public void onSelected(String selected, int position) {
				sexIndex = position;
				if (selected.equals("男孩")) {
					gender = "boy";
				} else {
					gender = "girl";
				}
				sexText.setText(selected);
			}
		});
		dialog.show();
	}

	/**
	 * A pick stores the chosen label itself as age, so the value sent is the display text of the
	 * option.
	 */
	private void showAgePicker(int selectedIndex) {
		SizeSelectDialog dialog = new SizeSelectDialog(this);
		dialog.setItems(ageOptions);
		dialog.setSelectedIndex(selectedIndex);
		dialog.setSelectListener(new SizeSelectDialog.SizeSelectListener() {

			@Override
			public void onSelected(String selected, int position) {
				ageIndex = position;
				age = selected;
				ageText.setText(selected);
			}
		});
		dialog.show();
	}

	/**
	 * Like the age picker, foot length is stored as the chosen label, which is also what the
	 * field's click handler looks up later.
	 */
	private void showFootLengthPicker(int selectedIndex) {
		SizeSelectDialog dialog = new SizeSelectDialog(this);
		dialog.setItems(footLengthOptions);
		dialog.setSelectedIndex(selectedIndex);
		dialog.setSelectListener(new SizeSelectDialog.SizeSelectListener() {

			@Override
			public void onSelected(String selected, int position) {
				footLengthIndex = position;
				footSize = selected;
				footLengthText.setText(selected);
			}
		});
		dialog.show();
	}

	/**
	 * Foot type is stored as the chosen label; loadChildInfo writes server values straight into
	 * the same field and text view.
	 */
	private void showFootTypePicker(int selectedIndex) {
		SizeSelectDialog dialog = new SizeSelectDialog(this);
		dialog.setItems(footTypeOptions);
		dialog.setSelectedIndex(selectedIndex);
		dialog.setSelectListener(new SizeSelectDialog.SizeSelectListener() {

			@Override
			public void onSelected(String selected, int position) {
				footTypeIndex = position;
				footType = selected;
				footTypeText.setText(selected);
			}
		});
		dialog.show();
	}

	/**
	 * Toggles one of three mutually exclusive size buttons: tapping the selected one clears all
	 * three and resets sizeConclusion to 4, and tapping any other selects it, deselects the rest
	 * and sets sizeConclusion to its code. The selected label turns the darker colour at size 40,
	 * while the others use the lighter colour at size 36, both converted from px. For example,
	 * with normal selected, tapping big sets sizeConclusion to 1, and tapping big again returns it
	 * to 4. Any code other than -1, 0 or 1 changes nothing.
	 */
	private void selectSizeConclusion(int conclusion) {
		switch (conclusion) {
		case -1:
			if (smallButton.isSelected()) {
				smallButton.setSelected(false);
				normalButton.setSelected(false);
				bigButton.setSelected(false);
				smallText.setTextColor(getResources().getColor(
						R.color.bbt_color_font_999999));
				normalText.setTextColor(getResources().getColor(
						R.color.bbt_color_font_999999));
				bigText.setTextColor(getResources().getColor(
						R.color.bbt_color_font_999999));
				smallText.setTextSize(BBTUtil.pxToSp(36.0F));
				normalText.setTextSize(BBTUtil.pxToSp(36.0F));
				bigText.setTextSize(BBTUtil.pxToSp(36.0F));
				sizeConclusion = 4;
			} else {
				smallButton.setSelected(true);
				normalButton.setSelected(false);
				bigButton.setSelected(false);
				smallText.setTextColor(getResources().getColor(
						R.color.bbt_color_font_333333));
				normalText.setTextColor(getResources().getColor(
						R.color.bbt_color_font_999999));
				bigText.setTextColor(getResources().getColor(
						R.color.bbt_color_font_999999));
				smallText.setTextSize(BBTUtil.pxToSp(40.0F));
				normalText.setTextSize(BBTUtil.pxToSp(36.0F));
				bigText.setTextSize(BBTUtil.pxToSp(36.0F));
				sizeConclusion = SIZE_SMALL;
			}

			break;
		case 0:
			if (normalButton.isSelected()) {
				smallButton.setSelected(false);
				normalButton.setSelected(false);
				bigButton.setSelected(false);
				smallText.setTextColor(getResources().getColor(
						R.color.bbt_color_font_999999));
				normalText.setTextColor(getResources().getColor(
						R.color.bbt_color_font_999999));
				bigText.setTextColor(getResources().getColor(
						R.color.bbt_color_font_999999));
				sizeConclusion = 4;
				smallText.setTextSize(BBTUtil.pxToSp(36.0F));
				normalText.setTextSize(BBTUtil.pxToSp(36.0F));
				bigText.setTextSize(BBTUtil.pxToSp(36.0F));
			} else {
				smallButton.setSelected(false);
				normalButton.setSelected(true);
				bigButton.setSelected(false);
				smallText.setTextColor(getResources().getColor(
						R.color.bbt_color_font_999999));
				normalText.setTextColor(getResources().getColor(
						R.color.bbt_color_font_333333));
				bigText.setTextColor(getResources().getColor(
						R.color.bbt_color_font_999999));
				sizeConclusion = SIZE_NORMAL;
				smallText.setTextSize(BBTUtil.pxToSp(36.0F));
				normalText.setTextSize(BBTUtil.pxToSp(40.0F));
				bigText.setTextSize(BBTUtil.pxToSp(36.0F));
			}
			break;
		case 1:
			if (bigButton.isSelected()) {
				smallButton.setSelected(false);
				normalButton.setSelected(false);
				bigButton.setSelected(false);
				smallText.setTextColor(getResources().getColor(
						R.color.bbt_color_font_999999));
				normalText.setTextColor(getResources().getColor(
						R.color.bbt_color_font_999999));
				bigText.setTextColor(getResources().getColor(
						R.color.bbt_color_font_999999));
				sizeConclusion = 4;
				smallText.setTextSize(BBTUtil.pxToSp(36.0F));
				normalText.setTextSize(BBTUtil.pxToSp(36.0F));
				bigText.setTextSize(BBTUtil.pxToSp(36.0F));
			} else {
				smallButton.setSelected(false);
				normalButton.setSelected(false);
				bigButton.setSelected(true);
				smallText.setTextColor(getResources().getColor(
						R.color.bbt_color_font_999999));
				normalText.setTextColor(getResources().getColor(
						R.color.bbt_color_font_999999));
				bigText.setTextColor(getResources().getColor(
						R.color.bbt_color_font_333333));
				sizeConclusion = SIZE_BIG;
				smallText.setTextSize(BBTUtil.pxToSp(36.0F));
				normalText.setTextSize(BBTUtil.pxToSp(36.0F));
				bigText.setTextSize(BBTUtil.pxToSp(40.0F));
			}
			break;
		}
	}

	/**
	 * Adjusts the scroll view when the soft keyboard opens or closes, judged by how far the root
	 * layout's bottom edge moves. A move larger than a quarter of the display height counts as a
	 * keyboard change, so small layout shifts are ignored.
	 */
	private void setupKeyboardScrolling() {
		final WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
		final int keyboardScrollDistance = manager.getDefaultDisplay()
				.getHeight() / 4;

		rootLayout
				.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

					@Override
					public void onLayoutChange(View v, int left, int top,
							int right, int bottom, int oldLeft, int oldTop,
							int oldRight, int oldBottom) {
						// bottom moved up: keyboard shown; moved down: keyboard hidden
						int distance = oldBottom - bottom;
						if (distance > keyboardScrollDistance) {
							// Posting to the scroll view lets the measurement run after the
							// current layout pass, once the edit box has its new on-screen
							// position.
							scrollView.post(new Runnable() {

								@Override
								public void run() {
									int[] editLayoutLocation = new int[2];
									editLayout
											.getLocationOnScreen(editLayoutLocation);
									Rect rect = new Rect();
									BBTReleaseShoesActivity.this.getWindow()
											.getDecorView()
											.getWindowVisibleDisplayFrame(rect);
									int statusBarHeight = rect.top;
									// The screen y of the edit box's bottom edge minus the root's
									// new bottom, less the status-bar height, because
									// getLocationOnScreen includes the status bar while bottom
									// does not. Example: edit box at 1100 with height 200, bottom
									// 1000 and status bar 60 gives 1100 + 200 − 1000 − 60 = 240,
									// so the view scrolls up by 240 px.
									int needDistance = editLayoutLocation[1]
											+ editLayout.getHeight() - bottom
											- statusBarHeight;
									if (needDistance > 0) {
										scrollView.scrollBy(0, needDistance);
									}
								}
							});
						} else if (-distance > keyboardScrollDistance) {
							scrollView.scrollTo(0, 0);
						}
					}
				});
	}

}
