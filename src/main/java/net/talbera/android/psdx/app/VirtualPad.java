/*
 * Builds, lays out, polls and draws an on-screen touch gamepad made of circular, rectangular,
 * arc-swipe and drag controls. The constructor decodes the sprite sheets and calls updateMetrics,
 * which reads the pixel size and unit sizes from the GameView and has rebuildButtons create every
 * control against one shared TouchState. A caller enables controls through pressed-flag bits. It
 * calls collectState or collectPartialState to turn the current pointers into one output bit mask,
 * and draw or drawBase to paint the enabled controls. Scale, margin and shift only take effect
 * when controls are rebuilt or repositioned.
 */
package net.talbera.android.psdx.app;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import net.talbera.android.psdx.R;
import net.talbera.android.psdx.app.extra.support.ReportHelper;

/**
 * Two bit vocabularies are in use. pressedFlags and placeButton key controls by 1 (cross key),
 * 2/4/8 (buttons one to three), 16 (primary), 32 (pad bounds), 64 and 256 to 32768 (buttons four
 * to twelve), 65536 (menu), 131072 (toggle) and 262144 (sound). The result of collectState and the
 * keys of setButtonValue use output bits instead, e.g. 0x2000 for buttonFour and 0x800000 for
 * menu.
 */
public class VirtualPad {
	
	/**
	 * Every control is built against this state, and each collect call hands its points and
	 * pointerDown arrays to the controls.
	 */
	private TouchState padContext;
	
	public LimitedDragTouch primaryButton;
	
	public ArcSwipeTouch crossKey;
	
	public RectTouch toggleButton;
	public RectTouch menuButton;

	public CircleHotspot buttonOne;
	public CircleHotspot buttonTwo;
	public CircleHotspot buttonThree;
	public CircleHotspot buttonFour;
	public CircleHotspot buttonFive;
	public CircleHotspot buttonSix;
	public CircleHotspot buttonSeven;
	public CircleHotspot buttonEight;
	public CircleHotspot buttonNine;
	public CircleHotspot buttonTen;
	public CircleHotspot buttonEleven;
	public CircleHotspot buttonTwelve;
	
	public CircleHotspot soundButton;
	
	/**
	 * Rectangle spanning the whole pad from (0,0) to (padWidth, padHeight). collectState uses it
	 * for touches that no other control reports, and getTouchX/Y read its last touch.
	 */
	public RectTouch padBounds; 
	
	/**
	 * View supplying resources, pixel size, the dpiX/dpiY units and vibrate for haptic feedback.
	 */
	private GameView haptics;
	/**
	 * Passed unchanged to every control constructor.
	 */
	private int slot;
	
	private Bitmap buttonBitmap;
	private Bitmap buttonBitmap2;
	private Bitmap crossKeyBitmap;
	private Bitmap menuBitmap;
	private Bitmap ballBitmap;
	private Bitmap soundBitmap;
	
	/**
	 * When true, a control whose updateTouch or hitTest returns true triggers haptics.vibrate(30).
	 */
	public boolean hapticsEnabled = false;
	
	public boolean mirrored;
	public boolean soundOn;
	
	/**
	 * Size factor for every control; setScale keeps it between 1.0 and 2.8.
	 */
	public float scale;
	
	/**
	 * Top offset of the toggle button in unitHeight multiples, read by layoutToggles.
	 */
	public float margin = 0.2f;
	
	/**
	 * Length units for all layout math, copied from the view's dpiX/dpiY by updateMetrics; every
	 * position constant below is a multiple of these.
	 */
	public float unitWidth;
	public float unitHeight;
	
	/**
	 * Screen size in whole pixels, truncated from the view's float size.
	 */
	public int padWidth;
	public int padHeight;
	
	/**
	 * Opacity of the unpressed core sprites; held ones draw at 255.
	 */
	public int alpha;
	
	/**
	 * Set of enabled controls in pressed-flag bits; gates polling in both collect methods and
	 * drawing in draw and drawBase.
	 */
	private int pressedFlags;
	/**
	 * Last value passed to setMode.
	 */
	private int mode;
	
	/**
	 * Set when the pad bounds are touched while nothing else reports; lets collectState emit
	 * Integer.MIN_VALUE on the matching release.
	 */
	public boolean comboLatched;
	
	/**
	 * Moves controls away from the edge they are anchored to. Left-anchored x adds shiftX,
	 * right-anchored x subtracts it, bottom-anchored y subtracts shiftY and top-anchored y adds
	 * it.
	 */
	private float shiftX;
	private float shiftY;
	
	/**
	 * Scale, shift, alpha and the bitmaps are set before updateMetrics, because it calls
	 * rebuildButtons, which reads them. After this returns, every control field is non-null.
	 */
	public VirtualPad(TouchState threadState, GameView view, int slot) {
		
		scale = 1.0f;
		
		mirrored = false;
		
		soundOn = true;
		
		this.padContext = threadState;
		
		this.haptics = view;
		
		this.slot = slot;
		
		Resources resources = haptics.context.getResources();

		// Sprite sheets are decoded once here and held until recycleBitmaps.
		this.crossKeyBitmap = BitmapFactory.decodeResource(resources, R.mipmap.vpcrosskey);
		
		this.buttonBitmap = BitmapFactory.decodeResource(resources, R.mipmap.vpbutton);
		
		this.buttonBitmap2 = BitmapFactory.decodeResource(resources, R.mipmap.vpbutton2);
		
		this.menuBitmap = BitmapFactory.decodeResource(resources, R.mipmap.vpmenubutton);
		
		this.ballBitmap = BitmapFactory.decodeResource(resources, R.mipmap.vpbuttonball);
		
		this.soundBitmap = BitmapFactory.decodeResource(resources, R.mipmap.vpbuttonsound);
		
		alpha = 255;
		
		pressedFlags = 0;
		
		mode = 0;
		
		comboLatched = false;
		
		shiftX = 0;
		shiftY = 0;
		
		mirrored = false;
		
		updateMetrics();
	}
	
