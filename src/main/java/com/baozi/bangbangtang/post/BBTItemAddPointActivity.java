/*
 * Lets the user pin item tags onto the photo held by BBTPhotoCameraActivity, then hands the
 * collected points to the comment-and-tags step. Tapping an empty spot builds a MsgPoint in 0..1
 * image coordinates, crops a bitmap around the tap, blurs the screen and opens the edit-point
 * activity for a result. The returned point is added to lookData.pointList unless an existing
 * point has the same itemId. Tapping a tag opens a context menu to edit it, flip its direction or
 * delete it, and selectedPoint carries that tag from the menu to the result. The static bitmaps
 * are read by other screens through static getters, and are recycled here before being replaced
 * and when the activity is destroyed.
 */
package com.baozi.bangbangtang.post;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.BBTActionBar;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.common.view.BBTTagView;
import com.baozi.bangbangtang.main.BaseActivity;
import com.baozi.bangbangtang.model.PostNewLookData;
import com.baozi.bangbangtang.model.basic.MsgPoint;
import com.baozi.bangbangtang.thirdparty.qclCopy.BlurBehind;
import com.baozi.bangbangtang.thirdparty.qclCopy.OnBlurCompleteListener;
import com.baozi.bangbangtang.util.BBTUtil;
import com.baozi.bangbangtang.util.ImageHelper;
import com.baozi.bangbangtang.util.ScreenshotUtil;

public class BBTItemAddPointActivity extends BaseActivity {

    /*
     * Constant
     */
    public static final int REQUEST_CODE_EDIT_POINT = 101;
    /**
     * Crop around the most recent tap, read through getPointBitmap. It is recycled and replaced on
     * every new tap and recycled on destroy, so a reader must not keep it past either event.
     */
    private static Bitmap pointBitmap = null;
    /**
     * Thumbnail of the tagged photo, read through getCroppedBitmap. It is made only when the
     * next-step button is pressed.
     */
    private static Bitmap croppedBitmap = null;

    private static final float IMAGE_ASPECT_RATIO = 0.6545454F;

    /*
     * Extra
     */
    public static String FKEY_EXTRA = "fkey";
    public static String W2H_RATIO_EXTRA = "w2hratio";

    /*
     * Variable
     */
    private PostNewLookData lookData;
    /**
     * The point whose tag menu was opened last. It is null while a brand-new point is being
     * edited, so onActivityResult adds the result instead of replacing a point.
     */
    private MsgPoint selectedPoint;

    /*
     * View
     */
    private BBTActionBar actionBar;                         //标题栏
    private BBTPointContainerLayout pointLayout;            //图片的tag布局
    private RelativeLayout descLayout;                      //底部描述
    private RelativeLayout coverLayout;

    /*
     * Useful number
     */
    private int imageWidth;
    /**
     * Size of the displayed image in pixels, used to turn tap positions into fractions. Both stay
     * 0 when no photo bitmap is available.
     */
    private int imageHeight;

