package com.alnoVo.activity

// Falls back to the Patang camera lookup for the given host.
suspend fun patanUuidRetry(activity: CameraListingActivity, hostName: String) =
    activity.getPatanUUID(hostName)
