/*
 * Stores daily power-on and power-off schedules in private shared preferences and turns each one
 * into a single alarm at the next matching weekday and time. Each setter commits its values, then
 * clears the old alarm and schedules the next one. The constructor does the same for both stored
 * schedules, so every get call re-arms them. All alarm calls use a static context that get sets,
 * so construction relies on get having run first. isSupported checks for root and for a power-off
 * alarm method on the device's AlarmManager.
 */
package encoder.vmukti.gui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;
import java.util.Date;

public class PowerOnOffManager {
	private static final String TAG = "PowerOnOffManager";

	private static final String PREFERENCE = "pwr_settings";
	private static final String ENABLE_AUTO_ON = "enable_auto_on";
	private static final String AUTO_ON_HOUR = "auto_on_hour";
	private static final String AUTO_ON_MIN = "auto_on_min";
	private static final String AUTO_ON_DAYS = "auto_on_days";

	private static final String ENABLE_AUTO_OFF = "enable_auto_off";
	private static final String AUTO_OFF_HOUR = "auto_off_hour";
	private static final String AUTO_OFF_MIN = "auto_off_min";
	private static final String AUTO_OFF_DAYS = "auto_off_days";

	/**
	 * Shared by all instances and replaced on each get call; isSupported and the scheduling code
	 * use it for every system service lookup.
	 */
	private static Context mContext;

	private SharedPreferences mSharedPref = null;
	private PendingIntent mPowerOnIntent = null;
	private PendingIntent mPowerOffIntent = null;

	/**
	 * Each new manager re-arms both alarms from the stored values; a fresh instance holds no
	 * pending intents, so its clear steps do nothing.
	 */
	public PowerOnOffManager(SharedPreferences preferences) {
		mSharedPref = preferences;

		PowerSettings onSettings = getAutoOnSettings();
		PowerSettings offSettings = getAutoOffSettings();

		updateOnSettings(onSettings);
		updateOffSettings(offSettings);
	}
	
	public static PowerOnOffManager get(Context context) {
		mContext = context;
		SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
		return new PowerOnOffManager(preferences);
	}

