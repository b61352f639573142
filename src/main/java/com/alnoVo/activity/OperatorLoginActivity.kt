/*
 * Lets an operator choose a state and enter a mobile number, checks them against a server, stores
 * the returned operator and booth details, and then registers a push token before opening the
 * camera listing screen. Control moves through a chain of asynchronous calls. getStateCall fills
 * the spinner, and the submit button runs submitForm. parseJson then hands off to goAhead, which
 * calls registerGCMMethod. Every server reply comes back through fetchResponse and is routed by
 * its method tag. The fields for the selected state and the mobile number are set by the spinner
 * listener and isValid, then read by submitForm and goAhead. The "skiploginPrefs" preferences
 * carry the location flag from the spinner selection to goAhead.
 */
package com.alnoVo.activity

import android.Manifest
import android.app.ActivityManager
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat

import com.belremex.BaseActivity
import com.belremex.R
import com.belremex.activities.utils.Constants
import com.belremex.fcm.MyFirebaseMessagingService
import com.belremex.listner.ResponseListner
import com.belremex.utils.CustomWidgets
import com.belremex.utils.Utility
import com.belremex.utils.XMLParser
import com.alnoVo.adapter.StateSpinnerAdapter
import com.alnoVo.beanClasses.States
import com.alnoVo.services.LocationUpdateService
import com.alnoVo.utils.PrefrenceHelper
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermission

import org.json.JSONArray
import org.json.JSONObject

class OperatorLoginActivity : BaseActivity(), ResponseListner {

    /**
     * Its operatorState and operatorMobile are read to preselect the saved state and prefill the
     * number. goAhead overwrites all the operator and booth properties after a login.
     */
    lateinit var pHelper: PrefrenceHelper
    /**
     * Holds "locationAllow" and "contactNumbers", written on each spinner selection, and
     * "skipLoginMobile", written in goAhead.
     */
    lateinit var loginPreferences: SharedPreferences
    /**
     * The state name saved by an earlier login. setState compares it with the loaded state names
     * to pick the initial spinner position.
     */
    var statePref = ""
    var mobileNumber = ""
    var state = ""
    var stateId = ""
    /**
     * A raw string from the server. It is parsed with Boolean.parseBoolean, so only "true" in any
     * letter case enables location tracking, while "1" or "yes" give false.
     */
    var locationFlag = ""
    /**
     * A comma-separated list of support numbers for the selected state. It is split by
     * initContactArrayAdapter.
     */
    var contactNumbers = ""
    var isContactToAllow = ""
    internal var spinnerSelectedPosition: Int = 0
    lateinit var stateAdapter : StateSpinnerAdapter
    /**
     * The same list object is given to stateAdapter, so fetchResponse refills it in place and then
     * calls notifyDataSetChanged instead of replacing it.
     */
    internal var stateList=ArrayList<States>()
    /**
     * The support numbers of the selected state. It is replaced with a new list on every
     * selection, and the support popup reads it at the moment it opens.
     */
    internal var contactarrayAdapter: ArrayList<String> = ArrayList()
    /**
     * Matched as a substring of running service class names in isServiceRunning.
     */
    private val GPS_SERVICE = "LocationUpdateService"


