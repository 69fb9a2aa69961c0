/*
 * Turns a pushed message, carried in the MainActivity.EXTRA_MESSAGE extra, into a notification
 * that opens MainActivity when tapped and then clears itself; an intent without the extra shows
 * nothing.
 */
package it.neokree.example;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

public class GcmIntentService extends IntentService {

    /**
     * Every message is posted under this same id, so a new one replaces the one still shown.
     */
    private static final int NOTIFICATION_ID = 1;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String msg = intent.getStringExtra(MainActivity.EXTRA_MESSAGE);
        if (msg != null) {
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(android.R.drawable.stat_notify_chat)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(msg)
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent);
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        }
        // Runs whether or not a message came, so the wake lock held by the receiver is released
        // for every intent.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
}
