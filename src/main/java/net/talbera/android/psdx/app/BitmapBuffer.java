/*
 * Wraps one ARGB_8888 bitmap together with an alpha value that the CanvasRenderer drawBuffer
 * methods apply when drawing it. Once recycle runs, the bitmap reference is null, and getWidth and
 * getHeight need an unrecycled bitmap.
 */
package net.talbera.android.psdx.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class BitmapBuffer {
	private boolean dirty = false;
	/**
	 * Ranges from 0 to 255 and is passed to Color.argb as the alpha. The default of 255 draws
	 * fully opaque.
	 */
	private int alpha = 255;
	private Bitmap bitmap = null;
	
	public BitmapBuffer() {
		bitmap = null;
	}
	
	public BitmapBuffer(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	
	public static BitmapBuffer create(int width, int height) {
		BitmapBuffer buffer = new BitmapBuffer();	
		buffer.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		return buffer;
	}
	
	public int getAlpha() {
		return alpha;
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}
	
	public CanvasRenderer createGraphics() {
		// The renderer has scale 1 and no holder or bitmap, so its lock and post methods do
		// nothing.
		CanvasRenderer renderer = new CanvasRenderer(new Canvas(bitmap), null, null, 1, 1);
		return renderer;
	}
	
	public void recycle() {
		if(!isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
	}
	
	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}
	
	public boolean isRecycled() {
		return bitmap == null || bitmap.isRecycled();
	}	
	
	public int getWidth() {
		return bitmap.getWidth();
	}
	
	public int getHeight() {
		return bitmap.getHeight();
	}
}
