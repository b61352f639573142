/*
 * Shows a screen with a setup button and a skip button under a blue action bar whose home arrow
 * closes it. onCreate reads the camera id from the launching intent, then sizes both buttons from
 * the screen width that getScreenResolution returns as text.
 */
package com.belremex.elian;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.belremex.R;

public class SetupAndSkipCamera extends Activity {


    private Button setupBtn, skipBtn;
    private String uuidSmtCam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setupandskipcamera);

        initActionBar(getResources().getString(R.string.wifi_title_skip_setup));

        // When the activity is started without extras, b is null and the lookup throws; the empty
        // catch leaves uuidSmtCam null.
        try {
            final Bundle b = getIntent().getExtras();
            uuidSmtCam = b.getString("uuidSmartCam");
        } catch (Exception ex) {
        }

        String str = getScreenResolution();
        String[] sArray = str.split(",");

        setupBtn = (Button) findViewById(R.id.setupAndSkipbtnSetupWifi);
        skipBtn = (Button) findViewById(R.id.setupAndSkipbtnSkip);

        // Only the width field of "width,height" is used. For a 1080-pixel-wide screen: setup is
        // 540 wide, skip is 270 wide and 135 tall.
        setupBtn.getLayoutParams().width = Integer.parseInt(sArray[0]) / 2;
        skipBtn.getLayoutParams().width = Integer.parseInt(sArray[0]) / 4;
        skipBtn.getLayoutParams().height = (Integer.parseInt(sArray[0]) / 4) / 2;

    }

    /*
     * Returns the screen size as "width,height".
     */
    @SuppressWarnings("deprecation")
    public String getScreenResolution() {

        Display display = getWindowManager().getDefaultDisplay();
        int width;
        int height;

        // Display.getSize arrived in API 13; older devices fall back to the deprecated getWidth
        // and getHeight.
        if (Build.VERSION.SDK_INT >= 13) {
            final Point size = new Point();
            display.getSize(size);
            width = size.x;
            height = size.y;
        } else {
            width = display.getWidth();
            height = display.getHeight();
        }

        String RESOLUTION = String.valueOf(width) + "," + String.valueOf(height);
        return RESOLUTION;
    }

    /**
     * Closes the screen without any setup.
     */
    public void SkipClickEvent(View view) {
        finish();
    }

    public void SetupWifiClickEvent(View view) {
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case android.R.id.home: {
                finish();
                break;
            }

            default: {
                break;
            }
        }
        // Returns false for every item, home included.
        return false;
    }

    @SuppressWarnings("deprecation")
    public void initActionBar(String title) {
        // Title, camera icon and a fixed blue background; the home-as-up arrow enabled here is
        // handled in onOptionsItemSelected.
        this.getActionBar().setDisplayShowHomeEnabled(true);
        this.getActionBar().setDisplayHomeAsUpEnabled(true);
        this.getActionBar().setHomeButtonEnabled(true);
        this.getActionBar().setDisplayShowTitleEnabled(true);
        this.getActionBar().setTitle(title);
        this.getActionBar().setIcon(R.drawable.camera_small);
        this.getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#04A0E5")));
    }
}
