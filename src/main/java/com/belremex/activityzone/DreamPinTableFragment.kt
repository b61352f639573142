/*
 * Shows a grid of tappable pins over a saved camera snapshot so the user can mark motion-detection
 * cells, then returns the marks as a 0/1 array. onCreate reads the device id and encoded motion
 * array from the intent, sizes the pin drawables, builds the grid through
 * PinsTableView.disposePins, then decodes the array and pre-marks matching cells. The companion
 * drawables are shared with PinsTableView, which counts a pin as selected when its drawable's
 * constantState equals drBlue's. Save puts PinsTableView.SaveForMqtt's result on
 * BelremexApp.activityZoneResp and closes the activity.
 */
package com.belremex.activityzone

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager

import androidx.core.content.ContextCompat

import com.belremex.BelremexApp
import com.belremex.R
import com.belremex.utils.VmuktiConfig

import encoder.vmukti.provisioning.AppSettings

import java.io.File

/**
 * Activity that shows the motion-zone grid over the device snapshot and hands the selected cells
 * back through BelremexApp.activityZoneResp when Save is tapped.
 */
class DreamPinTableFragment : Activity(), View.OnTouchListener, View.OnClickListener {
    private var pinsTable: PinsTableView? = null
    var screenWidth: Int = 0
    var screenHeight: Int = 0
    var constState: Drawable.ConstantState? = null
    private var currentPinDraw: Int = R.drawable.blue_pin40
    private var getSettings: AppSettings? = null
    var deviceID: String = ""
    /**
     * Keeps this 32-element default only when the intent read below fails before reaching the
     * motion_arr extra.
     */
    var motionArr: IntArray? = IntArray(32)

