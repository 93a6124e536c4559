// Stand-in for EaseUI (com.hyphenate.easeui), the Hyphenate chat UI kit, which can't be had.
// Shows a status-bar notification for a new chat message, with the texts, icon and intent the
// app's info provider gives.
package com.hyphenate.easeui.model;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.utils.EaseCommonUtils;

public class EaseNotifier {

    private static final int NOTIFY_ID = 341;
    private static final String CHANNEL_ID = "chat";

    private Context appContext;
    private EaseNotificationInfoProvider notificationInfoProvider;
    private int notificationNum;

    public interface EaseNotificationInfoProvider {
        String getDisplayedText(EMMessage message);

        String getLatestText(EMMessage message, int fromUsersNum, int messageNum);

        String getTitle(EMMessage message);

        int getSmallIcon(EMMessage message);

        Intent getLaunchIntent(EMMessage message);
    }

    public void init(Context context) {
        appContext = context;
    }

    public void setNotificationInfoProvider(EaseNotificationInfoProvider provider) {
        notificationInfoProvider = provider;
    }

    /**
     * Each value the provider leaves null (or 0) falls back to the app's own: its label, its icon,
     * its launch intent and the message's digest.
     */
    public synchronized void onNewMsg(EMMessage message) {
        if (appContext == null) {
            return;
        }
        // No sound or vibration is played in this stub, unlike EaseUI's notifier, which also
        // vibrates and plays a tone for a new message.
        notificationNum++;
        String ticker = null;
        String title = null;
        String latest = null;
        int smallIcon = 0;
        Intent intent = null;
        if (notificationInfoProvider != null) {
            ticker = notificationInfoProvider.getDisplayedText(message);
            title = notificationInfoProvider.getTitle(message);
            // The sender count is always 1 here, unlike EaseUI's notifier, which passes the number
            // of distinct users the unread messages came from.
            latest = notificationInfoProvider.getLatestText(message, 1, notificationNum);
            smallIcon = notificationInfoProvider.getSmallIcon(message);
            intent = notificationInfoProvider.getLaunchIntent(message);
        }
        if (ticker == null) {
            ticker = EaseCommonUtils.getMessageDigest(message, appContext);
        }
        if (title == null) {
            title = appContext.getPackageManager().getApplicationLabel(appContext.getApplicationInfo()).toString();
        }
        if (latest == null) {
            latest = ticker;
        }
        if (smallIcon == 0) {
            smallIcon = appContext.getApplicationInfo().icon;
        }
        if (intent == null) {
            intent = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
        }
        NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, CHANNEL_ID)
                .setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setContentText(latest)
                .setTicker(ticker)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis());
        if (intent != null) {
            builder.setContentIntent(PendingIntent.getActivity(appContext, NOTIFY_ID, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(NOTIFY_ID, builder.build());
    }

    /**
     * Clears the chat notification and its count, as when the chat is opened.
     */
    public synchronized void reset() {
        notificationNum = 0;
        if (appContext != null) {
            ((NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFY_ID);
        }
    }
}
