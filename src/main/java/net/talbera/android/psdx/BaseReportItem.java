/*
 * Runs a blocking, modal dialog item in its own frame loop and reports whether the first choice
 * was taken. The first constructor builds a plain item (sliding false), and the second builds a
 * two-choice item (sliding true) with left and right values. run() saves and overrides the pad's
 * mode and flags, dims the screen once, and then loops until the timer stops or an exit condition
 * fires. Each pass reads input, updates selection, and redraws through MatchView's
 * drawSelectionItem or drawPlainItem. layout() fills the two hit rectangles that hitTestPrimary
 * and hitTestSecondary read, so it must run before either test.
 */
package net.talbera.android.psdx;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;

import net.talbera.android.psdx.app.BitmapBuffer;
import net.talbera.android.psdx.app.CanvasRenderer;
import net.talbera.android.psdx.app.FrameTimer;
import net.talbera.android.psdx.app.GameView;
import net.talbera.android.psdx.app.GeometryMath;
import net.talbera.android.psdx.app.MathUtils;
import net.talbera.android.psdx.app.SoundManager;
import net.talbera.android.psdx.app.VirtualPad;

public class BaseReportItem {
	public int savedMode;
	public int savedFlags;
	private float hitY;
	private float hitX;
	private float hitHeight;
	private float hitWidth;
	private float altX;
	private float altY;
	private float altWidth;
	private float altHeight;
	public String title;
	public String valueLeft;
	public String valueRight;
	public int posX;
	public int posY;
	public int sizeW;
	public int sizeH;
	public int selection;
	public boolean centered;
	public int scroll;
	public int step;
	private SoundManager listener;
	public boolean sliding;
	public BitmapBuffer sprite;
	public boolean buffered;
	public boolean autoAdvance;
	public String hintTitle;
	public String hintBody;
	public int spriteX;
	public int spriteY;
	public int spriteWidth;
	public int spriteHeight;

	public BaseReportItem(String title, int posX, int posY, int sizeW,
			int sizeH, boolean centered, boolean autoAdv, int step) {
		listener = null;
		hintTitle = null;
		hintBody = null;
		this.title = title;
		this.posX = posX;
		this.posY = posY;
		this.sizeW = sizeW;
		this.sizeH = sizeH;
		this.centered = centered;
		scroll = 0;
		this.step = step;
		sliding = false;
		buffered = false;
		autoAdvance = autoAdv;
		hintTitle = null;
		hintBody = null;
	}

	public BaseReportItem(String title, String valLeft, String valRight,
			int selection, int posX, int posY, int sizeW, int sizeH,
			boolean centered, int step) {
		listener = null;
		hintTitle = null;
		hintBody = null;
		this.title = title;
		valueLeft = valLeft;
		valueRight = valRight;
		this.posX = posX;
		this.posY = posY;
		this.sizeW = sizeW;
		this.sizeH = sizeH;
		this.selection = selection;
		this.centered = centered;
		scroll = 0;
		this.step = step;
		sliding = true;
		buffered = false;
		autoAdvance = true;
		hintTitle = null;
		hintBody = null;
	}

	/**
	 * Maps a logical x, taken relative to 120, outward from the centre of the scaled view width.
	 * Example: view width 480, widthScale 1, scaleX 2, x 150 gives 240 + 30*2 = 300.
	 */
	private int computeX(MatchView view, int x) {
		float width = view.getViewWidth() * view.widthScale;
		float scale = MatchView.surface.scaleX;
		return (int) (width / 2F + (x - 120) * scale);
	}

	private int computeY(MatchView view, int y) {
		float height = view.getViewHeight() * view.heightScale;
		float scale = MatchView.surface.scaleY;
		return (int) (height / 2F + (y - 120) * scale);
	}

