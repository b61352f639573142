/*
 * Shows a SeekBar vertically, with the maximum at the top. Sizes are handed to SeekBar with width
 * and height swapped and the canvas is rotated, so SeekBar lays out a horizontal bar that appears
 * upright. This class maps touches from the Y coordinate and calls the change listener itself.
 */
package com.alnoVo.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class MySeekBar extends SeekBar  {

    /**
     * Kept here instead of in SeekBar, so SeekBar never calls it and every callback comes from
     * this class.
     */
    protected OnSeekBarChangeListener changeListener;

    // Saved measurements.
    protected int x, y, z, w;

    public MySeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MySeekBar(Context context, AttributeSet attrs ){
        super(context, attrs);
    }

    public MySeekBar(Context context){
        super( context );
    }

    protected synchronized void onSizeChanged(int x, int y, int z, int w) {
        // Arguments arrive as width, height, old width and old height; the fields keep them
        // unswapped so setProgress can replay them.
        super.onSizeChanged(y, x, w, z);

        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    protected void onMeasure( int x, int y ) {
        super.onMeasure(y, x);
        // SeekBar measured itself with swapped specs; swapping its result back makes a bar
        // measured 300 wide by 40 tall report 40 wide by 300 tall.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    protected void onDraw(Canvas c)  {
        // Rotate the canvas so the bar is drawn vertically.
        c.rotate( -90 );
        // After the -90 degree rotation the drawing lies above the view; shifting by the height
        // brings it back into bounds.
        c.translate( -getHeight(), 0 );
        super.onDraw(c);
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar returns false so the touch goes on to other views.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setSelected(true);
                setPressed(true);
                if( changeListener != null )
                    changeListener.onStartTrackingTouch(this);
                break;

            case MotionEvent.ACTION_MOVE:
                // The top of the view maps to max and the bottom to 0: with max 100 and height
                // 200, y=50 gives 100 - 25 = 75.
                int i = getMax() - (int) (getMax() * event.getY() / getHeight());
                // Touches dragged above or below the view are clamped into 0..max.
                if( i > getMax() )
                    i = getMax();
                else if( i < 0 )
                    i = 0;

                // Set progress as you would normally.
                setProgress( i );

                // Jot down dimensions.
                onSizeChanged(getWidth(), getHeight(), 0, 0);

                // Notify the listener directly; it is not passed to the super class.
                if( changeListener != null )
                    changeListener.onProgressChanged(this, i, true);
                break;

            case MotionEvent.ACTION_UP:
                setSelected(false);
                setPressed(false);

                if( changeListener != null )
                    changeListener.onStopTrackingTouch(this);
                break;
        }
        return true;
    }

    /**
     * Replaces the stored listener; passing null stops all callbacks.
     */
    @Override public synchronized void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        changeListener = l;
    }

    @Override public synchronized void setProgress(int i) {
        // Update as you would normally.
        if( i >= 0 )
            super.setProgress(i);
        else
            super.setProgress(0);

        // Jot down measurements.
        onSizeChanged(x, y, z, w);

        // Notify the listener directly; it is not passed to the super class.
        if( changeListener != null )
            changeListener.onProgressChanged(this, i, false);
    }
}
