/*
 * An abstract SurfaceView base for a game screen. It feeds key and touch events into a TouchState
 * and sizes the surface to the display. When the surface is created, it starts a thread that runs
 * run(). That method checks a stored setting and the overlay state, then calls the subclass's
 * update and render once if the setting is 1. The static thread and loopReady fields are shared
 * across instances, so a new thread starts only after the previous run has ended and the old
 * surface is destroyed.
 */
package net.talbera.android.psdx.app;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

public abstract class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	public Handler handler;
	public float screenWidth;
	public float screenHeight;
	public float dpiX;
	public float dpiY;
	
	/**
	 * Is false from thread start until run() returns normally.
	 */
	public static boolean loopReady = true;
	public static Thread thread = null;
	public static int frameDelay;
	/**
	 * FPS of 40 gives a frameDelay of 1000/40 = 25 ms. frameDelay is computed once at class load,
	 * so later changes to FPS do not update it.
	 */
	public static int FPS = 40;
	
	public TouchState inputHandler;
	public Context context;
	public SurfaceHolder holder;
	

	static {
		frameDelay = 1000 / FPS;
	}

	public GameView(Context context) {
		super(context);
		this.context = context;
		
		WindowManager wm = (WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		Display display = wm.getDefaultDisplay();
		display.getMetrics(displayMetrics);
		
		dpiX = displayMetrics.xdpi;
		dpiY = displayMetrics.ydpi;
		
		holder = getHolder();
		holder.addCallback(this);
		inputHandler = new TouchState();
		// The context must be a MainActivityBase, or this cast throws ClassCastException.
		handler = ((MainActivityBase) this.context).handler;
	}
	
	public abstract void update();
	
	public void vibrate(long milliseconds) {
		Vibrator vibrator = (Vibrator)this.context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(milliseconds);
	}
	
	public boolean isStopped() {
		// Is true after surfaceDestroyed has cleared the thread, or once the thread is
		// interrupted.
		return thread == null || thread.isInterrupted();
	}	

	public abstract void render();
	
	public void updateSize() {
		WindowManager wm = (WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		Display display = wm.getDefaultDisplay();
		display.getMetrics(displayMetrics);

		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		
		if(!MainActivityBase.screenController.fullScreen) {
			Rect rect = new Rect();
			getWindowVisibleDisplayFrame(rect);
			// Outside full screen, the height is trimmed to the visible frame. A 1280 height with
			// top 0 and bottom 1200 becomes 1200, and with top 50 it becomes 1230.
			if(rect.top == 0 && rect.bottom < screenHeight) {
				screenHeight -= screenHeight - rect.bottom;
			} else {
				screenHeight -= rect.top;
			}
		}

		if(holder != null) {
			holder.setFixedSize((int)screenWidth, (int)screenHeight);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Wait until the previous loop thread has finished before starting a new one
		while(!loopReady || thread != null) {
			try {
				Thread.sleep(500);
			} catch (Exception e) {
			}
		}
		loopReady = false;
		thread = new Thread(this);
		thread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// This only drops the reference. The running thread is neither interrupted nor joined.
		thread = null;
	}
	
	public void closeActivity() {
		MainActivityBase activity = ((MainActivityBase) context);
		activity.finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		inputHandler.setKey(keyCode);
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		inputHandler.clearKey(keyCode);
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		inputHandler.onTouchEvent(event);
		// Returning true consumes every touch event.
		return true;
	}

	@Override
	public void run() {
		// With a setting of 0, an active overlay switches it to 1 and stores it, ignoring write
		// failures. Otherwise the overlay is released and the activity finishes. Only a value of 1
		// runs update and render.
		if(MainActivityBase.settingValue == 0) {
			if(MainActivityBase.overlayManager != null && MainActivityBase.overlayManager.isActive()) {
				MainActivityBase.settingValue = 1;
				try {
					MainActivityBase.settingsStore.writeInt(0, 56, MainActivityBase.settingValue);
				} catch (Exception e) {
				}
			} else {
				if(MainActivityBase.overlayManager != null) {
					MainActivityBase.overlayManager.release();
					MainActivityBase.overlayManager = null;
				}
				((MainActivityBase) context).finish();
			}
		}
		
		if(MainActivityBase.settingValue == 1) {
			update();
			render();
		}
		// Together with a null thread field, this lets the next surfaceCreated start a new thread.
		loopReady = true;
	}
}