	/**
	 * The primary rectangle is the left half of the item box and the secondary is the right half.
	 * Both are inset 10 scaled units from the sides and sit in a strip starting 27 units above the
	 * bottom. Example at scale 1 with width 200: hitX is finalX+10, hitWidth is 80 and altX is
	 * finalX+110.
	 */
	private void layout(MatchView view) {
		int finalX = computeX(view, posX);
		int finalY = computeY(view, posY);
		int width = (int) (sizeW * MatchView.surface.scaleX);
		int height = (int) (sizeH * MatchView.surface.scaleY);
		int buf_width = (int) (view.getViewWidth() * view.widthScale);
		CanvasRenderer graphics = MatchView.surface;
		// Centering ignores posX and places the box in the middle of the scaled buffer width.
		if (centered)
			finalX = (buf_width - width) / 2;
		float scaleX = graphics.scaleX;
		float scaleY = graphics.scaleY;
		hitX = finalX + 10F * scaleX;
		hitY = (finalY + height) - 27F * scaleY;
		hitWidth = width / 2 - 20F * scaleX;
		hitHeight = graphics.textRenderer.getLineHeight() + 20F * scaleY;
		altX = (finalX + width / 2) + 10F * scaleX;
		altY = hitY;
		altWidth = hitWidth;
		altHeight = hitHeight;
	}

	public String getTitle() {
		return title;
	}

	public void onTick() {
	}

	/**
	 * With no listener set, the action is dropped silently.
	 */
	public void notifyListener(int action) {
		if (listener != null)
			listener.playSound(action);
	}

	public void draw(Canvas out) {
	}

	public void setListener(SoundManager listener) {
		this.listener = listener;
	}

	/**
	 * Restores the header captured at the start of run(), and only when both parts were captured.
	 */
	public void drawHint(MatchView context) {
		if (hintTitle != null && hintBody != null)
			context.setHeader(hintTitle, hintBody);
	}

	/**
	 * Treats the touch as a 1x1 box and checks it against the rectangle computed by layout().
	 */
	public boolean hitTestPrimary(VirtualPad input) {
		return GeometryMath.rectsOverlap(input.getTouchX(), input
				.getTouchY(), 1.0F, 1.0F, hitX, hitY, hitWidth,
				hitHeight);
	}

	public boolean hitTestSecondary(VirtualPad input) {
		return GeometryMath.rectsOverlap(input.getTouchX(), input
				.getTouchY(), 1.0F, 1.0F, altX, altY, altWidth, altHeight);
	}