	/**
	 * Moves one button's centre to cell (x, y) of a grid anchored at a screen corner: 0 top-left,
	 * 1 bottom-left, 2 top-right, 3 bottom-right. An unlisted button bit changes nothing. Only the
	 * centre moves; the radius stays what rebuildButtons gave the hotspot.
	 */
	public void placeButton(int button, int corner, int x, int y, boolean tight) {
		CircleHotspot target = null;
		
		switch (button) {
		
		case 2:
			target = buttonOne;
			break;
		
		case 4:
			target = buttonTwo;
			break;
			
		case 8:
			target = buttonThree;
			break;
			
		case 64:
			target = buttonFour;
			break;
			
		case 256:
			target = buttonFive;
			break;
			
		case 512:
			target = buttonSix;
			break;
		
		case 1024:
			target = buttonSeven;
			break;
		
		case 2048:
			target = buttonEight;
			break;
		
		case 4096:
			target = buttonNine;
			break;

		case 8192:
			target = buttonTen;
			break;

		case 16384:
			target = buttonEleven;
			break;

		case 32768:
			target = buttonTwelve;
			break;
			
		case 262144:
			target = soundButton;
			break;

		}
		
		if (target != null)
		{
			float mx;
			float my;
		
			// Only tight placements honour the shift.
			if (tight) {
				mx = shiftX;
				my = shiftY;
			}
			else {
				mx = 0;
				my = 0;
			}
			
			// The grid pitch follows the radius. It is 0.12 * scale for most buttons and 0.15 *
			// scale for bits 2, 4 and 8, which are buttons one to three.
			float radius = 0.12f * scale;
			
			switch (button) {
			
			case 2:
			case 4:
			case 8:
				radius = 0.15f * scale;
				break;
				
			}
			
			float targetX = 0;
			float targetY = 0;
			
			// Cells are 0.06 + 2r units apart, inset 0.04 + r horizontally and 0.08 + r
			// vertically. Example at scale 1, r = 0.12, unitWidth 160, corner 0, x = 1: 0.16 * 160
			// + 0.30 * 160 = 25.6 + 48 = 73.6 px from the left edge.
			switch (corner) {
			
			case 0:
				targetX = (0.04f + radius) * unitWidth + (0.06f + 2 * radius) * x * unitWidth + mx;
				targetY = (0.08f + radius) * unitHeight + (0.06f + 2 * radius) * y * unitHeight + my;
				
				break;
				
			case 1:
				targetX = (0.04f + radius) * unitWidth + (0.06f + 2 * radius) * x * unitWidth + mx;
				targetY = padHeight - (0.08f + radius) * unitHeight - (0.06f + 2 * radius) * y * unitHeight - my;
				
				break;
				
			case 2:
				targetX = padWidth - (0.04f + radius) * unitWidth - (0.06f + 2 * radius) * x * unitWidth - mx;
				targetY = (0.08f + radius) * unitHeight + (0.06f + 2 * radius) * y * unitHeight + my;
				
				break;
				
			case 3:
				targetX = padWidth - (0.04f + radius) * unitWidth - (0.06f + 2 * radius) * x * unitWidth - mx;
				targetY = padHeight - (0.08f + radius) * unitHeight - (0.06f + 2 * radius) * y * unitHeight - my;
				
				break;
			
			}
			
			// When ReportHelper is enabled, every placed button except one to three is raised by
			// ReportHelper.getCount(haptics) pixels.
			if (ReportHelper.isEnabled()) {
				
				switch (button) {
				
				case 2:
				case 4:
				case 8:
					break;
				
				default:
					targetY -= ReportHelper.getCount(haptics);
					break;
				}
				
			}
			
			target.setCenter(targetX, targetY);
		}
		
	}
	
	/**
	 * Non-tight placement, so the shift is ignored.
	 */
	public void placeButton(int button, int corner, int x, int y) {
		placeButton(button, corner, x, y, false);
	}
	
	// Moves the primary button one row up (vertical) or one column to the left.
	public void placePrimaryButton(boolean vertical) {
		int row = 1;
		int column = 0;
		
		if (!vertical) {
			column = 1;
			row = 0;
		}
		
		// The primary button is anchored bottom-right with insets of 0.02 + 0.3 * scale and 0.08 +
		// 0.3 * scale units. Example at scale 1, unitWidth 160, vertical false: centerX = padWidth
		// - 51.2 - 0.74 * 160 - shiftX = padWidth - 169.6 - shiftX. Only the centre fields are
		// written.
		primaryButton.centerX = padWidth - (scale * 0.3f + 0.02f) * unitWidth - column * (0.14f + scale * 0.3f * 2) * unitWidth - shiftX;
		primaryButton.centerY = padHeight - (scale * 0.3f + 0.08f) * unitHeight - row * (0.19999999f + scale * 0.3f * 2) * unitHeight - shiftY;
	}
	
	/**
	 * Clamps the level to 0..9 and maps it linearly: 3 gives 1.6, and 12 is clamped to 9, giving
	 * 2.8. rebuildButtons then replaces every control object, so positions from placeButton and
	 * modes from setButtonValue set earlier do not carry over.
	 */
	public void setScale(int state) {
		
		if (state < 0) state = 0;
		else if (state > 9) state = 9;
		scale = 1.0f + 0.2f * state;
		
		rebuildButtons();
		
	}
	
	/**
	 * Keys are collectState's output bits, not pressed-flag bits. 1, 2 and 4 reach buttons one to
	 * three, and all four direction bits 256 to 2048 reach the cross key. 4096 reaches the primary
	 * button, and so on up to 33554432 for sound. Unlisted bits are ignored.
	 */
	public void setButtonValue(int button, int value) {
		switch (button) {
		
		case 1:
			buttonOne.setMode(value);
			break;
			
		case 2:
			buttonTwo.setMode(value);
			break;
		
		case 4:
			buttonThree.setMode(value);
			break;
			
		case 256:
		case 512:
		case 1024:
		case 2048:
			crossKey.setMode(value);
			break;
			
		case 4096:
			primaryButton.setMode(value);
			break;
			
		case 8192:
			buttonFour.setMode(value);
			break;
			
		case 32768:
			buttonFive.setMode(value);
			break;
			
		case 65536:
			buttonSix.setMode(value);
			break;
			
		case 131072:
			buttonSeven.setMode(value);
			break;
			
		case 262144:
			buttonEight.setMode(value);
			break;
			
		case 524288:
			buttonNine.setMode(value);
			break;
			
		case 1048576:
			buttonTen.setMode(value);
			break;
			
		case 2097152:
			buttonEleven.setMode(value);
			break;
			
		case 4194304:
			buttonTwelve.setMode(value);
			break;
			
		case 8388608:
			menuButton.setMode(value);
			break;
			
		case 16777216:
			toggleButton.setMode(value);
			break;
			
		case 33554432:
			soundButton.setMode(value);
			break;
			
		}
	}
	
	/**
	 * Subset of collectState that polls only menu, toggle, the core controls and buttonSix. It
	 * never updates padBounds or the combo latch, so padBounds.isActive here reflects whatever
	 * earlier calls left.
	 */
	public int collectPartialState() {
		int state = 0;
		
		if (isPressedFlag(65536))
		{
			boolean menuFlag = menuButton.updateTouch(padContext.points, padContext.pointerDown);
			if (menuFlag && hapticsEnabled) {
				haptics.vibrate(30);
			}
			
			if (menuButton.isActive())
				state |= 0x800000;
		}
		
		if (isPressedFlag(131072))
		{
			boolean toggleFlag = toggleButton.updateTouch(padContext.points, padContext.pointerDown);
			if (toggleFlag && hapticsEnabled) {
				haptics.vibrate(30);
			}
			
			if (toggleButton.isActive())
				state |= 0x1000000;
		}
		
		if (isPressedFlag(31))
		{
			
			boolean otherFlag = 
					crossKey.updateTouch(padContext.points, padContext.pointerDown) |
					buttonOne.hitTest(padContext.points, padContext.pointerDown) |
					buttonTwo.hitTest(padContext.points, padContext.pointerDown) |
					buttonThree.hitTest(padContext.points, padContext.pointerDown);
			
			if (!crossKey.isActive())
				otherFlag |= primaryButton.updateTouch(padContext.points, padContext.pointerDown);
			
			if (hapticsEnabled && otherFlag)
				haptics.vibrate(30);
			
			if (crossKey.isActive()) {
				switch (crossKey.getSector()) {
				
				case 0:
					state |= 0x800;
					break;
					
				case 1:
					state |= 0xa00;
					break;
				
				case 2:
					state |= 0x200;
					break;
					
				case 3:
					state |= 0x600;
					break;
					
				case 4:
					state |= 0x400;
					break;
					
				case 5:
					state |= 0x500;
					break;
					
				case 6:
					state |= 0x100;
					break;
					
				case 7:
					state |= 0x900;
					break;
					
				}
			}
			else if (primaryButton.isActive()) {
				state |= 0x1000;
			}
			
			if (buttonOne.isActive()) state |= 1;
			if (buttonTwo.isActive()) state |= 2;
			if (buttonThree.isActive()) state |= 4;
			
		}
		
		// Only buttonSix is considered, and only when no menu, toggle or core bit was set.
		if (state == 0)
		{			
			
			if (isPressedFlag(512)) {
				boolean sub = buttonSix.hitTest(padContext.points, padContext.pointerDown);
				
				if (sub && hapticsEnabled) {
					haptics.vibrate(30);
				}
				
			}
			
			// A buttonSix release yields 0x10000, the same bit collectState uses.
			if (!padBounds.isActive() && buttonSix.consumeRelease())
				state |= 0x10000;
		}
		
		return state;
	}
	