	public boolean isSupported() {
		boolean found = true;
		boolean rootAvailable = true;

		try {
			// Only a failure to start su counts as missing root; the started process is neither
			// waited on nor checked.
			Runtime.getRuntime().exec("su");
		} catch (IOException e) {
			rootAvailable = false;
			Log.e(TAG, "IOException");
		}

		if (!rootAvailable) {
			Log.e(TAG, "**************** Device is not rooted will not work");
			return rootAvailable;
		}

		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		try {
			// Reflection only checks that cancelPoweroffAlarm(String) is declared on the runtime
			// AlarmManager class; the method is never called.
			Class amClass = Class.forName(am.getClass().getName());
			amClass.getDeclaredMethod("cancelPoweroffAlarm", String.class);
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "ClassNotFoundException");
			found = false;
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			Log.e(TAG, "NoSuchMethodException");
			found = false;
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "IllegalArgumentException");
			found = false;
			e.printStackTrace();
		}

		if (!found) {
			Log.e(TAG, "**************** Alarm Manger does not support PowerOnOff");
		}

		return found;
	}

	public void setAutoOnSettings(PowerSettings settings) {
		SharedPreferences.Editor editor = mSharedPref.edit();

		editor.putBoolean(ENABLE_AUTO_ON, settings.enabled);
		editor.putInt(AUTO_ON_HOUR, settings.hour);
		editor.putInt(AUTO_ON_MIN, settings.minute);
		editor.putInt(AUTO_ON_DAYS, settings.days);

		// commit writes synchronously before the alarm is rescheduled from the same settings.
		editor.commit();

		updateOnSettings(settings);
	}

	public void setAutoOffSettings(PowerSettings settings) {
		SharedPreferences.Editor editor = mSharedPref.edit();

		editor.putBoolean(ENABLE_AUTO_OFF, settings.enabled);
		editor.putInt(AUTO_OFF_HOUR, settings.hour);
		editor.putInt(AUTO_OFF_MIN, settings.minute);
		editor.putInt(AUTO_OFF_DAYS, settings.days);

		editor.commit();

		updateOffSettings(settings);
	}

	public PowerSettings getAutoOnSettings() {
		PowerSettings settings = new PowerSettings();

		// With nothing stored, the defaults give a disabled schedule with days 0, which the update
		// methods skip.
		settings.enabled = mSharedPref.getBoolean(ENABLE_AUTO_ON, false);
		settings.hour = mSharedPref.getInt(AUTO_ON_HOUR, 0);
		settings.minute = mSharedPref.getInt(AUTO_ON_MIN, 0);
		settings.days = mSharedPref.getInt(AUTO_ON_DAYS, 0);

		return settings;
	}

	public PowerSettings getAutoOffSettings() {
		PowerSettings settings = new PowerSettings();

		settings.enabled = mSharedPref.getBoolean(ENABLE_AUTO_OFF, false);
		settings.hour = mSharedPref.getInt(AUTO_OFF_HOUR, 0);
		settings.minute = mSharedPref.getInt(AUTO_OFF_MIN, 0);
		settings.days = mSharedPref.getInt(AUTO_OFF_DAYS, 0);

		return settings;
	}

	private void setSharedPrefernces(SharedPreferences pref) {
		mSharedPref = pref;
	}

	/**
	 * Example: days 0b101 (Sunday and Tuesday), time 08:00, now Monday 10:00. Monday 08:00 has
	 * passed, so the date moves to Tuesday; getDay gives 2, bit 4 is set in 5, and the alarm is
	 * Tuesday 08:00.
	 */
	private void updateOnSettings(PowerSettings settings) {
		Date curDate = new Date();
		Date date = new Date();
		boolean found = false;

		// Clearing first means a disabled or empty schedule leaves no alarm behind from this
		// instance.
		clearAutoPowerOn(mContext);

		// Power On shall not be set, if days is 0
		if (!settings.enabled || settings.days == 0) {
			return;
		}

		// Set PowerOn
		date.setHours(settings.hour);
		date.setMinutes(settings.minute);
		date.setSeconds(0);

		if (date.getTime() <= curDate.getTime()) {
			// Set first time for next day
			date.setTime(date.getTime() + 1 * 24 * 60 * 60 * 1000);
		}

		// Calculate whether auto power on shall be set today or later
		do {
			// getDay returns 0-6, matching the bit positions in days
			int day = (int) Math.pow(2, date.getDay());

			// The loop advances one day at a time from the first future time until that weekday's
			// bit is set, so it stops within a week when any of bits 0 to 6 is set.
			if (day == (settings.days & day)) {
				found = true;
			} else {
				date.setTime(date.getTime() + 1 * 24 * 60 * 60 * 1000);
			}
		} while (!found);

		setAutoPowerOn(mContext, date);
	}

	/**
	 * Mirrors updateOnSettings, using the off keys and an RTC_WAKEUP alarm.
	 */
	private void updateOffSettings(PowerSettings settings) {
		Date curDate = new Date();
		Date date = new Date();
		boolean found = false;

		clearAutoPowerOff(mContext);

		// Power Off shall not be set, if days is 0
		if (!settings.enabled || settings.days == 0) {
			return;
		}

		// Set PowerOff
		date.setHours(settings.hour);
		date.setMinutes(settings.minute);
		date.setSeconds(0);

		if (date.getTime() <= curDate.getTime()) {
			// Set first time for next day
			date.setTime(date.getTime() + 1 * 24 * 60 * 60 * 1000);
		}

		// Calculate whether auto power off shall be set today or later
		do {
			// getDay returns 0-6, matching the bit positions in days
			int day = (int) Math.pow(2, date.getDay());

			if (day == (settings.days & day)) {
				found = true;
			} else {
				date.setTime(date.getTime() + 1 * 24 * 60 * 60 * 1000);
			}
		} while (!found);

		setAutoPowerOff(mContext, date);
	}

	private void setAutoPowerOn(Context context, Date date){
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Request code 0 with an intent for PowerOnReceiver yields an equal PendingIntent each
		// time, so a new set replaces the earlier alarm for it.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(context, PowerOnReceiver.class), 0);
		// Alarm type 7: power-off wakeup alarm
		am.set(7, date.getTime(), pi);
		mPowerOnIntent = pi;
	}
	
	private void setAutoPowerOff(Context context, Date date){
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(context, PowerOffReceiver.class), 0);
		// RTC_WAKEUP fires at the wall-clock time and wakes the device if it is asleep.
		am.set(AlarmManager.RTC_WAKEUP, date.getTime(), pi);
		mPowerOffIntent = pi;
	}
	
	private void clearAutoPowerOn(Context context){
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		
		// Instead of being cancelled, the on alarm is cleared by rescheduling the same intent to
		// the current date moved to a distant year, which replaces the pending one.
		if(mPowerOnIntent != null){
			Log.e(TAG,"Cancelling PowerON Alarm");
			Date date = new Date();
			// Year is counted from 1900, so 133 moves the alarm to 2033
			date.setYear(133);
			setAutoPowerOn(context, date);
			mPowerOnIntent = null;
		}
	}
	
	private void clearAutoPowerOff(Context context){
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		
		if(mPowerOffIntent != null){
			am.cancel(mPowerOffIntent);
			mPowerOffIntent = null;
		}
	}
	
	@SuppressWarnings("unused")
	private void dump(PowerSettings settings, boolean on){
		// Logs one schedule with days in binary; for example, Sunday and Tuesday print as 101.
		if(on)
			Log.e(TAG, "****** onSettings *********");
		else
			Log.e(TAG, "****** offSettings *********");
		
		Log.e(TAG,"Enabled : " + settings.enabled);
		Log.e(TAG,"Hour : " + settings.hour);
		Log.e(TAG,"Minute : " + settings.minute);
		Log.e(TAG,"Days : " + Integer.toBinaryString(settings.days));
		
		Log.e(TAG,"");
	}
}
