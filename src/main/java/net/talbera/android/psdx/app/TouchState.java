package net.talbera.android.psdx.app;

import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Tracks up to 5 pointers, indexed by pointer id. Ids of 5 and above are ignored.
 */
public class TouchState {

	public PointF[] points;
	public boolean[] pointerDown;
	public int pointerIndex;
	public boolean[] keyStates;
	public boolean pressed;	
	public boolean dragging;
	public boolean holding;

	public TouchState() {
	    this.keyStates = new boolean[7];	
		reset();
	}

	/**
	 * Allocates fresh arrays, so any reference kept to the old arrays stops seeing updates.
	 * keyStates is kept and only cleared.
	 */
	public void reset() {
		points = new PointF[5];
		pointerDown = new boolean[5];
		for (int a = 0; a < points.length; a++) {
			points[a] = new PointF();
			pointerDown[a] = false;
		}
		pressed = false;
		dragging = false;
		holding = false;
		pointerIndex = -1;
		for (int a = 0; a < keyStates.length; a++) {
		    keyStates[a] = false;
		}
	}

	public void setPointer(int index) {
		pointerIndex = index;
	}

	public void clearPointer(int index) {
		pointerIndex = -1;

	}

	public void setPoint(int index, float x, float y) {
		if (index < points.length) {
			points[index].x = x;
		    points[index].y = y;
		}
	}

	public void setPressed(boolean v) {
		pressed = v;
	}

	public boolean isPressed() {
		return pressed;
	}
	public void setDragging(boolean v) {
		dragging = v;
	}

	public boolean isDragging() {
		return dragging;
	}
	public void setHolding(boolean v) {
		holding = v;
	}

	public boolean isHolding() {
		return holding;
	}
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
	        int eventId = event.getPointerId(event.getActionIndex());
	        int valid = event.getPointerCount();
	        // Masking with 0xFF strips the pointer index bits so that POINTER_DOWN and POINTER_UP
	        // match below.
	        int masked = action & 0xFF;

		switch (masked) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:

			if (eventId < points.length) {
				pointerDown[eventId] = true;
			        
				if (eventId < valid) {
					setPoint(eventId, event.getX(eventId), event.getY(eventId));
				}
			}

			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			if (eventId < points.length) {
				// Lifting a pointer only clears its down flag; its last position stays in points.
				pointerDown[eventId] = false;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			// Each index is mapped to its pointer id, and only pointers marked down are updated.
			for (int i = 0; i < valid; i++) {
				int touchId = event.getPointerId(i);
				if (touchId < pointerDown.length && pointerDown[touchId]) {
				    setPoint(touchId, event.getX(i), event.getY(i));
				}
			}
			break;

		default:
			break;
		}
		return true;
	}
}
