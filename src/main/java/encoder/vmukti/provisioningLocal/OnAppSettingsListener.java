/*
 * Callback contract for reading settings, replacing them and requesting a server restart.
 */
package encoder.vmukti.provisioningLocal;

public interface OnAppSettingsListener
{
	public AppSettings onGetSettings();
	public void onSetSettings(AppSettings setting);
	public void onServerRestart();
}
