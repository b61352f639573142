/*
 * Runs the login screen: it trims and checks the typed email and password, saves or wipes the
 * remembered credentials, and then makes three server calls in a fixed order before opening the
 * main screen. Each request is started through Utility.fetchDataFromServer with this activity as
 * listener, and the reply comes back in fetchResponse, tagged with the method constant given at
 * the start. GETCLINFO returns the service URLs and header credentials, which are stored in
 * BelremexApp.prefObj and used by callApi for LOGIN. A SUCCESS login leads to moveON, which
 * registers the push token as ANDROIDREGISTERSUBID, and that reply ends in callIntent. The
 * progress bar and the enabled state of the fields are the shared UI state that every failure
 * branch resets.
 */
package com.belremex.activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat

import com.belremex.BelremexApp
import com.belremex.BaseActivity
import com.belremex.R
import com.belremex.activities.utils.Constants
import com.belremex.fcm.MyFirebaseMessagingService
import com.belremex.listner.ResponseListner
import com.belremex.utils.ConnectionDetector
import com.belremex.utils.CustomWidgets
import com.belremex.utils.Utility
import com.belremex.utils.XMLParser

import java.util.Locale

import org.json.JSONObject
import org.w3c.dom.Element
import org.w3c.dom.NodeList

class ActivityLogin : BaseActivity(),ResponseListner {
    lateinit var context: Context
    /**
     * Set by validation to the trimmed field text; moveON and callApi read the EditTexts directly
     * instead.
     */
    internal var uName: String = ""
    internal var uPsw: String = ""
    private val TAG = " StartActivity"
    private var isRegisterRecivier: Boolean = false
    /**
     * Usernames offered by the autocomplete, loaded from the "saveUsernameList" string set and
     * extended at each remembered login.
     */
    internal var arrSaveUserList: ArrayList<String>? = ArrayList()
    lateinit var utility: Utility
    private var msg: StringBuilder? = null
    private var loginPreferences: SharedPreferences? = null
    private var loginPrefsEditor: SharedPreferences.Editor? = null
    /**
     * Mirrors the "remLoginCred" flag read in initComponent; it is not consulted after that.
     */
    private var saveLogin: Boolean? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS)
        setContentView(R.layout.activity_login)
        Log.d("System out", "TTTTooOOOKKKEEENNN:"+BelremexApp.prefObj.RegID())

        context = this
        setUpActionBar()

        initComponent()
        onClickHandle()

        // Without a connection a no-internet dialog is shown at launch; the fields are still
        // wired, and each click repeats the connectivity check.
        if (ConnectionDetector(context).isConnectingToInternet) {
            if (BelremexApp.prefObj.RegID().isNullOrEmpty()) {
            } else {
            }
        } else {
            val alertMsg = resources.getString(R.string.alert_msg_nointernet)
            Utility.createDialog(alertMsg, this)
        }
    }


    override fun onStart() {
        super.onStart()
        try {
            // Any dialog still held by Utility is dismissed when the screen comes back; a failure
            // is ignored.
            Utility.dismissDialog()
        } catch (e: Exception) {
        }

    }

    private lateinit var btn_login: Button
    private lateinit var mCbRemPassword: CheckBox
    private lateinit var btn_frgPsw: Button
    private lateinit var edt_username: AutoCompleteTextView
    private lateinit var edt_psw: EditText
    private lateinit var tv_register: TextView
    private fun initComponent() {
        btn_login = findViewById<View>(R.id.btn_login) as Button
        btn_frgPsw = findViewById<View>(R.id.btn_forgetpsw) as Button
        edt_psw = findViewById<View>(R.id.edt_psw) as EditText
        edt_username = findViewById<View>(R.id.edt_username) as AutoCompleteTextView
        tv_register = findViewById<View>(R.id.tv_register) as TextView
        mCbRemPassword = findViewById<View>(R.id.cbRemPsw) as CheckBox
        try {
            // Adds density-scaled left padding to the checkbox, e.g. density 2.0 gives (5.5 +
            // 20).toInt() = 25 extra pixels.
            val scale = resources
                    .displayMetrics.density
            mCbRemPassword.setPadding(mCbRemPassword.paddingLeft + (5.5f + 10 * scale).toInt(),
                    mCbRemPassword.paddingTop,
                    mCbRemPassword.paddingRight,
                    mCbRemPassword.paddingBottom)
        } catch (e: Exception) {
        }

        try {
            loginPreferences = getSharedPreferences("loginPrefs", Context.MODE_PRIVATE)
            loginPrefsEditor = loginPreferences!!.edit()
            saveLogin = loginPreferences!!.getBoolean("remLoginCred", false)
            // With the remember flag set, both fields are prefilled with the stored username and
            // password and the box starts ticked.
            if (saveLogin!!) {
                edt_username.setText(loginPreferences!!.getString("remUsername", ""))
                edt_psw.setText(loginPreferences!!.getString("remPassword", ""))
                mCbRemPassword.isChecked = true
            }
            // saved usernames feed the username autocomplete
                var usernameListDetails: Set<String>? = loginPreferences?.getStringSet("saveUsernameList", null) ?: null
                // With no saved set the list keeps its empty initial value and no adapter is
                // attached. Since the set is a HashSet, suggestion order is not the order of
                // entry.
                if (usernameListDetails != null) {
                    arrSaveUserList = ArrayList()
                    arrSaveUserList!!.addAll(usernameListDetails)
                    var adapter = ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, arrSaveUserList!!)
                    edt_username.setAdapter(adapter)
                }
        } catch (e: Exception){}
    }

    private fun onClickHandle() {
        btn_login.setOnClickListener(clickLoginBtn)
        tv_register.setOnClickListener(clickOnRegister)
        btn_frgPsw.setOnClickListener(clickOnFrgPsw)
    }

    internal var clickOnFrgPsw: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            try {
                if (ConnectionDetector(this@ActivityLogin).isConnectingToInternet) {
                    // Opens the page through a chooser so the user picks the handling app; any
                    // exception from building or starting the intent is swallowed.
                    val uri = Uri.parse(Constants.atHost("https://home.portal.example/forgotpassword.aspx"))
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    val ii = Intent.createChooser(intent, "Open with")
                    startActivity(ii)
                }else {
                    val alertMsg = resources.getString(R.string.alert_msg_nointernet)
                    Utility.createDialog(alertMsg, this@ActivityLogin)
                }
            } catch (e: Exception) {
            }

        }
    }

    internal var clickLoginBtn: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            // The keyboard is hidden only once a connection is confirmed; validation then does the
            // real work.
            if (ConnectionDetector(this@ActivityLogin).isConnectingToInternet) {
                Utility.hideSoftKeyBoard(this@ActivityLogin)
                validation()
            }else {
                val alertMsg = resources.getString(R.string.alert_msg_nointernet)
                Utility.createDialog(alertMsg, this@ActivityLogin)
            }
        }
    }
    internal var clickOnRegister: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            // Opens registration; this screen stays on the back stack.
            val intent = Intent(this@ActivityLogin, ActivityRegistration::class.java)
            startActivity(intent)
            overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left)
        }
    }

    /**
     * Trims both fields, keeps or clears the stored login according to the checkbox, and starts
     * the first request, GETCLINFO, which carries only the email.
     */
    private fun validation() {
        var uName: CharSequence = edt_username.getText().toString()
        var left = 0
        var right = uName.length - 1
        var isSearchingLastSpaces = false
        // Manual trim: left moves past leading chars <= ' ' until a visible one is found, then
        // right moves back over trailing ones. For "  bob " left ends at 2, right at 4, giving
        // "bob"; all-blank input leaves left > right and an empty string.
        while (if (!isSearchingLastSpaces) left <= right else left <= right) {
            val index = if (isSearchingLastSpaces) right else left
            val lenBreak = uName[index] <= ' '
            if (!isSearchingLastSpaces) {
                if (!lenBreak) isSearchingLastSpaces = true else left++
            } else if (lenBreak) right-- else break
        }
        this.uName = uName.subSequence(left, right + 1).toString()
        var uPsw: CharSequence = edt_psw.getText().toString()
        var left2 = 0
        var right2 = uPsw.length - 1
        var isSearchingLastSpaces2 = false
        while (if (!isSearchingLastSpaces2) left2 <= right2 else left2 <= right2) {
            val index = if (isSearchingLastSpaces2) right2 else left2
            val lenBreak = uPsw[index] <= ' '
            if (!isSearchingLastSpaces2) {
                if (!lenBreak) isSearchingLastSpaces2 = true else left2++
            } else if (lenBreak) right2-- else break
        }
        this.uPsw = uPsw.subSequence(left2, right2 + 1).toString()
        // After trimming, empty email or password shows the validation dialog and sends nothing.
        if (this.uName.trim { it <= ' ' }.length > 0 && this.uPsw.trim { it <= ' ' }.length > 0) {
            EnableCompoent(true)
            try {
                if(mCbRemPassword.isChecked){
                    // The password is saved as typed (trimmed) text alongside the username; these
                    // puts take effect only at the commit below.
                    loginPrefsEditor!!.putBoolean("remLoginCred", true)
                    loginPrefsEditor!!.putString("remUsername", this.uName)
                    loginPrefsEditor!!.putString("remPassword", this.uPsw)
                    try {
                        var check:Boolean = false
                        for(i in 0..arrSaveUserList!!.size-1) {
                            // The duplicate check ignores case, so "Bob" is not added again when
                            // "bob" is already listed.
                            if (this.uName.equals(arrSaveUserList!!.get(i), true)) {
                                check = true
                                break
                            }
                        }
                        if(!check){
                            arrSaveUserList!!.add(this.uName)
                            if(arrSaveUserList != null && arrSaveUserList!!.size>0){
                                var hashSet = HashSet<String>()
                                hashSet.addAll(arrSaveUserList!!)
                                loginPrefsEditor!!.putStringSet("saveUsernameList",hashSet)
                            }
                        }
                    } catch (e: Exception){

                    }
                    loginPrefsEditor!!.commit()
                }else{
                    // Clearing removes every key in "loginPrefs", including the saved username
                    // list, not just the remember flag.
                    loginPrefsEditor!!.clear()
                    loginPrefsEditor!!.commit()
                }
            } catch (e: Exception){
            }
             // The progress bar created here is only toggled by later calls; each failing branch
             // in fetchResponse hides it again.
             CustomWidgets.CustomProgressBar(this)
            CustomWidgets.CustomProgressBarVisibility(true)
            // Only the email goes to the first endpoint; it is HTML-encoded so characters such as
            // < or & cannot break the XML body.
            var data = "    <GetcliInfo xmlns=\"http://tempuri.org/\">\n" +
                    "      <email>"+TextUtils.htmlEncode(this.uName)+"</email>\n" +
                    "    </GetcliInfo>\n"
            val login = Utility.fetchDataFromServer(
                    data,
                    Constants.GET_URLS_AND_CREDENTIAL,
                    this,
                    Constants.GETCLINFO
            )
            login.execute()
        } else {
            EnableCompoent(true)
            val alertMsg = resources.getString(R.string.login_lbl_valid)
            Utility.createDialog(alertMsg, this)
        }
    }

    private fun EnableCompoent(Enable: Boolean) {
        edt_psw.setEnabled(Enable)
        edt_username.setEnabled(Enable)
        btn_login.setClickable(Enable)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setUpActionBar() {
    }

    /**
     * Second step, reached only after GETCLINFO has stored mainUrl in prefObj, which is where this
     * request is sent.
     */
    private fun callApi() {
        if (ConnectionDetector(this).isConnectingToInternet) {

            CustomWidgets.CustomProgressBarVisibility(true)
            var data = " <Login xmlns=\"http://tempuri.org/\">\n" +
                    "            <email>"+TextUtils.htmlEncode(edt_username.text.toString())+"</email>\n" +
                    "            <password>"+TextUtils.htmlEncode(edt_psw.text.toString())+"</password>\n" +
                    "            <langflag>"+Locale.getDefault().language+"</langflag>\n" +
                    "        </Login>"
            val login = Utility.fetchDataFromServer(
                    data,
                    BelremexApp.prefObj.mainUrl,
                    this,
                    Constants.LOGIN
            )
            login.execute()
        } else {
            EnableCompoent(true)
            val alertMsg = resources.getString(R.string.alert_msg_nointernet)
            Utility.createDialog(alertMsg, this)
        }
    }

    /**
     * Handles all three replies; methodName tells which request this is, and loginResult starts
     * empty so a reply with no matching node falls to the failure branches.
     */
    override fun fetchResponse(result: String, methodName: String?) {
        var loginResult: String = ""
        if (methodName == Constants.GETCLINFO) {
            if (result != "Error") {
                val GCInfoResult: NodeList
                val parser = XMLParser()
                val doc = parser.getDomElement(result) // getting DOM element
                GCInfoResult = doc.getElementsByTagName("GetcliInfoResult")
                // looping through all GetcliInfoResult nodes
                var i = 0
                val size = GCInfoResult.length
                // If several GetcliInfoResult nodes exist, the text of the last non-null one wins.
                while (i < size) {
                    val e = GCInfoResult.item(i)
                    if (e != null) {
                        loginResult =
                                e.getTextContent()
                    }
                    i++
                }
                try {
                    if (loginResult!!.contains("ERROR:Invalid email or Password")) {
                        EnableCompoent(true)
                        CustomWidgets.CustomProgressBarVisibility(false)
                        // Splitting "ERROR:Invalid email or Password" on ":" gives ["ERROR",
                        // "Invalid email or Password"], so index 1 is the text shown in the toast.
                        val responseProcess = loginResult!!.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        Toast.makeText(this,responseProcess[1],Toast.LENGTH_SHORT).show()
                    } else {
                        // Any other text must be JSON with mainUrl, prvsnUrl, uname and apikey; a
                        // parse error or missing key lands in the catch, which re-enables the
                        // fields and hides progress.
                        val jo = JSONObject(loginResult)
                        var MUrl = jo.getString("mainUrl")
                        var MQTTUrl = jo.getString("prvsnUrl")
                        var headerUserName = jo.getString("uname")
                        var headerPassword = jo.getString("apikey")
                        BelremexApp.prefObj.mainUrl = MUrl
                        BelremexApp.prefObj.mqttUrl = MQTTUrl
                        BelremexApp.prefObj.headerUserName = headerUserName
                        BelremexApp.prefObj.headerPassword = headerPassword
                        // The stored values must be written before callApi, which reads
                        // prefObj.mainUrl.
                        callApi()
                    }
                }catch (e:Exception){
                    EnableCompoent(true)
                    CustomWidgets.CustomProgressBarVisibility(false)
                    e.printStackTrace()
                }


            } else {
                // "Error" is the result string checked for a failed GETCLINFO request; the UI is
                // reset with no message.
                EnableCompoent(true)
                CustomWidgets.CustomProgressBarVisibility(false)
            }
        }else if (methodName == Constants.LOGIN) {
            val parser = XMLParser()
            val doc = parser.getDomElement(result) // getting DOM element
            val nl = doc.getElementsByTagName("LoginResponse")

            // looping through all LoginResponse nodes
            for (i in 0 until nl.getLength()) {
                val e = nl.item(i) as Element
                // With several LoginResponse nodes the last LoginResult is kept; with none,
                // loginResult stays "" and the not-connected dialog below is shown.
                loginResult = parser.getValue(e, "LoginResult")
                Log.d("WebRespone ", "Login Result " + loginResult!!)
            }

            // ERROR is tested before SUCCESS, so a reply holding both words counts as an error.
            if (loginResult!!.contains("ERROR")) {
                CustomWidgets.CustomProgressBarVisibility(false)
                // "ERROR:Wrong password" splits into ["", "Wrong password"]; if nothing follows
                // "ERROR:", dropLastWhile removes the trailing empty part and getOrNull(1) falls
                // back to the generic server message.
                val responseProcess = loginResult!!.split("ERROR:".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                Utility.createDialog(responseProcess.getOrNull(1) ?: resources.getString(R.string.alert_msg_notConnect_server), this)
            } else if (loginResult!!.contains("SUCCESS")) {
                // "SUCCESS:123" splits into ["", "123"], so the client id "123" is passed on; the
                // progress bar stays up through the next request.
                val responseProcess = loginResult!!.split("SUCCESS:".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                loginResult = responseProcess[1]
                BelremexApp.prefObj.accountAlert = true
                moveON(loginResult)
            } else {
                // NO response
                CustomWidgets.CustomProgressBarVisibility(false)
                val alertMsg = resources.getString(R.string.alert_msg_notConnect_server)
                Utility.createDialog(alertMsg, this)
            }

        } else if(methodName == Constants.ANDROIDREGISTERSUBID){

            Log.d("system out", "ds")
            // Whatever the reply contains, the current FCM token is stored as the registration id
            // and navigation proceeds.
            BelremexApp.prefObj.setRegID(MyFirebaseMessagingService.getToken(this))
            CustomWidgets.CustomProgressBarVisibility(false)
            callIntent()

        }
    }

    /**
     * Saves the client id and the typed email and password, starts the MQTT client, then registers
     * this device's FCM token and ANDROID_ID for alerts with the third request.
     */
    private fun moveON(loginResult: String) {
        BelremexApp.prefObj.SetClientId(loginResult)
        BelremexApp.prefObj.email = edt_username.text.toString()
        BelremexApp.prefObj.password = edt_psw.text.toString()
        (context.applicationContext as BelremexApp).initMqttClient()
        var securityID = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        var deviceFCMID = MyFirebaseMessagingService.getToken(this@ActivityLogin)
        // The email is HTML-encoded; the token and the secure id are put into the XML as returned.
        var data = " <AndroidRegisterSubscribeId xmlns=\"http://tempuri.org/\">\n" +
                "            <subid>"+deviceFCMID+"</subid>\n" +
                "            <secureid>"+securityID+"</secureid>\n" +
                "            <emailid>"+TextUtils.htmlEncode(edt_username.text.toString())+"</emailid>\n" +
                "            <alertflag>1</alertflag>\n" +
                "        </AndroidRegisterSubscribeId>"
        val getAndroid = Utility.fetchDataFromServer(
                data,
                Constants.SERVER_URL,
                this,
                Constants.ANDROIDREGISTERSUBID
        )
        getAndroid.execute()
    }

    /**
     * Synchronized on the activity; it re-enables the fields, opens MainActivity, and
     * finishAffinity closes this screen and the activities below it in the task, so Back does not
     * return to login.
     */
    @Synchronized
    private fun callIntent() {
        EnableCompoent(true)
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left)
        ActivityCompat.finishAffinity(this)
    }

}
