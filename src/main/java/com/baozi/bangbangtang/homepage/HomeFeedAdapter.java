/*
 * Binds a list of feed items to a single reusable row layout that holds four row views, and shows
 * only the one matching each item's feedType. getView hands each item to that view and installs a
 * fresh callback object that forwards the view's events to one FeedEventListener, adding the row
 * position where the listener needs it. For recommend rows it also records which holder shows
 * which list position in holderPositions, so getListItem can later find the on-screen holder for a
 * position and the scroll-visibility code can start or stop its picture animation. addComment and
 * removeComment edit the preview comments and counts stored on the feed items.
 */
package com.baozi.bangbangtang.homepage;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.model.ItemBoxDetail;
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
import java.util.Map;

/**
 * Adapter for the home feed list, showing one of four row views per feed item, chosen by the
 * item's feedType. It also implements the scroll-visibility interface through getListItem(int) and
 * listItemSize().
 */
public class HomeFeedAdapter extends BaseAdapter implements ItemsProvider {

    private Context context;
    private List<FeedItem> feedItems;
    /**
     * The four view-type constants share their numbers with the feedType values that select them
     * (1, 6, 7 and 8), so getViewType maps each feedType to the constant of the same value.
     */
    private final int viewTypePgc = 1;
    private final int viewTypeItemRecommend = 6;
    private final int viewTypeItemBox = 7;
    private final int viewTypeItemRecommendDouble = 8;
    private LayoutInflater inflater;
    /**
     * Receives every forwarded row event and supplies the ListView; each call site checks it for
     * null, so the adapter works without one, but then recommend rows are never registered in
     * holderPositions.
     */
    private FeedEventListener listener;
    private List<Integer> itemPositions;
    /**
     * Maps each holder bound as a recommend row to its list position counted with header views;
     * getView removes a holder's entry on recycle and adds it again only if the row is bound as a
     * recommend row.
     */
    private ArrayMap<FeedViewHolder, Integer> holderPositions;

    /**
     * Keeps the four row views found in one inflated row, stored as that row's tag; it serves as
     * the ListItem that getListItem returns to the visibility code.
     */
    class FeedViewHolder implements ListItem {

        BBTPgcView pgcView;
        BBTItemRecommendView itemRecommendView;
        BBTItemBoxView itemBoxView;
        BBTItemRecommendDoubleView itemRecommendDoubleView;

        /**
         * Only the recommend view reacts to activation; for the other row types these calls do
         * nothing visible because that view is hidden.
         */
        @Override
        public void setActive(View view, int position) {
            if (itemRecommendView != null) {
                itemRecommendView.playPicAnimation(view, position);
            }
        }

        /**
         * Counterpart of setActive(View, int): stops the recommend view's picture animation.
         */
        @Override
        public void deactivate(View view, int position) {
            if (itemRecommendView != null) {
                itemRecommendView.stopPicAnimation(view, position);
            }
        }
    }

