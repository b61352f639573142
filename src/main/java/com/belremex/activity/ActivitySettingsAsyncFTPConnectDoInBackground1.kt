/*
 * Runs after an FTP connection attempt: it hides the shared progress bar and, when the FTP client
 * reports it is connected, opens the FTP list screen with a slide-in transition. The screen
 * receives the address held in the settings' network info as the "ftpip" extra.
 */
package com.belremex.activity

import android.content.Intent
import android.widget.Toast

import com.belremex.FTP.FTPListActivity
import com.belremex.R
import com.belremex.utils.CustomWidgets

import it.sauronsoftware.ftp4j.FTPClient

internal class ActivitySettingsAsyncFTPConnectDoInBackground1 (private val connect: ActivitySettings.AsyncFTPConnect,private val ftp: FTPClient) :
    Runnable {
    override fun run() {
        CustomWidgets.CustomProgressBarVisibility(false)
        // If the client is not connected, hiding the progress bar is the only effect and no
        // message is shown.
        if (ftp.isConnected) {
            connect.flag = true
            if (connect.flag) {
                val intent = Intent(connect.activity, FTPListActivity::class.java)
                intent.putExtra("ftpip", connect.activity.getSettings.nwInfo.ip)
                connect.activity.startActivity(intent)
                connect.activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left)
            } else {
                CustomWidgets.CustomProgressBarVisibility(false)
                Toast.makeText(
                    connect.activity.applicationContext,
                    connect.activity.resources.getString(R.string.ftp_failtoConnect),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }
}
