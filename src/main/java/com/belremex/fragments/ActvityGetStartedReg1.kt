/*
 * Shows one registration prompt page whose single button opens the registration activity with a
 * slide-in-from-right transition.
 */
package com.belremex.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import com.belremex.R
import com.belremex.activity.ActivityRegistration

class ActvityGetStartedReg1 : Fragment() {
    private var btn_createAccount:Button? = null
    private var vieww: View? = null

    /**
     * The host activity is not finished, so Back from registration returns to this page;
     * activity!! throws if the fragment is detached.
     */
    internal var clickOnCreateAcc: View.OnClickListener = View.OnClickListener {
        val intent1 = Intent(activity, ActivityRegistration::class.java)

        startActivity(intent1)
        activity!!.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        //inflate root fragment layout
        vieww = inflater.inflate(R.layout.layout_getting_register1, container, false)

        // Needs vieww assigned above, since initComponent asserts it is non-null.
        initComponent()

        return vieww
    }

    private fun initComponent() {
        // The button id must exist in layout_getting_register1 or the !! on the next line throws.
        btn_createAccount = vieww!!.findViewById(R.id.btn_reg1)
        btn_createAccount!!.setOnClickListener(clickOnCreateAcc)
    }

}
