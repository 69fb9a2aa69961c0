/*
 * Follows one push message from its broadcast to the notification and back into the app. The
 * receive broadcast, sent with the app's package as category, must start GcmIntentService, which
 * the test then runs itself through Robolectric. The service must post exactly one notification
 * whose text is the message and whose tap intent opens MainActivity. Building MainActivity from
 * that intent must clear the notification and start CustomDrawerHeader.
 */
package it.neokree.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.List;

import it.neokree.example.light.CustomDrawerHeader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    // J16
    @Test
    public void gcmMessageShowsNotificationThatOpensAppAndIsClearedThere() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory("it.neokree.example").putExtra("message", "Lena live in Berlin tonight"), null);
        // Idling the main looper lets the broadcast reach its receiver before the started service
        // is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
        // The service is created and handed the intent with flags 0 and start id 1.
        Robolectric.buildService(GcmIntentService.class, service).create().startCommand(0, 1);
        StandIns.waitUntil(() -> !shadowOf(notifications).getAllNotifications().isEmpty());

        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Lena live in Berlin tonight", shadowOf(shown.get(0)).getContentText().toString());
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

        StandIns.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        // Opening the app from the notification must leave no notifications showing.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertEquals(CustomDrawerHeader.class.getName(), StandIns.nextStarted(main).getComponent().getClassName());
    }
}
