/*
 * Binds feed entries, each holding an item box, to list rows that each host one BBTItemBoxView.
 * getView fills that view with its entry and installs a fresh ItemBoxListener, which forwards each
 * view callback to the adapter's FeedItemListener and adds the row position to the callbacks that
 * carry one. addComment and removeComment edit the comment list and comment count of the entry at
 * a given position in place, so the next bind shows the change. Only removeComment calls
 * notifyDataSetChanged itself, and setFeedItems swaps the list without requesting a redraw.
 */
package com.baozi.bangbangtang.homepage;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.model.ItemBoxDetail;
import com.baozi.bangbangtang.model.basic.Comment;
import com.baozi.bangbangtang.model.basic.FeedItem;
import com.baozi.bangbangtang.model.basic.Item;
import com.baozi.bangbangtang.model.basic.Pic;
import com.baozi.bangbangtang.model.basic.TextStruct;
import com.baozi.bangbangtang.model.basic.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Item Box数据适配器
 */
public class FeedItemAdapter extends BaseAdapter {

    /**
     * Held by reference from the caller; the comment methods change its entries directly.
     */
    private List<FeedItem> feedItems;
    private LayoutInflater inflater;
    /**
     * Set once in the constructor; each forwarding callback checks it for null.
     */
    private FeedItemListener listener;
    /**
     * Holds at most three comments of the item most recently bound in getView. addComment works
     * on the comments of the item at its own position.
     */
    private List<Comment> comments;

