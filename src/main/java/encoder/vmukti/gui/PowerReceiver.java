package encoder.vmukti.gui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.util.Log;

import com.belremex.BelremexApp;

import encoder.vmukti.services.VmuktiConfig;
import encoder.vmukti.services.VmuktiService;

/**
 * VmuktiService's battery monitor, registered for ACTION_BATTERY_CHANGED. At or below
 * BAT_LOW_PERCENT while not charging the battery counts as low and the streaming screen is told;
 * it counts as good again only at BAT_HIGH_PERCENT or on charge.
 */
public class PowerReceiver extends BroadcastReceiver {
	private static final String TAG = "PowerReceiver";

	/**
	 * State belongs to this instance only. A newly registered receiver starts out as not low.
	 */
	private boolean mIsLow = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		// A missing level or a zero scale is skipped, which also avoids dividing by zero.
		if (level < 0 || scale <= 0) {
			return;
		}
		// Example: level 45 on scale 200 gives 22 (integer division).
		int percent = level * 100 / scale;
		int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		// A full battery counts as charging.
		boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
		Log.i(TAG, "Battery : " + percent + "%, charging : " + charging);

		BelremexApp app = BelremexApp.Companion.getApp();
		// The low message is sent once per drop. Between BAT_LOW_PERCENT and BAT_HIGH_PERCENT the
		// state stays as it was.
		if (!mIsLow && !charging && percent <= VmuktiConfig.BAT_LOW_PERCENT) {
			mIsLow = true;
			app.setBatteryLow(true);
			app.sendEmptyMessage(VmuktiService.Companion.getBAT_VERY_LOW());
		} else if (mIsLow && (charging || percent >= VmuktiConfig.BAT_HIGH_PERCENT)) {
			mIsLow = false;
			app.setBatteryLow(false);
		}
	}
}
