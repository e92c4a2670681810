/*
 * Draws lines, rectangles, text and bitmaps onto a Canvas using static Paint, Rect and Matrix
 * scratch objects, so each drawing call overwrites the state left by the one before. A static
 * off-screen BitmapBuffer, with a renderer and a Canvas drawing into it, is shared by all
 * instances. It is built at the canvas size times the scale when the first renderer is
 * constructed, and rebuilt whenever a different SurfaceHolder arrives. A frame is shown in three
 * steps: lockCanvas takes the surface canvas, drawBitmapToLocked or drawBufferToLocked blanks it
 * and copies pixels in, and unlockAndPost posts it.
 */
package net.talbera.android.psdx.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;

public class CanvasRenderer {
	public static BitmapBuffer buffer;
	public static CanvasRenderer activeRenderer;
	public static Canvas bufferCanvas;
	public Canvas canvas;
	public Canvas lockedCanvas;
	
	private Bitmap bitmap;
	/**
	 * Holds the last non-null holder given to any constructor, and every instance locks and posts
	 * through it.
	 */
	private static SurfaceHolder holder;

	private static Rect srcRect = new Rect();
	private static Rect dstRect = new Rect();
	private static Paint paint = new Paint();
	private static Matrix matrix = new Matrix();
	private static float[] matrixValues = new float[9];
	
	public static final int BLACK = Color.rgb(0, 0, 0);
	public static final int WHITE = Color.rgb(255, 255, 255);
	public static final int GRAY = Color.rgb(128, 128, 128);
	
	/**
	 * Used by drawLine, drawText, fillRect and strokeRect. It stays 0, fully transparent, until
	 * setColor is called.
	 */
	private int color;
	public float scaleX;
	public float scaleY;
	public TextRenderer textRenderer;
	public Paint textPaint;
	
	public CanvasRenderer(
			Canvas canvas, SurfaceHolder holder, Bitmap bitmap, 
			float scaleX, float scaleY) {
		this.canvas = canvas;
		this.lockedCanvas = null;
		this.bitmap = bitmap;
		
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		
		// A null holder keeps the existing buffer. createBuffer assigns the static buffer before
		// createGraphics builds its own renderer, so that nested constructor finds a buffer and a
		// null holder and does not recurse.
		if(CanvasRenderer.buffer == null || (holder != null && holder != CanvasRenderer.holder)) {
			createBuffer();
		}
		
		if(holder != null) {
			CanvasRenderer.holder = holder;
		}
		
		textRenderer = TextRenderer.create(0x72000000);
		// The text size scales with scaleX, so a scaleX of 2 gives 24.
		textRenderer.setTextSize(12 * this.scaleX);
		textPaint = textRenderer.paint;
	}
	
	public static int rgb(int red, int green, int blue) {
		return Color.rgb(red, green, blue);
	}
	
	/**
	 * Color.argb takes alpha first, so the arguments are reordered here.
	 */
	public static int argb(int red, int green, int blue, int alpha) {
		return Color.argb(alpha, red, green, blue);
	}
	
	public static void drawBitmap(Canvas canvas, Bitmap bitmap, int x, int y) {
		drawBitmapRect(canvas, bitmap, x, y, bitmap.getWidth(), bitmap.getHeight(), 
				0, 0, bitmap.getWidth(), bitmap.getHeight());
	}
	
