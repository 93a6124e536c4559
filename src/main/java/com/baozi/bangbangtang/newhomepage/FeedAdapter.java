/*
 * Backs a home feed ListView in which every row inflates one shared layout. That layout holds a
 * course view, a video view, a multi-look view, a review-look view and a banner image, and each
 * bind shows the one that matches the item's feed type. getView routes each child view's callbacks
 * to a single OnFeedActionListener, passing along the bound item, its position and a key for the
 * content kind. As an ItemsProvider, it records header-adjusted ListView positions for video and
 * review-look rows, so getListItem can return the visible holder whose setActive and deactivate
 * calls pick the adapter's active views. setPaused and playingFeedItem drive playback and mute
 * state, which each rebind applies again, while the public setters patch like, flag, comment and
 * sender fields on the held items and then redraw.
 */
package com.baozi.bangbangtang.newhomepage;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.model.CourseDetail;
import com.baozi.bangbangtang.model.LookItem;
import com.baozi.bangbangtang.model.MultiLookDetail;
import com.baozi.bangbangtang.model.ShareData;
import com.baozi.bangbangtang.model.Video;
import com.baozi.bangbangtang.model.VideoLookDetail;
import com.baozi.bangbangtang.model.basic.FeedItem;
import com.baozi.bangbangtang.model.basic.Pic;
import com.baozi.bangbangtang.model.basic.ReviewLookDetail;
import com.baozi.bangbangtang.model.basic.User;
import com.baozi.bangbangtang.util.ImageHelper;
import com.waynell.videolist.visibility.items.ListItem;
import com.waynell.videolist.visibility.scroll.ItemsProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Five view types are declared but every row uses the same layout, so the type value only chooses
 * which child view a bind makes visible. The adapter keeps the list it is given as its backing
 * store, not a copy, so appendItems and removeFeedById also change the caller's list.
 */
public class FeedAdapter extends BaseAdapter implements ItemsProvider {
    /**
     * These are the values getItemViewType returns. They run from 0 to 4, which keeps them below
     * getViewTypeCount (5), as BaseAdapter requires.
     */
    public static final int TYPE_MULTI_LOOK = 0;
    public static final int TYPE_VIDEO_LOOK = 1;
    public static final int TYPE_COURSE = 2;
    public static final int TYPE_SUBJECT = 3;
    public static final int TYPE_REVIEW_LOOK = 4;

    /**
     * One of these keys is passed as the first argument of onLikeAction, so the listener can tell
     * which kind of content the liked id belongs to.
     */
    public static final String VIDEO_LOOK_KEY = "videoLook";
    public static final String MULTI_LOOK_KEY = "multiLook";
    public static final String COURSE_KEY = "course";
    public static final String REVIEW_LOOK_KEY = "reviewLook";

    private Context context;
    /**
     * May be null when the constructor or resetItems receives null; getCount then reports 0, and
     * appendItems adopts the appended list as the new backing list.
     */
    private List<FeedItem> feedItems;
    private LayoutInflater inflater;
    /**
     * Only the first picture of a list is kept. A null or empty list leaves the earlier value in
     * place.
     */
    private Pic bannerPic;
    private OnFeedActionListener listener;

    /**
     * Read once from the display metrics at construction and never reassigned, so every banner is
     * sized to this width.
     */
    private int screenWidth;
    /**
     * The item whose video plays with sound. getView compares its sortId against each video row's
     * item and unmutes only the row that matches; while it is null, every video row is muted.
     */
    private FeedItem playingFeedItem;
    /**
     * Views of the holder most recently passed to setActive, so that setPaused can reach the
     * active row without a rebind. deactivate sets them back to null only when they still belong
     * to the holder being deactivated.
     */
    private BBTVideoItem videoItemView;
    private BBTGooditemItem goodItemView;

    /**
     * Set by setPaused and read on every bind of a video or review-look row, as well as in
     * setPaused itself.
     */
    private boolean paused = false;
    /**
     * Maps each holder to the ListView position (adapter position plus header count) it was last
     * bound at as a video or review-look row. Entries are keyed by holder, so a recycled holder
     * replaces its own entry, and the map never holds more entries than holders created.
     */
    private ArrayMap<ViewHolder, Integer> positionByHolder = new ArrayMap<>();
    /**
     * Only the size of this list is read, as the view type count.
     */
    private List<Integer> viewTypes = new ArrayList<>();

    /**
     * Needs a non-null context for the inflater and the screen width. items may be null, in which
     * case the adapter starts empty.
     */
    public FeedAdapter(Context context, List<FeedItem> items, List<Pic> pics) {
        this.context = context;
        this.feedItems = items;
        if (pics != null && pics.size() > 0) {
            this.bannerPic = pics.get(0);
        }
        inflater = LayoutInflater.from(context);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        viewTypes.add(TYPE_MULTI_LOOK);
        viewTypes.add(TYPE_VIDEO_LOOK);
        viewTypes.add(TYPE_COURSE);
        viewTypes.add(TYPE_SUBJECT);
        viewTypes.add(TYPE_REVIEW_LOOK);
    }

    /**
     * Replaces the backing list and redraws. When pics is null or empty, the earlier banner
     * picture is kept rather than cleared.
     */
    public void resetItems(List<FeedItem> items, List<Pic> pics) {
        this.feedItems = items;
        if (pics != null && pics.size() > 0) {
            this.bannerPic = pics.get(0);
        }
        notifyDataSetChanged();
    }

    /**
     * With an existing list, moreItems are added to the end of that same list object. With no
     * list, moreItems itself becomes the backing list, so later appends go into it. moreItems must
     * be non-null when a list already exists, because addAll is called with it.
     */
    public void appendItems(List<FeedItem> moreItems) {
        if (feedItems != null) {
            feedItems.addAll(moreItems);
        } else {
            feedItems = moreItems;
        }
        notifyDataSetChanged();
    }

