/*
 * Holds an anti-aliased monospace Paint for measuring text, and CanvasRenderer draws with that
 * Paint directly. The size is 24 until setTextSize changes it. The line height is the sum of the
 * ascent and descent magnitudes.
 */
package net.talbera.android.psdx.app;

import android.graphics.Paint;
import android.graphics.Typeface;

public class TextRenderer {
	private int color;
	public float textSize;
	public Paint paint;
	
	public TextRenderer(int color) {
		this.color = color;
		this.paint = new Paint();
		this.paint.setAntiAlias(true);
		this.paint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL));
		setTextSize(24);
	}
	
	public static TextRenderer create(int color) {
		return new TextRenderer(color);
	}
	
	public float getAscent() {
		// Paint reports the ascent as negative, so abs makes it a positive height.
		return Math.abs(paint.ascent());
	}
	
	public float measureWidth(String str) {
		return paint.measureText(str);
	}
	
	public float breakTextWidth(String str, int pos, int end, int w) {
		// Here end is a length, not an index, and pos + end must not exceed the string length. The
		// count of characters that fit in w is offset by pos: with pos 10, end 20 and 8 characters
		// fitting, the result is 18.
		return paint.breakText(str.subSequence(pos, pos + end), 0, end, 
				true, w, null) + pos;
	}
	
	public void setTextSize(float size) {
		this.textSize = size;
		this.paint.setTextSize(this.textSize);
	}
	
	public float getDescent() {
		return Math.abs(paint.descent());
	}
	
	public float getLineHeight() {
		return getAscent() + getDescent();
	}
}
