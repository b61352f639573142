/*
 * Plain holder for one schedule: enable flag, hour, minute and weekday bitmask.
 */
package encoder.vmukti.gui;

public class PowerSettings {
	public boolean enabled;
	public int hour;
	public int minute;
	public int days;
}
