/*
 * Posts an ongoing notification each time a broadcast arrives; tapping it opens the streaming
 * activity with a "notify" extra set to "yes".
 */
package encoder.vmukti;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.belremex.R;
import com.alnoVo.activity.MainActivityStreaming;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d("System out", "NotificationReceiver....");
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context);
        Intent startIntent = new Intent(context, MainActivityStreaming.class);
        // The extra is the only data the notification passes to the activity, so anything that
        // reads "notify" depends on this exact key and value.
        startIntent.putExtra("notify", "yes");
        PendingIntent notificationIntent = PendingIntent.getActivity(context, 0,
                startIntent, 0);

        // setOngoing(true) keeps the notification from being swiped away by the user.
        mBuilder.setSmallIcon(R.mipmap.app_icon)
                .setContentTitle(context.getText(R.string.notification_title))
                .setOngoing(true)
                .setContentIntent(notificationIntent);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 7 means a repeated broadcast replaces the existing notification instead of
        // adding another.
        notificationManager.notify(7, mBuilder.build());


    }
}
