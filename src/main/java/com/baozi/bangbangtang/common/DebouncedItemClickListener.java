/*
 * Forwards an item click to onDebouncedItemClick only when more than 1300 ms of wall-clock time
 * has passed since the last forwarded one. The time is kept per listener instance, so one listener
 * set on a list debounces taps across all of its items together.
 */
package com.baozi.bangbangtang.common;

import android.view.View;
import android.widget.AdapterView;

import java.util.Calendar;

public abstract class DebouncedItemClickListener implements AdapterView.OnItemClickListener
{
    public static final int clickIntervalMs = 1300;
    private long             lastClickTime = 0;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Calendar calendar = Calendar.getInstance();
        long currentTime = calendar.getTimeInMillis();
        // lastClickTime starts at 0, so the first click after creation always passes.
        if( currentTime - lastClickTime > clickIntervalMs )
        {
            lastClickTime = currentTime;

            onDebouncedItemClick(parent,view,position,id);
        }
    }

    public abstract void onDebouncedItemClick(AdapterView<?> parent, View view, int position, long id);
}
