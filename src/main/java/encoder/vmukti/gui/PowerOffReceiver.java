package encoder.vmukti.gui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;

import encoder.vmukti.services.StreamingUtility;

/**
 * PowerOnOffManager's power off alarm: sets the next alarms, stops the streaming service and, where
 * PowerOnOffManager.isSupported, shuts the device down through su.
 */
public class PowerOffReceiver extends BroadcastReceiver {
	private static final String TAG = "PowerOffReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "Auto power off");
		// Getting the manager sets the next alarms first, so they stay in place even when the
		// device then shuts down.
		PowerOnOffManager manager = PowerOnOffManager.get(context.getApplicationContext());
		// Streaming is stopped on every device, including devices that cannot shut down.
		StreamingUtility.stopVmuktiService(context, false);
		if (!manager.isSupported()) {
			return;
		}
		try {
			// The command goes to su -c as one argument. Without an su binary, exec throws and the
			// error is only logged.
			Runtime.getRuntime().exec(new String[] { "su", "-c", "reboot -p" });
		} catch (IOException e) {
			Log.e(TAG, "Failed to power off : " + e);
		}
	}
}
