/*
 * Shows the page named by the "http_link" intent extra in a WebView, but only when its scheme is
 * http or https. The WebView has file access off, JavaScript and zoom on, and a user agent
 * rewritten for desktop layouts. The back arrow and the system back key both go through
 * moveToScreen. It opens the get-started screen or MainActivity, depending on whether the stored
 * clientId is empty, and then clears this task.
 */
package com.belremex.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView

import androidx.core.app.ActivityCompat

import com.belremex.BelremexApp
import com.belremex.R

import kotlinx.android.synthetic.main.activity_broadcast_notification.*

class BroadcastNotification : Activity() {

       override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_broadcast_notification)
           iv_back_broadcast.setOnClickListener(object :View.OnClickListener{
               override fun onClick(p0: View?) {
                   moveToScreen()
               }

           })
           // Set before any URL is loaded.
           broacastWebview.getSettings().setAllowFileAccess(false)
           val httpLink = intent.getStringExtra("http_link")
           // A scheme of HTTPS passes because case is ignored. A file or javascript scheme, a
           // string with no scheme, or a missing extra is not loaded, which leaves the view blank.
           if (isWebLink(httpLink)) {
               broacastWebview.loadUrl(httpLink)
           }
           broacastWebview.getSettings().setJavaScriptEnabled(true)
           broacastWebview.getSettings().setLoadWithOverviewMode(true)
           broacastWebview.getSettings().setUseWideViewPort(true)
           broacastWebview .getSettings().setSupportZoom(true)
           broacastWebview.getSettings().setBuiltInZoomControls(true)
           broacastWebview.getSettings().setDisplayZoomControls(false)
           broacastWebview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY)
           broacastWebview.setScrollbarFadingEnabled(false)
           setDesktopMode(true)

    }

    private fun isWebLink(link: String?): Boolean {
        // The elvis returns false both when the link is null and when Uri.parse finds no scheme.
        val scheme = link?.let { Uri.parse(it).scheme } ?: return false
        return scheme.equals("http", ignoreCase = true) || scheme.equals("https", ignoreCase = true)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after super has begun finishing this activity and still starts the next screen.
        moveToScreen()
       }
    private fun moveToScreen() {
        // An empty clientId routes to ActvityGetStrted, and any other value routes to
        // MainActivity.
        if (BelremexApp.prefObj.clientId.length == 0) {

            startActivity(
                Intent(
                    this,
                    ActvityGetStrted::class.java
                )
            )
            overridePendingTransition(
                R.anim.in_from_right,
                R.anim.out_to_left
            )
            // Finishes this activity and the ones below it in the task with the same affinity, so
            // back from the new screen does not return here.
            ActivityCompat.finishAffinity(this)

        } else {

            startActivity(
                Intent(
                    this,
                    MainActivity::class.java
                )
            )
            overridePendingTransition(
                R.anim.in_from_right,
                R.anim.out_to_left
            )
            ActivityCompat.finishAffinity(this)
        }

    }

       // With false, it swaps the reversed markers back. The replacements are case-sensitive, so
       // only exact "Mobile" and "Android" substrings change. With true, the viewport, overview
       // and zoom flags end up equal to what onCreate already set.
       fun setDesktopMode(enabled: Boolean) {
        val webSettings = broacastWebview.getSettings()

        var newUserAgent = webSettings.userAgentString
        // Reversing the mobile markers in the user agent makes sites serve their desktop layout
        if (enabled) {
            newUserAgent = newUserAgent.replace("Mobile", "eliboM").replace("Android", "diordnA")

        } else {
            newUserAgent = newUserAgent.replace("eliboM", "Mobile").replace("diordnA", "Android")
        }

        webSettings.userAgentString = newUserAgent
        webSettings.useWideViewPort = enabled
        webSettings.loadWithOverviewMode = enabled
        webSettings.setSupportZoom(enabled)
        webSettings.builtInZoomControls = enabled
    }

}
