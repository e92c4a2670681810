package net.talbera.android.psdx.app;

import android.graphics.PointF;

public class CircleHotspot extends KeyRepeater
{
    public float centerX;
    public float centerY;
    public float radius;

    public CircleHotspot(final TouchState controller, final int mode, final float x, final float y, final float radiusSize, final int tickStep) {
        super(controller, mode, tickStep);
        this.centerX = x;
        this.centerY = y;
        this.radius = radiusSize;
    }

    public void setCenter(final float x, final float y) {
        this.centerX = x;
        this.centerY = y;
    }

    /**
     * The first active contact inside the circle wins: its position is stored, and it claims
     * pointerId if unclaimed. Returns true only on a new claim. No contact inside resets
     * pointerId to -1. Coordinates are truncated to long before measuring.
     */
    public boolean hitTest(final PointF[] contacts, final boolean[] active) {
        boolean hit = false;
        for (int i = 0; i < contacts.length; ++i) {
            if (active[i]) {
                if (GeometryMath.squaredDistance((long)this.centerX, (long)this.centerY, (long)contacts[i].x, (long)contacts[i].y) <= this.radius * this.radius) {
                    this.touchX = contacts[i].x;
                    this.touchY = contacts[i].y;
                    if (this.pointerId == -1) {
                        this.pointerId = i;
                        hit = true;
                    }
                    return hit;
                }
                this.lastKey = -1;
            }
        }
        this.pointerId = -1;
        return hit;
    }
}
