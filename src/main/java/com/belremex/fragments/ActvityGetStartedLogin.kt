/*
 * Shows a get-started screen with a login button and a skip-login button, and asks a SOAP service
 * whether the skip option should be offered. onCreateView inflates the layout, resets
 * Constants.add_CAM_CONSTAT, binds views and the preference helper, attaches click listeners and
 * only then sends the request. The reply arrives in fetchResponse, which parses the XML and sets
 * button visibility. Skipping goes straight to camera listing when a stored operator login exists,
 * otherwise to the operator login form.
 */
package com.belremex.fragments

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import com.belremex.R
import com.belremex.activities.utils.Constants
import com.belremex.activity.ActivityLogin
import com.belremex.listner.ResponseListner
import com.belremex.utils.Utility
import com.belremex.utils.XMLParser
import com.alnoVo.activity.CameraListingActivity
import com.alnoVo.activity.OperatorLoginActivity
import com.alnoVo.utils.PrefrenceHelper
import java.util.Locale

class ActvityGetStartedLogin : Fragment(), ResponseListner {
    lateinit var btn_login: Button
    lateinit var btn_skiplogin: Button
    lateinit var iv_addCam: ImageView
    lateinit var pHelper: PrefrenceHelper
    lateinit var card_skip: CardView
    lateinit var view2: View

    /**
     * Opens the login screen with a slide-in-from-right transition; activity!! throws if the
     * fragment is no longer attached.
     */
    internal var clickOnLoginButton: View.OnClickListener = View.OnClickListener {
        val intent = Intent(activity, ActivityLogin::class.java)
        startActivity(intent)
        activity!!.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left)
    }

    /**
     * The booth latitude, longitude and location saved with the operator login are forwarded with
     * isSuccess=true.
     */
    internal var clickOnskipLoginButton: View.OnClickListener = View.OnClickListener {
        if (pHelper.isOperatorLoginSuccess) {
            val intent1 = Intent(activity, CameraListingActivity::class.java)
            intent1.putExtra("latitude", pHelper.boothLatitude)
            intent1.putExtra("longitude", pHelper.boothLongitude)
            intent1.putExtra("location", pHelper.boothLocation)
            intent1.putExtra("isSuccess", true)
            startActivity(intent1)
            // Finishing the host activity means Back from camera listing does not return to this
            // screen.
            activity!!.finish()

        } else {
            gotoAuthForm()
        }

    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // view2 must be set before initComponent, which looks up every view from it.
        view2 = inflater.inflate(R.layout.layout_getting_login, container, false)
        Constants.add_CAM_CONSTAT = 0
        initComponent()
        onClickEventHandle()
        // Sent last because fetchResponse writes visibility on btn_login, btn_skiplogin and
        // card_skip, which initComponent must assign first.
        callAPI()
        return view2
    }

    private fun callAPI() {
        // The langflag element carries the default locale's language code, for example "en",
        // preceded by a space as written.
        val ss = """    <GetOnOff xmlns="http://tempuri.org/">
      <langflag> ${Locale.getDefault().language}</langflag>
    </GetOnOff>
"""




        // Passes this fragment as the listener and Constants.GETONOFF as the method tag; the reply
        // comes back through fetchResponse.
        Utility.fetchDataFromServer(
            ss,
            Constants.BASEURLASMX,
            this,
            Constants.GETONOFF
        ).execute()
    }

    private fun initComponent() {
        btn_login = view2.findViewById(R.id.btn_getting_login)
        btn_skiplogin = view2.findViewById(R.id.btn_getting_skiplogin)
        card_skip = view2.findViewById(R.id.card_skip)
        // Read by clickOnskipLoginButton to decide between camera listing and operator login.
        pHelper = PrefrenceHelper(activity)
    }


    private fun onClickEventHandle() {
        btn_login.setOnClickListener(clickOnLoginButton)
        btn_skiplogin.setOnClickListener(clickOnskipLoginButton)
    }

    /**
     * Unlike the skip path, the host activity is not finished, so Back returns here.
     */
    fun gotoAuthForm() {
        val intent = Intent(activity, OperatorLoginActivity::class.java)
        startActivity(intent)
        activity!!.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left)
    }

    /**
     * The method tag is ignored, so every reply is treated as the GetOnOff response.
     */
    override fun fetchResponse(result: String, method: String?) {
        Log.e("System out", "response---> $result")
        val xmlParser = XMLParser()
        val myXml = xmlParser.getDomElement(result)
        val nodeList = myXml.getElementsByTagName("GetOnOffResponse")
        val length = nodeList.length
        // If several GetOnOffResponse nodes exist, the last one's text wins; with none it stays
        // empty and no visibility changes.
        var bookMetaData = ""
        for (i in 0 until length) {
            val node = nodeList.item(i)
            if (node != null) {
                bookMetaData = node.textContent
                Log.e("System out", "GetcliInfoResult ready===> $bookMetaData")
            }
        }
        // Response has the form "SUCCESS:<code>"; code "0" hides the skip option
        val splitRes = bookMetaData.split(":")
        var code: String
        if (bookMetaData.contains("SUCCESS")) {
            code = splitRes[1]

            // For "SUCCESS:1" the code is "1" and the skip option shows; the comparison is exact,
            // so only "0" hides it.
            if (code == "0") {
                // The login button stays visible in both branches; only the skip button and its
                // card change.
                btn_login.visibility = View.VISIBLE
                card_skip.visibility = View.GONE
                btn_skiplogin.visibility = View.GONE
            } else {
                btn_login.visibility = View.VISIBLE
                btn_skiplogin.visibility = View.VISIBLE
                card_skip.visibility = View.VISIBLE
            }
        }
    }
}