	/**
	 * Folds the enabled controls into one int in priority order. Menu, toggle and core bits come
	 * first. Buttons four to twelve and sound are read only if those left zero, and pad-bounds
	 * bits only if the result is still zero. padBounds is updated first when bit 32 is enabled, so
	 * its isActive is current for the later checks.
	 */
	public int collectState() {
		boolean boundsTouched = isPressedFlag(32) ? padBounds.updateTouch(padContext.points, padContext.pointerDown) : false;
		int state = 0;
		
		if (isPressedFlag(65536))
		{
			boolean menuFlag = menuButton.updateTouch(padContext.points, padContext.pointerDown);
			if (menuFlag && hapticsEnabled) {
				haptics.vibrate(30);
			}
			
			if (menuButton.isActive())
				state |= 0x800000;
		}
		
		if (isPressedFlag(131072))
		{
			boolean toggleFlag = toggleButton.updateTouch(padContext.points, padContext.pointerDown);
			if (toggleFlag && hapticsEnabled) {
				haptics.vibrate(30);
			}
			
			if (toggleButton.isActive())
				state |= 0x1000000;
		}
		
		// 31 covers bits 1 to 16, so this block runs if any core control is enabled. All four core
		// controls are then polled, whichever of them are enabled.
		if (isPressedFlag(31))
		{
			
			// The single | rather than || makes every core control update in every call, so none
			// misses a pointer change because an earlier one reported.
			boolean otherFlag = crossKey.updateTouch(padContext.points, padContext.pointerDown) |
					buttonOne.hitTest(padContext.points, padContext.pointerDown) |
					buttonTwo.hitTest(padContext.points, padContext.pointerDown) |
					buttonThree.hitTest(padContext.points, padContext.pointerDown);
			
			// The primary button is polled only while the cross key is inactive, so one drag
			// cannot drive both.
			if (!crossKey.isActive())
				otherFlag |= primaryButton.updateTouch(padContext.points, padContext.pointerDown);
			
			if (hapticsEnabled && otherFlag)
				haptics.vibrate(30);
			
			// Diagonal sectors are the union of their neighbours' bits: 1 gives 0x800|0x200 =
			// 0xa00, 3 gives 0x400|0x200, 5 gives 0x400|0x100 and 7 gives 0x800|0x100. draw
			// highlights sector 0 as the half right of centre and continues clockwise on screen.
			if (crossKey.isActive()) {
				switch (crossKey.getSector()) {
				
				case 0:
					state |= 0x800;
					break;
					
				case 1:
					state |= 0xa00;
					break;
				
				case 2:
					state |= 0x200;
					break;
					
				case 3:
					state |= 0x600;
					break;
					
				case 4:
					state |= 0x400;
					break;
					
				case 5:
					state |= 0x500;
					break;
					
				case 6:
					state |= 0x100;
					break;
					
				case 7:
					state |= 0x900;
					break;
					
				}
			}
			else if (primaryButton.isActive()) {
				state |= 0x1000;
			}
			
			if (buttonOne.isActive()) state |= 1;
			if (buttonTwo.isActive()) state |= 2;
			if (buttonThree.isActive()) state |= 4;
		}
		
		if (state == 0)
		{
			// || stops at the first enabled hotspot whose hitTest returns true, so hotspots after
			// it are not hit-tested in that call.
			boolean otherFlag = 
					(isPressedFlag(64) && buttonFour.hitTest(padContext.points, padContext.pointerDown)) ||
					(isPressedFlag(256) && buttonFive.hitTest(padContext.points, padContext.pointerDown)) ||
					(isPressedFlag(512) && buttonSix.hitTest(padContext.points, padContext.pointerDown)) ||
					(isPressedFlag(1024) && buttonSeven.hitTest(padContext.points, padContext.pointerDown)) ||
					(isPressedFlag(2048) && buttonEight.hitTest(padContext.points, padContext.pointerDown)) ||
					(isPressedFlag(4096) && buttonNine.hitTest(padContext.points, padContext.pointerDown)) ||
					(isPressedFlag(8192) && buttonTen.hitTest(padContext.points, padContext.pointerDown)) ||
					(isPressedFlag(16384) && buttonEleven.hitTest(padContext.points, padContext.pointerDown)) ||
					(isPressedFlag(32768) && buttonTwelve.hitTest(padContext.points, padContext.pointerDown)) ||
					(isPressedFlag(262144) && soundButton.hitTest(padContext.points, padContext.pointerDown));
			
			if (otherFlag && hapticsEnabled) haptics.vibrate(30);
			
			// Releases count only while the pad bounds are not active. Each true consumeRelease
			// adds that button's output bit.
			if (!padBounds.isActive()) {
			
				if (buttonFour.consumeRelease()) state |= 0x2000;
				if (buttonFive.consumeRelease()) state |= 0x8000;
				if (buttonSix.consumeRelease()) state |= 0x10000;
				if (buttonSeven.consumeRelease()) state |= 0x20000;
				if (buttonEight.consumeRelease()) state |= 0x40000;
				if (buttonNine.consumeRelease()) state |= 0x80000;
				if (buttonTen.consumeRelease()) state |= 0x100000;
				if (buttonEleven.consumeRelease()) state |= 0x200000;
				if (buttonTwelve.consumeRelease()) state |= 0x400000;
				
				if (soundButton.consumeRelease()) state |= 0x2000000;
				
			}
		}
		
		// A touch that nothing else claims latches the combo, and holding it reports 0x40000000.
		// The first release after a latch reports Integer.MIN_VALUE, only the sign bit, and clears
		// the latch, so each latch yields at most one such release.
		if (state == 0)
		{
			if (boundsTouched)
				comboLatched = true;
			
			if (padBounds.isActive())
				state = 0x40000000;			
			else if (padBounds.consumeRelease() && comboLatched) {
				state = Integer.MIN_VALUE;
				comboLatched = false;
			}
				
			
		}
		
		return state;
	}
	
	/**
	 * Enables controls by pressed-flag bits; several bits can be added at once.
	 */
	public void addPressed(int button) {
		pressedFlags |= button;
	}
	
