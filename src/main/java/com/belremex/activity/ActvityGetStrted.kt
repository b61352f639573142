/*
 * Shows a three-page swipeable screen in a ViewPager, with one dot per page in ll_indicator
 * marking the current page. The pages are the ActvityGetStartedLogin, ActvityGetStartedReg1 and
 * ActvityGetStartedReg2 fragments. onCreate inflates the layout and then builds the pager, the
 * adapter and the dots from one shared fragments list, so page positions and dot indices match.
 * After that, the page-change listener keeps the dark dot on the selected page.
 */
package com.belremex.activity

import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.belremex.BelremexApp
import com.belremex.R
import com.belremex.fragments.ActvityGetStartedLogin
import com.belremex.fragments.ActvityGetStartedReg1
import com.belremex.fragments.ActvityGetStartedReg2
import com.belremex.helper.DataBaseHelper
import com.belremex.utils.SharedPrefObject

import java.util.Vector

import kotlinx.android.synthetic.main.activity_getstarted.*

class ActvityGetStrted : FragmentActivity() {
    // Starts empty. initIndicatorComponent resizes it to one slot per fragment, and
    // setSelectedIndicator reads it by index, so it must be filled before any page is selected.
    private var iv_indicators: Array<ImageView?> = arrayOfNulls(0)
    private var parms: LinearLayout.LayoutParams? = null

    internal var tempCnt = 0
    // Filled once in intialiseViewPager and shared with the adapter and the indicator code. It is
    // also the size that setSelectedIndicator loops over.
    internal var fragments: MutableList<Fragment> = Vector()
    private lateinit var mPagerAdapter: PagerAdapter


    // Only onPageSelected acts. Scroll progress and scroll-state changes are ignored.
    internal var pageChagneListner: ViewPager.OnPageChangeListener =
        object : ViewPager.OnPageChangeListener {

            override fun onPageSelected(arg0: Int) {
                setSelectedIndicator(arg0)
            }

            override fun onPageScrolled(arg0: Int, arg1: Float, arg2: Int) {
            }

            override fun onPageScrollStateChanged(arg0: Int) {

            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("System out","TTTT:"+BelremexApp.prefObj.RegID())
        setContentView(R.layout.activity_getstarted)
        // Has to run after setContentView, because mViewPager and ll_indicator come from the
        // inflated layout.
        intialiseViewPager()
    }

    private fun cleareAllData() {
        SharedPrefObject.newInstance(this).removeAllPref()
        val db = DataBaseHelper(this)
        db.getDb(db)
        db.deleteAllCamData()
        (application as BelremexApp).removeNotificaiton()


    }

    private fun intialiseViewPager() {


        // The order of these adds is the page order, so position 0 is ActvityGetStartedLogin and
        // position 2 is ActvityGetStartedReg2.
        fragments.add(Fragment.instantiate(this, ActvityGetStartedLogin::class.java.name))
        fragments.add(Fragment.instantiate(this, ActvityGetStartedReg1::class.java.name))
        fragments.add(Fragment.instantiate(this, ActvityGetStartedReg2::class.java.name))


        mPagerAdapter = PagerAdapter(supportFragmentManager, fragments)
        mViewPager.adapter = mPagerAdapter
        // Keeps all three pages in memory
        mViewPager.offscreenPageLimit = 3
        mViewPager.addOnPageChangeListener(pageChagneListner)
        // The dot for page 0 is darkened directly in addInidicator, so the starting indicator
        // state does not depend on this assignment firing the listener.
        mViewPager.currentItem = 0



        // Gets the same list the adapter holds, so the dot count equals getCount.
        initIndicatorComponent(fragments)
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }




    // Serves the pre-built fragments by position and never creates pages itself.
    inner class PagerAdapter(fm: FragmentManager, private val fragments: List<Fragment>) :
        FragmentStatePagerAdapter(fm) {

        override fun getItem(pos: Int): Fragment {
            return this.fragments[pos]
        }

        override fun getCount(): Int {
            return fragments.size
        }

        /**
         * POSITION_NONE makes the pager treat every page as changed whenever notifyDataSetChanged
         * is called, so all pages get rebuilt.
         */
        override fun getItemPosition(`object`: Any): Int {
            return POSITION_NONE
        }

    }



    private fun initIndicatorComponent(tempList: List<Fragment>) {
        iv_indicators = arrayOfNulls(tempList.size)
        parms = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // The margins are in pixels, 10 on each side, and every dot shares this one params object.
        parms!!.setMargins(10, 10, 10, 10)
        addInidicator(tempList)
    }

    private fun addInidicator(tempList: List<Fragment>) {

        val total = tempList.size
        // Each dot starts light. For three fragments, this adds three ImageViews in list order.
        for (i in 0 until total) {
            iv_indicators[i] = ImageView(this)
            iv_indicators[i]!!.layoutParams = parms
            iv_indicators[i]!!.setImageResource(R.drawable.round_dot_light)
            ll_indicator.addView(iv_indicators[i], parms)
        }

        // Darkens the first dot to match the starting page. With an empty list, this would throw.
        iv_indicators[0]!!.setImageResource(R.drawable.round_dot)

    }

    private fun setSelectedIndicator(pos: Int) {

        val total = fragments.size

        // For example, with pos 1 and three pages, dot 1 becomes round_dot and dots 0 and 2 become
        // round_dot_light.
        for (i in 0 until total) {
            if (pos == i) {
                iv_indicators[i]!!.setImageResource(R.drawable.round_dot)
            } else {
                iv_indicators[i]!!.setImageResource(R.drawable.round_dot_light)
            }
        }


    }


  }
