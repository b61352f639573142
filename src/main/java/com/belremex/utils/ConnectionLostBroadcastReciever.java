/*
 * On each broadcast it receives, shows the dialog held by Activity_sdcard_setting's companion,
 * unless VMqttClient reports a manual cancel. Any exception raised while checking or showing is
 * printed and swallowed, so onReceive always returns normally.
 */
package com.belremex.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.belremex.R;
import com.belremex.activity.Activity_sdcard_setting;

import encoder.vmukti.provisioning.VMqttClient;

public class ConnectionLostBroadcastReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // When VMqttClient reports a manual cancel, the broadcast is ignored.
            if (!VMqttClient.Companion.isCancelManually()) {
                // A failure from getDialog() or show() lands in the catch below rather than
                // escaping the receiver.
                Activity_sdcard_setting.Companion.getDialog().show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void createNotification(Context context) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context);
        mBuilder.setSmallIcon(R.drawable.notification_icon);
        mBuilder.setContentTitle("Notification Alert, Click Me!");
        mBuilder.setContentText("Hi, This is Android Notification Detail!");

        Intent resultIntent = new Intent(context, Activity_sdcard_setting.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
// Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(Activity_sdcard_setting.class);

        Intent intent = new Intent(context, Activity_sdcard_setting.class);
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 12345, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.addAction(R.drawable.ic_down_arrow, "Retry", pIntent);
// Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(0, mBuilder.build());
    }
}