	/**
	 * Replaces the whole enabled set.
	 */
	public void setPressedFlags(int flags) {
		pressedFlags = flags;
	}
	
	/**
	 * Paints enabled controls in a fixed order: buttons one to three, primary, cross key, buttons
	 * four to twelve, menu, toggle, sound. Sheets use 64-pixel cells. The column picks the button,
	 * and the row is 0 when pointerId is -1 (not held) and 64 when held. (int)radius * 2 truncates
	 * before doubling, so a radius of 28.8 gives a 56-pixel square.
	 */
	public void draw(Canvas canvas) {
		
		if (canvas == null) return;
		
		if ((pressedFlags & 2) != 0)
			CanvasRenderer.drawBitmapRectAlpha(canvas, 
					buttonBitmap, 
					(int)(buttonOne.centerX - buttonOne.radius), 
					(int)(buttonOne.centerY - buttonOne.radius), 
					(int)buttonOne.radius * 2, 
					(int)buttonOne.radius * 2, 
					0, 
					64 * (buttonOne.pointerId == -1 ? 0 : 1), 
					64, 
					64,
					buttonOne.pointerId == -1 ? alpha : 255);
		
		if ((pressedFlags & 4) != 0)
			CanvasRenderer.drawBitmapRectAlpha(canvas, 
					buttonBitmap, 
					(int)(buttonTwo.centerX - buttonTwo.radius), 
					(int)(buttonTwo.centerY - buttonTwo.radius), 
					(int)buttonTwo.radius * 2, 
					(int)buttonTwo.radius * 2, 
					64, 
					64 * (buttonTwo.pointerId == -1 ? 0 : 1), 
					64, 
					64,
					buttonTwo.pointerId == -1 ? alpha : 255);

		if ((pressedFlags & 8) != 0)
			CanvasRenderer.drawBitmapRectAlpha(canvas, 
					buttonBitmap, 
					(int)(buttonThree.centerX - buttonThree.radius), 
					(int)(buttonThree.centerY - buttonThree.radius), 
					(int)buttonThree.radius * 2, 
					(int)buttonThree.radius * 2, 
					128, 
					64 * (buttonThree.pointerId == -1 ? 0 : 1), 
					64, 
					64,
					buttonThree.pointerId == -1 ? alpha : 255);
		
		// The ball is drawn whole from the 128x128 cell at the sheet's left. Then a band 0.2 *
		// scale units tall is copied from the column at x 128, centred on centerY + offsetY so it
		// follows the drag.
		if ((pressedFlags & 16) != 0)
		{
			CanvasRenderer.drawBitmapRectAlpha(canvas, 
					ballBitmap, 
					(int)(primaryButton.centerX - primaryButton.radius), 
					(int)(primaryButton.centerY - primaryButton.radius), 
					(int)primaryButton.radius * 2, 
					(int)primaryButton.radius * 2, 
					0, 
					0, 
					128, 
					128,
					alpha);
		
			int yDraw = (int)(primaryButton.centerY + primaryButton.offsetY - 0.2f * scale / 2 * unitHeight);
			if (yDraw < 0) yDraw = 0;
			
			// Source and screen sizes differ by a factor of 128 / (2 * radius). Example: radius
			// 48, scale 1, unitHeight 160 gives a 32 px band and ybHeight = 32 * 128 / 96 = 42.
			// With offsetY 0 and centerY 200, yDraw = 184 and dispy = (184 - 152) * 128 / 96 = 42.
			int ybHeight = (int)(0.2f * scale * unitHeight * 128 / (2 * primaryButton.radius));
			int dispy = (int) ((yDraw - primaryButton.centerY + primaryButton.radius ) * 128 / (2 * primaryButton.radius));
			
			// If the band starts above the ball's top, the overhang is trimmed: yDraw moves down
			// and the source height shrinks by the same amount, keeping the copy inside the ball
			// cell.
			if (dispy < 0) {
				yDraw += (-dispy) * (2 * primaryButton.radius) / 128;
				ybHeight += dispy;
				dispy = 0;
			}
			
			int drawHeight = (int) (ybHeight * (2 * primaryButton.radius) / 128);
	
			CanvasRenderer.drawBitmapRect(canvas, 
					ballBitmap, 
					(int)(primaryButton.centerX - primaryButton.radius), 
					yDraw, 
					(int)primaryButton.radius * 2, 
					drawHeight, 
					128,
					dispy,
					128,
					ybHeight);
		}
		
		if ((pressedFlags & 1) != 0)
		{
			
			CanvasRenderer.drawBitmapRectAlpha(canvas, 
					crossKeyBitmap, 
					(int)(crossKey.centerX - crossKey.baseRadius), 
					(int)(crossKey.centerY - crossKey.baseRadius), 
					(int)crossKey.baseRadius * 2, 
					(int)crossKey.baseRadius * 2, 
					0, 
					0, 
					128, 
					128,
					alpha);
			
			// While a pointer holds the cross key, a 13x13 dot from (256, 128) marks the finger at
			// 0.1 * scale units. Then the held sector's overlay is drawn.
			if (crossKey.pointerId != -1) {

				CanvasRenderer.drawBitmapRect(canvas, 
						crossKeyBitmap, 
						(int)(crossKey.currentX - 0.05f * scale * unitWidth), 
						(int)(crossKey.currentY - 0.05f * scale * unitHeight), 
						(int)(0.05f * scale * 2 * unitWidth), 
						(int)(0.05f * scale * 2 * unitHeight), 
						256, 
						128, 
						13, 
						13);
	
				// Sectors 0, 2, 4 and 6 overlay a half of the key and the diagonals a quarter,
				// each copied from the matching region of the same sheet.
				switch (crossKey.getSector()) {
				
				case 0:
					CanvasRenderer.drawBitmapRect(canvas, crossKeyBitmap,
							(int)crossKey.centerX, (int)(crossKey.centerY - crossKey.baseRadius),
							(int)crossKey.baseRadius, (int)crossKey.baseRadius * 2,
							320, 0, 64, 128);
					break;
					
				case 1:
					
					CanvasRenderer.drawBitmapRect(canvas, crossKeyBitmap,
							(int)crossKey.centerX, (int)crossKey.centerY, 
							(int)crossKey.baseRadius, (int)crossKey.baseRadius,
							192, 64, 64, 64);
					break;
					
				case 2:
					CanvasRenderer.drawBitmapRect(canvas, crossKeyBitmap,
							(int)(crossKey.centerX - crossKey.baseRadius), (int)(crossKey.centerY),
							(int)crossKey.baseRadius * 2, (int)crossKey.baseRadius,
							128, 128, 128, 64);
					break;
					
				case 3:
					
					CanvasRenderer.drawBitmapRect(canvas, crossKeyBitmap,
							(int)(crossKey.centerX - crossKey.baseRadius), (int)(crossKey.centerY), 
							(int)crossKey.baseRadius, (int)crossKey.baseRadius,
							128, 64, 64, 64);
					break;
					
				case 4:
					CanvasRenderer.drawBitmapRect(canvas, crossKeyBitmap,
							(int)(crossKey.centerX - crossKey.baseRadius), (int)(crossKey.centerY - crossKey.baseRadius),
							(int)crossKey.baseRadius, (int)crossKey.baseRadius * 2,
							256, 0, 64, 128);
					break;
					
				case 5:
					
					CanvasRenderer.drawBitmapRect(canvas, crossKeyBitmap,
							(int)(crossKey.centerX - crossKey.baseRadius), (int)(crossKey.centerY - crossKey.baseRadius),
							(int)crossKey.baseRadius, (int)crossKey.baseRadius,
							128, 0, 64, 64);
					break;
					
				case 6:
					CanvasRenderer.drawBitmapRect(canvas, crossKeyBitmap,
							(int)(crossKey.centerX - crossKey.baseRadius), (int)(crossKey.centerY - crossKey.baseRadius),
							(int)crossKey.baseRadius * 2, (int)crossKey.baseRadius,
							0, 128, 128, 64);
					break;
					
				case 7:
					
					CanvasRenderer.drawBitmapRect(canvas, crossKeyBitmap,
							(int)crossKey.centerX, (int)(crossKey.centerY - crossKey.baseRadius), 
							(int)crossKey.baseRadius, (int)crossKey.baseRadius,
							192, 0, 64, 64);
					break;
					
				}			
					
			}
		}
		
		// Buttons four to twelve always draw at full opacity, ignoring alpha. Their cells use rows
		// 0/64 for four to seven and rows 128/192 for eight to twelve.
		if ((pressedFlags & 64) != 0)
			CanvasRenderer.drawBitmapRectAlpha(canvas, 
					buttonBitmap2, 
					(int)(buttonFour.centerX - buttonFour.radius), 
					(int)(buttonFour.centerY - buttonFour.radius), 
					(int)buttonFour.radius * 2, 
					(int)buttonFour.radius * 2, 
					0, 
					0 + 64 * (buttonFour.pointerId == -1 ? 0 : 1), 
					64, 
					64,
					255);
		
		if ((pressedFlags & 256) != 0)
			CanvasRenderer.drawBitmapRectAlpha(canvas, 
					buttonBitmap2, 
					(int)(buttonFive.centerX - buttonFive.radius), 
					(int)(buttonFive.centerY - buttonFive.radius), 
					(int)buttonFive.radius * 2, 
					(int)buttonFive.radius * 2, 
					128, 
					0 + 64 * (buttonFive.pointerId == -1 ? 0 : 1), 
					64, 
					64,
					255);
		
		if ((pressedFlags & 512) != 0)
			CanvasRenderer.drawBitmapRectAlpha(canvas, 
					buttonBitmap2, 
					(int)(buttonSix.centerX - buttonSix.radius), 
					(int)(buttonSix.centerY - buttonSix.radius), 
					(int)buttonSix.radius * 2, 
					(int)buttonSix.radius * 2, 
					192, 
					0 + 64 * (buttonSix.pointerId == -1 ? 0 : 1), 
					64, 
					64,
					255);
		
		if ((pressedFlags & 1024) != 0)
			CanvasRenderer.drawBitmapRectAlpha(canvas, 
					buttonBitmap2, 
					(int)(buttonSeven.centerX - buttonSeven.radius), 
					(int)(buttonSeven.centerY - buttonSeven.radius), 
					(int)buttonSeven.radius * 2, 
					(int)buttonSeven.radius * 2, 
					256, 
					0 + 64 * (buttonSeven.pointerId == -1 ? 0 : 1), 
					64, 
					64,
					255);	
		
		if ((pressedFlags & 2048) != 0)
			CanvasRenderer.drawBitmapRectAlpha(canvas, 
					buttonBitmap2, 
					(int)(buttonEight.centerX - buttonEight.radius), 
					(int)(buttonEight.centerY - buttonEight.radius), 
					(int)buttonEight.radius * 2, 
					(int)buttonEight.radius * 2, 
					0, 
					128 + 64 * (buttonEight.pointerId == -1 ? 0 : 1), 
					64, 
					64,
					255);		
		
		if ((pressedFlags & 4096) != 0)
			CanvasRenderer.drawBitmapRectAlpha(canvas, 
					buttonBitmap2, 
					(int)(buttonNine.centerX - buttonNine.radius), 
					(int)(buttonNine.centerY - buttonNine.radius), 
					(int)buttonNine.radius * 2, 
					(int)buttonNine.radius * 2, 
					64, 
					128 + 64 * (buttonNine.pointerId == -1 ? 0 : 1), 
					64, 
					64,
					255);
		
		if ((pressedFlags & 8192) != 0)
			CanvasRenderer.drawBitmapRectAlpha(canvas, 
					buttonBitmap2, 
					(int)(buttonTen.centerX - buttonTen.radius), 
					(int)(buttonTen.centerY - buttonTen.radius), 
					(int)buttonTen.radius * 2, 
					(int)buttonTen.radius * 2, 
					128, 
					128 + 64 * (buttonTen.pointerId == -1 ? 0 : 1), 
					64, 
					64,
					255);	
		
		if ((pressedFlags & 16384) != 0)
			CanvasRenderer.drawBitmapRectAlpha(canvas, 
					buttonBitmap2, 
					(int)(buttonEleven.centerX - buttonEleven.radius), 
					(int)(buttonEleven.centerY - buttonEleven.radius), 
					(int)buttonEleven.radius * 2, 
					(int)buttonEleven.radius * 2, 
					192, 
					128 + 64 * (buttonEleven.pointerId == -1 ? 0 : 1), 
					64, 
					64,
					255);		
		
		if ((pressedFlags & 32768) != 0)
			CanvasRenderer.drawBitmapRectAlpha(canvas, 
					buttonBitmap2, 
					(int)(buttonTwelve.centerX - buttonTwelve.radius), 
					(int)(buttonTwelve.centerY - buttonTwelve.radius), 
					(int)buttonTwelve.radius * 2, 
					(int)buttonTwelve.radius * 2, 
					256, 
					128 + 64 * (buttonTwelve.pointerId == -1 ? 0 : 1), 
					64, 
					64,
					255);		
		
		// The menu sprite's row and opacity depend on mirrored, not on being held: row 28 at alpha
		// 192 when mirrored, row 0 at 128 otherwise.
		if ((pressedFlags & 65536) != 0)
			CanvasRenderer.drawBitmapRectAlpha(canvas, 
					menuBitmap, 
					(int)(menuButton.left), 
					(int)(menuButton.top), 
					(int)(menuButton.right), 
					(int)(menuButton.bottom),
					0, 
					mirrored ? 28 : 0, 
					62,
					28,
					mirrored ? 192 : 128);
		
		// Toggle uses the second 62x28 cell: row 28 at full opacity while held, row 0 at 128
		// otherwise.
		if ((pressedFlags & 131072) != 0)
			CanvasRenderer.drawBitmapRectAlpha(canvas, 
					menuBitmap, 
					(int)(toggleButton.left), 
					(int)(toggleButton.top), 
					(int)(toggleButton.right), 
					(int)(toggleButton.bottom),
					62, 
					28 * (toggleButton.pointerId == -1 ? 0 : 1), 
					62,
					28,
					toggleButton.pointerId == -1 ? 128 : 255);
		
		// Sound shows column 0 at full opacity when soundOn, else column 64 at 128.
		if ((pressedFlags & 262144) != 0)
			CanvasRenderer.drawBitmapRectAlpha(canvas, 
					soundBitmap, 
					(int)(soundButton.centerX - soundButton.radius), 
					(int)(soundButton.centerY - soundButton.radius), 
					(int)soundButton.radius * 2, 
					(int)soundButton.radius * 2, 
					(soundOn ? 0 : 1) * 64, 
					0, 
					64, 
					64,
					soundOn ? 255 : 128);
		
	}
	