    public FeedItemAdapter(Context context, List<FeedItem> feedItems, FeedItemListener listener) {
        this.feedItems = feedItems;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    /**
     * Does not call notifyDataSetChanged, so the caller has to trigger the refresh.
     */
    public void setFeedItems(List<FeedItem> feedItems) {
        this.feedItems = feedItems;
    }

    @Override
    public int getCount() {
        return (null != this.feedItems && this.feedItems.size() > 0 ? this.feedItems.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        // Returns null only when the list is null; an out-of-range position throws from List.get.
        return null != feedItems ? feedItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The entry and its itemBox are dereferenced without a check, so both must be non-null for
        // every bound position.
        final FeedItem item = (FeedItem)getItem(position);
        List<Comment> comments2 = item.itemBox.commentList;

        // Stores at most the first three comments in the comments field. With more than three it
        // stores a copy of the first three, with one to three it stores the entry's own list, and
        // otherwise it stores a new empty list.
        if (comments2 != null && comments2.size() > 0) {
            if (comments2.size() > 3) {
                comments = new ArrayList<Comment>();
                for (int index=0; index<3; index++) {
                    Comment comment = comments2.get(index);
                    comments.add(comment);
                }
            } else {
                comments = comments2;
            }
        } else {
            comments = new ArrayList<Comment>();
        }

        FeedViewHolder holder;
        if (null == convertView) {
            convertView = this.inflater.inflate(R.layout.item_item_box, null);
            holder = new FeedViewHolder();
            holder.itemBoxView = (BBTItemBoxView) convertView.findViewById(R.id.bbt_item_box_view);
            convertView.setTag(holder);
        } else {
            holder = (FeedViewHolder) convertView.getTag();
            // A recycled view is given null data before the new entry, so it passes through an
            // empty state between entries.
            holder.itemBoxView.setData(null);
        }
        holder.itemBoxView.setData(item);
        // A new listener is set on every bind, so position and item in the callbacks always refer
        // to the entry this view currently shows, not the one it showed before being recycled.
        holder.itemBoxView.setListener(new BBTItemBoxView.ItemBoxListener() {
            @Override
            public void onUserClick(User user) {
                if (null != listener) listener.onUserClick(user);
            }
            @Override
            public void onPicClick(Pic pic) {
                if (null != listener) listener.onPicClick(pic);
            }
            @Override
            public void onTagClick(TextStruct textStruct) {
                if (null != listener) listener.onTextClick(textStruct);
            }
            @Override
            public void onItemClick(Item item) {
                if (null != listener) listener.onItemClick(item);
            }
            @Override
            public void onBoxImagesReady(ItemBoxDetail itemBox, Map<Integer, Bitmap> images) {
                if (null != listener) listener.onItemImagesClick(itemBox, images);
            }
            @Override
            public void onFollowClick(String userId) {
                if (null != listener) {
                    listener.onTagClick(userId, position);
                }
            }

            @Override
            public void onCommentsClick(ItemBoxDetail itemBoxDetail) {
                if (null != listener) listener.onItemBoxShare(itemBoxDetail, position);
            }

            @Override
            public void onLikeClick(String text, int end) {
                if (null != listener) {
                    listener.onTagRangeClick(text, position, end);
                }
            }

            @Override
            public void onTextLongClick(String txt) {
                if (null != listener) listener.onLinkClick(txt);
            }

            @Override
            public void onUserAvatarClick(User user) {
                if (null != listener) listener.onUserLongClick(user);
            }

            @Override
            public void onPicLongClick(Pic pic) {
                if (null != listener) listener.onPicLongClick(pic);
            }

            @Override
            public void onBoxLongClick(ItemBoxDetail itemBox) {
                if (null != listener) listener.onItemBoxLongClick(itemBox, position);
            }

            @Override
            public void onCommentClick(User user, Comment comment) {
                // Passes along the item box of the entry captured at bind time, together with the
                // row position.
                if (null != listener) listener.onItemBoxCommentClick(user, comment, item.itemBox, position);
            }

            @Override
            public void onBoxClick(ItemBoxDetail itemBox) {
                if (null != listener) listener.onItemBoxClick(itemBox, position);
            }
        });

        return convertView;
    }

    /**
     * Prepends a comment to the entry at position, keeps at most three cached comments, and raises
     * commentNum by one. It works on a copy of up to the first three existing comments. With fewer
     * than three, the new comment is simply inserted first; with three, the third is dropped
     * first. For existing [a, b, c, d, e] the copy is [a, b, c], then [a, b], then [new, a, b].
     * Out-of-range positions are ignored. The list is replaced rather than edited, and no redraw
     * is requested here.
     */
    public void addComment(Comment comment, int position)
    {
    	if (position >= 0 && position < feedItems.size()) {
    		List<Comment> current = feedItems.get(position).itemBox.commentList;
    		List<Comment> comments = new ArrayList<Comment>();
    		if (current != null) {
    			comments.addAll(current.subList(0, Math.min(3, current.size())));
    		}
    		if (comments.size() >= 0 && comments.size() < 3) {
        		comments.add(0, comment);
        		
        		// Update the cached data
        		feedItems.get(position).itemBox.commentList = comments;
        		feedItems.get(position).itemBox.commentNum = feedItems.get(position).itemBox.commentNum + 1;


        	} else if (comments.size() >= 3) {
        		// Dropping the last of the three kept comments makes room, so the list stays at
        		// three.
        		comments.remove(2);
        		comments.add(0, comment);
        		
        		// Update the cached data
        		feedItems.get(position).itemBox.commentList = comments;
        		feedItems.get(position).itemBox.commentNum = feedItems.get(position).itemBox.commentNum + 1;
        	}
    	}
    }

    /**
     * Removes the comment from the entry's cached list, matching by Comment equality. It lowers
     * commentNum only while it is above zero, so the count never goes negative, then asks for a
     * redraw. Nothing changes when the list, the entry, its item box or its comment list is null
     * or empty.
     */
    public void removeComment(Comment comment,int position){
        if(null != feedItems && feedItems.size() > 0){
            FeedItem feedItem = (FeedItem)getItem(position);
            if(null != feedItem){
                if(null != feedItem.itemBox){
                    ItemBoxDetail itemBoxDetail = feedItem.itemBox;
                    if(null != itemBoxDetail && null != itemBoxDetail.commentList && itemBoxDetail.commentList.size() > 0){
                        itemBoxDetail.commentList.remove(comment);
                        if(itemBoxDetail.commentNum > 0){
                            itemBoxDetail.commentNum--;
                        }
                        notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Holds the single item-box view so recycled rows skip the lookup.
     */
    class FeedViewHolder {
        BBTItemBoxView itemBoxView;
    }

    /**
     * Receives the forwarded item-box events; each callback with a position parameter gets the
     * adapter row position.
     */
    public static abstract class FeedItemListener {
        public abstract void onPicClick(Pic pic);
        public abstract void onTextClick(TextStruct tag);
        public abstract void onItemBoxClick(ItemBoxDetail itemBox, int position);
        public abstract void onItemBoxLongClick(ItemBoxDetail itemBox, int position);
        public abstract void onItemBoxCommentClick(User user, Comment comment, ItemBoxDetail itemBoxDetail, int position);
        public abstract void onItemClick(Item item);
        public abstract void onUserClick(User user);
        public abstract void onItemImagesClick(ItemBoxDetail itemBox, Map<Integer, Bitmap> images);
        public abstract void onTagClick(String txt, int position);
        public abstract void onTagRangeClick(String txt, int position, int end);
        public abstract void onLinkClick(String txt);
        public abstract void onItemBoxShare(ItemBoxDetail itemBoxDetail, int position);
        public abstract void onUserLongClick(User user);
        public abstract void onPicLongClick(Pic pic);
    }
}
