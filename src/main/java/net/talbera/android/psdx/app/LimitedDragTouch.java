/*
 * Tracks one pointer captured inside a circle and exposes its vertical offset from the center.
 * While dragging, that offset is clamped to plus or minus radius.
 */
package net.talbera.android.psdx.app;

import android.graphics.PointF;

public class LimitedDragTouch extends KeyRepeater {
	
	public float centerX;
	public float centerY;
	public float radius;
	public float offsetY;

	public LimitedDragTouch(TouchState controller, int mode, float centerX,
			float centerY, float radius, int repeatDelay) {
		super(controller, mode, repeatDelay);
		this.centerX = centerX;
		this.centerY = centerY;
		this.radius = radius;
		this.offsetY = 0;
		pointerId = -1;
	}

	public boolean updateTouch(PointF[] points, boolean[] pressed) {
		boolean changed = false;
		if (pointerId == -1) {

			for (int a = 0; a < points.length; a++) {
				if (pressed[a]
						&& GeometryMath.squaredDistance((long) centerX, (long) centerY,
								(long) points[a].x, (long) points[a].y) <= radius
								* radius) {
					touchX = points[a].x;
					touchY = points[a].y;
					offsetY = touchY - centerY;					
					pointerId = a;
					// changed is true only on capture; later drags and the release return false.
					changed = true;
					break;
				}
			}
		} else {
			if (pressed[pointerId]) {
				touchX = points[pointerId].x;
				touchY = points[pointerId].y;
				// Once captured, the pointer may leave the circle; only offsetY is clamped.
				offsetY = touchY - centerY;
				if (offsetY > radius) {
					offsetY = radius;
				} else if (offsetY < -radius) {
					offsetY = -radius;
				}
			} else {
				// offsetY keeps its last value after release.
				pointerId = -1;
			}
		}
		return changed;
	}
}
