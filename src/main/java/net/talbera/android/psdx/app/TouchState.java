/*
 * Holds input state for the game: positions and pressed flags for up to five pointer ids, filled
 * by onTouchEvent, plus menu, back and key-held flags with their setters. Pointer ids index the
 * arrays directly, so ids of 5 or more are dropped.
 */
package net.talbera.android.psdx.app;

import android.graphics.PointF;
import android.view.MotionEvent;

public class TouchState {

	public PointF[] points;
	public boolean[] pointerDown;
	public int keyCode;
	public boolean[] keyStates;
	public boolean menuPressed;	
	public boolean backPressed;
	public boolean keyHeld;

	public TouchState() {
	    // Allocated before reset, because reset clears it.
	    this.keyStates = new boolean[7];	
		reset();
	}

	public void reset() {
		// reset allocates fresh arrays each time, so a reference kept from before reset no longer
		// sees updates.
		points = new PointF[5];
		pointerDown = new boolean[5];
		for (int a = 0; a < points.length; a++) {
			points[a] = new PointF();
			pointerDown[a] = false;
		}
		menuPressed = false;
		backPressed = false;
		keyHeld = false;
		keyCode = -1;
		for (int a = 0; a < keyStates.length; a++) {
		    keyStates[a] = false;
		}
	}

	public void setKey(int keyCode) {
		this.keyCode = keyCode;
	}

	public void clearKey(int keyCode) {
		// Clears keyCode regardless of which key is passed.
		this.keyCode = -1;

	}

	public void setPoint(int index, float x, float y) {
		if (index < points.length) {
			points[index].x = x;
		    points[index].y = y;
		}
	}

	public void setMenuPressed(boolean v) {
		menuPressed = v;
	}

	public boolean isMenuPressed() {
		return menuPressed;
	}
	public void setBackPressed(boolean v) {
		backPressed = v;
	}

	public boolean isBackPressed() {
		return backPressed;
	}
	public void setKeyHeld(boolean v) {
		keyHeld = v;
	}

	public boolean isKeyHeld() {
		return keyHeld;
	}
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
	        int eventId = event.getPointerId(event.getActionIndex());
	        int valid = event.getPointerCount();
	        // The low 8 bits give the action without the pointer index, so a second finger gives
	        // ACTION_POINTER_DOWN.
	        int masked = action & 0xFF;

		switch (masked) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:

			if (eventId < points.length) {
				pointerDown[eventId] = true;
			        
				// The id is passed to getX/getY as a pointer index, and only when it is below the
				// pointer count.
				if (eventId < valid) {
					setPoint(eventId, event.getX(eventId), event.getY(eventId));
				}
			}

			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			if (eventId < points.length) {
				pointerDown[eventId] = false;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			for (int i = 0; i < valid; i++) {
				int touchId = event.getPointerId(i);
				// Only pointers already marked down take new positions.
				if (touchId < pointerDown.length && pointerDown[touchId]) {
				    setPoint(touchId, event.getX(i), event.getY(i));
				}
			}
			break;

		default:
			break;
		}
		// Always reports the event as consumed.
		return true;
	}
}