    val screenResolution: String
        @SuppressLint("NewApi")
        get() {
            var width = 0
            var height = 0
            val wm = windowManager
            val display = wm.defaultDisplay
            if (Build.VERSION.SDK_INT >= 13) {
                val size = Point()
                display.getSize(size)
                width = size.x
                height = size.y
            } else {
                width = display.width  // deprecated
                height = display.height  // deprecated
            }
            return "$width,$height"
        }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.table_fragment)
        try {
            // A missing device id throws here, which skips the motion_arr read and leaves the
            // snapshot path ending in ".jpg" with no id.
            deviceID = intent.getStringExtra("deviceid_activityZone")!!
            motionArr = intent.getIntArrayExtra("motion_arr")
        } catch (e: Exception) {
        }

        pinsTable = findViewById<View>(R.id.pinsTable) as PinsTableView
        findViewById<View>(R.id.resetActivityZone).setOnClickListener(this)
        findViewById<View>(R.id.selectAllActivityZone).setOnClickListener(this)
        findViewById<View>(R.id.saveActivityZone).setOnClickListener(this)
        findViewById<View>(R.id.backActivityZone).setOnClickListener(this)
        // Snapshot path is the external storage root plus Belremex/<deviceID>.jpg; the background
        // is set only when that file exists.
        val str = Environment.getExternalStorageDirectory().toString() + "/Belremex/" + deviceID + ".jpg"
        val imgFile = File(str)

        if (str.length > 0 && imgFile.exists()) {

            val myBitmap = BitmapFactory.decodeFile(str)
            val dr = BitmapDrawable(resources, myBitmap)
            pinsTable!!.background = dr
        }
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        // dropLastWhile removes empty trailing pieces; for a 1080x1920 screen this yields ["1080",
        // "1920"].
        val result = screenResolution.split(",".toRegex()).dropLastWhile { it.isEmpty() }
            .toTypedArray()
        screenWidth = Integer.parseInt(result[0])
        screenHeight = Integer.parseInt(result[1])
        // TABLE_ROW is the number of cells across the width, so 16x12 gives 192 cells and 20x12
        // gives 240, matching the decode buffers below.
        if (BelremexApp.getActivityZoneArr16())
            TABLE_ROW = 16
        else
            TABLE_ROW = 20

        // Cell size is the width over TABLE_ROW and the top six-sevenths of the height over
        // TABLE_COL, e.g. 1080x1920 with 20 cells gives 54 by (1920-274)/12 = 137 pixels.
        if (Build.VERSION.SDK_INT >= 22) {
            drBlue = resize(
                ContextCompat.getDrawable(this, R.drawable.blue_pin40),
                screenWidth / TABLE_ROW,
                (screenHeight - screenHeight / 7) / TABLE_COL
            )
            drNor = resize(
                ContextCompat.getDrawable(this, R.drawable.pin40),
                screenWidth / TABLE_ROW,
                (screenHeight - screenHeight / 7) / TABLE_COL
            )
        } else {
            drBlue = resize(
                resources.getDrawable(R.drawable.blue_pin40),
                screenWidth / TABLE_ROW,
                (screenHeight - screenHeight / 7) / TABLE_COL
            )
            drNor = resize(
                resources.getDrawable(R.drawable.pin40),
                screenWidth / TABLE_ROW,
                (screenHeight - screenHeight / 7) / TABLE_COL
            )
        }
        pinsTable!!.setOnTouchListener(this)
        // Runs after drBlue and drNor exist, because the pins built here and the later color
        // checks rely on them.
        createBoard()
        // Set before the decode step, since GetMqttToSetActivityZone marks cells with
        // currentColor.
        pinsTable!!.currentColor = currentPinDraw

        // If motionArr is null, the !! throws and the grid simply stays unmarked.
        try {
            if (BelremexApp.getActivityZoneArr16()) {
                val ret_md_rgn_16x12 = IntArray(192)
                VmuktiConfig.decodeMdRgn16x12(motionArr!!, ret_md_rgn_16x12)
                pinsTable!!.GetMqttToSetActivityZone(ret_md_rgn_16x12)
            } else {
                val ret_md_rgn_20x12 = IntArray(240)
                VmuktiConfig.decodeMdRgn20x12(motionArr!!, ret_md_rgn_20x12)
                pinsTable!!.GetMqttToSetActivityZone(ret_md_rgn_20x12)
            }
        } catch (e: Exception) {
        }

    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val posX = event.x.toInt()
        val posY = event.y.toInt()
        // Returning true on ACTION_DOWN keeps the gesture's later events coming, and ACTION_MOVE
        // is consumed without toggling, so a drag flips only the first touched cell.
        if (event.action == MotionEvent.ACTION_DOWN) {
            pinsTable!!.changePinColor(posX, posY)
            return true
        } else if (event.action == MotionEvent.ACTION_MOVE) {
            return true
        }
        return false
    }

    fun setCurrentPin(currentPin: Int) {
        currentPinDraw = currentPin
        pinsTable!!.currentColor = currentPinDraw
    }

    /**
     * Drops every pin and rebuilds the grid, which also clears all marks.
     */
    fun clearBoard() {

        pinsTable!!.removeAllViews()
        pinsTable!!.invalidate()
        createBoard()
    }

    fun setBackground(resId: Int) {
        pinsTable!!.setBackgroundResource(resId)
    }

    fun setBackground(b: Bitmap) {
        val bd = BitmapDrawable(resources, b)
        pinsTable!!.setBackgroundDrawable(bd)
    }

    private fun createBoard() {
        // Uses the same height as the drawable sizing in onCreate, so pins match the cell size
        // PinsTableView computes.
        pinsTable!!.disposePins(screenWidth, screenHeight - screenHeight / 7)
    }

    private fun resize(image: Drawable?, width: Int, height: Int): Drawable {
        val d = image as BitmapDrawable
        var bitmap = d.bitmap
        // Scales without filtering to exactly one cell's size; the cast requires a bitmap-backed
        // drawable.
        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false)
        return BitmapDrawable(resources, bitmap)
    }

    override fun onClick(v: View) {
        if (v.getId() == R.id.selectAllActivityZone) {
            pinsTable!!.selectAllImages()
        } else if (v.getId() == R.id.resetActivityZone) {
            pinsTable!!.ResetAllImages()
        } else if (v.getId() == R.id.saveActivityZone) {
            // Cells are written row by row, so index = row * columns + column.
            val ret_arr = pinsTable!!.SaveForMqtt()
            val app = BelremexApp.getApp()!!
            app.activityZoneResp = ret_arr
            finish()
        } else if (v.getId() == R.id.backActivityZone) {
            finish()
        }
    }

    /**
     * Shared with PinsTableView, which reads the grid size and compares pin drawables against
     * drBlue.
     */
    companion object {
        var TABLE_ROW = 20
        var TABLE_COL = 12
        lateinit var drBlue: Drawable
        lateinit var drNor: Drawable
    }
}
