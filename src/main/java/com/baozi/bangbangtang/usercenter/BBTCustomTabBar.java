/*
 * Builds a horizontal tab strip. addTab appends equal-width cells, each holding a centred
 * single-line text, and a line view (selectLine) is sized and moved under the selected tab.
 * Clicking a tab calls setSelectTab and then the registered TabClickListener with that tab's
 * index. Placing the line needs the content width, which a global layout listener records once the
 * width is above zero. moveSelectLine applies the new line layout 100 ms later through a Handler,
 * and it sets every tab to the grey colour and the selected tab to the dark one.
 */
package com.baozi.bangbangtang.usercenter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.BBTTextView;
import com.baozi.bangbangtang.util.BBTUtil;

import java.util.ArrayList;

/**
 * 简单的自定义tablayout的实现
 */
public class BBTCustomTabBar extends RelativeLayout {
    private FrameLayout mainFrame;
    private RelativeLayout mainLayout;
    private LinearLayout contentLayout;
    private FrameLayout selectLine;
    private ArrayList<TextView> tabViews;
    private int selectedIndex;
    private float contentWidth;
    private TabClickListener tabClickListener;
    private Handler handler;

    /**
     * Inflation and the tab texts use this application-wide context, not the one passed to the
     * constructor.
     */
    private Context context = AppContext.getInstance();

    public BBTCustomTabBar(Context context)
    {
        super(context);
        init();
    }


    public BBTCustomTabBar(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        init();
    }

    private void init()
    {
        handler = new Handler();
        tabViews = new ArrayList<TextView>();
        LayoutInflater.from(context).inflate(R.layout.view_custom_tabbar, this);

        mainLayout = (RelativeLayout)findViewById(R.id.bbt_custom_bar_main_layout);
        mainFrame = (FrameLayout) findViewById(R.id.bbt_custom_bar_main_frameLayout);
        contentLayout = (LinearLayout)findViewById(R.id.bbt_custom_bar_layout_content);
        selectLine = (FrameLayout)findViewById(R.id.bbt_custom_bar_layout_selectline);

        contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                float width = contentLayout.getMeasuredWidth();
                // The listener stays attached until a positive width is measured; each call while
                // tabs exist moves the line under the first tab.
                if(width > 0){
                    contentWidth = width;
                    contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                if(tabViews != null && tabViews.size() > 0){
                    TextView firstTab = (TextView)tabViews.get(0);
                    moveSelectLine(firstTab);
                }
            }
        });
    }

    public void addTab(String title)
    {
        // Padding works out to 6dp on the left and right, 12dp on top and 4dp at the bottom.
        int dp4 = BBTUtil.dpToPx(6);
        int dp12 = BBTUtil.dpToPx(12);
        int dp20 = BBTUtil.dpToPx(4);
        BBTTextView textView = new BBTTextView(context);
        textView.setText(title);
        textView.setTextColor(context.getResources().getColor(R.color.bbt_color_font_333333));
        DisplayMetrics localDisplayMetrics = getResources().getDisplayMetrics();
        // The dimension's pixel size is divided by scaledDensity so that setting it as sp renders
        // at that pixel size again, e.g. 42px / 3.0 = 14sp, which draws at 42px.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,context.getResources().getDimensionPixelSize(R.dimen.fontsize28)/localDisplayMetrics.scaledDensity);
        textView.setPadding(dp4, dp12, dp4, dp20);
        textView.setClickable(true);
        textView.setSingleLine();
        textView.setGravity(Gravity.CENTER);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view instanceof TextView) {
                    // The index is looked up at click time, so it matches the current tab order
                    // even after clearTabs and re-adding.
                    int i = tabViews.indexOf(view);
                    setSelectTab(i);

                    if (tabClickListener != null)
                    {
                        tabClickListener.onTabClick(i);
                    }
                }
            }
        });

        LinearLayout localLayout = new LinearLayout(context);
        localLayout.setGravity(Gravity.CENTER);
        // Zero width with weight 1 splits contentLayout's width equally among the cells.
        LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        localLayoutParams.gravity = Gravity.CENTER;
        localLayoutParams.weight = 1.0F;
        localLayout.setLayoutParams(localLayoutParams);
        localLayout.addView(textView);

        contentLayout.addView(localLayout);
        tabViews.add(textView);
        contentLayout.requestLayout();
    }

    public void setSelectTab(int i)
    {
        // An out-of-range index, including -1 from indexOf, leaves the selection unchanged.
        if ((i >= tabViews.size()) || (i < 0)) {
            return;
        }

        selectedIndex = i;
        contentLayout.requestLayout();

        TextView textView = (TextView)tabViews.get(i);
        if (textView != null)
        {
            textView.getLayoutParams();
            moveSelectLine(textView);
        }
    }

    private void moveSelectLine(TextView textView){
        // lineleft is one cell's width. The margin adds the text's left offset inside its cell to
        // the width of all cells before it: with a content width of 900 and 3 tabs each cell is
        // 300, so selectedIndex 2 with an offset of 100 gives 100 + 300 * 2 = 700.
        float lineleft = contentWidth/tabViews.size();

        final RelativeLayout.LayoutParams selectLineParams = (RelativeLayout.LayoutParams)selectLine.getLayoutParams();
        selectLineParams.width = textView.getWidth();
        selectLineParams.leftMargin = (int) (textView.getLeft() + lineleft * selectedIndex);

        // The new parameters take effect only when this delayed call runs, 100 ms later.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                selectLine.setLayoutParams(selectLineParams);
            }
        }, 100);

        Resources resource = AppContext.getInstance().getBaseContext().getResources();
        ColorStateList unSelectedColor = resource.getColorStateList(R.color.bbt_color_font_999999);
        ColorStateList selectedColor =resource.getColorStateList(R.color.bbt_color_font_333333);

        for (TextView tab : tabViews)
        {
            tab.setTextColor(unSelectedColor);
        }
        // The colour follows selectedIndex, not the view that was passed in.
        tabViews.get(selectedIndex).setTextColor(selectedColor);
    }

    /**
     * selectedIndex and the line are left as they were until the next selection.
     */
    public void clearTabs(){
        tabViews.clear();
        contentLayout.removeAllViews();
    }

    public int getCurrentIndex()
    {
        return selectedIndex;
    }

    public void setOnClickTabListener(TabClickListener tabClickListener)
    {
        this.tabClickListener = tabClickListener;
    }

    public interface TabClickListener{
        void onTabClick(int position);
    }

    public void resetBackground(){
        mainLayout.setBackgroundResource(R.color.white);
        mainFrame.setBackgroundResource(R.color.white);
        contentLayout.setBackgroundResource(R.color.white);
    }
}
