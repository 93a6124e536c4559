package com.baozi.bangbangtang.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.baozi.bangbangtang.R;

/**
 * The Class AddressCardHelpDialog.
 */
public class AddressCardHelpDialog extends Dialog {

    /** The enter button. */
    private Button enterButton;

    /**
     * Instantiates a new address card help dialog.
     *
     * @param context the context
     */
    public AddressCardHelpDialog(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Inits the views.
     *
     * @param context the context
     */
    private void initViews(Context context) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_address_cardhelp, null);
        enterButton = (Button) view.findViewById(R.id.bbt_dialog_enter);

        // Must come before the content view is set, since a window feature cannot be requested
        // once content is installed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // An empty BitmapDrawable replaces the default dialog background, so only the inflated
        // layout shows.
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        // super is required here because the setContentView overrides below discard any content
        // set from outside this class.
        super.setContentView(view);
    }

    /* (non-Javadoc)
     * @see android.app.Dialog#setContentView(int)
     */
    @Override
    public void setContentView(int layoutResID) {
    }

    /* (non-Javadoc)
     * @see android.app.Dialog#setContentView(android.view.View, android.view.ViewGroup.LayoutParams)
     */
    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
    }

    /* (non-Javadoc)
     * @see android.app.Dialog#setContentView(android.view.View)
     */
    @Override
    public void setContentView(View view) {
    }

    /**
     * Sets the enter click listener.
     *
     * @param listener the new enter click listener
     */
    public void setEnterClickListener(View.OnClickListener listener){
        // Usable any time after construction, because the button is looked up in the constructor.
        enterButton.setOnClickListener(listener);
    }
}
