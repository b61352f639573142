package com.belremex.activity

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import com.belremex.R
import com.belremex.utils.CustomWidgets
import com.belremex.utils.Utility
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.StringRequestListener
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlin.jvm.internal.Ref

class ActivityWifiInstruction {

    internal class ProCameraMacAddressListener(private val address: getProCameraMacAddress) : StringRequestListener {

        override fun onResponse(response: String) {
            Log.d("System out", "onResponse: getProCameraConfig $response")
            val aa: String
            val str = response
            // Stripping braces and splitting on commas only works for a flat object whose values
            // hold no commas or braces.
            aa = str.replace("{", "").replace("}", "")
            val hardCodedIp = aa.split(",".toRegex())
                .dropLastWhile { it.isEmpty() }
                .toTypedArray()
            if (hardCodedIp.size > 2) {
                // The reply is treated as flat JSON split on commas, so index 14 is assumed to
                // hold the "macaddress" pair; a reply with 3 to 14 fields throws
                // ArrayIndexOutOfBoundsException here.
                Log.d("System out", "onResponse: for loop: " + hardCodedIp[14])
                val macaddress = hardCodedIp[14].split(":".toRegex())
                    .dropLastWhile { it.isEmpty() }
                    .toTypedArray()
                // Splitting "key":"value" on colons means a value containing colons, such as a MAC
                // address, yields more than two parts and only the first part after the key is
                // kept.
                if (macaddress[0].equals("\"macaddress\"", ignoreCase = true)) {
                    address.activity!!.macaddress = macaddress[1].replace("\"".toRegex(), "")
                }
            }

            // The config request runs even when the MAC field was missing or the reply was short,
            // so macaddress may keep its earlier value.
            address.activity!!.getProCameraConfig().execute()
        }

        override fun onError(anError: ANError) {
            Log.d("System out", "onError: $anError")
        }
    }

    internal class ProCameraConfigListener(private val config: getProCameraConfig) : StringRequestListener {

        override fun onResponse(response: String) {
            Log.d("System out", "onResponse: getProCameraConfig " + response)
            var ssid: String = response.replace("{", "").replace("}", "")
            val getSsidAndPassword = ssid.split(",".toRegex())
                .dropLastWhile { it.isEmpty() }
                .toTypedArray()
            // With two or fewer fields nothing happens, so the progress bar stays visible and
            // isCallApi is not reset.
            if (getSsidAndPassword.size > 2) {
                Log.d("System out", "onResponse: for loop: " + getSsidAndPassword[1])
                val getRetCode = getSsidAndPassword[1].split(":".toRegex())
                    .dropLastWhile { it.isEmpty() }
                    .toTypedArray()
                // Only a "ret_code" of "1" in the second field counts as success; any other value
                // shows the not-connected dialog.
                if (getRetCode[0].equals("\"ret_code\"", ignoreCase = true) && getRetCode[1].equals("\"1\"", ignoreCase = true)) {
                    /*ProCameraConfig finish*/
                    Handler().postDelayed({
                        CustomWidgets.CustomProgressBarVisibility(false)
                        config.activity!!.isCallApi = true
                        config.activity!!.finish()
                    }, 20000)
                } else {
                    CustomWidgets.CustomProgressBarVisibility(false)
                    config.activity!!.isCallApi = true

                    var str = config.activity!!.resources.getString(R.string.alert_msg_notConnect_server)
                    Utility.createDialog(str, config.activity!!)
                }
            }
        }

        /**
         * Network errors only log, which leaves the progress bar shown and isCallApi unchanged.
         */
        override fun onError(anError: ANError) {
            Log.d("System out", "onError: $anError")
        }
    }

    internal class SmartCamConfigRunnable(private val thread: SmartCamConfigAsyncThread) : Runnable {
        override fun run() {
            // Any exception, including a null activity, is swallowed so a late post after teardown
            // does not crash.
            try {
                CustomWidgets.CustomProgressBarVisibility(false)
                /*SmartCamConfig finish*/
                thread.activity!!.isCallApi = true
                thread.activity!!.finish()
            } catch (e: Exception) {
            }
        }
    }

