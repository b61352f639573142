/*
 * Shared helpers for activities: a single reusable popup dialog, toasts, soft-keyboard hiding,
 * media time and progress conversions, input checks, and two AsyncTasks that send HTTP requests.
 * The companion object keeps one dialog, its TextViews and an activity reference. createDialog
 * assigns that activity, so it (or a direct assignment) has to run before createDialogLogOut,
 * showToast(rid) or any dialog click listener reads it. Each network task shows a progress bar in
 * onPreExecute, queues an AndroidNetworking request in doInBackground, and from the callback hides
 * the bar and hands the response text or "Error" to ResponseListner.fetchResponse together with
 * its method tag.
 */
package com.belremex.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.AsyncTask
import android.provider.Settings
import android.text.InputFilter
import android.text.Spanned
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton
import com.belremex.R
import com.belremex.activities.utils.Constants
import com.belremex.listner.ResponseListner
import com.alnoVo.beanClasses.MobileNumber
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.StringRequestListener
import java.util.Random

class Utility(activity: Activity) {
    /**
     * This instance property is separate from the companion's activity, and no companion method
     * reads it.
     */
    var activity: Activity = activity
    companion object {
        /**
         * Every dialog helper and click listener shares this one dialog, so a new dialog replaces
         * the reference to the previous one.
         */
        lateinit var dialog: Dialog
        lateinit var tv_title: TextView
        lateinit var tv_ok: TextView
        lateinit var tv_cancle: TextView
        private var view_line: View? = null
        /**
         * This is assigned only in createDialog. Reading it before that throws
         * UninitializedPropertyAccessException, which the surrounding try blocks swallow, so the
         * dialog or toast silently does not appear.
         */
        lateinit var activity: Activity

        /**
         * Builds the two-button layout_dialog. It uses the companion activity without assigning
         * it, and unlike createDialog it does not dismiss a dialog that is already open.
         */
        fun createDialogLogOut(message: String) {
            try {
                dialog = Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar)
                dialog.setContentView(R.layout.layout_dialog)
                initDialogComponent(message)
                dialog.show()
            } catch (e: Exception) {
            }

        }

        //user define for change button
        fun showToogleButton(tgBtn: ToggleButton) {
            tgBtn.setCompoundDrawablesWithIntrinsicBounds(
                0, 0,
                R.drawable.bgtogglehome, 0
            )
        }

        /**
         * Binds only the title and OK views of layout_cust_dialog. tv_cancle stays bound to
         * whatever an earlier initDialogComponent call set.
         */
        private fun initDialogComponent1(message: String) {
            try {
                tv_title = dialog.findViewById(R.id.tv_title) as TextView
                tv_ok = dialog.findViewById(R.id.tv_ok) as TextView


                tv_title.setText(message)

                // The OK action is chosen by comparing text. If the message equals the
                // settings-success string, OK dismisses the dialog and finishes the activity; any
                // other message only dismisses it.
                if (message == activity.getResources().getString(R.string.setting_lbl_setting_success)) {
                    tv_ok.setOnClickListener(clickOnFinishActivity)
                } else {
                    tv_ok.setOnClickListener(clickOnDlgCancel)

                }
            } catch (e: Exception) {
            }

        }

        fun showToast(content: String, context: Context) {
            Toast.makeText(context, content, Toast.LENGTH_SHORT).show()
        }

        /**
         * Dismisses the shared dialog. It is used by OK in ordinary messages and by cancel in the
         * logout dialog.
         */
        internal var clickOnDlgCancel = object : View.OnClickListener {
            override fun onClick(v: View) {
                try {
                    dialog.dismiss()
                } catch (e: Exception) {

                }
            }
        }
        /**
         * Formats a duration as [h:]m:ss, with only the seconds zero-padded. For example,
         * 3,725,000 ms gives hours 1, remainder 125,000, so minutes 2 and seconds 5, which yields
         * "1:2:05". 65,000 ms yields "1:05".
         */
        fun milliSecondsToTimer(milliseconds: Long): String {
            var finalTimerString = ""
            val secondsString: String

            // Convert total duration into time
            val hours = (milliseconds / (1000 * 60 * 60)).toInt()
            val minutes = (milliseconds % (1000 * 60 * 60)).toInt() / (1000 * 60)
            val seconds = (milliseconds % (1000 * 60 * 60) % (1000 * 60) / 1000).toInt()
            // Add hours if there
            if (hours > 0) {
                finalTimerString = hours.toString() + ":"
            }

            // Prepending 0 to seconds if it is one digit
            secondsString = if (seconds < 10) {
                "0$seconds"
            } else {
                "" + seconds
            }

            finalTimerString = "$finalTimerString$minutes:$secondsString"

            // return timer string
            return finalTimerString
        }

