/*
 * A tag label laid over another view. It has a pulsing point animation, an optional shop icon, and
 * a left or right layout chosen once at construction. The view handles its own touches but never
 * moves itself. On move it reports the offset from the down position to a TagMoveListener. On
 * release it reads its own layout margins and compares them with the margins captured when the
 * gesture began. A shift under TOUCH_SLOP on both axes counts as a click, throttled by
 * CLICK_INTERVAL, and a release is reported in every case. measureRect, getAnimRect and
 * getTextHeight give sizes from layout params rather than measured sizes.
 */
package com.baozi.bangbangtang.common.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.model.basic.MsgPoint;
import com.baozi.bangbangtang.util.BBTUtil;

import java.util.Calendar;

public class BBTTagView extends RelativeLayout implements View.OnTouchListener {

    public enum BBTagViewDirection {
        BBTagViewDirection_Left,
        BBTagViewDirection_Right,
    }

    /**
     * Chosen layout is fixed at initView; setDirection later changes only this stored value, not
     * the inflated layout.
     */
    private BBTagViewDirection direction;

    private RelativeLayout animLayout;
    private ImageView lineImage;
    private TextView pointAnimView;
    private ImageView pointImage;
    private ImageView babyLovePointImage;
    private RelativeLayout rootLayout;
    private LinearLayout textLayout;
    private ImageView shopShowImage;
    private TextView tagText;
    private Context context;

    private MsgPoint msgPoint;

    public interface TagMoveListener {
        void onTagClick(BBTTagView v, MotionEvent event);

        void onTagDrag(BBTTagView v, MotionEvent event, float x, float y);

        void onTagRelease(BBTTagView v, MotionEvent event, float x, float y);
    }

    private TagMoveListener moveListener;
    /**
     * Starts at 0 so the first click always passes the interval check.
     */
    private long lastClickTime = 0;
    /**
     * Minimum gap in milliseconds between two reported clicks.
     */
    public final static int CLICK_INTERVAL = 1300;
    /**
     * Largest margin change, in pixels on each axis, that a release may show and still count as a
     * click.
     */
    private static final float TOUCH_SLOP = 20;

    public BBTTagView(Context context, AttributeSet attrs, BBTagViewDirection direction) {
        super(context, attrs);
        initView(context, direction);
    }

    public BBTTagView(Context context, BBTagViewDirection direction) {
        super(context);
        initView(context, direction);
    }

    private void initView(Context context, BBTagViewDirection direction) {
        this.context = context;
        this.direction = direction;
        if (direction == BBTagViewDirection.BBTagViewDirection_Left) {
            // inflate with this view as the parent returns the parent itself, so rootLayout is
            // this tag view, and its padding is this view's padding.
            rootLayout = (RelativeLayout) LayoutInflater.from(this.context).inflate(R.layout.view_bbttag_left, this);
        } else {
            rootLayout = (RelativeLayout) LayoutInflater.from(this.context).inflate(R.layout.view_bbttag, this);
        }
        tagText = (TextView) findViewById(R.id.bbt_view_bbttag_textview_tag);
        textLayout = (LinearLayout) findViewById(R.id.bbt_view_bbttag_textview_layout);
        shopShowImage = (ImageView) findViewById(R.id.bbt_view_bbttag_textview_shop_show);
        lineImage = (ImageView) findViewById(R.id.bbt_view_bbttag_line);
        pointImage = (ImageView) findViewById(R.id.bbt_view_bbttag_point);
        babyLovePointImage = (ImageView) findViewById(R.id.bbt_view_bbttag_point_babylove);
        pointAnimView = (TextView) findViewById(R.id.bbt_view_bbttag_point_anim);
        // The point animation starts as soon as the view is built; setShowBabyLove can stop or
        // restart it.
        Animation pointAnim = AnimationUtils.loadAnimation(this.context, R.anim.view_tag);
        pointAnimView.setAnimation(pointAnim);
        pointAnimView.startAnimation(pointAnim);
        animLayout = (RelativeLayout) findViewById(R.id.bbt_view_bbttag_anim_layout);
        // The view registers itself as its own touch listener, so onTouch sees every event on the
        // whole tag.
        this.setOnTouchListener(this);
    }

    /**
     * A null point clears the stored point but leaves the previously shown text in place.
     */
    public void setMsgPoint(MsgPoint point) {
        this.msgPoint = point;
        if (msgPoint != null) {
            setText(point.msg);
        }
    }

    public MsgPoint getMsgPoint() {
        return msgPoint;
    }

    public void setDirection(BBTagViewDirection direction) {
        this.direction = direction;
    }

    public BBTagViewDirection getDirection() {
        return direction;
    }

    public TextPaint getPaint() {
        TextPaint paint = tagText.getPaint();
        return paint;
    }

    /**
     * Static and resolved through the application instance, so callers can get the maximum height
     * without a view instance.
     */
    public static int getMaxHeight() {
        return AppContext.getInstance().getResources().getDimensionPixelSize(R.dimen.ds120);
    }

