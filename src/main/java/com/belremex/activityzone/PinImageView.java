/*
 * Shows one pin in a grid of pins and keeps the grid cell it belongs to, a selection state and the
 * drawable id last chosen for it. The default and blue pictures are drawables held statically by
 * DreamPinTableFragment, so all pins share them; setPinColor picks between the two, while reset
 * loads the pin40 resource afresh and clears the state.
 */
package com.belremex.activityzone;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.belremex.R;

public class PinImageView extends ImageView {

    /**
     * State value meaning no selection; the constructor and reset both start from it, and setStato
     * accepts any other int.
     */
    private static final int NON_SELEZIONATO = -1;
    private int row;
    private int col;
    private int xSize;
    private int ySize;
    private int width;
    private int height;
    private int state = NON_SELEZIONATO;
    private Context context;
    private int currentPinId;

    @SuppressWarnings("deprecation")
    public PinImageView(Context context, int row, int col, int width, int height) {
        super(context);
        this.context = context;
        this.row = row;
        this.col = col;
        this.width = width;
        this.height = height;

        setImageDrawable(DreamPinTableFragment.drNor);
        // The view has not been laid out at this point, so getWidth() and getHeight() give 0 here
        // until setxSize and setySize store other values.
        xSize = getWidth();
        ySize = getHeight();
        currentPinId = R.drawable.pin40;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getCol() {
        return col;
    }

    public void setCol(int col) {
        this.col = col;
    }

    public int getxSize() {
        return xSize;
    }

    public void setxSize(int xSize) {
        this.xSize = xSize;
    }

    public int getySize() {
        return ySize;
    }

    public void setySize(int ySize) {
        this.ySize = ySize;
    }

    @SuppressWarnings("deprecation")
    public void setPinColor(int pinId) {
        this.currentPinId = pinId;
        // Only the exact pin40 id keeps the default picture; every other id, whatever it names,
        // shows the blue one.
        if (pinId == R.drawable.pin40) {
            setImageDrawable(DreamPinTableFragment.drNor);
        } else {
            setImageDrawable(DreamPinTableFragment.drBlue);
        }
    }

    @SuppressWarnings("deprecation")
    public void reset() {
        state = NON_SELEZIONATO;
        // From API 22 the drawable is fetched through ContextCompat with the view's context cast
        // to Activity, so the view has to be built with an Activity context or the cast throws;
        // older versions use the deprecated Resources call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
            setImageDrawable(ContextCompat.getDrawable((Activity) getContext(), R.drawable.pin40));
        else
            setImageDrawable(getResources().getDrawable(R.drawable.pin40));

    }

    public int getStato() {
        return state;
    }

    public void setStato(int stato) {
        this.state = stato;
    }

}
