/*
 * Robolectric tests that send explicit broadcasts to RBNotificationsPublisher, then inspect the
 * shadowed NotificationManager and the rb_notification_ids preferences. Each test builds an intent
 * and passes it through broadcast. The tests check that the notification's title comes from
 * app_name and its text from the message extra. They also check that its channel exists, that
 * tapping it opens the app's launch intent, and that only the matching key_ entry is removed.
 */
package com.zalvaza.lunchrush.hd.free.google;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class RBNotificationsPublisherTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowNotificationManager notifications = shadowOf(manager);

    private void broadcast(Intent intent) {
        context.sendBroadcast(intent.setClass(context, RBNotificationsPublisher.class));
        // Delivery is queued on the main looper, so idling it runs the receiver first; otherwise
        // the assertions could run before the intent is handled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void postsNotificationAndDropsItsKey() {
        SharedPreferences preferences = context.getSharedPreferences("rb_notification_ids", Context.MODE_PRIVATE);
        // Two ids are stored so the test can show that only key_7, matching the posted id 7, is
        // dropped and key_8 survives.
        preferences.edit().putInt("key_7", 7).putInt("key_8", 8).commit();

        broadcast(new Intent().putExtra("NOTIFICATION_ID", 7).putExtra("NOTIFICATION_MESSAGE", "Lunch is ready"));

        Notification notification = notifications.getNotification(7);
        assertEquals(context.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Lunch is ready", notification.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        // filterEquals ignores extras, so this compares only the action, data, type, component,
        // package and categories of the tap intent.
        assertTrue(shadowOf(notification.contentIntent).getSavedIntent().filterEquals(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())));
        assertFalse(preferences.contains("key_7"));
        assertTrue(preferences.contains("key_8"));
    }

    @Test
    public void broadcastWithoutIdPostsNothing() {
        broadcast(new Intent().putExtra("NOTIFICATION_MESSAGE", "Lunch is ready"));
        // A message alone is not enough: without NOTIFICATION_ID the manager must stay empty.
        assertEquals(0, notifications.size());
    }
}