    /**
     * Maps the item's feedType to a TYPE_* value. A null item, or a feedType not tested here,
     * keeps the starting 0, which equals TYPE_MULTI_LOOK, so getView binds such an item as a
     * multi-look row. For example, feedType 12 gives 4 (TYPE_REVIEW_LOOK) and feedType 7 gives 0.
     */
    @Override
    public int getItemViewType(int position) {
        FeedItem feedItem = feedItems.get(position);
        int viewType = 0;
        if (feedItem != null) {
            int feedType = feedItem.feedType;
            if (feedType == 9) {
                viewType = TYPE_MULTI_LOOK;
            } else if (feedType == 10) {
                viewType = TYPE_COURSE;
            } else if (feedType == 11) {
                viewType = TYPE_VIDEO_LOOK;
            } else if (feedType == 1) { // BANNER
                viewType = TYPE_SUBJECT;
            } else if (feedType == 12) {
                viewType = TYPE_REVIEW_LOOK;
            }
        }
        return viewType;
    }

    /**
     * Returns 5, one for each TYPE_* constant added in the constructor. ListView keeps one recycle
     * pool per view type, so a row view is only handed back for items of the same type.
     */
    @Override
    public int getViewTypeCount() {
        return viewTypes.size();
    }

    /**
     * A null list and an empty list both give 0.
     */
    @Override
    public int getCount() {
        return feedItems != null && feedItems.size() > 0 ? feedItems.size() : 0;
    }

    /**
     * Returns null for a null or empty list. Otherwise the position must lie within the list, or
     * get throws.
     */
    public FeedItem getFeedItem(int position) {
        return feedItems != null && feedItems.size() > 0 ? feedItems.get(position) : null;
    }

    @Override
    public Object getItem(int position) {
        return getFeedItem(position);
    }