	/**
	 * Each sheet is recycled at most once; the field is nulled afterwards, so repeated calls do
	 * nothing.
	 */
	public void recycleBitmaps() {
		
		if (crossKeyBitmap != null && !crossKeyBitmap.isRecycled()) {
			crossKeyBitmap.recycle();
			crossKeyBitmap = null;
		}
		
		if (buttonBitmap != null && !buttonBitmap.isRecycled()) {
			buttonBitmap.recycle();
			buttonBitmap = null;
		}
		
		if (buttonBitmap2 != null && !buttonBitmap2.isRecycled()) {
			buttonBitmap2.recycle();
			buttonBitmap2 = null;
		}
		
		if (menuBitmap != null && !menuBitmap.isRecycled()) {
			menuBitmap.recycle();
			menuBitmap = null;
		}
		
		if (ballBitmap != null && !ballBitmap.isRecycled()) {
			ballBitmap.recycle();
			ballBitmap = null;
		}
		
		if (soundBitmap != null && !soundBitmap.isRecycled()) {
			soundBitmap.recycle();
			soundBitmap = null;
		}
		
	}
	
	/**
	 * Reduced paint pass: the core controls only when not mirrored, then menu, toggle and
	 * buttonSix. The other secondary buttons and sound are never drawn here. Unlike draw, the
	 * ball's sliding band also uses alpha.
	 */
	public void drawBase(Canvas canvas) {
		if (canvas == null) return;
		
		if (!mirrored) {
			
			if ((pressedFlags & 2) != 0)
				CanvasRenderer.drawBitmapRectAlpha(canvas, 
						buttonBitmap, 
						(int)(buttonOne.centerX - buttonOne.radius), 
						(int)(buttonOne.centerY - buttonOne.radius), 
						(int)buttonOne.radius * 2, 
						(int)buttonOne.radius * 2, 
						0, 
						64 * (buttonOne.pointerId == -1 ? 0 : 1), 
						64, 
						64,
						buttonOne.pointerId == -1 ? alpha : 255);
			
			if ((pressedFlags & 4) != 0)
				CanvasRenderer.drawBitmapRectAlpha(canvas, 
						buttonBitmap, 
						(int)(buttonTwo.centerX - buttonTwo.radius), 
						(int)(buttonTwo.centerY - buttonTwo.radius), 
						(int)buttonTwo.radius * 2, 
						(int)buttonTwo.radius * 2, 
						64, 
						64 * (buttonTwo.pointerId == -1 ? 0 : 1), 
						64, 
						64,
						buttonTwo.pointerId == -1 ? alpha : 255);
	
			if ((pressedFlags & 8) != 0)
				CanvasRenderer.drawBitmapRectAlpha(canvas, 
						buttonBitmap, 
						(int)(buttonThree.centerX - buttonThree.radius), 
						(int)(buttonThree.centerY - buttonThree.radius), 
						(int)buttonThree.radius * 2, 
						(int)buttonThree.radius * 2, 
						128, 
						64 * (buttonThree.pointerId == -1 ? 0 : 1), 
						64, 
						64,
						buttonThree.pointerId == -1 ? alpha : 255);
			
			if ((pressedFlags & 16) != 0)
			{
				CanvasRenderer.drawBitmapRectAlpha(canvas, 
						ballBitmap, 
						(int)(primaryButton.centerX - primaryButton.radius), 
						(int)(primaryButton.centerY - primaryButton.radius), 
						(int)primaryButton.radius * 2, 
						(int)primaryButton.radius * 2, 
						0, 
						0, 
						128, 
						128,
						alpha);
			
				int yDraw = (int)(primaryButton.centerY + primaryButton.offsetY - 0.2f * scale / 2 * unitHeight);
				if (yDraw < 0) yDraw = 0;
				
				int ybHeight = (int)(0.2f * scale * unitHeight * 128 / (2 * primaryButton.radius));
				int dispy = (int) ((yDraw - primaryButton.centerY + primaryButton.radius ) * 128 / (2 * primaryButton.radius));
				
				if (dispy < 0) {
					yDraw += (-dispy) * (2 * primaryButton.radius) / 128;
					ybHeight += dispy;
					dispy = 0;
				}
				
				int drawHeight = (int) (ybHeight * (2 * primaryButton.radius) / 128);
		
				CanvasRenderer.drawBitmapRectAlpha(canvas, 
						ballBitmap, 
						(int)(primaryButton.centerX - primaryButton.radius), 
						yDraw, 
						(int)primaryButton.radius * 2, 
						drawHeight, 
						128,
						dispy,
						128,
						ybHeight,
						alpha);
			}
			
			if ((pressedFlags & 1) != 0)
			{
				
				CanvasRenderer.drawBitmapRectAlpha(canvas, 
						crossKeyBitmap, 
						(int)(crossKey.centerX - crossKey.baseRadius), 
						(int)(crossKey.centerY - crossKey.baseRadius), 
						(int)crossKey.baseRadius * 2, 
						(int)crossKey.baseRadius * 2, 
						0, 
						0, 
						128, 
						128,
						alpha);
				
				if (crossKey.pointerId != -1) {
	
					CanvasRenderer.drawBitmapRect(canvas, 
							crossKeyBitmap, 
							(int)(crossKey.currentX - 0.05f * scale * unitWidth), 
							(int)(crossKey.currentY - 0.05f * scale * unitHeight), 
							(int)(0.05f * scale * 2 * unitWidth), 
							(int)(0.05f * scale * 2 * unitHeight), 
							256, 
							128, 
							13, 
							13);
		
					switch (crossKey.getSector()) {
					
					case 0:
						CanvasRenderer.drawBitmapRect(canvas, crossKeyBitmap,
								(int)crossKey.centerX, (int)(crossKey.centerY - crossKey.baseRadius),
								(int)crossKey.baseRadius, (int)crossKey.baseRadius * 2,
								320, 0, 64, 128);
						break;
						
					case 1:
						
						CanvasRenderer.drawBitmapRect(canvas, crossKeyBitmap,
								(int)crossKey.centerX, (int)crossKey.centerY, 
								(int)crossKey.baseRadius, (int)crossKey.baseRadius,
								192, 64, 64, 64);
						break;
						
					case 2:
						CanvasRenderer.drawBitmapRect(canvas, crossKeyBitmap,
								(int)(crossKey.centerX - crossKey.baseRadius), (int)(crossKey.centerY),
								(int)crossKey.baseRadius * 2, (int)crossKey.baseRadius,
								128, 128, 128, 64);
						break;
						
					case 3:
						
						CanvasRenderer.drawBitmapRect(canvas, crossKeyBitmap,
								(int)(crossKey.centerX - crossKey.baseRadius), (int)(crossKey.centerY), 
								(int)crossKey.baseRadius, (int)crossKey.baseRadius,
								128, 64, 64, 64);
						break;
						
					case 4:
						CanvasRenderer.drawBitmapRect(canvas, crossKeyBitmap,
								(int)(crossKey.centerX - crossKey.baseRadius), (int)(crossKey.centerY - crossKey.baseRadius),
								(int)crossKey.baseRadius, (int)crossKey.baseRadius * 2,
								256, 0, 64, 128);
						break;
						
					case 5:
						
						CanvasRenderer.drawBitmapRect(canvas, crossKeyBitmap,
								(int)(crossKey.centerX - crossKey.baseRadius), (int)(crossKey.centerY - crossKey.baseRadius),
								(int)crossKey.baseRadius, (int)crossKey.baseRadius,
								128, 0, 64, 64);
						break;
						
					case 6:
						CanvasRenderer.drawBitmapRect(canvas, crossKeyBitmap,
								(int)(crossKey.centerX - crossKey.baseRadius), (int)(crossKey.centerY - crossKey.baseRadius),
								(int)crossKey.baseRadius * 2, (int)crossKey.baseRadius,
								0, 128, 128, 64);
						break;
						
					case 7:
						
						CanvasRenderer.drawBitmapRect(canvas, crossKeyBitmap,
								(int)crossKey.centerX, (int)(crossKey.centerY - crossKey.baseRadius), 
								(int)crossKey.baseRadius, (int)crossKey.baseRadius,
								192, 0, 64, 64);
						break;
						
					}			
						
				}
			}
		}
		
		if ((pressedFlags & 65536) != 0) {
			
			CanvasRenderer.drawBitmapRectAlpha(canvas, 
					menuBitmap, 
					(int)(menuButton.left), 
					(int)(menuButton.top), 
					(int)(menuButton.right), 
					(int)(menuButton.bottom),
					0, 
					mirrored ? 28 : 0, 
					62,
					28,
					mirrored ? 192 : 128);
			
		}
		
		if ((pressedFlags & 131072) != 0) {
			
			CanvasRenderer.drawBitmapRectAlpha(canvas, 
					menuBitmap, 
					(int)(toggleButton.left), 
					(int)(toggleButton.top), 
					(int)(toggleButton.right), 
					(int)(toggleButton.bottom),
					62, 
					28 * (toggleButton.pointerId == -1 ? 0 : 1), 
					62,
					28,
					toggleButton.pointerId == -1 ? 128 : 255);
			
		}
		
		if ((pressedFlags & 512) != 0)
			CanvasRenderer.drawBitmapRectAlpha(canvas, 
					buttonBitmap2, 
					(int)(buttonSix.centerX - buttonSix.radius), 
					(int)(buttonSix.centerY - buttonSix.radius), 
					(int)buttonSix.radius * 2, 
					(int)buttonSix.radius * 2, 
					192, 
					0 + 64 * (buttonSix.pointerId == -1 ? 0 : 1), 
					64, 
					64,
					255);
	}
	
