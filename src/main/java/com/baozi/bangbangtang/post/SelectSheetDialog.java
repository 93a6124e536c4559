/*
 * Builds a title-less sheet dialog from a list of strings. Each non-empty string becomes a centred
 * text row, and an empty string gets no row but still uses up its index. A click on a row goes
 * through a debounced listener to OnSelectListener with that row's original list index. The
 * constructor runs populate, so setOnSelectListener can be chained afterwards; the click handlers
 * read the listener field only when a row is clicked.
 */
package com.baozi.bangbangtang.post;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.BBTTextView;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.util.BBTUtil;

import java.util.List;

public class SelectSheetDialog extends Dialog {
    private Context context;
    private OnSelectListener listener;

    public SelectSheetDialog(@NonNull Context context, List<String> titles) {
        super(context);
        this.context = context;
        populate(titles);
    }

    /**
     * Call this once per dialog: it calls requestWindowFeature, which Android only accepts before
     * content is added. Running it again on a dialog that already has content fails. It returns
     * this for chaining.
     */
    public SelectSheetDialog populate(List<String> titles) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.dialog_select_sheet_menu, null);
        int screenWidth = BBTUtil.getScreenWidth();
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.bbt_select_sheet_menu_dialog);
        boolean hasRow = false;
        for (int i = 0; i < titles.size(); i++) {
            // The loop index is captured per row, so each click reports its position in titles.
            // For example, ["A", "", "B"] shows rows A and B, and their clicks report 0 and 2.
            final int position = i;
            String text = titles.get(position);
            if (!TextUtils.isEmpty(text)) {
                // A divider goes before every shown row except the first visible one.
                if (hasRow) {
                    LinearLayout layout = new LinearLayout(context);
                    layout.setBackgroundColor(context.getResources().getColor(R.color.bbt_color_font_eeeeee));
                    int dp60 = context.getResources().getDimensionPixelSize(R.dimen.ds80);
                    // The divider is as wide as the screen minus twice the ds80 dimension, and ds1
                    // high.
                    layout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth - 2 * dp60, context.getResources().getDimensionPixelSize(R.dimen.ds1)));
                    linearLayout.addView(layout);
                }
                BBTTextView titleView = new BBTTextView(context);
                titleView.setGravity(Gravity.CENTER);
                titleView.setTextColor(context.getResources().getColor(R.color.bbt_color_font_333333));
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.fontsize30));
                titleView.setText(text);
                int right = context.getResources().getDimensionPixelSize(R.dimen.ds60);
                // A row is as wide as the screen minus ds60, is as tall as its text, and has ds30
                // margins above and below.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth - right, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.topMargin = context.getResources().getDimensionPixelSize(R.dimen.ds30);
                layoutParams.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.ds30);
                titleView.setLayoutParams(layoutParams);
                linearLayout.addView(titleView);
                hasRow = true;
                titleView.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        // A null listener means clicks are ignored. Setting the listener later
                        // still works because the field is read at click time.
                        if (listener != null) {
                            listener.onSelect(position);
                        }
                    }
                });
            }
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // An empty BitmapDrawable replaces the default dialog window background, so only the
        // inflated layout's own background shows.
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        super.setContentView(view);
        return this;
    }

    /**
     * Returns this so it can be chained after the constructor.
     */
    public SelectSheetDialog setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnSelectListener {
        void onSelect(int position);
    }
}
