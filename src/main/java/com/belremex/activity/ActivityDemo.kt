/*
 * Asks the server for the demo camera list and shows it in a RecyclerView. The request is an XML
 * body carrying the device language. It is sent through Utility.fetchDataFromServer with this
 * activity as the ResponseListner. fetchResponse takes the GetDemoCameraListResult text from the
 * XML reply. That text starts with ERROR: or SUCCESS:, and any other reply shows a dialog. In each
 * branch the progress bar is hidden and the list adapter is rebuilt from listCamera.
 */
package com.belremex.activity

import android.app.Activity
import android.os.Bundle
import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import com.belremex.BelremexApp
import com.belremex.BeanClasses.CameraBean
import com.belremex.R
import com.belremex.activities.utils.Constants
import com.belremex.adapter.AdapterCameraList
import com.belremex.listner.ResponseListner
import com.belremex.utils.ConnectionDetector
import com.belremex.utils.CustomWidgets
import com.belremex.utils.JasonHandler
import com.belremex.utils.Utility
import com.belremex.utils.XMLParser
import kotlinx.android.synthetic.main.activity_demo.*
import org.w3c.dom.Element
import java.util.ArrayList
import java.util.Locale

class ActivityDemo : Activity(), ResponseListner {
    /**
     * Starts empty and is replaced only on a SUCCESS reply, so the error branches bind an empty
     * list.
     */
    var listCamera = ArrayList<CameraBean>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_demo)
        getCameraList()
        iv_back_demos.setOnClickListener { finish() }
    }

    private fun getCameraList() {
        // With no connection, only a dialog is shown; no progress bar appears and the list is
        // never bound.
        if (ConnectionDetector(this).isConnectingToInternet) {
            CustomWidgets.CustomProgressBar(this)
            CustomWidgets.CustomProgressBarVisibility(true)

            // The language code (for example "en") is sent as langflag.
            var currentLocal = Locale.getDefault()
            val requestJson = (" <GetDemoCameraList xmlns=\"http://tempuri.org/\">\n" +
                    "            <langflag>${currentLocal.language}</langflag>\n" +
                    "        </GetDemoCameraList>")
            Utility.fetchDataFromServer(requestJson, BelremexApp.prefObj.mainUrl, this, Constants.DEMOCAMERALIST).execute()
        } else {
            val message = resources.getString(R.string.alert_msg_nointernet)
            Utility.createDialog(message, this)
        }
    }

    /**
     * The method tag is ignored because this screen makes only one request.
     */
    override fun fetchResponse(result: String, method: String) {
        handlerResponse(result)

    }

    private fun handlerResponse(res: String) {

        val parser = XMLParser()
        val doc = parser.getDomElement(res)
        // doc!! throws if getDomElement returns null.
        val nodel = doc!!.getElementsByTagName("GetDemoCameraListResponse")
        var response = ""
        // If several response nodes exist, the last one wins. If there are none, response stays ""
        // and takes the server-error branch.
        for (i in 0 until nodel.length) {
            val e2 = nodel.item(i) as Element
            response = parser.getValue(e2, "GetDemoCameraListResult")
        }
        cameraListHandler(response)
    }

    private fun cameraListHandler(res: String) {

        // ERROR is checked before SUCCESS, so a reply containing both is treated as an error.
        if (res.contains("ERROR")) {
            CustomWidgets.CustomProgressBarVisibility(false)
            // Takes the text after the first "ERROR:"; a reply with nothing after it shows the
            // generic server message.
            val dataId = res.split("ERROR:".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().getOrNull(1) ?: resources.getString(R.string.alert_msg_notConnect_server)
            Utility.createDialog(dataId, this)
        } else if (res.contains("SUCCESS")) {
            CustomWidgets.CustomProgressBarVisibility(false)
            // For example, "SUCCESS:[...]" splits into "" and "[...]". A second "SUCCESS:" inside
            // the data would cut cameraData short at that point.
            val dataId = res.split("SUCCESS:".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val cameraData = dataId.getOrElse(1) { "" }
            listCamera = JasonHandler(this).getDemoCameraListFormArray(cameraData)
            Log.e("Sytem out", "Size " + listCamera.size)
        } else {
            CustomWidgets.CustomProgressBarVisibility(false)
            val message = resources.getString(R.string.alert_msg_notConnect_server)
            Utility.createDialog(message, this)
        }
        setListAdepter()

    }

    /**
     * Each call builds a new adapter and layout manager.
     */
    private fun setListAdepter() {
        val adapter = AdapterCameraList(listCamera, this)
        rv_demo!!.layoutManager = LinearLayoutManager(this)
        rv_demo!!.adapter = adapter
    }
}