    /**
     * The item list is kept by reference, so changes made by the caller to that list show after
     * the next notifyDataSetChanged.
     */
    public HomeFeedAdapter(Context context, List<FeedItem> feedItems, FeedEventListener listener) {
        itemPositions = new ArrayList();
        holderPositions = new ArrayMap<>();
        this.context = context;
        this.feedItems = feedItems;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Only swaps the list reference; no redraw is requested here, so the caller has to call
     * notifyDataSetChanged.
     */
    public void setFeedItems(List<FeedItem> feedItems) {
        this.feedItems = feedItems;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView asks for no rows.
        return feedItems != null ? feedItems.size() : 0;
    }

    /**
     * Returns 0 for a null item or any feedType other than 1, 6, 7 or 8, and getView then takes
     * none of its binding branches.
     */
    public int getViewType(int position) {
        FeedItem item = feedItems.get(position);
        int type = 0;
        if (item != null) {
            if (item.feedType == 1) {
                type = viewTypePgc;
            } else if (item.feedType == 6) {
                type = viewTypeItemRecommend;
            } else if (item.feedType == 7) {
                type = viewTypeItemBox;
            } else if (item.feedType == 8) {
                type = viewTypeItemRecommendDouble;
            }
        }
        return type;
    }

    @Override
    public Object getItem(int position) {
        // Throws on an index outside the list, as List.get does; callers pass positions below
        // getCount.
        return this.feedItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View itemView, ViewGroup parent) {
        // getItemViewType is not overridden, so the ListView may pass back a row last used for any
        // type; that is why every branch sets the visibility of all four views.
        final int viewType = getViewType(position);
        FeedViewHolder holder;
        if (itemView == null) {
            // Inflated without a parent; the same layout always carries all four row views.
            itemView = inflater.inflate(R.layout.item_homepage, null);
            holder = new FeedViewHolder();
            holder.pgcView = (BBTPgcView)itemView.findViewById(R.id.bbt_home_page_pgc_view);
            holder.itemRecommendView = (BBTItemRecommendView)itemView.findViewById(R.id.bbt_home_page_itemrecommend_view);
            holder.itemBoxView = (BBTItemBoxView)itemView.findViewById(R.id.bbt_home_page_itembox_view);
            holder.itemRecommendDoubleView = (BBTItemRecommendDoubleView)itemView.findViewById(R.id.bbt_home_page_itemrecommend_double_view);;
            // The tag is how a recycled row gets its holder back and how getListItem finds holders
            // among the ListView's children.
            itemView.setTag(holder);
        } else {
            holder = (FeedViewHolder)itemView.getTag();
            // Drops the old position of this recycled holder first, so getListItem cannot match it
            // to a row it no longer shows; a recommend row puts it back below.
            holderPositions.remove(holder);
            // Clearing all four views before binding keeps the previous item's data out of a row
            // that now shows another type.
            holder.pgcView.setData(null);
            holder.itemRecommendView.setData(null);
            holder.itemRecommendDoubleView.setData(null);
            holder.itemBoxView.setData(null);
        }

        // The item is declared final so the callbacks below can read it, for example to pass its
        // itemRecommend or itemBox with a comment tap.
        final FeedItem feedItem = this.feedItems.get(position);
        if (feedItem != null) {
            if (viewType == viewTypePgc) {
                holder.pgcView.setVisibility(View.VISIBLE);
                holder.itemRecommendView.setVisibility(View.GONE);
                holder.itemRecommendDoubleView.setVisibility(View.GONE);
                holder.itemBoxView.setVisibility(View.GONE);
                holder.pgcView.setData(feedItem);
                // A new callback object is set on each bind so that it captures the current
                // position; the one from the row's earlier use is replaced.
                holder.pgcView.setListener(new BBTPgcView.PgcListener() {
                    @Override
                    public void onPgcUserClick(User user) {
                        if (listener != null) listener.onUserClick(user);
                    }

                    @Override
                    public void onPgcPicClick(Pic pic) {
                        if (listener != null) listener.onPicClick(pic);
                    }

                    @Override
                    public void onPgcPicLongClick(Pic pic) {
                        if (listener != null) listener.onPicLongClick(pic);
                    }

                    @Override
                    public void onBannerClick(String actId) {
                        // Each row type reports link taps with its own type string;
                        // "itemRecommend" and "itemBox", used by the other row types, are the same
                        // values that addComment and removeComment accept.
                        if (listener != null) listener.onFeedLinkClick("pgc", actId, position);
                    }

                    @Override
                    public void onItemIdClick(String tag) {

                    }

                    @Override
                    public void onBannerUriClick(String userId) {
                        if (listener != null) listener.onLinkClick(userId);
                    }

                    @Override
                    public void onTextLongPress(String text) {
                        if (listener != null) listener.onTextLongClick(text);
                    }

                    @Override
                    public void onTouchScroll(boolean isFavor) {
                        if (listener != null) listener.onToggleLongClick(isFavor);
                    }
                });
            } else {
                // Only this branch registers the holder in holderPositions, so getListItem can
                // find recommend rows and no other kind.
                if (viewType == viewTypeItemRecommend) {
                    holder.pgcView.setVisibility(View.GONE);
                    holder.itemRecommendView.setVisibility(View.VISIBLE);
                    holder.itemRecommendDoubleView.setVisibility(View.GONE);
                    holder.itemBoxView.setVisibility(View.GONE);
                    // Records the holder's position counted with the ListView's header views,
                    // which is the numbering getListItem(int) matches against. For example, with
                    // 1 header, feed item 4 is stored as 5. The map is keyed by holder identity,
                    // so a recycled holder overwrites its own entry.
                    if (listener != null) {
                        ListView listView = listener.getListView();
                        if (listView != null) {
                            holderPositions.put(holder, listView.getHeaderViewsCount() + position);
                        }
                    }
                    holder.itemRecommendView.setData(feedItem);
                    holder.itemRecommendView.setListener(new BBTItemRecommendView.ItemRecommendListener() {
                        @Override
                        public void onAvatarClick(User user) {
                            if (listener != null) listener.onUserClick(user);
                        }

                        @Override
                        public void onPicSelected(Pic pic) {
                            if (listener != null) listener.onPicClick(pic);
                        }

                        @Override
                        public void onPicLongClick(Pic pic) {
                            if (listener != null) listener.onPicLongClick(pic);
                        }

                        @Override
                        public void onTextClick(String tagId) {
                            if (listener != null) listener.onFeedLinkClick("itemRecommend", tagId, position);
                        }

                        @Override
                        public void onDescribeLongPress(String tagId) {
                            if (listener != null) listener.onCopyClick(tagId);
                        }

                        @Override
                        public void onPicListClick(ItemRecommendDetail itemRecommend, List<Bitmap> bitmaps, String path) {
                            if (listener != null) listener.onItemRecommendBitmapsLoaded(itemRecommend, bitmaps, path);
                        }

                        @Override
                        public void onTagClick(TextStruct textStruct) {
                            if (listener != null) listener.onTextClick(textStruct);
                        }

                        @Override
                        public void onCommentClick() {

                        }

                        @Override
                        public void onItemClick(Item item) {
                            // Recommend rows report item taps through onItemLongClick, while box
                            // rows use onItemClick further down.
                            if (listener != null) listener.onItemLongClick(item);
                        }

                        @Override
                        public void onPicUrlsClick(List<String> pics, int index) {
                            if (listener != null) listener.onImagesClick(pics, index);
                        }

                        @Override
                        public void onLikeClick(ImageView imageView, String url, int index) {
                            // The listener's third argument, named index, receives the row
                            // position here, and the view's own index goes in the fourth.
                            if (listener != null) listener.onImageClick(imageView, url, position, index);
                        }

                        @Override
                        public void onItemNumClick() {
                            if (listener != null) listener.onEmptyClick();
                        }

                        @Override
                        public void onCommentAreaClick(ItemRecommendDetail itemRecommendDetail) {
                            if (listener != null) listener.onItemRecommendPositionClick(itemRecommendDetail, position);
                        }

                        @Override
                        public void onReplyUser(User user) {
                            if (listener != null) listener.onUserLongClick(user);
                        }

                        @Override
                        public void onCommentAction(ItemRecommendDetail itemRecommendDetail) {
                            if (listener != null) listener.onItemRecommendLongClick(itemRecommendDetail, position);
                        }

                        @Override
                        public void onCommentReplyClick(User user, Comment comment) {
                            // Passes the recommend detail of the item this row was bound to, which
                            // the callback captured along with position.
                            if (listener != null) listener.onItemRecommendCommentClick(user, comment, feedItem.itemRecommend, position);
                        }

                        @Override
                        public void onTouchScroll(boolean isFavor) {
                            if (listener != null) listener.onToggleClick(isFavor);
                        }

                        @Override
                        public void onVideoStateChanged(Video video, boolean isSingleClick) {

                        }

                        @Override
                        public void onVideoClick(Video video) {
                            if (listener != null) listener.onVideoClick(video);
                        }
                    });
                } else if (viewType == viewTypeItemRecommendDouble) {
                    holder.pgcView.setVisibility(View.GONE);
                    holder.itemRecommendView.setVisibility(View.GONE);
                    holder.itemRecommendDoubleView.setVisibility(View.VISIBLE);
                    holder.itemBoxView.setVisibility(View.GONE);
                    holder.itemRecommendDoubleView.setData(feedItem);
                    holder.itemRecommendDoubleView.setOnClickItemRecommendListener(new BBTItemRecommendDoubleView.RecommendItemClickListener() {
                        @Override
                        public void onImageClicked(ItemRecommendDetail itemRecommend, List<Bitmap> bitmaps, String path) {
                            if (listener != null) listener.onItemRecommendBitmapsLoaded(itemRecommend, bitmaps, path);
                        }

                        @Override
                        public void onUserClicked(User user) {
                            if (listener != null) listener.onUserClick(user);
                        }

                        @Override
                        public void onLikeClicked(String tagId, int i){
                            // Reports the tag id, the row position and the view's second value, in
                            // that order.
                            if (listener != null) listener.onTagLongClick(tagId, position, i);
                        }

                        @Override
                        public void onItemClicked(Item item){
                            if (listener != null) listener.onItemLongClick(item);
                        }

                        @Override
                        public void onPicsClicked(List<String> pics, int index) {
                            if (listener != null) listener.onImagesClick(pics, index);
                        }

                        @Override
                        public void onDetailClicked(ItemRecommendDetail itemRecommendDetail) {
                            if (listener != null) listener.onItemRecommendClick(itemRecommendDetail);
                        }
                    });
                } else {
                    // Reached for type 7 only; type 0 falls past every branch, so nothing is bound
                    // for such a row.
                    if (viewType == viewTypeItemBox) {
                        holder.pgcView.setVisibility(View.GONE);
                        holder.itemRecommendView.setVisibility(View.GONE);
                        holder.itemRecommendDoubleView.setVisibility(View.GONE);
                        holder.itemBoxView.setVisibility(View.VISIBLE);
                        // The box view gets the whole feed item; the comment callback below passes
                        // its itemBox field on to the listener.
                        holder.itemBoxView.setData(feedItem);
                        holder.itemBoxView.setListener(new BBTItemBoxView.ItemBoxListener() {
                            @Override
                            public void onUserClick(User user) {
                                if (listener != null) listener.onUserClick(user);
                            }

                            @Override
                            public void onPicClick(Pic pic) {
                                if (listener != null) listener.onPicClick(pic);
                            }

                            @Override
                            public void onPicLongClick(Pic pic) {
                                if (listener != null) listener.onPicLongClick(pic);
                            }

                            @Override
                            public void onFollowClick(String id) {
                                if (listener != null) listener.onFeedLinkClick("itemBox", id, position);
                            }

                            @Override
                            public void onTextLongClick(String text) {
                                if (listener != null) listener.onCopyClick(text);
                            }

                            @Override
                            public void onBoxImagesReady(ItemBoxDetail itemBox, Map<Integer, Bitmap> picMaps) {
                                if (listener != null) listener.onItemBoxBitmapsLoaded(itemBox, picMaps);
                            }

                            @Override
                            public void onTagClick(TextStruct textStruct) {
                                if (listener != null) listener.onTextClick(textStruct);
                            }

                            @Override
                            public void onItemClick(Item item){
                                if (listener != null) listener.onItemClick(item);
                            }

                            @Override
                            public void onBoxClick(ItemBoxDetail box){
                                if (listener != null) listener.onItemBoxClick(box, position);
                            }

                            @Override
                            public void onLikeClick(String id, int index) {
                                if (listener != null) listener.onTagClick(id, position, index);
                            }

                            @Override
                            public void onBoxLongClick(ItemBoxDetail box){
                                if (listener != null) listener.onItemBoxLongClick(box, position);
                            }

                            @Override
                            public void onUserAvatarClick(User user){
                                if (listener != null) listener.onUserLongClick(user);
                            }

                            @Override
                            public void onCommentsClick(ItemBoxDetail itemBoxDetail) {
                                if (listener != null) listener.onItemBoxAction(itemBoxDetail, position);
                            }

                            @Override
                            public void onCommentClick(User user, Comment comment) {
                                if (listener != null) listener.onItemBoxCommentClick(user, comment, feedItem.itemBox, position);
                            }


                        });
                    }
                }
            }
        }

        // The same row view is returned whether it was inflated or recycled; its tag still holds
        // the holder.
        return itemView;
    }

    /**
     * Keeps at most three preview comments, newest first, and raises commentNum by one; it
     * requests no redraw, unlike removeComment. Positions outside the list are ignored, and type
     * must not be null because equals is called on it.
     */
    public void addComment(Comment comment, int position, String type) {
        if (position < 0 || position >= feedItems.size()) return;
        FeedItem feedItem = feedItems.get(position);
        if (feedItem != null) {
            if (type.equals("itemBox")) {
                List<Comment> comments;
                if (feedItem.itemBox != null && feedItem.itemBox.commentList != null) {
                    comments = feedItem.itemBox.commentList;
                } else {
                    comments = new ArrayList<>();
                }
                // A full preview drops its third entry before the new one goes to the front, so
                // [a, b, c] becomes [new, a, b] and still holds three.
                if (comments.size() >= 3) {
                    comments.remove(2);
                    comments.add(0, comment);
                    feedItem.itemBox.commentList = comments;
                    feedItem.itemBox.commentNum += 1;
                } else if (comments.size() >= 0 && comments.size() < 3) {
                    comments.add(0, comment);
                    feedItem.itemBox.commentList = comments;
                    feedItem.itemBox.commentNum += 1;
                }
            } else if (type.equals("itemRecommend")) {
                List<Comment> comments;
                if (feedItem.itemRecommend != null && feedItem.itemRecommend.commentList != null) {
                    comments = feedItem.itemRecommend.commentList;
                } else {
                    comments = new ArrayList<>();
                }
                // Same three-entry rule as for boxes, applied to the recommend detail's list and
                // count.
                if (comments.size() >= 3) {
                    comments.remove(2);
                    comments.add(0, comment);
                    feedItem.itemRecommend.commentList = comments;
                    feedItem.itemRecommend.commentNum += 1;
                } else if (comments.size() >= 0 && comments.size() < 3) {
                    comments.add(0, comment);
                    feedItem.itemRecommend.commentList = comments;
                    feedItem.itemRecommend.commentNum += 1;
                }
            }
        }
    }

    /**
     * Removes the comment from the item's preview list by equality and lowers the stored count,
     * then redraws the list; nothing changes when the position is out of range, the detail is
     * missing or its list is empty.
     */
    public void removeComment(Comment comment, int position, String type) {
        if (position < 0 || position >= feedItems.size()) return;
        FeedItem feedItem = feedItems.get(position);
        if (feedItem != null) {
            if (type.equals("itemBox")) {
                ItemBoxDetail itemBox = feedItem.itemBox;
                if (itemBox != null && itemBox.commentList != null && itemBox.commentList.size() > 0) {
                    itemBox.commentList.remove(comment);
                    // The guard keeps a count of zero from being lowered.
                    if (itemBox.commentNum != 0)
                        itemBox.commentNum -= 1;
                    notifyDataSetChanged();
                }
            } else if (type.equals("itemRecommend")) {
                ItemRecommendDetail itemRecommend = feedItem.itemRecommend;
                if (itemRecommend != null && itemRecommend.commentList != null && itemRecommend.commentList.size() > 0) {
                    itemRecommend.commentList.remove(comment);
                    if (itemRecommend.commentNum > 0)
                        itemRecommend.commentNum -= 1;
                    // Redrawing rebinds every visible row, so the shorter list and the lower count
                    // both appear.
                    notifyDataSetChanged();
                }
            }
        }
    }

    // Finds the visible holder whose recommend view was registered for the given list position
    @Override
    public ListItem getListItem(int position) {
        // Without a listener or a ListView there are no children to scan, so null is returned.
        if (null != listener) {
            ListView listView = listener.getListView();
            if (listView != null) {
                // Only attached child rows are checked, so a position that is off screen, or that
                // shows a non-recommend row, gives null.
                for (int i = 0, len = listView.getChildCount(); i < len; i++) {
                    View child = listView.getChildAt(i);
                    if (child != null && (child.getTag() instanceof FeedViewHolder)) {
                        FeedViewHolder holder = (FeedViewHolder)child.getTag();
                        // containsKey is checked before get because get returns null for a missing
                        // holder, and unboxing that null into an int would throw.
                        if (holder != null && holder.itemRecommendView != null && holderPositions.size() > 0 && holderPositions.containsKey(holder)) {
                            int pos =  holderPositions.get(holder);
                            if (pos == position) {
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
        // The count of feed items only; header views, which the positions passed to getListItem
        // include, are not added.
        return getCount();
    }

    /**
     * Every callback is abstract, so each subclass must implement them all, even those the adapter
     * never calls.
     */
    public static abstract class FeedEventListener {
        public abstract void onItemBoxClick(ItemBoxDetail itemBox, int position);

        public abstract void onFeedLinkClick(String type, String id, int position);

        public abstract void onItemClick(Item item);

        /**
         * The call site passes the row position as index and the image's index within the row as
         * cellIndex.
         */
        public abstract void onImageClick(ImageView imageView, String url, int index, int cellIndex);

        public abstract void onImagesClick(List<String> pics, int index);

        public abstract void onItemRecommendPositionClick(ItemRecommendDetail itemRecommend, int position);

        public abstract void onEmptyClick();

        public abstract void onPicClick(Pic pic);

        public abstract void onUserClick(User user);

        public abstract void onTextClick(TextStruct textStruct);

        public abstract void onPicLongClick(Pic item);

        public abstract void onToggleLongClick(boolean isFavor);

        public abstract void onUserLongClick(User user);

        public abstract void onTextLongClick(String text);

        public abstract void onLinkClick(String url);

        /**
         * Used both to compute the header offset when binding recommend rows and to scan visible
         * rows in getListItem(int). If it returns null, neither happens.
         */
        public abstract ListView getListView();

        public abstract void onItemLongClick(Item item);

        public abstract void onToggleClick(boolean isFavor);

        public abstract void onTagLongClick(String text, int index, int lineNum);

        public abstract void onTagClick(String id, int index, int cellIndex);

        public abstract void onItemBoxBitmapsLoaded(ItemBoxDetail itemBox, Map<Integer, Bitmap> bitmaps);

        public abstract void onItemBoxAction(ItemBoxDetail itemBox, int position);

        public abstract void onCopyClick(String text);

        public abstract void onItemRecommendLongClick(ItemRecommendDetail itemRecommend,  int position);

        public abstract void onItemBoxCommentClick(User user, Comment comment, ItemBoxDetail itemBox, int position);

        public abstract void onItemBoxLongClick(ItemBoxDetail itemBoxDetail,  int position);

        public abstract void onItemRecommendCommentClick(User user, Comment comment, ItemRecommendDetail itemRecommendDetail, int position);

        public abstract void onItemRecommendBitmapsLoaded(ItemRecommendDetail itemRecommend, List<Bitmap> bitmaps, String path);

        public abstract void onVideoClick(Video video);

        public abstract void onItemRecommendClick(ItemRecommendDetail itemRecommend);

    }
}
