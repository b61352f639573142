/*
 * Turns the stock SeekBar into a vertical one. Measurement and size callbacks swap width and
 * height, drawing rotates the canvas, and touches map the Y position to progress with the top as
 * maximum. The listener is kept in this class rather than in the base, so every change callback
 * comes from onTouchEvent and setProgress here.
 */
package encoder.vmukti.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class MySeekBar extends SeekBar{
	protected OnSeekBarChangeListener changeListener;
	protected int x;
	protected int y;
	protected int z;
	protected int w;
	public MySeekBar(Context context){
		super(context);
	}
	
	public MySeekBar(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	public MySeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle); 
    }
	
	@Override
	protected synchronized void onSizeChanged(final int width, final int height, final int oldWidth, final int oldHeight) {
		// The base class gets width and height swapped so its track spans the view's height; the
		// fields keep the unswapped values for setProgress to replay.
		super.onSizeChanged(height, width, oldHeight, oldWidth);
		this.x = width;
		this.y = height;
		this.z = oldWidth;
		this.w = oldHeight;
	}
	
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}
	
	@Override
	protected void onDraw(final Canvas canvas) {
		// After the -90 degree rotation, shifting by the height maps the base's x range 0 to
		// height onto screen y from height down to 0, so the track runs from bottom to top.
		canvas.rotate(-90);
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}
	
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		
		switch (event.getAction()) {
								case MotionEvent.ACTION_DOWN:
								setSelected(true);
								setPressed(true);
								if (this.changeListener != null){
												this.changeListener.onStartTrackingTouch(this);
								}
								break;
								
								case MotionEvent.ACTION_MOVE:
								// The top of the view is the maximum: with max 100, height 200 and
								// y 50, progress is 100 - 25 = 75; touches above or below the view
								// are clamped next.
								int i = getMax() - (int) (getMax() * event.getY() / getHeight());
								if (i > getMax()) {
												i = getMax();
								} else if (i < 0) {
												i = 0;
								}
								setProgress(i);
								onSizeChanged(getWidth(), getHeight(), 0, 0);
								if (this.changeListener != null){
												this.changeListener.onProgressChanged(this, i, true);
								}
								break;
								
								case MotionEvent.ACTION_UP:
								setSelected(false);
								setPressed(false);
								if (this.changeListener != null){
												this.changeListener.onStopTrackingTouch(this);
								}
								break;
		}
		return true;
	}
	@Override
	public synchronized void setOnSeekBarChangeListener(final OnSeekBarChangeListener onSeekBarChangeListener) {
		this.changeListener = onSeekBarChangeListener;
	}
	
	@Override
	public synchronized void setProgress(final int i) {
		if(i >= 0){
			super.setProgress(i);
		} else {
			super.setProgress(0);
		}
		
		// Replays the last recorded size so the base class places the thumb for the new value,
		// including on programmatic changes.
		onSizeChanged(x, y, z, w);
		if(changeListener != null) {
			changeListener.onProgressChanged(this, i, false);
		}
	}
}
