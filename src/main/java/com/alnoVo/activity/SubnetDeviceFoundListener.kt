package com.alnoVo.activity

import android.util.Log
import com.stealthcopter.networktools.SubnetDevices
import com.stealthcopter.networktools.subnet.Device

/**
 * Asks every device the subnet scan finds for its camera id, unless it is listed already; the
 * finish is only logged with the time the scan took.
 */
class SubnetDeviceFoundListener(private val activity: CameraListingActivity, private val startTime: Long) :
    SubnetDevices.OnSubnetDeviceFound {

    override fun onDeviceFound(device: Device) {
        Log.d("System out", "Subnet device found: " + device.ip)
        // An address already listed gets no second id request.
        if (!activity.checkExist(device.ip)) {
            activity.getUUID(device.ip)
        }
    }

    /**
     * Only logs; devices were handled one by one in onDeviceFound.
     */
    override fun onFinished(devicesFound: ArrayList<Device>) {
        Log.d("System out", "Subnet scan finished: " + devicesFound.size + " devices in " +
                (System.currentTimeMillis() - startTime) + " ms")
    }
}
