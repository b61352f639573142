package com.belremex.activity

// Out of the build (pom.xml skips numbered pieces): what stays of this piece after the merge into
// LiveStreamActivity.kt. onStop, onBackPressed, run and the PixelShot callbacks are repeats that differ
// from the built ones (the talkback run loop, the fuller onStop/onBackPressed/onPixelShot* there); the
// other overrides were written against interfaces that declare no such members.

/**
 * Activity that plays one camera's live stream. onPause releases the player only when the screen
 * is not in picture-in-picture, so playback continues in the PiP window.
 */
class LiveStreamActivity : BaseActivity(), ResponseListner, InterfaceDocSendInvite, Runnable, OnAppSettingsListener, PixelShot.PixelShotListener, InterfaceReleaseplayer {

    /**
     * Stops the activity, ignoring errors thrown while stopping.
     */
    override fun onStop() {
        try {
            super.onStop()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Closes the whole app on back.
     */
    override fun onBackPressed() {

        // finishAffinity closes every activity in this task, not just this screen.
        finishAffinity()
    }

    /**
     * The loop body runs at most once: it breaks either on discoveryFlag or right after the check.
     */
    override fun run() {

        while (true) {
            try {
                if (discoveryFlag) break


            } catch (e: Exception) {
                e.printStackTrace()
            }
            break
        }
    }



    override fun OnAppSettings(group: String?, key: String?, value: String?, deviceId: String?) {

    }

    override fun onAppConnected(deviceId: String?) {

    }

    override fun onAppDisconnected(deviceId: String?) {

    }

    override fun onPixelShotSuccess(path: String?) {

    }

    override fun onPixelShotFailed() {

    }

    override fun operation(command: Int) {

    }

    override fun onResponse(flag: Int, command: String?, result: Any?) {

    }

    override fun InterfaceDocSendInvite(msg: String?, flag: Boolean, titles: Boolean) {

    }

}