        /**
         * Function to get Progress percentage
         * @param currentDuration
         * @param totalDuration
         */
        fun getProgressPercentage(currentDuration: Long, totalDuration: Long): Int {
            var percentage: Double? = 0.0

            // Both durations are truncated to whole seconds before dividing, so 30,500 of 120,000
            // ms becomes 30/120*100 = 25.
            val currentSeconds = (currentDuration / 1000).toInt().toLong()
            val totalSeconds = (totalDuration / 1000).toInt().toLong()

            // calculating percentage
            percentage = currentSeconds.toDouble() / totalSeconds * 100


            // return percentage
            return percentage.toInt()
        }


        /**
         * Function to change progress to timer
         * @param progress -
         * @param totalDuration
         * returns current duration in milliseconds
         */
        fun progressToTimer(progress: Int, totalDuration: Int): Int {
            // This is the inverse of getProgressPercentage, at whole-second precision. For
            // example, progress 25 of 120,500 ms becomes 120 s, then 30 s, and returns 30,000 ms.
            var totalDuration = totalDuration
            totalDuration /= 1000
            val currentDuration = (progress.toDouble() / 100 * totalDuration).toInt()

            // return current duration in milliseconds
            return currentDuration * 1000
        }

        internal var emailPattern =
            "^([0-9a-zA-Z]+[-._+&amp;])*[0-9a-zA-Z]+@([-0-9a-zA-Z]+[.])+[a-zA-Z]{2,6}$"

        /**
         * String.matches requires the whole text to match. The domain must end in a final label of
         * 2 to 6 letters.
         */
        fun isValidEmail(emailText: String): Boolean {


            return emailText.matches(emailPattern.toRegex())
        }

        /**
         * When nothing has focus, currentFocus!! throws. The catch turns that into a no-op.
         */
        fun hideSoftKeyBoard(activity: Activity) {
            try {
                val inputMethodManager = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                if (activity.currentFocus!!.windowToken != null) {
                    inputMethodManager.hideSoftInputFromWindow(
                        activity.currentFocus!!.windowToken,
                        0
                    )
                }
            } catch (e: Exception) {
            }

        }
        /**
         * Returns a value from 1 to 1000. The 420 default is returned only if creating or using
         * Random throws.
         */
        fun getRandomNumberForNotificationId(): Int {
            var number = 420
            try {
                val rand = Random()
                number = rand.nextInt(1000) + 1
                return number
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return number
        }

        /**
         * Strips a leading "0" or "91" and marks the number valid only when ten digits remain. For
         * example, "09876543210" and "919876543210" both yield "9876543210" as valid. Any other
         * input keeps the MobileNumber fields unset unless it is exactly ten characters long.
         */
        fun isPhoneValidForIndiaOnly(phoneNumber: String): MobileNumber {
            val mobileNumber = MobileNumber()
            if (phoneNumber.startsWith("0")) {
                if (phoneNumber.length == 11) {
                    val num = phoneNumber.substring(1)
                    mobileNumber.mobileNumber = num
                    mobileNumber.isValid = true
                } else {
                    val num = phoneNumber.substring(1)
                    mobileNumber.mobileNumber = num
                    mobileNumber.isValid = false
                }
            } else if (phoneNumber.startsWith("91")) {
                if (phoneNumber.length == 12) {
                    val num = phoneNumber.substring(2)
                    mobileNumber.mobileNumber = num
                    mobileNumber.isValid = true
                } else {
                    val num = phoneNumber.substring(2)
                    mobileNumber.mobileNumber = num
                    mobileNumber.isValid = false
                }
            } else {
                if (phoneNumber.length == 10) {
                    mobileNumber.mobileNumber = phoneNumber
                    mobileNumber.isValid = true
                }
            }
            return mobileNumber
        }
        /**
         * This is the only place that sets the companion activity. It dismisses any previous
         * dialog before building a new cancelable one from layout_cust_dialog.
         */
        fun createDialog(message: String, activity: Activity) {
            try {
                this.activity = activity
                if (::dialog.isInitialized) {
                    dialog.dismiss()
                }
                dialog = Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar)
                dialog.setContentView(R.layout.layout_cust_dialog)
                dialog.setCancelable(true)
                initDialogComponent1(message)
                if (!dialog.isShowing) {
                    dialog.show()
                }

            } catch (e: Exception) {
            }

        }

