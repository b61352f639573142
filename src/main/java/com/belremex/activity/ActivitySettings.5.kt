package com.belremex.activity

import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import com.belremex.BaseActivity
import com.belremex.R
import com.belremex.adapter.AdapterSettingsDropDown
import com.belremex.listner.ResponseListner
import com.belremex.utils.ConnectionDetector
import com.belremex.utils.Utility
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.android.synthetic.main.smartcamconfigmanually.view.*

class ActivitySettings : BaseActivity(), View.OnClickListener, ResponseListner {

    fun selectWifidialog() {
        // A new view is inflated on each call, and every listener below is bound to this new view.
        wifiView = layoutInflater.inflate(R.layout.smartcamconfigmanually, null)
        val dialog = BottomSheetDialog(this)
        dialog.setContentView(wifiView)
        // lastConnectedSSID must be assigned before this call, or the lateinit access throws.
        wifiView.smartSSID.setText(lastConnectedSSID)

        val stringsList = applicationContext.resources.getStringArray(R.array.arraySecurityKey)
        listKey = ArrayList(listOf(*stringsList))
        val adp = AdapterSettingsDropDown(this@ActivitySettings, listKey)

        try {
            wifiView.sp_ssidPin.adapter = adp
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val ssidSecurityStatus = getSsidSucurityType(lastConnectedSSID)

        // Key "1" means no password, so the password row is hidden and the key is normalised to
        // "1".
        if (ssidSecurityStatus.equals("1", ignoreCase = true)) {
            ssidKeyManually = "1"
            wifiView.lay_pass.visibility = View.INVISIBLE
        } else {
            // Any other security value is kept as given. A value other than "2" or "3" still
            // selects position 0 but leaves the password row visible.
            ssidKeyManually = ssidSecurityStatus
            wifiView.lay_pass.visibility = View.VISIBLE
        }
        // Security key "2" is spinner position 2, "3" is position 1, anything else position 0
        if (ssidKeyManually.equals("2", ignoreCase = true)) {
            wifiView.sp_ssidPin.setSelection(2)
        } else if (ssidKeyManually.equals("3", ignoreCase = true)) {
            wifiView.sp_ssidPin.setSelection(1)
        } else {
            wifiView.sp_ssidPin.setSelection(0)
        }
        wifiView.sp_ssidPin.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                when (position) {
                    0 -> {
                        // Spinner position to key is the inverse of the selection mapping above: 0
                        // is "1" (no password), 1 is "3", and anything else is "2".
                        ssidKeyManually = "1"
                        // Here GONE frees the row's space, while the initial and list-click paths
                        // use INVISIBLE, which keeps the space.
                        wifiView.lay_pass.setVisibility(View.GONE)
                    }
                    1 -> {
                        ssidKeyManually = "3"
                        wifiView.lay_pass.setVisibility(View.VISIBLE)
                    }
                    else -> {
                        ssidKeyManually = "2"
                        wifiView.lay_pass.setVisibility(View.VISIBLE)
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }
        try {
            val scale = resources.displayMetrics.density
            // Extra left padding in pixels. At density 2.0 this is 10 * 2 + 5.5 = 25.5, truncated
            // to 25 px. At density 3.0 it is 35. It is added to the existing left padding.
            val set_padding_left = (10 * scale + 5.5f).toInt()
            wifiView.cbShowPwd.setPadding(
                set_padding_left + wifiView.cbShowPwd.paddingLeft, wifiView.cbShowPwd.paddingTop,
                wifiView.cbShowPwd.paddingRight, wifiView.cbShowPwd.paddingBottom
            )
        } catch (e: Exception) {
        }

        wifiView.cbShowPwd.setOnCheckedChangeListener { buttonView, isChecked -> // show password
            if (!isChecked) {
                wifiView.smartSSIDPassword.setTransformationMethod(PasswordTransformationMethod.getInstance())
                // Changing the transformation resets the cursor, so move it back to the end of the
                // text.
                wifiView.smartSSIDPassword.setSelection(wifiView.smartSSIDPassword.length())
            } else {
                wifiView.smartSSIDPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance())
                wifiView.smartSSIDPassword.setSelection(wifiView.smartSSIDPassword.length())
            }
        }
        wifiView.lstwifinetworkManually.visibility = View.VISIBLE
        wifiView.lstwifinetworkManually.adapter = ArrayAdapter(
            this@ActivitySettings,
            R.layout.centertextlayout, R.id.text1, wifiSSIDArray!!
        )
        wifiView.lstwifinetworkManually.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Pick the SSID from the same array that backs the adapter, so the position lines
                // up with the tapped row.
                val ssid = wifiSSIDArray!![position]
                wifiView.smartSSID.setText(ssid)

                // Tapping a network repeats the initial security lookup and spinner sync for the
                // chosen SSID.
                val ssidSecurityType = getSsidSucurityType(ssid)
                if (ssidSecurityType.equals("1", ignoreCase = true)) {
                    ssidKeyManually = "1"
                    wifiView.lay_pass.setVisibility(View.INVISIBLE)
                } else {
                    ssidKeyManually = ssidSecurityType
                    wifiView.lay_pass.setVisibility(View.VISIBLE)
                }

                if (ssidKeyManually.equals("2", ignoreCase = true)) {
                    wifiView.sp_ssidPin.setSelection(2)
                } else if (ssidKeyManually.equals("3", ignoreCase = true)) {
                    wifiView.sp_ssidPin.setSelection(1)
                } else {
                    wifiView.sp_ssidPin.setSelection(0)
                }
            }
        }
        // Keep the list scrollable inside the bottom sheet
        wifiView.lstwifinetworkManually.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                // Stop the bottom sheet from taking the touch as a drag so the list can scroll,
                // then return false so the ListView still handles the event.
                v!!.parent.requestDisallowInterceptTouchEvent(true)
                return false
            }
        })
        wifiView.btn_ssid_go.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // This flag is set before the connectivity check, so it stays true even when the
                // no-internet dialog is shown.
                isCallApi = true
                if (ConnectionDetector(this@ActivitySettings).isConnectingToInternet()) {
                    Utility.hideSoftKeyBoard(this@ActivitySettings)
                    // Validation runs only when a connection is reported, after the keyboard is
                    // hidden.
                    validation()
                } else {
                    Utility.createDialog(
                        resources.getString(R.string.alert_msg_nointernet),
                        this@ActivitySettings
                    )
                }
            }
        })
        wifiView.btn_cancel_wifi.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The dialog local is captured here, so cancel closes only the sheet created by
                // this call.
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    lateinit var ssidKeyManually: String
    lateinit var lastConnectedSSID: String
    lateinit var listKey: ArrayList<String>

    private lateinit var wifiSSIDArray: Array<String?>
    lateinit var wifiView: View

    var isCallApi = false

    var ssid: String = ""
    var uPsw: String = ""

}
