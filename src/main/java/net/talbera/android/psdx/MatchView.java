/*
 * Draws every screen of the game into one shared off-screen frame: menus and dialogs, the match
 * with its pitch, sprites and HUD, the result and the help page. The constructor sizes a logical
 * view 240 units wide, builds the buffer, publishes its renderer in the static surface and
 * textRenderer, and loads the bitmap font. Every drawing call then reaches the frame through g().
 * startMatch must run before drawMatch or refresh, because it stores the match and builds the
 * pitch and kit sheets they draw from. Positions come in three kinds: logical units that scale
 * turns into pixels, screen pixels, and map units (a thousand per map pixel) that sx and sy turn
 * into pixels.
 */
package net.talbera.android.psdx;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;

import net.talbera.android.psdx.app.AssetLoader;
import net.talbera.android.psdx.app.BitmapBuffer;
import net.talbera.android.psdx.app.CanvasRenderer;
import net.talbera.android.psdx.app.GameView;
import net.talbera.android.psdx.app.GeometryMath;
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
	/**
	 * Static and set by the constructor, so the most recently built MatchView owns the frame these
	 * point to.
	 */
	public static CanvasRenderer surface;
	public static TextRenderer textRenderer;
	/**
	 * clear draws these on every screen while both are non-null; if either is null, no header bar
	 * is drawn.
	 */
	public static String headerTitle, headerSubtitle;
	/** Header guides shown while an in-game dialog runs. */
	public static final String iconBlue = "<> SELECT", iconRed = "TAP: OK", iconGray = "BACK: CLOSE";

	public static final int VIEW_WIDTH = 240;
	/**
	 * Always equal, so a logical unit is square on screen.
	 */
	public float widthScale, heightScale;
	public OffscreenBuffer offscreen;
	public BitmapBuffer font;
	/** Set by a dialog; the next screen fades in from it. */
	public boolean fading;
	/**
	 * shownCard indexes cardNames, and -1 shows nothing; showCard sets cardTime to 2000, and
	 * drawHud draws the card only while cardTime is above zero.
	 */
	public int shownCard = -1, cardTime;
	private GameView view;
	/**
	 * Screen height in logical units.
	 */
	private int viewHeight;
	private Paint paint = new Paint();
	/**
	 * Reused for every bitmap copy, so nothing is allocated per glyph or sprite; each draw sets
	 * both rectangles before using them.
	 */
	private Rect src = new Rect(), dst = new Rect();
	/**
	 * The list drawMenu last scrolled and its first visible row; when a different list arrives,
	 * scrolling starts again at row 0.
	 */
	private SelectionList scrollList;
	private int scrollFirst;

	public MatchView(GameView view) {
		this.view = view;
		// Example: a 720x1280 screen gives widthScale 3 and viewHeight 1280 / 3, which truncates
		// to 426 units.
		widthScale = view.screenWidth / VIEW_WIDTH;
		heightScale = widthScale;
		viewHeight = (int) (view.screenHeight / heightScale);
		offscreen = new OffscreenBuffer(view.holder, VIEW_WIDTH, viewHeight, widthScale, heightScale);
		offscreen.reset(view.holder, VIEW_WIDTH, viewHeight, widthScale, heightScale);
		surface = offscreen.createRenderer();
		textRenderer = surface.textRenderer;
		// Until this runs, font is null, and textWidth and drawText fall back to the system font.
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
		// Returns whatever renderer is active at the time of the call, which need not be surface.
		return CanvasRenderer.activeRenderer;
	}

	public int scale(float units) {
		// Truncates toward zero: scale(14) is 42 pixels at widthScale 3 and 31 at widthScale 2.25.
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
		// match stays null until startMatch runs, so a refresh before then draws nothing.
		if (match != null)
			drawMatch(match);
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
		// The bar is 14 units tall; the title sits at the left and the subtitle is right-aligned 4
		// units from the right edge, both 2 units down.
		if (headerTitle != null && headerSubtitle != null) {
			g.setColor(Color.argb(160, 0, 0, 0));
			g.fillRect(0, 0, CanvasRenderer.buffer.getWidth(), scale(14));
			drawText(headerTitle, scale(4), scale(2), Color.WHITE);
			drawText(headerSubtitle, scale(VIEW_WIDTH - 4) - textWidth(headerSubtitle), scale(2), Color.LTGRAY);
		}
	}

	/** After a dialog, darkens the new frame once and lets it clear. */
	public void fadeIn() {
		// The flag is cleared after one pass, so only the first frame after a dialog is dimmed.
		if (fading) {
			g().setColor(Color.argb(96, 0, 0, 0));
			g().fillRect(0, 0, CanvasRenderer.buffer.getWidth(), CanvasRenderer.buffer.getHeight());
			fading = false;
		}
	}

	public int textWidth(String text) {
		// Glyphs are 7 units apart, plus one unit for the last glyph's edge: "GOAL!" is 5 * 7 + 1
		// = 36 units, or 108 pixels at widthScale 3. Other text is measured in pixels by the
		// system font.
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
			// MULTIPLY tints each glyph by multiplying its pixels with color.
			paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
			for (int i = 0; i < text.length(); i++) {
				// The sheet holds codes 32 to 127, 16 to a row. For example, 'A' (65) is index 33,
				// in column 1 and row 2, so its cell runs from (8, 22) to (16, 33). A character
				// outside that range is skipped but still takes its 7-unit slot, because positions
				// come from i.
				int c = text.charAt(i) - 32;
				if (c < 0 || c >= 96)
					continue;
				src.set(c % 16 * 8, c / 16 * 11, c % 16 * 8 + 8, c / 16 * 11 + 11);
				dst.set(x + scale(i * 7), y, x + scale(i * 7 + 8), y + scale(11));
				g.canvas.drawBitmap(font.getBitmap(), src, dst, paint);
			}
		} else {
			textRenderer.paint.setColor(color);
			// Canvas.drawText places the baseline at its y, so the ascent from textRenderer is
			// added to treat y as the top edge.
			g.canvas.drawText(text, x, y + textRenderer.getAscent(), textRenderer.paint);
		}
	}

	/** Draws text centred on x. */
	public void drawCentered(String text, int x, int y, int color) {
		drawText(text, x - textWidth(text) / 2, y, color);
	}

	/** Draws lines split at '\n' centred in the box, wrapping long lines at spaces. */
	public void drawTextBox(String text, int x, int y, int w, int color) {
		int lineY = y;
		// Each '\n' starts a new line, and every drawn line moves down by lineHeight plus 3 units,
		// 14 units in all.
		for (String line : text.split("\n")) {
			// While a line is too wide and has a space after its first character, the longest
			// prefix that ends at a space and fits in w is drawn, and the rest carries on.
			while (textWidth(line) > w && line.indexOf(' ') > 0) {
				int cut = line.lastIndexOf(' ');
				while (cut > 0 && textWidth(line.substring(0, cut)) > w)
					cut = line.lastIndexOf(' ', cut - 1);
				// No space leaves a prefix that fits, so the remainder is drawn whole and may
				// overflow w.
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
		// A list taller than the screen scrolls just enough to keep the selected row in view.
		int visible = Math.min(list.getRowCount(), (viewHeight - top - 40) / 16);
		if (list != scrollList) {
			scrollList = list;
			scrollFirst = 0;
		}
		// Scrolls by the least amount: a row above the window becomes the first, and a row below
		// becomes the last. Example: with visible 20, scrollFirst 0 and selectedRow 25,
		// scrollFirst becomes 6, showing rows 6 to 25.
		if (list.selectedRow < scrollFirst)
			scrollFirst = list.selectedRow;
		else if (list.selectedRow >= scrollFirst + visible)
			scrollFirst = list.selectedRow - visible + 1;
		// The origin moves up 16 units for each hidden row, so row scrollFirst lands at the top of
		// the box; layout sets the originX, originY, width and textX read below.
		list.layout(surface, 0, scale(top + 16 - 16 * scrollFirst), 16, font, 8, 11, false, true, false, true, screenWidth);
		int boxTop = scale(top + 16);
		// The box always starts at top + 16, whatever the scroll, and covers the visible rows plus
		// 20 units of padding.
		drawBox((int) list.originX, boxTop, (int) list.width, scale(20 + 16 * visible));
		for (int i = scrollFirst; i < scrollFirst + visible; i++) {
			int y = (int) (list.originY + scale(10 + 16 * i));
			if (i == list.selectedRow) {
				g().setColor(Color.rgb(48, 96, 200));
				g().fillRect((int) list.originX + scale(4), y, (int) list.width - scale(8), scale(16));
			}
			drawText(list.getItem(i), (int) list.textX, y + scale(3), Color.WHITE);
			String value = list.getSelectedSubItemAt(i);
			// Choices without names (the custom ball's steps) show their number.
			if (value == null && !list.isRowEmpty(i))
				value = String.valueOf(list.getSelected(i));
			// The value is right-aligned 10 units inside the box's right edge.
			if (value != null)
				drawText(value, (int) (list.originX + list.width) - scale(10) - textWidth(value), y + scale(3), Color.rgb(255, 224, 96));
		}
		// Arrows mark rows hidden above and below the window.
		if (scrollFirst > 0)
			drawCentered("^", screenWidth / 2, boxTop + scale(1), Color.YELLOW);
		if (scrollFirst + visible < list.getRowCount())
			drawCentered("v", screenWidth / 2, boxTop + scale(9 + 16 * visible), Color.YELLOW);
	}

	/** A two-choice dialog item (BaseReportItem with left and right values). */
	public void drawSelectionItem(CanvasRenderer g, BitmapBuffer background, String title, String left, String right,
			int selection, int x, int y, int w, int h, int lineHeight, int scroll, boolean centered, int viewWidth,
			int tapDirection) {
		// When centered is set, the given x is ignored and the w-wide item is centred in
		// viewWidth.
		if (centered)
			x = (viewWidth - w) / 2;
		if (background != null)
			g().drawBuffer(background, x, y, w, h, 0, 0, background.getWidth(), background.getHeight());
		drawBox(x, y, w, h);
		if (title != null)
			drawTextBox(title, x + scale(6), y + scale(8), w - scale(12), Color.WHITE);
		// The two choice buttons sit 27 units above the bottom, one in each half of the box, with
		// a 10-unit margin on both sides.
		int choiceY = y + h - scale(27);
		int half = w / 2;
		for (int i = 0; i < 2; i++) {
			int cx = x + i * half + scale(10);
			int cw = half - scale(20);
			// The selected choice is blue and turns lighter when tapDirection also points at it;
			// the other choice is gray.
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
		// flag hides the background image, but the box is drawn either way.
		if (background != null && !flag)
			g().drawBuffer(background, x, y, w, h, 0, 0, background.getWidth(), background.getHeight());
		drawBox(x, y, w, h);
		if (title != null)
			drawTextBox(title, x + scale(6), y + scale(8), w - scale(12), Color.WHITE);
		// The marker blinks with scroll: it shows while scroll / 400 is even, so it is shown from
		// 0 to 399, hidden from 400 to 799, and shown again at 850.
		if (scroll / 400 % 2 == 0)
			drawCentered("v", x + w / 2, y + h - lineHeight - scale(4), Color.YELLOW);
	}

	/** HUD captions, indexed as GameState's set pieces and events. */
	public static final String[][] captions = {{"KICK OFF", "キックオフ"}, {"THROW IN", "スローイン"},
			{"CORNER KICK", "コーナーキック"}, {"GOAL KICK", "ゴールキック"}, {"FREE KICK", "フリーキック"},
			{"PENALTY KICK", "ペナルティキック"}, {"GOAL!", "ゴール!"}, {"HALF TIME", "ハーフタイム"},
			{"FULL TIME", "試合終了"}, {"OFFSIDE", "オフサイド"}, {"SAVED", "セーブ"}, {"MISSED", "失敗"}};
	/**
	 * Indexed by shownCard, with the language as the second index; entries 1 and 2 read the same,
	 * and drawHud colours the square yellow only for 0.
	 */
	public static final String[][] cardNames = {{"YELLOW CARD", "イエローカード"}, {"RED CARD", "レッドカード"},
			{"RED CARD", "レッドカード"}};
	public static final String[][] guide = {{"A:SHOOT B:PASS C:CROSS", "A:シュート B:パス C:センタリング"},
			{"<>:AIM ^v:POWER A:KICK", "<>:方向 ^v:強さ A:キック"}};

	private GameState match;
	/**
	 * Built from the tiles once and kept for later matches.
	 */
	private Bitmap pitch;
	/**
	 * [side] holds the outfield kit and [2 + side] the keeper's kit; the second index picks
	 * between the sheets loaded from IMG 1 and IMG 2.
	 */
	private BitmapBuffer[][] sheets = new BitmapBuffer[4][2];
	private BitmapBuffer ballSheet, flagSheet;
	/**
	 * Slots for the units on the pitch and the flags, which drawMatch fills and sorts each frame.
	 */
	private GameObject[] sprites = new GameObject[26];

	/** Loads the match art: the pitch from MAP0 tiles, each side's kit and keeper sprites. */
	public void startMatch(GameState match) {
		this.match = match;
		// The pitch, ball and flag art do not depend on the teams, so they are loaded only for the
		// first match.
		if (pitch == null) {
			Bitmap tiles = AssetLoader.loadBitmap(view.context, "IMG", 0);
			pitch = Bitmap.createBitmap(MapViewport.gridCols * MapViewport.tileWidth,
					MapViewport.gridRows * MapViewport.tileHeight, Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(pitch);
			int w = MapViewport.tileWidth, h = MapViewport.tileHeight;
			for (int row = 0; row < MapViewport.gridRows; row++)
				for (int col = 0; col < MapViewport.gridCols; col++)
					CanvasRenderer.drawBitmapRect(canvas, tiles, col * w, row * h, w, h,
							MapViewport.tileAt(col * w * 1000, row * h * 1000) * w, 0, w, h);
			ballSheet = new BitmapBuffer(AssetLoader.loadBitmap(view.context, "IMG", 3));
			flagSheet = new BitmapBuffer(AssetLoader.loadBitmap(view.context, "IMG", 4));
		}
		// Display setting 2 picks the kit, and the value 2 draws 0 or 1 at random.
		int uniform = Settings.displaySetting.getSelected(2);
		if (uniform == 2)
			uniform = MathUtils.randomInt(2);
		for (int i = 0; i < 2; i++) {
			int[] colors = Puzzle.colors[GameConfig.formationIndexTable[GameState.currentStage][GameState.teams[i].index]];
			// Home takes colors[2 + uniform] and away takes the other of the pair, so the two
			// sides always wear different slots; uniform 0 gives home colors[2] and away
			// colors[3].
			int kit = colors[2 + (i == 0 ? uniform : 1 - uniform)];
			int keeper = i == 0 ? Color.rgb(40, 40, 40) : Color.rgb(240, 200, 0);
			for (int sheet = 0; sheet < 2; sheet++) {
				sheets[i][sheet] = new BitmapBuffer(AssetLoader.loadPatchedBitmap(view.context, "IMG", 1 + sheet, palette(kit)));
				sheets[2 + i][sheet] = new BitmapBuffer(AssetLoader.loadPatchedBitmap(view.context, "IMG", 1 + sheet, palette(keeper)));
			}
		}
	}

	/** Sprite palette: 0 transparent, 1 the kit colour, 2 black, 3 skin. */
	private static byte[] palette(int kit) {
		return new byte[] {0, 0, 0, (byte) Color.red(kit), (byte) Color.green(kit), (byte) Color.blue(kit), 0, 0, 0,
				(byte) 232, (byte) 184, (byte) 144};
	}

	/** Screen pixels per map pixel, and the top of the pitch view. */
	private float k() {
		// Example: a 720-pixel frame with 240 view units gives k = 3.
		return CanvasRenderer.buffer.getWidth() / (float) GameState.viewWidthUnits;
	}

	private int top() {
		return scale(16);
	}

	/** Screen position of a map point (map units). */
	private int sx(int x) {
		// The division by 1000 is done in integers before scaling: x 500000 with viewX 380000 is
		// map pixel 120, which is screen pixel 360 at k = 3.
		return (int) ((x - MapViewport.viewX) / 1000 * k());
	}

	private int sy(int y) {
		// Works like sx, shifted down by the 16-unit header band.
		return top() + (int) ((y - MapViewport.viewY) / 1000 * k());
	}

	/** Draws the match: pitch, goals, players, ball and flags by depth, then the HUD. */
	public void drawMatch(GameState match) {
		CanvasRenderer g = g();
		clear(Color.BLACK);
		float k = k();
		// The view shows viewWidthUnits across; below it the pitch carries on to the screen's foot.
		int height = Math.min((int) ((CanvasRenderer.buffer.getHeight() - top()) / k), pitch.getHeight() - MapViewport.viewY / 1000);
		Rect area = new Rect(MapViewport.viewX / 1000, MapViewport.viewY / 1000,
				MapViewport.viewX / 1000 + GameState.viewWidthUnits, MapViewport.viewY / 1000 + height);
		dst.set(0, top(), (int) (GameState.viewWidthUnits * k), top() + (int) (height * k));
		g.canvas.drawBitmap(pitch, area, dst, null);
		// Clips the goals, shadows, sprites and markers to the pitch area; the restore below lifts
		// the clip before the HUD is drawn.
		g.canvas.save();
		g.canvas.clipRect(dst);
		// The north goal line is at 82000 with its net toward smaller y; the south line is at
		// 1334000 with its net toward larger y.
		drawGoal(82000, -1);
		drawGoal(1334000, 1);
		int n = 0;
		// Units with posX at or below -20000 are left out of the frame.
		for (Unit unit : match.units)
			if (unit.posX > -20000)
				sprites[n++] = unit;
		for (GoalPost flag : match.flags)
			sprites[n++] = flag;
		// Clears the last frame's leftovers, so only the first n slots hold anything.
		for (int i = n; i < sprites.length; i++)
			sprites[i] = null;
		GameObject.sortFirstByY(sprites, n);
		g.setColor(Color.argb(80, 0, 0, 0));
		// Shadows go down first, under every sprite; flags get no shadow.
		for (int i = 0; i < n; i++)
			if (!(sprites[i] instanceof GoalPost))
				g.fillRect(sx(sprites[i].posX) - scale(4), sy(sprites[i].posY) - scale(1), scale(8), scale(3));
		g.fillRect(sx(GameState.ball.posX) - scale(3), sy(GameState.ball.posY) - scale(1), scale(6), scale(3));
		// With display setting 5 on, a marker shows where a kicked, airborne ball is headed.
		if (Settings.displaySetting.getSelected(5) == 1 && GameState.ball.heightMilli > 0 && GameState.ball.power > 0)
			drawMarker(GameState.ball.targetX, GameState.ball.targetY, Color.YELLOW);
		for (int i = 0; i < n; i++)
			drawSprite(sprites[i], k);
		// The ball goes on top, so that a player running ahead of it never hides it.
		drawSprite(GameState.ball, k);
		// The arrow sits 46 map pixels above the player's point and rises with heightMilli.
		if (GameState.controlledUnit != null && GameState.controlledUnit.posX > -20000) {
			Unit unit = GameState.controlledUnit;
			drawCentered("v", sx(unit.posX), sy(unit.posY - unit.heightMilli) - (int) (46 * k), Color.YELLOW);
		}
		// The shot-zone markers on both goal lines show when control setting 1 is on, and always
		// in play states 15 and 16.
		if (Settings.controlSetting.getSelected(1) == 1 || GameState.playState == 15 || GameState.playState == 16) {
			drawMarker(ShotZones.northX, 82000, Color.CYAN);
			drawMarker(ShotZones.southX, 1334000, Color.CYAN);
		}
		if (match.setPiece) {
			HeadingController aim = match.aim;
			g.setColor(Color.YELLOW);
			// Draws one dot for every 10 of power along the aim's direction; angle / 1000 indexes
			// the trig tables.
			for (int d = 10; d <= aim.power; d += 10)
				g.fillRect(sx(aim.posX + GeometryMath.cosineTable[aim.angle / 1000] * d) - scale(1),
						sy(aim.posY + GeometryMath.sineTable[aim.angle / 1000] * d) - scale(1), scale(2), scale(2));
		}
		g.canvas.restore();
		drawHud(match);
	}

	private void drawSprite(GameObject sprite, float k) {
		// Sprites stand on their point: the bottom centre of dst is at the screen position, raised
		// by heightMilli.
		int x = sx(sprite.posX), y = sy(sprite.posY - sprite.heightMilli);
		int w = sprite.getSpriteWidth(), h = sprite.getSpriteHeight();
		dst.set(x - (int) (w * k / 2), y - (int) (h * k), x + (int) (w * k / 2), y);
		if (sprite instanceof Unit) {
			Unit unit = (Unit) sprite;
			// Keepers (role 1) use sheets 2 and 3, everyone else uses 0 and 1, plus the unit's
			// side; states 13 and 14 take the second sheet.
			BitmapBuffer sheet = sheets[(unit.role == 1 ? 2 : 0) + unit.group.side][unit.state == 13 || unit.state == 14 ? 1 : 0];
			src.set(unit.getFrameX(), unit.getFrameY(), unit.getFrameX() + w, unit.getFrameY() + h);
			g().canvas.drawBitmap(sheet.getBitmap(), src, dst, null);
			if (Settings.displaySetting.getSelected(3) == 1)
				drawCentered(String.valueOf(unit.index), x, y - (int) (h * k) - lineHeight(), Color.WHITE);
		} else if (sprite instanceof Ball) {
			Ball ball = (Ball) sprite;
			src.set(ball.getImageOffset(), ball.getFrameOffset(), ball.getImageOffset() + w, ball.getFrameOffset() + h);
			// The ball is lowered by half its height, so it is centred on its point instead of
			// standing on it.
			dst.offset(0, (int) (h * k / 2));
			g().canvas.drawBitmap(ballSheet.getBitmap(), src, dst, null);
		} else {
			GoalPost flag = (GoalPost) sprite;
			src.set(flag.getFrameOffset(), 0, flag.getFrameOffset() + w, h);
			g().canvas.drawBitmap(flagSheet.getBitmap(), src, dst, null);
		}
	}

	/** A goal seen from above: net behind the line, posts and the bar 46000 high. */
	private void drawGoal(int lineY, int direction) {
		CanvasRenderer g = g();
		// The net reaches 22000 behind the line in the given direction, and the posts and bar rise
		// 46000.
		int back = lineY + direction * 22000, bar = 46000;
		g.setColor(Color.argb(120, 255, 255, 255));
		// The net spans the posts at x 378000 and 509000, from the bar's height across the depth
		// of the net.
		g.fillRect(sx(378000), Math.min(sy(back - bar), sy(lineY - bar)), sx(509000) - sx(378000),
				Math.abs(sy(back) - sy(lineY)) + sy(lineY) - sy(lineY - bar));
		g.setColor(Color.WHITE);
		for (int x : new int[] {378000, 509000})
			g.fillRect(sx(x) - scale(1), sy(lineY - bar), scale(2), sy(lineY) - sy(lineY - bar));
		g.fillRect(sx(378000), sy(lineY - bar) - scale(1), sx(509000) - sx(378000), scale(2));
	}

	private void drawMarker(int x, int y, int color) {
		g().setColor(color);
		g().drawLine(sx(x) - scale(3), sy(y) - scale(3), sx(x) + scale(3), sy(y) + scale(3));
		g().drawLine(sx(x) - scale(3), sy(y) + scale(3), sx(x) + scale(3), sy(y) - scale(3));
	}

	/** Team codes, score and clock; captions, cards, the shoot-out tally and the guide. */
	private void drawHud(GameState match) {
		int width = CanvasRenderer.buffer.getWidth();
		int lang = GameState.textIndex;
		String home = Puzzle.codes[realIndex(0)], away = Puzzle.codes[realIndex(1)];
		drawText(home + " " + match.score[0] + "-" + match.score[1] + " " + away, scale(4), scale(3), Color.WHITE);
		if (!match.shootout)
			drawText(clockText(match), width - scale(4) - textWidth(clockText(match)), scale(3), Color.WHITE);
		// The screen y just under the pitch view, where the shoot-out tally and the guide go.
		int below = top() + (int) (GameState.viewHeightUnits * k());
		if (match.shootout)
			for (int t = 0; t < 2; t++)
				for (int i = 0; i < match.kicks[t]; i++) {
					// One square per kick taken, 10 units apart, with one row per team; a square
					// is green when the tally entry is 1 and red otherwise.
					g().setColor(match.tally[t][i] == 1 ? Color.GREEN : Color.RED);
					g().fillRect(scale(4 + i * 10), below + scale(4 + t * 10), scale(8), scale(8));
				}
		if (match.captionTime > 0 && match.caption >= 0)
			drawCaption(captions[match.caption][lang], Color.WHITE);
		if (cardTime > 0 && shownCard >= 0) {
			g().setColor(shownCard == 0 ? Color.YELLOW : Color.RED);
			g().fillRect(width / 2 - scale(10), top() + scale(40), scale(20), scale(28));
			drawCentered(cardNames[shownCard][lang], width / 2, top() + scale(72), Color.WHITE);
		}
		// Display setting 6 shows the control guide; its second row is used during set pieces.
		if (Settings.displaySetting.getSelected(6) == 1) {
			g().setColor(Color.argb(140, 0, 0, 0));
			g().fillRect(0, below + scale(22), width, lineHeight() + scale(8));
			drawCentered(guide[match.setPiece ? 1 : 0][lang], width / 2, below + scale(26), Color.WHITE);
		}
	}

	private void drawCaption(String text, int color) {
		int width = CanvasRenderer.buffer.getWidth(), y = top() + scale(100);
		g().setColor(Color.argb(150, 0, 0, 0));
		g().fillRect(0, y - scale(4), width, lineHeight() + scale(8));
		drawCentered(text, width / 2, y, color);
	}

	private static int realIndex(int side) {
		// Maps a side to its real team index through the current stage's formation table; codes,
		// names and kit colours are all looked up by this index.
		return GameConfig.formationIndexTable[GameState.currentStage][GameState.teams[side].index];
	}

	/** REAL: match time played, m:ss. VIRTUAL: the same on a 90 minute clock. */
	public static String clockText(GameState match) {
		// A match has two halves when game setting 2 is 1, and one otherwise.
		int halves = Settings.gameSetting.getSelected(2) == 1 ? 2 : 1;
		// clock counts down within a half, so played is the completed halves plus the time used in
		// this one: half 1, halfLength 180000 and clock 90000 give 270000.
		int played = match.half * match.halfLength + match.halfLength - GameState.clock;
		if (Settings.displaySetting.getSelected(4) == 1)
			return played / 1000 * 90 / (match.halfLength * halves / 1000) + "'";
		// 270000 shows as "4:30", with the seconds padded to two digits.
		return played / 60000 + ":" + MathUtils.padNumber(played / 1000 % 60, 2, true);
	}

	/** The result: both teams and the final score, marked PK after a shoot-out. */
	public void drawResult(GameState match) {
		clear(Color.rgb(24, 72, 32));
		int width = CanvasRenderer.buffer.getWidth(), lang = GameState.textIndex;
		drawCentered(captions[GameState.FULL_TIME][lang], width / 2, scale(40), Color.YELLOW);
		for (int t = 0; t < 2; t++) {
			int real = realIndex(t);
			// Language 0 shows Puzzle.names and any other shows Puzzle.descriptions. Home goes at
			// 80 units and away at 130, with PK at 92 and the score at 105 between them.
			drawCentered(lang == 0 ? Puzzle.names[real] : Puzzle.descriptions[real], width / 2, scale(80 + t * 50), Color.WHITE);
		}
		drawCentered(match.score[0] + " - " + match.score[1], width / 2, scale(105), Color.WHITE);
		if (match.shootout)
			drawCentered("PK", width / 2, scale(92), Color.LTGRAY);
	}

	/** HELP: the credits, in the current language. */
	public void drawHelp() {
		clear(Color.rgb(24, 72, 32));
		int width = CanvasRenderer.buffer.getWidth();
		drawCentered(GameConfig.mainMenu[3][GameState.textIndex], width / 2, scale(40), Color.YELLOW);
		// One credit line every 16 units, starting at 70.
		for (int i = 0; i < GameConfig.creditsText.length; i++)
			drawCentered(GameConfig.creditsText[i][GameState.textIndex], width / 2, scale(70 + i * 16), Color.WHITE);
	}

	public void release() {
		// Once recycled, these bitmaps can no longer be drawn, so no frame may be drawn after this
		// call.
		font.recycle();
		offscreen.recycle();
		if (pitch != null)
			pitch.recycle();
		for (BitmapBuffer[] side : sheets)
			for (BitmapBuffer sheet : side)
				if (sheet != null)
					sheet.recycle();
	}
}
