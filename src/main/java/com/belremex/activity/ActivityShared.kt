/*
 * Shows the cameras shared with the signed-in user. onCreate inflates the layout and calls
 * getCameraList. When a connection exists, getCameraList shows the progress bar and sends an XML
 * request carrying the stored email and device language, registering this activity as the
 * ResponseListner. fetchResponse passes the reply to handlerResponse, which extracts the result
 * text. cameraListHandler then hides the progress bar and either reports an error in a dialog or
 * parses the payload into listCamera. Finally setListAdepter binds listCamera to rv_shared, or
 * shows a not-found toast when the list is empty.
 */
package com.belremex.activity

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.belremex.BelremexApp
import com.belremex.BeanClasses.DialogShareBean
import com.belremex.R
import com.belremex.activities.utils.Constants
import com.belremex.adapter.AdapterSharedCameraList
import com.belremex.listner.ResponseListner
import com.belremex.utils.ConnectionDetector
import com.belremex.utils.CustomWidgets
import com.belremex.utils.JasonHandler
import com.belremex.utils.Utility
import com.belremex.utils.VmuktiObject
import com.belremex.utils.XMLParser
import java.util.Locale
import kotlinx.android.synthetic.main.activity_shared.*
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.NodeList

class ActivityShared : Activity(), ResponseListner {
    /**
     * Cameras currently bound to the list; it is replaced only on a SUCCESS reply, so after an
     * error it keeps its previous contents.
     */
    var listCamera = ArrayList<DialogShareBean>()
    private val vObject = VmuktiObject(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shared)
        getCameraList()

        iv_back_shared.setOnClickListener{
            finish()
        }
    }

    private fun getCameraList(){
        if (ConnectionDetector(this).isConnectingToInternet) {
            CustomWidgets.CustomProgressBar(this)
            CustomWidgets.CustomProgressBarVisibility(true)
            val email = BelremexApp.prefObj.email
            val langCode = Locale.getDefault().language
            val mainxmls = " <GetCustomerShareCameraList xmlns=\"http://tempuri.org/\">\n" +
                    "            <userEmail>${email}</userEmail>\n" +
                    "            <langflag>${langCode}</langflag>\n" +
                    "        </GetCustomerShareCameraList>"
            Utility.fetchDataFromServer(mainxmls,BelremexApp.prefObj.mainUrl,this,Constants.SHAREDCAMERA).execute()

        } else{
            // Without a connection only the alert appears; the progress bar is never shown and no
            // request is made.
            Utility.createDialog(resources.getString(R.string.alert_msg_nointernet), this)
        }
    }

    override fun fetchResponse(result: String, method: String?) {
        handlerResponse(result)
    }

    private fun handlerResponse(res: String?) {
        val pxml: XMLParser
        val doc: Document
        pxml = XMLParser()
        doc = pxml.getDomElement(res)
        val nl: NodeList
        // If several response elements exist, the last one's value wins; with none, calist stays
        // empty and falls through to the generic error branch.
        nl = doc.getElementsByTagName("GetCustomerShareCameraListResponse")
        var calist = ""
        for (i in 0 until nl.length) {
            val e: Element
            e = nl.item(i) as Element
            calist = pxml.getValue(e, "GetCustomerShareCameraListResult")
        }

        cameraListHandler(calist)
    }

    private fun cameraListHandler(calist: String) {
        var `as`: Array<String>
        var camera = ""
        // ERROR is tested first, so a reply containing both words is treated as a failure.
        if (calist.contains("ERROR")) {
            CustomWidgets.CustomProgressBarVisibility(false)
            `as` = calist.split("ERROR:").dropLastWhile { it.isEmpty() }.toTypedArray()
            // Falls back to the generic server message if nothing follows the first "ERROR:", e.g.
            // "ERROR" without a colon.
            Utility.createDialog(`as`.getOrNull(1) ?: resources.getString(R.string.alert_msg_notConnect_server) ,this)
        } else if (calist.contains("SUCCESS")) {
            CustomWidgets.CustomProgressBarVisibility(false)
            // For example "SUCCESS:[...]" splits into "" and "[...]", so index 1 is the payload; a
            // bare "SUCCESS:" leaves only empty pieces, which dropLastWhile removes, and getOrElse
            // then yields "".
            `as` = calist.split("SUCCESS:").dropLastWhile { it.isEmpty() }.toTypedArray()
            camera = `as`.getOrElse(1) { "" }
            listCamera = ArrayList<DialogShareBean>()
            listCamera = JasonHandler(this).getShareCameraListFormArray(camera)
            Log.e("Sytem out", "Size " + listCamera.size)
        } else {
            CustomWidgets.CustomProgressBarVisibility(false)
            Utility.createDialog(resources.getString(R.string.alert_msg_notConnect_server),this)

        }
        // Runs on every branch, so a failed reply with an empty list also shows the not-found
        // toast after the dialog.
        setListAdepter()
    }

    private fun setListAdepter() {
        if (listCamera.size != 0) {
            rv_shared.layoutManager = LinearLayoutManager(this)
            val menu_orderAdepter = AdapterSharedCameraList(listCamera,this)
            rv_shared.adapter = menu_orderAdepter

        } else {
            rv_shared.adapter = null
            Toast.makeText(this, resources.getString(R.string.sharemenu_notfound), Toast.LENGTH_SHORT).show()
        }
    }
}
