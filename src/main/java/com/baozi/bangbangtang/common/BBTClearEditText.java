/*
 * EditText that shows a clear icon at its right end while it has focus and holds text, and empties
 * itself when a touch is released over that icon. It listens to its own focus and text changes,
 * which show or hide the icon by swapping the right compound drawable. onTouchEvent checks that
 * same slot to know whether the icon is showing. It also applies FontManager's typeface.
 */
package com.baozi.bangbangtang.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.util.FontManager;

public class BBTClearEditText extends EditText implements TextWatcher,
		View.OnFocusChangeListener {

	private Drawable clearIcon;
	private boolean focused;

	public BBTClearEditText(Context context) {
		// Both shorter constructors pass the default editTextStyle, so the widget is styled like a
		// plain EditText.
		this(context, null);
	}

	public BBTClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public BBTClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		// Slot 2 is the right drawable: one set in XML becomes the icon, otherwise the built-in
		// resource is used. Explicit bounds are needed because setCompoundDrawables draws with the
		// drawable's bounds as they are.
		clearIcon = getCompoundDrawables()[2];
		if (clearIcon == null) {
			clearIcon = getResources().getDrawable(R.drawable.clear_normaic_l_list);
		}
		clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(),
				clearIcon.getIntrinsicHeight());
		setClearIconVisible(false);
		// Because the widget is its own focus listener, another setOnFocusChangeListener call
		// would replace it and the icon would no longer hide on focus loss.
		setOnFocusChangeListener(this);
		addTextChangedListener(this);
		setTypeface(FontManager.getInstance().getTypeface());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (getCompoundDrawables()[2] != null) {
				// a release inside the clear icon's bounds clears the text
				int x = (int) event.getX();
				int y = (int) event.getY();
				int iconHeight = getCompoundDrawables()[2].getBounds().height();
				int iconTop = (getHeight() - iconHeight) / 2;
				// The hit area spans from the text area's right edge to the right padding, at the
				// icon's height centred vertically. With width 400, total right padding 60 and
				// padding 10, x from 341 to 389 hits; with height 100 and icon 40, y from 31 to 69
				// hits.
				boolean tooltap = (x > (getWidth() - getTotalPaddingRight())) && (x < (getWidth() - getPaddingRight()));
	            if (tooltap) {  
	                if(y > iconTop && y < iconHeight + iconTop) {  
	                    this.setText("");  
	                }  
	            }  
			}
		}
		// The event still reaches EditText, so the same release also places the cursor and can
		// take focus.
		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		this.focused = hasFocus;
		if (hasFocus) {
			setClearIconVisible(getText().length() > 0);
		} else {
			setClearIconVisible(false);
		}
	}

	protected void setClearIconVisible(boolean visible) {
		Drawable right = visible ? clearIcon : null;
		setCompoundDrawables(getCompoundDrawables()[0],
				getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
	}

	@Override
	public void onTextChanged(CharSequence text, int start, int lengthBefore,
			int lengthAfter) {
		// Text set while unfocused does not show the icon; onFocusChange shows it on the next
		// focus gain.
		if (focused) {
			setClearIconVisible(text.length() > 0);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
