/*
 * Shows up to six 3:4 thumbnail slots, with a mark and a tip overlay sized like one slot, and uses
 * the sixth slot as a way to see more. init looks up the slots, the mark, tip views and four
 * spacers, and sizes them from a third of the screen width after two gaps. setData clears every
 * slot first, then for lists of one to seven items shows all but the last item: slots for indices
 * 0 to 4 report item clicks, and slot 5 opens the full list. The sixth slot is wired to
 * onMoreClick whenever a list is accepted, even if it shows no image.
 */
package com.baozi.bangbangtang.newhomepage;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.model.LookItem;
import com.baozi.bangbangtang.util.ImageHelper;

import java.util.ArrayList;
import java.util.List;

public class SevenLookLayout extends LinearLayout {

    private ImageView image1;
    private ImageView image2;
    private ImageView image3;
    private ImageView image4;
    private ImageView image5;
    private ImageView image6;
    /**
     * Slots in display order; data index i goes to slot i.
     */
    public List<ImageView> imageViews;
    private ImageView mark;
    public TextView tip;
    private LinearLayout tipLayout;

    private View padding1;
    private View padding2;
    private View padding3;
    private View padding4;

    private Context context;
    private int screenWidth;
    private int itemSize;
    private int spacing;
    /**
     * Width-to-height ratio of a slot; 0.75 makes slots taller than wide, e.g. 354 wide gives 472
     * high.
     */
    private final double aspectRatio = 0.75;

    public LinearLayout.LayoutParams itemParams;
    public LinearLayout.LayoutParams spacingParams;
    public RelativeLayout.LayoutParams tipParams;

    public SevenLookLayout(Context context) {
        super(context);
        init(context);
    }

    public SevenLookLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SevenLookLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(
                R.layout.item_multi_seven_look, this);

        image1 = (ImageView) findViewById(R.id.bbt_multi_seven_look_image1);
        image2 = (ImageView) findViewById(R.id.bbt_multi_seven_look_image2);
        image3 = (ImageView) findViewById(R.id.bbt_multi_seven_look_image3);
        image4 = (ImageView) findViewById(R.id.bbt_multi_seven_look_image4);
        image5 = (ImageView) findViewById(R.id.bbt_multi_seven_look_image5);
        image6 = (ImageView) findViewById(R.id.bbt_multi_seven_look_image6);
        imageViews = new ArrayList<>();
        imageViews.add(image1);
        imageViews.add(image2);
        imageViews.add(image3);
        imageViews.add(image4);
        imageViews.add(image5);
        imageViews.add(image6);

        mark = (ImageView) findViewById(R.id.bbt_multi_seven_look_mark);
        tip = (TextView) findViewById(R.id.bbt_multi_seven_look_tip);
        tipLayout = (LinearLayout) findViewById(R.id.bbt_multi_seven_tip_layout);

        padding1 = findViewById(R.id.bbt_multi_seven_look_padding1);
        padding2 = findViewById(R.id.bbt_multi_seven_look_padding2);
        padding3 = findViewById(R.id.bbt_multi_seven_look_padding3);
        padding4 = findViewById(R.id.bbt_multi_seven_look_padding4);

        screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        spacing = (int) context.getResources().getDimension(R.dimen.ds4);
        // Three slots and two gaps share the screen width, e.g. 1080 pixels with an 8-pixel gap
        // gives 354 per slot.
        itemSize = (screenWidth - spacing * 2) / 3;


        // One params object shared by every item slot that setData fills.
        itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        itemParams.width = itemSize;
        itemParams.height = (int) (itemSize / aspectRatio);

        spacingParams =  new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        spacingParams.width = spacing;
        spacingParams.height = (int) (itemSize / aspectRatio);

        // Same size as a slot, used by the tip layout, the mark and the sixth slot when it shows
        // an image.
        tipParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        tipParams.width = itemSize;
        tipParams.height = (int) (itemSize / aspectRatio);

        tipLayout.setLayoutParams(tipParams);
        mark.setLayoutParams(tipParams);
        // All four spacers share one params object with the gap width and slot height.
        padding1.setLayoutParams(spacingParams);
        padding2.setLayoutParams(spacingParams);
        padding3.setLayoutParams(spacingParams);
        padding4.setLayoutParams(spacingParams);

    }

    public void setData(final List<LookItem> items) {
        // Clearing runs before the size check, so even a rejected list blanks every slot and drops
        // its listener.
        for (ImageView view : imageViews) {
            view.setImageDrawable(null);
            view.setOnClickListener(null);
        }
        // Only lists of one to seven items are used.
        if (items != null && items.size() > 0 && items.size() < 8) {
            // Set before the loop so the sixth slot opens the full list even when the list is too
            // short to put an image there.
            image6.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    if (listener != null) {
                        listener.onMoreClick();
                    }
                }
            });
            // the last item is not shown; the sixth slot opens the full list
            for (int i = 0; i < items.size() - 1; i++) {
                // The last item is skipped, e.g. seven items fill slots 0 to 5, three items fill
                // slots 0 and 1, and one item fills none.
                final LookItem item = items.get(i);
                ImageView imageView = imageViews.get(i);

                if (item != null) {
                    // Indices 0 to 4 are item slots; index 5 is reached only with seven items and
                    // replaces the earlier more listener with an identical one.
                    if (i < 5) {
                        imageView.setLayoutParams(itemParams);
                        final int position = i;
                        imageView.setOnClickListener(new DebouncedClickListener() {
                            @Override
                            public void onDebouncedClick(View view) {
                                if (listener != null) {
                                    // The listener receives the whole list, including the hidden
                                    // last item, with the slot index.
                                    listener.onItemClick(items, position);
                                }
                            }
                        });
                    } else {
                        imageView.setLayoutParams(tipParams);
                        imageView.setOnClickListener(new DebouncedClickListener() {
                            @Override
                            public void onDebouncedClick(View view) {
                                if (listener != null) {
                                    listener.onMoreClick();
                                }
                            }
                        });
                    }
                    // The picture loads for both kinds of slot.
                    ImageHelper.displayImage(item.picUrl, imageView);
                }
            }
        }
    }

    /**
     * onItemClick gets the list from setData and a slot index from 0 to 4; onMoreClick comes from
     * the sixth slot.
     */
    public interface SevenLookListener {
        void onItemClick(List<LookItem> items, int position);
        void onMoreClick();
    }
    private SevenLookListener listener;
    /**
     * Passing null silences all callbacks, since each click checks for a listener first.
     */
    public void setListener(SevenLookListener listener) {
        this.listener = listener;
    }

}
