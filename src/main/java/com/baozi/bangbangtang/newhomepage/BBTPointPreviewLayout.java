/*
 * Overlays one tag view per MsgPoint on an image, placing each tag at fractional x and y positions
 * of the displayed image area. fitImage works out that area's size from the container and the
 * picture ratio, and resizes the point layer to match. setPointList and refreshTags then replace
 * the old tags, setting each margin to image size times the point's fraction, minus an anchor
 * offset. Anchor offsets measured after a tag's first layout are kept in a static map shared by
 * all instances, so later refreshes place the same points without measuring again. fitImage should
 * run before the points are set, because the margins read imageWidth and imageHeight.
 */
package com.baozi.bangbangtang.newhomepage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.view.BBTTagView;
import com.baozi.bangbangtang.model.basic.MsgPoint;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BBTPointPreviewLayout extends RelativeLayout implements BBTTagView.TagMoveListener {
    public static final int BASE_WIDTH = 1300;
    private static final int MAX_TAGS = 4;

    private Context context;
    private List<MsgPoint> points;

    private RoundedImageView mainImage;
    private RelativeLayout pointLayout;
    private PointLayoutListener listener;

    /**
     * Letterbox or pillarbox offsets of the image inside the container, set by fitImage; the tag
     * margins do not use them.
     */
    private int offsetX = 0;
    private int offsetY = 0;
    /**
     * Displayed image size in pixels from fitImage; zero until fitImage runs, which would put
     * every tag near the layer's top-left corner.
     */
    private int imageWidth;
    private int imageHeight;
    private boolean initialized = false;

    private Bitmap bitmap;
    /**
     * Static, so measured anchors outlive any one layout and are shared across instances. Lookups
     * rely on MsgPoint's equals and hashCode.
     */
    private static HashMap<MsgPoint, PointAnchor> anchorCache;
    private long lastClickTime = 0L;

    public BBTPointPreviewLayout(Context context) {
        super(context);
        initView(context);
    }

    public BBTPointPreviewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BBTPointPreviewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context ctx) {
        this.context = ctx;

        // The shared cache is created the first time any instance initializes.
        if (anchorCache == null) {
            anchorCache = new HashMap<>();
        }
        View.inflate(context, R.layout.view_point_container, this);
        mainImage = ((RoundedImageView) findViewById(R.id.bbt_point_container_imageview_main));
        pointLayout = ((RelativeLayout) findViewById(R.id.bbt_point_container_point_layout));
    }

    /**
     * Example: a 1000x800 container gives contentRatio 1.25. With picRatio 2.0 the image is
     * 1000x500 and offsetY is 150, and the point layer becomes MATCH_PARENT x 500. With picRatio
     * 1.0 the image is 800x800 and offsetX is 100, and the layer becomes 800 x MATCH_PARENT.
     */
    public void fitImage(int containerWidth, int containerHeight, float picRatio) {
        LayoutParams param = (LayoutParams) pointLayout.getLayoutParams();
        float contentRatio = (float)containerWidth / (float) containerHeight;
        // Ratios within 0.01 of each other are treated as equal, so the image fills the container
        // with no offsets.
        if (Math.abs(picRatio - contentRatio) > 0.01) {
            if (picRatio > contentRatio) {//width fit, height letterbox/pillar box
                imageWidth = containerWidth;
                imageHeight = (int)((float)imageWidth / picRatio);
                offsetY = (int) ((containerHeight - imageHeight) / 2.0f);
                offsetX = 0;

                param.width = LayoutParams.MATCH_PARENT;
                param.height = imageHeight;
            } else {
                // The picture is relatively taller than the container, so the height fills and the
                // width shrinks.
                imageWidth = (int) (containerHeight * picRatio);
                imageHeight = containerHeight;
                offsetY = 0;
                offsetX = (int) ((containerWidth - imageWidth) / 2.0f);

                param.width = imageWidth;
                param.height = LayoutParams.MATCH_PARENT;
            }
        } else {
            imageWidth = containerWidth;
            imageHeight = containerHeight;
            offsetY = 0;
            offsetX = 0;
            param.width = LayoutParams.MATCH_PARENT;
            param.height = LayoutParams.MATCH_PARENT;
        }
        pointLayout.setLayoutParams(param);
    }

    public void setImageLayoutParam(LayoutParams param) {
        mainImage.setLayoutParams(param);
    }


    /**
     * Stores the list reference itself and rebuilds the tags right away.
     */
    public void setPointList(List<MsgPoint> points) {
        this.points = points;
        refreshTags();
    }

    /**
     * Removes only the existing tag views, then adds one tag per non-null point, so calling this
     * twice does not duplicate tags.
     */
    public void refreshTags() {
        clearTags();
        if (null != points && points.size() > 0) {
            for (final MsgPoint msgPoint : points) {
                if (null != msgPoint) {
                    BBTTagView.BBTagViewDirection direction;
                    // direction 0 gives a right-pointing tag; any other value gives a
                    // left-pointing one.
                    if (msgPoint.direction == 0) {
                        direction = BBTTagView.BBTagViewDirection.BBTagViewDirection_Right;
                    } else {
                        direction = BBTTagView.BBTagViewDirection.BBTagViewDirection_Left;
                    }

                    final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    final BBTTagView bbtTagView = new BBTTagView(context, direction);
                    bbtTagView.setMsgPoint(msgPoint);
                    bbtTagView.setOnMoveEventListener(this);
                    pointLayout.addView(bbtTagView);

                    Rect boundingRect = bbtTagView.measureRect(msgPoint.msg);
                    // Half the measured text height, so the tag is centered vertically on the
                    // point. Example: imageHeight 500, y 0.4 and a rect height of 60 give
                    // topMargin 200 - 30 = 170.
                    final float tagHeight = (float) (boundingRect.height()) / 2.0f;
                    final float tagWidth = (float) (boundingRect.width()) / 2.0f;
                    final float animTagOriginHalfWidth;
                    // The first estimate is made before the view is measured. A right tag uses
                    // animHalfWidth from its left edge, and a left tag uses the text width minus
                    // animHalfWidth, so the center of the anim mark sits on the point.
                    if (msgPoint.direction != 0) {
                        animTagOriginHalfWidth = (float) boundingRect.width();
                    } else {
                        animTagOriginHalfWidth = 0;
                    }
                    final float animHalfWidth = (float) (bbtTagView.getAnimRect().width()) / 2.0f;
                    float anchorPoint;
                    // A cached anchor from an earlier measured layout replaces the estimate, and
                    // the layout listener below is skipped.
                    final PointAnchor anchor = anchorCache.get(msgPoint);
                    if (anchor != null) {
                        anchorPoint = anchor.anchorX;
                    } else {
                        if (msgPoint.direction == 0) {
                            anchorPoint = animTagOriginHalfWidth;
                            anchorPoint += animHalfWidth; //向右偏移半个对号
                        } else {
                            anchorPoint = animTagOriginHalfWidth;
                            anchorPoint -= animHalfWidth; //向左偏移半个对号
                        }
                    }

                    params.topMargin = (int) ((float) imageHeight * msgPoint.y - tagHeight);
                    // Example: imageWidth 1000, x 0.3 and anchor 12 give leftMargin 300 - 12 =
                    // 288.
                    params.leftMargin = (int) ((float) imageWidth * msgPoint.x -  anchorPoint);
                    bbtTagView.setLayoutParams(params);

                    // Only uncached tags wait for a real layout so their anchor can be corrected
                    // from the actual view width.
                    if (anchor == null) {

                        bbtTagView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bbtTagView.getLayoutParams();
                                // Layout can fire before the tag is measured. The listener stays
                                // registered until a pass reports a width or the tag is removed,
                                // then removes itself so it runs once.
                                if (bbtTagView.getParent() != pointLayout) {
                                    pointLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    return;
                                }
                                // Example of a left tag 180 px wide with animHalfWidth 12: the
                                // anchor becomes 168 and leftMargin becomes imageWidth*x - 168. A
                                // right tag keeps anchor animHalfWidth. The result is cached for
                                // the next refresh.
                                if (bbtTagView.getWidth() > 0) {
                                    PointAnchor anchorResult = new PointAnchor();
                                    bbtTagView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    if (msgPoint.direction == 0) {
                                        anchorResult.anchorX = animHalfWidth;
                                    } else {
                                        anchorResult.anchorX = bbtTagView.getWidth() - animHalfWidth;
                                    }
                                    lp.leftMargin = (int) ((float) imageWidth * msgPoint.x -  anchorResult.anchorX);
                                    anchorResult.tagWidth = bbtTagView.getWidth();
                                    bbtTagView.setLayoutParams(lp);
                                    anchorCache.put(msgPoint, anchorResult);
                                }

                            }
                        });
                    }

                    bbtTagView.setClickable(true);


                    // msgType 1 turns on the shop display and likeDegree 1 turns on the baby-love
                    // display; any other value turns each off.
                    if (msgPoint.msgType == 1) {
                        bbtTagView.setTagShowShop(true);
                    } else {
                        bbtTagView.setTagShowShop(false);
                    }
                    if (msgPoint.likeDegree == 1) {
                        bbtTagView.setShowBabyLove(true);
                    } else {
                        bbtTagView.setShowBabyLove(false);
                    }
                }
            }
        }

        // Requests a new layout and a redraw so the newly added tags and their margins take
        // effect.
        requestLayout();
        invalidate();
    }

    /**
     * Collects the tags first and removes them afterwards, because removing children inside the
     * index loop would shift the indices and skip views. Children that are not tags stay in place.
     */
    private void clearTags() {
        ArrayList<View> removeViews = new ArrayList<>();
        for (int i = 0; i < pointLayout.getChildCount(); ++i) {
            View childView = pointLayout.getChildAt(i);
            if (childView instanceof BBTTagView) {
                removeViews.add(childView);
            }
        }
        for (View view : removeViews) {
            pointLayout.removeView(view);
        }
    }


    public void setOnPointLayoutListener(PointLayoutListener l) {
        listener = l;
    }

    /**
     * Drag and release are ignored, so tags cannot be moved in this preview.
     */
    @Override
    public void onTagDrag(BBTTagView view, MotionEvent event, float x, float y) {

    }

    @Override
    public void onTagRelease(BBTTagView view, MotionEvent event, float x, float y) {

    }

    /**
     * Forwards the tag click only when a listener is set.
     */
    @Override
    public void onTagClick(BBTTagView view, MotionEvent event) {
        if (listener != null) {
            listener.onTagClick(view);
        }
    }

    public interface PointLayoutListener {
        void onTagClick(BBTTagView view);
    }

    /**
     * anchorX is the horizontal offset inside a tag that lands on the point's x position; tagWidth
     * is the measured width stored with it.
     */
    public static class PointAnchor {
        public float anchorX;
        public int tagWidth;
        public int tagHeight;
    }
}
