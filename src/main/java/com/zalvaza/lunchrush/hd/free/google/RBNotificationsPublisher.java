/*
 * Posts a local notification when a broadcast carries a nonzero id. It first removes that id's
 * entry from the "rb_notification_ids" preferences, then builds a notification titled with the app
 * name that opens the app's launch activity when tapped. It uses a notification channel on Android
 * 8.0 and later and the compat builder before that. Any exception is printed and the broadcast is
 * otherwise dropped.
 */
package com.zalvaza.lunchrush.hd.free.google;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class RBNotificationsPublisher extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        int notificationId = intent.getIntExtra("NOTIFICATION_ID", 0);
        String messageText = intent.getStringExtra("NOTIFICATION_MESSAGE");

        // 0 is the default when the extra is absent, so a broadcast without an id posts nothing.
        if(notificationId == 0){
            return;
        }

        try{
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()),
                    PendingIntent.FLAG_UPDATE_CURRENT
            );

            SharedPreferences sharedPreferences = context.getSharedPreferences("rb_notification_ids", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Removes the entry named from the id, e.g. id 7 removes "key_7"; commit writes it
            // synchronously before the notification is shown.
            editor.remove("key_" + notificationId);
            editor.commit();

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Android 8.0 requires a channel, and its id is the app name plus a fixed suffix,
                // so every call names the same channel.
                String channelId = context.getResources().getString(R.string.app_name) + "_rb_app_notification_channel_suffix";
                notificationManager.createNotificationChannel(new NotificationChannel(channelId, context.getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
                Notification.Builder notificationBuilder = new Notification.Builder(context, channelId);
                notificationBuilder.setContentTitle(context.getResources().getString(R.string.app_name))
                        .setContentText(messageText)
                        .setSmallIcon(R.drawable.status_bar_icon)
                        .setContentIntent(pendingIntent)
                        .setOnlyAlertOnce(true)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                // Posting under an id that is already showing replaces that notification, and
                // setOnlyAlertOnce keeps the replacement silent.
                notificationManager.notify(notificationId, notificationBuilder.build());
            } else {
                // Before Android 8.0 there are no channels, so the builder takes only the context;
                // setLocalOnly keeps the notification off bridged devices.
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
                notificationBuilder.setContentTitle(context.getResources().getString(R.string.app_name))
                        .setContentText(messageText)
                        .setSmallIcon(R.drawable.status_bar_icon)
                        .setContentIntent(pendingIntent)
                        .setLocalOnly(true)
                        .setOnlyAlertOnce(true)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                notificationManager.notify(notificationId, notificationBuilder.build());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
