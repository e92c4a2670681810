/*
 * Owns an ARGB_8888 bitmap, its Canvas, a SurfaceHolder and scale factors, and hands them to new
 * CanvasRenderer instances. Bitmap and canvas stay null until reset runs, so reset must come
 * before createRenderer. A renderer built with a holder other than the last one seen rebuilds
 * CanvasRenderer's shared buffer.
 */
package net.talbera.android.psdx.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;

public class OffscreenBuffer {
	private int width;
	private int height;
	public float scaleX = 1;
	public float scaleY = 1;
	public static final int BLACK = CanvasRenderer.rgb(0, 0, 0);
	public static final int WHITE = CanvasRenderer.rgb(255, 255, 255);
	
	private Bitmap bitmap;
	private Canvas canvas;
	private SurfaceHolder holder;
	
	public OffscreenBuffer(SurfaceHolder holder, int width, int height, float scaleX, float scaleY) {
		this.holder = holder;
		this.width = width;
		this.height = height;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}
	
	public void recycle() {
		if(bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
	}
	
	public int getWidth() {
		return width;
	}
	
	public CanvasRenderer createRenderer() {
		// Each call builds a new renderer and its own TextRenderer.
		return new CanvasRenderer(canvas, holder, bitmap, scaleX, scaleY);
	}
	
	public int getHeight() {
		return height;
	}
	
	public void reset(
			SurfaceHolder holder, int width, int height,
			float scaleX, float scaleY) {
		this.holder = holder;
		this.width = width;
		this.height = height;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		// The old bitmap is recycled, so renderers created before this reset still refer to
		// recycled pixels and must be recreated.
		recycle();
		this.canvas = null;

		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Erasing with 0 starts the bitmap fully transparent.
		bitmap.eraseColor(0);
		canvas = new Canvas(bitmap);
	}
}
