/*
 * Hosts a two-page ViewPager, with the server listing at position 0 and the downloaded files at
 * position 1, and routes back presses, home presses, header taps and page switches to the current
 * page. The callbacks for the two pages are kept in static fields set through reloadFTPFragmentFTP
 * and reloadFTPFragmentDownloaded, and they must be set before any of those events is handled.
 * currentPage alone decides which callback runs; it is reset in onCreate and updated from
 * onPageScrolled. Screen width and height are also stored in static fields on creation.
 */
package com.belremex.FTP;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belremex.R;

import java.util.List;
import java.util.Vector;

@SuppressWarnings("deprecation")
public class FTPListActivity extends FragmentActivity 
{
	public int currentPage=0;
	private PagerAdapter mPagerAdapter;

	public static ViewPager mViewPager;

	public static int scrWidth;
	public static int scrheight;

	/**
	 * Callbacks for page 0 and page 1; being static, they outlive this activity instance and stay
	 * null until set.
	 */
	public static FTPInterface mCallBackInfFTP;
	public static FTPInterface mCallBackInDownloaded;

	List<Fragment> fragments = new Vector<Fragment>();

	public static void reloadFTPFragmentFTP(FTPInterface FTPInterface)
	{
		mCallBackInfFTP = FTPInterface;
	}

	public static void reloadFTPFragmentDownloaded(FTPInterface FTPInterface)
	{
		mCallBackInDownloaded = FTPInterface;
	}

	/**
	 * The reload methods are invoked when the pager moves to that page, and BackButtonpressed on
	 * back, home or header taps.
	 */
	public interface FTPInterface {
		void FTPFragmentReload();
		void FTPDownloadFragmentReload();
		void BackButtonpressed();
	}
	

	private LinearLayout lay_header_ftp;
	private LinearLayout ll_indicator;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ftplistviewactivity);	
		currentPage = 0;
		// getScreenResolution packs the size as "width,height", so a 1080 by 1920 display gives
		// "1080,1920", which is split here into scrWidth 1080 and scrheight 1920.
		String strScreenResolution=getScreenResolution();

		String[] arr=strScreenResolution.split(",");
		scrWidth=Integer.parseInt(arr[0]);
		scrheight=Integer.parseInt(arr[1]);
		intialiseViewPagerNew();
	}

	public String getScreenResolution() 
	{     
		Display display = getWindowManager().getDefaultDisplay();
		int width = 0, height = 0;
		// Display.getSize exists from API 13; older devices use the deprecated getWidth and
		// getHeight instead.
		if (Build.VERSION.SDK_INT >= 13)
		{
			Point size = new Point();
			display.getSize(size);
			width = size.x;
			height = size.y;
		}
		else
		{
			width = display.getWidth(); // Deprecated
			height = display.getHeight(); // Deprecated
		}
		return String.valueOf(width)+","+String.valueOf(height);
	}

	public void initActionBar(String title) 
	{
		getActionBar().setDisplayShowHomeEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setTitle(title);
		getActionBar().setIcon(R.drawable.camera_small);
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#04A0E5")));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		if (item.getItemId() == android.R.id.home) 
		{
			// currentPage 0 sends the home press to the server page callback and any other value
			// sends it to the downloaded page callback; returning true consumes the event.
			if(currentPage==0)
			{
				mCallBackInfFTP.BackButtonpressed();
			}
			else
			{
				mCallBackInDownloaded.BackButtonpressed();
			}

			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{			
			// Exceptions from the callback, such as one not yet set, are swallowed here, and the
			// key still goes on to the default handling below.
			try
			{
				if(currentPage==0)
				{
					mCallBackInfFTP.BackButtonpressed();
				}
				else
				{
					mCallBackInDownloaded.BackButtonpressed();
				}

			}catch(Exception e){}			
		}   
		return super.onKeyDown(keyCode, event);
	}



	private void intialiseViewPagerNew() 
	{
		// The order of these adds fixes the indexes that currentPage and the callbacks rely on:
		// server page 0, downloaded page 1.
		fragments.add(Fragment.instantiate(FTPListActivity.this,FTPServerFragment.class.getName()));
		fragments.add(Fragment.instantiate(FTPListActivity.this,FTPDownloadedFragment.class.getName()));

		this.mPagerAdapter = new PagerAdapter(this.getSupportFragmentManager(), fragments);
		mViewPager = (ViewPager) findViewById(R.id.ftpForViewPager); 

		lay_header_ftp = (LinearLayout) findViewById(R.id.lay_header_ftp);
		lay_header_ftp.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) 
			{
				if(currentPage==0)
				{
					mCallBackInfFTP.BackButtonpressed();
				}
				else
				{
					mCallBackInDownloaded.BackButtonpressed();
				}
			}
		});

		
		
		// Listener on mViewpager to track whenever the user changes page
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
				// ViewPager reports the leftmost visible page as position, so dragging from page 1
				// toward 0 switches currentPage to 0 as soon as the drag starts, while a swipe
				// from 0 to 1 switches only once page 1 lines up. This check lets each switch
				// trigger a single reload, not one per scroll event.
				if (currentPage != position)
				{
					currentPage = position;

					if (currentPage == 0)
					{
						mCallBackInfFTP.FTPFragmentReload();
					} 
					else if (currentPage == 1)
					{
						mCallBackInDownloaded.FTPDownloadFragmentReload();
					}
				}

				super.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}

			@Override
			public void onPageSelected(int position) 
			{
				super.onPageSelected(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				super.onPageScrollStateChanged(state);
			}
		});

		if (mViewPager != null && mPagerAdapter != null) 
		{
			mViewPager.setAdapter(mPagerAdapter);
			// A limit of 3 is more than the two pages, so neither page is dropped while the other
			// is shown.
			mViewPager.setOffscreenPageLimit(3);
			mViewPager.setCurrentItem(0); 
		} 
		else 
		{
			// If the pager or adapter is missing, the activity closes one second later.
			new Handler().postDelayed(new Runnable() 
			{
				@Override
				public void run() 
				{
					finish();
				}
			}, 1000);
		}
	}

	public class PagerAdapter extends FragmentStatePagerAdapter
	{
		private List<Fragment> fragments;
		public PagerAdapter(FragmentManager fm, List<Fragment> fragments)
		{
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return this.fragments.get(position);
		}

		@Override
		public int getCount() {
			return this.fragments.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed whenever
			// notifyDataSetChanged is called, so each page is rebuilt.
			return POSITION_NONE;
		}
	}

}
