/*
 * Builds a shareable card that shows a recommendation: sender header, up to two pictures (one may
 * be a video cover), price, description, up to three comments and a QR code for the share URL.
 * Three bind methods take bitmaps the caller has already loaded and fill the views at once.
 * setData instead loads pictures by URL through ImageHelper and tracks two flags, senderLoaded and
 * picsLoaded, so that the ReadyListener gets onReady(true) only after the header and every picture
 * have loaded. Each entry point calls resetViews first, so a single instance can be rebound many
 * times.
 */
package com.baozi.bangbangtang.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.view.BBTNewUserHeaderView;
import com.baozi.bangbangtang.common.view.BBTNewUserHeaderView.LoadStateListener;
import com.baozi.bangbangtang.model.GetCreateRecommendData;
import com.baozi.bangbangtang.model.GetUserItemRecommendData;
import com.baozi.bangbangtang.model.ItemRecommendDetail;
import com.baozi.bangbangtang.model.basic.Comment;
import com.baozi.bangbangtang.model.basic.Pic;
import com.baozi.bangbangtang.model.basic.User;
import com.baozi.bangbangtang.util.BBTUtil;
import com.baozi.bangbangtang.util.ImageHelper;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.glxn.qrgen.android.QRCode;

public class BBTShareCardRecommendView extends LinearLayout {

    /**
     * Kept so buildCommentText can look up span colours from resources when the spans are drawn.
     */
    private Context context;
    private BBTNewUserHeaderView header;
    private ImageView image1;
    private ImageView image2;
    private TextView price;
    private TextView content;
    private TextView comment3;
    private TextView comment2;
    private TextView comment1;
    private ImageView qrCode;
    /**
     * Filled in initViews with image1 then image2, so index 0 is the left or first picture and
     * index 1 the second or video slot.
     */
    private List<ImageView> images;
    /**
     * Ordered comment3, comment2, comment1, so the first comment in a list is written into
     * comment3 and the third into comment1.
     */
    private List<TextView> comments;
    private RelativeLayout layout1;
    private RelativeLayout layout2;
    /**
     * Parallel to images: layouts.get(i) is the container that wraps images.get(i), and the bind
     * code shows them by the same index.
     */
    private List<RelativeLayout> layouts;
    private ImageView background;
    private ImageView videoSign;
    private ImageView activityImage;

    /**
     * Set only by the header callback in setData, which also resets it to false; read by
     * notifyIfReady together with picsLoaded.
     */
    private boolean senderLoaded;
    /**
     * Recomputed by each picture callback in setData from its local loadedMap; it becomes true
     * only when every key in that map is true.
     */
    private boolean picsLoaded;

    public BBTShareCardRecommendView(Context context) {
        super(context);
        this.context = context;
        initViews(context);
    }

