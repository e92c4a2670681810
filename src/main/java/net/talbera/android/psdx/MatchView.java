package net.talbera.android.psdx;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;

import net.talbera.android.psdx.app.AssetLoader;
import net.talbera.android.psdx.app.BitmapBuffer;
import net.talbera.android.psdx.app.CanvasRenderer;
import net.talbera.android.psdx.app.GameView;
import net.talbera.android.psdx.app.MathUtils;
import net.talbera.android.psdx.app.OffscreenBuffer;
import net.talbera.android.psdx.app.SelectionList;
import net.talbera.android.psdx.app.TextRenderer;

/**
 * The one drawing class. Every screen is drawn into the shared off-screen frame
 * (CanvasRenderer.buffer) in screen pixels; layout works in a logical screen 240 units wide,
 * scaled by widthScale. Text in plain ASCII uses the bitmap font IMG13 (8x11 cells, 7 apart);
 * other text uses the system font.
 */
public class MatchView {
	public static CanvasRenderer surface;
	public static TextRenderer textRenderer;
	public static String headerTitle, headerSubtitle;
	/** Header guides shown while an in-game dialog runs. */
	public static final String iconBlue = "<> SELECT", iconRed = "TAP: OK", iconGray = "BACK: CLOSE";

	public static final int VIEW_WIDTH = 240;
	public float widthScale, heightScale;
	public OffscreenBuffer offscreen;
	public BitmapBuffer font;
	/** Set by a dialog; the next screen fades in from it. */
	public boolean fading;
	public int shownCard = -1, cardTime;
	private GameView view;
	private int viewHeight;
	private Paint paint = new Paint();
	private Rect src = new Rect(), dst = new Rect();

	public MatchView(GameView view) {
		this.view = view;
		widthScale = view.screenWidth / VIEW_WIDTH;
		heightScale = widthScale;
		viewHeight = (int) (view.screenHeight / heightScale);
		offscreen = new OffscreenBuffer(view.holder, VIEW_WIDTH, viewHeight, widthScale, heightScale);
		offscreen.reset(view.holder, VIEW_WIDTH, viewHeight, widthScale, heightScale);
		surface = offscreen.createRenderer();
		textRenderer = surface.textRenderer;
		font = new BitmapBuffer(AssetLoader.loadBitmap(view.context, "IMG", 13));
	}

	public int getViewWidth() {
		return VIEW_WIDTH;
	}

	public int getViewHeight() {
		return viewHeight;
	}

	/** The frame's graphics: the shared buffer, in screen pixels. */
	public CanvasRenderer g() {
		return CanvasRenderer.activeRenderer;
	}

	public int scale(float units) {
		return (int) (units * widthScale);
	}

	public void setHeader(String title, String subtitle) {
		headerTitle = title;
		headerSubtitle = subtitle;
	}

	/** Shows a card on the HUD: 0 yellow, 1 second yellow (red), 2 straight red. */
	public void showCard(int card) {
		shownCard = card;
		cardTime = 2000;
	}

	/** Redraws the match frame at once, after the view has jumped. */
	public void refresh() {
	}

	public void setFading(boolean fading) {
		this.fading = fading;
	}

	/** Posts the previous frame and locks the surface for the next one. */
	public void flushSurface() {
		surface.lockCanvas();
	}

	/** Clears the frame and draws the header line. */
	public void clear(int color) {
		CanvasRenderer g = g();
		g.setColor(color);
		g.fillRect(0, 0, CanvasRenderer.buffer.getWidth(), CanvasRenderer.buffer.getHeight());
		if (headerTitle != null && headerSubtitle != null) {
			g.setColor(Color.argb(160, 0, 0, 0));
			g.fillRect(0, 0, CanvasRenderer.buffer.getWidth(), scale(14));
			drawText(headerTitle, scale(4), scale(2), Color.WHITE);
			drawText(headerSubtitle, scale(VIEW_WIDTH - 4) - textWidth(headerSubtitle), scale(2), Color.LTGRAY);
		}
	}

	/** After a dialog, darkens the new frame once and lets it clear. */
	public void fadeIn() {
		if (fading) {
			g().setColor(Color.argb(96, 0, 0, 0));
			g().fillRect(0, 0, CanvasRenderer.buffer.getWidth(), CanvasRenderer.buffer.getHeight());
			fading = false;
		}
	}

	public int textWidth(String text) {
		if (font != null && MathUtils.isPlainAscii(text))
			return (int) ((text.length() * 7 + 1) * widthScale);
		return (int) textRenderer.measureWidth(text);
	}

	public int lineHeight() {
		return scale(11);
	}

	/** Draws text with its top-left corner at (x, y), in screen pixels. */
	public void drawText(String text, int x, int y, int color) {
		CanvasRenderer g = g();
		if (font != null && MathUtils.isPlainAscii(text)) {
			paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
			for (int i = 0; i < text.length(); i++) {
				int c = text.charAt(i) - 32;
				if (c < 0 || c >= 96)
					continue;
				src.set(c % 16 * 8, c / 16 * 11, c % 16 * 8 + 8, c / 16 * 11 + 11);
				dst.set(x + scale(i * 7), y, x + scale(i * 7 + 8), y + scale(11));
				g.canvas.drawBitmap(font.getBitmap(), src, dst, paint);
			}
		} else {
			g.setColor(color);
			g.drawText(text, x, (int) (y + textRenderer.getAscent()));
		}
	}

