/*
 * Backs a grid of posts with three posts per list row; each cell shows a cover image and a small
 * sign icon chosen by the post's feed type, which is 9, 10, 11 or 12. updateItems keeps the flat
 * item list and regroups it into rows of three. getCount, getItem and getView then work on those
 * rows, shifting them down by one when pageType is 4 to make room for a header row. removeItem
 * deletes one post by id from the flat list, regroups the rows and notifies the list. Clicks go to
 * the PostListener set through setListener, which stays null until it is set.
 */
package com.baozi.bangbangtang.newusercenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.model.CourseDetail;
import com.baozi.bangbangtang.model.MultiLookDetail;
import com.baozi.bangbangtang.model.VideoLookDetail;
import com.baozi.bangbangtang.model.basic.FeedItem;
import com.baozi.bangbangtang.model.basic.MediaItem;
import com.baozi.bangbangtang.model.basic.ReviewLookDetail;
import com.baozi.bangbangtang.util.ImageHelper;

import java.util.ArrayList;
import java.util.List;

public class PostFeedAdapter extends BaseAdapter {

    private Context context;
    /**
     * The flat list is kept alongside rows because removeItem edits it and then rebuilds rows from
     * it; it is the caller's own list object, stored by reference and changed in place.
     */
    private List<FeedItem> items;
    /**
     * Rows of up to three items each; null until updateItems receives a non-null list.
     */
    private List<List<FeedItem>> rows;
    private LayoutInflater inflater;
    private int pageType;
    private int headerType = 0;
    private int itemType = 1;
    /**
     * Assigned only through setListener, so every click handler checks it for null.
     */
    private PostListener listener;
    
    public PostFeedAdapter(Context context,List<FeedItem> items,int pageType){
        this.context=context;
        // updateItems also assigns pageType, so the constructor does not set that field itself.
        updateItems(items,pageType);
        this.inflater=LayoutInflater.from(context);
    }
    