    /**
     * loginPreferences must be assigned before initComponent, because the spinner listener writes
     * to it as soon as a state becomes selected.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_operator_login)
        loginPreferences = getSharedPreferences("skiploginPrefs", Context.MODE_PRIVATE)

        initComponent()

    }

    /**
     * Wires the spinner, the support button and the submit button, then starts loading states. The
     * spinner stays empty until the getstate reply arrives in fetchResponse.
     */
    private fun initComponent() {
        pHelper = PrefrenceHelper(this)
        // Read before the states arrive so that setState can match against it once the list is
        // filled.
        statePref=pHelper.operatorState
        /**
         * Init spinner
         */
        stateAdapter = StateSpinnerAdapter(this,R.layout.spinner_item_new, stateList)
        val spinner = findViewById<Spinner>(R.id.spState)
        spinner.adapter = stateAdapter


        val bContactSupport = findViewById<Button>(R.id.bContactSupport)
        bContactSupport.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Until a state has been selected the list is empty, so a tap does nothing. A
                // selection whose number string is only commas also leaves it empty.
                if (contactarrayAdapter.size > 0) {
                    initContactPopup()
                }
            }
        })

        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // This also runs for the position chosen by setState after loading, so the fields
            // below always follow an entry of the server-loaded list.
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                spinnerSelectedPosition = position
                state = stateList[position].statename
                stateId = stateList[position].id
                locationFlag = stateList[position].location
                contactNumbers = stateList[position].supportno
                isContactToAllow = stateList[position].contactallow
                // For example, location "TRUE" stores true and location "1" stores false. goAhead
                // reads this value later to decide whether to start or stop the location service.
                loginPreferences.edit().putBoolean("locationAllow", java.lang.Boolean.parseBoolean(locationFlag)).apply()
                loginPreferences.edit().putString("contactNumbers", contactNumbers).apply()

                // Rebuilds the number list so the next support popup shows this state's numbers.
                initContactArrayAdapter(contactNumbers)
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        }

        val button = findViewById<Button>(R.id.btn_submit)
        // Connectivity is checked first. Validation then shows its own dialog on failure, and only
        // a valid form sends the getoperator request.
        button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (isNetworkConnected) {
                    if (isValid) {
                        submitForm()
                    }
                } else {
                    noInternetAlert()
                }

            }
        })
        // States are requested right away. Without a network, the alert lets the user skip ahead
        // with the saved booth location or close the screen.
        if (isNetworkConnected) {
            getStateCall()
        } else {
            noInternetAlert()
        }
    }

    /**
     * Shows a bottom sheet with the current support numbers, a video link, a manual link and a
     * cancel button. Each action dismisses the sheet.
     */
    fun initContactPopup() {
        val bottomSheetDialog = BottomSheetDialog(this)
        bottomSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        bottomSheetDialog.setContentView(R.layout.support_dialog)
        val lscontactnumbers = bottomSheetDialog.findViewById<ListView>(R.id.lscontactnumbers)
        val watchvideo = bottomSheetDialog.findViewById<TextView>(R.id.watchvideo)
        val readmanual = bottomSheetDialog.findViewById<TextView>(R.id.readmanual)
        val btncancelsupport = bottomSheetDialog.findViewById<TextView>(R.id.btncancelsupport)
        // Binds to the list that exists at this moment. A later selection replaces the field but
        // not this adapter's list, which is rebuilt on the next popup.
        val arrayAdapter = ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, contactarrayAdapter)
        lscontactnumbers!!.adapter = arrayAdapter
        lscontactnumbers.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                // The position indexes the same list the adapter shows, so it maps directly to the
                // tapped number.
                val mobile = contactarrayAdapter[position]
                callPhone(mobile)
                bottomSheetDialog.dismiss()
            }
        }

        watchvideo!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                bottomSheetDialog.dismiss()
                val i = Intent(Intent.ACTION_VIEW, Uri.parse(Constants.atHost("http://download.example/apk/belremexVideo.3gp")))
                startActivity(i)
            }
        })

        readmanual!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                bottomSheetDialog.dismiss()
                // ActivityNotFoundException is thrown when no installed app handles the document,
                // and it is turned into a short toast.
                try {
                    val i = Intent(Intent.ACTION_VIEW, Uri.parse(Constants.atHost("http://download.example/apk/trainingdoc.pdf")))
                    startActivity(i)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(this@OperatorLoginActivity, "NO Pdf Viewer", Toast.LENGTH_SHORT).show()
                }

            }
        })

        btncancelsupport!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                bottomSheetDialog.dismiss()
            }
        })
        bottomSheetDialog.show()
    }

    /**
     * Places a direct ACTION_CALL to the number. On API 23 and above, CALL_PHONE is requested at
     * runtime through TedPermission and the call starts only in the granted callback. Below 23 the
     * permission is checked once and the call starts at once. Any exception is only printed.
     */
    fun callPhone(phone: String) {
        try {
            if (Build.VERSION.SDK_INT >= 23) {
              TedPermission.with(this).setPermissionListener(object : PermissionListener {
                    override fun onPermissionGranted() {
                        val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone))
                        // Lint requires an explicit permission check before ACTION_CALL. If the
                        // permission is missing, the method returns without calling.
                        if (ActivityCompat.checkSelfPermission(this@OperatorLoginActivity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            return
                        }
                        startActivity(intent)
                    }

                    // A denial does nothing here. The library shows the denied message set below.
                    override fun onPermissionDenied(deniedPermissions: List<String>) {
                    }
                }).setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                        .setPermissions(Manifest.permission.CALL_PHONE).check()
            } else {
                val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone))
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    return
                }
                startActivity(intent)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Turns the comma-separated string into list entries. For example, "111,222," gives ["111",
     * "222"] because trailing empty pieces are dropped, but "111,,222" keeps an empty middle
     * entry.
     */
    fun initContactArrayAdapter(contactString: String) {
        contactarrayAdapter = ArrayList()
        // Falls back to a default support number when the state has none
        val values = if (contactString.isEmpty()) arrayOf("07900000000") else contactString.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        for (value in values) {
            contactarrayAdapter.add(value)
        }
    }


    /**
     * Checks run in a fixed order: state, then empty number, then number format. The first failure
     * shows a dialog and returns false. As a side effect it stores the trimmed number in
     * mobileNumber, which submitForm and goAhead depend on.
     */
    val isValid: Boolean
        get() {
            val etMobile = findViewById<EditText>(R.id.etMobileNo)
            // The trim removes every character up to and including space, which covers control
            // characters as well as blanks.
            mobileNumber = etMobile.text.toString().trim { it <= ' ' }
            if (stateId.isEmpty()) {
                Utility.createDialog("Please select state", this)
            } else if (mobileNumber.isEmpty()) {
                Utility.createDialog("Please provide mobile number", this)
            } else if (!Utility.isPhoneValidForIndiaOnly(mobileNumber).isValid) {
                Utility.createDialog("Given mobile number is not valid.", this)
            } else {
                return true
            }
            return false
        }

    /**
     * Sends the selected state id and number as a getoperator XML body. The reply comes back to
     * fetchResponse under the GETOPERATOR tag. The endpoint constant is the same one getStateCall
     * uses, and only the method tag tells the two replies apart.
     */
    fun submitForm() {
        CustomWidgets.CustomProgressBar(this)
        CustomWidgets.CustomProgressBarVisibility(true)
        val data = "" + "    <getoperator xmlns=\"http://tempuri.org/\">\n" +
                "      <stateid>" + stateId + "</stateid>\n" +
                "      <opcontact>" + mobileNumber + "</opcontact>\n" +
                "    </getoperator>"
        val dataFatcher = Utility.fetchDataFromServer(data, Constants.GET_STATE, this, Constants.GETOPERATOR)
        dataFatcher.execute()
    }

    /**
     * Only checks that an active network exists, not that the server can be reached.
     */
    private val isNetworkConnected: Boolean
        get() {
            val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            return cm.activeNetworkInfo != null
        }

    /**
     * A dialog that cannot be dismissed by tapping outside it. "Skip" opens the camera list with
     * the last saved booth coordinates, and "cancel" closes this screen.
     */
    fun noInternetAlert() {
        try {
            val builder: AlertDialog.Builder
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = AlertDialog.Builder(this)
            } else {
                builder = AlertDialog.Builder(this)
            }
            builder.setCancelable(false)
            builder.setMessage(resources.getString(R.string.alert_msg_nointernet))
                    .setPositiveButton("Skip", object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            dialog.dismiss()
                            val intent = Intent(this@OperatorLoginActivity, CameraListingActivity::class.java)
                            intent.putExtra("latitude", pHelper.boothLatitude)
                            intent.putExtra("longitude", pHelper.boothLongitude)
                            intent.putExtra("location", pHelper.boothLocation)
                            intent.putExtra("isSuccess", true)
                            // Clearing the task removes this login screen from the back stack, so
                            // Back from the camera list does not return here.
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                            startActivity(intent)
                            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left)
                            finish()

                        }
                    }).setNegativeButton("cancel", object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            dialog.dismiss()
                            finish()

                        }
                    }).show()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Requests the list of states with an empty getstate body. The reply is handled in the
     * GETSTATE branch of fetchResponse.
     */
    fun getStateCall() {
        CustomWidgets.CustomProgressBar(this)
        CustomWidgets.CustomProgressBarVisibility(true)
        val data = "" + "    <getstate xmlns=\"http://tempuri.org/\">\n"+"    </getstate>\n"

        Utility.fetchDataFromServer(data, Constants.GET_STATE, this, Constants.GETSTATE).execute()
    }

    /**
     * Routes each server reply by the tag passed to fetchDataFromServer. Every branch hides the
     * progress bar. For state and operator replies, an empty result string leaves the screen
     * unchanged.
     */
    override fun fetchResponse(result: String, method: String?) {

        if (method==Constants.GETSTATE){
            CustomWidgets.CustomProgressBarVisibility(false)
            if (result.length != 0) {
                val xmlParser = XMLParser()
                val doc = xmlParser.getDomElement(result) // getting DOM element
                if (doc != null) {
                    val nl = doc.getElementsByTagName("getstateResult")
                    var response = ""
                    if (null != nl) {

                        var i = 0
                        val l = nl.length
                        // If several getstateResult nodes exist, the text of the last one is kept.
                        while (i < l) {
                            val n = nl.item(i)
                            if (n != null) {
                                response = n.getTextContent()
                                Log.e("System out", "state ready===> $response")

                            }
                            i++
                        }
                        try {
                            // Clearing first means a reply that fails to parse leaves no stale
                            // states behind.
                            stateList.clear()
                            val jsonArray = JSONArray(response)

                            var i = 0
                            val length = jsonArray.length()
                            while (i < length) {
                                val item = jsonArray.getJSONObject(i) as JSONObject
                                // getString throws JSONException when a key is missing, which ends
                                // the loop in the catch below and keeps the items parsed so far.
                                val id = item.getString("id")
                                val name = item.getString("statename")
                                val supportNo = item.getString("supportno")
                                val location = item.getString("location")
                                val contactallow = item.getString("contactallow")
                                var obj= States()
                                obj.id=id
                                obj.statename=name
                                obj.location=location
                                obj.supportno=supportNo
                                obj.contactallow=contactallow
                                stateList.add(obj)

                                i++
                            }
                            stateAdapter.notifyDataSetChanged()
                            // setSelection is only meaningful once the adapter holds items.
                            if (stateList.size > 0) {
                                setState()
                            }
                            val etMobile = findViewById<EditText>(R.id.etMobileNo)
                            // Prefills the number saved by the last login.
                            etMobile.setText(pHelper.operatorMobile)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    } else {
                        // With no node list, the flow goes on through goAhead with from "0", which
                        // saves empty operator details and still registers the token.
                        goAhead(null, "0")
                    }
                }

            }
        }else if (method== Constants.ADDUSER){
            // This is the final step of the login chain. The camera list opens whatever the
            // adduser reply contains.
            CustomWidgets.CustomProgressBarVisibility(false)
            val intent = Intent(applicationContext, CameraListingActivity::class.java)
            intent.putExtra("latitude", pHelper.boothLatitude)
            intent.putExtra("longitude", pHelper.boothLongitude)
            intent.putExtra("location", pHelper.boothLocation)
            intent.putExtra("isSuccess", true)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left)
            finish()
        } else if (method==Constants.GETOPERATOR){
            CustomWidgets.CustomProgressBarVisibility(false)
            Log.e("system out", "submitForm election---> $result")
            if (result.length != 0) {

                val xmlParser = XMLParser()
                val doc = xmlParser.getDomElement(result) // getting DOM element
                if (doc != null) {
                    // The whole response element's text content is expected to be the JSON object
                    // that parseJson reads.
                    val nl = doc.getElementsByTagName("getoperatorResponse")
                    var i = 0
                    val l = nl.length
                    var response = ""

                    while (i < l) {
                        val n = nl.item(i)
                        if (n != null) {
                            response = n.getTextContent()
                            Log.e("System out", "state ready===> $response")

                        }
                        i++

                    }
                    try {
                        parseJson(response)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

            }
        }

    }

    /**
     * A status of "SUCCESS" continues with the full object. Any other status reads msg and
     * statuscode. Code "101" still continues via goAhead with from "0" and no details, and any
     * other code only shows msg. For example, {"status":"FAIL","statuscode":"101","msg":"x"} leads
     * to goAhead(null, "0").
     */
    fun parseJson(jsonString: String) {
        try {
            val json = JSONObject(jsonString)
            val status = json.getString("status")

            if (status == "SUCCESS") {
                goAhead(json, "1")

            } else {
                // msg is read before statuscode, so a reply without msg throws here even for code
                // "101", and the catch below only prints it.
                val msg = json.getString("msg")
                val statuscode = json.getString("statuscode")
                if (statuscode == "101") {
                    goAhead(null, "0")
                } else {
                    Utility.createDialog(msg, this)
                }
            }


        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    /**
     * Finds the first state whose trimmed name equals the trimmed saved name. For example, saved "
     * Goa" matches "Goa ". With no match, position 0 is selected.
     */
    fun setState() {
        var pos = 0
        var i = 0
        val statelength = stateList.size
        while (i < statelength) {
            if (stateList[i].statename.trim { it <= ' ' } == statePref.trim { it <= ' ' }) {
                pos = i
                break
            }
            i++
        }
        val spinnerState = findViewById<Spinner>(R.id.spState)
        spinnerState.setSelection(pos)
    }

    /**
     * Saves the login outcome and moves on to token registration. With from "1", rootObj must be
     * non-null and supply every key below. Any other value saves blank booth and operator fields
     * but still marks the login as successful.
     */
    fun goAhead(rootObj: JSONObject?, from: String) {
        try {
            var latitude = ""
            var longitude = ""
            var location = ""
            var name = ""
            var psNumber = ""
            var acName = ""
            var distName = ""
            var cameraId = ""
            if (from == "1") {
                latitude = rootObj!!.getString("latitude")
                longitude = rootObj.getString("longitude")
                location = rootObj.getString("location")
                psNumber = rootObj.getString("psnumber")
                cameraId = rootObj.getString("streamname")
                name = rootObj.getString("operatorname")
                acName = rootObj.getString("acname")
                distName = rootObj.getString("district")

                // The flag was written by the last spinner selection. Tracking starts only for a
                // successful operator lookup, and otherwise a running location service is stopped.
                if (loginPreferences.getBoolean("locationAllow", false)) {
                    gettingLocation()
                } else {
                    val intent = Intent(applicationContext, LocationUpdateService::class.java)
                    applicationContext.stopService(intent)
                }
            }

            // The state, state id and number come from the fields set by the spinner and isValid,
            // not from the server reply.
            pHelper.operatorName = name
            pHelper.operatorMobile = mobileNumber
            pHelper.operatorState = state
            pHelper.operatorStateId = stateId
            pHelper.operatorACNumber = acName
            pHelper.operatorPSNumber = psNumber
            pHelper.boothLatitude  = latitude
            pHelper.boothLongitude = longitude
            pHelper.boothLocation = location
            pHelper.operatorDistrict = distName
            pHelper.operatorCameraId = cameraId
            pHelper.isOperatorLoginSuccess = true

            // commit writes synchronously, so the number is stored before the network chain
            // continues.
            loginPreferences.edit().putString("skipLoginMobile", mobileNumber).commit()
            Utility.hideSoftKeyBoard(this)
            // Must run after the assignments above, because registerGCMMethod reads the name and
            // mobile back from pHelper.
            registerGCMMethod()
    }catch (e:Exception){
    e.printStackTrace()
    }

    }

    /**
     * Sends the operator name, mobile and push token as an adduser XML body. The reply returns
     * under the ADDUSER tag, and fetchResponse then opens the camera list.
     */
    fun registerGCMMethod() {

        val gcmToken = MyFirebaseMessagingService.getToken(this)

        CustomWidgets.CustomProgressBar(this@OperatorLoginActivity)
        CustomWidgets.CustomProgressBarVisibility(true)
        val data = "" + "    <adduser xmlns=\"http://tempuri.org/\">\n" +
                "      <username>" + pHelper.operatorName + "</username>\n" +
                "      <mobile>" + pHelper.operatorMobile + "</mobile>\n" +
                "      <gcmid>" + gcmToken + "</gcmid>\n" +
                "    </adduser>"
        val dataFatcher = Utility.fetchDataFromServer(data, Constants.REGISTER_GCM_USER_ELECTION, this@OperatorLoginActivity, Constants.ADDUSER)
        dataFatcher.execute()
    }


    /**
     * On API 23 and above, location permission is requested first. Older versions start the
     * service directly because the permission is granted at install time.
     */
    fun gettingLocation() {
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                checkForPermissions()
            } else {
                startLocationService()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The service starts only in the granted callback. A denial leaves tracking off and relies on
     * the library's denied message.
     */
    fun checkForPermissions() {
        val permissionlistener = object : PermissionListener {
            override fun onPermissionGranted() {
                startLocationService()
            }

            override fun onPermissionDenied(deniedPermissions: List<String>) {
            }
        }

        TedPermission.with(this)
                .setPermissionListener(permissionlistener)
                .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                .setPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
                .check()
    }

    /**
     * Guards against starting a second instance while one is already running.
     */
    private fun startLocationService() {
        if (!isServiceRunning) {
            val intent = Intent(applicationContext, LocationUpdateService::class.java)
            applicationContext.startService(intent)
        }
    }

    /**
     * Scans at most 50 running services for a class name containing GPS_SERVICE. On newer Android
     * versions getRunningServices reports only the caller's own services.
     */
    private val isServiceRunning: Boolean
        get() {
            val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            for (service in manager.getRunningServices(50)) {
                if (service.service.className.contains(GPS_SERVICE)) {
                    return true
                }
            }
            return false
        }

}
