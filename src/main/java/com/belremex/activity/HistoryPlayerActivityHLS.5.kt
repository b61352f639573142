/*
 * Handles taps in a recording list dialog. The cancel, play and delete listeners close
 * dialogListItemShare, and play and delete then branch on dlg_token. Play opens PlayerActivity,
 * and for token 101 it first points VmuktiMethodLib.playlink at a downloaded file chosen by
 * indexForPlay. Delete asks for confirmation.
 */
package com.belremex.activity

import android.content.Intent
import android.os.Environment
import android.view.View
import com.belremex.BaseActivity
import com.belremex.R
import com.belremex.utils.VmuktiMethodLib
import com.belremex.utils.VmuktiObject

// Out of the build: the members of this piece that HistoryPlayerActivityHLS.kt holds in another
// form (another value, lateinit instead of initialised, or another body); the rest of the piece
// stands in HistoryPlayerActivityHLS.kt.
class HistoryPlayerActivityHLS : BaseActivity() {
    private lateinit var videoFileName: Array<String?>
    private lateinit var videoSummaryFileName: Array<String?>
    private lateinit var alertList: Array<String>

    /**
     * Uses !!, so it throws if dialogListItemShare is null, while the play and delete listeners
     * check for null first.
     */
    internal var clickOkOnListItemCancel: View.OnClickListener = View.OnClickListener { dialogListItemShare!!.dismiss() }

    internal var clickOkOnListItemPlay: View.OnClickListener = View.OnClickListener {
        val intent: Intent
        try {
            // Reloads beanCamera from the shared VmuktiObject. If this fails, the exception is
            // swallowed and the earlier beanCamera stays in use.
            vObject = VmuktiObject.getInstance(this@HistoryPlayerActivityHLS)
            beanCamera = vObject.beanCamera
        } catch (ignored: Exception) {
        }

        if (dialogListItemShare != null) {
            dialogListItemShare!!.dismiss()
        }
        // Cleared first, so every token except 101 starts PlayerActivity with an empty playlink.
        VmuktiMethodLib.playlink = ""
        if (dlg_token == 101) {
            // Builds the path from the device id and the selected name. For example, deviceid cam1
            // and name a.mp4 give <external storage>/Belremex/download/cam1/a.mp4.
            val fileName = Environment.getExternalStorageDirectory().toString() + "/Belremex/download/"+beanCamera.deviceid+"/" + videoFileName[indexForPlay]
            VmuktiMethodLib.playlink = fileName
            intent = Intent(baseContext, PlayerActivity::class.java)
        } else if (dlg_token == 102) {
            intent = Intent(baseContext, PlayerActivity::class.java)
        } else {
            intent = Intent(baseContext, PlayerActivity::class.java)
        }
        startActivity(intent)
    }

    internal var clickOkOnListItemDelete: View.OnClickListener = View.OnClickListener {
        if (dialogListItemShare != null) {
            dialogListItemShare!!.dismiss()
        }

        if (dlg_token == 101) {
            // Tokens 101 and 102 show the same confirmation text. Any other token only closes the
            // dialog.
            createDialogForWhenDebug(getString(R.string.are_you_sure_to_delete_this_file))
        } else if (dlg_token == 102) {
            createDialogForWhenDebug(getString(R.string.are_you_sure_to_delete_this_file))
        }
    }

    /**
     * This body is empty, like the next two listeners, so these clicks do nothing.
     */
    internal var clickOnDlgComFormOK: View.OnClickListener = View.OnClickListener {
    }

    internal var clickOnDlgConformCancel: View.OnClickListener = View.OnClickListener {
    }

    internal var clickOnListItemShare: View.OnClickListener = View.OnClickListener {
    }
}