    /**
     * Ids are plain positions, so an item's id shifts when items before it are removed or the list
     * is reset.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds or reuses a row, then switches on the view type. Each case sets visibility so that
     * one child view shows, binds its data and installs a new listener that captures this position
     * and item. Rows are recycled, so the visibility calls must run on every bind, not only on
     * inflation, or a reused row would keep showing its previous item's view.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // The first use of a row inflates the shared layout and caches its five child views in a
        // holder stored as the view's tag. Later binds read the holder back instead of looking the
        // views up again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_new_home_page, null);
            viewHolder = new ViewHolder();
            viewHolder.courseItemView = (BBTCourseItem) convertView.findViewById(R.id.bbt_new_home_page_course_item);
            viewHolder.videoItemView = (BBTVideoItem) convertView.findViewById(R.id.bbt_new_home_page_video_item);
            viewHolder.multiLookItemView = (BBTMultiLookItem) convertView.findViewById(R.id.bbt_new_home_page_multi_look_item);
            viewHolder.goodItemView = (BBTGooditemItem) convertView.findViewById(R.id.bbt_new_home_page_gooditem_item);
            viewHolder.bannerImageView = (ImageView) convertView.findViewById(R.id.bbt_new_home_pager_down_banner_image_view);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final FeedItem feedItem = getFeedItem(position);
        // A null item leaves the row exactly as it was last bound.
        if (feedItem != null) {
            int viewType = getItemViewType(position);
            switch (viewType) {
                // Course rows record no position in positionByHolder, so getListItem only returns
                // their holder through a stale entry left by an earlier video or review-look bind.
                case TYPE_COURSE:
                    viewHolder.multiLookItemView.setVisibility(View.GONE);
                    viewHolder.videoItemView.setVisibility(View.GONE);
                    viewHolder.bannerImageView.setVisibility(View.GONE);
                    viewHolder.goodItemView.setVisibility(View.GONE);
                    viewHolder.courseItemView.setVisibility(View.VISIBLE);
                    viewHolder.courseItemView.setData(feedItem.course);
                    // Each callback reads the listener field when it fires, so a listener set
                    // after binding still receives events, and events are dropped while the field
                    // is null. Course callbacks map onto listener methods with other names: onFlag
                    // goes to onCommentAction, onUnflag to onCommentReply, onActivityClick to
                    // onTagClick, onCommentReply to onTopicClick, onShare to onFeedShared and
                    // onCardClick to onFeedUnshared.
                    viewHolder.courseItemView.setListener(new BBTCourseItem.CourseListener() {
                        @Override
                        public void onUserClick(User sender) {
                            if (listener != null) {
                                listener.onUserClick(sender);
                            }
                        }

                        @Override
                        public void onFollowClick(String senderId, int relation, ShareData data, String senderName, int feedItemType) {
                            if (listener != null) {
                                // The item's sortId, not the course id, is passed as the target
                                // id.
                                listener.onFeedShareRequest(senderId, relation, data, senderName, feedItemType, feedItem.sortId);
                            }
                        }

                        @Override
                        public void onLikeChanged(boolean isLiked) {
                            if (listener != null) {
                                // Sends COURSE_KEY with the course id. position is the adapter
                                // position captured at bind time and does not count header views.
                                listener.onLikeAction(COURSE_KEY, feedItem.course.courseId, isLiked, position);
                            }
                        }

                        @Override
                        public void onShare(ShareData data) {
                            if (listener != null) {
                                listener.onFeedShared(feedItem.feedType, feedItem.course.courseId, feedItem.course.sender, data);
                            }
                        }

                        @Override
                        public void onFlag(String commentId, String commentContent) {
                            if (listener != null) {
                                listener.onCommentAction(commentId, commentContent, position, feedItem);
                            }
                        }

                        @Override
                        public void onUnflag(String commentId, String replyTo) {
                            if (listener != null) {
                                listener.onCommentReply(commentId, replyTo, position, feedItem);
                            }
                        }

                        @Override
                        public void onActivityClick(String content) {
                            if (listener != null) {
                                listener.onTagClick(content);
                            }
                        }

                        @Override
                        public void onCommentReply(String postId) {
                            if (listener != null) {
                                listener.onTopicClick(postId);
                            }
                        }

                        @Override
                        public void onCardClick(ShareData data) {
                            if (listener != null) {
                                listener.onFeedUnshared(feedItem.feedType, feedItem.course.courseId, feedItem.course.sender, data);
                            }
                        }
                    });
                    break;
                // Subject rows are the ones whose feedType maps to TYPE_SUBJECT. They show only
                // the banner image and never take part in playback or in positionByHolder.
                case TYPE_SUBJECT:
                    viewHolder.multiLookItemView.setVisibility(View.GONE);
                    viewHolder.videoItemView.setVisibility(View.GONE);
                    viewHolder.courseItemView.setVisibility(View.GONE);
                    viewHolder.goodItemView.setVisibility(View.GONE);
                    viewHolder.bannerImageView.setVisibility(View.VISIBLE);
                    if (feedItem.subject != null) {
                        // The cast requires the banner's layout params to be
                        // LinearLayout.LayoutParams, which means its parent must be a
                        // LinearLayout; otherwise the cast throws.
                        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.bannerImageView.getLayoutParams();
                        layoutParams.width = screenWidth;
                        // Height follows the picture's width-to-height ratio at full screen width.
                        // For example, with screenWidth 1080 and w2hRatio 2, the banner becomes
                        // 1080 by 540, and the int cast drops any fraction.
                        layoutParams.height = (int) (screenWidth/feedItem.subject.w2hRatio);
                        ImageHelper.displayImage(feedItem.subject.picUrl, viewHolder.bannerImageView);
                        viewHolder.bannerImageView.setLayoutParams(layoutParams);
                        viewHolder.bannerImageView.setOnClickListener(new DebouncedClickListener() {
                            @Override
                            public void onDebouncedClick(View v) {
                                if (listener != null) {
                                    // The link is the uri of the subject captured at this bind,
                                    // not of whatever item the row shows later.
                                    listener.onLinkClick(feedItem.subject.uri);
                                }
                            }
                        });
                    }
                    break;
                case TYPE_VIDEO_LOOK:
                    // The position is only recorded when a listener and its ListView exist.
                    // Without them, getListItem(int) cannot match this holder.
                    if (listener != null) {
                        ListView listView = listener.getListView();
                        if (listView != null) {
                            int headerSize = listView.getHeaderViewsCount();
                            // The key is the holder, so a recycled holder overwrites its earlier
                            // position. The value counts list header views. For example, 1 header
                            // and adapter position 3 store 4, which is the position that
                            // getListItem(int) is compared against.
                            positionByHolder.put(viewHolder, headerSize + position);
                        }
                    }
                    // Unlike the video-position block above, which depends on the listener, these
                    // visibility changes run on every bind of a video row.
                    viewHolder.multiLookItemView.setVisibility(View.GONE);
                    viewHolder.videoItemView.setVisibility(View.VISIBLE);
                    viewHolder.bannerImageView.setVisibility(View.GONE);
                    viewHolder.courseItemView.setVisibility(View.GONE);
                    viewHolder.goodItemView.setVisibility(View.GONE);

                    // Only a row whose sortId equals playingFeedItem's sortId is unmuted, and a
                    // null sortId on either side keeps the row muted. For example, if the playing
                    // item has sortId "a", a row with "a" plays with sound and a row with "b" is
                    // muted.
                    if (playingFeedItem != null && playingFeedItem.sortId != null && feedItem.sortId != null && playingFeedItem.sortId.equals(feedItem.sortId)) {
                        viewHolder.videoItemView.setMute(false);
                    } else {
                        viewHolder.videoItemView.setMute(true);
                    }
                    viewHolder.videoItemView.setData(feedItem.videoLook);
                    // Re-syncs playback on every bind from the paused flag and the view's own
                    // state. updatePlayback is called when the adapter is not paused and the view
                    // is active and not loading, when paused and loading, or when inactive and
                    // loading. Any other combination, such as paused and not loading, leaves the
                    // view alone. setPaused applies the same three checks to the active view.
                    if (!paused && viewHolder.videoItemView.getActiveState() && !viewHolder.videoItemView.isLoading()) {
                        viewHolder.videoItemView.updatePlayback();
                    } else if (paused && viewHolder.videoItemView.isLoading()) {
                        viewHolder.videoItemView.updatePlayback();
                    } else if (!viewHolder.videoItemView.getActiveState() && viewHolder.videoItemView.isLoading()) {
                        viewHolder.videoItemView.updatePlayback();
                    }
                    // The holder is copied into a final local so the anonymous listener can read
                    // its video view when a click happens.
                    final ViewHolder currentHolder = viewHolder;
                    viewHolder.videoItemView.setListener(new BBTVideoItem.VideoItemListener() {
                        @Override
                        public void onVideoClick(Video video, BBTVideoItem videoItem) {
                            // if unmute video, set playing video
                            if (videoItem.isPlaying()) {
                                playingFeedItem = feedItem;
                            } else {
                                playingFeedItem = null;
                            }
                            // The redraw rebinds the visible video rows, so the mute check above
                            // runs again: the clicked row is unmuted when it was playing, and
                            // every other row stays muted.
                            notifyDataSetChanged();
                            // The listener hears about the video only while this holder's video
                            // view reports that it is loading.
                            if (currentHolder.videoItemView.isLoading() && listener != null) {
                                listener.onVideoPlaying(video);
                            }
                        }

                        @Override
                        public void onVideoPaused(Video video) {

                        }

                        @Override
                        public void onVideoStart(Video video) {

                        }

                        @Override
                        public void onUserClick(User sender) {
                            if (listener != null) {
                                listener.onUserClick(sender);
                            }
                        }

                        @Override
                        public void onUserMenuClick(String senderId, int relation, ShareData shareData, String senderName, int feedType) {
                            if (listener != null) {
                                // As for course rows, the item's sortId is passed as the target
                                // id.
                                listener.onFeedShareRequest(senderId, relation, shareData, senderName, feedType, feedItem.sortId);
                            }
                        }

                        @Override
                        public void onLikeChanged(boolean isLiked) {
                            if (listener != null) {
                                // Sends VIDEO_LOOK_KEY with the video look id and the bind-time
                                // adapter position.
                                listener.onLikeAction(VIDEO_LOOK_KEY, feedItem.videoLook.videoLookId, isLiked, position);
                            }
                        }

                        @Override
                        public void onCommentClick(ShareData data) {
                            if (listener != null) {
                                listener.onFeedShared(feedItem.feedType, feedItem.videoLook.videoLookId, feedItem.videoLook.sender, data);
                            }
                        }

                        @Override
                        public void onFlag(String commentId, String commentB) {
                            if (listener != null) {
                                listener.onCommentAction(commentId, commentB, position, feedItem);
                            }
                        }

                        @Override
                        public void onUnflag(String commentId, String commentB) {
                            if (listener != null) {
                                listener.onCommentReply(commentId, commentB, position, feedItem);
                            }
                        }

                        @Override
                        public void onActivityClick(String activityId) {
                            if (listener != null) {
                                // Video callbacks follow the same mapping as course rows:
                                // onActivityClick goes to onTagClick, onCommentSent to
                                // onTopicClick, onCommentClick to onFeedShared and onDetailClick
                                // to onFeedUnshared.
                                listener.onTagClick(activityId);
                            }
                        }

                        @Override
                        public void onCommentSent(String content) {
                            if (listener != null) {
                                listener.onTopicClick(content);
                            }
                        }

                        @Override
                        public void onDetailClick(ShareData data) {
                            if (listener != null) {
                                listener.onFeedUnshared(feedItem.feedType, feedItem.videoLook.videoLookId, feedItem.videoLook.sender, data);
                            }
                        }
                    });
                    break;
                case TYPE_REVIEW_LOOK:
                    // Records the header-adjusted position the same way video rows do, so
                    // getListItem can also return review-look holders; their setActive then
                    // attaches the review view's video.
                    if (listener != null) {
                        ListView listView = listener.getListView();
                        if (listView != null) {
                            int headerSize = listView.getHeaderViewsCount();
                            positionByHolder.put(viewHolder, headerSize + position);
                        }
                    }
                    viewHolder.multiLookItemView.setVisibility(View.GONE);
                    viewHolder.videoItemView.setVisibility(View.GONE);
                    viewHolder.courseItemView.setVisibility(View.GONE);
                    viewHolder.goodItemView.setVisibility(View.VISIBLE);
                    viewHolder.bannerImageView.setVisibility(View.GONE);
                    // The review view receives feedItem.reviewLook even when it is null. The
                    // callbacks below tolerate that case where they read its id or sender.
                    viewHolder.goodItemView.setData(feedItem.reviewLook);
                    viewHolder.goodItemView.setOnClickGooditemListener(new BBTGooditemItem.OnClickGooditemListener() {
                        @Override
                        public void onUserClick(User user) {
                            if (listener != null) {
                                listener.onUserClick(user);
                            }
                        }

                        @Override
                        public void onUserShareRequest(String senderId, int relation, ShareData shareData, String senderName, int feedType) {
                            if (listener != null) {
                                listener.onFeedShareRequest(senderId, relation, shareData, senderName, feedType, feedItem.sortId);
                            }
                        }

                        @Override
                        public void onDetailPlayStateChanged(ReviewLookDetail data, boolean isPlaying) {
                            // A change in play state only triggers a redraw, which runs the sync
                            // block at the end of this case again for the visible review rows.
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onDetailClick(ReviewLookDetail data) {

                        }

                        @Override
                        public void onDetailSecondaryClick(ReviewLookDetail data) {

                        }

                        @Override
                        public void onLikeChanged(boolean isLiked) {
                            if (listener != null) {
                                // A null reviewLook is passed on as a null id with
                                // REVIEW_LOOK_KEY.
                                String reviewLookId = null;
                                if (feedItem.reviewLook != null) {
                                    reviewLookId = feedItem.reviewLook.reviewLookId;
                                }
                                listener.onLikeAction(REVIEW_LOOK_KEY, reviewLookId, isLiked, position);
                            }
                        }

                        @Override
                        public void onShareClick(ShareData data) {
                            if (listener != null) {
                                // The share callback and the comment callback below both forward a
                                // null id and a null sender when reviewLook is null.
                                String reviewLookId = null;
                                User sender = null;
                                if (feedItem.reviewLook != null) {
                                    reviewLookId = feedItem.reviewLook.reviewLookId;
                                    sender = feedItem.reviewLook.sender;
                                }
                                listener.onFeedShared(feedItem.feedType, reviewLookId, sender, data);
                            }
                        }

                        @Override
                        public void onActivityClick(String content) {
                            if (listener != null) {
                                listener.onTagClick(content);
                            }
                        }

                        @Override
                        public void onFlagReview(String commentId, String commentContent) {
                            if (listener != null) {
                                listener.onCommentAction(commentId, commentContent, position, feedItem);
                            }
                        }

                        @Override
                        public void onUnflagReview(String commentId, String replyTo) {
                            if (listener != null) {
                                listener.onCommentReply(commentId, replyTo, position, feedItem);
                            }
                        }

                        @Override
                        public void onTextSubmitted(String content) {
                            if (listener != null) {
                                listener.onTopicClick(content);
                            }
                        }

                        @Override
                        public void onCommentClick(ShareData data) {
                            if (listener != null) {
                                String reviewLookId = null;
                                User sender = null;
                                if (feedItem.reviewLook != null) {
                                    reviewLookId = feedItem.reviewLook.reviewLookId;
                                    sender = feedItem.reviewLook.sender;
                                }
                                listener.onFeedUnshared(feedItem.feedType, reviewLookId, sender, data);
                            }
                        }

                        @Override
                        public void onDetailImageClick(ReviewLookDetail data, int position) {
                            if (listener != null) {
                                // The position parameter here is the picture index reported by the
                                // review view. It shadows the captured row position and is
                                // forwarded as pictureIndex.
                                listener.onReviewPhotoClick(data, position);
                            }
                        }

                        @Override
                        public void onMaskClick(ReviewLookDetail data) {
                            if (listener != null) {
                                listener.onReviewDetailClick(data);
                            }
                        }

                        @Override
                        public void onEvaluateClick(ReviewLookDetail data) {
                            if (listener != null) {
                                listener.onReviewCommentClick(data);
                            }
                        }

                        @Override
                        public void onGanhuoClick(ReviewLookDetail data) {
                            if (listener != null) {
                                listener.onReviewImageClick(data);
                            }
                        }
                    });

                    // sync the review video's playback with the paused and active state
                    if (!paused && viewHolder.goodItemView.getActiveState() && !viewHolder.goodItemView.isVideoPlaying()) {
                        // These checks mirror the video row's three, using isVideoPlaying in place
                        // of isLoading and pauseVideo as the only action. Any other combination
                        // leaves the view alone.
                        viewHolder.goodItemView.pauseVideo();
                    } else if (paused && viewHolder.goodItemView.isVideoPlaying()) {
                        viewHolder.goodItemView.pauseVideo();
                    } else if (!viewHolder.goodItemView.getActiveState() && viewHolder.goodItemView.isVideoPlaying()) {
                        viewHolder.goodItemView.pauseVideo();
                    }
                    break;
                case TYPE_MULTI_LOOK:
                    viewHolder.multiLookItemView.setVisibility(View.VISIBLE);
                    viewHolder.videoItemView.setVisibility(View.GONE);
                    viewHolder.courseItemView.setVisibility(View.GONE);
                    viewHolder.bannerImageView.setVisibility(View.GONE);
                    viewHolder.goodItemView.setVisibility(View.GONE);
                    viewHolder.multiLookItemView.setData(feedItem.multiLook);
                    // Multi-look callbacks map onto listener methods with other names:
                    // onPictureClick goes to onMultiLookShare, onFlagSelected to onCommentAction,
                    // onFlagCancelled to onCommentReply, onCommentTagClick to onTopicClick,
                    // onShareClick to onFeedShared, onCommentClick to onFeedUnshared and
                    // onPictureTagClick to onMentionClick.
                    viewHolder.multiLookItemView.setListener(new BBTMultiLookItem.BBTMultiLookItemListener() {
                        @Override
                        public void onPictureClick(String multiLookId, List<LookItem> allLookItems, int pictureIndex, ShareData shareData) {
                            if (listener != null) {
                                listener.onMultiLookShare(multiLookId, allLookItems, pictureIndex, shareData);
                            }
                        }

                        @Override
                        public void onUserClick(User sender) {
                            if (listener != null) {
                                listener.onUserClick(sender);
                            }
                        }

                        @Override
                        public void onFollowClick(String senderId, int relation, ShareData data, String senderName, int feedType) {
                            if (listener != null) {
                                listener.onFeedShareRequest(senderId, relation, data, senderName, feedType, feedItem.sortId);
                            }
                        }

                        @Override
                        public void onLikeChanged(boolean isLiked) {
                            if (listener != null) {
                                // Reads feedItem.multiLook for its id. This case also binds items
                                // whose feedType fell back to view type 0 in getItemViewType.
                                listener.onLikeAction(MULTI_LOOK_KEY, feedItem.multiLook.multiLookId, isLiked, position);
                            }
                        }

                        @Override
                        public void onShareClick(ShareData data) {
                            if (listener != null) {
                                listener.onFeedShared(feedItem.feedType, feedItem.multiLook.multiLookId, feedItem.multiLook.sender, data);
                            }
                        }

                        @Override
                        public void onFlagSelected(String commentId, String commentContent) {
                            if (listener != null) {
                                listener.onCommentAction(commentId, commentContent, position, feedItem);
                            }
                        }

                        @Override
                        public void onFlagCancelled(String commentId, String replyTo) {
                            if (listener != null) {
                                listener.onCommentReply(commentId, replyTo, position, feedItem);
                            }
                        }

                        @Override
                        public void onActivityClick(String content) {
                            if (listener != null) {
                                listener.onTagClick(content);
                            }
                        }

                        @Override
                        public void onCommentTagClick(String postId) {
                            if (listener != null) {
                                listener.onTopicClick(postId);
                            }
                        }

                        @Override
                        public void onCommentClick(ShareData data) {
                            if (listener != null) {
                                listener.onFeedUnshared(feedItem.feedType, feedItem.multiLook.multiLookId, feedItem.multiLook.sender, data);
                            }
                        }

                        @Override
                        public void onPictureTagClick(String content) {
                            if (listener != null) {
                                listener.onMentionClick(content);
                            }
                        }
                    });
                    break;
                default:
                    viewHolder.multiLookItemView.setVisibility(View.GONE);
                    viewHolder.videoItemView.setVisibility(View.GONE);
                    viewHolder.courseItemView.setVisibility(View.GONE);
                    viewHolder.bannerImageView.setVisibility(View.GONE);
                    break;
            }
        }

        return convertView;
    }

    // Finds the visible holder with a video item registered at the given list position.
    @Override
    public ListItem getListItem(int position) {
        if (listener != null) {
            ListView listView = listener.getListView();
            if (listView != null) {
                // Only children currently attached to the ListView are scanned, so a holder
                // scrolled out of view is never returned, even if its map entry remains. For
                // example, with one header view and the row for adapter position 3 on screen,
                // getListItem(4) returns that row's holder and getListItem(3) does not.
                int count = listView.getChildCount();
                for (int i = 0; i < count; i ++) {
                    View view = listView.getChildAt(i);
                    if (view != null && view.getTag() instanceof ViewHolder) {
                        ViewHolder videoViewHolder = (ViewHolder) view.getTag();
                        // containsKey is checked before get because get returns null for an
                        // unknown holder, and comparing that null Integer with == against an int
                        // would unbox it and throw.
                        if (videoViewHolder != null && videoViewHolder.videoItemView != null &&
                                positionByHolder.size() > 0 && positionByHolder.containsKey(videoViewHolder) &&
                                positionByHolder.get(videoViewHolder) == position) {
                            return videoViewHolder;
                        }
                    }
                }
            }
        }
        // Null when there is no listener, no list view, or no visible holder registered at that
        // position.
        return null;
    }

    @Override
    public int listItemSize() {
        // Counts adapter items only, without header views, while getListItem takes header-adjusted
        // positions.
        return getCount();
    }

    /**
     * Each inflated row gets one holder, stored as the row view's tag. getListItem(int)
     * finds holders through that tag.
     */
    class ViewHolder implements ListItem {
        BBTVideoItem videoItemView;
        BBTMultiLookItem multiLookItemView;
        BBTCourseItem courseItemView;
        BBTGooditemItem goodItemView;
        ImageView bannerImageView;

