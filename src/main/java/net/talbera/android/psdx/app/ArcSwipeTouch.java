/*
 * Follows one pointer held in a ring around a center point and reports which of eight angular
 * sectors it points to. updateTouch captures the first pressed pointer whose distance from the
 * center lies between minRadius and maxRadius, and tracks it until release. computeOffset keeps
 * currentX/currentY on the outer rim along the pointer's angle, and getSector derives the sector
 * from that point.
 */
package net.talbera.android.psdx.app;

import android.graphics.PointF;

public class ArcSwipeTouch extends KeyRepeater {

	public float centerX;
	public float centerY;
	public float baseRadius;
	public float currentX;
	public float currentY;
	public float maxRadius;
	public float minRadius;
	public int lastSector;

	public ArcSwipeTouch(TouchState controller, int mode, float centerX,
			float centerY, float baseRadius, float maxRadius, float minRadius,
			int repeatDelay) {
		super(controller, mode, repeatDelay);
		this.centerX = centerX;
		this.centerY = centerY;
		this.baseRadius = baseRadius;
		this.currentX = centerX;
		this.currentY = centerY;
		this.maxRadius = maxRadius;
		this.minRadius = minRadius;
		pointerId = -1;
		this.lastSector = -1;
	}

	/**
	 * Only the angle from the center is used, in 1280 steps per turn with the lookup tables scaled
	 * by 1000, so the result always lies at maxRadius.
	 */
	private void computeOffset(int longitude, int latitude) {
		int sectorAngle = GeometryMath.sectorAngle((int)centerX, (int)centerY,
				longitude, latitude, 1280);
		currentX = this.centerX + this.maxRadius * GeometryMath.cosineTable[sectorAngle] / 1000.0f;
		currentY = this.centerY + this.maxRadius * GeometryMath.sineTable[sectorAngle] / 1000.0f;		
	}

	public int getSegment() {
		if (pointerId != -1) {
		    return GeometryMath.sectorAngle((int)centerX, (int)centerY,
				(int)currentX, (int)currentY, 1280);
		} else {
			return -1;
		}
	}

	public boolean updateTouch(PointF[] points, boolean[] pressed) {
		boolean changed = false;
		if (pointerId == -1) {
			for (int a = 0; a < points.length; a++) {
				if (pressed[a]
						&& GeometryMath.squaredDistance((long) centerX, (long) centerY,
								(long) points[a].x, (long) points[a].y) <= maxRadius
								* maxRadius
						&& GeometryMath.squaredDistance((long) centerX, (long) centerY,
								(long) points[a].x, (long) points[a].y) >= minRadius
								* minRadius) {
					touchX = points[a].x;
					touchY = points[a].y;		
					computeOffset((int)points[a].x, (int)points[a].y);	
					pointerId = a;
					lastSector = getSector();
					changed = true;
					break;
				}
			}
		} else {
			// The raw point is stored only so computeOffset can read its angle; computeOffset then
			// replaces it with the rim position.
			if (pressed[pointerId]) {
				touchX = points[pointerId].x;
				touchY = points[pointerId].y;
                currentX = points[pointerId].x;
	            currentY = points[pointerId].y;	
				computeOffset((int)currentX, (int)currentY);
				int newSector = getSector();
				// Movement within one sector gives false.
				changed = (newSector != lastSector);
				switch (mode) {
				case 1:
				case 2:
					if (changed) {
						clearHeld();
					}
					break;
				}
				lastSector = newSector;
				return changed;
			} else {
                // Release recenters the point and drops the capture, and this call returns false.
                currentX = centerX;
                currentY = centerY;
				pointerId = -1;
			}
		}
		return changed;
	}

	/**
	 * Adding half a sector (80) centers each 160-step sector on its direction. For example, 1250
	 * gives 1330 % 1280 / 160 = 0, and 100 gives 180 / 160 = 1.
	 */
	public int getSector() {
		int segment = getSegment();
		if (segment >= 0) {
			segment += 80;
			segment %= 1280;
			segment /= 160;

		}
		return segment;
	}
}
