package encoder.vmukti.gui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alnoVo.activity.MainActivityStreaming;

/**
 * PowerOnOffManager's power on alarm: sets the next power on and power off alarms and brings the
 * streaming screen up.
 */
public class PowerOnReceiver extends BroadcastReceiver {
	private static final String TAG = "PowerOnReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "Auto power on");
		// A new manager schedules both alarms again from the stored settings.
		PowerOnOffManager.get(context.getApplicationContext());
		// A receiver's context is not an activity, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		Intent i = new Intent(context, MainActivityStreaming.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
}