    /*
     * Setup
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbtitem_add_point);
        setupViews();
    }

    /**
     * Wires the action bar and the tap callbacks, then sizes the point layout from the extras.
     * Starting from an empty PostNewLookData means points exist only for the life of this
     * activity.
     */
    private void setupViews() {

        //数值初始化
        lookData = new PostNewLookData();

        /*
         * 标题栏
         */
        actionBar = (BBTActionBar)findViewById(R.id.bbt_addpoint_actionbar);
        actionBar.setBackbuttonVisible(View.VISIBLE);
        actionBar.setBackButtonImage(R.drawable.backbutton_titlebar);
        actionBar.setRightButton2Visible(View.GONE);
        actionBar.setRightButtonVisible(View.INVISIBLE);

        actionBar.setRightBtnText(getResources().getString(R.string.text_post_btn_next_step));
        actionBar.setRightBtnTextVisible(View.VISIBLE);
        actionBar.setRightBtnTextBackground(R.drawable.bbt_postphoto_btn_next_bg);

        actionBar.setBackBtnText(getResources().getString(R.string.text_post_btn_prev_step));
        actionBar.setBackBtnTextVisible(View.VISIBLE);
        actionBar.setBackBtnTextBackground(R.drawable.bbt_postphoto_btn_prev_bg);

        actionBar.setBackButtonListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                finish();
                overridePendingTransition(R.anim.activity_finish, R.anim.activity_finish_exit);
            }
        });
        actionBar.setRightButtonListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Moves on only when fkey and a non-empty point list are present. With a null fkey
                // or list, the tap does nothing. The thumbnail is captured before the next
                // activity starts, so that activity can read getCroppedBitmap.
                if(lookData != null) {

                    if(lookData.fkey != null && lookData.pointList != null) {
                        if(lookData.pointList.size() > 0) {
                            saveCroppedImage();

                            Intent i = new Intent(BBTItemAddPointActivity.this, BBTAddCommentAndTagsActivity.class);

                            i.putExtra("postdata", lookData);
                            startActivity(i);
                            overridePendingTransition(R.anim.activity_new, R.anim.activity_new_exit);
                        } else  {
                            Toast.makeText(AppContext.getInstance(),R.string.text_post_btn_no_point,Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        /*
         * 图片+Point
         */

        //图片 + tag 布局
        coverLayout = (RelativeLayout)findViewById(R.id.bbt_addpoint_layout_cover);
        pointLayout = (BBTPointContainerLayout)findViewById(R.id.bbt_addpoint_layout_image_main);

        //resize pointLayout
        ViewGroup.LayoutParams pointLP = pointLayout.getLayoutParams();
        pointLP.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        // Starts square, at the screen width. This is overwritten with imageHeight below when a
        // photo bitmap exists.
        pointLP.height = getResources().getDisplayMetrics().widthPixels;    //RATIO 5:5
        pointLayout.setLayoutParams(pointLP);

        pointLayout.setCanMoveTag(true);
        pointLayout.setOnPointLayoutListener(new BBTPointContainerLayout.OnPointLayoutListener() {
            @Override
            public void onTagTapped(BBTTagView tagView) {
                showTagMenu(tagView);
            }

            @Override
            public void onPointTapped(int x, int y) {

                coverLayout.setVisibility(View.GONE);

                MsgPoint point = new MsgPoint();
                // Stores fractions of the image rather than pixels. For example, x=540 on a
                // 1080-pixel-wide image becomes 0.5. Every new point starts with direction 180.
                point.x = (float)x / imageWidth;
                point.y = (float)y / imageHeight;
                point.direction = 180;

                // The crop must exist before the edit screen opens. Clearing selectedPoint marks
                // the coming result as a new point.
                createPointBitmap(x, y);
                selectedPoint = null;
                openEditPoint(point);
            }
        });

        //desc
        descLayout = (RelativeLayout)findViewById(R.id.bbt_addcomment_tags_desc_layout);

        //获取extra
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            lookData.fkey = extras.getString(BBTItemAddPointActivity.FKEY_EXTRA);
            lookData.w2hRatio = extras.getFloat(BBTItemAddPointActivity.W2H_RATIO_EXTRA);

            if(BBTPhotoCameraActivity.getPhotoBitmap() != null) {

                imageWidth = getResources().getDisplayMetrics().widthPixels;
                // Height follows from width over ratio. For example, 1080 / 0.75 gives 1440.
                imageHeight = (int)(getResources().getDisplayMetrics().widthPixels / lookData.w2hRatio);

                //布局
                Point screenSize = BBTUtil.getScreenSize();
                ViewGroup.LayoutParams abLP = actionBar.getLayoutParams();

                // 剩余高度不足时隐藏底部描述
                if(screenSize.y - abLP.height - imageHeight <= 100) {
                    descLayout.setVisibility(View.GONE);
                }


                ViewGroup.LayoutParams layoutParams = pointLayout.getLayoutParams();
                layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;

                layoutParams.height = imageHeight;

                /*
                 * COMMON
                 */

                Bitmap bmp = BBTPhotoCameraActivity.getPhotoBitmap();
                pointLayout.setImageBitmap(bmp);

                // The image is fitted to the computed size before the new height is applied to the
                // layout.
                pointLayout.fitImageToRatio(imageWidth, imageHeight, lookData.w2hRatio);
                pointLayout.setLayoutParams(layoutParams);
            }
        }




    }

    /*
     * 弹出标签的编辑菜单
     */
    private void showTagMenu(final BBTTagView view) {
        selectedPoint = view.getMsgPoint();

        // Registering, opening and then unregistering shows the menu on a plain tap. Because the
        // view is unregistered right away, a long press does not open it again.
        this.registerForContextMenu(view);
        this.openContextMenu(view);
        this.unregisterForContextMenu(view);
    }

    private void addPoint(MsgPoint point) {
        // Ignores the point when the point or the list is null. The list is never created here.
        if(point == null || lookData == null || lookData.pointList == null) {
            return;
        }

        boolean hasSameID = false;
        // Scans the whole list without stopping early. A point whose itemId is null never matches,
        // so it is always added.
        for(MsgPoint msgPoint : lookData.pointList) {
            if(msgPoint != null && msgPoint.itemId != null && msgPoint.itemId.equals(point.itemId)) {
                hasSameID = true;
            }
        }

        if(!hasSameID) {
            lookData.pointList.add(point);
            // The layout gets the updated list before the new point's direction and position are
            // adjusted. It is then redrawn.
            pointLayout.setPointList(lookData.pointList);
            pointLayout.adjustDirection(point);
            pointLayout.clampPoint(point);
            pointLayout.refreshPoints();
        }
    }

    private void openEditPoint(final MsgPoint point) {

        if(point == null) {
            return;
        }

        // The edit activity is launched only after the blur finishes.
        BlurBehind.getInstance().execute(this, new OnBlurCompleteListener() {
            @Override
            public void onBlurComplete() {
                Intent i = new Intent(BBTItemAddPointActivity.this, BBTLookEditPointActivity.class);
                i.putExtra(BBTLookEditPointActivity.EXTRA_MSG_POINT, point);
                startActivityForResult(i, REQUEST_CODE_EDIT_POINT);
                overridePendingTransition(R.anim.activity_look_start, R.anim.activity_look_start_finish);
            }
        });
    }

    private void saveCroppedImage() {

        // The old thumbnail is recycled first. If the capture fails, croppedBitmap stays null.
        recycleCroppedBitmap();

        Bitmap bitmap = ScreenshotUtil.captureViewToBitmap(pointLayout);

        if(bitmap == null || !(bitmap instanceof Bitmap)) {
            return;
        }

        // Scaled with 150 and 200 dp as the target size. The full-size capture is then recycled,
        // because only the scaled copy is kept.
        croppedBitmap = ImageHelper.scaleBitmap(bitmap, BBTUtil.dpToPx(150.0f), BBTUtil.dpToPx(200.0f));

        // 释放View快照
        if(bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

    }

    public static Bitmap getCroppedBitmap() {
        return croppedBitmap;
    }

    private void recycleCroppedBitmap() {

        if(croppedBitmap != null && !croppedBitmap.isRecycled()) {
            croppedBitmap.recycle();
        }

        croppedBitmap = null;
    }

    private void createPointBitmap(int x, int y) {

        // Recycles the previous crop before replacing it, so only one crop is held at a time.
        if(pointBitmap != null && !pointBitmap.isRecycled()) {
            pointBitmap.recycle();
        }

        pointBitmap = null;

        pointBitmap = pointLayout.cropAroundPoint(x, y);
    }

    public static Bitmap getPointBitmap() {
        return pointBitmap;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Item ids 0, 1 and 2 are the values matched in onContextItemSelected.
        menu.add(1, 0, 0, this.getResources().getString(R.string.text_post_edit_btn_edit));
        menu.add(1, 1, 0, this.getResources().getString(R.string.text_post_edit_btn_change_direction));
        menu.add(1, 2, 0, this.getResources().getString(R.string.text_post_edit_btn_delete));

        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == 0) {
            // 编辑
            recycleCroppedBitmap();
            openEditPoint(selectedPoint);

        } else if (id == 1) {
            // 修改方向
            pointLayout.toggleDirection(selectedPoint);
            pointLayout.clampPoint(selectedPoint);
            pointLayout.refreshPoints();

        } else if (id == 2) {
            // 删除
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(this.getString(R.string.text_post_alert_dialog_content));
            builder.setPositiveButton(this.getString(R.string.text_post_alert_dialog_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Removes the point by equals. If selectedPoint is null, nothing is removed.
                    lookData.pointList.remove(selectedPoint);
                    pointLayout.refreshPoints();
                }
            });
            builder.setNegativeButton(this.getString(R.string.text_post_alert_dialog_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                }
            });
            builder.show();

        }

        return super.onContextItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled edit changes nothing, and selectedPoint keeps its value.
        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_EDIT_POINT: {
                    if(data != null) {
                        Bundle extras = data.getExtras();
                        if(extras != null) {

                            Object object = extras.get(BBTLookEditPointActivity.EXTRA_MSG_POINT);

                            if(object != null && object instanceof MsgPoint) {
                                MsgPoint point = (MsgPoint)object;
                                // An edited tag replaces the point it was opened from.
                                if(selectedPoint != null && lookData != null && lookData.pointList != null) {
                                    // The old point is removed before the new one is added. If the
                                    // new itemId matches another remaining point, the original is
                                    // already gone and the new point is dropped by addPoint.
                                    lookData.pointList.remove(selectedPoint);
                                    selectedPoint = null;
                                    pointLayout.refreshPoints();
                                }
                                addPoint(point);

                            }
                        }
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Recycles both shared bitmaps, so both getters return null after this activity is
        // destroyed.
        recycleCroppedBitmap();
        if(pointBitmap != null && !pointBitmap.isRecycled()) {
            pointBitmap.recycle();
        }
        pointBitmap = null;
        super.onDestroy();
    }
}
