/*
 * Shows a three-page pager with tab labels and loads the signed-in user's camera list from the web
 * service. getCameraList sends the request with this activity as the listener, and fetchResponse
 * parses the reply into listCamera and noCameraMsg and writes the cameras to the database.
 * showCameras then fills HomeFragment's list. It runs both from the reply and from the fragment
 * lifecycle callback, so the list is drawn whether the reply or HomeFragment's view comes first.
 */
package com.belremex.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager
import com.belremex.BelremexApp
import com.belremex.BeanClasses.CameraBean
import com.belremex.R
import com.belremex.activities.utils.Constants
import com.belremex.adapter.AdapterCameraList
import com.belremex.adapter.MainAdapter
import com.belremex.fragments.HomeFragment
import com.belremex.helper.DataBaseHelper
import com.belremex.listner.ResponseListner
import com.belremex.utils.ConnectionDetector
import com.belremex.utils.CustomWidgets
import com.belremex.utils.JasonHandler
import com.belremex.utils.Utility
import com.belremex.utils.XMLParser
import com.google.zxing.integration.android.IntentIntegrator
import org.w3c.dom.Element
import java.util.Locale

/**
 * Home screen of a signed-in user: a pager with HomeFragment (the camera list), AccountFragment and
 * MultiScreenFragment2. Loads the user's cameras from the web service into listCamera and the
 * camera table the live screens read, and hands them to HomeFragment's list.
 */
class MainActivity : FragmentActivity(), ResponseListner {

    companion object {
        /**
         * Shared by every instance and replaced, not cleared, on each reply, so an adapter built
         * earlier keeps the list it was given.
         */
        var listCamera = ArrayList<CameraBean>()
    }

