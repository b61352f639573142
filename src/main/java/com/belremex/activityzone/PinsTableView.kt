package com.belremex.activityzone

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup

import com.belremex.BelremexApp
import com.belremex.R

/**
 * Lays out pins as a grid with children stored row-major, so child index = row * numCol + col.
 */
class PinsTableView : ViewGroup {

    private var numRow: Int = 0
    private var numCol: Int = 0
    private var dotSizeX: Int = 0
    private var dotSizeY: Int = 0
    var currentColor: Int = 0

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    constructor(context: Context) : super(context) {}

    /**
     * Returns {rows, cols}. Cell size uses integer division, so any leftover pixels at the right
     * and bottom edges are left uncovered.
     */
    fun disposePins(maxW: Int, maxH: Int): IntArray {
        dotSizeX = maxW / DreamPinTableFragment.TABLE_ROW
        dotSizeY = maxH / DreamPinTableFragment.TABLE_COL
        // Gives TABLE_COL again unless the integer rounding spills over, for example when maxH is
        // smaller than TABLE_COL.
        numRow = maxH / dotSizeY
        numCol = maxW / dotSizeX
        for (i in 0 until numRow) {
            for (j in 0 until numCol) {
                val pin = PinImageView(getContext(), i, j, dotSizeX, dotSizeY)
                addView(pin)
            }
        }
        return intArrayOf(numRow, numCol)
    }

    // when select all button is pressed, this function will call and replace all images with the pin image.
    fun selectAllImages() {
        for (i in 0 until numRow) {
            for (j in 0 until numCol) {
                val pin = getChildAt(i * numCol + j) as PinImageView
                pin.setPinColor(currentColor)
            }
        }
    }

    // marks every pin whose entry in the received zone array is 1 with the current color.
    fun GetMqttToSetActivityZone(arr: IntArray) {
        for (i in 0 until numRow) {
            for (j in 0 until numCol) {
                val pos = i * numCol + j
                if (arr[pos] == 1) {
                    val pin = getChildAt(pos) as PinImageView
                    pin.setPinColor(currentColor)
                }
            }
        }
    }

    // when Save button is pressed, this function will call and return the IntArr as per Table.
    fun SaveForMqtt(): IntArray {
        // Output length follows the 16/20 setting and must match numRow*numCol, or the writes
        // overrun the array or leave a tail of zeros.
        var ret_arr: IntArray
        if (BelremexApp.getActivityZoneArr16())
            ret_arr = IntArray(192)
        else
            ret_arr = IntArray(240)
        var counter = 0
        for (i in 0 until numRow) {
            for (j in 0 until numCol) {
                val pin = getChildAt(i * numCol + j) as PinImageView
                val drawable = pin.getDrawable()
                // Writes 1 for selected cells and leaves 0 for the others, in row-major order.
                if (drawable.constantState == DreamPinTableFragment.drBlue.constantState) {
                    ret_arr[counter] = 1
                }

                counter++
            }
        }
        return ret_arr
    }

    // when reset button is pressed, this function will call and replace all images with the no pin image.
    fun ResetAllImages() {
        for (i in 0 until numRow) {
            for (j in 0 until numCol) {
                val pin = getChildAt(i * numCol + j) as PinImageView
                pin.setPinColor(R.drawable.pin40)
            }
        }
    }

    protected override fun onLayout(b: Boolean, i: Int, i2: Int, i3: Int, i4: Int) {
        var tmpX: Int
        var tmpY: Int
        for (j in 0 until childCount) {
            val tmpView = getChildAt(j) as PinImageView
            // The pin's col gives the x offset and its row the y offset.
            tmpX = tmpView.col
            tmpY = tmpView.row
            tmpX = tmpX * dotSizeX
            tmpY = tmpY * dotSizeY
            tmpView.layout(tmpX, tmpY, tmpX + dotSizeX, tmpY + dotSizeY)
        }
    }

    // this method will be called whenever the user clicks the image and need to replace the image with the current selected one.
    fun changePinColor(posX: Int, posY: Int) {

        val row = getRow(posY)
        val col = getColumn(posX)
        // A touch below the last row or past the last column lies outside the grid and is ignored.
        if (row >= numRow || col >= numCol) return
        val pin = getChildAt(col + row * numCol) as PinImageView
        val drawable = pin.getDrawable()
        if (drawable.constantState == DreamPinTableFragment.drBlue.constantState) {
            pin.setPinColor(R.drawable.pin40)
        } else {
            pin.setPinColor(currentColor)
        }

    }

    fun getRow(yAxis: Int): Int {
        // Integer division already floors the value, so ceil does nothing; a touch at y = 150 with
        // 137-pixel cells gives row 1.
        return Math.ceil((yAxis / dotSizeY).toDouble()).toInt()
    }

    fun getColumn(xAxis: Int): Int {
        return Math.ceil((xAxis / dotSizeX).toDouble()).toInt()
    }
}