        fun dismissDialog() {
            try {
                dialog.dismiss()
            } catch (e: Exception) {
            }

        }


        /**
         * Dismisses the dialog and then checks connectivity through ConnectionDetector. With no
         * connection it shows the no-internet toast through showToast(rid), which depends on the
         * companion activity.
         */
        var clickOnDlgOk = object : View.OnClickListener {
            override fun onClick(v: View) {
                try {
                    dialog.dismiss()
                    if (ConnectionDetector(activity).isConnectingToInternet) {
                        Settings.Secure.getString(activity.contentResolver, Settings.Secure.ANDROID_ID)
                    } else {
                        showToast(R.string.alert_msg_nointernet)
                    }
                } catch (e: Exception) {
                }

            }
        }

        /**
         * Binds the title, OK and cancel views of layout_dialog. OK goes to clickOnDlgOk and
         * cancel goes to clickOnDlgCancel.
         */
        private fun initDialogComponent(message: String) {
            try {


                tv_title = dialog.findViewById(R.id.tv_title) as TextView
                tv_ok = dialog.findViewById(R.id.tv_ok) as TextView
                tv_cancle = dialog.findViewById(R.id.tv_cancle) as TextView


                tv_title.setText(message)

                tv_ok.setOnClickListener(clickOnDlgOk)
                tv_cancle.setOnClickListener(clickOnDlgCancel)
            } catch (e: Exception) {
            }

        }
        /**
         * Contains the digits and common punctuation. Repeated characters such as '-' and '|' have
         * no effect on the contains check.
         */
        private var blockCharacterSet = "-_~#^|$%&*!1234567890\"?@-+=}{[]()|\\><.,:;'`/"


