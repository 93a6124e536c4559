/*
 * Shows a menu dialog anchored to the bottom of the screen at full width, with close, release,
 * user and album entries; each entry forwards its click to a ReleaseMenuListener. The content view
 * is set in the constructor, but the entry views are only looked up and wired in onCreate, which
 * the Dialog runs on its first show. The optional user message is therefore applied in show, after
 * super.show has run onCreate.
 */
package com.baozi.bangbangtang.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;

/**
 * The Class ReleaseMenuDialog.
 */
public class ReleaseMenuDialog extends Dialog {

    /**
     * Listener for the items of the release menu.
     */
    public interface ReleaseMenuListener {
        void onClose();
        void onRelease();
        void onUser();
        void onAlbum();
    }

    /**
     * These fields are assigned in bindViews, so they stay null until the dialog has been created.
     */
    private RelativeLayout closeButton;
    private ReleaseMenuListener listener;
    private LinearLayout releaseItem;
    private LinearLayout userItem;
    private TextView userItemTitle;
    private TextView userItemMessage;
    private LinearLayout albumItem;

    /**
     * Kept until show is called; a null or zero-length value hides the message line.
     */
    private String message;

    /**
     * Instantiates a new release menu dialog.
     *
     * @param context the context
     */
    public ReleaseMenuDialog(Context context) {
        // Uses the quick_option_dialog style as the default theme.
        this(context, R.style.quick_option_dialog);
    }

    /**
     * Instantiates a new release menu dialog.
     *
     * @param context the context
     * @param theme   the theme
     */
    public ReleaseMenuDialog(Context context, int theme) {
        super(context, theme);
        initViews(context);
    }

    /**
     * Inits the views.
     *
     * @param context the context
     */
    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_homepage_release_menu, null);
        // The title feature must be requested before setContentView, because Android rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
    }

    /* (non-Javadoc)
     * @see android.app.Dialog#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window popWindow = this.getWindow();
        // The window is pinned to the bottom edge and then widened to the full display width, so
        // the menu spans the screen.
        popWindow.setGravity(Gravity.BOTTOM);

        Display display = popWindow.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = popWindow.getAttributes();
        lp.width = display.getWidth();
        popWindow.setAttributes(lp);
        // Binding happens after the window is set up; the layout installed by setContentView in
        // the constructor is what findViewById searches.
        bindViews();
    }

    /**
     * Bind views.
     */
    private void bindViews(){
        closeButton = (RelativeLayout)findViewById(R.id.bbt_home_page_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so one set after the dialog is shown still
                // takes effect; with no listener set, clicks do nothing.
                if(listener != null){
                    listener.onClose();
                }
            }
        });
        releaseItem = (LinearLayout)findViewById(R.id.bbt_home_page_release_item_layout);
        releaseItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    listener.onRelease();
                }
            }
        });
        userItem = (LinearLayout)findViewById(R.id.bbt_home_page_user_item_layout);
        userItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    listener.onUser();
                }
            }
        });
        userItemTitle = (TextView)findViewById(R.id.bbt_home_page_user_item_title_view);
        userItemMessage = (TextView)findViewById(R.id.bbt_home_page_user_item_message_view);
        albumItem = (LinearLayout)findViewById(R.id.bbt_home_page_relase_menu_album_layout);
        albumItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    listener.onAlbum();
                }
            }
        });
    }

    /**
     * @param message the message to set
     */
    public void setMessage(String message) {
        // Takes effect on the next call to show, not on a dialog that is already showing.
        this.message = message;
    }

    /**
     * Sets the listener.
     *
     * @param listener the new listener
     */
    public void setListener(ReleaseMenuListener listener){
        this.listener = listener;
    }

    /* (non-Javadoc)
     * @see android.app.Dialog#show()
     */
    @Override
    public void show() {
        super.show();
        // super.show must run first: on the first show it triggers onCreate, which assigns
        // userItemMessage. Every later show reapplies the current message, hiding the line for a
        // null or zero-length value and showing it otherwise.
        if(TextUtils.isEmpty(message)){
            userItemMessage.setText(null);
            userItemMessage.setVisibility(View.GONE);
        }
        else{
            userItemMessage.setText(message);
            userItemMessage.setVisibility(View.VISIBLE);
        }
    }
}
