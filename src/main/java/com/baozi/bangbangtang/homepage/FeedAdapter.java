/*
 * Binds a list of feed entries to a ListView in two row styles and passes every tap inside a row
 * to one ActionListener. Each entry's feedType picks the style: 8 gives a double row built in
 * code, while 6, unknown types and null entries give an inflated single row. Single rows also
 * record their list position for each holder. That lets the ItemsProvider caller ask getListItem
 * for the on-screen holder of a position, then start or stop its picture animation through
 * setActive and deactivate. addComment and removeComment edit the comment list and count of an
 * entry's itemRecommend in place.
 */
package com.baozi.bangbangtang.homepage;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.model.ItemRecommendDetail;
import com.baozi.bangbangtang.model.Video;
import com.baozi.bangbangtang.model.basic.Comment;
import com.baozi.bangbangtang.model.basic.FeedItem;
import com.baozi.bangbangtang.model.basic.Item;
import com.baozi.bangbangtang.model.basic.Pic;
import com.baozi.bangbangtang.model.basic.TextStruct;
import com.baozi.bangbangtang.model.basic.User;
import com.waynell.videolist.visibility.items.ListItem;
import com.waynell.videolist.visibility.scroll.ItemsProvider;

import java.util.ArrayList;
import java.util.List;

public class FeedAdapter extends BaseAdapter implements ItemsProvider {

    /**
     * Every row callback is dropped while this is null, and holder positions are not recorded
     * either.
     */
    private ActionListener listener;
    private Context context;
    /**
     * The caller's list is held by reference, so the comment edits below change the caller's
     * FeedItem objects.
     */
    private List<FeedItem> feedItems = new ArrayList<FeedItem>();
    private LayoutInflater inflater;
    private List<Comment> comments;
    /**
     * Feed types in view-type order: index 0 is feedType 6 and index 1 is feedType 8, so
     * getViewTypeCount is 2.
     */
    private List<Integer> viewTypes = new ArrayList<Integer>();
    private final int singleType = 6;
    private final int doubleType = 8;

    /**
     * Maps each single-row holder to the list position it was last bound at. Rebinding a recycled
     * holder overwrites its entry, so the map never grows past the number of single-row holders
     * created.
     */
    private ArrayMap<RecommendHolder, Integer> holderPositions = new ArrayMap<RecommendHolder, Integer>();