    lateinit var viewPager: ViewPager
    /** Set when the account has no camera; HomeFragment shows its add-camera dialog with it. */
    private var noCameraMsg: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        viewPager = findViewById(R.id.mViewPager)
        viewPager.adapter = MainAdapter(supportFragmentManager)
        findViewById<TextView>(R.id.tv_tab_home).setOnClickListener { viewPager.currentItem = 0 }
        findViewById<TextView>(R.id.tv_tab_account).setOnClickListener { viewPager.currentItem = 1 }
        findViewById<TextView>(R.id.tv_tab_multiscreen).setOnClickListener { viewPager.currentItem = 2 }
        val tabs = listOf<View>(findViewById(R.id.tv_tab_home), findViewById(R.id.tv_tab_account), findViewById(R.id.tv_tab_multiscreen))
        // The shown page's tab is drawn full, the others faded.
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                tabs.forEachIndexed { i, tab -> tab.alpha = if (i == position) 1f else 0.5f }
            }
        })
        // The page listener fires only on a change, so the two pages not shown at start are faded
        // here by hand.
        tabs[1].alpha = 0.5f
        tabs[2].alpha = 0.5f
        // HomeFragment's list view is rebuilt whenever the pager recreates the page.
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
                if (f is HomeFragment) showCameras(f)
            }
        }, false)
        getCameraList()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A new intent sent to this running instance reloads the list from the server.
        getCameraList()
    }

    private fun getCameraList() {
        if (ConnectionDetector(this).isConnectingToInternet) {
            // The progress dialog is made for this screen and shown here; fetchResponse hides it
            // on any reply.
            CustomWidgets.CustomProgressBar(this)
            CustomWidgets.CustomProgressBarVisibility(true)
            // The body carries the client id and the device language code, for example "en" on an
            // English locale.
            val xml = " <${Constants.GETCAMERALIST} xmlns=\"http://tempuri.org/\">\n" +
                    "            <customerid>" + BelremexApp.prefObj.clientId + "</customerid>\n" +
                    "            <langflag>" + Locale.getDefault().language + "</langflag>\n" +
                    "        </${Constants.GETCAMERALIST}>"
            Utility.fetchDataFromServer(xml, BelremexApp.prefObj.mainUrl, this, Constants.GETCAMERALIST).execute()
        } else {
            // Without a network only a dialog is shown, and listCamera keeps what it last held.
            Utility.createDialog(resources.getString(R.string.alert_msg_nointernet), this)
        }
    }

    /**
     * method is not checked, so every reply reaching here is read as the camera list.
     */
    override fun fetchResponse(result: String, method: String?) {
        CustomWidgets.CustomProgressBarVisibility(false)
        val parser = XMLParser()
        val nl = parser.getDomElement(result).getElementsByTagName(Constants.GETCAMERALIST + "Response")
        // res keeps the Result text of the last Response element. With no such element, as for
        // text that is not XML, it stays "" and falls to the final branch.
        var res = ""
        for (i in 0 until nl.length) {
            res = parser.getValue(nl.item(i) as Element, Constants.GETCAMERALIST + "Result")
        }
        if (res.startsWith("ERROR")) {
            listCamera = ArrayList()
            // A reply of "ERROR:No camera" empties the list and sets the message to "No camera".
            noCameraMsg = res.substringAfter("ERROR:")
        } else if (res.startsWith("SUCCESS")) {
            listCamera = JasonHandler(this).getCameraListFormArray(res.substringAfter("SUCCESS:"))
            noCameraMsg = if (listCamera.isEmpty()) "No camera is added to your account yet." else null
            saveCameras()
        } else {
            // Any other reply shows a dialog and leaves the list, the message and the drawn view
            // as they were.
            Utility.createDialog(resources.getString(R.string.alert_msg_notConnect_server), this)
            return
        }
        val home = supportFragmentManager.fragments.filterIsInstance<HomeFragment>().firstOrNull()
        // Before HomeFragment's view exists, drawing waits for the lifecycle callback.
        if (home?.view != null) showCameras(home)
    }

    /** Keeps the cameras in the camera table (by device id) that the live screens read, each with its thermal flag row. */
    private fun saveCameras() {
        val db = DataBaseHelper.getInstance(this)
        for (c in listCamera) {
            val stream = if (c.listStream.isEmpty()) "" else c.listStream[0]
            // An update is tried first, and a row is inserted only when the update returns false.
            if (!db.updateDataInCamList(stream, c.planname, c.email, c.cameraname, c.deviceid, c.cameraurl, c.cameraid, c.deivceStatus.toString(),
                            c.callflag.toString(), c.createdDate, c.planDays.toString(), c.getPTZStatus().toString(), c.is360.toString(), c.alertTime)) {
                db.insertDataInCamList(stream, c.planname, c.email, c.cameraname, c.deviceid, c.cameraurl, c.cameraid, c.deivceStatus.toString(),
                        c.callflag.toString(), c.createdDate, c.planDays.toString(), c.getPTZStatus().toString(), c.is360.toString(), c.alertTime)
            }
            // A thermal flag of "false" is added only when the device has none, so an existing
            // flag is kept.
            if (db.fetchThermalFlags(c.deviceid).count == 0) db.insertThermalFlagList(c.deviceid, "false")
        }
    }

    private fun showCameras(home: HomeFragment) {
        // A new adapter is built on every call and written into HomeFragment's static fields.
        HomeFragment.adapter = AdapterCameraList(listCamera, this)
        HomeFragment.rv_allVideoListt.layoutManager = LinearLayoutManager(this)
        HomeFragment.rv_allVideoListt.adapter = HomeFragment.adapter
        // Back from a camera, the list shows the camera that was opened.
        if (HomeFragment.selectedPosition < listCamera.size) HomeFragment.rv_allVideoListt.scrollToPosition(HomeFragment.selectedPosition)
        noCameraMsg?.let {
            // The message is cleared before the dialog opens, so a later call from a recreated
            // view does not show it again.
            noCameraMsg = null
            home.createDialogAddCameraWhenNoAvailableCamera(it)
        }
    }

    // HomeFragment's add-camera dialog starts the QR scan from this activity; the scanned id goes
    // into that dialog's camera-id field.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This is null for request codes that are not a scan, and contents is null when the scan
        // is cancelled.
        val scan = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        val home = supportFragmentManager.fragments.filterIsInstance<HomeFragment>().firstOrNull()
        if (scan?.contents != null && home != null && home.checkDialog()) home.setcamId(scan.contents)
    }
}