    /**
     * Width is the left and right padding of this view and of the text, plus the anim layout
     * width, the shop icon width and the text width. Height is the anim layout height only. For
     * example, paddings totalling 20, anim width 40, shop width 30 and text width 100 give 190.
     * Fixed sizes are assumed, since WRAP_CONTENT or MATCH_PARENT would add their negative
     * constants. The shop icon width is counted whether or not the icon is visible.
     */
    public Rect measureRect(String text) {
        Rect res = new Rect();

        int h = 0;
        ViewGroup.LayoutParams textLayoutParams = animLayout.getLayoutParams();
        ViewGroup.LayoutParams shopShowImageParam = shopShowImage.getLayoutParams();
        int w = rootLayout.getPaddingLeft() + tagText.getPaddingLeft() + tagText.getPaddingRight() + rootLayout.getPaddingRight() +
                0;
        w += textLayoutParams.width;
        w += shopShowImageParam.width;
        h += textLayoutParams.height;

        Rect stringRect;
        if (text != null) {
            stringRect = BBTUtil.getTextRect(text, tagText.getPaint());
        } else {
            // A null argument measures the text currently displayed instead.
            stringRect = BBTUtil.getTextRect(tagText.getText().toString(), tagText.getPaint());
        }

        w += stringRect.width();

        res.set(0, 0, w, h);
        return res;
    }

    public Rect getAnimRect() {
        Rect res = new Rect();
        ViewGroup.LayoutParams animLayoutParams = animLayout.getLayoutParams();
        res.set(0, 0, animLayoutParams.width, animLayoutParams.height);
        return res;
    }

    /**
     * Returns the declared layout height of the text view, not its measured height.
     */
    public int getTextHeight() {
        ViewGroup.LayoutParams animLayoutParams = tagText.getLayoutParams();
        return animLayoutParams.height;
    }

    private void setText(String text) {
        tagText.setText(text);
    }

    public void setTagShowShop(boolean showShop) {
        if (showShop) {
            shopShowImage.setVisibility(View.VISIBLE);
        } else {
            shopShowImage.setVisibility(View.GONE);
        }
    }

    public void setShowBabyLove(boolean showBabyLove) {
        if (showBabyLove) {
            // The animation must be cleared as well as hidden, or it would keep running on the
            // invisible view.
            pointAnimView.clearAnimation();
            pointAnimView.setVisibility(View.INVISIBLE);
            pointImage.setVisibility(View.INVISIBLE);
            babyLovePointImage.setVisibility(View.VISIBLE);
        } else {
            // A new Animation is loaded rather than reusing one, so the pulse restarts from its
            // beginning.
            Animation pointAnim = AnimationUtils.loadAnimation(context, R.anim.view_tag);
            pointAnimView.setAnimation(pointAnim);
            pointAnimView.startAnimation(pointAnim);
            pointAnimView.setVisibility(View.VISIBLE);
            pointImage.setVisibility(View.VISIBLE);
            babyLovePointImage.setVisibility(View.INVISIBLE);
        }
    }

    public void setOnMoveEventListener(TagMoveListener listener) {
        this.moveListener = listener;
    }

    /**
     * Per-gesture touch state: the down position, and the margins at the start of the gesture.
     * touchState is 0 until a move is seen and 1 afterwards.
     */
    float downX, downY;
    int touchState = 0;
    float lastLeftMargin;
    float lastTopMargin;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float x, y;

        // The action is compared unmasked, so secondary-pointer actions match no case and fall
        // through to default.
        int action = event.getAction();
        x = event.getX();
        y = event.getY();

        // While no drag has been seen, the margins are re-captured on every event so ACTION_UP can
        // compare against the position where the gesture started. touchState returns to 0 after
        // every release, so each gesture takes a fresh snapshot.
        if (touchState == 0) {
            LayoutParams params = (LayoutParams) this.getLayoutParams();
            lastLeftMargin = params.leftMargin;
            lastTopMargin = params.topMargin;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The down point is the origin for every drag and release offset reported later in
                // this gesture.
                downX = x;
                downY = y;
                break;

            case MotionEvent.ACTION_MOVE:
                if (this.moveListener != null) {
                    // Offsets are in this view's coordinates. For example, down at (10,10) and a
                    // move at (25,18) report (15,8).
                    this.moveListener.onTagDrag(this, event, x - downX,
                            y - downY);
                }
                // Stops the margin snapshot above, so ACTION_UP compares against the margins from
                // before the drag began.
                touchState = 1;
                break;

            case MotionEvent.ACTION_UP:
                LayoutParams params = (LayoutParams) this.getLayoutParams();
                float leftMargin = params.leftMargin;
                float topMargin = params.topMargin;

                // a release close to the starting position counts as a click
                if (Math.abs(lastLeftMargin - leftMargin) < TOUCH_SLOP && Math.abs(lastTopMargin - topMargin) < TOUCH_SLOP) {
                    if (moveListener != null) {
                        long cur = Calendar.getInstance().getTimeInMillis();

                        // Clicks are throttled. A click at 1000 ms is reported. One at 2000 ms is
                        // dropped, since the gap of 1000 is not over 1300. One at 2400 ms is
                        // reported, since the gap of 1400 is. lastClickTime changes only when a
                        // click is reported.
                        if ((cur - lastClickTime) > CLICK_INTERVAL) {
                            lastClickTime = cur;
                            moveListener.onTagClick(this, event);
                        }
                    }
                } else {
                    touchState = 0;
                }
                // Reset for every release, so the next gesture snapshots its starting margins
                // again.
                touchState = 0;

                // The release is reported after any click, whether or not the tag moved.
                if (this.moveListener != null) {
                    this.moveListener.onTagRelease(this, event, x - downX,
                            y - downY);
                }
                break;
            default:
                break;
        }
        // Consuming every event, including ACTION_DOWN, is what keeps the following move and up
        // events coming to this view.
        return true;
    }
}
