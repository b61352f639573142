package com.belremex.activity

import android.os.Bundle
import android.widget.TextView
import com.belremex.BaseActivity
import com.belremex.utils.VmuktiObject

/**
 * Payment screen opened from ActivitySettings' ipc_payment. Billing is not part of the app: the
 * screen only shows the plan of the camera being set up (VmuktiObject's beanCamera).
 */
class PaymentActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null when no camera is set, which leaves the text empty.
        val camera = VmuktiObject.getInstance(this).beanCamera
        val tvPlan = TextView(this)
        // setPadding takes pixels, not dp.
        tvPlan.setPadding(32, 32, 32, 32)
        tvPlan.text = if (camera == null) "" else
            camera.cameraname + "\nPlan: " + camera.planname + "\nRecording days: " + camera.planDays + "\nSince: " + camera.createdDate
        setContentView(tvPlan)
    }
}
