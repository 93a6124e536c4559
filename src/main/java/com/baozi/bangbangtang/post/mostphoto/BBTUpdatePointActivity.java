/*
 * Shows a post's photos in a ViewPager, where the user pages through them, deletes a photo, and
 * adds, edits, flips or removes the tag points on each. The photo list arrives as a serialized
 * extra and is edited in place. PointPhotoPagerAdapter draws it and reports taps on the image or
 * on a tag; a tag tap opens a context menu, and adding or editing a point goes through
 * BBTMostPhotoPointEditActivity after a blur of the screen. currentPosition names the photo that
 * deletes, menu actions and returned points apply to. Confirm returns the edited list under
 * DATA_LIST_INDEX_KEY.
 */
package com.baozi.bangbangtang.post.mostphoto;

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

public class BBTUpdatePointActivity extends BaseActivity {
    /**
     * Names both the incoming start index and the returned photo list.
     */
    public static final String DATA_LIST_INDEX_KEY = "data_list_index";
    private int initialIndex; //初始位置
    /**
     * Updated by page changes and by a tap that adds a point, so onActivityResult writes to the
     * photo that was showing.
     */
    private int currentPosition; //当前位置（可变化）
    /**
     * Index of the highlighted dot, kept within the dot count by updateIndicator.
     */
    private int currentIndicator = 0;
    public ArrayList<ImageView> indicatorViews = new ArrayList<ImageView>();

    private TextView backButton;
    private TextView deleteButton;
    private TextView confirmButton;
    private TextView titleView;
    private ViewPager viewPager;
    private LinearLayout indicatorLayout;

    private RelativeLayout layout;