    public BBTShareCardRecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(context);
    }

    public BBTShareCardRecommendView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews(context);
    }

    /**
     * Inflates the card layout into this LinearLayout and caches each child view. All constructors
     * call this, so every field below is non-null once the object exists.
     */
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_share_card_itemrecommend, this);

        header = (BBTNewUserHeaderView) findViewById(R.id.bbt_share_card_header);
        // The share card shows the header's user only, so both right-hand buttons start hidden.
        header.setRightButton1Visible(View.GONE);
        header.setRightButtonVisible(View.GONE);

        image1 = (ImageView) findViewById(R.id.bbt_share_card_image1);
        image2 = (ImageView) findViewById(R.id.bbt_share_card_image2);
        images = new ArrayList<ImageView>();
        images.add(image1);
        images.add(image2);

        layout1 = (RelativeLayout) findViewById(R.id.bbt_share_card_image_layout1);
        layout2 = (RelativeLayout) findViewById(R.id.bbt_share_card_image_layout2);
        layouts = new ArrayList<RelativeLayout>();
        layouts.add(layout1);
        layouts.add(layout2);

        price = (TextView) findViewById(R.id.bbt_share_card_price);
        content = (TextView) findViewById(R.id.bbt_share_card_itemrecommend_content);
        comment3 = (TextView) findViewById(R.id.bbt_share_card_comment3);
        comment2 = (TextView) findViewById(R.id.bbt_share_card_comment2);
        comment1 = (TextView) findViewById(R.id.bbt_share_card_comment1);
        comments = new ArrayList<TextView>();
        comments.add(comment3);
        comments.add(comment2);
        comments.add(comment1);
        qrCode = (ImageView) findViewById(R.id.bbt_share_card_qrcode);
        background = (ImageView) findViewById(R.id.bbt_share_card2_bg);
        activityImage = (ImageView) findViewById(R.id.bbt_share_card_activity_pic);
        videoSign = (ImageView) findViewById(R.id.bbt_share_card2_video_sign);
    }

    /**
     * Fills the card at once from bitmaps already in memory and passes the header's load result
     * straight to the listener. When imgs is empty or null the picture slots are left blank.
     */
    public void bindItemDetail(ItemRecommendDetail data, List<Bitmap> imgs, String activityResourceId) {
        resetViews();

        if (data != null) {
            if (data.sender != null) {
                // The header's load result is passed on unchanged, so here onReady reports only
                // whether the sender header loaded and says nothing about pictures.
                header.bindUser(data.sender, new LoadStateListener() {
                    @Override
                    public void onComplete(boolean loaded) {
                        if (listener != null) {
                            listener.onReady(loaded);
                        }
                    }
                });
                // Applies the hidden state again after bindUser, so the card keeps both buttons
                // hidden whatever the header shows after binding.
                header.setRightButton1Visible(View.GONE);
                header.setRightButtonVisible(View.GONE);
            }

            if (imgs != null && imgs.size() > 0) {
                // Video case: imgs.get(0) goes into the first slot and the video cover is fetched
                // by URL into the second slot, so only one bitmap is used from imgs.
                if (data.video != null && !TextUtils.isEmpty(data.video.picUrl)) {
                    images.get(0).setImageBitmap(imgs.get(0));
                    ImageView iv = images.get(1);

                    for (RelativeLayout l : layouts) {
                        l.setVisibility(View.VISIBLE);
                    }
                    ImageHelper.displayImage(data.video.picUrl, iv);
                    videoSign.setVisibility(View.VISIBLE);
                } else {
                    // With two or more bitmaps only the first two are shown, because the card has
                    // exactly two image slots.
                    if (imgs.size() >= 2) {
                        for (int i = 0; i < 2; i++) {
                            images.get(i).setImageBitmap(imgs.get(i));
                        }
                        for (RelativeLayout l : layouts) {
                            l.setVisibility(View.VISIBLE);
                        }
                        background.setVisibility(View.VISIBLE);
                    } else {
                        // Fewer than two bitmaps here means exactly one, so this loop fills only
                        // slot 0 and the background stays invisible.
                        for (int i = 0; i < imgs.size(); i++) {
                            ImageView iv = images.get(i);
                            iv.setImageBitmap(imgs.get(i));
                            iv.setVisibility(View.VISIBLE);
                            layouts.get(i).setVisibility(View.VISIBLE);
                        }
                        background.setVisibility(View.INVISIBLE);
                    }
                }
            }

            // itemType 1 shows item.sellPrice and itemType 0 shows userItem.buyPrice. For any
            // other value, or a missing object, the price keeps the empty text set by resetViews.
            if (data.itemType == 1 && data.item != null) {
                price.setText(BBTUtil.formatPrice(data.item.sellPrice));
            } else if (data.itemType == 0 && data.userItem != null) {
                price.setText(BBTUtil.formatPrice(data.userItem.buyPrice));
            }

            if (data.describe != null && data.describe.content != null) {
                content.setText(data.describe.content);
                content.setVisibility(View.VISIBLE);
            } else {
                content.setVisibility(View.GONE);
            }

            // Comment i goes to comments.get(i), so the list is expected to hold at most three
            // entries, one per comment view.
            if (data.commentList != null && data.commentList.size() > 0) {
                for (int i = 0; i < data.commentList.size(); i++) {
                    TextView commentView = comments.get(i);
                    Comment comment = data.commentList.get(i);
                    if (comment.replyUser != null) {
                        // Passes the reply target's nick so that buildCommentText adds the reply
                        // segment between the two names.
                        commentView.setText(buildCommentText(comment.user.nick, comment.content, comment.replyUser.nick, comment.replyUser, comment.user, comment.commentId));
                    } else {
                        commentView.setText(buildCommentText(comment.user.nick, comment.content, null, null, comment.user, comment.commentId));
                    }
                    commentView.setVisibility(View.VISIBLE);
                }
            }

            if (data.shareUrl != null) {
                // Encodes the share URL as a 200 by 200 pixel QR bitmap on the calling thread,
                // using the QRGen library.
                Bitmap qrBitmap = QRCode.from(data.shareUrl)
                        .withSize(200, 200)
                        .bitmap();
                qrCode.setImageBitmap(qrBitmap);
            }

            // The activity picture is fetched by URL, so activityResourceId is treated as an image
            // address and not as an Android resource id.
            if (activityResourceId != null) {
                ImageHelper.displayImage(activityResourceId, activityImage);
            }
        }
    }

    /**
     * Clears the text, bitmaps and visibility that a previous bind may have set. Layout
     * containers, the background, image2 visibility and the activity image are not touched here,
     * so they keep whatever state the last bind gave them.
     */
    private void resetViews() {
        image1.setImageBitmap(null);
        image2.setImageBitmap(null);
        price.setText(null);
        content.setText(null);
        content.setVisibility(View.GONE);
        comment3.setText(null);
        comment3.setVisibility(View.GONE);
        comment2.setText(null);
        comment2.setVisibility(View.GONE);
        comment1.setText(null);
        comment1.setVisibility(View.GONE);
        qrCode.setImageBitmap(null);
        videoSign.setVisibility(View.GONE);
    }

    /**
     * Bind path for a recommendation being created: bitmaps are shown at once, and the header
     * result is passed to the listener unchanged.
     */
    public void bindCreateRecommend(GetCreateRecommendData data, List<Bitmap> imgs) {
        resetViews();

        if (data != null) {
            if (data.sender != null) {
                header.bindUser(data.sender, new LoadStateListener() {
                    @Override
                    public void onComplete(boolean loaded) {
                        if (listener != null) {
                            listener.onReady(loaded);
                        }
                    }
                });
                header.setRightButton1Visible(View.GONE);
                header.setRightButtonVisible(View.GONE);
            }

            if (imgs != null && imgs.size() > 0) {
                // Bitmap i fills slot i and its container, so imgs is expected to hold at most two
                // bitmaps.
                for (int i = 0; i < imgs.size(); i++) {
                    layouts.get(i).setVisibility(View.VISIBLE);
                    images.get(i).setImageBitmap(imgs.get(i));
                    // The video sign and the background depend only on the total count, so each
                    // pass through the loop sets the same values. The sign shows only when two or
                    // more bitmaps are given and isVideo is set.
                    if (imgs.size() >= 2) {
                        if (data.isVideo) {
                            videoSign.setVisibility(View.VISIBLE);
                        } else {
                            videoSign.setVisibility(View.GONE);
                        }
                        background.setVisibility(View.VISIBLE);
                    } else {
                        background.setVisibility(View.INVISIBLE);
                    }
                }
            }

            // An empty or null description leaves content with cleared text and GONE visibility
            // from resetViews, because this branch never changes its visibility.
            if (!TextUtils.isEmpty(data.describe)) {
                content.setText(data.describe);
            }

            if (data.item != null) {
                price.setText(BBTUtil.formatPrice(data.item.sellPrice));
            }

            if (data.shareUrl != null) {
                Bitmap qrBitmap = QRCode.from(data.shareUrl)
                        .withSize(200, 200)
                        .bitmap();
                qrCode.setImageBitmap(qrBitmap);
            }
        }
    }

    /**
     * Bind path for a user's own item: shows the bitmaps, then a description followed by
     * hash-wrapped brand, age and category tags.
     */
    public void bindUserItemRecommend(GetUserItemRecommendData data, List<Bitmap> imgs) {
        resetViews();

        if (data != null) {
            if (data.sender != null) {
                header.bindUser(data.sender, new LoadStateListener() {
                    @Override
                    public void onComplete(boolean loaded) {
                        if (listener != null) {
                            listener.onReady(loaded);
                        }
                    }
                });
                header.setRightButton1Visible(View.GONE);
                header.setRightButtonVisible(View.GONE);
            }

            if (imgs != null && imgs.size() > 0) {
                // Unlike the other bind methods, this loop sets only the bitmaps and not the
                // layout containers, so each container keeps whatever visibility it had before.
                for (int i = 0; i < imgs.size(); i++) {
                    images.get(i).setImageBitmap(imgs.get(i));
                    if (imgs.size() >= 2) {
                        background.setVisibility(View.VISIBLE);
                        if (data.isVideo) {
                            videoSign.setVisibility(View.VISIBLE);
                        } else {
                            videoSign.setVisibility(View.GONE);
                        }
                    } else {
                        background.setVisibility(View.INVISIBLE);
                    }
                }
            }

            // Each tag starts as an empty string, so a missing part adds nothing to the joined
            // text.
            String brandDesc = "";
            String age = "";
            String category = "";
            if (data.userItem != null) {
                // Only null is checked here, so an empty brand name still gives "##".
                if (data.userItem.brand != null && data.userItem.brand.name != null) {
                    brandDesc = "#" + data.userItem.brand.name + "#";
                }
                if (data.userItem.categoryL2 != null
                        && data.userItem.categoryL2.categoryNameL1 != null
                        && data.userItem.categoryL2.categoryNameL2 != null) {
                    // Both category levels go inside one tag separated by a space. With levels A
                    // and B the tag is " #A B#", with a leading space that separates it from the
                    // previous tag.
                    category = " #" + data.userItem.categoryL2.categoryNameL1 + " " + data.userItem.categoryL2.categoryNameL2 + "#";
                }
                if (data.userItem.age != null) {
                    age = " #" + data.userItem.age + "#";
                }
            }
            // The tags always follow a newline. With no description, brand X, age 3 and category
            // A/B, the text is "\n#X# #3# #A B#". When every part is missing the text is just
            // "\n".
            content.setText((data.describe != null ? data.describe : "") + "\n"
                    + brandDesc + age
                    + category);
            content.setVisibility(View.VISIBLE);

            if (data.userItem != null) {
                price.setText(BBTUtil.formatPrice(data.userItem.buyPrice));
            }

            if (data.shareUrl != null) {
                Bitmap qrBitmap = QRCode.from(data.shareUrl)
                        .withSize(200, 200)
                        .bitmap();
                qrCode.setImageBitmap(qrBitmap);
            }
        }
    }

    /**
     * Loads pictures by URL and sends onReady(true) once both flags are true, or onReady(false) on
     * any header or picture failure. Each failing load calls onReady(false) separately, so the
     * listener may get false more than once. With no sender or no pictures the matching flag stays
     * false, so this call never sends true.
     */
    public void setData(ItemRecommendDetail data) {
        resetViews();
        // Both flags must be cleared before any load starts, so that callbacks from this bind are
        // not judged against values left over from an earlier one.
        senderLoaded = false;
        picsLoaded = false;
        if (data != null) {
            // Only the first activity picture is shown. The view is made visible before the load
            // starts, so it shows even while the image is still loading.
            if (data.activityPicList != null && data.activityPicList.size() > 0) {
                Pic picture = data.activityPicList.get(0);
                if (picture != null) {
                    activityImage.setVisibility(View.VISIBLE);
                    ImageHelper.displayImage(picture.picUrl, activityImage);
                }
            }

            if (data.sender != null) {
                header.bindUser(data.sender, new LoadStateListener() {
                    @Override
                    public void onComplete(boolean loaded) {
                        // A successful header load sets its flag and checks readiness. A failed
                        // one reports false at once, without waiting for the pictures.
                        if (loaded) {
                            senderLoaded = true;
                            notifyIfReady(senderLoaded, picsLoaded);
                        } else {
                            if (listener != null) {
                                listener.onReady(false);
                            }
                        }
                    }
                });
                header.setRightButton1Visible(View.GONE);
                header.setRightButtonVisible(View.GONE);
            }

            if (data.picList != null && data.picList.size() > 0) {
                // With two or more pictures only the first two URLs are loaded, and loadedMap gets
                // exactly keys 0 and 1.
                if (data.picList.size() >= 2) {
                    final Map<Integer, Boolean> loadedMap = new HashMap<Integer, Boolean>();
                    for (int i = 0; i < 2; i++) {
                        loadedMap.put(i, false);
                    }
                    for (int i = 0; i < 2; i++) {
                        ImageView iv = images.get(i);
                        final int index = i;
                        // Loads through memory and disk caching. The listener marks its own index
                        // in loadedMap when the image arrives.
                        ImageHelper.displayImageWithOptionsAndListener(data.picList.get(i).picUrl, iv, BBTUtil.getMemoryAndDiskOptions(), new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                                if (listener != null) {
                                    listener.onReady(false);
                                }
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                loadedMap.put(index, true);
                                // Walks keys from 0 upward and stops at the first false. Trace
                                // with two pictures: the first completes and the map is {0:true,
                                // 1:false}, so the loop sets true and then false at key 1, and
                                // readiness is not sent. When the second completes both keys are
                                // true, picsLoaded stays true and notifyIfReady runs.
                                for (int i = 0; i < loadedMap.size(); i++) {
                                    boolean loaded = loadedMap.get(i);
                                    if (!loaded) {
                                        picsLoaded = false;
                                        break;
                                    } else {
                                        picsLoaded = true;
                                    }
                                }
                                notifyIfReady(senderLoaded, picsLoaded);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {

                            }
                        });
                    }
                    image2.setVisibility(View.VISIBLE);
                    background.setVisibility(View.VISIBLE);
                } else {
                    final Map<Integer, Boolean> loadedMap = new HashMap<Integer, Boolean>();
                    // Video case: loadedMap gets picList.size() + 1 keys. This branch is reached
                    // only when picList has one entry, so the keys are 0 for the cover picture and
                    // 1 for the video picture.
                    if (data.video != null) {
                        // 视频
                        for (int i = 0; i < (data.picList.size() + 1); i++) {
                            loadedMap.put(i, false);
                        }
                        // The first picture is the cover shown in image1, while the video's own
                        // picture goes into image2.
                        String coverPicUrl = data.picList.get(0).picUrl;

                        ImageHelper.displayImageWithOptionsAndListener(data.video.picUrl, image2, BBTUtil.getMemoryAndDiskOptions(), new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                                if (listener != null) {
                                    listener.onReady(false);
                                }
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                // Key 1 is hard-coded because the video picture always fills the
                                // second slot.
                                loadedMap.put(1, true);
                                for (int i = 0; i < loadedMap.size(); i++) {
                                    boolean loaded = loadedMap.get(i);
                                    if (!loaded) {
                                        picsLoaded = false;
                                        break;
                                    } else {
                                        picsLoaded = true;
                                    }
                                }
                                notifyIfReady(senderLoaded, picsLoaded);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                                // In this video branch a cancelled load also counts as a failure,
                                // unlike the picture-only branches, which ignore cancellation.
                                if (listener != null) {
                                    listener.onReady(false);
                                }
                            }
                        });

                        ImageHelper.displayImageWithOptionsAndListener(coverPicUrl, image1, BBTUtil.getMemoryAndDiskOptions(), new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                                if (listener != null) {
                                    listener.onReady(false);
                                }
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                // Key 0 belongs to the cover image. Readiness needs both key 0 and
                                // key 1 to be true.
                                loadedMap.put(0, true);
                                for (int i = 0; i < loadedMap.size(); i++) {
                                    boolean loaded = loadedMap.get(i);
                                    if (!loaded) {
                                        picsLoaded = false;
                                        break;
                                    } else {
                                        picsLoaded = true;
                                    }
                                }
                                notifyIfReady(senderLoaded, picsLoaded);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                                if (listener != null) {
                                    listener.onReady(false);
                                }
                            }
                        });
                        videoSign.setVisibility(View.VISIBLE);
                    } else {
                        // 1张图
                        for (int i = 0; i < data.picList.size(); i++) {
                            loadedMap.put(i, false);
                        }
                        // Loads each picture into the slot with the same index. This branch runs
                        // only with a single picture, so only key 0 is used.
                        for (int i = 0; i < data.picList.size(); i++) {
                            ImageView iv = images.get(i);
                            final int index = i;
                            ImageHelper.displayImageWithOptionsAndListener(data.picList.get(i).picUrl, iv, BBTUtil.getMemoryAndDiskOptions(), new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String s, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String s, View view, FailReason failReason) {
                                    if (listener != null) {
                                        listener.onReady(false);
                                    }
                                }

                                @Override
                                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                    loadedMap.put(index, true);
                                    for (int i = 0; i < loadedMap.size(); i++) {
                                        boolean loaded = loadedMap.get(i);
                                        if (!loaded) {
                                            picsLoaded = false;
                                            break;
                                        } else {
                                            picsLoaded = true;
                                        }
                                    }
                                    notifyIfReady(senderLoaded, picsLoaded);
                                }

                                @Override
                                public void onLoadingCancelled(String s, View view) {

                                }
                            });
                        }
                        videoSign.setVisibility(View.GONE);
                    }

                    // picList has one entry here, so image2 is visible only in the video case.
                    // Otherwise it is INVISIBLE, which keeps its space in the layout.
                    if (data.picList.size() >= 2) {
                        image2.setVisibility(View.VISIBLE);
                    } else if (data.video != null) {
                        image2.setVisibility(View.VISIBLE);
                    } else {
                        image2.setVisibility(View.INVISIBLE);
                    }
                }
            }

            if (data.itemType == 1 && data.item != null) {
                price.setText(BBTUtil.formatPrice(data.item.sellPrice));
            } else if (data.itemType == 0 && data.userItem != null) {
                price.setText(BBTUtil.formatPrice(data.userItem.buyPrice));
            }

            String brandDesc = "";
            String age = "";
            String category = "";
            if (data.userItem != null) {
                // Unlike bindUserItemRecommend, this path checks for empty strings as well as
                // null, so an empty brand, category or age adds no tag.
                if (data.userItem.brand != null && !TextUtils.isEmpty(data.userItem.brand.name)) {
                    brandDesc = "#" + data.userItem.brand.name + "#";
                }
                if (data.userItem.categoryL2 != null
                        && !TextUtils.isEmpty(data.userItem.categoryL2.categoryNameL1)
                        && !TextUtils.isEmpty(data.userItem.categoryL2.categoryNameL2)) {
                    category = " #" + data.userItem.categoryL2.categoryNameL1 + " " + data.userItem.categoryL2.categoryNameL2 + "#";
                }
                if (!TextUtils.isEmpty(data.userItem.age)) {
                    age = " #" + data.userItem.age + "#";
                }
            }

            // The description line is dropped when it is empty, but the newline stays, so the tags
            // always begin on a second line.
            if (data.describe != null && !TextUtils.isEmpty(data.describe.content)) {
                content.setText(data.describe.content + "\n"
                        + brandDesc + age
                        + category);
            } else {
                content.setText("\n"
                        + brandDesc + age
                        + category);
            }
            content.setVisibility(View.VISIBLE);

            if (data.commentList != null && data.commentList.size() > 0) {
                for (int i = 0; i < data.commentList.size(); i++) {
                    TextView commentView = comments.get(i);
                    Comment comment = data.commentList.get(i);
                    if (comment.replyUser != null) {
                        commentView.setText(buildCommentText(comment.user.nick, comment.content, comment.replyUser.nick, comment.replyUser, comment.user, comment.commentId));
                    } else {
                        commentView.setText(buildCommentText(comment.user.nick, comment.content, null, null, comment.user, comment.commentId));
                    }
                    commentView.setVisibility(View.VISIBLE);
                }
            }

            if (data.shareUrl != null) {
                Bitmap qrBitmap = QRCode.from(data.shareUrl)
                        .withSize(200, 200)
                        .bitmap();
                qrCode.setImageBitmap(qrBitmap);
            }
        }
    }

    /**
     * Sends onReady(true) only when both arguments are true and a listener is set. Failures are
     * reported directly by the callers, never here.
     */
    private void notifyIfReady(boolean loaded1, boolean loaded2) {
        if (loaded1 && loaded2 && listener != null) {
            listener.onReady(true);
        }
    }

    /**
     * Builds "nick: content" or "nick <separator> replyNick: content" with coloured,
     * non-underlined clickable spans. The click handlers do nothing, so the spans serve only for
     * styling. The user, replyUser and commentId arguments are not read in this method.
     */
    private SpannableStringBuilder buildCommentText(String commenterNick, String content, String replyNick, User replyUser, User user, String commentId) {
        SpannableStringBuilder spannable = new SpannableStringBuilder();

        spannable.append(commenterNick);
        // Covers characters 0 to the nick length, giving the commenter's name the lighter colour.
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(context.getResources().getColor(R.color.bbt_color_font_999999));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
            }
        }, 0, commenterNick.length() + 0, 0);

        // startIndex1 tracks where the next segment begins. Trace with nick "ab", replyNick "cd"
        // and content "xyz": it starts at 2.
        int startIndex1 = 0 + commenterNick.length();

        if (replyNick != null) {
            spannable.append(" 回复 ");
            spannable.append(replyNick);
            // The reply nick's span skips the separator literal. In the trace the separator is
            // four characters long, so the span covers 6 to 8.
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(context.getResources().getColor(R.color.bbt_color_font_999999));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                }
            }, startIndex1 + " 回复 ".length(), startIndex1 + " 回复 ".length() + replyNick.length(), 0);

            // Moves past the separator and the reply nick. In the trace startIndex1 becomes 8, and
            // it stays at 2 when there is no reply.
            startIndex1 += " 回复 ".length() + replyNick.length();
        }

        int startIndex = startIndex1;
        spannable.append(": ");
        // Skips the two-character ": ". In the trace the content starts at 10.
        startIndex += ": ".length();

        spannable.append(content);
        // The comment body gets the darker colour. In the trace its span is 10 to 13, ending at
        // the builder's length.
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(context.getResources().getColor(R.color.bbt_color_font_333333));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
            }
        }, startIndex + 0, startIndex + content.length(), 0);

        return spannable;
    }

    /**
     * Shared by every bind path. It may be null, in which case every onReady call is skipped.
     */
    private ReadyListener listener;

    public void setListener(ReadyListener listener) {
        this.listener = listener;
    }

    // Told whether the card's header and pictures finished loading
    public static abstract class ReadyListener {
        /**
         * The flag is false on any header or picture failure. It is true from setData only after
         * every load finishes, while the bitmap-based binds pass the header's own result.
         */
        public abstract void onReady(boolean success);
    }
}
