/*
 * A ViewPager that turns a list of Pic items into clickable image pages and installs a looping
 * adapter from BBTPageControlView. setPics inflates one item layout for each picture that has a
 * URL and loads its image through Universal Image Loader, using the options read in init. It tags
 * each layout with its Pic and routes clicks to the PicClickListener set through
 * setOnClickPageListener.
 */
package com.baozi.bangbangtang.common.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.model.basic.Pic;
import com.baozi.bangbangtang.util.BBTUtil;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片轮播控件
 */

public class BBTCarouselViewPager extends ViewPager {

    /**
     * Loaded once in init and shared by every page that setPics builds.
     */
    DisplayImageOptions imageOptions;
    private Context context;
    private ArrayList<ImageView> imageViews = new ArrayList<>();
    private ArrayList<RelativeLayout> layoutItems;

    public BBTCarouselViewPager(Context context) {
        super(context);

        init(context);
    }

    public BBTCarouselViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    private void init(Context context) {
        this.context = context;

        imageOptions = BBTUtil.getMemoryAndDiskOptions();
    }

    /**
     * Null or empty lists do nothing. If no picture has a URL, the previous adapter is kept.
     * Otherwise each call builds fresh layouts and a new adapter.
     */
    public void setPics(List<Pic> pics, boolean enableLoopNavigation, boolean makeRoundedPic) {
        if(null != pics && pics.size() > 0) {
            layoutItems = new ArrayList<>();
            // A looping pager shows both neighbours of the current page, and with two pages
            // they would be one view, so the pair gets a second set of views.
            List<Pic> pagePics = new ArrayList<>(pics);
            if (enableLoopNavigation && pics.size() == 2) {
                pagePics.addAll(pics);
            }
            for(Pic pic : pagePics) {
                // Pics without a URL are skipped, so the page count can be smaller than the list.
                // Two pics in loop mode yield four pages.
                if(pic.picUrl != null) {
                    RelativeLayout relativeLayout = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.view_carousel_imageview_item, null);
                    RoundedImageView imageView = (RoundedImageView)relativeLayout.findViewById(R.id.bbt_carousel_imageview_item);
                    if(makeRoundedPic){
                        imageView.setCornerRadius(context.getResources().getDimension(R.dimen.ds8));
                    }
                    ImageLoader.getInstance().displayImage(pic.picUrl, imageView, imageOptions);
                    // The tag lets the shared click logic recover which picture was tapped,
                    // including on duplicated pages that point at the same Pic.
                    relativeLayout.setTag(pic);
                    relativeLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Object o = v.getTag();
                            if (o instanceof Pic) {
                                Pic pic = (Pic) o;
                                // clickListener is read at click time, so it can be set after
                                // setPics.
                                clickListener.onPicClick(pic);
                            }
                        }
                    });

                    layoutItems.add(relativeLayout);

                }
            }

            if(layoutItems.size() > 0) {
                BBTPageControlView.LoopPagerAdapter adapter = new BBTPageControlView.LoopPagerAdapter(layoutItems, enableLoopNavigation);
                setAdapter(adapter);
            }

        }
    }

    private PicClickListener clickListener;
    public void setOnClickPageListener(PicClickListener listener){
        clickListener = listener;
    }

    public abstract static class PicClickListener{
        public abstract void onPicClick(Pic pic);
    }


}
