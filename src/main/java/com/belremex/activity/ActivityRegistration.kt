/*
 * Registers a user with an email and password by posting a SOAP Register request and showing the
 * server's answer in a custom dialog. The login button checks connectivity, validation checks the
 * fields and stores the service URL and header credentials in the shared preferences object, and
 * callApi sends the request with this activity as the listener. fetchResponse receives the reply,
 * re-enables the inputs and hands it to HandlerResponse, which pulls out RegisterResult and passes
 * a message and result code to createDialog. The result code is kept in the loginResult field, and
 * the dialog's button reads it to decide between dismissing and moving to ActivityLogin.
 */
package com.belremex.activity

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.belremex.BelremexApp
import com.belremex.BaseActivity
import com.belremex.R
import com.belremex.activities.utils.Constants
import com.belremex.listner.ResponseListner
import com.belremex.utils.ConnectionDetector
import com.belremex.utils.CustomWidgets
import com.belremex.utils.Utility
import com.belremex.utils.XMLParser
import org.w3c.dom.Element
import java.util.Locale

class ActivityRegistration : BaseActivity(), ResponseListner
{
    private var edt_username: EditText? = null
    private var edt_psw: EditText? = null
    private var btn_login: Button? = null
    private var tv_register: TextView? = null
    private var tv_tos: TextView? = null
    private var tv_policy: TextView? = null
    internal var tv_title: TextView? = null
    internal var tv_ok: TextView? = null
    internal var tv_cancle: TextView? = null
    internal var view_line: View? = null
    internal var dialog: Dialog? = null
    internal var uName: String = ""
    internal var uPsw: String = ""
    // Set only by createDialog; clickOnDlgCancel reads it, so the dialog must be created before
    // its button can act.
    internal var loginResult: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before the content view is set, which is why this
        // precedes setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registration)
        initComponent()
        onClickHandle()
    }

    private fun setUpActionBar() {
        val title: String = resources.getString(R.string.register_msg)
        initActionBar(title)
    }

    private fun initComponent() {
        btn_login = findViewById(R.id.btn_login)
        edt_psw = findViewById(R.id.edt_psw)
        edt_username = findViewById(R.id.edt_username)
        tv_register = findViewById(R.id.tv_reg_login)
        tv_tos = findViewById(R.id.tv_tos)
        tv_policy = findViewById(R.id.tv_policy)
    }

    private fun onClickHandle() {
        btn_login!!.setOnClickListener(clickLoginBtn)
        tv_register!!.setOnClickListener(clickOnRegister)
        tv_tos!!.setOnClickListener(clickOnTos)
        tv_policy!!.setOnClickListener(clickOnPrivacy)
    }

    // Any dialog that Utility still shows from an earlier screen is dismissed whenever this
    // activity becomes visible; a failure there is ignored.
    override fun onStart() {
        super.onStart()
        try {
            Utility.dismissDialog()
        } catch (e: Exception) {
        }
    }

    // Checks run in a fixed order and each failure shows one dialog and stops: an empty field,
    // then a malformed email, then a short password; only when all pass is the request sent.
    private fun validation() {
        uName = edt_username!!.getText().toString().trim { it <= ' ' }
        uPsw = edt_psw!!.getText().toString().trim { it <= ' ' }
        if (uName.trim { it <= ' ' }.length <= 0 || uPsw.trim { it <= ' ' }
                .length <= 0) {
            Utility.createDialog(
                resources.getString(R.string.login_lbl_valid),
                this@ActivityRegistration
            )
        } else {
            // The password rule is only checked once the email is valid, so an invalid email with
            // a short password reports only the email problem.
            if (Utility.isValidEmail(uName)) {
                // The length is measured after trimming, so "  abc12 " counts as 5 characters and
                // is rejected, while "abc123" passes.
                if (uPsw!!.trim { it <= ' ' }.length < 6) {
                    val valid: String = resources.getString(R.string.register_msg_psw_lensort)
                    Utility.createDialog(valid, this@ActivityRegistration)
                } else {
                    // These preference values are written before callApi so they are in place when
                    // the request is sent.
                    BelremexApp.Companion.prefObj!!.mainUrl = (Constants.BASEURLASMX)
                    BelremexApp.Companion.prefObj!!.headerUserName = (
                        "<HEADER_USERNAME>"
                    )
                    BelremexApp.Companion.prefObj!!.headerPassword = (
                        "<HEADER_PASSWORD>"
                    )
                    callApi()
                }
            } else {
                val lang: String = resources.getString(R.string.invite_validemail1)
                Utility.createDialog(lang, this@ActivityRegistration)
            }
        }
    }

    // Switches to the login screen with a slide animation and finishes this activity so that Back
    // does not return here.
    internal var clickOnRegister = View.OnClickListener {
        val intent = Intent(this@ActivityRegistration, ActivityLogin::class.java)
        startActivity(intent)
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left)
        finish()
    }
    // Connectivity is tested first; the keyboard is hidden only when validation is about to run.
    internal var clickLoginBtn = View.OnClickListener {
        if (ConnectionDetector(this@ActivityRegistration).isConnectingToInternet) {
            Utility.hideSoftKeyBoard(this@ActivityRegistration)
            validation()
        } else {
            val num: String = resources.getString(R.string.alert_msg_nointernet)
            Utility.createDialog(num, this@ActivityRegistration)
        }
    }
    // Opens the terms page through a chooser so the user picks the viewing app; exceptions from
    // parsing or starting the activity are caught and printed.
    internal var clickOnTos = View.OnClickListener {
        try {
            if (ConnectionDetector(this@ActivityRegistration).isConnectingToInternet) {
                val url = Uri.parse(Constants.urlTermsofService)
                val intent = Intent.createChooser(
                    Intent(
                        Intent.ACTION_VIEW,
                        url
                    ), "Open with"
                )
                startActivity(intent)
            } else {
                val num: String = resources.getString(R.string.alert_msg_nointernet)
                Utility.createDialog(num, this@ActivityRegistration)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    // Works the same way as clickOnTos but opens the privacy policy URL.
    internal var clickOnPrivacy = View.OnClickListener {
        try {
            if (ConnectionDetector(this@ActivityRegistration).isConnectingToInternet) {
                val url = Uri.parse(Constants.urlPrivacyPolicy)
                val intent = Intent.createChooser(
                    Intent(
                        Intent.ACTION_VIEW,
                        url
                    ), "Open with"
                )
                startActivity(intent)
            } else {
                val num: String = resources.getString(R.string.alert_msg_nointernet)
                Utility.createDialog(num, this@ActivityRegistration)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // The Up/Home button simply finishes the activity; every other item goes to the base class.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id) {
            android.R.id.home ->  // Respond to the action bar's Up/Home button
            {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    // Inputs are disabled and a progress bar is shown until fetchResponse runs and re-enables
    // them.
    private fun callApi() {
        if (ConnectionDetector(this@ActivityRegistration).isConnectingToInternet) {
            enableComponent(false)
            CustomWidgets.CustomProgressBar(this@ActivityRegistration)
            CustomWidgets.CustomProgressBarVisibility(true)
            // The email and password are HTML-encoded so characters such as < or & cannot break
            // the XML body; the device language code, such as "en", goes in langflag.
            val request = (" <Register xmlns=\"http://tempuri.org/\">\n"
                    + "            <email>" + TextUtils.htmlEncode(edt_username!!.getText().toString())
                    + "</email>\n" + "            <password>"
                    + TextUtils.htmlEncode(edt_psw!!.getText().toString()) + "</password>\n"
                    + "            <langflag>"
                    + Locale.getDefault().getLanguage() + "</langflag>\n"
                    + "        </Register>")
            // The REGISTER constant is passed along with the request, and the reply comes back
            // through fetchResponse on this activity.
            Utility.fetchDataFromServer(
                request,
                Constants.BASEURLASMX, this@ActivityRegistration, Constants.REGISTER
            ).execute()
        } else {
            val alertmsg: String = resources.getString(R.string.alert_msg_nointernet)
            Utility.createDialog(alertmsg, this@ActivityRegistration)
        }
    }

    // Turns the raw XML reply into a user message and a result code, then shows both through
    // createDialog; any parsing exception is swallowed and no dialog appears.
    private fun HandlerResponse(result: String) {
        try {
            CustomWidgets.CustomProgressBarVisibility(false)
            var strResultMsg: String
            var loginResult = ""
            // parsing xml Data
            val parser = XMLParser()
            val doc = parser.getDomElement(result) // getting DOM element
            val nl = doc.getElementsByTagName("RegisterResponse")
            // looping through all RegisterResponse nodes
            for (i in 0 until nl.length) {
                val e = nl.item(i) as Element
                loginResult = parser.getValue(e, "RegisterResult")
                Log.d("WebRespone ", "Login Result $loginResult")
            }
            // The check is case-sensitive. For "ERROR:Email exists", splitting gives ["", "Email
            // exists"], so index 1 becomes the message; loginResult keeps the full string, so the
            // dialog button later just dismisses.
            if (loginResult.contains("ERROR", false)) {
                strResultMsg =
                    loginResult.split("ERROR:".toRegex()).dropLastWhile { it.isEmpty() }
                        .toTypedArray().getOrNull(1) ?: resources.getString(R.string.alert_msg_notConnect_server)
            } else if (loginResult.contains("SUCCESS", false)) {
                // For "SUCCESS:42", loginResult becomes "42". The text no longer contains "error",
                // so the dialog button moves on to the login screen.
                loginResult =
                    loginResult.split("SUCCESS:".toRegex()).dropLastWhile { it.isEmpty() }
                        .toTypedArray().getOrElse(1) { "" }
                strResultMsg = resources.getString(R.string.register_msg_registerSuccess)
            } else {
                strResultMsg = resources.getString(R.string.alert_msg_notConnect_server)
            }
            createDialog(strResultMsg, loginResult)
        } catch (e: Exception) {
        }
    }

    // Handles the dialog's only button. Any result without "error" in any case, including an empty
    // or unrecognised reply, leads to ActivityLogin; otherwise the dialog closes so the user can
    // correct the input.
    internal var clickOnDlgCancel = View.OnClickListener {
        try {
            if (!loginResult!!.contains("error", true)) {
                val intent = Intent(
                    this@ActivityRegistration,
                    ActivityLogin::class.java
                )
                startActivity(intent)
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left)
                finish()
            } else {
                dialog!!.dismiss()
            }
        } catch (e: Exception) {
        }
    }

    // The dialog uses a translucent, title-less theme. It cannot be cancelled with Back, so its
    // button is the only way to leave it.
    fun createDialog(message: String, loginResult: String) {
        try {
            this.loginResult = loginResult
            dialog = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar)
            dialog!!.setContentView(R.layout.layout_cust_dialog)
            dialog!!.setCancelable(false)
            initDialogComponent1(message)
            dialog!!.show()
        } catch (e: Exception) {
        }
    }

    // The message is put into the title view, and the OK view is wired to clickOnDlgCancel.
    private fun initDialogComponent1(str: String) {
        try {
            tv_title = dialog!!.findViewById(R.id.tv_title)
            tv_ok = dialog!!.findViewById(R.id.tv_ok)
            tv_title!!.text = str
            tv_ok!!.setOnClickListener(clickOnDlgCancel)
        } catch (e: Exception) {
        }
    }

    // Enabling or disabling both fields and both clickable controls together stops a second
    // submission while a request is in flight.
    private fun enableComponent(value: Boolean) {
        edt_psw!!.isEnabled = value
        edt_username!!.isEnabled = value
        btn_login!!.isClickable = value
        tv_register!!.isClickable = value
    }

    // Callback from the request started in callApi; it runs for both failed and successful calls,
    // so the inputs are re-enabled first in every case.
    override fun fetchResponse(result: String, method: String?) {
        enableComponent(true)
        // "1111" signals that the server could not be reached
        if (result.equals("1111", ignoreCase = true)) {
            CustomWidgets.CustomProgressBar(this@ActivityRegistration)
            CustomWidgets.CustomProgressBarVisibility(true)
            val lang: String = resources.getString(R.string.alert_msg_notConnect_server)
            Utility.createDialog(lang, this@ActivityRegistration)
        } else {
            HandlerResponse(result)
        }
    }
}
