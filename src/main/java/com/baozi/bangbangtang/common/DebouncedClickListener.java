/*
 * Forwards a click to onDebouncedClick only when more than clickIntervalMs (1300 ms) of wall-clock
 * time has passed since the last forwarded click, so subclasses implement onDebouncedClick rather
 * than onClick.
 */
package com.baozi.bangbangtang.common;

import android.view.View;

import java.util.Calendar;

public abstract class DebouncedClickListener implements View.OnClickListener
{
    public static final int clickIntervalMs = 1300;
    private long lastClickTime = 0;

    @Override
    public void onClick(View v)
    {
        Calendar calendar = Calendar.getInstance();
        long currentTime = calendar.getTimeInMillis();
        // The comparison is strict: with the last accepted click at t, a click at t+1300 is
        // dropped and one at t+1301 passes. Dropped clicks do not move lastClickTime.
        if( currentTime - lastClickTime > clickIntervalMs )
        {
            lastClickTime = currentTime;

            onDebouncedClick(v);
        }
    }

    public abstract void onDebouncedClick(View v);
}
