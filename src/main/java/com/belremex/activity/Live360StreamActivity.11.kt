package com.belremex.activity

// Out of the build (see the README, "Out of the build"): what is left of this piece after the
// merge into Live360StreamActivity.kt, i.e. its repeats of members that the merged class builds
// in another form. The file is a record, not compiled (pom.xml skips the numbered pieces).

class Live360StreamActivity : BaseActivity(),
        ResponseListner, InterfaceDocSendInvite, Runnable, OnAppSettingsListener,
    PixelShot.PixelShotListener, InterfaceReleaseplayer {

    lateinit var dlg_share_cam: Dialog
    lateinit var vObject: VmuktiObject
    lateinit var inviteeDelDialog: Dialog

    companion object {
        /**
         * This sits in the companion object, so every instance of the activity shares one value.
         */
        private var flagRotation: Boolean = false
    }
}