	public static void drawRotatedBitmap(Canvas canvas, Bitmap bitmap, int x, int y, int angle, int alpha) {
		paint.setColor(Color.argb(alpha, 255, 255, 255));
		// The angle is converted to degrees as angle*90/320, so 320 gives 90 degrees and 1280 a
		// full turn. The bitmap rotates about its own centre.
		matrix.setRotate(((float) angle * 90) / 320, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		matrix.getValues(matrixValues);
		// Replaces the pivot translation. With m[1] = -sin and m[3] = sin, angle 0 places the
		// top-left at (x, y), while 90 degrees gives tx = x + w/2 and ty = y - w/2. Both offsets
		// use the width.
		matrixValues[2] = (float) x - ((float) bitmap.getWidth() * matrixValues[1]) / 2;
		matrixValues[5] = (float) y - ((float) bitmap.getWidth() * matrixValues[3]) / 2;
		matrix.setValues(matrixValues);
		canvas.drawBitmap(bitmap, matrix, paint);
	}
	
	public static void drawBitmapScaled(Canvas canvas, Bitmap bitmap, int x, int y, int x2, int y2, int width, int height, int alpha) {
		// The source and destination rectangles share width and height, so pixels are copied 1:1
		// with no scaling.
		drawBitmapRectAlpha(canvas, bitmap, x, y, width, height, x2, y2, width, height, alpha);
	}
	
	public static void drawBitmapRect(Canvas canvas, Bitmap bitmap, int x, int y, int width, int height,
			int x2, int y2, int width2, int height2) {
		srcRect.left = x2; srcRect.top = y2; 
		srcRect.right = x2 + width2; srcRect.bottom = y2 + height2;
		dstRect.left = x; dstRect.top = y; 
		dstRect.right = x + width; dstRect.bottom = y + height;
		// Right and bottom edges are exclusive. A null paint draws at full opacity.
		canvas.drawBitmap(bitmap, srcRect, dstRect, null);
	}
	
	public static void drawBitmapRectAlpha(Canvas canvas, Bitmap bitmap, int x, int y, int width, int height,
			int x2, int y2, int width2, int height2, int alpha) {
		srcRect.left = x2; srcRect.top = y2; 
		srcRect.right = x2 + width2; srcRect.bottom = y2 + height2;
		dstRect.left = x; dstRect.top = y; 
		dstRect.right = x + width; dstRect.bottom = y + height;
		paint.setColor(Color.argb(alpha, 255, 255, 255));
		// Because the paint is static, anti-aliasing stays on for every later drawing call that
		// uses it.
		paint.setAntiAlias(true);
		canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
	}
	
	public static void drawBuffer(Canvas canvas, BitmapBuffer buffer, int x, int y, int width, int height,
			int x2, int y2, int width2, int height2) {
		drawBitmapRectAlpha(canvas, buffer.getBitmap(), x, y, width, height, x2, y2, width2, height2, 
				buffer.getAlpha());
	}
	
	public TextRenderer getTextRenderer() {
		return textRenderer;
	}
	
	public void createBuffer() {
		releaseBuffer();
		// The canvas must be non-null. A 480x320 canvas at scale 2 gives a 960x640 buffer.
		CanvasRenderer.buffer = BitmapBuffer.create((int)(canvas.getWidth() * scaleX), 
				(int)(canvas.getHeight() * scaleY));
		CanvasRenderer.activeRenderer = CanvasRenderer.buffer.createGraphics();
		CanvasRenderer.bufferCanvas = new Canvas(CanvasRenderer.buffer.getBitmap());
	}
	
	public void setColor(int color) {
		this.color = color;
	}
	
	public void drawLine(int startX, int startY, int stopX, int stopY) {
		paint.setColor(color);
		canvas.drawLine(startX, startY, stopX, stopY, paint);
	}
	
	public void drawText(String text, int x, int y) {
		textPaint.setColor(color);
		canvas.drawText(text, x, y, textPaint);
	}
	
	public void drawBuffer(BitmapBuffer buffer, int x, int y) {
		drawBitmapRectAlpha(canvas, buffer.getBitmap(), 
				x, y, buffer.getWidth(), buffer.getHeight(),
				0, 0, buffer.getWidth(), buffer.getHeight(),
				buffer.getAlpha());
	}
	
	public void drawBuffer(BitmapBuffer buffer, int x, int y, int angle) {
		// angle uses the units of drawRotatedBitmap.
		drawRotatedBitmap(canvas, buffer.getBitmap(), x, y, angle, buffer.getAlpha());
	}
	
	public void drawBuffer(BitmapBuffer buffer, int x, int y, int x2, int y2, int width, int height) {
		drawBitmapScaled(canvas, buffer.getBitmap(), 
				x, y, x2, y2, width, height, buffer.getAlpha());
	}
	
	public void drawBuffer(BitmapBuffer buffer, int x, int y, int width, int height,
			int x2, int y2, int width2, int height2) {
		drawBitmapRectAlpha(canvas, buffer.getBitmap(), x, y, width, height, x2, y2, width2, height2, 
				buffer.getAlpha());
	}
	
	public void unlockAndPost(boolean refresh) {
		// Only renderers built with a bitmap post. Clearing lockedCanvas makes a second call do
		// nothing.
		if(bitmap != null && lockedCanvas != null) {			
			holder.unlockCanvasAndPost(lockedCanvas);
			lockedCanvas = null;
		}
	}
	
	public void releaseBuffer() {
		if(CanvasRenderer.buffer != null && !CanvasRenderer.buffer.isRecycled()) {
			CanvasRenderer.buffer.recycle();
			CanvasRenderer.buffer = null;
		}
	}
	
	public void fillRect(int x, int y, int width, int height) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		canvas.drawRect(x, y, x + width, y + height, paint);
	}
	
	public void lockCanvas() {
		if(bitmap != null) {			
			if(lockedCanvas != null) {
				// A canvas still locked is posted first, so the holder is never locked twice.
				// lockCanvas returns null while the surface is not ready, and the drawing methods
				// that target lockedCanvas then skip.
				holder.unlockCanvasAndPost(lockedCanvas);
			}
			lockedCanvas = holder.lockCanvas();
		}
	}
	
	public void strokeRect(int x, int y, int width, int height) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(color);
		canvas.drawRect(x, y, x + width, y + height, paint);
	}
	
	/**
	 * Copies this renderer's bitmap, scaled by scaleX and scaleY, to the origin of the shared
	 * buffer's renderer canvas. The bitmap must be non-null.
	 */
	public void drawBufferToTarget() {
		if(CanvasRenderer.activeRenderer != null) {
			drawBitmapRect(CanvasRenderer.activeRenderer.canvas, bitmap, 0, 0, 
					(int)(bitmap.getWidth() * scaleX), (int)(bitmap.getHeight() * scaleY), 
					0, 0, 
					bitmap.getWidth(), bitmap.getHeight());
		}
	}
	
	public void drawBitmapToLocked() {
		if(lockedCanvas != null) {			
			paint.setStyle(Paint.Style.FILL);
			// The black fill covers every area the scaled bitmap does not reach, so earlier frame
			// content does not show through.
			paint.setColor(BLACK);
			lockedCanvas.drawRect(0, 0, lockedCanvas.getWidth(), lockedCanvas.getHeight(), paint);
			drawBitmapRect(lockedCanvas, bitmap, 0, 0, 
					(int)(bitmap.getWidth() * scaleX), (int)(bitmap.getHeight() * scaleY), 
					0, 0, 
					bitmap.getWidth(), bitmap.getHeight());
		}
	}
	
	public void drawBufferToLocked() {
		if(lockedCanvas != null) {			
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(BLACK);
			lockedCanvas.drawRect(0, 0, lockedCanvas.getWidth(), lockedCanvas.getHeight(), paint);
			// The shared buffer is drawn unscaled at the origin and must exist.
			drawBitmap(lockedCanvas, buffer.getBitmap(), 0, 0);
		}
	}
}
