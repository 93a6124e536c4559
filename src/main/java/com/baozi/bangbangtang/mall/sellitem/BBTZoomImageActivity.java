/*
 * Full-screen pager for viewing a list of image URLs, one zoomable page per image, with dot
 * indicators underneath. onCreate reads the URL list and the starting index from the intent
 * extras, builds the adapter, adds the indicators and then jumps to the starting page. Tapping a
 * page ends the activity with RESULT_OK and returns the tapped index under EXTRA_CURRENT_INDEX.
 * The adapter loads each image through ImageLoader and reports the first successful load, which
 * hides the loading spinner.
 */
package com.baozi.bangbangtang.mall.sellitem;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.view.ZoomViewPager;
import com.baozi.bangbangtang.util.BBTUtil;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片大图查看界面
 */
public class BBTZoomImageActivity extends android.support.v7.app.AppCompatActivity {

    /**
     * Extra that holds a Serializable List of image URL strings. Any other type leaves the pager
     * empty.
     */
    public static final String EXTRA_MEDIA_LIST = "MEDIA_LIST";

    /**
     * Used in both directions: the page to open at in the start intent, and the tapped page in the
     * result intent.
     */
    public static final String EXTRA_CURRENT_INDEX = "CURRENT_INDEX";

    private ZoomViewPager viewPager;

    private LinearLayout indicatorLayout;

    /**
     * One dot for each image, in page order. The list stays empty when there is only one image.
     */
    public ArrayList<ImageView> indicators = new ArrayList<>();

    /**
     * loading图
     */
    private KProgressHUD progressHud;

    private ImagePagerAdapter adapter;

    /**
     * Creates the HUD on first use. The method is synchronized so that concurrent first calls get
     * the same instance.
     */
    public synchronized KProgressHUD getProgressHud() {
        if (progressHud == null) {
            progressHud = KProgressHUD.create(this);
        }
        return progressHud;
    }

