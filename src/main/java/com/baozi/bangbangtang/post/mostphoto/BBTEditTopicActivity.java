/*
 * Lets the user type a custom topic and return it, wrapped in # characters, to the screen that
 * opened this one. While typing, a preview button shows the wrapped topic and hides when the field
 * is empty. Tapping the preview saves the topic to the search history, sets it as an OK result,
 * and closes without an animation. Cancel and back close without setting a result.
 */
package com.baozi.bangbangtang.post.mostphoto;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.main.BaseActivity;

public class BBTEditTopicActivity extends BaseActivity {

    private TextView cancelButton;
    private TextView showTopicButton;
    private EditText topicEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_topic);

        topicEdit = (EditText) findViewById(R.id.bbt_edit_topic_edittext);
        topicEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // showTopicButton is assigned further down in onCreate, so this relies on no text
                // change arriving before that assignment.
                if (s.length() > 0) {
                    showTopicButton.setText("+点击添加#" + s + "#");
                    showTopicButton.setVisibility(View.VISIBLE);
                } else {
                    showTopicButton.setText("");
                    showTopicButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        cancelButton = (TextView) findViewById(R.id.bbt_edit_topic_cancel_button);
        cancelButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                BBTEditTopicActivity.this.finish();
                overridePendingTransition(0, 0);
            }
        });

        showTopicButton = (TextView) findViewById(R.id.bbt_edite_topic_show_text);
        showTopicButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                String topic = topicEdit.getText().toString();
                // An empty field does nothing. The same "#topic#" string goes to the history and
                // to the result extra "edit_topic_data". setResult delivers it to whichever
                // activity started this one, regardless of the class named in the Intent.
                if (!TextUtils.isEmpty(topic)) {
                    SearchTopicHistory.saveSearchTopic(BBTEditTopicActivity.this, "#" + topic + "#");

                    Intent i = new Intent(BBTEditTopicActivity.this, BBTTopicSelectActivity.class);
                    i.putExtra("edit_topic_data", "#" + topic + "#");
                    setResult(RESULT_OK, i);
                    finish();
                    overridePendingTransition(0, 0);
                }

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Calling overridePendingTransition(0, 0) right after finishing removes the closing
        // animation, the same way the cancel button does.
        super.onBackPressed();

        finish();
        overridePendingTransition(0, 0);
    }
}