    // Stores the items and groups them into rows of three for the grid
    public void updateItems(List<FeedItem> items,int pageType){
        this.items=items;
        this.pageType=pageType;
        
        // A null list leaves rows as it was, while items and pageType are still overwritten above.
        if (items != null) {
            rows=new ArrayList<List<FeedItem>>();
            int len=items.size();
            List<FeedItem> row=null;
            int i=0;
            for (FeedItem item : items) {
                // Example with 4 items: indexes 0-2 fill the first row, which is added at index 2;
                // index 3 starts a second row, which is added at once because index 3 is len - 1.
                int mod=i % 3;
                if (mod == 0) {
                    row=new ArrayList<FeedItem>();
                    row.add(item);
                    if (i == len - 1) {
                        rows.add(row);
                    }
                } else if (mod == 1) {
                    row.add(item);
                    if (i == len - 1) {
                        rows.add(row);
                    }
                } else if (mod == 2) {
                    row.add(item);
                    rows.add(row);
                }
                i++;
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        // The header gets its own view type only on page type 4, so header views are never
        // recycled into post rows.
        if (pageType == 4) {
            return 2;
        } else{
            return 1;
        }
    }
    
    @Override
    public int getItemViewType(int position) {
        // Page type 4 shows an extra header row at position 0
        if (pageType == 4) {
            if (position <= 0) {
                return headerType;
            } else{
                return itemType;
            }
        } else{
            return itemType;
        }
    }
    
    @Override
    public int getCount() {
        if (pageType == 4) {
            // Example: 10 items give 4 rows, so page type 4 reports 5 positions. With no rows it
            // reports 2: the header and a placeholder.
            if (rows != null && rows.size() > 0) {
                return rows.size()+1;
            } else{
                return 2;
            }
        } else{
            if (rows != null && rows.size() > 0) {
                return rows.size();
            } else{
                // Other page types report one placeholder position when there is nothing to show.
                return 1;
            }
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns null for the header position and whenever there are no rows, so callers must
        // check the result for null.
        if (rows != null && rows.size() > 0) {
            if (pageType == 4) {
                if (position > 0) {
                    return rows.get(position-1);
                } else{
                    return null;
                }
            } else{
                return rows.get(position);
            }
        } else{
            return null;
        } 
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, and the placeholder reports 0.
        if (rows != null && rows.size() > 0) {
            return position;
        } else{
            return 0;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == headerType) {
            PostViewHolder holder;
            // Only a null convertView is inflated, because the separate header view type means a
            // recycled view here came from a header.
            if (convertView == null) {
                convertView=inflater.inflate(R.layout.item_other_center_look_post, null);
                holder=new PostViewHolder();
                holder.headerLayout=(LinearLayout)convertView.findViewById(R.id.bbt_other_center_look_post_layout);
                holder.headerTitle=(TextView)convertView.findViewById(R.id.bbt_other_center_look_post_title);
                holder.headerImage=(ImageView)convertView.findViewById(R.id.bbt_other_center_look_post_imageview);
                convertView.setTag(holder);
            } else {
                holder=(PostViewHolder)convertView.getTag();
            }
            // RecommendFeedAdapter inflates the same header layout with its own title and icon, so
            // each adapter sets them on every bind.
            holder.headerTitle.setText("发布内容");
            holder.headerImage.setImageResource(R.drawable.user_look_btn_ico_add);
            holder.headerLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (listener != null) {
                        listener.onHeaderClick();
                    }
                }
            });
        } else {
            // rows.size() >= 1 is the same test as the > 0 used elsewhere; when it fails, the
            // placeholder is shown.
            if (rows != null && rows.size() >= 1) {
                PostViewHolder holder;
                // A holder without layouts came from the placeholder layout, so that view is
                // discarded and a post row is inflated instead.
                if (convertView == null || ((PostViewHolder)convertView.getTag()).layouts == null) {
                    convertView=inflater.inflate(R.layout.item_other_center_post, null);
                    holder=new PostViewHolder();
                    holder.layout1=(RelativeLayout)convertView.findViewById(R.id.bbt_post_item_image_layout1);
                    holder.layout2=(RelativeLayout)convertView.findViewById(R.id.bbt_post_item_image_layout2);
                    holder.layout3=(RelativeLayout)convertView.findViewById(R.id.bbt_post_item_image_layout3);
                    // The three parallel lists let the bind loop reach cell i as layouts[i],
                    // images[i] and signs[i].
                    holder.layouts=new ArrayList<RelativeLayout>();
                    holder.layouts.add(holder.layout1);
                    holder.layouts.add(holder.layout2);
                    holder.layouts.add(holder.layout3);
                    holder.image1=(ImageView)convertView.findViewById(R.id.bbt_post_item_image_view1);
                    holder.image2=(ImageView)convertView.findViewById(R.id.bbt_post_item_image_view2);
                    holder.image3=(ImageView)convertView.findViewById(R.id.bbt_post_item_image_view3);
                    holder.images=new ArrayList<ImageView>();
                    holder.images.add(holder.image1);
                    holder.images.add(holder.image2);
                    holder.images.add(holder.image3);
                    holder.sign1=(ImageView)convertView.findViewById(R.id.bbt_post_item_image_sign1);
                    holder.sign2=(ImageView)convertView.findViewById(R.id.bbt_post_item_image_sign2);
                    holder.sign3=(ImageView)convertView.findViewById(R.id.bbt_post_item_image_sign3);
                    holder.signs=new ArrayList<ImageView>();
                    holder.signs.add(holder.sign1);
                    holder.signs.add(holder.sign2);
                    holder.signs.add(holder.sign3);
                    convertView.setTag(holder);
                } else{
                    holder=(PostViewHolder)convertView.getTag();
                    // On a recycled row, every cell is hidden before binding. Each case below
                    // makes its cell visible only when its detail object is present, so short rows
                    // and unknown feed types leave cells hidden.
                    for (RelativeLayout layout : holder.layouts) {
                        layout.setVisibility(View.INVISIBLE);
                    }
                }
                List<FeedItem> row=(List<FeedItem>)getItem(position);
                if (row != null && row.size() > 0) {
                    for (int i = 0; i < row.size(); i++) {
                        final FeedItem feedItem=row.get(i);
                        RelativeLayout layout=holder.layouts.get(i);
                        ImageView image=holder.images.get(i);
                        ImageView imageSign=holder.signs.get(i);
                        if (feedItem != null) {
                            // feedType decides which detail field is read: 9 reads multiLook, 10
                            // course, 11 videoLook and 12 reviewLook. The same number is passed to
                            // onItemClick as the post type.
                            switch (feedItem.feedType) {
                            case 9: {
                                final MultiLookDetail multiLook = feedItem.multiLook;
                                if (multiLook != null) {
                                    layout.setVisibility(View.VISIBLE);
                                    // The first picture is the cover, which requires
                                    // multiLookPicList to be non-null and non-empty.
                                    ImageHelper.displayImage(multiLook.multiLookPicList.get(0).picUrl, image);
                                    // The multi-photo sign appears only when there is more than
                                    // one picture. It is hidden explicitly otherwise so that a
                                    // recycled cell does not keep a sign from an earlier binding.
                                    if (multiLook.multiLookPicList.size() > 1) {
                                        imageSign.setImageResource(R.drawable.icon_personal_photos);
                                        imageSign.setVisibility(View.VISIBLE);
                                    } else {
                                        imageSign.setVisibility(View.INVISIBLE);
                                    }
                                    // multiLook is final so that the handler reports this cell's
                                    // own id.
                                    layout.setOnClickListener(new DebouncedClickListener() {
                                        @Override
                                        public void onDebouncedClick(View v) {
                                            if (listener != null) {
                                                listener.onItemClick(multiLook.multiLookId, 9);
                                            }
                                        }
                                    });
                                }
                            }
                                break;
                            case 10: {
                                final CourseDetail course=feedItem.course;
                                if (course != null) {
                                    layout.setVisibility(View.VISIBLE);
                                    ImageHelper.displayImage(course.coverPicUrl, image);
                                    // Course, video and review cells always show their type sign,
                                    // so these cases need no branch that hides it.
                                    imageSign.setVisibility(View.VISIBLE);
                                    imageSign.setImageResource(R.drawable.icon_personal_step);
                                    layout.setOnClickListener(new DebouncedClickListener() {
                                        @Override
                                        public void onDebouncedClick(View v) {
                                            if (listener != null) {
                                                listener.onItemClick(course.courseId, 10);
                                            }
                                        }
                                    });
                                }
                            }
                                break;
                            case 11: {
                                final VideoLookDetail videoLook=feedItem.videoLook;
                                if (videoLook != null) {
                                    layout.setVisibility(View.VISIBLE);
                                    // The cover comes from the picUrl of the nested video object,
                                    // which must be non-null.
                                    ImageHelper.displayImage(videoLook.video.picUrl, image);
                                    imageSign.setVisibility(View.VISIBLE);
                                    imageSign.setImageResource(R.drawable.icon_personal_video);
                                    layout.setOnClickListener(new DebouncedClickListener() {
                                        @Override
                                        public void onDebouncedClick(View v) {
                                            if (listener != null) {
                                                listener.onItemClick(videoLook.videoLookId, 11);
                                            }
                                        }
                                    });
                                }
                            }
                                break;
                            case 12: {
                                final ReviewLookDetail reviewLook=feedItem.reviewLook;
                                if (reviewLook != null) {
                                    layout.setVisibility(View.VISIBLE);
                                    // Only the first media entry is used as the cover; with no
                                    // media, the image view keeps whatever it last showed.
                                    if(reviewLook.mediaList != null && reviewLook.mediaList.size() > 0){
                                        MediaItem mediaItem=reviewLook.mediaList.get(0);
                                        if (mediaItem != null) {
                                            ImageHelper.displayImage(mediaItem.picUrl, image);
                                        }
                                    }
                                    imageSign.setVisibility(View.VISIBLE);
                                    imageSign.setImageResource(R.drawable.ic_usercenter_reviewlook);
                                    layout.setOnClickListener(new DebouncedClickListener() {
                                        @Override
                                        public void onDebouncedClick(View v) {
                                            if (listener != null) {
                                                listener.onItemClick(reviewLook.reviewLookId, 12);
                                            }
                                        }
                                    });
                                }
                            }
                                break;
                            // Unknown feed types leave the cell as the hiding step left it, which
                            // is invisible on a recycled row.
                            default:
                                break;
                            }
                        }
                    }
                }
            } else{
                // The placeholder is inflated fresh on every bind, and convertView is never reused
                // here.
                PostViewHolder holder=new PostViewHolder();
                convertView = inflater.inflate(R.layout.item_other_center_list_nothing, null);
                holder.emptyImage=(ImageView)convertView.findViewById(R.id.item_other_center_list_nothing_img);
                holder.emptyText=(TextView)convertView.findViewById(R.id.item_other_center_list_nothing_text);
                convertView.setTag(holder);
                holder.emptyImage.setImageResource(R.drawable.icon_emptystate_camera);
                // Page type 4 and the other page types show different empty-state texts under the
                // same camera icon.
                if (pageType == 4) {
                    holder.emptyText.setText("发布图文、视频和步骤\n与好玩的妈妈们分享你的养娃时光");
                } else{
                    holder.emptyText.setText("这位小糖豆什么都没发过");
                }
            }
        }
        return convertView;
    }