    private List<LookItem> lookItems;
    private PointPhotoPagerAdapter pagerAdapter;
    /**
     * The point whose tag menu was opened. onActivityResult replaces it with the edited point; a
     * null value means the returned point is new.
     */
    private MsgPoint selectedPoint;
    private BBTTagView selectedTagView;
    /**
     * Width over height of the photo area, never below 3/4 (see getAspectRatio).
     */
    private float aspectRatio = 3f/4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_point);

        Bundle extras = getIntent().getExtras();
        if(extras != null){
            // Without extras, lookItems stays null and initialIndex stays 0.
            lookItems = (List<LookItem>) extras.getSerializable("set_look_item_list");
            initialIndex = extras.getInt(DATA_LIST_INDEX_KEY);
        }

        backButton = (TextView)findViewById(R.id.bbt_update_photo_point_back_btn);
        backButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                finish();
            }
        });

        deleteButton = (TextView)findViewById(R.id.bbt_update_photo_point_delete_btn);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(lookItems == null) return;

                // At least one photo must remain, so the only photo cannot be deleted.
                if(lookItems.size() == 1){
                    Toast.makeText(BBTUpdatePointActivity.this,R.string.text_post_more_than_one_pic, Toast.LENGTH_SHORT).show();
                    return;
                }

                // The bounds check skips removal for an out-of-range position. After removal the
                // dots are rebuilt for the new count and the title is redrawn, while
                // currentPosition keeps its value.
                if (currentPosition >= 0 && currentPosition < lookItems.size()) {
                    lookItems.remove(currentPosition);
                }
                updateIndicators();
                updateIndicator(currentPosition);
                pagerAdapter.notifyDataSetChanged();
                updateTitle(currentPosition);

                if(lookItems.size() == 0){
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(DATA_LIST_INDEX_KEY, (Serializable) lookItems);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        confirmButton = (TextView)findViewById(R.id.bbt_update_photo_point_confirm_btn);
        confirmButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The list goes back under the same key that brought in the start index.
                bundle.putSerializable(DATA_LIST_INDEX_KEY, (Serializable) lookItems);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        titleView = (TextView)findViewById(R.id.bbt_update_photo_point_title);
        // The title starts at 1/N; onPageSelected keeps it current.
        if(lookItems != null && lookItems.size() > 0) {
            titleView.setText("1/" + String.valueOf(lookItems.size()));
        }

        layout = (RelativeLayout)findViewById(R.id.bbt_update_photo_point_layout);
        viewPager = (ViewPager)findViewById(R.id.bbt_update_photo_point_view_pager);

        // Sizes the photo area from the first photo only: full display width, height equal to
        // width divided by the ratio. For example, 1080 px wide with a 1200x900 photo (ratio
        // 1.333) gives 810 px, and with a 1080x1920 photo (ratio raised to 0.75) gives 1440 px.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)layout.getLayoutParams();
        if(lookItems != null && lookItems.size() > 0) {
            LookItem lookItem = lookItems.get(0);
            if(lookItem != null){
                aspectRatio = getAspectRatio(lookItem.mPicPath);
            }
        }
        layoutParams.width = this.getWindowManager().getDefaultDisplay().getWidth();
        layoutParams.height = (int) (layoutParams.width / aspectRatio);
        layout.setLayoutParams(layoutParams);

        // The same ratio goes to the adapter so the pages match the container.
        pagerAdapter = new PointPhotoPagerAdapter(this, lookItems, aspectRatio);
        pagerAdapter.setOnPointSelectedListener(new PointPhotoPagerAdapter.OnPointSelectedListener() {
            @Override
            public void onTagSelected(BBTTagView tagView) {
                selectedTagView = tagView;
                showTagMenu(tagView);
            }

            @Override
            public void onPointSelected(int pointCount, final MsgPoint point, int position) {
                // Six points per photo at most. With five or fewer already, it records the page,
                // clears selectedPoint so the result is added as a new point, and opens the editor
                // with the tapped point once the blur completes.
                if(pointCount < 6){
                    currentPosition = position;
                    selectedPoint = null;
                    BlurBehind.getInstance().execute(BBTUpdatePointActivity.this, new OnBlurCompleteListener() {
                        @Override
                        public void onBlurComplete() {
                            Intent intent = new Intent(BBTUpdatePointActivity.this, BBTMostPhotoPointEditActivity.class);
                            intent.putExtra("send_msg_point", point);
                            // onActivityResult checks only the result code, not this request code.
                            startActivityForResult(intent, 11);
                        }
                    });
                }else{
                    Toast.makeText(BBTUpdatePointActivity.this, "最多添加6个标签", Toast.LENGTH_SHORT).show();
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
                titleView.setText(String.valueOf(position + 1) + '/' + String.valueOf(lookItems.size()));
                updateIndicator(currentPosition);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        indicatorLayout = (LinearLayout)findViewById(R.id.bbt_update_photo_point_indicator);
        updateIndicators();
        // Runs after the listener and dots exist, so a nonzero start page updates the title and
        // dot through onPageSelected.
        viewPager.setCurrentItem(initialIndex);
    }


    /**
     * Removes the old dots and then adds one 7dp dot per photo, with 3dp side margins and a 10dp
     * top margin, only when there are at least two photos. The highlight is then reset to the
     * first dot.
     */
    private void updateIndicators(){
        if(indicatorViews != null && indicatorViews.size() > 0){
            for(ImageView imageView : indicatorViews){
                indicatorLayout.removeView(imageView);
            }
            indicatorViews.clear();
        }

        if(lookItems != null && lookItems.size() > 1){  //指示器超过一个
            int topPadding = BBTUtil.dpToPx(10.0F);
            int sidePadding = BBTUtil.dpToPx(3.0F);

            for(int i = 0; i < lookItems.size(); i++){
                ImageView imageView = new ImageView(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        BBTUtil.dpToPx(7.0F), BBTUtil.dpToPx(7.0F)
                );
                params.setMargins(sidePadding, topPadding, sidePadding, 0);
                imageView.setLayoutParams(params);
                // The background chosen here is overwritten by the updateIndicator call below,
                // which leaves only the first dot highlighted.
                if(currentIndicator == 0){
                    imageView.setBackgroundResource(R.drawable.bbt_carousel_image_indicator_selected_bg);
                }else{
                    imageView.setBackgroundResource(R.drawable.bbt_carousel_image_indicator_bg);
                }

                indicatorLayout.addView(imageView);
                indicatorViews.add(imageView);
            }
        }
        currentIndicator = 0;
        updateIndicator(currentIndicator);
    }

    /**
     * Registers only around openContextMenu, so the menu opens now for this tag without staying
     * attached to it as a long-press menu.
     */
    private void showTagMenu(BBTTagView tagMenu) {
        selectedPoint = tagMenu.getMsgPoint();
        registerForContextMenu(tagMenu);
        openContextMenu(tagMenu);
        unregisterForContextMenu(tagMenu);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Item ids 0, 1 and 2 are the cases handled in onContextItemSelected: edit, flip direction
        // and delete.
        menu.add(1, 0, 0, getResources().getString(R.string.text_post_edit_btn_edit));
        menu.add(1, 1, 0, getResources().getString(R.string.text_post_edit_btn_change_direction));
        menu.add(1, 2, 0, getResources().getString(R.string.text_post_edit_btn_delete));
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case 0:
                // Edit keeps selectedPoint set, so the point returned by the editor replaces it in
                // onActivityResult.
                BlurBehind.getInstance().execute(BBTUpdatePointActivity.this, new OnBlurCompleteListener() {
                    @Override
                    public void onBlurComplete() {
                        Intent intent = new Intent(BBTUpdatePointActivity.this, BBTMostPhotoPointEditActivity.class);
                        intent.putExtra("send_msg_point", selectedPoint);
                        startActivityForResult(intent, 11);
                    }
                });
                break;
            case 1:
                if(selectedTagView != null){
                    MsgPoint point = selectedTagView.getMsgPoint();
                    if(point != null){
                        // Toggles between 0 and 180; any other direction becomes 0.
                        // notifyDataSetChanged then lets the adapter redraw the page.
                        if(point.direction == 0){
                            point.direction = 180;
                        }else{
                            point.direction = 0;
                        }
                    }
                    if(lookItems != null){
                        LookItem lookItem = lookItems.get(currentPosition);
                        if(lookItem != null){
                            for(MsgPoint msgPoint : lookItem.pointList){
                                if(msgPoint.itemId.equals(point.itemId)){
                                    continue;
                                }
                            }
                            pagerAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 2:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.text_post_alert_dialog_content));
                builder.setPositiveButton(getString(R.string.text_post_alert_dialog_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Runs only on confirmation: it removes the point whose menu was
                                // opened from the current photo. Cancel changes nothing.
                                LookItem lookItem = lookItems.get(currentPosition);
                                lookItem.pointList.remove(selectedPoint);
                                pagerAdapter.notifyDataSetChanged();
                            }
                        });
                builder.setNegativeButton(getString(R.string.text_post_alert_dialog_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                builder.show();
                break;
        }


        return super.onContextItemSelected(item);
    }

    //显示当前指示器
    public void updateIndicator(int index) {
        //根据index及照片数量判断
        if(indicatorViews.size() > 0) {
            // Wraps the index onto the dots; for example, index 4 with 3 dots gives 1. With no
            // dots the value is kept and no dot is highlighted.
            currentIndicator = (index) % (indicatorViews.size());
        }

        // Clears every dot first so exactly one shows as selected.
        for (int i = 0; i < indicatorViews.size(); i++) {
            indicatorViews.get(i).setBackgroundResource(R.drawable.bbt_carousel_image_indicator_bg);
        }

        if (currentIndicator < indicatorViews.size()) {
            indicatorViews.get(currentIndicator).setBackgroundResource(R.drawable.bbt_carousel_image_indicator_selected_bg);
        }
    }

    public void updateTitle(int index){
        titleView.setText(String.valueOf(index + 1) + '/' + String.valueOf(lookItems.size()));
    }

    /**
     * Width divided by height from ImageHelper.getImageSize, raised to at least 3/4; an empty path
     * gives 3/4. For example, 1080x1920 gives 0.5625, which is raised to 0.75.
     */
    private float getAspectRatio(String picPath){
        float ratio = 0;
        if(!TextUtils.isEmpty(picPath)){
            int[] size = ImageHelper.getImageSize(picPath);
            ratio = (float)size[0] / size[1];
            if(ratio < 3f / 4){
                ratio  = 3f / 4;
            }
        }else{
            ratio = 3f / 4;
        }

        return ratio;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Any RESULT_OK result is treated as a point for the photo at currentPosition, whatever
        // the request code.
        if(resultCode == RESULT_OK) {
            MsgPoint msgPoint = (MsgPoint)data.getSerializableExtra("get_msg_point");
            LookItem lookItem = lookItems.get(currentPosition);
            if(lookItem.pointList != null){
                // An edited tag replaces the point it was opened from.
                if(selectedPoint != null){
                    lookItem.pointList.remove(selectedPoint);
                    selectedPoint = null;
                }
                // If a point with the same itemId is already on the photo, that point stays and
                // the returned one is dropped, so an item is tagged at most once per photo.
                boolean exists = false;
                for(MsgPoint point : lookItem.pointList){
                    if(point != null && point.itemId.equals(msgPoint.itemId)){
                        exists = true;
                        break;
                    }
                }
                if(!exists){
                    lookItem.pointList.add(msgPoint);
                }
                // setItems hands the updated list back so the pager redraws.
                pagerAdapter.setItems(lookItems);
            }else{
                // A photo with no point list gets a new list holding just this point.
                lookItem.pointList = new ArrayList<MsgPoint>();
                lookItem.pointList.add(msgPoint);
                pagerAdapter.setItems(lookItems);
            }
        }
    }
}