	public boolean run(MatchView matchView, GameView game, VirtualPad input,
			FrameTimer timer) {
		// Keeps the header shown before the dialog, so drawHint can put it back.
		hintTitle = MatchView.headerTitle;
		hintBody = MatchView.headerSubtitle;
		if (sliding)
			matchView.setHeader(MatchView.iconBlue, MatchView.iconGray);
		else
			matchView.setHeader(MatchView.iconRed, MatchView.iconGray);
		BitmapBuffer backup = null;
		// Copies the sprite region into a fresh buffer, cleared to transparent first, which the
		// draw calls receive as a snapshot; it is recycled after the loop.
		if (buffered) {
			backup = BitmapBuffer.create(spriteWidth, spriteHeight);
			CanvasRenderer graphics = backup.createGraphics();
			graphics.canvas.drawColor(0, PorterDuff.Mode.CLEAR);
			graphics.drawBuffer(sprite, 0, 0, spriteX, spriteY, spriteWidth,
					spriteHeight);
		}
		int text_line_height = (int) MatchView.textRenderer.getLineHeight()
				+ 3;
		boolean isRunning = true;
		if (sliding)
			layout(matchView);
		// Pad flags and mode are saved here and restored after the loop, so the dialog's mode 1
		// and flags 32 do not leak to the caller.
		savedFlags = input.getPressedFlags();
		savedMode = input.getMode();
		input.setMode(1);
		input.setPressedFlags(32);
		input.clearComboLatch();
		// dim the background behind the dialog
		Canvas canvas = MatchView.surface.canvas;
		// Points the surface at the active renderer's canvas just long enough to paint
		// half-transparent black over the whole buffer, then swaps the original canvas back.
		MatchView.surface.canvas = CanvasRenderer.activeRenderer.canvas;
		CanvasRenderer graphics = MatchView.surface;
		if (MatchView.surface.canvas != null) {
			int buffer_color = Color.argb(128, 0, 0, 0);
			graphics.setColor(buffer_color);
			graphics.fillRect(0, 0, CanvasRenderer.buffer.getWidth(),
					CanvasRenderer.buffer.getHeight());
		}
		MatchView.surface.canvas = canvas;
		for (timer.markTime(); isRunning && timer.shouldContinue();) {
			boolean tapPressed = false;
			int tapDirection = -1;
			int state = input.collectState();
			switch (state) {
			// In the two-choice mode, selection changes only when one of the two halves is hit. In
			// the plain mode, any state equal to Integer.MIN_VALUE sets tapPressed.
			case Integer.MIN_VALUE:
				if (sliding) {
					if (hitTestPrimary(input)) {
						selection = 0;
						tapPressed = true;
					} else if (hitTestSecondary(input)) {
						selection = 1;
						tapPressed = true;
					}
				} else
					tapPressed = true;
				break;

			// Sets only tapDirection, which is passed to the draw call; this case never ends the
			// loop.
			case 1073741824:
				if (sliding) {
					if (hitTestPrimary(input)) {
						selection = 0;
						tapDirection = 0;
					} else if (hitTestSecondary(input)) {
						selection = 1;
						tapDirection = 1;
					}
				} else
					tapDirection = -1;
				break;
			}
			if (!sliding) {
				if (game.inputHandler.isBackPressed()) {
					game.inputHandler.setBackPressed(false);
					notifyListener(0);
					isRunning = false;
				}
			} else {
				// Back in the two-choice mode forces selection 1, so run() returns false.
				if (game.inputHandler.isBackPressed()) {
					game.inputHandler.setBackPressed(false);
					selection = 1;
					notifyListener(2);
					isRunning = false;
				}
				// State bits 2048 and 1024 select the second or first choice and restart scroll at
				// 0.
				if ((state & 2048) != 0) {
					scroll = 0;
					selection = 1;
					notifyListener(0);
				}
				if ((state & 1024) != 0) {
					scroll = 0;
					selection = 0;
					notifyListener(0);
				}
			}
			// With autoAdvance false, a tap never exits; only back, or the timer, ends the loop.
			if (autoAdvance && tapPressed) {
				if (selection == 0)
					notifyListener(0);
				else
					notifyListener(2);
				isRunning = false;
			}
			// Input is cleared every frame, so each state is handled once.
			input.resetAll();
			onTick();
			matchView.flushSurface();
			if (sliding)
				matchView.drawSelectionItem(MatchView.surface, backup,
						getTitle(), valueLeft, valueRight, selection,
						computeX(matchView, posX), computeY(matchView, posY),
						(int) (sizeW * MatchView.surface.scaleX),
						(int) (sizeH * MatchView.surface.scaleY),
						text_line_height, scroll, centered,
						(int) (matchView.getViewWidth() * matchView.widthScale),
						tapDirection);
			else
				matchView.drawPlainItem(MatchView.surface, backup,
						getTitle(), computeX(matchView, posX),
						computeY(matchView, posY),
						(int) (sizeW * MatchView.surface.scaleX),
						(int) (sizeH * MatchView.surface.scaleY),
						text_line_height, scroll, centered, !buffered,
						(int) (matchView.getViewWidth() * matchView.widthScale));
			// Frame order: the item is drawn to the buffer, the buffer is copied to the locked
			// canvas, and then the pad and the subclass draw() paint on top.
			MatchView.surface.drawBufferToLocked();
			input.draw(MatchView.surface.lockedCanvas);
			draw(MatchView.surface.lockedCanvas);
			matchView.setFading(true);
			// scroll advances by the same step passed to MathUtils.sleep; a negative step is
			// clamped at 0.
			MathUtils.sleep(step);
			scroll += step;
			if (scroll < 0)
				scroll = 0;
		}

		if (backup != null)
			backup.recycle();
		// A plain item always counts as the first choice, so its result depends only on the timer.
		if (!sliding)
			selection = 0;
		input.setPressedFlags(savedFlags);
		input.setMode(savedMode);
		// Returns true only when the timer is still running and selection is 0.
		if (!timer.shouldContinue())
			return false;
		if (selection != 0)
			return false;
		else
			return true;
	}
}