    internal object ValidationListener3 : DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface, which: Int) {
        }
    }

    internal class InstructionDialog4(private val instruction: ActivityWifiInstruction?, private val dialog: BottomSheetDialog?) : View.OnClickListener {

        override fun onClick(v: View) {
            try {
                val wifiManager = instruction!!.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                //check if wifi enabled
                if (!wifiManager.isWifiEnabled) {
                    val dialogWIFI = AlertDialog.Builder(instruction)
                    dialogWIFI.setMessage(instruction.resources.getString(R.string.wifi_manual_connect))
                    dialogWIFI.setPositiveButton(instruction.resources.getString(R.string.action_settings), object : DialogInterface.OnClickListener {
                        override fun onClick(paramDialogInterface: DialogInterface, paramInt: Int) {
                            try {
                                val wifiIntent = Intent(Settings.ACTION_WIFI_SETTINGS)
                                instruction.startActivity(wifiIntent)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    })
                    dialogWIFI.setNegativeButton(instruction.resources.getString(R.string.str_cancel)) { paramDialogInterface, paramInt -> }
                    dialogWIFI.show()
                } else {
                    // From API 23, Wi-Fi scan results require location services, so the network
                    // provider is checked before scanning.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        val lm = instruction.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager

                        var networkLocationEnabled = false

                        try {

                            // isProviderEnabled can throw, in which case location is treated as
                            // disabled.
                            networkLocationEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                        } catch (ex: Exception) {
                        }

                        if (!networkLocationEnabled) {

                            val dialogDual = android.app.AlertDialog.Builder(instruction)
                            dialogDual.setMessage("Enable Location Service For Wifi Setup on android Version 23 and above Devices")
                            dialogDual.setPositiveButton("Enable", object : DialogInterface.OnClickListener {
                                override fun onClick(paramDialogInterface: DialogInterface, paramInt: Int) {
                                    try {
                                        instruction.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }

                                }
                            })
                            dialogDual.setNegativeButton("Cancel") { paramDialogInterface, paramInt -> }
                            dialogDual.show()
                        } else {
                            // The bottom sheet is dismissed only once Wi-Fi and location checks
                            // pass; otherwise it stays open behind the prompt.
                            dialog!!.dismiss()

                            // The receiver is registered before setupWifiSettings so scan results
                            // that arrive right after the scan starts are not missed.
                            instruction.registerReceiver(instruction.wifiReciever, IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
                            instruction.setupWifiSettings()
                        }

                    } else {
                        dialog!!.dismiss()

                        instruction.registerReceiver(instruction.wifiReciever, IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
                        instruction.setupWifiSettings()
                    }

                }


            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    internal object SelectWifidialog5 : View.OnTouchListener {

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            val action = event.action
            when (action) {
                MotionEvent.ACTION_DOWN ->
                    // Prevent parent view from handling this event.
                    v.parent.requestDisallowInterceptTouchEvent(true)

                MotionEvent.ACTION_UP ->
                    // Re-allow parent events
                    v.parent.requestDisallowInterceptTouchEvent(false)

                else -> {
                }
            }

            // The view still gets the event itself while the parent is kept from intercepting, so
            // a scrolling child inside a scrolling sheet can scroll; returning true consumes it.
            v.onTouchEvent(event)
            return true
        }
    }

    internal class SelectWifidialog7(private val dialog: BottomSheetDialog) : View.OnClickListener {

        override fun onClick(v: View) {
                dialog.dismiss()
        }
    }

    internal object ValidationListener7 : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {

        }
    }

    internal class InstructionDialog2(private val count: Ref.IntRef,
                                      private val imgArr: IntArray,
                                      private val view: View,
                                      private val handler: Ref.ObjectRef<Handler>,
                                      private val runnable: Ref.ObjectRef<Runnable>) : Runnable {

        override fun run() {
            // The index wraps before use, so the frames loop 0..size-1; an empty imgArr would
            // throw here.
            if (count.element == imgArr.size) {
                count.element = 0
            }
            view.findViewById<ImageView>(R.id.instrImg2).setImageResource(imgArr[count.element])
            count.element++
            handler.element!!.postDelayed(runnable.element, 300)
        }
    }

    internal class InstructionDialog3(private val count: Ref.IntRef,
                                      private val imgArr: IntArray,
                                      private val view: View,
                                      private val handler: Ref.ObjectRef<Handler>,
                                      private val runnable: Ref.ObjectRef<Runnable>) : Runnable {

        override fun run() {
            if (count.element == imgArr.size) {
                count.element = 0
            }
            view.findViewById<ImageView>(R.id.instrImg3).setImageResource(imgArr[count.element])
            count.element++
            handler.element!!.postDelayed(runnable.element, 1000)
        }
    }
}
