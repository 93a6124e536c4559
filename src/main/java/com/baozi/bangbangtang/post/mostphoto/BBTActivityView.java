/*
 * Shows a list of string options as selectable item views inside a wrapping layout and reports
 * which one is chosen. Each constructor calls initView, which inflates the layout and creates the
 * shared items list that setOptions needs. setOptions builds one item view per option and gives
 * each a click handler that uses items to leave at most one item selected. getData then reads back
 * the selected item's text.
 */
package com.baozi.bangbangtang.post.mostphoto;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.newusercenter.BBTWrapLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class BBTActivityView extends LinearLayout {

    private Context context;
    private BBTWrapLinearLayout wrapLayout;

    /**
     * Holds every item view added by setOptions, in the order they were added. Each click handler
     * looks up its own view by position in this list.
     */
    private List<BBTSelectActivityItemView> items;

    public BBTActivityView(Context context) {
        super(context);
        initView(context);
    }

    public BBTActivityView(Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    public BBTActivityView(Context context, @Nullable AttributeSet attributeSet, int style) {
        super(context, attributeSet, style);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_select_acitivity, this);
        wrapLayout = (BBTWrapLinearLayout) findViewById(R.id.bbt_activity_select_layout);
        items = new ArrayList<BBTSelectActivityItemView>();
    }

    /**
     * Appends rather than replaces: a second call adds more views to both items and wrapLayout,
     * and the new indexes continue from the current size. Null or empty options add nothing. Any
     * option equal to active starts selected. A null active selects none, and duplicate options
     * equal to active all start selected.
     */
    public void setOptions(List<String> options, String active) {
        if (options != null && options.size() > 0) {
            for (int i = 0; i < options.size(); i++) {
                String item = options.get(i);
                final BBTSelectActivityItemView itemView = new BBTSelectActivityItemView(context);
                itemView.setText(item);

                if (item.equals(active)) {
                    itemView.setTextSelected(true);
                }

                // Taken from the list size before adding, so the listener can match its own position in items.
                final int index = items.size();
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicking the selected item clears the selection; otherwise only this item is selected
                        if (itemView.isItemSelected()) {
                            for (BBTSelectActivityItemView btn : items) {
                                btn.setTextSelected(false);
                            }
                        } else {
                            for (int j = 0; j < items.size(); j++) {
                                BBTSelectActivityItemView item = items.get(j);
                                if (j == index) {
                                    item.setTextSelected(true);
                                } else {
                                    item.setTextSelected(false);
                                }
                            }
                        }
                    }
                });

                items.add(itemView);
                wrapLayout.addView(itemView);
            }
        }
    }

    /**
     * Returns the text of the selected item, or null when nothing is selected or no options were
     * set. If several items are selected, later ones overwrite earlier ones, so the last one in
     * list order wins.
     */
    public String getData() {
        String retString = null;
        if (items != null && items.size() > 0) {
            for (BBTSelectActivityItemView item : items) {
                if (item.isItemSelected()) {
                    retString = item.getTextViewData();
                }
            }
        }

        return retString;
    }

}