    public void showLoading(boolean cancellable) {
        getProgressHud().setCancellable(cancellable).setAnimationSpeed(2).setDimAmount(0.5f).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).show();
    }

    /**
     * Shows a ring that fills up to progress out of a maximum of 100, and the user can cancel it.
     */
    public void showProgress(int progress) {
        getProgressHud().setCancellable(true).setMaxProgress(100).setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE).show();
        getProgressHud().setProgress(progress);
    }

    public void hideLoading() {
        getProgressHud().dismiss();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forces hardware acceleration for this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(R.layout.activity_bbtzoom_image);
        viewPager = (ZoomViewPager) findViewById(R.id.bbt_zoomimage_zoomviewpager);
        indicatorLayout = (LinearLayout)findViewById(R.id.bbt_zoomimage_layout_indicator);
        // Stays up until any page finishes loading its image, because onImageLoaded hides it on
        // the first success, or until the user cancels it.
        showLoading(true);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            final Serializable imageUrlListObject = bundle.getSerializable(EXTRA_MEDIA_LIST);

            if (imageUrlListObject instanceof List<?>) {
                // The cast is unchecked, so each element is assumed to be a String URL.
                List<String> imageUrlList = (List<String>) imageUrlListObject;
                adapter = new ImagePagerAdapter();
                adapter.setListener(new ImagePagerAdapter.OnImageEventListener() {
                    @Override
                    public void onImageClick(int index) {
                        Intent data = new Intent();
                        data.putExtra(EXTRA_CURRENT_INDEX, index);
                        setResult(RESULT_OK, data);
                        finish();
                    }

                    @Override
                    public void onImageLoaded(boolean loaded) {
                        if (loaded) {
                            hideLoading();
                        }
                    }
                });
                int currentIndex = bundle.getInt(EXTRA_CURRENT_INDEX, 0);
                // An out-of-range start index falls back to the first page. For example, a start
                // index of 5 with 3 images opens at 0.
                if (currentIndex < 0 || currentIndex >= imageUrlList.size())
                    currentIndex = 0;
                adapter.setImages(imageUrlList, currentIndex);
                viewPager.setAdapter(adapter);
                addIndicators(imageUrlList.size(),currentIndex);
                final int finalCurrentIndex = currentIndex;
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        updateIndicator(position);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
                // The initial page is set about 100ms after the adapter is attached and without
                // animation, rather than straight away.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setCurrentItem(finalCurrentIndex, false);
                    }
                },100);
            }
        }
    }

    /**
     * Adds count dots of 7dp, with 3dp on the left and right and 10dp above and below, and
     * highlights the selected one. With a single image no dots are added.
     */
    private void addIndicators(int count,int selectedIndex) {
        if (count > 1) {
            // 添加索引
            final int margin_io = BBTUtil.dpToPx(10f);
            final int margin_lr = BBTUtil.dpToPx(3f);
            ImageView indicator ;
            LinearLayout.LayoutParams params;
            for (int i = 0; i < count; i++) {
                indicator = new ImageView(this);
                params = new LinearLayout.LayoutParams(BBTUtil.dpToPx(7f), BBTUtil.dpToPx(7f));
                params.setMargins(margin_lr, margin_io, margin_lr, margin_io);
                indicator.setLayoutParams(params);
                if (selectedIndex == i) {
                    indicator.setBackgroundResource(R.drawable.bbt_zoomimage_indicator_selected_bg);
                } else {
                    indicator.setBackgroundResource(R.drawable.bbt_zoomimage_indicator_bg);
                }
                indicatorLayout.addView(indicator);
                indicators.add(indicator);
            }
        }
    }

    /**
     * Resets every dot to the normal background and then highlights selectedIndex when it is in
     * range. It does nothing when there is one dot or none.
     */
    private void updateIndicator(int selectedIndex) {
        if (selectedIndex >= 0 && indicators.size() > 1) {
            for (int i = 0; i < indicators.size(); i++) {
                indicators.get(i).setBackgroundResource(R.drawable.bbt_zoomimage_indicator_bg);
            }
            if (selectedIndex < indicators.size()) {
                indicators.get(selectedIndex).setBackgroundResource(R.drawable.bbt_zoomimage_indicator_selected_bg); // 选中的索引
            }
        }
    }

    /**
     * Creates pages on demand from the URL list. Each page is its own view object, so
     * isViewFromObject compares the two by identity.
     */
    private static class ImagePagerAdapter extends PagerAdapter {

        /**
         * Stored by setImages, but the adapter's own methods never read it.
         */
        private int currentIndex = 0;

        public interface OnImageEventListener {
            void onImageClick(int position);
            void onImageLoaded(boolean loaded);
        }

        private List<String> imageUrls;

        private OnImageEventListener listener;

        public ImagePagerAdapter() {
        }

        public void setListener(OnImageEventListener listener) {
            this.listener = listener;
        }

        /**
         * The list is kept by reference. getCount treats a null list as zero pages.
         */
        public void setImages(List<String> images,int currentIndex) {
            this.imageUrls = images;
            this.currentIndex = currentIndex;
        }

        @Override
        public int getCount() {
            return imageUrls == null ? 0 : imageUrls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            return createPage(view, position);
        }

        /**
         * Builds a zoomable page, starts loading its image and adds the page to the pager
         * container to fill it. If position is outside the list, url stays null. The loaded bitmap
         * is set through post so that it is applied on the view's own message queue.
         */
        public View createPage(ViewGroup view, final int position) {
            final com.a.a.a.d zoomView = new com.a.a.a.d(view.getContext());
            String url = null;
            if (this.imageUrls != null && position < imageUrls.size()) {
                url = imageUrls.get(position);
            }
            ImageLoader.getInstance().loadImage(url, BBTUtil.getDiskOnlyOptions(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                    // The listener hears about every completed load. The activity acts only on
                    // these, so a failed or cancelled load never hides the spinner.
                    if (listener != null) {
                        listener.onImageLoaded(true);
                    }
                    zoomView.post(new Runnable() {
                        @Override
                        public void run() {
                            zoomView.setImage(loadedImage);
                        }
                    });
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
            view.addView(zoomView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            zoomView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onImageClick(position);
                    }
                }
            });
            return zoomView;
        }

        /**
         * Removes the page and then tries to free its bitmap. Any exception in that step, such as
         * the page not being an ImageView or holding no bitmap drawable, is caught and printed, so
         * page removal still completes.
         */
        @Override
        public void destroyItem(ViewGroup view, int position, Object object) {
            view.removeView((View) object);
            try {
                ImageView imageView = ((ImageView) object);
                Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                imageView.setImageBitmap(null);
                bitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }
}
