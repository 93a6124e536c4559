/*
 * Shows the user's followed brands in a draggable grid inside a scroll view and lets them reorder
 * and save that order. onResume reloads the list from the server each time the screen comes back.
 * The edit button turns on editing mode, which lets the grid start drags by long click. The grid's
 * listener hands vertical scrolling and touch interception to the outer ScrollView. The OK button,
 * or the save choice in the back dialog, posts the brand IDs in the adapter's current order. The
 * isEditing flag is shared by the click handlers and the network callbacks: it blocks brand
 * navigation and decides whether dragging stays enabled after a save.
 */
package com.baozi.bangbangtang.newusercenter;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.GsonHelper;
import com.baozi.bangbangtang.common.HttpRequestManager;
import com.baozi.bangbangtang.main.BaseActivity;
import com.baozi.bangbangtang.model.BBTRespondData;
import com.baozi.bangbangtang.model.GetFollowBrandData;
import com.baozi.bangbangtang.model.GetSaveBrowseData;
import com.baozi.bangbangtang.model.basic.Brand;
import com.baozi.bangbangtang.thirdparty.DragGridView.BrandGridView;
import com.baozi.bangbangtang.util.ApiUrls;
import com.baozi.bangbangtang.util.BBTUtil;
import com.baozi.bangbangtang.web.VcRouter;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：品牌编辑界面
 */
public class BBTMyFollowBrandActivity extends BaseActivity {
    private ImageView backButton;
    private TextView editButton, okButton, nothingFollowText;
    private BrandGridView brandGridView;
    private ScrollView scrollView;
    public LinearLayout browseTopLayout;
    private List<Brand> brandList;
    private RelativeLayout editCaseLayout;
    /**
     * True from tapping edit until tapping OK; the save error handler sets it back to true so the
     * user can retry.
     */
    private boolean isEditing = false; //  设置状态是：编辑or正常
    /**
     * Set whenever the grid asks the scroll view to change touch interception, which the back
     * button reads as "the order may have changed".
     */
    private boolean hasDragged = false; // 浏览的品牌编辑过没有