	/**
	 * Rebuilds only the toggle and menu rectangles, dropping their touch state; other controls
	 * keep their objects.
	 */
	public void setMargin(float value) {
		margin = value;
		
		layoutToggles();
	}
	
	/**
	 * Creates a fresh object for every control from scale, shift and the unit sizes, replacing the
	 * old ones and their touch state. Several buttons start on the same spot, e.g. buttonFive,
	 * buttonSix and soundButton at the bottom-left, so placeButton is needed after each rebuild to
	 * spread them.
	 */
	public void rebuildButtons() 
	{	
		TouchState context = padContext;
		float x;
		float y;
		
		x = (0.04f + scale * 0.3f) * unitWidth + shiftX;
		y = padHeight - (0.099999994f + scale * 0.3f) * unitHeight - shiftY;
		
		crossKey = new ArcSwipeTouch(
				context,
				1,
				x, y,
				scale * 0.3f * unitWidth,
				0.35f * scale * unitWidth,
				0.1f * scale * unitWidth,
				slot);
		
		// Buttons one to three form a right-anchored cluster of radius 0.15 * scale: one sits left
		// of two on the bottom row, and three sits above two.
		x = padWidth - (0.099999994f + scale * 0.15f * 3) * unitWidth - shiftX;
		y = padHeight - (0.12f + scale * 0.15f) * unitHeight - shiftY;
		
		buttonOne = new CircleHotspot(
				context, 
				1,
				x, y, scale * 0.15f * unitWidth,
				slot);
		
		x = padWidth - (0.04f + scale * 0.15f) * unitWidth - shiftX;
		y = padHeight - (0.12f + scale * 0.15f) * unitHeight - shiftY;
		
		buttonTwo = new CircleHotspot(
				context, 
				1, 
				x, y, scale * 0.15f * unitWidth,
				slot);
		
		x = padWidth - (0.04f + scale * 0.15f) * unitWidth - shiftX;
		y = padHeight - (0.17999999f + scale * 0.15f * 3) * unitHeight - shiftY;
		
		buttonThree = new CircleHotspot(
				context, 
				1, 
				x, y, scale * 0.15f * unitWidth,
				slot);
		
		// Primary button starts one step left of the bottom-right corner with radius 0.3 * scale.
		x = padWidth - (0.04f + scale * 0.3f) * unitWidth - 1 * (0.06f + scale * 0.3f * 2) * unitWidth - shiftX;
		y = padHeight - (0.099999994f + scale * 0.3f) * unitHeight - shiftY;
		
		primaryButton = new LimitedDragTouch(
				context,
				0,
				x, y, 
				0.3f * scale * unitWidth,
				slot);
		
		// Secondary buttons use radius 0.12 * scale and ignore the shift.
		x = padWidth - (0.04f + scale * 0.12f) * unitWidth;
		y = padHeight - (0.12f + scale * 0.12f) * unitHeight;
		
		buttonFour = new CircleHotspot(
				context, 0, 
				x, y, 
				0.12f * scale * unitWidth,
				slot);
		
		x = (0.04f + scale * 0.12f) * unitWidth;
		y = padHeight - (0.12f + scale * 0.12f) * unitHeight;
		
		buttonFive = new CircleHotspot(
				context, 0, 
				x, y, 
				0.12f * scale * unitWidth,
				slot);
		
		x = (0.04f + scale * 0.12f) * unitWidth;
		y = padHeight - (0.12f + scale * 0.12f) * unitHeight;
		
		buttonSix = new CircleHotspot(
				context, 0, 
				x, y, 
				0.12f * scale * unitWidth,
				slot);
		
		x = padWidth - (0.04f + scale * 0.12f) * unitWidth;
		y = padHeight - (0.12f + scale * 0.12f) * unitHeight;
		
		buttonSeven = new CircleHotspot(
				context, 0, 
				x, y, 
				0.12f * scale * unitWidth,
				slot);
		
		x = padWidth - (0.04f + scale * 0.12f) * unitWidth;
		y = padHeight - (0.17999999f + scale * 0.12f * 3) * unitHeight;
		
		buttonEight = new CircleHotspot(
				context, 0, 
				x, y, 
				0.12f * scale * unitWidth,
				slot);
		
		x = (0.04f + scale * 0.12f) * unitWidth;
		y = padHeight - (0.17999999f + scale * 0.12f * 3) * unitHeight;
		
		buttonNine = new CircleHotspot(
				context, 0, 
				x, y, 
				0.12f * scale * unitWidth,
				slot);
		
		x = padWidth - (0.04f + scale * 0.12f) * unitWidth;
		y = padHeight - (0.17999999f + scale * 0.12f * 3) * unitHeight;
		
		buttonTen = new CircleHotspot(
				context, 0, 
				x, y, 
				0.12f * scale * unitWidth,
				slot);
		
		x = padWidth - (0.04f + scale * 0.12f) * unitWidth;
		y = padHeight - (0.17999999f + scale * 0.12f * 3) * unitHeight;
		
		buttonEleven = new CircleHotspot(
				context, 0, 
				x, y, 
				0.12f * scale * unitWidth,
				slot);
		
		x = padWidth - (0.04f + scale * 0.12f) * unitWidth;
		y = padHeight - (0.17999999f + scale * 0.12f * 3) * unitHeight;
		
		buttonTwelve = new CircleHotspot(
				context, 0, 
				x, y, 
				0.12f * scale * unitWidth,
				slot);
		
		// Toggle and menu are rebuilt here so they follow the new scale too.
		layoutToggles();
		
		x = (0.04f + scale * 0.12f) * unitWidth;
		y = padHeight - (0.12f + scale * 0.12f) * unitHeight;
		
		soundButton = new CircleHotspot(
				context, 0, 
				x, y, 
				0.12f * scale * unitWidth,
				slot);
		
		x = 0;
		y = 0;
		
		padBounds = new RectTouch(
				context,
				0, 
				x, y, 
				padWidth, padHeight,
				slot);
		
	}
	