    public FeedAdapter(Context context, List<FeedItem> feedItems, ActionListener listener) {
        int singleFeedType = 6;
        viewTypes.add(singleFeedType);
        int doubleFeedType = 8;
        viewTypes.add(doubleFeedType);
        this.context = context;
        // The list is stored as given. A null list gives a count of zero.
        this.feedItems = feedItems;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Only the reference is swapped; the list is not notified, so the rows redraw only after a
     * notifyDataSetChanged.
     */
    public void setFeedItems(List<FeedItem> feedItems) {
        this.feedItems = feedItems;
    }

    /**
     * Receives every row event, and the adapter adds the row position where the method takes one.
     * getListView supplies the ListView whose header count offsets stored positions and whose
     * visible children getListItem scans.
     */
    public abstract static class ActionListener {
        public abstract void onImagesClick(List<String> imageUrls, int index);

        public abstract void onDetailImagesClick(ItemRecommendDetail detail, List<Bitmap> bitmaps, String itemName);

        public abstract void onPicClick(Pic pic);

        public abstract void onItemClick(Item item);

        public abstract void onDetailClick(ItemRecommendDetail detail);

        public abstract void onTagClick(String tag, int position);

        public abstract void onTagClickAt(String tag, int position, int index);

        public abstract void onLinkClick(String tag);

        public abstract void onImageClick(ImageView imageView, String itemName, int position, int index);

        public abstract void onDetailClickAt(ItemRecommendDetail detail, int position);

        public abstract void onTextClick(TextStruct textStruct);

        public abstract void onUserClick(User user);

        public abstract void onCommentClick(User replyUser, Comment replyComment, ItemRecommendDetail parent, int position);

        public abstract void onDetailLongClick(ItemRecommendDetail detail, int position);

        public abstract void onUserLongClick(User user);

        public abstract void onPicLongClick(Pic pic);

        public abstract void onVideoClick(Video video);

        public abstract void onVideoPlay(Video video, boolean play);

        public abstract void onExpandChanged(boolean longPress);

        public abstract void onRefresh();

        public abstract void onMoreClick();

        public abstract ListView getListView();
    }

    @Override
    public int getCount() {
        // A null list counts as empty. The other methods index the list directly.
        return feedItems != null ? feedItems.size() : 0;
    }

    @Override
    public int getViewTypeCount() {
        return viewTypes.size();
    }

    @Override
    public int getItemViewType(int position) {
        FeedItem item = feedItems.get(position);
        // A null entry falls back to view type 0, the single row.
        return item != null ? toViewType(item.feedType) : 0;
    }

    /**
     * Maps a feedType to its index in viewTypes. For example 6 gives 0 and 8 gives 1, while an
     * unlisted type such as 7 gives -1 from indexOf and so falls back to 0.
     */
    private int toViewType(int feedType) {
        int index = viewTypes.indexOf(feedType);
        return index >= 0 && index < getViewTypeCount() ? index : 0;
    }

    @Override
    public Object getItem(int position) {
        return feedItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;

        int viewType = getItemViewType(position);
        final RecommendHolder holder;
        final FeedItem feedItem = (FeedItem) getItem(position);
        // toViewType(8) is 1, so only feedType 8 reaches the double branch.
        if (viewType == toViewType(doubleType)) {

            LinearLayout layout;
            if (convertView == null) {
                // Double rows are built in code: a full-width LinearLayout that wraps one
                // BBTItemRecommendDoubleView filling its width.
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                view = new LinearLayout(context);
                layout = (LinearLayout) view;
                layout.setLayoutParams(layoutParams);
                holder = new RecommendHolder();
                holder.doubleView = new BBTItemRecommendDoubleView(context);
                ViewGroup.LayoutParams childParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                holder.doubleView.setLayoutParams(childParams);
                layout.addView(holder.doubleView);
                view.setTag(holder);
            } else {
                // ListView hands back only views of the same view type here, so the tag is a
                // RecommendHolder with doubleView set.
                view = convertView;
                holder = (RecommendHolder) view.getTag();
            }

            if (holder.doubleView != null) {
                holder.doubleView.setData(feedItem);
                // A new listener is set on every bind, so the position captured for the callbacks
                // matches the row this recycled view now shows.
                holder.doubleView.setOnClickItemRecommendListener(new BBTItemRecommendDoubleView.RecommendItemClickListener() {
                    @Override
                    public void onItemClicked(Item item) {
                        if (listener != null) {
                            listener.onItemClick(item);
                        }
                    }

                    @Override
                    public void onLikeClicked(String itemName, int length) {
                        if (listener != null) {
                            // The double view's like callback is forwarded as onTagClickAt, with
                            // the row position added.
                            listener.onTagClickAt(itemName, position, length);
                        }
                    }

                    @Override
                    public void onDetailClicked(ItemRecommendDetail detail) {
                        if (listener != null) {
                            listener.onDetailClick(detail);
                        }
                    }

                    @Override
                    public void onPicsClicked(List<String> imageUrls, int index) {
                        if (listener != null) {
                            listener.onImagesClick(imageUrls, index);
                        }
                    }

                    @Override
                    public void onImageClicked(ItemRecommendDetail detail, List<Bitmap> bitmaps, String itemName) {
                        if (listener != null) {
                            listener.onDetailImagesClick(detail, bitmaps, itemName);
                        }
                    }

                    @Override
                    public void onUserClicked(User user) {
                        if (listener != null) {
                            listener.onUserClick(user);
                        }
                    }
                });
            }
        } else {
            if (convertView == null) {
                // Single rows come from the item_item_recommend layout. Their holder keeps only
                // recommendView, so doubleView stays null and the double-only code skips them.
                view = inflater.inflate(R.layout.item_item_recommend, null);
                holder = new RecommendHolder();
                holder.recommendView = (BBTItemRecommendView) view.findViewById(R.id.bbt_item_recommend_view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (RecommendHolder) view.getTag();
            }

            if (listener != null) {
                ListView listView = listener.getListView();
                if (listView != null) {
                    // The header count is added so the stored value counts rows the way the
                    // ListView does. For example, with one header view, feed row 0 is stored as 1,
                    // and getListItem compares against this value.
                    holderPositions.put(holder, listView.getHeaderViewsCount() + position);
                }
            }

            // comments holds at most the first three comments of the single row bound last. Longer
            // lists are copied into a new list; shorter ones are the model's own list.
            if (feedItem != null && feedItem.itemRecommend != null) {

                if (null != feedItem.itemRecommend.commentList && feedItem.itemRecommend.commentList.size() > 0) {
                    if (feedItem.itemRecommend.commentList.size() > 3) {
                        comments = new ArrayList<Comment>();
                        for (int i = 0; i < 3; i++) {
                            Comment comment = feedItem.itemRecommend.commentList.get(i);
                            comments.add(comment);
                        }
                    } else {
                        comments = feedItem.itemRecommend.commentList;
                    }
                } else {
                    comments = new ArrayList<Comment>();
                }

            }

            if (holder.recommendView != null) {

                holder.recommendView.setData(feedItem);
                // The listener is replaced on every bind so that position and feedItem refer to
                // the entry now shown. Several view callbacks are forwarded under different
                // listener names, as the lines below show.
                holder.recommendView.setListener(new BBTItemRecommendView.ItemRecommendListener() {
                    @Override
                    public void onPicUrlsClick(List<String> imageUrls, int index) {
                        if (listener != null) {
                            listener.onImagesClick(imageUrls, index);
                        }
                    }

                    @Override
                    public void onLikeClick(ImageView imageView, String itemName, int length) {
                        if (listener != null) {
                            // The like callback becomes onImageClick, which carries the tapped
                            // ImageView and the row position.
                            listener.onImageClick(imageView, itemName, position, length);
                        }
                    }

                    @Override
                    public void onTextClick(String description) {
                        if (listener != null) {
                            listener.onTagClick(description, position);
                        }
                    }

                    @Override
                    public void onItemClick(Item item) {
                        if (listener != null) {
                            listener.onItemClick(item);
                        }
                    }

                    @Override
                    public void onCommentClick() {
                        if (listener != null) {
                            // The view's comment tap is forwarded as onMoreClick.
                            listener.onMoreClick();
                        }
                    }

                    @Override
                    public void onItemNumClick() {
                        if (listener != null) {
                            // The view's item-count tap is forwarded as onRefresh.
                            listener.onRefresh();
                        }
                    }

                    @Override
                    public void onCommentReplyClick(User replyUser, Comment replyComment) {
                        if (listener != null) {
                            // The reply carries the entry's whole itemRecommend as the parent,
                            // plus the row position, so the listener can call addComment for that
                            // row.
                            listener.onCommentClick(replyUser, replyComment, feedItem.itemRecommend, position);
                        }
                    }

                    @Override
                    public void onPicSelected(Pic pic) {
                        if (listener != null) {
                            listener.onPicClick(pic);
                        }
                    }

                    @Override
                    public void onCommentAreaClick(ItemRecommendDetail detail) {
                        if (listener != null) {
                            listener.onDetailClickAt(detail, position);
                        }
                    }

                    @Override
                    public void onPicLongClick(Pic pic) {
                        if (listener != null) {
                            listener.onPicLongClick(pic);
                        }
                    }

                    @Override
                    public void onAvatarClick(User user) {
                        if (listener != null) {
                            listener.onUserClick(user);
                        }
                    }

                    @Override
                    public void onPicListClick(ItemRecommendDetail detail, List<Bitmap> bitmaps, String itemName) {
                        if (listener != null) {
                            listener.onDetailImagesClick(detail, bitmaps, itemName);
                        }
                    }

                    @Override
                    public void onReplyUser(User user) {
                        if (listener != null) {
                            // onReplyUser is forwarded as a long click on the user.
                            listener.onUserLongClick(user);
                        }
                    }

                    @Override
                    public void onDescribeLongPress(String url) {
                        if (listener != null) {
                            listener.onLinkClick(url);
                        }
                    }

                    @Override
                    public void onTagClick(TextStruct textStruct) {
                        if (listener != null) {
                            listener.onTextClick(textStruct);
                        }
                    }

                    @Override
                    public void onCommentAction(ItemRecommendDetail detail) {
                        if (listener != null) {
                            listener.onDetailLongClick(detail, position);
                        }
                    }

                    @Override
                    public void onVideoStateChanged(Video video, boolean error) {
                        if (listener != null) {
                            // The second argument is named error on the view side and play on the
                            // listener side, and it is passed through unchanged.
                            listener.onVideoPlay(video, error);
                        }
                    }

                    @Override
                    public void onVideoClick(Video video) {
                        if (listener != null) {
                            listener.onVideoClick(video);
                        }
                    }

                    @Override
                    public void onTouchScroll(boolean press) {
                        if (listener != null) {
                            // A press on the row's touch-scroll area is forwarded as
                            // onExpandChanged.
                            listener.onExpandChanged(press);
                        }
                    }
                });
            }
        }
        return view;
    }

    /**
     * Positions outside the feed are ignored. This works on the commented item's own comment list
     * (a new one when it has none). The new comment goes first and a list of three or more loses its third:
     * [a, b, c] plus d gives [d, a, b]. commentNum counts every addition.
     * The list view is not refreshed here.
     */
    public void addComment(Comment comment, int position) {
        if (position < 0 || position >= feedItems.size()) {
            return;
        }
        List<Comment> comments = feedItems.get(position).itemRecommend.commentList;
        if (comments == null) {
            comments = new ArrayList<Comment>();
        }

        // Lists shorter than three just get the new comment at the front. For example, [a] plus b
        // gives [b, a].
        if (comments.size() >= 0 && comments.size() < 3) {
            comments.add(0, comment);
            // The list is written back so that a list created just above becomes the entry's own
            // list.
            feedItems.get(position).itemRecommend.commentList = comments;
            feedItems.get(position).itemRecommend.commentNum += 1;
        } else if (comments.size() >= 3) {
            // Index 2 is removed before the insert, which keeps a list of exactly three at three
            // entries.
            comments.remove(2);
            comments.add(0, comment);
            feedItems.get(position).itemRecommend.commentList = comments;
            feedItems.get(position).itemRecommend.commentNum += 1;
        }
    }

    /**
     * Scans only the ListView's currently attached children. It returns the single-row holder
     * whose stored position equals itemPosition. It returns null when there is no listener or
     * list, when the row is off screen, or when the row is a double row.
     */
    @Override
    public ListItem getListItem(int itemPosition) {
        RecommendHolder holder;
        if (listener != null) {
            ListView listView = listener.getListView();
            if (listView != null) {
                int childCount = listView.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = listView.getChildAt(i);
                    if (child != null && child.getTag() instanceof RecommendHolder) {
                        holder = (RecommendHolder) child.getTag();
                        if (holder != null && holder.recommendView != null) {
                            // Two holders could not both match a position, because rebinding a
                            // holder overwrites its stored position.
                            if (holderPositions.size() > 0 && holderPositions.containsKey(holder) && holderPositions.get(holder) == itemPosition) {
                                return holder;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    public int listItemSize() {
        // Counts feed entries only, without header views, while getListItem is matched against
        // positions that include headers.
        return getCount();
    }

    /**
     * The whole list is notified afterwards, so the row redraws with the shorter comment list.
     */
    public void removeComment(Comment comment, int position) {
        if (feedItems != null && feedItems.size() > 0) {
            FeedItem itemObj = (FeedItem) getItem(position);
            if (itemObj != null && itemObj.itemRecommend != null) {
                ItemRecommendDetail detail = itemObj.itemRecommend;
                List<Comment> commentList = detail.commentList;
                if (commentList != null && commentList.size() > 0) {
                    // List.remove removes the first element equal to comment, and does nothing if
                    // there is none.
                    commentList.remove(comment);
                    // commentNum drops by one on each call that finds a non-empty list, whether or
                    // not the comment was found, and it never goes below zero.
                    if (detail.commentNum > 0) {
                        detail.commentNum--;
                    }
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Serves as both the view holder of every row and the ListItem handed out by getListItem. Only
     * single rows, which have recommendView, react to activation.
     */
    class RecommendHolder implements ListItem {
        BBTItemRecommendView recommendView;
        BBTItemRecommendDoubleView doubleView;

        @Override
        public void setActive(View view, int position) {

            if (recommendView != null) {
                // The picture animation starts when the row is made active; a double row's holder
                // ignores this.
                recommendView.playPicAnimation(view, position);
            }

        }

        @Override
        public void deactivate(View view, int position) {

            if (recommendView != null) {
                recommendView.stopPicAnimation(view, position);
            }

        }
    }
}