        /**
         * If any character in the inserted range is in blockCharacterSet, returning "" rejects the
         * whole insertion. Returning null accepts it unchanged. For example, typing or pasting
         * "ab1" inserts nothing.
         */
        var filter: InputFilter = object : InputFilter {
            override fun filter(
                source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int
            ): String? {
                var i = start
                while (i < end) {
                    if (blockCharacterSet.contains(source[i])) {
                        return ""
                    }
                    i++
                }
                return null
            }
        }
        /**
         * Unlike showToast(content, context), this overload resolves the text through the
         * companion activity, so it fails quietly (only printing the stack trace) before
         * createDialog has run.
         */
        fun showToast(rid: Int) {
            try {
                Toast.makeText(activity, activity.resources.getString(rid), Toast.LENGTH_SHORT)
                    .show()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        /**
         * Used only by initDialogComponent1 for the settings-success message. It closes the dialog
         * and then the companion activity.
         */
        internal var clickOnFinishActivity = object : View.OnClickListener {
            override fun onClick(v: View) {
                try {
                    dialog.dismiss()
                    activity.finish()
                } catch (e: Exception) {

                }
            }
        }

    }
    /**
     * Sends a GET to baseurl and ignores the execute params. The method string is passed back to
     * the listener unchanged so callers can tell responses apart.
     */
    class fetchDataFromServerGet(baseurl: String, method: String, responseListner: ResponseListner) : AsyncTask<String, String, String>() {

        var baseurl: String = baseurl
        var method: String = method
        var responseListner: ResponseListner = responseListner
        var response_string: String? = null

        override fun onPreExecute() {
            Log.i("System out", "onPreExecute")
            // Shown for every GET. Both callbacks hide it again.
            CustomWidgets.CustomProgressBarVisibility(true)
        }

        /**
         * Callers receive the response through fetchResponse. The returned string is whatever
         * response_string holds when getAsString returns.
         */
        override fun doInBackground(vararg params: String): String {
            try {
                AndroidNetworking.get(baseurl)
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsString(object : StringRequestListener {
                        override fun onResponse(response: String) {
                            Log.d("System out", "response: $response")
                            response_string = response
                            CustomWidgets.CustomProgressBarVisibility(false)

                            responseListner.fetchResponse(response, method)
                        }

                        override fun onError(error: ANError) {
                            Log.d("System out", "error: $error")
                            response_string = "error"
                            // On a failed request the listener receives the literal "Error", not
                            // the error details.
                            responseListner.fetchResponse("Error", method)
                            CustomWidgets.CustomProgressBarVisibility(false)
                        }
                    })
                return response_string.toString()
            } catch (e: Exception) {
                // If building or queuing the request throws, the listener still gets "Error" and
                // doInBackground returns "".
                responseListner.fetchResponse("Error", method)
                e.printStackTrace()
                return ""
            }

        }
    }
    /**
     * Posts a SOAP 1.2 envelope to baseurl. methodPara is the operation's XML placed inside the
     * Body, and method is the tag returned to the listener. Requests tagged GETSTATUSVM never show
     * or hide the progress bar.
     */
    class fetchDataFromServer(methodPara: String, baseurl: String?, responseListner: ResponseListner, val method: String) : AsyncTask<String, String, String>() {

        var methodPara : String = methodPara

        var baseurl: String? = baseurl
        var responseListner: ResponseListner = responseListner

        override fun onPreExecute() {
            Log.i("System out", "onPreExecute")
            if (method != Constants.GETSTATUSVM) {
                CustomWidgets.CustomProgressBarVisibility(true)
            }
        }

        override fun doInBackground(vararg params: String): String? {
            Log.i("System out", "doInBackground")
            // methodPara is concatenated as is, so it must already be well-formed XML for the
            // operation. The AuthHeader takes the user name and password from Constants.
            val request = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">\n" +
                    "  <soap12:Header>\n" +
                    "    <AuthHeader xmlns=\"http://tempuri.org/\">\n" +
                    "      <UserName>" +
                    Constants.asmxUname +
                    "</UserName>\n" +
                    "      <Password>" +
                    Constants.asmaxUpsw +
                    "</Password>\n" +
                    "    </AuthHeader>\n" +
                    "  </soap12:Header>\n" +
                    "  <soap12:Body>\n" +
                    methodPara +
                    "  </soap12:Body>\n" +
                    "</soap12:Envelope>"
            var responseString: String? = null
            // The full envelope carries the service credentials, so only the body is logged
            Log.d("System out", "Request: $methodPara\n$baseurl")
            try {
                // The envelope is sent as a text/xml string body. The request carries the tag
                // "test".
                AndroidNetworking.post(baseurl)
                    .addStringBody(request)
                    .setTag("test")
                    .setContentType("text/xml")
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsString(object : StringRequestListener {
                        override fun onResponse(response: String) {
                            Log.d("System out", "response: $response")
                            responseString = response
                            if (method != Constants.GETSTATUSVM) {
                                CustomWidgets.CustomProgressBarVisibility(false)
                            }
                            responseListner!!.fetchResponse(response, method)
                        }

                        // For GETSTATUSVM the error text is passed to the listener; for every
                        // other method an error hides the progress bar and the listener receives
                        // the literal "Error".
                        override fun onError(error: ANError) {
                            Log.d("System out", "error: $error")
                            responseString = "error"
                            if (method != Constants.GETSTATUSVM) {
                                CustomWidgets.CustomProgressBarVisibility(false)
                            }
                            if (method == Constants.GETSTATUSVM) {
                                responseListner!!.fetchResponse(error.toString(), method)
                            } else {
                                responseListner!!.fetchResponse("Error", method)
                            }
                        }
                    })
                Log.d("request", responseString)

                return responseString

            } catch (e: Exception) {
                // Unlike the GET task, an exception here returns "" without calling the listener.
                return ""
            }

        }

        /**
         * The result is not used here. Responses reach callers only through fetchResponse.
         */
        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)

        }
    }

}
