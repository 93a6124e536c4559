/*
 * A stepper control that shows an integer between a minus area and a plus area, and keeps that
 * number inside a min/max range. The text view itself holds the current value. getNumber parses
 * it, and every change writes the text first and then calls refreshButtons, which clamps the text
 * to the range and swaps the enabled state and icons of the two areas. Clicks on either area go
 * through debounced listeners to decrement or increment, which then pass the new value and the
 * range to an optional NumControlListener.
 */
package com.baozi.bangbangtang.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;

/**
 * 递增步进控件
 */

public class BBTAjustNumView extends LinearLayout {

    /**
     * The default range is 1 to 3; the constructor applies it again through setRange, and callers
     * can replace it.
     */
    private int minNumber = 1;
    private int maxNumber = 3;
    private String minWarningStr;
    private String maxWarningStr;
    private NumControlListener listener;
    private Context context;

    private RelativeLayout minLayout;
    private RelativeLayout plusLayout;
    private ImageView minImage;
    private ImageView plusImage;

    private TextView numText;

    public void setOnNumCtrClickListener(NumControlListener listener) {
        this.listener = listener;
    }

    public interface NumControlListener {
        void onNumCtrlClick(BBTAjustNumView view);
        void onMinusClick(BBTAjustNumView view, int currentNum, int max, int min);
        void onPlusClick(BBTAjustNumView view, int currentNum, int max, int min);
    }
    public BBTAjustNumView(Context context, AttributeSet attrs) {
        super(context,attrs);
        this.context = context;
        // Inflating into this view must come before the findViewById calls, because those lookups
        // search the inflated children.
        LayoutInflater.from(context).inflate(R.layout.view_num_control, this);
        minImage = (ImageView)findViewById(R.id.bbt_num_control_min);
        minLayout = (RelativeLayout)findViewById(R.id.bbt_num_control_min_layout);
        minLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                decrement();
            }
        });
        plusImage = (ImageView)findViewById(R.id.bbt_num_control_plus);
        plusLayout = (RelativeLayout)findViewById(R.id.bbt_num_control_plus_layout);
        plusLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                increment();
            }
        });
        numText = (TextView)findViewById(R.id.bbt_num_control_num);
        // The text must already be a parseable integer before setRange runs, because
        // refreshButtons parses it.
        numText.setText("1");
        setRange(1,3);
    }

    public void setRange(int min, int max) {
        minNumber = min;
        maxNumber = max;
        refreshButtons();
    }

    private void refreshButtons() {
        // The value is read once, so both checks use the number before clamping. With range 1 to
        // 3, text "0" becomes "1" with minus disabled and plus active, and text "2" enables minus
        // and activates plus.
        int i = Integer.parseInt(numText.getText().toString());
        if(i <= minNumber) {
            numText.setText(String.valueOf(minNumber));
            minLayout.setEnabled(false);
            minImage.setImageResource(R.drawable.ic_sub_dis);
        } else if(i <= maxNumber) {
            minLayout.setEnabled(true);
            minImage.setImageResource(R.drawable.ic_sub_active);
        }

        // At the upper bound only the plus icon is swapped to the disabled drawable. The plus
        // layout stays clickable, so increment can still run and reach its toast.
        if(i >= maxNumber) {
            numText.setText(String.valueOf(maxNumber));
            plusImage.setImageResource(R.drawable.ic_add_dis);
        } else if(i >= 0) {
            plusLayout.setEnabled(true);
            plusImage.setImageResource(R.drawable.ic_add_active);
        }
    }

    /**
     * Out-of-range input is clamped rather than rejected. With range 1 to 3, setNumber(7) shows 3
     * and setNumber(-2) shows 1. No listener is called from here.
     */
    public void setNumber(int number){
        if(number>=minNumber && number<=maxNumber) {
            numText.setText(String.valueOf(number));
            refreshButtons();
        }else if(number>maxNumber){
            numText.setText(String.valueOf(maxNumber));
            refreshButtons();
        }else {
            numText.setText(String.valueOf(minNumber));
            refreshButtons();
        }
    }


    /**
     * 设置数字到达上限时候，进行提醒的文字
     */
    public void setMaxWarningStr(String maxWarningStr) {
        this.maxWarningStr = maxWarningStr;
    }

    /**
     * 设置数字到达下限的时候，进行提醒的文字
     */
    public void setMinWarningStr(String minWarningStr) {
        this.minWarningStr = minWarningStr;
    }

    /**
     * Integer.parseInt throws NumberFormatException if the displayed text is not an integer.
     */
    public int getNumber(){
        return Integer.parseInt(numText.getText().toString());
    }





    /**
     * The listener receives the decremented i as computed here, not the text after refreshButtons
     * has clamped it.
     */
    private void decrement() {
        int i = getNumber();
        --i;

        numText.setText(String.valueOf(i));

        refreshButtons();

        if(i <= minNumber && minWarningStr!=null) {
        }

        if(listener != null)
            listener.onMinusClick(this, i, maxNumber, minNumber);

    }

    /**
     * At the maximum a click computes max+1. refreshButtons writes max back into the text, the
     * toast is built from two string resources around maxNumber, and the listener still gets
     * max+1. Example: with range 1 to 3 at 3, the text stays 3, the toast shows, and onPlusClick
     * receives 4, 3, 1.
     */
    private void increment() {
        int i = getNumber();
        ++i;

        numText.setText(String.valueOf(i));
        refreshButtons();

        if(i > maxNumber)
            Toast.makeText(context,
                    context.getString(R.string.text_cart_add_more_sku_title1) + maxNumber + context.getString(R.string.text_cart_add_more_sku_title2),
                    Toast.LENGTH_SHORT).show();

        if(listener != null)
            listener.onPlusClick(this, i, maxNumber, minNumber);


    }

}