        /**
         * Records this holder's two views as the adapter's active ones, replacing any earlier
         * ones, so that setPaused acts on them. Each non-null child view is then told about the
         * activation with the given view and position.
         */
        @Override
        public void setActive(View view, int position) {
            FeedAdapter.this.videoItemView = videoItemView;
            FeedAdapter.this.goodItemView = goodItemView;
            if (videoItemView != null) {
                videoItemView.onItemSelected(view, position);
            }
            if (goodItemView != null) {
                goodItemView.attachVideoView(view, position);
            }
        }

        /**
         * The adapter's active fields are cleared only when they still point at this holder's
         * views. If another holder was activated in between, its views stay recorded. Each child
         * view is notified either way.
         */
        @Override
        public void deactivate(View view, int position) {
            if (FeedAdapter.this.videoItemView == videoItemView) {
                FeedAdapter.this.videoItemView = null;
            }
            if (FeedAdapter.this.goodItemView == goodItemView) {
                FeedAdapter.this.goodItemView = null;
            }
            if (videoItemView != null) {
                videoItemView.onItemDeselected(view, position);
            }
            if (goodItemView != null) {
                goodItemView.detachVideoView(view, position);
            }
        }
    }

    /**
     * Sets likedRelation and moves likedNum by one: an isLiked of 1 adds one, and any other value
     * subtracts one. For example, a likedNum of 5 becomes 6 for isLiked 1 and 4 for isLiked 0. A
     * feedType outside 9 to 12 changes nothing but still triggers a redraw. index must not be
     * negative, and the item and its detail object for that type must be non-null.
     */
    public void setLikedRelationAt(int isLiked, int index) {
        if (feedItems != null && feedItems.size() > 0 && index < feedItems.size()) {
            FeedItem feedItem = getFeedItem(index);
            int feedType = feedItem.feedType;
            switch (feedType) {
                case 9:
                    MultiLookDetail multiLookDetail = feedItem.multiLook;
                    multiLookDetail.likedRelation = isLiked;
                    if (isLiked == 1) {
                        multiLookDetail.likedNum ++;
                    } else {
                        multiLookDetail.likedNum --;
                    }
                    break;
                case 10:
                    CourseDetail courseDetail = feedItem.course;
                    courseDetail.likedRelation = isLiked;
                    if (isLiked == 1) {
                        courseDetail.likedNum ++;
                    } else {
                        courseDetail.likedNum --;
                    }
                    break;
                case 11:
                    VideoLookDetail videoLookDetail = feedItem.videoLook;
                    videoLookDetail.likedRelation = isLiked;
                    if (isLiked == 1) {
                        videoLookDetail.likedNum ++;
                    } else {
                        videoLookDetail.likedNum --;
                    }
                    break;
                case 12:
                    ReviewLookDetail reviewLookDetail = feedItem.reviewLook;
                    reviewLookDetail.likedRelation = isLiked;
                    if (isLiked == 1) {
                        reviewLookDetail.likedNum ++;
                    } else {
                        reviewLookDetail.likedNum --;
                    }
                    break;
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Updates likedRelation on every item whose id matches, not just the first one, and leaves
     * likedNum as it is, unlike setLikedRelationAt. It redraws once after the scan whenever the
     * list is non-empty, whether or not anything matched. Matching calls equals on each detail's
     * id, so those ids must be non-null; a null targetId simply matches nothing.
     */
    public void setLikedRelationById(String targetId, int isLiked) {
        if (feedItems != null && feedItems.size() > 0) {
            for (FeedItem feedItem : feedItems) {
                if (feedItem != null) {
                    int feedType = feedItem.feedType;
                    switch (feedType) {
                        case 9:
                            MultiLookDetail multiLookDetail = feedItem.multiLook;
                            if (multiLookDetail != null && multiLookDetail.multiLookId.equals(targetId)) {
                                multiLookDetail.likedRelation = isLiked;
                            }
                            break;
                        case 10:
                            CourseDetail courseDetail = feedItem.course;
                            if (courseDetail != null && courseDetail.courseId.equals(targetId)) {
                                courseDetail.likedRelation = isLiked;
                            }
                            break;
                        case 11:
                            VideoLookDetail videoLookDetail = feedItem.videoLook;
                            if (videoLookDetail != null && videoLookDetail.videoLookId.equals(targetId)) {
                                videoLookDetail.likedRelation = isLiked;
                            }
                            break;
                        case 12:
                            ReviewLookDetail reviewLookDetail = feedItem.reviewLook;
                            if (reviewLookDetail != null && reviewLookDetail.reviewLookId.equals(targetId)) {
                                reviewLookDetail.likedRelation = isLiked;
                            }
                            break;
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Finds each item's sender through the detail object for its feed type, then sets relation on
     * every sender whose userId matches, so all posts by one user change together. Items of other
     * feed types leave sender null and are skipped. Each non-null sender's userId must be
     * non-null, because equals is called on it.
     */
    public void setSenderRelation(String senderId, int relation) {
        if (feedItems != null && feedItems.size() > 0) {
            for (FeedItem feedItem : feedItems) {
                if (feedItem == null) {
                    continue;
                }
                int feedType = feedItem.feedType;
                User sender = null;
                switch (feedType) {
                    case 9:
                        MultiLookDetail multiLookDetail = feedItem.multiLook;
                        sender = multiLookDetail != null ? multiLookDetail.sender : null;
                        break;
                    case 10:
                        CourseDetail courseDetail = feedItem.course;
                        sender = courseDetail != null ? courseDetail.sender : null;
                        break;
                    case 11:
                        VideoLookDetail videoLookDetail = feedItem.videoLook;
                        sender = videoLookDetail != null ? videoLookDetail.sender : null;
                        break;
                    case 12:
                        ReviewLookDetail reviewLookDetail = feedItem.reviewLook;
                        sender = reviewLookDetail != null ? reviewLookDetail.sender : null;
                        break;
                }
                if (sender != null && sender.userId.equals(senderId)) {
                    sender.relation = relation;
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Rejects a null or empty list and any index at or past the end; a negative index still
     * reaches get. A null item causes neither a change nor a redraw, while an unmatched feedType
     * still redraws.
     */
    public void setFlaggedAt(int index, boolean isFlaged) {
        if (feedItems != null && feedItems.size() > 0 && index < feedItems.size()) {
            FeedItem feedItem = getFeedItem(index);
            if (feedItem != null) {
                int feedType = feedItem.feedType;
                switch (feedType) {
                    case 9:
                        MultiLookDetail multiLookDetail = feedItem.multiLook;
                        multiLookDetail.isFlaged = isFlaged;
                        break;
                    case 10:
                        CourseDetail courseDetail = feedItem.course;
                        courseDetail.isFlaged = isFlaged;
                        break;
                    case 11:
                        VideoLookDetail videoLookDetail = feedItem.videoLook;
                        videoLookDetail.isFlaged = isFlaged;
                        break;
                    case 12:
                        ReviewLookDetail reviewLookDetail = feedItem.reviewLook;
                        reviewLookDetail.isFlaged = isFlaged;
                        break;
                }
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Stops at the first matching item and redraws only then, so when nothing matches no redraw
     * happens. Unlike setLikedRelationById, a duplicate id later in the list is not updated.
     */
    public void setFlaggedById(String targetId, boolean isFlaged) {
        if (feedItems != null && feedItems.size() > 0) {
            for (FeedItem feedItem : feedItems) {
                if (feedItem != null) {
                    int feedType = feedItem.feedType;
                    switch (feedType) {
                        case 9:
                            MultiLookDetail multiLookDetail = feedItem.multiLook;
                            if (multiLookDetail != null && multiLookDetail.multiLookId.equals(targetId)) {
                                multiLookDetail.isFlaged = isFlaged;
                                notifyDataSetChanged();
                                return;
                            }
                            break;
                        case 10:
                            CourseDetail courseDetail = feedItem.course;
                            if (courseDetail != null && courseDetail.courseId.equals(targetId)) {
                                courseDetail.isFlaged = isFlaged;
                                notifyDataSetChanged();
                                return;
                            }
                            break;
                        case 11:
                            VideoLookDetail videoLookDetail = feedItem.videoLook;
                            if (videoLookDetail != null && videoLookDetail.videoLookId.equals(targetId)) {
                                videoLookDetail.isFlaged = isFlaged;
                                notifyDataSetChanged();
                                return;
                            }
                            break;
                        case 12:
                            ReviewLookDetail reviewLookDetail = feedItem.reviewLook;
                            if (reviewLookDetail != null && reviewLookDetail.reviewLookId.equals(targetId)) {
                                reviewLookDetail.isFlaged = isFlaged;
                                notifyDataSetChanged();
                                return;
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Replaces commentNum outright rather than adjusting it. Only a null or empty list is screened
     * out, so index must lie within 0 to size minus 1, or get throws.
     */
    public void setCommentNumAt(int index, int commentNum) {
        if (feedItems != null && feedItems.size() > 0) {
            FeedItem feedItem = feedItems.get(index);
            if (feedItem != null) {
                int feedType = feedItem.feedType;
                switch (feedType) {
                    case 9:
                        MultiLookDetail multiLookDetail = feedItem.multiLook;
                        multiLookDetail.commentNum = commentNum;
                        break;
                    case 10:
                        CourseDetail courseDetail = feedItem.course;
                        courseDetail.commentNum = commentNum;
                        break;
                    case 11:
                        VideoLookDetail videoLookDetail = feedItem.videoLook;
                        videoLookDetail.commentNum = commentNum;
                        break;
                    case 12:
                        ReviewLookDetail reviewLookDetail = feedItem.reviewLook;
                        reviewLookDetail.commentNum = commentNum;
                        break;
                }
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Follows the same first-match-then-return pattern as setFlaggedById, so it redraws only when
     * an item matched.
     */
    public void setCommentNumById(String targetId, int commentNum) {
        if (feedItems != null && feedItems.size() > 0) {
            for (FeedItem feedItem : feedItems) {
                if (feedItem != null) {
                    int feedType = feedItem.feedType;
                    switch (feedType) {
                        case 9:
                            MultiLookDetail multiLookDetail = feedItem.multiLook;
                            if (multiLookDetail != null && multiLookDetail.multiLookId.equals(targetId)) {
                                multiLookDetail.commentNum = commentNum;
                                notifyDataSetChanged();
                                return;
                            }
                            break;
                        case 10:
                            CourseDetail courseDetail = feedItem.course;
                            if (courseDetail != null && courseDetail.courseId.equals(targetId)) {
                                courseDetail.commentNum = commentNum;
                                notifyDataSetChanged();
                                return;
                            }
                            break;
                        case 11:
                            VideoLookDetail videoLookDetail = feedItem.videoLook;
                            if (videoLookDetail != null && videoLookDetail.videoLookId.equals(targetId)) {
                                videoLookDetail.commentNum = commentNum;
                                notifyDataSetChanged();
                                return;
                            }
                            break;
                        case 12:
                            ReviewLookDetail reviewLookDetail = feedItem.reviewLook;
                            if (reviewLookDetail != null && reviewLookDetail.reviewLookId.equals(targetId)) {
                                reviewLookDetail.commentNum = commentNum;
                                notifyDataSetChanged();
                                return;
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Overwrites likedNum with the given count and leaves likedRelation unchanged. The index must
     * be in range, as in setCommentNumAt.
     */
    public void setLikedNumAt(int index, int likedNum) {
        if (feedItems != null && feedItems.size() > 0) {
            FeedItem feedItem = feedItems.get(index);
            if (feedItem != null) {
                int feedType = feedItem.feedType;
                switch (feedType) {
                    case 9:
                        MultiLookDetail multiLookDetail = feedItem.multiLook;
                        multiLookDetail.likedNum = likedNum;
                        break;
                    case 10:
                        CourseDetail courseDetail = feedItem.course;
                        courseDetail.likedNum = likedNum;
                        break;
                    case 11:
                        VideoLookDetail videoLookDetail = feedItem.videoLook;
                        videoLookDetail.likedNum = likedNum;
                        break;
                    case 12:
                        ReviewLookDetail reviewLookDetail = feedItem.reviewLook;
                        reviewLookDetail.likedNum = likedNum;
                        break;
                }
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Stops at the first item whose id matches and redraws only in that case.
     */
    public void setLikedNumById(String targetId, int likedNum) {
        if (feedItems != null && feedItems.size() > 0) {
            for (FeedItem feedItem : feedItems) {
                if (feedItem != null) {
                    int feedType = feedItem.feedType;
                    switch (feedType) {
                        case 9:
                            MultiLookDetail multiLookDetail = feedItem.multiLook;
                            if (multiLookDetail != null && multiLookDetail.multiLookId.equals(targetId)) {
                                multiLookDetail.likedNum = likedNum;
                                notifyDataSetChanged();
                                return;
                            }
                            break;
                        case 10:
                            CourseDetail courseDetail = feedItem.course;
                            if (courseDetail != null && courseDetail.courseId.equals(targetId)) {
                                courseDetail.likedNum = likedNum;
                                notifyDataSetChanged();
                                return;
                            }
                            break;
                        case 11:
                            VideoLookDetail videoLookDetail = feedItem.videoLook;
                            if (videoLookDetail != null && videoLookDetail.videoLookId.equals(targetId)) {
                                videoLookDetail.likedNum = likedNum;
                                notifyDataSetChanged();
                                return;
                            }
                            break;
                        case 12:
                            ReviewLookDetail reviewLookDetail = feedItem.reviewLook;
                            if (reviewLookDetail != null && reviewLookDetail.reviewLookId.equals(targetId)) {
                                reviewLookDetail.likedNum = likedNum;
                                notifyDataSetChanged();
                                return;
                            }
                            break;
                    }
                }
            }
        }
    }

    public void removeFeedById(String targetId) {
        if (feedItems != null && feedItems.size() > 0) {
            for (FeedItem feedItem : feedItems) {
                if (feedItem != null) {
                    int feedType = feedItem.feedType;
                    switch (feedType) {
                        case 9:
                            MultiLookDetail multiLookDetail = feedItem.multiLook;
                            if (multiLookDetail != null && multiLookDetail.multiLookId.equals(targetId)) {
                                // Removing an item during the for-each is followed at once by a
                                // return, so the iterator is never advanced after the list
                                // changes. Only the first matching item is removed.
                                feedItems.remove(feedItem);
                                notifyDataSetChanged();
                                return;
                            }
                            break;
                        case 10:
                            CourseDetail courseDetail = feedItem.course;
                            if (courseDetail != null && courseDetail.courseId.equals(targetId)) {
                                feedItems.remove(feedItem);
                                notifyDataSetChanged();
                                return;
                            }
                            break;
                        case 11:
                            VideoLookDetail videoLookDetail = feedItem.videoLook;
                            if (videoLookDetail != null && videoLookDetail.videoLookId.equals(targetId)) {
                                feedItems.remove(feedItem);
                                notifyDataSetChanged();
                                return;
                            }
                            break;
                        case 12:
                            ReviewLookDetail reviewLookDetail = feedItem.reviewLook;
                            if (reviewLookDetail != null && reviewLookDetail.reviewLookId.equals(targetId)) {
                                feedItems.remove(feedItem);
                                notifyDataSetChanged();
                                return;
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Stores the flag and requests a redraw, so rows rebound later apply it in getView. The same
     * checks are then applied right away to the views recorded by setActive; with no active
     * holder, only the redraw happens.
     */
    public void setPaused(boolean isPaused) {
        paused = isPaused;
        notifyDataSetChanged();

        if (videoItemView != null) {
            // These three checks, and the review-look ones below, repeat the ones in getView, so
            // active and rebound rows end up in the same state for a given paused value.
            if (!paused && videoItemView.getActiveState() && !videoItemView.isLoading()) {
                videoItemView.updatePlayback();
            } else if (paused && videoItemView.isLoading()) {
                videoItemView.updatePlayback();
            } else if (!videoItemView.getActiveState() && videoItemView.isLoading()) {
                videoItemView.updatePlayback();
            }
        }

        if (goodItemView != null) {
            if (!paused && goodItemView.getActiveState() && !goodItemView.isVideoPlaying()) {
                goodItemView.pauseVideo();
            } else if (paused && goodItemView.isVideoPlaying()) {
                goodItemView.pauseVideo();
            } else if (!goodItemView.getActiveState() && goodItemView.isVideoPlaying()) {
                goodItemView.pauseVideo();
            }
        }
    }

    /**
     * Replaces the listener. Bound callbacks read this field when they fire, so the new listener
     * also takes effect for rows that were bound earlier.
     */
    public void setActionListener(OnFeedActionListener adapterListener) {
        this.listener = adapterListener;
    }

    /**
     * getListView is the one method the adapter calls for its own needs: the header count offsets
     * the positions stored at bind time, and getListItem scans its children; a null return
     * disables both. Every other method receives events forwarded from the rows.
     */
    public interface OnFeedActionListener {
        ListView getListView();
        void onLinkClick(String url);
        void onFeedUnshared(int feedType, String targetId, User sender, ShareData shareData);
        void onFeedShared(int feedType, String targetId, User sender, ShareData shareData);
        /**
         * Every caller in this adapter passes the bound item's sortId as targetId.
         */
        void onFeedShareRequest(String senderId, int relation, ShareData shareData, String senderName, int feedType, String targetId);
        void onReviewDetailClick(ReviewLookDetail reviewLook);
        /**
         * pictureIndex is the index reported by the review view, not a row position.
         */
        void onReviewPhotoClick(ReviewLookDetail reviewLook, int pictureIndex);
        void onReviewImageClick(ReviewLookDetail reviewLook);
        void onReviewCommentClick(ReviewLookDetail reviewLook);
        void onTopicClick(String postId);
        void onTagClick(String content);
        void onMentionClick(String content);
        void onUserClick(User user);
        void onMultiLookShare(String multiLookId, List<LookItem> allLookItems, int pictureIndex, ShareData shareData);
        /**
         * The first parameter receives one of the KEY constants, which matches the kind of content
         * whose id follows.
         */
        void onLikeAction(String videoLookKey, String likeContentId, boolean isLiked, int position);
        /**
         * position is the adapter position captured when the row was bound, and feedItem is the
         * item bound at that time.
         */
        void onCommentAction(String replyToId, String replyTo, int position, FeedItem feedItem);
        void onCommentReply(String commentId, String content, int position, FeedItem feedItem);
        /**
         * Called only from video rows, and only while the clicked row's video view reports that it
         * is loading.
         */
        void onVideoPlaying(Video videoSource);
    }
}
