/*
 * Supplies three pager pages in fixed order and records whichever fragment the pager last made
 * primary, so callers can reach the visible page through getCurrentFragment.
 */
package com.belremex.adapter

import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.belremex.fragments.AccountFragment
import com.belremex.fragments.HomeFragment
import com.belremex.fragments.MultiScreenFragment2

class MainAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
	/**
	 * Until the first setPrimaryItem call this holds a blank Fragment, not one of the three pages.
	 */
	var mCurrentFragment: Fragment = Fragment()

	override fun getCount(): Int = 3

	fun getCurrentFragment(): Fragment {
		return mCurrentFragment
	}

	override fun getItem(position: Int): Fragment {
		var fragment: Fragment = Fragment()
		// Any position outside 0 to 2 yields a blank Fragment; getCount keeps the pager within
		// that range.
		when (position) {
			0 -> fragment = HomeFragment()
			1 -> fragment = AccountFragment()
			2 -> fragment = MultiScreenFragment2()
		}
		return fragment
	}

	//save current fragment
	override fun setPrimaryItem(container: ViewGroup, position: Int, obbb: Any) {
		// The comparison is by reference, so the field changes only when a different fragment
		// object becomes primary.
		if (getCurrentFragment() !== obbb) {
			mCurrentFragment = obbb as Fragment
		}
		super.setPrimaryItem(container, position, obbb)
	}
}
