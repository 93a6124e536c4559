/*
 * A container that shows a wrapping row of topic tags the user can toggle on and off. setTopics
 * rebuilds the tags, pre-selecting each one whose text appears in paths. getData reads the current
 * selection back in display order. Selection state is kept only in each TopicView's selected flag.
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

public class BBTTopicHistoryView extends LinearLayout {
    private BBTWrapLinearLayout tagLayout;
    /**
     * Kept from initView so setTopics can build TopicView children.
     */
    private Context context;

    public BBTTopicHistoryView(Context context) {
        super(context);
        initView(context);
    }

    public BBTTopicHistoryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BBTTopicHistoryView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Every constructor calls this, so tagLayout is ready before setTopics or getData runs.
     */
    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_select_topic_history, this);
        tagLayout = (BBTWrapLinearLayout) findViewById(R.id.bbt_topic_history_layout);
    }

    public void setTopics(List<String> topics, List<String> paths, boolean isClick) {
        // Old tags are removed first, so each call replaces the whole set rather than appending to
        // it.
        if (tagLayout.getChildCount() > 0) {
            tagLayout.removeAllViews();
        }
        if (topics != null && topics.size() > 0) {
            for (final String topic : topics) {
                final TopicView topicView = new TopicView(context);
                topicView.setText(topic);
                // A topic is pre-selected when any entry in paths equals it. For example, topics
                // [a, b] with paths [b] leave only b selected.
                if (paths != null && paths.size() > 0) {
                    for (String path : paths) {
                        if (path.equals(topic)) {
                            topicView.setSelected(true);
                            topicView.setTextColor(R.color.bbt_color_font_805040);
                        }
                    }
                }
                // Each click flips both the selected flag and the text colour, so getData sees the
                // change straight away.
                topicView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (topicView.isSelected()) {
                            topicView.setTextColor(R.color.bbt_color_font_333333);
                            topicView.setSelected(false);
                        } else {
                            topicView.setTextColor(R.color.bbt_color_font_805040);
                            topicView.setSelected(true);
                        }
                    }
                });
                tagLayout.addView(topicView);
            }
        }
    }

    /**
     * Walks the children in layout order and collects the text of those selected. The result is
     * empty when there are no tags or none are selected.
     */
    public ArrayList<String> getData() {
        ArrayList<String> select = new ArrayList<>();
        if (tagLayout.getChildCount() > 0) {
            for (int i = 0; i < tagLayout.getChildCount(); i++) {
                View view = tagLayout.getChildAt(i);
                if (view instanceof TopicView) {
                    if (view.isSelected()) {
                        select.add(((TopicView) view).getText());
                    }
                }
            }
        }
        return select;
    }
}
