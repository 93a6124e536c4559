/*
 * One tab of the segmented row, built entirely in code: a label between two thin dividers, over a
 * StateListDrawable with selected, disabled and normal looks. setSelected also recolours the
 * label, and setDisabled maps onto the view's enabled flag, which picks the disabled background.
 * FilterBaseView creates these segments, sets their width and decides their selection and disabled
 * state.
 */
package com.baozi.bangbangtang.mall.filter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.BBTTextView;

public class FilterSegmentView extends LinearLayout {

    private Context context;
    private View leftDivider;
    private View rightDivider;
    private BBTTextView titleView;

    private StateListDrawable background;
    private GradientDrawable selectedBackground;
    private GradientDrawable normalBackground;
    private GradientDrawable disabledBackground;

    private boolean disabled = false;

    public FilterSegmentView(Context context) {
        super(context);
        init(context);
    }

    public FilterSegmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context cxt) {
        this.context = cxt;

        // These default params are replaced when FilterBaseView.addTab sets a fixed width.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        leftDivider = new View(this.context);
        leftDivider.setBackgroundColor(context.getResources().getColor(R.color.bbt_color_8f8f8f));
        leftDivider.setLayoutParams(new ViewGroup.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.ds05), ViewGroup.LayoutParams.MATCH_PARENT));
        addView(leftDivider);

        titleView = new BBTTextView(context);
        // Zero width with weight 1 makes the label fill the space between the two dividers.
        LayoutParams lp = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        lp.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.ds20);
        lp.rightMargin = lp.leftMargin;
        lp.topMargin = context.getResources().getDimensionPixelSize(R.dimen.ds20);
        lp.bottomMargin = lp.topMargin;

        titleView.setLayoutParams(lp);
        titleView.setGravity(Gravity.CENTER);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Dividing the pixel dimension by scaledDensity turns it into sp, so the text renders at
        // the dimension's pixel size. Example: 36 px at scaledDensity 3 gives 12 sp, which is 36
        // px again.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources().getDimensionPixelSize(R.dimen.fontsize24) / dm.scaledDensity);
        addView(titleView);

        rightDivider = new View(this.context);
        rightDivider.setBackgroundColor(context.getResources().getColor(R.color.bbt_color_8f8f8f));
        rightDivider.setLayoutParams(new ViewGroup.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.ds05), ViewGroup.LayoutParams.MATCH_PARENT));
        addView(rightDivider);

        selectedBackground = new GradientDrawable();
        selectedBackground.setShape(GradientDrawable.RECTANGLE);
        selectedBackground.setColor(context.getResources().getColor(R.color.bbt_color_8f8f8f));
        selectedBackground.setStroke(context.getResources().getDimensionPixelSize(R.dimen.ds05), context.getResources().getColor(R.color.bbt_color_8f8f8f));

        normalBackground = new GradientDrawable();
        normalBackground.setShape(GradientDrawable.RECTANGLE);
        normalBackground.setColor(context.getResources().getColor(R.color.white));
        normalBackground.setStroke(context.getResources().getDimensionPixelSize(R.dimen.ds05), context.getResources().getColor(R.color.bbt_color_8f8f8f));

        disabledBackground = new GradientDrawable();
        disabledBackground.setShape(GradientDrawable.RECTANGLE);
        disabledBackground.setColor(context.getResources().getColor(R.color.bbt_color_f5f5f5));
        disabledBackground.setStroke(context.getResources().getDimensionPixelSize(R.dimen.ds05), context.getResources().getColor(R.color.bbt_color_f5f5f5));

        // StateListDrawable uses the first state set that matches, so a selected segment shows the
        // selected look even when disabled. The empty state set comes last as the fallback.
        background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_selected}, selectedBackground);
        background.addState(new int[]{-android.R.attr.state_enabled}, disabledBackground);
        background.addState(new int[]{}, normalBackground);

        setBackground(background);

        // Sets the initial label colour, which is otherwise left unset.
        setSelected(false);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            titleView.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            titleView.setTextColor(context.getResources().getColor(R.color.bbt_color_8f8f8f));
        }
        // The super call updates the drawable state that picks the background.
        super.setSelected(selected);
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        // The enabled flag is what shows disabledBackground; the label colour does not change.
        this.disabled = disabled;
        if (disabled) {
            setEnabled(false);
        } else {
            setEnabled(true);
        }
    }
}
