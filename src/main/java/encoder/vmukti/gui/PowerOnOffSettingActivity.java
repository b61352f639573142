/*
 * Edits both power schedules. On creation it loads the stored on and off settings into a checkbox,
 * a time picker and seven weekday checkboxes each. On Save it reads the widgets back, packs the
 * checked days into a bitmask, hands both settings to PowerOnOffManager, which commits them and
 * reschedules the alarms, and then starts MainActivityStreaming.
 */
package encoder.vmukti.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TimePicker;

import com.belremex.R;
import com.alnoVo.activity.MainActivityStreaming;

public class PowerOnOffSettingActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "PowerOnOffSettingActivity";

	private Button mSave = null;
	private CheckBox mCheckBoxOn = null;
	private TimePicker mTimePickerOn = null;
	/**
	 * Index i holds the box for bit i of the days mask, which the manager matches against
	 * Date.getDay, where 0 is Sunday.
	 */
	private CheckBox mRadioBtnsOn[] = new CheckBox[7];
	private CheckBox mCheckBoxOff = null;
	private TimePicker mTimePickerOff = null;
	private CheckBox mRadioBtnsOff[] = new CheckBox[7];

	private PowerOnOffManager mManager = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.power_on_off);

		mSave = (Button) findViewById(R.id.save);
		mSave.setOnClickListener(this);

		mCheckBoxOn = (CheckBox) findViewById(R.id.checkBoxOn);
		mTimePickerOn = (TimePicker) findViewById(R.id.timePickerOn);
		mRadioBtnsOn[0] = (CheckBox) findViewById(R.id.radioOn0);
		mRadioBtnsOn[1] = (CheckBox) findViewById(R.id.radioOn1);
		mRadioBtnsOn[2] = (CheckBox) findViewById(R.id.radioOn2);
		mRadioBtnsOn[3] = (CheckBox) findViewById(R.id.radioOn3);
		mRadioBtnsOn[4] = (CheckBox) findViewById(R.id.radioOn4);
		mRadioBtnsOn[5] = (CheckBox) findViewById(R.id.radioOn5);
		mRadioBtnsOn[6] = (CheckBox) findViewById(R.id.radioOn6);

		mCheckBoxOff = (CheckBox) findViewById(R.id.checkBoxOff);
		mTimePickerOff = (TimePicker) findViewById(R.id.timePickerOff);
		mRadioBtnsOff[0] = (CheckBox) findViewById(R.id.radioOff0);
		mRadioBtnsOff[1] = (CheckBox) findViewById(R.id.radioOff1);
		mRadioBtnsOff[2] = (CheckBox) findViewById(R.id.radioOff2);
		mRadioBtnsOff[3] = (CheckBox) findViewById(R.id.radioOff3);
		mRadioBtnsOff[4] = (CheckBox) findViewById(R.id.radioOff4);
		mRadioBtnsOff[5] = (CheckBox) findViewById(R.id.radioOff5);
		mRadioBtnsOff[6] = (CheckBox) findViewById(R.id.radioOff6);

		// Getting the manager also re-arms both alarms from the stored settings before the widgets
		// are filled.
		mManager = PowerOnOffManager.get(this);

		PowerSettings onSettings = mManager.getAutoOnSettings();
		PowerSettings offSettings = mManager.getAutoOffSettings();

		mCheckBoxOn.setChecked(onSettings.enabled);
		// With nothing saved, both pickers show 0:00 and every day box is unchecked.
		mTimePickerOn.setCurrentHour(onSettings.hour);
		mTimePickerOn.setCurrentMinute(onSettings.minute);
		// Each box is checked when its bit is 1: days 5 (binary 101) checks boxes 0 and 2 only.
		mRadioBtnsOn[0].setChecked(1 == ((onSettings.days >> 0) & 0x01));
		mRadioBtnsOn[1].setChecked(1 == ((onSettings.days >> 1) & 0x01));
		mRadioBtnsOn[2].setChecked(1 == ((onSettings.days >> 2) & 0x01));
		mRadioBtnsOn[3].setChecked(1 == ((onSettings.days >> 3) & 0x01));
		mRadioBtnsOn[4].setChecked(1 == ((onSettings.days >> 4) & 0x01));
		mRadioBtnsOn[5].setChecked(1 == ((onSettings.days >> 5) & 0x01));
		mRadioBtnsOn[6].setChecked(1 == ((onSettings.days >> 6) & 0x01));

		mCheckBoxOff.setChecked(offSettings.enabled);
		mTimePickerOff.setCurrentHour(offSettings.hour);
		mTimePickerOff.setCurrentMinute(offSettings.minute);
		mRadioBtnsOff[0].setChecked(1 == ((offSettings.days >> 0) & 0x01));
		mRadioBtnsOff[1].setChecked(1 == ((offSettings.days >> 1) & 0x01));
		mRadioBtnsOff[2].setChecked(1 == ((offSettings.days >> 2) & 0x01));
		mRadioBtnsOff[3].setChecked(1 == ((offSettings.days >> 3) & 0x01));
		mRadioBtnsOff[4].setChecked(1 == ((offSettings.days >> 4) & 0x01));
		mRadioBtnsOff[5].setChecked(1 == ((offSettings.days >> 5) & 0x01));
		mRadioBtnsOff[6].setChecked(1 == ((offSettings.days >> 6) & 0x01));
	}

	@Override
	public void onClick(View v) {
		// Fresh objects are filled from the widgets, so what is saved reflects only what is on
		// screen, not the previously stored values.
		PowerSettings onSettings = new PowerSettings();
		PowerSettings offSettings = new PowerSettings();

		// Update OnSettings
		onSettings.enabled = mCheckBoxOn.isChecked();
		// getCurrentHour returns an Integer in 24-hour form, which is unboxed into the int field.
		onSettings.hour = mTimePickerOn.getCurrentHour();
		onSettings.minute = mTimePickerOn.getCurrentMinute();
		// Box i contributes 1 << i: with boxes 1 and 3 checked, days is 2 | 8 = 10.
		onSettings.days = (mRadioBtnsOn[0].isChecked() ? 1 << 0 : 0) | (mRadioBtnsOn[1].isChecked() ? 1 << 1 : 0)
				| (mRadioBtnsOn[2].isChecked() ? 1 << 2 : 0) | (mRadioBtnsOn[3].isChecked() ? 1 << 3 : 0)
				| (mRadioBtnsOn[4].isChecked() ? 1 << 4 : 0) | (mRadioBtnsOn[5].isChecked() ? 1 << 5 : 0)
				| (mRadioBtnsOn[6].isChecked() ? 1 << 6 : 0);

		// Update offSettings
		offSettings.enabled = mCheckBoxOff.isChecked();
		offSettings.hour = mTimePickerOff.getCurrentHour();
		offSettings.minute = mTimePickerOff.getCurrentMinute();
		offSettings.days = (mRadioBtnsOff[0].isChecked() ? 1 << 0 : 0) | (mRadioBtnsOff[1].isChecked() ? 1 << 1 : 0)
				| (mRadioBtnsOff[2].isChecked() ? 1 << 2 : 0) | (mRadioBtnsOff[3].isChecked() ? 1 << 3 : 0)
				| (mRadioBtnsOff[4].isChecked() ? 1 << 4 : 0) | (mRadioBtnsOff[5].isChecked() ? 1 << 5 : 0)
				| (mRadioBtnsOff[6].isChecked() ? 1 << 6 : 0);

		// Commit settings
		mManager.setAutoOnSettings(onSettings);
		// Runs after the on schedule has been committed and rescheduled; each call clears its own
		// earlier alarm first.
		mManager.setAutoOffSettings(offSettings);

		Intent intentPwrSettings = new Intent(this, MainActivityStreaming.class);
		// FLAG_ACTIVITY_NEW_TASK is added to the launch intent; this activity itself is not
		// finished.
		intentPwrSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intentPwrSettings);
	}
}
