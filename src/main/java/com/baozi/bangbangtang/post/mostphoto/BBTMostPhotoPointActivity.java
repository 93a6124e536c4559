/*
 * Shows a set of look photos in a pager, one per page, and lets the user place, edit, flip and
 * delete up to six tag points on each photo before sending the list on. Tapping a spot blurs the
 * screen and opens the point editor for a result. Choosing a tag opens a context menu. Both paths
 * share currentPosition, selectedPoint and selectedTagView, which the result and menu handlers
 * read to find the page and point to change. Every edit changes the LookItem objects in place.
 * Send either returns the list to the caller in add-photo mode or forwards it to the comment
 * screen.
 */
package com.baozi.bangbangtang.post.mostphoto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.common.view.BBTTagView;
import com.baozi.bangbangtang.main.BaseActivity;
import com.baozi.bangbangtang.model.LookItem;
import com.baozi.bangbangtang.model.basic.MsgPoint;
import com.baozi.bangbangtang.thirdparty.qclCopy.BlurBehind;
import com.baozi.bangbangtang.thirdparty.qclCopy.OnBlurCompleteListener;
import com.baozi.bangbangtang.util.BBTUtil;
import com.baozi.bangbangtang.util.ImageHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BBTMostPhotoPointActivity extends BaseActivity{
	/**
	 * Extra key for the serialized LookItem list, read in onCreate and written again when sending.
	 */
	public static final String KEY_SET_LOOK_ITEM_LIST = "set_look_item_list";
	/**
	 * Extra key under which the point editor returns its MsgPoint, read in onActivityResult.
	 */
	public static final String KEY_GET_MSG_POINT = "get_msg_point";
	/**
	 * 添加图片
	 */
	public static final String KEY_DATA_ADD_PHOTO = "data_add_photo";
	/**
	 * 更换图片
	 */
	public static final String KEY_DATA_UPDATE_PHOTO = "data_update_photo";
	/**
	 * Extra key for the flag id, which is passed on unchanged with the list.
	 */
	public static final String KEY_FLAG_ID = "FLAG_ID";
	private String flagId;
	private ViewPager viewPager;
	private List<LookItem> lookItems;
	private PointPhotoPagerAdapter pagerAdapter;
	private TextView titleView;
	private TextView sendButton;
	private TextView backButton;
	private RelativeLayout pointLayout;
	private RelativeLayout coverLayout;
	/**
	 * Point chosen from the context menu. While set, onActivityResult replaces it with the
	 * returned point instead of only matching by itemId.
	 */
	private MsgPoint selectedPoint;
	/**
	 * Page index that edits and deletes act on, updated both by page swipes and by point taps.
	 */
	private int currentPosition;
	public ArrayList<ImageView> indicatorViews = new ArrayList<>();
	private BBTTagView selectedTagView;
	private LinearLayout indicatorLayout;
	/**
	 * Index of the highlighted indicator dot, kept within the dot count by selectIndicator.
	 */
	private int currentIndex = 0;
	private boolean isAddPhotoMode = false;
	/**
	 * Width-to-height ratio used for every page. It starts at 0.75 and is replaced by the first
	 * image's ratio.
	 */
	private float aspectRatio = 0.75F;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_most_photo_point);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			lookItems = (List<LookItem>) extras.getSerializable(KEY_SET_LOOK_ITEM_LIST);
			isAddPhotoMode = extras.getBoolean(KEY_DATA_ADD_PHOTO);
			flagId = extras.getString(KEY_FLAG_ID);
		}
		backButton = (TextView) findViewById(R.id.bbt_most_photo_point_back_btn);
		backButton.setOnClickListener(new DebouncedClickListener() {

			@Override
			public void onDebouncedClick(View view) {
				// The negative button leaves without saving and the positive one only closes the
				// dialog, so a single tap on back never discards edits.
				new AlertDialog.Builder(BBTMostPhotoPointActivity.this).setTitle("提示").setMessage("即将离开编辑页，已填写的内容不会保存").setNegativeButton("离开", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				}).setPositiveButton("留在本页", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
			}
		});
		titleView = (TextView) findViewById(R.id.bbt_most_photo_point_title);
		// For three items the title starts as "1/3".
		if (lookItems != null && lookItems.size() > 0) {
			titleView.setText("1/" + String.valueOf(lookItems.size()));
		}
		sendButton = (TextView) findViewById(R.id.bbt_most_photo_point_send_btn);
		sendButton.setOnClickListener(new DebouncedClickListener() {

			@Override
			public void onDebouncedClick(View v) {
				if (lookItems == null || lookItems.size() <= 0) {
					return;
				}
				// Add-photo mode hands the list and flag id back with RESULT_OK and closes.
				// Otherwise the comment screen is started and this one stays on the stack.
				if (isAddPhotoMode) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable(KEY_SET_LOOK_ITEM_LIST, (Serializable)lookItems);
					bundle.putSerializable(KEY_FLAG_ID, flagId);
					intent.putExtras(bundle);
					setResult(Activity.RESULT_OK, intent);
					finish();
				} else {
					Intent intent = new Intent(BBTMostPhotoPointActivity.this, BBTAddCommentActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable(KEY_SET_LOOK_ITEM_LIST, (Serializable)lookItems);
					bundle.putSerializable(KEY_FLAG_ID, flagId);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		coverLayout = (RelativeLayout) findViewById(R.id.bbt_most_photo_addpoint_layout_cover);
		pointLayout = (RelativeLayout) findViewById(R.id.bbt_most_photo_point_layout);
		viewPager = (ViewPager) findViewById(R.id.bbt_most_photo_point_view_pager);
		// Only the first item's ratio is measured, so all pages share one layout size.
		if (lookItems != null && lookItems.size() > 0) {
			LookItem item = lookItems.get(0);
			if (item != null) {
				aspectRatio = parseAspectRatio(item.mPicPath);
			}
		}
		LinearLayout.LayoutParams params_point = (LinearLayout.LayoutParams) pointLayout.getLayoutParams();
		// The point layout spans the screen width, and its height is width / ratio. For example,
		// 1080 px at 0.75 gives 1440 px.
		params_point.width = getWindowManager().getDefaultDisplay().getWidth();
		params_point.height = (int) ((float)params_point.width / aspectRatio);
		pointLayout.setLayoutParams(params_point);
		pagerAdapter = new PointPhotoPagerAdapter(BBTMostPhotoPointActivity.this, lookItems, aspectRatio);
		pagerAdapter.setOnPointSelectedListener(new PointPhotoPagerAdapter.OnPointSelectedListener() {
			@Override
			public void onTagSelected(BBTTagView tagView) {
				selectedTagView = tagView;
				showTagContextMenu(tagView);
			}
			@Override
			public void onPointSelected(int pointSize, final MsgPoint point, int position) {
				// pointSize counts the points already on the page, so a new point is allowed only
				// while there are fewer than six.
				if (pointSize < 6) {
					coverLayout.setVisibility(View.GONE);
					currentPosition = position;
					// Clearing the selection makes the returned point be added, or matched by
					// itemId, rather than replacing a tag chosen earlier.
					selectedPoint = null;
					// The blur runs first, and the editor starts only once it completes. Request
					// code 11 leads to onActivityResult.
					BlurBehind.getInstance().execute(BBTMostPhotoPointActivity.this, new OnBlurCompleteListener() {
						@Override
						public void onBlurComplete() {
							Intent intent = new Intent(BBTMostPhotoPointActivity.this, BBTMostPhotoPointEditActivity.class);
							intent.putExtra("send_msg_point", point);
							startActivityForResult(intent, 11);
						}
					});
				} else {
					Toast.makeText(BBTMostPhotoPointActivity.this, "最多添加6个标签", Toast.LENGTH_SHORT).show();
				}
			}
		});
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int position) {
				currentPosition = position;
				Log.d("mCurrentPosition", String.valueOf(position));
				// Position 1 of three items shows "2/3".
				titleView.setText(String.valueOf(position + 1) + "/" + String.valueOf(lookItems.size()));
				selectIndicator(currentPosition);
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		indicatorLayout = (LinearLayout) findViewById(R.id.bbt_most_photo_point_indicator);
		initIndicators();
	}

	/**
	 * Removes any old dots, then adds one 7 dp dot per item, but only when there are at least two
	 * items. A single photo therefore shows no indicator.
	 */
	private void initIndicators() {
		if (indicatorViews != null && indicatorViews.size() > 0) {
			for (ImageView imageView : indicatorViews) {
				indicatorLayout.removeView(imageView);
			}
			indicatorViews.clear();
		}
		if (lookItems != null && lookItems.size() > 1) {
			int distanceTop = BBTUtil.dpToPx(10.0F);
			int distanceMar = BBTUtil.dpToPx(3.0F);
			for (int i = 0; i < lookItems.size(); i++) {
				ImageView imageView = new ImageView(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(BBTUtil.dpToPx(7.0F), BBTUtil.dpToPx(7.0F));
				params.setMargins(distanceMar, distanceTop, distanceMar, 0);
				imageView.setLayoutParams(params);
				// This background is provisional, because the selectIndicator call below repaints
				// every dot so only one stays highlighted.
				if(currentIndex == 0){
					imageView.setBackgroundResource((R.drawable.bbt_carousel_image_indicator_selected_bg));
				} else {
					imageView.setBackgroundResource((R.drawable.bbt_carousel_image_indicator_bg));
				}
				indicatorLayout.addView(imageView);
				indicatorViews.add(imageView);
			}
		}
		currentIndex = 0;
		selectIndicator(currentIndex);
	}

	/**
	 * The tag view is registered only while the menu opens, so it gets a menu here without keeping
	 * one afterwards. Its point is stored first, for edit and delete to use.
	 */
	private void showTagContextMenu(BBTTagView tagView){
		selectedPoint = tagView.getMsgPoint();
		registerForContextMenu(tagView);
		openContextMenu(tagView);
		unregisterForContextMenu(tagView);
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Item ids 0, 1 and 2 are the values onContextItemSelected branches on.
		menu.add(1, 0, 0, getResources().getString(R.string.text_post_edit_btn_edit));// 编辑
		menu.add(1, 1, 0, getResources().getString(R.string.text_post_edit_btn_change_direction));// 换方向
		menu.add(1, 2, 0, getResources().getString(R.string.text_post_edit_btn_delete));// 删除
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The id picks the action: 0 edits, 1 flips direction and 2 deletes.
		int itemId = item.getItemId();
		// 编辑
		if (itemId == 0) {
			// selectedPoint stays set here, so the edited point returned later takes the old one's
			// place.
			BlurBehind.getInstance().execute(this, new OnBlurCompleteListener() {
				@Override
				public void onBlurComplete() {
					Intent intent = new Intent(BBTMostPhotoPointActivity.this, BBTMostPhotoPointEditActivity.class);
					intent.putExtra("send_msg_point", selectedPoint);
					startActivityForResult(intent, 11);
				}
			});
			// 换方向
		} else if (itemId == 1) {
			if (selectedTagView != null) {
				MsgPoint point = selectedTagView.getMsgPoint();
				if (point != null) {
					// Direction toggles between 0 and 180. Any value other than 0 becomes 0.
					if (point.direction == 0) {
						point.direction = 180;
					} else {
						point.direction = 0;
					}
				}
				if (lookItems != null) {
					LookItem item2 = lookItems.get(currentPosition);
					if (item2 != null) {
						for (MsgPoint point1 : item2.pointList) {
							if (point1.itemId.equals(point.itemId)) {
								
							}
						}
						// The point was changed in place, so a redraw is enough to show the flip.
						pagerAdapter.notifyDataSetChanged();
					}
				}
			}
		} else if (itemId == 2) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BBTMostPhotoPointActivity.this);
			alertDialogBuilder.setMessage(getString(R.string.text_post_alert_dialog_content));
			alertDialogBuilder.setPositiveButton(getString(R.string.text_post_alert_dialog_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// List.remove(Object) drops the first element equal to selectedPoint from the
					// current page only.
					lookItems.get(currentPosition).pointList.remove(selectedPoint);
					pagerAdapter.notifyDataSetChanged();
				}
			});
			alertDialogBuilder.setNegativeButton(getString(R.string.text_post_alert_dialog_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			alertDialogBuilder.show();
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Wraps the position by the dot count, resets every dot, then highlights one. With five dots,
	 * position 7 highlights dot 2. With no dots nothing is drawn.
	 */
	public void selectIndicator(int currentPosition) {
		if (indicatorViews.size() > 0) {
			currentIndex =  currentPosition % indicatorViews.size();
		}
		for (int i = 0; i < indicatorViews.size(); i++) {
			indicatorViews.get(i).setBackgroundResource(R.drawable.bbt_carousel_image_indicator_bg);
		}
		if (currentIndex < indicatorViews.size()) {
			indicatorViews.get(currentIndex).setBackgroundResource(R.drawable.bbt_carousel_image_indicator_selected_bg);
		}
	}

	// 解析图片比例
	private float parseAspectRatio(String picPath) {
		// Starting from the current ratio keeps it unchanged when the path is empty.
		float ratio = aspectRatio;
		if (!TextUtils.isEmpty(picPath)) {
			int[] is = ImageHelper.getImageSize(picPath);// 图片宽高
			// Width divided by height, held to at least 0.75. A 600x1000 image gives 0.6, which is
			// raised to 0.75. A 1000x800 image keeps 1.25.
			ratio = (float)is[0] / (float)is[1];
			if (ratio < 0.75f) {
				ratio = 0.75f;
			}
		}
		return ratio;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result code, such as a cancel from the editor, leaves the points as they were.
		if (resultCode == Activity.RESULT_OK) {
			MsgPoint point = (MsgPoint) data.getSerializableExtra(KEY_GET_MSG_POINT);
			LookItem item = lookItems.get(currentPosition);
			if(item.pointList != null){
				// An edited tag replaces the point it was opened from.
				if (selectedPoint != null) {
					// Clearing the selection afterwards keeps a later new-point result from
					// removing this point a second time.
					item.pointList.remove(selectedPoint);
					selectedPoint = null;
				}
				boolean isPointExist = false;
				// The loop does not stop at the first match, so every point with the same itemId
				// is replaced.
				for (int i = 0; i<item.pointList.size(); i++) {
					MsgPoint msgPoint= item.pointList.get(i);
					if (msgPoint != null &&  msgPoint.itemId.equals(point.itemId)) {
						item.pointList.set(i, point);
						isPointExist = true;
					}
				}
				// A returned point with a new itemId is appended as an extra tag.
				if (!isPointExist) {
					item.pointList.add(point);
				}
				// The same list is handed back to the adapter so that the page redraws with the
				// change.
				pagerAdapter.setItems(lookItems);
			}else{
				// A page with no point list gets a new list holding only the returned point.
				item.pointList = new ArrayList<MsgPoint>();
				item.pointList.add(point);
				pagerAdapter.setItems(lookItems);
			}
		}
	}

}
