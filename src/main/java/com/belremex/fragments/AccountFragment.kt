/*
 * Shows the account screen: it binds the layout's views, fills in the stored email and the app
 * version, and sends every click to one onClick dispatcher. The account and support rows expand or
 * collapse their detail panels. The alerts toggle writes its state to BelremexApp.prefObj. Other
 * rows open the demo or shared screens, an email chooser, the FAQ link or the phone dialer. Logout
 * runs in order: a confirm dialog, a connectivity check, callLogout posting the device id, then
 * fetchResponse wiping preferences and the database and restarting at the get-started screen.
 */
package com.belremex.fragments

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton

import androidx.fragment.app.Fragment

import com.belremex.BelremexApp
import com.belremex.R
import com.belremex.activities.utils.Constants
import com.belremex.activity.ActivityDemo
import com.belremex.activity.ActivityShared
import com.belremex.activity.ActvityGetStrted
import com.belremex.helper.DataBaseHelper
import com.belremex.listner.ResponseListner
import com.belremex.utils.ConnectionDetector
import com.belremex.utils.CustomWidgets
import com.belremex.utils.Utility

/**
 * Every lateinit view field is assigned only in initComponent, so reading one before onCreateView
 * has run throws UninitializedPropertyAccessException. The fragment is its own click listener and
 * the server-response listener for the logout request.
 */