	/** Draws text centred on x. */
	public void drawCentered(String text, int x, int y, int color) {
		drawText(text, x - textWidth(text) / 2, y, color);
	}

	/** Draws lines split at '\n' centred in the box, wrapping long lines at spaces. */
	public void drawTextBox(String text, int x, int y, int w, int color) {
		int lineY = y;
		for (String line : text.split("\n")) {
			while (textWidth(line) > w && line.indexOf(' ') > 0) {
				int cut = line.lastIndexOf(' ');
				while (cut > 0 && textWidth(line.substring(0, cut)) > w)
					cut = line.lastIndexOf(' ', cut - 1);
				if (cut <= 0)
					break;
				drawCentered(line.substring(0, cut), x + w / 2, lineY, color);
				lineY += lineHeight() + scale(3);
				line = line.substring(cut + 1);
			}
			drawCentered(line, x + w / 2, lineY, color);
			lineY += lineHeight() + scale(3);
		}
	}

	/** A framed box: dark fill with a light border. */
	public void drawBox(int x, int y, int w, int h) {
		CanvasRenderer g = g();
		g.setColor(Color.argb(224, 16, 24, 48));
		g.fillRect(x, y, w, h);
		g.setColor(Color.WHITE);
		g.strokeRect(x, y, w, h);
	}

	/**
	 * Lays out and draws a menu centred on the screen below the title, with the selected row
	 * highlighted and, where the row has choices, its current choice on the right.
	 */
	public void drawMenu(SelectionList list, String title, int top) {
		int screenWidth = CanvasRenderer.buffer.getWidth();
		if (title != null)
			drawCentered(title, screenWidth / 2, scale(top), Color.YELLOW);
		list.layout(surface, 0, scale(top + 16), 16, font, 8, 11, false, true, false, true, screenWidth);
		drawBox((int) list.originX, (int) list.originY, (int) list.width, (int) list.height);
		for (int i = 0; i < list.getRowCount(); i++) {
			int y = (int) (list.originY + scale(10 + 16 * i));
			if (i == list.selectedRow) {
				g().setColor(Color.rgb(48, 96, 200));
				g().fillRect((int) list.originX + scale(4), y, (int) list.width - scale(8), scale(16));
			}
			drawText(list.getItem(i), (int) list.textX, y + scale(3), Color.WHITE);
			String value = list.getSelectedSubItemAt(i);
			if (value != null)
				drawText(value, (int) (list.originX + list.width) - scale(10) - textWidth(value), y + scale(3), Color.rgb(255, 224, 96));
		}
	}

	/** A two-choice dialog item (BaseReportItem with left and right values). */
	public void drawSelectionItem(CanvasRenderer g, BitmapBuffer background, String title, String left, String right,
			int selection, int x, int y, int w, int h, int lineHeight, int scroll, boolean centered, int viewWidth,
			int tapDirection) {
		if (centered)
			x = (viewWidth - w) / 2;
		if (background != null)
			g().drawBuffer(background, x, y, w, h, 0, 0, background.getWidth(), background.getHeight());
		drawBox(x, y, w, h);
		if (title != null)
			drawTextBox(title, x + scale(6), y + scale(8), w - scale(12), Color.WHITE);
		int choiceY = y + h - scale(27);
		int half = w / 2;
		for (int i = 0; i < 2; i++) {
			int cx = x + i * half + scale(10);
			int cw = half - scale(20);
			g().setColor(i == selection ? (tapDirection == i ? Color.rgb(96, 160, 255) : Color.rgb(48, 96, 200))
					: Color.rgb(64, 64, 64));
			g().fillRect(cx, choiceY, cw, lineHeight + scale(8));
			String label = i == 0 ? left : right;
			if (label != null)
				drawCentered(label, cx + cw / 2, choiceY + scale(4), Color.WHITE);
		}
	}

	/** A plain message item; a blinking marker at the bottom asks for a tap. */
	public void drawPlainItem(CanvasRenderer g, BitmapBuffer background, String title, int x, int y, int w, int h,
			int lineHeight, int scroll, boolean centered, boolean flag, int viewWidth) {
		if (centered)
			x = (viewWidth - w) / 2;
		if (background != null && !flag)
			g().drawBuffer(background, x, y, w, h, 0, 0, background.getWidth(), background.getHeight());
		drawBox(x, y, w, h);
		if (title != null)
			drawTextBox(title, x + scale(6), y + scale(8), w - scale(12), Color.WHITE);
		if (scroll / 400 % 2 == 0)
			drawCentered("v", x + w / 2, y + h - lineHeight - scale(4), Color.YELLOW);
	}
}
