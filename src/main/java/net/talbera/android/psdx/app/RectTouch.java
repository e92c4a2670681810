package net.talbera.android.psdx.app;

import android.graphics.PointF;

public class RectTouch extends KeyRepeater {

	public float left;
	public float top;
	public float right;
	public float bottom;

	public RectTouch(TouchState controller, int mode, float left, float top,
			float right, float bottom, int repeatDelay) {
		super(controller, mode, repeatDelay);
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	/**
	 * A pointer counts as inside when a 1x1 box around it overlaps the rectangle, and the first
	 * such pressed pointer decides. changed is true only on the move from no capture to captured.
	 * pointerId clears when no pressed pointer overlaps.
	 */
	public boolean updateTouch(PointF[] points, boolean[] pressed) {
		boolean changed = false;
		for (int a = 0; a < points.length; a++) {
			if (pressed[a]
					&& GeometryMath.rectsOverlap(points[a].x - 0.5f, points[a].y - 0.5f,
							1.0f, 1.0f, left, top, right, bottom)) {
				touchX = points[a].x;
				touchY = points[a].y;
				if (pointerId == -1) {
				    pointerId = a;
				    changed = true;
				}
				return changed;
			}
		}
		pointerId = -1;
		return changed;
	}
}