	/**
	 * Stacks toggle above menu near the top-right; both are 0.3 * scale wide and 0.15 * scale tall
	 * in unitWidth. Example with margin 0.2, scale 1 and both units 160: the toggle's top is at 32
	 * px and the menu's at (0.2 + 0.1 + 0.15) * 160 = 72 px, leaving 16 px below the 24 px toggle.
	 */
	public void layoutToggles() {
		
		float x = padWidth - (0.06f + scale * 0.3f) * unitWidth - shiftX;
		float y = margin * unitHeight + shiftY;
		
		toggleButton = new RectTouch(
				padContext,
				1,
				x, y,
				scale * 0.3f * unitWidth, scale * 0.15f * unitWidth,
				slot);
		
		x = padWidth - (0.06f + scale * 0.3f) * unitWidth - shiftX;
		y = (margin + 0.1f + scale * 0.15f) * unitHeight + shiftY;
		
		menuButton = new RectTouch(
				padContext,
				1, 
				x, y, 
				scale * 0.3f * unitWidth, scale * 0.15f * unitWidth,
				slot);
		
	}
	
	/**
	 * Affects drawing only: drawBase skips the core controls and the menu sprite changes. Layout
	 * and polling stay the same.
	 */
	public void setMirrored(boolean state) {
		mirrored = state;
	}
	
