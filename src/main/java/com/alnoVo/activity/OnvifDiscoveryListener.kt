/*
 * Receives ONVIF discovery results for a CameraListingActivity and turns each found host into a
 * camera entry. Hosts whose address contains "IPCAM.lan" are queried over HTTP with basic auth.
 * The returned parameter script is parsed for its "var ip" value, which becomes the bean's uuid
 * before the bean is added to the shared CameraListingActivity.list. Every other host is handed to
 * activity.getUUID, and once all devices are dispatched, subnet scanning starts through
 * activity.findSubnetDevices.
 */
package com.alnoVo.activity

import android.util.Log
import be.jalrovan.onvif.listeners.DiscoveryListener
import be.jalrovan.onvif.models.Device
import com.alnoVo.beanClasses.Camerabean
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.StringRequestListener
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import okhttp3.Credentials

class OnvifDiscoveryListener(private val activity: CameraListingActivity) : DiscoveryListener {

    override fun onDiscoveryStarted() {
        Log.d("System out", "Discovery started: ")
    }

    override fun onDevicesFound(devices: List<Device>) {
        for (device in devices) {
            val iPaddr = device.hostName.split("//")[1]
            Log.d("System out", "Devices found: " + device.hostName)
            if (iPaddr.contains("IPCAM.lan")) {
                // The Deferred is never awaited, so the request runs in the background while the
                // loop and findSubnetDevices go on.
                GlobalScope.async {

                    AndroidNetworking.get("http://$iPaddr/web/cgi-bin/hi3510/param.cgi?cmd=getlanguage&cmd=getserverinfo&cmd=getnetattr&cmd=getstreamnum&cmd=getourddnsattr&cmd=get3thddnsattr&cmd=getaudioflag&cmd=getdevtype")
                        .addHeaders("Authorization", Credentials.basic("admin", "admin"))
                        .build()
                        .getAsString(object : StringRequestListener {
                            override fun onResponse(response: String) {
                                Log.d("System out", "onResponse: ipcam.lan GetStreamName $response")
                                // The body is split into ";"-separated statements with trailing
                                // empty pieces dropped, and each statement is then split into name
                                // and value at "=".
                                for (inputString in response.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()) {
                                    val word = inputString.split("=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                                    // The name must include the leading CRLF exactly as sent; only
                                    // letter case is ignored.
                                    if (word[0].equals("\r\nvar ip", ignoreCase = true)) {
                                        val camerabean = Camerabean()
                                        camerabean.ip = iPaddr
                                        try {
                                            // A statement with nothing after "=" has no word[1];
                                            // the catch below skips that bean instead of failing
                                            // the whole response.
                                            camerabean.uuid = word[1].toString()

                                            // checkExist keeps the same ip from being added twice
                                            // when a host is reported again.
                                            if (!activity.checkExist(camerabean.ip)) {
                                                CameraListingActivity.list.add(camerabean)
                                            }
                                        } catch (e : ArrayIndexOutOfBoundsException) {
                                            e.printStackTrace()
                                        }

                                    }
                                }
                            }

                            override fun onError(anError: ANError) {
                                Log.d("System out", "onError: $anError")
                            }

                        })
                }

            } else {
                activity.getUUID(iPaddr)
            }
        }
        // Called once per batch, without waiting for the HTTP replies started above.
        activity.findSubnetDevices()
    }
}
