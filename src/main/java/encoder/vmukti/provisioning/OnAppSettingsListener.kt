package encoder.vmukti.provisioning

interface OnAppSettingsListener {

    fun onGetSettings(): AppSettings
    fun onSetSettings(settings: AppSettings)
    fun onGroupStats(stats: List<*>)
    fun onServerRestart()
    fun onDisconnect()
    fun onRedirect(mqttUrl: String)
    fun onAlarm(uuid: String)
}
