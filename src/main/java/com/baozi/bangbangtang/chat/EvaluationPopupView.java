/*
 * Rating popup with five stars, a comment box, cancel and done buttons, and a tappable backdrop.
 * It inflates its own layout, wires every control in initViews, and keeps the chosen rating in
 * selectedStar. Tapping a star runs setStar, which fills stars from the left, sets a label and a
 * hint, and enables done. Done hands the rating as a string, plus the comment text, to the
 * EvaluationPopupListener; cancel and backdrop taps both report onCancel. Nothing is reported
 * while no listener is set.
 */
package com.baozi.bangbangtang.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;

/**
 * 评价view
 */
public class EvaluationPopupView extends LinearLayout {

    public interface EvaluationPopupListener {
        void onCancel();
        void onSubmit(String score, String feedback);
    }

    private Context context;
    private View cancelButton;
    private View doneButton;
    private View backgroundView;
    private TextView starLabel;
    private EditText commentInput;
    /**
     * Indexed 0 to 4; stars[k] stands for rating k+1.
     */
    private ImageView[] stars = new ImageView[5];
    private EvaluationPopupListener listener;
    /**
     * 0 means no rating yet; the star listeners pass 1 to 5 to setStar.
     */
    private int selectedStar = 0;

    public EvaluationPopupView(Context context) {
        super(context);
        initViews(context);
    }

    public EvaluationPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.view_chat_evaluation_pop, this);
        cancelButton = findViewById(R.id.bbt_chat_evaluation_pop_cancel_btn);
        cancelButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if(listener != null) {
                    listener.onCancel();
                }
            }
        });
        doneButton = findViewById(R.id.bbt_chat_evaluation_pop_done_btn);
        // Done starts disabled and only setStar enables it, with an index from 1 to 5, so a rating
        // of 0 can never be submitted.
        doneButton.setEnabled(false);
        doneButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if(listener != null) {
                    String feedback = commentInput.getText().toString();
                    // The rating is sent as its decimal string, for example "4" after tapping the
                    // fourth star; the feedback may be empty.
                    listener.onSubmit(String.valueOf(selectedStar), feedback);
                }
            }
        });
        backgroundView = findViewById(R.id.bbt_chat_evaluation_pop_bg_layout);
        // A tap on the backdrop counts as cancel, the same as the cancel button.
        backgroundView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if(listener != null) {
                    listener.onCancel();
                }
            }
        });
        starLabel = (TextView)findViewById(R.id.bbt_chat_evaluation_pop_star_textview) ;
        stars[0] = (ImageView)findViewById(R.id.bbt_chat_evaluation_star_1);
        stars[1] = (ImageView)findViewById(R.id.bbt_chat_evaluation_star_2);
        stars[2] = (ImageView)findViewById(R.id.bbt_chat_evaluation_star_3);
        stars[3] = (ImageView)findViewById(R.id.bbt_chat_evaluation_star_4);
        stars[4] = (ImageView)findViewById(R.id.bbt_chat_evaluation_star_5);
        // Each star passes its 1-based rating to setStar.
        stars[0].setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                setStar(1);
            }
        });
        stars[1].setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                setStar(2);
            }
        });
        stars[2].setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                setStar(3);
            }
        });
        stars[3].setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v){
                setStar(4);
            }
        });
        stars[4].setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v){
                setStar(5);
            }
        });
        commentInput = (EditText)findViewById(R.id.bbt_chat_evaluation_pop_edittext);
    }

    private void setStar(int index) {
        // Stored before any branch, so an index outside 1 to 5 changes only selectedStar and
        // leaves the views and the done button as they were.
        selectedStar = index;
        if(index == 1){
            // Only the first star toggles. A second tap on it clears the label and the selection
            // and disables done, though selectedStar stays 1. Tapping any other star again just
            // repeats its state.
            if(stars[0].isSelected()){
                stars[0].setSelected(false);
                commentInput.setHint(R.string.bbt_callcenter_chat_evaluation_placeholder0);
                starLabel.setText(null);
                doneButton.setEnabled(false);
            } else {
                stars[0].setSelected(true);
                commentInput.setHint(R.string.bbt_callcenter_chat_evaluation_placeholder);
                starLabel.setText(context.getResources().getString(R.string.bbt_callcenter_chat_evaluation_star1));
                doneButton.setEnabled(true);
            }
            stars[1].setSelected(false);
            stars[2].setSelected(false);
            stars[3].setSelected(false);
            stars[4].setSelected(false);
        } else if(index == 2) {
            stars[0].setSelected(true);
            stars[1].setSelected(true);
            stars[2].setSelected(false);
            stars[3].setSelected(false);
            stars[4].setSelected(false);
            starLabel.setText(context.getResources().getString(R.string.bbt_callcenter_chat_evaluation_star2));
            commentInput.setHint(R.string.bbt_callcenter_chat_evaluation_placeholder);
            doneButton.setEnabled(true);
        } else if(index == 3) {
            stars[0].setSelected(true);
            stars[1].setSelected(true);
            stars[2].setSelected(true);
            stars[3].setSelected(false);
            stars[4].setSelected(false);
            starLabel.setText(context.getResources().getString(R.string.bbt_callcenter_chat_evaluation_star3));
            commentInput.setHint(R.string.bbt_callcenter_chat_evaluation_placeholder);
            doneButton.setEnabled(true);
        } else if(index == 4) {
            stars[0].setSelected(true);
            stars[1].setSelected(true);
            stars[2].setSelected(true);
            stars[3].setSelected(true);
            stars[4].setSelected(false);
            starLabel.setText(context.getResources().getString(R.string.bbt_callcenter_chat_evaluation_star4));
            commentInput.setHint(R.string.bbt_callcenter_chat_evaluation_placeholder);
            doneButton.setEnabled(true);
        } else if(index == 5) {
            stars[0].setSelected(true);
            stars[1].setSelected(true);
            stars[2].setSelected(true);
            stars[3].setSelected(true);
            stars[4].setSelected(true);
            starLabel.setText(context.getResources().getString(R.string.bbt_callcenter_chat_evaluation_star5));
            // Five stars use the placeholder0 hint, the same hint as the cleared state, while one
            // to four stars use placeholder.
            commentInput.setHint(R.string.bbt_callcenter_chat_evaluation_placeholder0);
            doneButton.setEnabled(true);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops all callbacks.
     */
    public void setOnClickChatEvaluationListener(EvaluationPopupListener l) {
        listener = l;
    }

}
