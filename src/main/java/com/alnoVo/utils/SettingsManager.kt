/*
 * Keeps a configured flag and an encoded AppSettings string in the private "settings"
 * SharedPreferences. Instances come from get, which attaches the preferences; other methods
 * dereference them with !!, so a directly constructed instance throws until setSharedPrefernces
 * runs. Saving encodes through VUtil, and reading decodes the same key.
 */
package com.alnoVo.utils

import android.content.Context
import android.content.SharedPreferences
import encoder.vmukti.provisioning.AppSettings
import encoder.vmukti.provisioning.VUtil
import kotlin.text.Charsets

class SettingsManager {
    companion object {
        private const val TAG = "SettingsManager"

        private var PREFERENCE = "settings"
        private var IS_CONFIGURED = "is_configured"

        private var TAG_APP_CFG = "AppCfg"

        fun get(context: Context): SettingsManager {
            val manager = SettingsManager()
            val sp = context.getSharedPreferences(PREFERENCE,
                Context.MODE_PRIVATE)
            manager.setSharedPrefernces(sp)
            return manager
        }
    }

    private var mSharedPref: SharedPreferences? = null

    /**
     * Returns false until setConfigured has run, because false is the default.
     */
    fun isConfigured(): Boolean {
        return mSharedPref!!.getBoolean(IS_CONFIGURED, false)
    }

    fun getAppSettings(): AppSettings? {
        val str = mSharedPref!!.getString(TAG_APP_CFG, "")
        val cfg: AppSettings?
        cfg = if (VUtil.isStringSame(str, "")) {
            null
        } else {
            VUtil.decode(str!!.toByteArray())
        }
        return cfg
    }


    fun setAppSettings(cfg: AppSettings?) {
        val bytes: ByteArray = VUtil.encode(cfg)
        // getAppSettings turns this string back into bytes with toByteArray, which also uses
        // UTF-8.
        val str: String = String(bytes, charset = Charsets.UTF_8)

        val editor = mSharedPref!!.edit()
        editor.putString(TAG_APP_CFG, str)
        // commit writes synchronously before returning.
        editor.commit()
    }

    fun setSharedPrefernces(sp: SharedPreferences) {
        mSharedPref = sp
    }

    fun setConfigured() {
        val editor = mSharedPref!!.edit()
        editor.putBoolean(IS_CONFIGURED, true)
        editor.commit()
    }
}