	/**
	 * Disables the given pressed-flag bits; other bits stay set.
	 */
	public void removePressed(int button)
	{
		pressedFlags &= ~button;
	}
	
	/**
	 * Must run again after the view's size or units change, since all layout reads these fields.
	 * It rebuilds every control, dropping touch state and placeButton positions.
	 */
	public void updateMetrics() { 
		unitWidth = haptics.dpiX;
		unitHeight = haptics.dpiY;
		
		padWidth = (int)haptics.screenWidth;
		padHeight = (int)haptics.screenHeight;
		
		rebuildButtons();
	}
	
	/**
	 * Last touch recorded by the full-pad rectangle.
	 */
	public float getTouchX() {
		return padBounds.touchX;
	}
	
	public float getTouchY() {
		return padBounds.touchY;
	}
	
	/**
	 * Cancels a pending combo so the next pad-bounds release does not report Integer.MIN_VALUE.
	 */
	public void clearComboLatch() {
		comboLatched = false;
	}
	
	/**
	 * Maps the primary button's offsetY linearly: -radius gives min and +radius gives max,
	 * truncated toward zero. Example: radius 48, offsetY 24, min 0, max 100 gives (48 + 24) * 100
	 * / 96 = 75.
	 */
	public int interpolate(int min, int max) {
		float offsetY = primaryButton.radius + primaryButton.offsetY;
		int range = max - min;
		return (int)(min + (range * offsetY / (2 * primaryButton.radius)));
	}
	
	public int getCrossKeyDirection() {
		return crossKey.getSector();
	}
	
	public int getCrossKeyIndex() {
		return crossKey.getSegment();
	}
	
	/**
	 * Resets exactly the controls collectPartialState polls. Buttons four, five, seven to twelve,
	 * sound and padBounds keep their state.
	 */
	public void resetCore() {
		
		buttonOne.reset();
		buttonTwo.reset();
		buttonThree.reset();
		
		primaryButton.reset();
		crossKey.reset();
		
		menuButton.reset();
		toggleButton.reset();
		
		buttonSix.reset();
		
	}
	
	/**
	 * Resets every control including padBounds; comboLatched is left as is, and clearComboLatch
	 * handles it.
	 */
	public void resetAll() {
		
		buttonOne.reset();
		buttonTwo.reset();
		buttonThree.reset();
		
		primaryButton.reset();
		crossKey.reset();
		
		menuButton.reset();
		toggleButton.reset();
		
		buttonSix.reset();
		buttonFour.reset();
		buttonFive.reset();
		buttonSeven.reset();
		buttonEight.reset();
		buttonNine.reset();
		buttonTen.reset();
		buttonEleven.reset();
		buttonTwelve.reset();
		soundButton.reset();
		padBounds.reset();
		
	}
	
	/**
	 * Only stores the offset. It takes effect on the next rebuildButtons, layoutToggles, tight
	 * placeButton or placePrimaryButton.
	 */
	public void setShift(float x, float y){
		shiftX = x;
		shiftY = y;
	}
	
	/**
	 * Modes 0, 1 and 2 pass the mode to the cross key through output bit 512 and set buttons one
	 * to three to 1. Any other value is stored but changes no control. Values set here are lost
	 * when rebuildButtons replaces the controls.
	 */
	public void setMode(int pMode) {
		
		mode = pMode;
		
		switch(mode){
		
		case 2:
			setButtonValue(512, 2);
			setButtonValue(1, 1);
			setButtonValue(2, 1);
			setButtonValue(4, 1);
			break;
			
		case 1:
			setButtonValue(512, 1);
			setButtonValue(1, 1);
			setButtonValue(2, 1);
			setButtonValue(4, 1);
			break;
			
		case 0:
			setButtonValue(512, 0);
			setButtonValue(1, 1);
			setButtonValue(2, 1);
			setButtonValue(4, 1);
			break;
		
		}
		
	}
	
	public int getMode() {
		return mode;
	}
	
	public int getPressedFlags() {
		return pressedFlags;
	}
	
	/**
	 * True if any of the given bits is enabled, so isPressedFlag(31) asks whether any core control
	 * is.
	 */
	public boolean isPressedFlag(int button) {
		return (pressedFlags & button) != 0;
	}
	
	/**
	 * Applies only to unpressed core sprites and the ball; 0 hides them.
	 */
	public void setAlpha(int value) {
		alpha = value;
	}
	
	public void setSoundOn(boolean value) {
		soundOn = value;
	}
	
}
