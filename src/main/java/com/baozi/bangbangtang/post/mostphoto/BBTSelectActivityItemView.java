/*
 * A row for one selectable option. It inflates its own layout and shows a text label. It keeps
 * whether it is chosen in the selected flag of its inner container: setTextSelected sets that flag
 * together with the background and check icon, and isItemSelected reads it back.
 */
package com.baozi.bangbangtang.post.mostphoto;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;

public class BBTSelectActivityItemView extends LinearLayout{
    private TextView textView;
    private RelativeLayout container;
    private ImageView selectedIcon;
    /**
     * Kept from init so setTextSelected can load drawables.
     */
    private Context context;

    public BBTSelectActivityItemView(Context context) {
        super(context);
        init(context);
    }

    public BBTSelectActivityItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BBTSelectActivityItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every constructor funnels here, so the child views exist before any setter runs; the layout
     * is inflated straight into this LinearLayout.
     */
    private void init(Context context){
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_select_activity_item, this);
        textView = (TextView)findViewById(R.id.bbt_select_activity_item_textview);
        container = (RelativeLayout)findViewById(R.id.bbt_select_activity_item_layout);
        selectedIcon = (ImageView)findViewById(R.id.bbt_select_activity_select_view);
    }

    public void setText(String text){
        textView.setText(text);
    }

    /**
     * Keeps background, selected flag and icon in step; INVISIBLE rather than GONE keeps the
     * icon's space, so the label does not move when the selection changes.
     */
    public void setTextSelected(boolean isSelected){
        if(!isSelected){
            container.setBackground(context.getResources().getDrawable(R.drawable.bbt_select_activity_item_unselect_bg));
            container.setSelected(false);
            selectedIcon.setVisibility(View.INVISIBLE);
        }else{
            container.setBackground(context.getResources().getDrawable(R.drawable.bbt_select_acitivty_item_select_bg));
            container.setSelected(true);
            selectedIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The container's selected flag is the only stored selection state, so it stays correct only
     * if selection goes through setTextSelected.
     */
    public boolean isItemSelected(){
        return container.isSelected();
    }

    /**
     * Returns the label as last set through setText.
     */
    public String getTextViewData(){
        return textView.getText().toString();
    }
}