class AccountFragment : Fragment(), View.OnClickListener, ResponseListner {
    lateinit var rootView: View
    lateinit var lay_account_info: RelativeLayout
    lateinit var lay_account_info_details: LinearLayout
    lateinit var lay_contact_support_details: LinearLayout
    lateinit var lay_contact_support: RelativeLayout
    lateinit var tgl_alerts: ToggleButton
    lateinit var lay_demos: LinearLayout
    lateinit var lay_logout: LinearLayout
    lateinit var lay_shared: LinearLayout
    lateinit var tv_email_account: TextView
    lateinit var tv_version: TextView
    lateinit var tv_call_support: TextView
    lateinit var tv_email_support: TextView
    lateinit var tv_faq_support: TextView

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_account, container, false)
        // Binding must happen before the view is returned, since it assigns the lateinit fields
        // and registers the click listeners.
        initComponent(rootView)

        return rootView
    }

    private fun initComponent(rootView: View) {
        lay_account_info = rootView.findViewById(R.id.lay_account_info) as RelativeLayout
        lay_account_info_details = rootView.findViewById(R.id.lay_account_info_details) as LinearLayout
        lay_contact_support_details = rootView.findViewById(R.id.lay_contact_support_details) as LinearLayout
        lay_contact_support = rootView.findViewById(R.id.lay_contact_support) as RelativeLayout
        tgl_alerts = rootView.findViewById(R.id.tgl_alerts) as ToggleButton
        lay_demos = rootView.findViewById(R.id.lay_demos) as LinearLayout
        lay_logout = rootView.findViewById(R.id.lay_logout) as LinearLayout
        lay_shared = rootView.findViewById(R.id.lay_shared) as LinearLayout
        tv_email_account = rootView.findViewById(R.id.tv_email_account) as TextView
        tv_version = rootView.findViewById(R.id.tv_version) as TextView
        tv_call_support = rootView.findViewById(R.id.tv_call_support) as TextView
        tv_email_support = rootView.findViewById(R.id.tv_email_support) as TextView
        tv_faq_support = rootView.findViewById(R.id.tv_faq_support) as TextView
        tgl_alerts.setText(null)
        tv_email_account.setText(BelremexApp.prefObj.email)
        try {
            // activity!! throws if the fragment is detached. If the package lookup fails, only the
            // stack trace is printed and tv_version keeps its layout text.
            val pInfo: PackageInfo = activity!!.packageManager.getPackageInfo(activity!!.packageName, 0)
            val version: String = pInfo.versionName

            tv_version.setText(version)


        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        // Restores the saved alert preference so the toggle matches what onClick last stored.
        tgl_alerts.setChecked(BelremexApp.prefObj.accountAlert);
        lay_account_info.setOnClickListener(this)
        lay_contact_support.setOnClickListener(this)
        tgl_alerts.setOnClickListener(this)
        lay_demos.setOnClickListener(this)
        lay_logout.setOnClickListener(this)
        tv_email_support.setOnClickListener(this)
        tv_faq_support.setOnClickListener(this)
        tv_call_support.setOnClickListener(this)
        lay_shared.setOnClickListener(this)

    }

    /**
     * Each of the nine views registered in initComponent has its own branch here, matched by view
     * id.
     */
    override fun onClick(v: View) {
        when (v.getId()) {
            R.id.lay_account_info -> {
                // Any state other than VISIBLE, including INVISIBLE, counts as hidden, so a click
                // on a hidden panel shows it and a click on a shown panel sets it to GONE.
                if (lay_account_info_details.getVisibility() === View.VISIBLE) {
                    lay_account_info_details.setVisibility(View.GONE);
                } else {
                    lay_account_info_details.setVisibility(View.VISIBLE);
                }
            }
            R.id.lay_contact_support -> {
                if (lay_contact_support_details.getVisibility() === View.VISIBLE) {
                    lay_contact_support_details.setVisibility(View.GONE);
                } else {
                    lay_contact_support_details.setVisibility(View.VISIBLE);
                }
            }
            // The button has already flipped its checked state when onClick runs, so isChecked is
            // the new state. Unchecked to checked stores true. Clickability is turned off during
            // the write and turned back on in both branches.
            R.id.tgl_alerts -> {
                tgl_alerts.setClickable(false)
                if (tgl_alerts.isChecked) {
                    BelremexApp.prefObj.accountAlert = true
                    tgl_alerts.setClickable(true)
                } else {
                    BelremexApp.prefObj.accountAlert = false
                    tgl_alerts.setClickable(true)
                }

            }
            R.id.lay_demos -> {
                startActivity(Intent(activity!!, ActivityDemo::class.java))
            }
            R.id.lay_logout -> {
                try {
                    // Uses a full-screen translucent dialog with a custom layout. Yes dismisses
                    // it, checks connectivity, reads ANDROID_ID and calls callLogout. No only
                    // dismisses it. Any exception is swallowed, so a failure shows nothing.
                    val dialog = Dialog(activity!!, android.R.style.Theme_Translucent_NoTitleBar)
                    dialog.setContentView(R.layout.layout_dialog)
                    val tvtext = dialog.findViewById(R.id.tv_text) as TextView
                    val btnno = dialog.findViewById(R.id.btn_no) as TextView
                    val btnyes = dialog.findViewById(R.id.btn_yes) as TextView
                    tvtext.setText(activity!!.resources.getString(R.string.account_msg_logout));
                    btnyes.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            try {
                                dialog.dismiss()
                                if (ConnectionDetector(activity!!).isConnectingToInternet()) {
                                    // ANDROID_ID is the value the server uses to unregister this
                                    // device.
                                    val secureId = Settings.Secure.getString(activity!!.contentResolver, Settings.Secure.ANDROID_ID)
                                    callLogout(secureId)

                                } else {
                                    Utility.showToast(R.string.alert_msg_nointernet)
                                }
                            } catch (ex: Exception) {

                            }
                        }
                    })
                    btnno.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            try {
                                dialog.dismiss()
                            } catch (ex: Exception) {

                            }
                        }
                    })
                    dialog.show()
                } catch (ex: Exception) {

                }
            }
            R.id.lay_shared -> {
                startActivity(Intent(activity!!, ActivityShared::class.java))
            }
            R.id.tv_email_support -> {

                // The support address is the recipient, the app name is the subject, and the body
                // is fixed text.
                sendEmail(activity!!, Constants.emaiContact, activity!!.resources.getString(R.string.app_name), "This email is send from device");
            }
            R.id.tv_faq_support -> {
                try {
                    // Opens Constants.urlFaq in whatever app handles ACTION_VIEW. If there is no
                    // handler, the exception is swallowed and nothing appears.
                    val url = Constants.urlFaq
                    val i = Intent(Intent.ACTION_VIEW)
                    i.data = Uri.parse(url);
                    activity!!.startActivity(i)
                } catch (ex: Exception) {

                }

            }
            R.id.tv_call_support -> {
                // ACTION_DIAL only opens the dialer with the number filled in. It does not place
                // the call, so no call permission is involved.
                val callIntent = Intent(Intent.ACTION_DIAL)
                callIntent.data = Uri.parse("tel:" + Constants.phoneNumber)
                activity!!.startActivity(callIntent)
                // Applies the app's slide animation to the transition into the dialer.
                activity!!.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left)
            }
        }
    }

    /**
     * Wraps the send intent in a chooser so the user picks a mail app. If starting it throws, for
     * example because no app handles it, a short toast is shown instead.
     */
    internal fun sendEmail(ctx: Context, addy: String, subject: String, body: String) {
        try {
            val sendIntent = Intent(Intent.ACTION_SEND)
            sendIntent.data = Uri.parse("mailto:")
            sendIntent.type = "message/rfc822"
            sendIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(addy))
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
            sendIntent.putExtra(Intent.EXTRA_TEXT, body)
            ctx.startActivity(Intent.createChooser(sendIntent, "Send via which Application?"))
        } catch (ex: Exception) {
            val toast_text = "No activity was found to handle this action"
            Toast.makeText(ctx, toast_text, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Connectivity is checked again here, because this method can be reached apart from the
     * dialog's own check.
     */
    private fun callLogout(secureid: String) {
        if (ConnectionDetector(activity!!).isConnectingToInternet()) {
            // The progress bar is created and shown here and stays up until fetchResponse hides
            // it.
            CustomWidgets.CustomProgressBar(activity!!)
            CustomWidgets.CustomProgressBarVisibility(true)
            // The request body is an AndroidUnRegisterSubscribeId element with the device id
            // placed in secureid.
            val data = " <AndroidUnRegisterSubscribeId xmlns=\"http://tempuri.org/\">\n" +
                    "            <secureid>${secureid}</secureid>\n" +
                    "        </AndroidUnRegisterSubscribeId>"
            // Passes this fragment as the listener and Constants.ANDROIDUNREGISTER as the method
            // tag, so the reply arrives in fetchResponse.
            Utility.fetchDataFromServer(data, Constants.SERVER_URL, this, Constants.ANDROIDUNREGISTER).execute()
        } else {
            // When offline, a dialog is shown instead of a toast.
            Utility.createDialog(this!!.resources.getString(R.string.alert_msg_nointernet), activity!!)
        }
    }

    // Logged out on the server: wipe local data and go back to the start screen
    override fun fetchResponse(result: String, method: String?) {
        // Neither result nor method is checked, so any reply delivered here hides the progress bar
        // and runs the full wipe.
        CustomWidgets.CustomProgressBarVisibility(false)
        BelremexApp.prefObj.clearPreference();
        // Builds the database helper from the application context taken through rootView, so the
        // wipe does not depend on the fragment still being attached.
        val dataBaseHelper = DataBaseHelper(rootView.context.applicationContext)
        dataBaseHelper.getDb(dataBaseHelper)
        dataBaseHelper.clearDB();
        // If the fragment is already detached, the local data is still cleared but no navigation
        // happens.
        val act = activity ?: return
        val intent: Intent = Intent(act, ActvityGetStrted::class.java)
        // CLEAR_TOP together with finishAffinity closes this task's activities, so Back cannot
        // return to the logged-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        act.startActivity(intent)
        act.finishAffinity()
    }

}
