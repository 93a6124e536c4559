/*
 * Feeds a short horizontal strip of pictures plus an optional video for one recommendation. When
 * the video has a non-empty URL the strip has two cells, a picture at 0 and the video at 1;
 * otherwise there is one cell per picture. Cell 0 also carries the price, the sell icon chosen by
 * layoutType and an overlay from the first cover. Bitmaps loaded for cells 0 and 1 are gathered in
 * loadedBitmaps and reported through ImageListener. onScrollStart and onScrollEnd flip scrolling
 * and rebind the cells, which activates or deactivates the video view, and the video callbacks
 * keep videoPlaying up to date.
 */
package com.baozi.bangbangtang.homepage;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.view.BBTCropHorizonVideoView;
import com.baozi.bangbangtang.model.Video;
import com.baozi.bangbangtang.model.basic.Pic;
import com.baozi.bangbangtang.util.BBTUtil;
import com.baozi.bangbangtang.util.ImageHelper;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class PicVideoAdapter extends BaseAdapter {

    private List<Pic> pics;
    private Video video;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Grows only through onLoadingComplete and is never cleared, so it carries bitmaps across
     * rebinds.
     */
    private List<Bitmap> loadedBitmaps;
    private ImageListener listener;
    private Boolean scrolling = false;
    private Boolean videoPlaying = false;
    private int layoutType;
    private float price;
    /**
     * Only the first cover's picUrl is kept. It stays null when the list is empty or its first
     * entry is null, and that hides the overlay. Every ImageListener report carries this value as
     * its path.
     */
    private String coverUrl;
    public PicVideoAdapter(Context context, List<Pic> pics, Video video,int type,float price, List<Pic> coverUrls) {
        this.context = context;
        this.pics = pics;
        this.video = video;
        inflater = LayoutInflater.from(context);
        loadedBitmaps = new ArrayList<Bitmap>();
        this.layoutType = type;
        this.price = price;
        if (null != coverUrls && coverUrls.size() > 0) {
            Pic pic = coverUrls.get(0);
            if (pic != null) {
                coverUrl = pic.picUrl;
            }
        }
    }

    public void setPics(List<Pic> pics) {
        this.pics = pics;
    }

    @Override
    public int getCount() {
        // With a playable video the count is fixed at 2, however many pictures there are.
        if (video != null && video.videoUrl != null && video.videoUrl.length() > 0) {
            return 2;
        }
        return pics.size();
    }

    @Override
    public Object getItem(int position) {
        if (video != null && video.videoUrl != null && video.videoUrl.length() > 0) {
            // With a video, position 0 is the first picture if there is one. Every other position,
            // and position 0 when there are no pictures, returns the video.
            if (position < 1 && pics.size() != 0) {
                return pics.get(position);
            }else {
                return video;
            }
        }else {
            return pics.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final PicHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_item_recommend_listview, null);
            holder = new PicHolder();
            holder.picView = (ImageView)convertView.findViewById(R.id.bbt_item_recommend_list_item);
            holder.priceView = (TextView)convertView.findViewById(R.id.bbt_item_recommend_item_sell_price);
            holder.sellIcon = (ImageView) convertView.findViewById(R.id.bbt_item_recommend_item_sell);
            holder.activityView = (ImageView) convertView.findViewById(R.id.bbt_item_recommend_list_item_activity_pic);
            holder.videoSignView = (ImageView)convertView.findViewById(R.id.bbt_item_recommend_video_sign);
            holder.videoView = (BBTCropHorizonVideoView) convertView.findViewById(R.id.bbt_item_recommend_list_video_view);
            ViewGroup.LayoutParams params = holder.videoView.getLayoutParams();
            // Runs once per newly inflated cell, passing the layout height from the XML to
            // setVideoWidth.
            holder.videoView.setVideoWidth(params.height);
            convertView.setTag(holder);
        }else {
            holder = (PicHolder)convertView.getTag();
        }

        // The picture is loaded for any position that has a pic. With a video and two or more
        // pictures, position 1 also loads pics[1] into picView, which the video branch then hides.
        if (position < pics.size()) {
            Pic pic = pics.get(position);
            if (pic != null && pic.picUrl != null) {
                ImageHelper.displayImageWithOptionsAndListener(pic.picUrl, holder.picView, BBTUtil.getMemoryAndDiskOptions(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        if (listener != null) {
                            // Start, failure and cancel all report loaded as false with no
                            // bitmaps.
                            listener.onImagesLoaded(false,null,coverUrl);
                        }

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                        if (listener != null) {
                            listener.onImagesLoaded(false,null,coverUrl);
                        }
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        // Only cells 0 and 1 add to loadedBitmaps, and a bitmap already in the list
                        // is not appended again.
                        if (position < 2 && !loadedBitmaps.contains(bitmap)) {
                            loadedBitmaps.add(bitmap);
                        }

                        if (listener != null) {
                            // Each completed load reports the whole gathered list. For example,
                            // once cells 0 and 1 have loaded, the second report carries both
                            // bitmaps.
                            listener.onImagesLoaded(true,loadedBitmaps,coverUrl);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                        if (listener != null) {
                            listener.onImagesLoaded(false,null,coverUrl);
                        }
                    }
                });
            }
        }

        // Cell 0 takes this branch even when a video exists, so the video shows only at position
        // 1.
        if (position == 0) {
            holder.picView.setVisibility(View.VISIBLE);
            holder.videoView.setVisibility(View.INVISIBLE);
            holder.picView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            if (price != 0) {
                holder.priceView.setText(BBTUtil.formatPrice(price));
                holder.priceView.setVisibility(View.VISIBLE);
            }else {
                holder.priceView.setVisibility(View.GONE);
            }

            // Only 0 and 1 are handled. Type 0 hides the sell icon and crops the overlay, while
            // type 1 shows the icon and fits the overlay inside.
            if (layoutType == 0 ) {
                holder.sellIcon.setVisibility(View.GONE);
                holder.activityView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }else if (layoutType == 1) {
                holder.sellIcon.setVisibility(View.VISIBLE);
                holder.activityView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }


            if (coverUrl != null) {
                ImageHelper.displayImage(coverUrl, holder.activityView);
                holder.activityView.setVisibility(View.VISIBLE);
            }else {
                holder.activityView.setVisibility(View.GONE);
            }
        }else if (video != null && video.videoUrl != null && video.videoUrl.length() > 0) {
            holder.picView.setVisibility(View.INVISIBLE);
            holder.videoView.setVisibility(View.VISIBLE);
            // onScrollStart and onScrollEnd both call notifyDataSetChanged, so each change of
            // scrolling rebinds this cell and calls onActivate or onDeactivate to match.
            if (scrolling) {
                holder.videoView.onActivate(holder.videoView, position);
            }else {
                holder.videoView.onDeactivate(holder.videoView, position);
            }

            holder.videoView.setData(video);
            // A new listener is set on every bind. Only start and pause are acted on, and they
            // keep videoPlaying in step for isVideoPlaying.
            holder.videoView.setOnClickVideoListener(new BBTCropHorizonVideoView.VideoClickListener() {
                @Override
                public void onVideoClick(Video video) {

                }

                @Override
                public void onVideoStart(Video video) {
                    videoPlaying = true;
                }

                @Override
                public void onVideoPaused(Video video) {
                    videoPlaying = false;
                }
            });
        }else {
            // Picture cells after 0 when there is no video are cropped, with no price, sell icon
            // or overlay. This also clears anything a recycled cell 0 view had set.
            holder. picView.setVisibility(View.VISIBLE);
            holder.videoView.setVisibility(View.INVISIBLE);
            holder.picView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.priceView.setVisibility(View.GONE);
            holder.sellIcon.setVisibility(View.GONE);
            holder.activityView.setVisibility(View.GONE);
        }
        return convertView;
    }


    /**
     * The view and position arguments are not used; only the flag changes before every cell is
     * rebound.
     */
    public void onScrollStart(View view, int position) {
        scrolling = true;
        notifyDataSetChanged();
    }

    public void onScrollEnd(View view, int position) {
        scrolling = false;
        notifyDataSetChanged();
    }

    public boolean isVideoPlaying() {
        return videoPlaying;
    }

    public static abstract class ImageListener {
        public abstract void onImagesLoaded(boolean loaded, List<Bitmap> bitmaps, String path);
        public abstract void onVideoClick(Video video);
    }

    public void setListener(ImageListener listener) {
        this.listener = listener;
    }

    class PicHolder {
        ImageView picView;
        ImageView videoSignView;
        BBTCropHorizonVideoView videoView;
        TextView priceView;
        ImageView sellIcon;
        ImageView activityView;
    }
}