    /**
     * One holder class serves the header, post-row and placeholder layouts. getView tells a post
     * row apart by a non-null layouts field.
     */
    class PostViewHolder {
        LinearLayout headerLayout;
        TextView headerTitle;
        ImageView headerImage;
        
        RelativeLayout layout1,layout2,layout3;
        ImageView image1,image2,image3;
        ImageView sign1,sign2,sign3;
        List<RelativeLayout> layouts;
        List<ImageView> images,signs;
        ImageView emptyImage;
        TextView emptyText;
    }
    
    /**
     * Handlers read the field when clicked, so calling this after binding also affects views
     * already on screen.
     */
    public void setListener(PostListener listener) {
        this.listener = listener;
    }

    /**
     * postId is the id of the clicked detail, and postType is its feedType, from 9 to 12.
     */
    public interface PostListener{
        void onHeaderClick();
        void onItemClick(String postId, int postType);
    }
    
    /**
     * Finds the first item whose detail id for its feed type equals deleteId, removes it from
     * items, regroups rows and refreshes the list. Null items, null details and null ids are
     * skipped, and nothing happens when items is empty or no id matches.
     */
    public void removeItem(String deleteId){
        if(items != null && items.size() > 0){
            // Removing from items inside this for-each loop works only because each match returns
            // at once; continuing the loop after a removal would make the iterator throw
            // ConcurrentModificationException.
            for (FeedItem item : items) {
                if (item == null) {
                    continue;
                }
                switch (item.feedType) {
                case 9:{
                    MultiLookDetail multiLook=item.multiLook;
                    if (multiLook != null && multiLook.multiLookId != null && multiLook.multiLookId.equals(deleteId)) {
                        items.remove(item);
                        // Regrouping is needed because rows is built separately from items;
                        // without it, the grid would keep showing the removed post.
                        updateItems(items, pageType);
                        PostFeedAdapter.this.notifyDataSetChanged();
                        return;
                    }
                }
                    break;
                case 10:{
                    CourseDetail course=item.course;
                    if (course != null && course.courseId != null && course.courseId.equals(deleteId)) {
                        items.remove(item);
                        updateItems(items, pageType);
                        PostFeedAdapter.this.notifyDataSetChanged();
                        return;
                    }
                }
                    break;
                case 11:{
                    VideoLookDetail videoLook=item.videoLook;
                    if (videoLook != null && videoLook.videoLookId != null && videoLook.videoLookId.equals(deleteId)) {
                        items.remove(item);
                        updateItems(items, pageType);
                        PostFeedAdapter.this.notifyDataSetChanged();
                        return;
                    }
                }
                    break;
                case 12:{
                    ReviewLookDetail reviewLook=item.reviewLook;
                    if (reviewLook != null && reviewLook.reviewLookId != null && reviewLook.reviewLookId.equals(deleteId)) {
                        items.remove(item);
                        updateItems(items, pageType);
                        PostFeedAdapter.this.notifyDataSetChanged();
                        return;
                    }
                }
                    break;
                default:
                    break;
                }
            }
        }
    }
}
