package com.belremex.activity

// Out of the build: fields of this piece that differ from the ones ActivitySettings.kt builds.

import android.view.View
import com.belremex.BaseActivity
import com.belremex.BeanClasses.DeviceDetailsONVIF
import com.belremex.listner.ResponseListner

class ActivitySettings : BaseActivity(), View.OnClickListener,
    ResponseListner {
    private var listCameraIP: MutableList<DeviceDetailsONVIF>? = null
    private val TAG: String = ActivitySettings::class.java.simpleName
}