    private BrowseBrandAdapter brandAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_follow_brand);

        backButton = (ImageView) findViewById(R.id.bbt_my_follow_brand_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only asks about saving when editing and a drag has happened; in every other case
                // the screen closes at once.
                if (isEditing && hasDragged) {
                    new AlertDialog.Builder(BBTMyFollowBrandActivity.this).setTitle("提示").setMessage("保存本次修改？")
                            .setPositiveButton("保存", new DialogInterface.OnClickListener() { // 设置确定
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // finish() runs right after the save request is queued,
                                    // without waiting for its response.
                                    List<String> brandIdList = brandAdapter.getBrandIds();
                                    saveFollowBrands(brandIdList);
                                    finish();
                                }
                            }).setNegativeButton("不保存", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    }).show();
                } else {

                    finish();
                }
            }
        });
        editButton = (TextView) findViewById(R.id.bbt_follow_brand_edit_btn);
        okButton = (TextView) findViewById(R.id.bbt_follow_brand_ok_btn);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Entering edit mode swaps the edit button for OK, enables long-click dragging and
                // shows the two editing panels. The panels are looked up later in onCreate, but
                // that still happens before any click can arrive.
                isEditing = true;
                editButton.setVisibility(View.GONE);
                okButton.setVisibility(View.VISIBLE);
                brandGridView.setIsLongClick(isEditing);
                browseTopLayout.setVisibility(View.VISIBLE);
                editCaseLayout.setVisibility(View.VISIBLE);
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isEditing is cleared before saving so that the success callback's
                // setIsLongClick(isEditing) turns dragging off. The buttons are not swapped here;
                // that waits for a successful response.
                isEditing = false;
                List<String> brandIdList = brandAdapter.getBrandIds();
                saveFollowBrands(brandIdList); // 保存到服务器
                browseTopLayout.setVisibility(View.GONE);
                editCaseLayout.setVisibility(View.GONE);

            }
        });
        scrollView = (ScrollView) findViewById(R.id.bbt_follow_brand_scrollview);
        browseTopLayout = (LinearLayout) findViewById(R.id.bbt_follow_brand_browse_top_layout);
        nothingFollowText = (TextView) findViewById(R.id.bbt_nothing_follow_text);
        // Sets the empty-state text height to the screen height minus dpToPx(100). For example, a
        // 1920 px screen with dpToPx(100) = 300 gives 1620 px.
        nothingFollowText.getLayoutParams().height = getResources().getDisplayMetrics().heightPixels - BBTUtil.dpToPx(100.0F);
        brandGridView = (BrandGridView) findViewById(R.id.bbt_my_follow_brand_browse);
        brandAdapter = new BrowseBrandAdapter(this, null);
        brandGridView.setAdapter(brandAdapter);
        // The grid reports drags through this listener. Each interception request also marks
        // hasDragged, and scroll requests move the outer ScrollView by the given vertical
        // distance.
        brandGridView.setListener(new BrandGridView.BrandGridListener() {
            @Override
            public void onRequestDisallowIntercept(boolean disallow) { // 是否允许接受触摸事件
                hasDragged = true;
                scrollView.requestDisallowInterceptTouchEvent(disallow);
            }

            @Override
            public void onScrollBy(int distance) { // 滚动距离
                scrollView.smoothScrollBy(0, distance);
            }
        });
        brandGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Brand brandItem = (Brand) adapterView.getItemAtPosition(i);
                // Taps open the brand's uri only outside editing mode, so touching items while
                // reordering never navigates away.
                if (!isEditing && brandItem != null) {
                    VcRouter.routeUrl(brandItem.uri, BBTMyFollowBrandActivity.this);
                }
            }
        });
        editCaseLayout = (RelativeLayout) findViewById(R.id.bbt_follow_brand_edit_case_layout);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the grid whenever the screen returns to the
        // foreground, including the first show after onCreate.
        loadFollowBrands();

    }

    // 获取关注的品牌列表
    private void loadFollowBrands() {
        String getMyfollowUrl = ApiUrls.getMyFollowBrandUrl();
        // The follow list request is posted with no body.
        JSONObject jsonObject = null;
        HttpRequestManager.getInstance().postRequest(getMyfollowUrl, jsonObject, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleFollowBrandsResponse((BBTRespondData) response);
            }

            public void handleFollowBrandsResponse(BBTRespondData respondData) {
                // Only errno "0" is handled; any other errno, or null data, leaves the grid
                // unchanged and shows no message.
                if (respondData.errno.equals("0")) {
                    JsonElement jsonData = respondData.data;
                    if (jsonData != null) {
                        GetFollowBrandData browseBrandsData = GsonHelper.fromJson(jsonData, GetFollowBrandData.class);
                        // A non-empty list fills the grid and hides the empty text. A null or
                        // empty list installs an empty list, hides the edit button and shows the
                        // empty text. The edit button reappears only when not editing, so a reload
                        // during editing does not show edit next to OK.
                        if (browseBrandsData != null && (browseBrandsData.myBrandList != null && browseBrandsData.myBrandList.size() > 0)) {
                            brandList = browseBrandsData.myBrandList;
                            brandAdapter.setBrands(browseBrandsData.myBrandList);
                            nothingFollowText.setVisibility(View.GONE);
                            if (!isEditing) {
                                editButton.setVisibility(View.VISIBLE);
                            }
                        } else {
                            brandList = new ArrayList<Brand>();
                            brandAdapter.setBrands(brandList);
                            editButton.setVisibility(View.GONE); /// 没有关注品牌不让编辑
                            nothingFollowText.setVisibility(View.VISIBLE);

                        }
                    }
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(BBTMyFollowBrandActivity.this, "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    ///去保存本次修改
    private void saveFollowBrands(List<String> braIdList) {
        String saveBrandsUrl = ApiUrls.getSortMyFollowBrandUrl();
        // The body sent is {"brandIdList":[...]}, built with Gson and then parsed into a
        // JSONObject. If parsing fails, jsonObject stays null and the request is posted without a
        // body.
        Map<String, List<String>> paramsmap = new HashMap<String, List<String>>();
        paramsmap.put("brandIdList", braIdList);
        String jsonStr = GsonHelper.toJson(paramsmap);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonStr);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        HttpRequestManager.getInstance().postRequest(saveBrandsUrl, jsonObject, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleSaveBrandsResponse((BBTRespondData) response);
            }

            public void handleSaveBrandsResponse(BBTRespondData saveBrandsData) {
                if (saveBrandsData.errno.equals("0")) {
                    JsonElement jsonData = saveBrandsData.data;
                    if (jsonData != null) {
                        GetSaveBrowseData brandsData = GsonHelper.fromJson(jsonData, GetSaveBrowseData.class);
                        // On success the edit button returns, OK hides, and the grid takes the
                        // current isEditing value, which is false after OK.
                        if (brandsData != null) {
                            // 保存关注成功
                            //去改变View切换的逻辑
                            editButton.setVisibility(View.VISIBLE);
                            okButton.setVisibility(View.GONE);
                            brandGridView.setIsLongClick(isEditing);

                        }
                    }
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On failure editing mode and its panels are restored; the OK button is still
                // visible because it is only hidden on success.
                isEditing = true;
                browseTopLayout.setVisibility(View.VISIBLE);
                editCaseLayout.setVisibility(View.VISIBLE);
                Toast.makeText(BBTMyFollowBrandActivity.this, "保存失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 对View作快照
    private ImageView snapshotView(View view) {
        // Destroying the old cache first makes the snapshot reflect the view as it is now. The
        // bitmap is copied because the drawing cache is released once caching is turned off.
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);

        ImageView imageView = new ImageView(this);
        imageView.setImageBitmap(bitmap);
        return imageView;
    }

    // 把View添加到某个ViewGroup中去，并且位置固定在指定位置
    private View attachViewAt(ViewGroup vg, View view, int[] location) {
        // location holds {x, y}, which become the left and top margins; {40, 200} places the view
        // 40 px from the left and 200 px from the top. LinearLayout params match the LinearLayout
        // overlay built by createOverlayLayout. The view must not already have a parent, or
        // addView throws IllegalStateException.
        int left = location[0];
        int top = location[1];
        vg.addView(view);
        LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        para.leftMargin = left;
        para.topMargin = top;
        view.setLayoutParams(para);
        return view;
    }

    // 建立一个覆盖上屏的布局
    private ViewGroup createOverlayLayout() {
        // The overlay is added to the window's decor view at full size, so it is drawn over the
        // activity's content.
        View rootView = getWindow().getDecorView();
        ViewGroup rootView2 = (ViewGroup) rootView;
        LinearLayout overlay = new LinearLayout(this);
        overlay.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        rootView2.addView(overlay);
        return overlay;
    }

    // 把view从一个位置移动到另外一个位置
    private void animateViewMove(View view, int[] start, int[] end) {
        // The view is first pinned at its own window position inside a new overlay. It is then
        // translated from start to end over 300 ms relative to that spot. fillAfter is false, so
        // the offset is dropped when the animation ends.
        int[] location = new int[2];
        view.getLocationInWindow(location);

        final ViewGroup overlay = createOverlayLayout();
        final View dragView = attachViewAt(overlay, view, location);

        TranslateAnimation anim = new TranslateAnimation(start[0], end[0], start[1], end[1]);
        anim.setDuration(300);

        AnimationSet animSet = new AnimationSet(true);
        animSet.setFillAfter(false);
        animSet.addAnimation(anim);
        dragView.startAnimation(animSet);

        animSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When the animation ends the moved view is removed, and the adapter is told to
                // show its add button and redraw.
                overlay.removeView(dragView);
                brandAdapter.setAddButtonVisible(true);
                brandAdapter.notifyDataSetChanged();
            }
        });
    }

}
