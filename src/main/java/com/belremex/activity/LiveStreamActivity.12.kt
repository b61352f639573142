package com.belremex.activity

import android.os.AsyncTask

// Out of the build (pom.xml skips numbered pieces): what stays of this piece after the merge into
// LiveStreamActivity.kt, a repeat that differs: LiveStreamActivity.kt builds the AsyncSetMqttPlayer
// of piece .3 (AsyncTask<String?, String?, String?>).

class LiveStreamActivity : BaseActivity(), ResponseListner,
        InterfaceDocSendInvite, Runnable, OnAppSettingsListener, PixelShot.PixelShotListener, InterfaceReleaseplayer {

    inner class AsyncSetMqttPlayer : AsyncTask<String, String, String>() {
        override fun doInBackground(vararg params: String?): String {
            setSettingCall()
            return ""
        }
    }
}
