/*
 * Inflates a layout holding a SurfaceView into this LinearLayout, exposes that view for camera
 * output, and records the view's layout size in static fields. The window manager is looked up on
 * construction, and the layout params passed to setParams are stored on the instance.
 */
package encoder.vmukti.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.belremex.R;

public class FloatWindowCamera extends LinearLayout{
	/**
	 * 记录小悬浮窗的宽度
	 */
	public static int viewWidth;

	/**
	 * 记录小悬浮窗的高度
	 */
	public static int viewHeight;

	private static int statusBarHeight;

	private WindowManager mWindowManager;

	/**
	 * 小悬浮窗的参数
	 */
	private WindowManager.LayoutParams mParams;

	private float xInScreen;

	public SurfaceView getCameraView() {
		return mCameraView;
	}

	private float yInScreen;

	private float xDownInScreen;

	private float yDownInScreen;

	private float xInView;

	private float yInView;
	
	protected SurfaceView mCameraView;
	
	


	public void setParams(WindowManager.LayoutParams params) {
		mParams = params;
	}

	
	
	public FloatWindowCamera(Context context){
		
		super(context);
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);		
		LayoutInflater.from(context).inflate(R.layout.foregroundsurfaceview, this);
		View view = findViewById(R.id.surfaceView2);
		// These are the declared layout sizes, so they can be the MATCH_PARENT or WRAP_CONTENT
		// constants rather than pixels; because the fields are static, each new instance
		// overwrites them.
		viewWidth =view.getLayoutParams().width;
		viewHeight = view.getLayoutParams().height;
		mCameraView = (SurfaceView) view;
		
	}
	
	
}
