// Stand-in for the Hyphenate IM SDK (com.hyphenate.chat), which can't be had. The SDK's receiver watches
// its background service; the in-memory stand-in runs no service, so there is nothing to watch.
package com.hyphenate.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class EMMonitorReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
