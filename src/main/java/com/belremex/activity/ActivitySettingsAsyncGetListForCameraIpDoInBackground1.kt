/*
 * Listens for ONVIF discovery results; for each found device it builds a DeviceDetailsONVIF whose
 * uuid is the device's host name.
 */
package com.belremex.activity

import be.jalrovan.onvif.listeners.DiscoveryListener
import be.jalrovan.onvif.models.Device

import com.belremex.BeanClasses.DeviceDetailsONVIF

class ActivitySettingsAsyncGetListForCameraIpDoInBackground1 : DiscoveryListener {
    override fun onDevicesFound(deviceList: List<Device>?) {
        // A null list throws NullPointerException here; an empty list does nothing.
        for (device in deviceList!!) {
            val deviceDetailsONVIF = DeviceDetailsONVIF().apply {
                uuid = device.hostName
            }
        }
    }


    override fun onDiscoveryStarted() {

    }

}
