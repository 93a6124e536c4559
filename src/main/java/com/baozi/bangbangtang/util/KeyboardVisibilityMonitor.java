/*
 * Tracks whether the on-screen keyboard is up by comparing, on every global layout pass, the root
 * view's height with the visible display frame. It notifies registered listeners only when that
 * state changes. The constructor registers the monitor with the view tree observer, so checks
 * start at once; nothing here unregisters it. Listeners get the height when the keyboard is shown,
 * and getKeyboardHeight keeps the last shown height even after it hides.
 */
package com.baozi.bangbangtang.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

public class KeyboardVisibilityMonitor implements ViewTreeObserver.OnGlobalLayoutListener {

    private final View rootView;
    private boolean keyboardShown;
    private final List<OnKeyboardChangeListener> listeners = new LinkedList<>();
    private int keyboardHeight;

    public KeyboardVisibilityMonitor(View rootView) {
        this(rootView, false);
    }

    /**
     * The initial state matters: passing true means the first report can only be a hide, once the
     * hidden height drops below 100.
     */
    public KeyboardVisibilityMonitor(View rootView, boolean keyboardShown) {
        this.rootView = rootView;
        this.keyboardShown = keyboardShown;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        // the part of the root view hidden below the visible frame is taken as the keyboard height
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        // For a root view 1920 tall with a visible frame from 50 to 1100, the hidden height is
        // 1920 - 1050 = 870, which counts as shown.
        int height = rootView.getRootView().getHeight() - (r.bottom - r.top);
        // Shows above 150 and hides below 100; between them the state is kept. So 120 neither
        // reports shown from hidden nor reports hidden when already shown.
        if (!keyboardShown && height > 150) {
            keyboardShown = true;
            notifyKeyboardShown(height);
        } else if (keyboardShown && height < 100) {
            keyboardShown = false;
            notifyKeyboardHidden();
        }
    }

    /**
     * Changes the state without notifying anyone, so the next transition is judged against this
     * value.
     */
    public void setKeyboardShown(boolean keyboardShown) {
        this.keyboardShown = keyboardShown;
    }

    public boolean isKeyboardShown() {
        return keyboardShown;
    }

    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    public void addListener(OnKeyboardChangeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(OnKeyboardChangeListener listener) {
        listeners.remove(listener);
    }

    private void notifyKeyboardShown(int keyboardSize) {
	    // Stored before listeners run, so a listener calling getKeyboardHeight already sees the
	    // new value.
	    this.keyboardHeight = keyboardSize;
        for (OnKeyboardChangeListener listener : listeners) {
            // addListener accepts null, so null entries are skipped here. Listeners must not add
            // or remove listeners from inside a callback, because this list is being iterated.
            if (listener != null) {
                listener.onKeyboardShown(keyboardSize);
            }
        }
    }

    private void notifyKeyboardHidden() {
        for (OnKeyboardChangeListener listener : listeners) {
            if (listener != null) {
                listener.onKeyboardHidden();
            }
        }
    }

    public interface OnKeyboardChangeListener {
        public void onKeyboardShown(int offset);

        public void onKeyboardHidden();
    }


}
