/*
 * Builds a popup bubble with three actions over a tappable background, and forwards each tap to a
 * StarBubbleListener. The actions are adding to the item box, recommending, and starring. Each
 * button's background is a state selector from DrawableFactory. Callers set the recommend and star
 * buttons' selected state through setRecommendSelected and setStoreSelected, which also swap the
 * matching label. The recommend and store handlers pass the button's current selected state to the
 * listener and do not toggle anything themselves. The caller decides the new state and pushes it
 * back through those setters. setBubbleMargins moves the bubble within its RelativeLayout parent.
 */
package com.baozi.bangbangtang.mall.sellitem;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.common.drawable.DrawableFactory;

public class StarBubbleView extends LinearLayout {
    private Context context;

    private View bubbleBackground;
    private ViewGroup mainLayout;//主layout

    private ViewGroup addToItemboxLayout;//添加到商品页
    /**
     * Public, so callers can reach the buttons directly. The click handlers read the selected
     * state of recommendButton and starButton.
     */
    public Button addToItemboxButton;
    private TextView addToItemboxText;

    private ViewGroup recommendLayout;
    public Button recommendButton;
    private TextView recommendText;

    private ViewGroup storeLayout;
    public Button starButton;
    private TextView starText;

    /**
     * Null until setOnClickStarBubbleListener is called. Every handler checks it, so taps before
     * then are ignored.
     */
    private StarBubbleListener listener;

    public StarBubbleView(Context context){
        super(context);
        initView(context);
    }

    public StarBubbleView(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.view_sellitem_star_bubble, this);
        bubbleBackground = findViewById(R.id.bbt_sellitem_star_bubble_bg);
        // Taps on the background area are reported separately, through onBubbleBackgroundClick.
        bubbleBackground.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null) {
                    listener.onBubbleBackgroundClick();
                }
            }
        });
        // Stored as a ViewGroup but cast to LinearLayout here. setBubbleMargins also casts its
        // params to RelativeLayout params, so in the layout it must be a LinearLayout inside a
        // RelativeLayout.
        mainLayout = (LinearLayout) findViewById(R.id.bbt_sellitem_star_bubble_main_layout);
        addToItemboxLayout = (ViewGroup) findViewById(R.id.bbt_sellitem_topdesc_addto_itembox_layout);
        addToItemboxButton = (Button)findViewById(R.id.bbt_sellitem_topdesc_addto_itembox_btn);
        Drawable checkedAddItembox = context.getResources().getDrawable(R.drawable.ic_add_itembox_white);
        // Only one drawable is passed for this button, while the recommend and star buttons each
        // pass two.
        addToItemboxButton.setBackground(DrawableFactory.createStateSelector(checkedAddItembox, null, null, null, null));
        addToItemboxText = (TextView) findViewById(R.id.bbt_sellitem_topdesc_addto_itembox_textview);

        recommendLayout = (ViewGroup) findViewById(R.id.bbt_sellitem_topdesc_recommend_layout);
        recommendButton = (Button)findViewById(R.id.bbt_sellitem_topdesc_recommend_btn);
        Drawable checked_recommend = context.getResources().getDrawable(R.drawable.ic_recommend_white);
        Drawable uncheckd_recommend = context.getResources().getDrawable(R.drawable.ic_recommend_selected_new);
        // The drawables named checked and unchecked go into the first two selector slots. The
        // button's selected flag then decides which one is drawn.
        recommendButton.setBackground(DrawableFactory.createStateSelector(checked_recommend, uncheckd_recommend, null, null, null));
        recommendText = (TextView) findViewById(R.id.bbt_sellitem_topdesc_recommend_textview);

        storeLayout = (ViewGroup) findViewById(R.id.bbt_sellitem_topdesc_store_layout);
        starButton = (Button)findViewById(R.id.bbt_sellitem_topdesc_star_btn);
        Drawable checked_star = context.getResources().getDrawable(R.drawable.ic_star_normal);
        Drawable unchecked_star = context.getResources().getDrawable(R.drawable.ic_star_action);
        starButton.setBackground(DrawableFactory.createStateSelector(checked_star, unchecked_star, null, null, null));
        starText = (TextView) findViewById(R.id.bbt_sellitem_topdesc_star_textview);

        // This callback carries no argument, since no selected state is read for this action.
        addToItemboxLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null) {
                    listener.onAddToItemboxClick();
                }
            }
        });
        recommendLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null) {
                    // Passes the state from before the tap. The caller must call
                    // setRecommendSelected to change the icon and the label.
                    listener.onRecommendClick(recommendButton.isSelected());
                }
            }
        });
        storeLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null) {
                    // Same contract as recommend: the caller updates the state through
                    // setStoreSelected.
                    listener.onStoreClick(starButton.isSelected());
                }
            }
        });
    }

    /**
     * Sets the icon state and the label together. Selected shows the cancel text; unselected shows
     * the plain recommend text.
     */
    public void setRecommendSelected(boolean selected) {
        if (recommendButton != null) {
            recommendButton.setSelected(selected);
        }
        if (selected) {
            recommendText.setText(context.getResources().getString(R.string.text_sellitem_recommend_cancel));
        } else {
            recommendText.setText(context.getResources().getString(R.string.text_sellitem_recommend));
        }
    }

    /**
     * Selected shows the already-stored text; unselected shows the store text. The icon follows
     * starButton's selected flag.
     */
    public void setStoreSelected(boolean selected) {
        if (starButton != null) {
            starButton.setSelected(selected);
        }
        if (selected) {
            starText.setText(context.getResources().getString(R.string.text_sellitem_store_already));
        } else {
            starText.setText(context.getResources().getString(R.string.text_sellitem_store));
        }
    }

    /**
     * Sets the right and top margins in pixels. The cast requires mainLayout's parent to be a
     * RelativeLayout.
     */
    public void setBubbleMargins(int right, int top) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
        layoutParams.rightMargin = right;
        layoutParams.topMargin = top;
        mainLayout.setLayoutParams(layoutParams);
    }

    public void setOnClickStarBubbleListener(StarBubbleListener pListener) {
        this.listener = pListener;
    }

    /**
     * recommend and store callbacks receive the selected state from before the tap. The other two
     * receive nothing.
     */
    public interface StarBubbleListener {
        void onAddToItemboxClick();

        void onRecommendClick(boolean isSelected);

        void onBubbleBackgroundClick();

        void onStoreClick(boolean isSelected);
    }
}
