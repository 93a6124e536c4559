/*
 * Lets the user pick photos from the device's JPEG and PNG images. Depending on the select type in
 * the launch intent, one photo is returned at once, or several are confirmed with a button.
 * onCreate clears the static PhotoGridAdapter.selectedPaths, finds the views and starts a
 * background thread. That thread queries MediaStore, groups the results by parent directory into
 * ImageFolder entries and takes the Camera folder as the starting one. It then posts a message to
 * mHandler, which on the main thread closes the progress dialog and fills the grid through
 * PhotoGridAdapter. The header's folder button opens a popup list that switches the grid to
 * another folder.
 */
package com.baozi.bangbangtang.common.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.adapter.FolderAdapter;
import com.baozi.bangbangtang.adapter.PhotoGridAdapter;
import com.baozi.bangbangtang.common.SettingsStore;
import com.baozi.bangbangtang.main.BBTMainActivity;
import com.baozi.bangbangtang.main.BaseActivity;
import com.baozi.bangbangtang.model.ImageFolder;
import com.baozi.bangbangtang.post.PhotoSelectDialog;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class BBTPhotoSelectorActivity extends BaseActivity {

	private LinearLayout headerLayout;

	private LinearLayout footerLayout;

	private GridView mGridView;

	private TextView quxiaoButton;
	private TextView dirButton;
	private TextView confirmButton;

	private ProgressDialog mProgressDialog;

	/**
	 * Directories already turned into an ImageFolder during the scan, so each directory is added
	 * at most once; the scan thread sets it to null when it finishes.
	 */
	private HashSet<String> mDirPaths = new HashSet<String>();

	/**
	 * Written by the scan thread and read on the main thread only after the completion message
	 * arrives; it also backs FolderAdapter, so popup positions index straight into it.
	 */
	private List<ImageFolder> mImageFolders = new ArrayList<ImageFolder>();

	private int mScreenHeight;

	private PhotoGridAdapter mAdapter;

	private PopupWindow mDirPopupWindow;

	private String mPhotoDirPath;
	private File mPhotoDir;
	private int screenWidth;

	/**
	 * Static, so it is shared by all instances; when the intent carries no extras it keeps the
	 * value from the previous launch.
	 */
	private static int selectType;

	public static final int NO_SELECT_TYPE = 1100;
	public static final String EXTRA_SELECT_TYPE = "select_type";
	public static final String EXTRA_SHOW_TYPE = "show_type";

	public static final String SHOW_MAIN_IMAGE = "show_main_image";
	public static final String SHOW_OTHER_IMAGE = "show_other_image";

	public static final String EXTRA_SINGLE_CHOICE_IMAGE = "single_choice_image";
	private static final int MAX_PHOTO_COUNT = 1000;

	/**
	 * Picks which first-entry tip dialog initViews shows; stays null when the intent has no
	 * extras.
	 */
	private String showType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_selector);
		// Drops selections left by an earlier use of the picker, since a static set outlives the
		// activity.
		PhotoGridAdapter.selectedPaths.clear();
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Screen height later sizes the folder popup to three fifths of it.
		mScreenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			selectType = extras.getInt(EXTRA_SELECT_TYPE);
			showType = extras.getString(EXTRA_SHOW_TYPE);
		}

		// Views must be found before loadPhotos, because the completion handler fills mGridView
		// and photoNumber, and before bindListeners, which attaches listeners to the buttons found
		// here.
		initViews();
		loadPhotos();
		bindListeners();
	}

	/**
	 * Launches the picker for a result under BBTMainActivity.REQUEST_CODE_PICK_IMAGE without a
	 * show type, so no tip dialog appears; a null activity is ignored.
	 */
	public static void start(Activity activity, int selectType) {
		if (activity != null) {
			Intent intent = new Intent(activity,
					BBTPhotoSelectorActivity.class);
			intent.putExtra(EXTRA_SELECT_TYPE, selectType);
			activity.startActivityForResult(intent,
					BBTMainActivity.REQUEST_CODE_PICK_IMAGE);
		}
	}

	/**
	 * Same as start, but also passes SHOW_MAIN_IMAGE or SHOW_OTHER_IMAGE, which chooses the tip
	 * dialog shown on first entry.
	 */
	public static void startWithType(Activity activity, int selectType,
			String showType) {
		if (activity != null) {
			Intent intent = new Intent(activity,
					BBTPhotoSelectorActivity.class);
			intent.putExtra(EXTRA_SELECT_TYPE, selectType);
			intent.putExtra(EXTRA_SHOW_TYPE, showType);
			activity.startActivityForResult(intent,
					BBTMainActivity.REQUEST_CODE_PICK_IMAGE);
		}
	}

	private void initViews() {
		mGridView = (GridView) findViewById(R.id.gird_photo_list);

		confirmButton = (TextView) findViewById(R.id.selected_photo_btn);
		// Any select type other than NO_SELECT_TYPE shows the confirm button; INVISIBLE keeps its
		// space in the header.
		if (selectType != NO_SELECT_TYPE) {
			confirmButton.setVisibility(View.VISIBLE);
		} else {
			confirmButton.setVisibility(View.INVISIBLE);
		}

		dirButton = (TextView) findViewById(R.id.selected_photo_name_text);

		quxiaoButton = (TextView) findViewById(R.id.quxiao_btn);

		mArrowIcon = (ImageView) findViewById(R.id.selected_photo_icon);

		headerLayout = (LinearLayout) findViewById(R.id.selected_photo_header_layout);

		mArrowIcon
				.setBackgroundResource(R.drawable.navigationbar_arrow_down);
		
		photoNumber = (TextView) findViewById(R.id.bbt_photo_number_view);

		// Each tip dialog shows only while its SettingsStore flag is false; the flag is set right
		// after showing, so later launches with the same show type skip it.
		if (!TextUtils.isEmpty(showType)) {
			if (showType.equals(SHOW_MAIN_IMAGE)) {
				if (!SettingsStore.getInstance().isMainFirstEnter()) {
					final PhotoSelectDialog dialog = new PhotoSelectDialog(this);
					dialog.setMessage("挑选商品主体突出，白色或浅色背景的图片，更容易得到推荐！可以用官网的效果图哦~");
					dialog.setConfirmListener(new PhotoSelectDialog.ConfirmListener() {
						@Override
						public void onConfirm() {
							dialog.dismiss();
						}
					});
					dialog.show();
					SettingsStore.getInstance().setMainFirstEnter(true);
				}
			} else if (showType.equals(SHOW_OTHER_IMAGE)) {
				if (!SettingsStore.getInstance().isOtherFirstEnter()) {
					final PhotoSelectDialog dialog = new PhotoSelectDialog(this);

					// The other-image tip hides the dialog's image and shows only text.
					dialog.setImageVisibility(View.GONE);
					dialog.setMessage("选择最能说明商品特点的图片！\n最多可选三张上身图，或官网效果图~");
					dialog.setConfirmListener(new PhotoSelectDialog.ConfirmListener() {
						@Override
						public void onConfirm() {
							dialog.dismiss();
						}
					});
					dialog.show();
					SettingsStore.getInstance().setOtherFirstEnter(true);
				}
			}
		}
	}

	private void loadPhotos() {

		// Without mounted external storage this shows a toast and returns before the scan, so no
		// progress dialog appears and the grid stays empty.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
			return;
		}

		mProgressDialog = ProgressDialog.show(this, null, "正在加载...");

		// The query and directory listing run off the main thread; the fields they fill are read
		// on the main thread only after the 0x0110 message.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = BBTPhotoSelectorActivity.this
						.getContentResolver();

				// Only JPEG and PNG rows are returned, ordered by DATE_MODIFIED ascending since no
				// direction is given, so the earliest modified image in a folder becomes its first
				// image path.
				Cursor mCursor = mContentResolver.query(mImageUri, null,
						MediaStore.Images.Media.MIME_TYPE + "=? or "
								+ MediaStore.Images.Media.MIME_TYPE + "=?",
						new String[] { "image/jpeg", "image/png" },
						MediaStore.Images.Media.DATE_MODIFIED);

				String firstImage = null;

				while (mCursor.moveToNext()) {
					String path = mCursor.getString(mCursor
							.getColumnIndex(MediaStore.Images.Media.DATA));

					if (path == null) {
						continue;
					}

					if (firstImage == null) {
						firstImage = path;
					}

					File parentFile = new File(path).getParentFile();
					if (parentFile == null) {
						continue;
					}

					String dirPath = parentFile.getAbsolutePath();
					ImageFolder imageFloder = null;

					// A directory is counted once, from the first row that points into it; later
					// rows from the same directory are skipped.
					if (mDirPaths.contains(dirPath)) {
						continue;
					} else {
						mDirPaths.add(dirPath);
						imageFloder = new ImageFolder();
						imageFloder.setDir(dirPath);
						imageFloder.setFirstImagePath(path);
					}

					// A directory that cannot be listed gives null and is skipped, so no
					// ImageFolder is added for it even though its path is already in mDirPaths.
					if (parentFile.list() == null) {
						continue;
					}

					// The count comes from the file system, not the cursor: any file name ending
					// in lower-case .jpg, .png or .jpeg counts, so a folder holding a.jpg, b.JPG
					// and c.png gets 2.
					int picSize = parentFile.list(new FilenameFilter() {
						@Override
						public boolean accept(File dir, String filename) {
							if (filename.endsWith(".jpg")
									|| filename.endsWith(".png")
									|| filename.endsWith(".jpeg"))
								return true;
							return false;
						}
					}).length;
					totalCount += picSize;

					imageFloder.setCount(picSize);
					mImageFolders.add(imageFloder);

					// The folder whose name is "/Camera" becomes the starting directory; if none
					// matches, mCurDir stays new File(""), which does not exist, so the grid
					// starts empty.
					if (imageFloder.getName().equals("/Camera")) {
						mCameraCount = picSize;
						mCurDir = new File(imageFloder.getDir());
						mCameraImageFolder = imageFloder;
					}

				}

				mCursor.close();

				// 扫描完成，辅助的HashSet也就可以释放内存了
				mDirPaths = null;

				// 通知Handler扫描图片完成
				mHandler.sendEmptyMessage(0x0110);

			}

		}).start();

	}

	private int mCameraCount;
	private File mCurDir = new File("");
	private boolean mDestroyed;
	private ImageFolder mCameraImageFolder;
	private List<String> mImgNames = new ArrayList<String>();
	/**
	 * Created on the main thread along with the activity, so handleMessage runs there and may
	 * touch views; the mDestroyed check skips a message that arrives after onDestroy.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (mDestroyed) {
				return;
			}
			mProgressDialog.dismiss();
			showPhotos();
		};

	};

	/**
	 * Ensures the external test/photo directory exists, then lists the starting folder's images
	 * and binds them to the grid. If the scan found no folder, it shows a toast and returns before
	 * mAdapter is created.
	 */
	public void showPhotos() {

		mPhotoDirPath = Environment.getExternalStorageDirectory()
				+ "/test/photo/";

		mPhotoDir = new File(mPhotoDirPath);

		if (!mPhotoDir.exists()) {
			mPhotoDir.mkdirs();
		}

		if (mImageFolders.isEmpty()) {
			Toast.makeText(getApplicationContext(), "一张图片没扫描到", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// Uses the same case-sensitive extension filter as the scan, so the grid shows the same
		// files that were counted for the folder.
		if (mCurDir.exists()) {
			mImgNames = Arrays.asList(mCurDir.list(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					if (filename.endsWith(".jpg") || filename.endsWith(".png")
							|| filename.endsWith(".jpeg"))
						return true;
					return false;
				}
			}));
		}

		mAdapter = new PhotoGridAdapter(this, mImgNames,
				mCurDir.getAbsolutePath(), selectType);
		mGridView.setAdapter(mAdapter);

		mAdapter.setOnSelectListener(new PhotoGridAdapter.OnSelectListener() {
			@Override
			public void onSelectionChanged(List<String> selectedImage) {
				// The badge shows how many images are selected, for example "3" after three picks,
				// and is hidden when none are.
				if(selectedImage.size()<=0){
					photoNumber.setVisibility(View.INVISIBLE);
				}else{
					photoNumber.setText(String.valueOf(selectedImage.size()));
					photoNumber.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onImageChosen(String imagePath) {
				Intent data = new Intent();
				data.putExtra(EXTRA_SINGLE_CHOICE_IMAGE, imagePath);
				setResult(RESULT_OK, data);
				finish();
			}
		});

	}

	private void showFolderPopup() {

		// The popup, its list and FolderAdapter are built once and reused on later opens; the
		// height is three fifths of the screen, so 1920 pixels give 1152.
		if (mDirPopupWindow == null) {
			dirView = LayoutInflater.from(this).inflate(
					R.layout.image_select_dirlist, null);
			mDirListView = (ListView) dirView.findViewById(R.id.id_list_dirs);
			mDirPopupWindow = new PopupWindow(dirView, ViewGroup.LayoutParams.MATCH_PARENT,
					mScreenHeight * 3 / 5);
			mDirAdapter = new FolderAdapter(this, mImageFolders);
			mDirListView.setAdapter(mDirAdapter);
		}
		mDirPopupWindow.setFocusable(true);
		mDirPopupWindow.setOutsideTouchable(true);
		// A background drawable together with outside touchable lets a touch outside the popup
		// dismiss it.
		mDirPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Dims the whole window to half opacity while the popup shows; DirectoryDismissListener
		// restores full opacity and the down arrow.
		setWindowAlpha(0.5f);
		mArrowIcon.setBackgroundResource(R.drawable.navigationbar_arrow_up);
		mDirPopupWindow.showAsDropDown(headerLayout, 0, 0);
		mDirPopupWindow.setOnDismissListener(new DirectoryDismissListener());
		mDirListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// position indexes mImageFolders because FolderAdapter was built from that same
				// list.
				dirButton.setText(mImageFolders.get(position).getName());
				mCurDir = new File(mImageFolders.get(position).getDir());
				mImgNames = Arrays.asList(mCurDir.list(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String filename) {
						if (filename.endsWith(".jpg")
								|| filename.endsWith(".png")
								|| filename.endsWith(".jpeg"))
							return true;
						return false;
					}
				}));

				// Clears every folder's flag before setting the chosen one, so exactly one folder
				// is marked selected.
				for (int i = 0; i < mImageFolders.size(); i++) {
					mImageFolders.get(i).setSelected(false);
				}
				mImageFolders.get(position).setSelected(true);
				mDirAdapter.updateFolders(mImageFolders,
						mImageFolders.get(position));

				// Refreshes the existing grid adapter in place with the new folder's file names
				// and directory.
				mAdapter.updateData(mImgNames, mImageFolders.get(position)
						.getDir());

				if (mDirPopupWindow != null) {
					mDirPopupWindow.dismiss();
				}

			}
		});

	}

	class DirectoryDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			setWindowAlpha(1.0f);
			mArrowIcon.setBackgroundResource(R.drawable.navigationbar_arrow_down);
		}
	}

	private void bindListeners() {
		quxiaoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes without setResult, so the caller receives RESULT_CANCELED.
				finish();
			}
		});
		dirButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showFolderPopup();
			}
		});
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Multi-choice path: returns RESULT_OK with no data intent, unlike onImageChosen,
				// which attaches the chosen path.
				setResult(RESULT_OK);
				finish();
			}
		});

	}

	private ListView mDirListView;
	private FolderAdapter mDirAdapter;
	private ImageView mArrowIcon;
	private View dirView;
	private String mFirstImage;
	/**
	 * Sum of image files across all scanned folders, added to by the scan thread.
	 */
	int totalCount = 0;
	private TextView photoNumber;

	/**
	 * Sets the alpha of the activity's whole window, where 1.0 is fully opaque.
	 */
	public void setWindowAlpha(float alpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = alpha;
		getWindow().setAttributes(lp);
	}

	@Override
	protected void onDestroy() {
		// Setting the flag and removing queued messages keeps a scan that finishes later from
		// dismissing the dialog or building the grid on a destroyed activity.
		mDestroyed = true;
		mHandler.removeCallbacksAndMessages(null);
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		super.onDestroy();
	}

}
