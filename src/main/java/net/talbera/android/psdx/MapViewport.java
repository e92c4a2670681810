package net.talbera.android.psdx;

import android.content.Context;

import net.talbera.android.psdx.app.AssetLoader;
import net.talbera.android.psdx.app.GeometryMath;

/**
 * Static map data and camera (view) position handling
 */
public class MapViewport {
	public static int defaultSpeed = 10;
	public static byte []mapData;
	public static int gridCols, gridRows, tileWidth, tileHeight;
	public static int viewWidth = GameState.viewWidthUnits*1000, viewHeight = GameState.viewHeightUnits*1000;
	public static int viewX, viewY, targetX, targetY, stepLimit;
	public static int altViewX, altViewY, altTargetX, altTargetY;
	public static int radiusFar = 600*1000, radiusMid = 500*1000, radiusNear = 750*1000;
	public static int []formationSpans = new int[2];
	public static int scrollAngle;																		// direction of view movement, index into the trig tables * 1000

	/**
	 * Each row is a flat list of x, y pairs in map units times 1000, so every row holds an even
	 * count and rows differ in length.
	 */
	public static final int [][] routePoints = {													// Coordinate pairs (x, y)
	 	{430*1000, 721*1000, 461*1000, 721*1000, 204*1000, 718*1000, 684*1000, 718*1000, 364*1000, 808*1000, 524*1000, 808*1000},
	 	{364*1000, 808*1000, 524*1000, 808*1000, 204*1000, 798*1000, 684*1000, 798*1000},
	 	{458*1000, 695*1000, 427*1000, 695*1000, 684*1000, 698*1000, 204*1000, 698*1000, 524*1000, 608*1000, 364*1000, 608*1000},
	 	{524*1000, 608*1000, 364*1000, 608*1000, 684*1000, 618*1000, 204*1000, 618*1000},
	 	{374*1000, 142*1000, 514*1000, 142*1000, 184*1000, 162*1000, 704*1000, 162*1000, 444*1000, 202*1000, 324*1000, 232*1000, 564*1000, 232*1000, 444*1000, 402*1000, 324*1000, 582*1000, 564*1000, 582*1000},
	 	{374*1000, 1254*1000, 514*1000, 1254*1000, 284*1000, 1214*1000, 604*1000, 1214*1000, 444*1000, 1194*1000, 324*1000, 1164*1000, 564*1000, 1164*1000, 344*1000, 1094*1000, 544*1000, 1094*1000, 444*1000, 884*1000},
	 	{374*1000, 1274*1000, 514*1000, 1274*1000, 184*1000, 1254*1000, 704*1000, 1254*1000, 444*1000, 1214*1000, 324*1000, 1184*1000, 564*1000, 1184*1000, 444*1000, 1014*1000, 324*1000, 834*1000, 564*1000, 834*1000},
	 	{374*1000, 162*1000, 514*1000, 162*1000, 284*1000, 202*1000, 604*1000, 202*1000, 444*1000, 222*1000, 324*1000, 252*1000, 564*1000, 252*1000, 344*1000, 322*1000, 544*1000, 322*1000, 444*1000, 532*1000},
	 	{414*1000, 308*1000, 474*1000, 308*1000, 354*1000, 308*1000, 534*1000, 308*1000, 294*1000, 308*1000, 594*1000, 308*1000, 384*1000, 378*1000, 504*1000, 378*1000},
	 	{444*1000, 1113*1000, 384*1000, 1113*1000, 504*1000, 1113*1000, 324*1000, 1113*1000, 564*1000, 1113*1000, 354*1000, 1068*1000, 534*1000, 1068*1000},
	 	{474*1000, 1108*1000, 414*1000, 1108*1000, 534*1000, 1108*1000, 354*1000, 1108*1000, 594*1000, 1108*1000, 294*1000, 1108*1000, 504*1000, 1038*1000, 384*1000, 1038*1000},
	 	{444*1000, 303*1000, 504*1000, 303*1000, 384*1000, 303*1000, 564*1000, 303*1000, 324*1000, 303*1000, 534*1000, 348*1000, 354*1000, 348*1000}
	};
	public static int [] viewSpanX = {viewWidth, 240*1000};											// Main and alternate view width
	public static int [] viewSpanY = {viewHeight, 240*1000};										// Main and alternate view height
	public static int tileOffsetX = 0, tileOffsetY = 0;												// Vertical/horizontal map scrolling
	public static int activeView = 0;																// Active view (main, alternate)
	private static int trackBoost;																	// grows while a unit keeps its heading
	
	/**
	 * Switches back to the main view
	 * @param i
	 */
	public static void selectMainView(int i) {
		// The argument is ignored; the main view is always selected.
		activeView = 0;
	}
	
	/**
	 * Determines whether position given is within map boundaries (play area)
	 * @param x
	 * @param y
	 * @return true if position is on grid
	 */
	public static boolean inMapBounds(int x, int y) {
		// Bounds are exclusive, so the map edges themselves are outside.
		return (x>0 && x<888*1000) && (y>0 && y<1416*1000);
	}
	
	/**
	 * Scrolls screen horizontally by delta, only allowing it to scroll up to the edge of the map, updating tileOffset.
	 * The alternate view is moved by the same requested delta, clamped separately.
	 * Returns delta that was executed on the main view.
	 * @param delta
	 * @return delta scrolled
	 */
	public static int scrollX(int delta) {
		int applied;
		if (viewX + delta < 0) applied = -viewX; 
		else if (viewX + delta > (gridCols*tileWidth - viewWidth/1000)*1000) applied = (gridCols*tileWidth - viewWidth/1000)*1000 - viewX;
		else applied = delta;
		viewX += applied;
		// tileOffsetX grows by every applied delta and is only brought back inside one tile by
		// updateTileOffsets.
		tileOffsetX += applied;
		// The alternate view is clamped against the original requested delta, not the amount the
		// main view actually moved.
		if (altViewX + delta < 0) delta = -altViewX;
		else if (altViewX + delta > (gridCols*tileWidth - (viewWidth-240*1000)/1000)*1000) delta = (gridCols*tileWidth - (viewWidth-240*1000)/1000)*1000 - altViewX;
		altViewX += delta;
		return applied;
	}
	
	/**
	 * Scrolls screen vertically by delta, only allowing it to scroll up/down to the edge of the map and updating tileOffset.
	 * The alternate view is moved by the same requested delta, clamped separately.
	 * Returns delta that was executed on the main view.
	 * @param delta
	 * @return delta scrolled
	 */
	public static int scrollY(int delta) {
		int applied;
		if (viewY + delta < 0) applied = -viewY;
		else if (viewY + delta > (gridRows*tileHeight - viewHeight/1000)*1000) applied = (gridRows*tileHeight - viewHeight/1000)*1000 - viewY;
		else applied = delta;
		viewY += applied;
		tileOffsetY += applied;		
		if (altViewY + delta < 0) delta = -altViewY;
		else if (altViewY + delta > (gridRows*tileHeight - (viewHeight-240*1000)/1000)*1000) delta = (gridRows*tileHeight - (viewHeight-240*1000)/1000)*1000 - altViewY;
		altViewY += delta;
		return applied;
	}
	
	/**
	 * Returns the tile at the point (x, y) on the grid
	 * @param x
	 * @param y
	 * @return tile id
	 */
	public static int tileAt(int x, int y) {
		// Row-major index: a whole number of rows times gridCols, plus the column.
		int tile = y/(tileHeight*1000)*gridCols + x/(tileWidth*1000);
		// Points past the end of the grid read as tile 0 instead of throwing.
		if (tile >= mapData.length) return 0;
		else return mapData[tile];
	}
	
	/**
	 * Calculates distance from (x, y) to the goal that the given end attacks
	 * @param x
	 * @param y
	 * @param side
	 * @return distance
	 */
	public static int distanceToGoal(int x, int y, int side) {
		// Coordinates are divided by 100 before the distance and multiplied back, so the result is
		// accurate to 100 units; (4440, 950) is the point (444*1000, 95*1000) at that scale. For
		// example, (444*1000, 1320*1000) from side 0 gives 12250*100 = 1225000.
		if (side == 0) return (int) GeometryMath.euclideanDistance(x/100, y/100, 4440L, 950L)*100;
		return (int) GeometryMath.euclideanDistance(x/100, y/100, 4440L, 13200L)*100;
	}
	
	/**
	 * Calculates sector angle from (x, y) to the base point of the given side
	 * @param x
	 * @param y
	 * @param side
	 * @return path cost
	 */
	public static int angleToGoal(int x, int y, int side) {
		if (side == 0) return GeometryMath.sectorAngle(x, y, 444*1000, 95*1000, 1280*1000);
		else return GeometryMath.sectorAngle(x, y, 444*1000, 1320*1000, 1280*1000);
	}
	
	/**
	 * Determines whether (x, y) is located within the penalty area
	 * @param x
	 * @param y
	 * @param side
	 * @return
	 */
	public static boolean inPenaltyArea(int x, int y, int side) {
		if (side == 0) return x>203*1000 && x<685*1000 && y>1115*1000 && y<1333*1000;
		return x>203*1000 && x<685*1000 && y>83*1000 && y<301*1000;
	}
	
	/**
	 * Determines whether (x, y) is located within the goal area (small square)
	 * @param x
	 * @param y
	 * @param side
	 * @return
	 */
	public static boolean inGoalArea(int x, int y, int side) {
		if (side == 0) return x>323*1000 && x<565*1000 && y>1259*1000 && y<1333*1000;
		return x>323*1000 && x<565*1000 && y>83*1000 && y<157*1000;
	}
	
	/**
	 * Determines whether position (x, y) is within movement boundaries of the game 
	 * @param x
	 * @param y
	 * @return
	 */
	public static boolean inPlayArea(int x, int y) {
		return x>34*1000 && x<854*1000 && y>82*1000 && y<1334*1000;
	}
	
	/**
	 * Determines whether (x, y) is located within the side's corner zones
	 * @param x
	 * @param y
	 * @param side
	 * @return
	 */
	public static boolean inCornerZone(int x, int y, int side) {
		if (side == 0) return (x>35*1000 && x<203*1000 && y>83*1000 && y<453*1000)
				|| (x>684*1000 && x<852*1000 && y>83*1000 && y<453*1000);
		else return (x>35*1000 && x<203*1000 && y>962*1000 && y<1332*1000)
				|| (x>684*1000 && x<852*1000 && y>962*1000 && y<1332*1000);
	}
	
	/**
	 * Determines whether unit given is within its side's penalty area
	 * @param unit
	 * @return
	 */
	public static boolean isInZone(Unit unit) {
		if (unit==null) return false;
		return inPenaltyArea(unit.posX, unit.posY, unit.group.end);
	}
	
	/**
	 * Determines if unit is in its own half of the map
	 * @param unit
	 * @return
	 */
	public static boolean inOwnHalf(Unit unit) {
		if (unit==null) return false;
		// 708*1000 is half the map height. End 0 defends the half below it and end 1 the half
		// above it; a unit exactly on the line is in neither.
		return ((unit.group.end==0 && unit.posY > 708*1000) || (unit.group.end==1 && unit.posY < 708*1000));
	}
	
	/**
	 * Checks if area bound by parameters overlaps display area
	 * @param posX
	 * @param posY
	 * @param w
	 * @param h
	 * @return overlap occurred
	 */
	public static boolean overlapsView(int posX, int posY, int w, int h) {
		int viewX0, viewY0;
		if (activeView == 0) { viewX0=viewX; viewY0=viewY; } else { viewX0=altViewX; viewY0=altViewY; }
		// Strict comparisons: an area that only touches the view edge does not count as
		// overlapping.
		return posX < viewX0+viewSpanX[activeView] && posX+w > viewX0
				&& posY < viewY0+viewSpanY[activeView] && posY+h > viewY0;
	}
	
	/**
	 * Checks if sprite is visible within view
	 * @param sp
	 * @return true if a bounding box is visible
	 */
	public static boolean spriteOverlapsView(GameObject sp) {
		boolean overlap = false;
		if (sp != null) {
			int viewX0, viewY0;
			if (activeView == 0) { viewX0=viewX; viewY0=viewY; } else { viewX0=altViewX; viewY0=altViewY; }
			// The sprite's box runs from half its width either side of posX, and upward from posY
			// lifted by altitude. Sprite sizes are multiplied by 1000 to match map coordinates.
			overlap = sp.posX - sp.getSpriteWidth()*1000/2 < viewX0+viewSpanX[activeView] && sp.posX + sp.getSpriteWidth()*1000/2 > viewX0
				&& sp.posY - sp.heightMilli - sp.getSpriteHeight()*1000 < viewY0+viewSpanY[activeView] && sp.posY - sp.heightMilli > viewY0;
		}
		return overlap;
	}
	
	/**
	 * Moves view horizontally toward target position
	 */
	public static void followTarget() {
		if (activeView==0) {
			// Distance is measured in x and y together, so a far target moves the view by the
			// cosine share of stepLimit. Once it is within one step, the view snaps exactly onto
			// the target.
			if (GeometryMath.euclideanDistance(viewX/100, viewY/100, targetX/100, targetY/100)*100L >= stepLimit)
				scrollX(stepLimit * GeometryMath.cosineTable[scrollAngle/1000] / 1000);
			else scrollX(targetX - viewX);
		} else {
			if (GeometryMath.euclideanDistance(altViewX/100, altViewY/100, altTargetX/100, altTargetY/100)*100L >= stepLimit)
				scrollX(stepLimit * GeometryMath.cosineTable[scrollAngle/1000] / 1000);
			else scrollX(altTargetX - altViewX);
		}
	}
	
	/**
	 * Moves view vertically toward target position
	 */
	public static void followTargetY() {
		if (activeView==0) {
			if (GeometryMath.euclideanDistance(viewX/100, viewY/100, targetX/100, targetY/100)*100L >= stepLimit)
				scrollY(stepLimit * GeometryMath.sineTable[scrollAngle/1000] / 1000);
			else scrollY(targetY - viewY);
		} else {
			if (GeometryMath.euclideanDistance(altViewX/100, altViewY/100, altTargetX/100, altTargetY/100)*100L >= stepLimit)
				scrollY(stepLimit * GeometryMath.sineTable[scrollAngle/1000] / 1000);
			else scrollY(altTargetY - altViewY);
		}
	}
	
	/**
	 * Sets new view at specified offset (current focus moves), correcting it if it tries to be set outside map bounds
	 * @param View_X
	 * @param View_Y
	 */
	public static void setViewPosition(int View_X, int View_Y) {
		viewX = View_X; viewY = View_Y;
		if (viewX < 0) viewX = 0;
		else if (viewX >= 888*1000 - viewWidth) viewX = 888*1000 - viewWidth - 1*1000;
		if (viewY < 0) viewY = 0;
		else if (viewY >= 1416*1000 - viewHeight) viewY = 1416*1000 - viewHeight - 1*1000;
		targetX = viewX;
		targetY = viewY;
		// With elapsed 25 this gives 4000 per follow step; fast-tracked objects and the
		// controlled unit get twice that.
		stepLimit = GameState.elapsed*4000/25;
		altViewX = viewX + 120*1000;									// initialize alternative view
		altViewY = viewY + 120*1000;
		altTargetX = altViewX;
		altTargetY = altViewY;
	}
	
	/**
	 * Sets new target for view to follow (scrollAngle/rotation is calculated too)
	 * @param viewX
	 * @param viewY
	 */
	public static void setTarget(int viewX, int viewY) {
		if (activeView == 1) {
			viewX -= (viewWidth - 240*1000) / 2;
			viewY -= (viewHeight - 240*1000) / 2;
			if (viewX < 0) viewX = 0;
			if (viewY < 0) viewY = 0;
			if (viewX > 888*1000 - (viewWidth - 240*1000)) viewX = 888*1000 - (viewWidth - 240*1000);
			if (viewY > 1416*1000 - (viewHeight - 240*1000)) viewY = 1416*1000 - (viewHeight - 240*1000);
			altTargetX = viewX; altTargetY = viewY;
			// sectorAngle over 1280 sectors is scaled by 1000 so that followTarget can recover the
			// table index with scrollAngle/1000.
			scrollAngle = GeometryMath.sectorAngle(altViewX, altViewY, altTargetX, altTargetY, 1280) * 1000;
		} else {
			viewX -= viewWidth / 2;
			viewY -= viewHeight / 2;
			if (viewX < 0) viewX = 0;
			if (viewY < 0) viewY = 0;
			if (viewX > 888*1000 - viewWidth) viewX = 888*1000 - viewWidth;
			if (viewY > 1416*1000 - viewHeight) viewY = 1416*1000 - viewHeight;
			targetX = viewX; targetY = viewY;
			// The parameter viewX shadows the field, so the current main view position must be
			// read as MapViewport.viewX here.
			scrollAngle = GeometryMath.sectorAngle(MapViewport.viewX, MapViewport.viewY, targetX, targetY, 1280) * 1000;
		}
	}
	
	/**
	 * Sets initial view at specified x and y position
	 * @param posX
	 * @param posY
	 */
	public static void resetViewAt(int posX, int posY) {
		// setTarget only updates the active view's target; the view that is not active snaps to
		// whatever target it already had.
		setTarget(posX, posY);
		MapViewport.viewX = MapViewport.targetX;
		MapViewport.viewY = MapViewport.targetY;
		altViewX = altTargetX;
		altViewY = altTargetY;
		updateTileOffsets();
		GameState.screen.refresh();
	}
	
	/**
	 * Resets view to focus
	 */
	public static void resetView() {
		aimAt(GameState.focusObject);
		viewX = targetX;
		viewY = targetY;
		altViewX = altTargetX;
		altViewY = altTargetY;
		updateTileOffsets();
		GameState.screen.refresh();
	}
	
	/**
	 * Sets view target on the object given and adjusts follow speed to its movement
	 * @param sp
	 */
	public static void aimAt(GameObject sp) {
		// Default look-ahead is 70*1000 downward; it becomes -106*1000 when moving up and 0 when
		// moving only sideways.
		int offsetY = 70*1000;
		// An object that is neither kind, or null, leaves target and stepLimit unchanged.
		if (sp instanceof Ball) {
			setTarget(sp.posX, sp.posY);
			stepLimit = GameState.elapsed*8000/25;
		} else if (sp instanceof Unit) {
			Unit unit = (Unit) sp;
			if (unit.equals(GameState.controlledUnit)) {
				setTarget(sp.posX, sp.posY);
				stepLimit = GameState.elapsed*8000/25;
			} else {
				int dirX = GeometryMath.cosineTable[unit.heading/1000];
				int dirY = GeometryMath.sineTable[unit.heading/1000];
				if (dirX == 0 && dirY == 0) {
					// not moving: follow horizontally only, keep current vertical centre
					switch (activeView) {
					// setTarget subtracts viewHeight/2 again, so the vertical target stays exactly
					// at the current viewY and only x follows the unit.
					case 0: setTarget(sp.posX, viewY + viewHeight/2); break;
					// The same cancellation for the alternate view: the added half span is removed
					// by setTarget, which leaves altViewY unchanged.
					case 1: setTarget(sp.posX, altViewY + (viewHeight - 240*1000)/2); break;
					default: break;
					}
					stepLimit = GameState.elapsed*4000/25;
				} else {
					// A heading change drops the boost, so the camera speeds up again only while
					// the unit holds one direction.
					if (unit.targetHeading != unit.heading) trackBoost = 0;
					trackBoost += 200;
					if (trackBoost > 2500) trackBoost = 2500;
					// look ahead in the direction of movement
					if (dirY < 0) offsetY = -106*1000;
					else if (dirY == 0) offsetY = 0;
					if (unit.moveMode == 1) {
						int offsetX = dirX > 0 ? 70*1000 : dirX < 0 ? -70*1000 : 0;
						setTarget(offsetX + sp.posX, offsetY + sp.posY);
					} else setTarget(sp.posX, offsetY + sp.posY);
					// Example: speed 3000, boost at its 2500 cap and elapsed 25 give a
					// stepLimit of 5500 per step.
					stepLimit = (unit.speed + trackBoost) * GameState.elapsed / 25;
				}
			}
		}
	}
	
	/**
	 * Sets tile offsets (scrolling)
	 */
	public static void updateTileOffsets() {
		// Needs loadMap to have run first; a tile size of zero throws ArithmeticException.
		tileOffsetX = viewX % (tileWidth *1000);
		tileOffsetY = viewY % (tileHeight *1000);
	}
	
	/**
	 * Loads map header and tile data from the MAP asset
	 */
	public static void loadMap(Context context) {
		byte [] data = AssetLoader.readIndexedAsset(context, "MAP", 0);
		// Header bytes are signed in Java, so values above 127 read as negative. Bytes 0 to 3 are
		// not used here.
		gridCols = data[4];
		gridRows = data[5];
		tileWidth = data[6];
		tileHeight = data[7];
		// Everything after the 8-byte header is the tile grid, stored row by row with gridCols
		// tiles per row.
		mapData = new byte[data.length-8];
		System.arraycopy(data, 8, mapData, 0, mapData.length);
		
		System.gc();																			// Prompt garbage collection.
	}
	
	/**
	 * Centres view on object's x and y coordinates, clamped to map bounds
	 * @param sp
	 */
	public static void centerOn(GameObject sp) {
		viewX = sp.posX - viewWidth / 2;
		if (viewX < 0) viewX = 0;
		else if (viewX >= 888*1000 - viewWidth) viewX = 888*1000 - viewWidth - 1*1000;
		viewY = sp.posY - viewHeight / 2;
		if (viewY < 0) viewY = 0;
		else if (viewY >= 1416*1000 - viewHeight) viewY = 1416*1000 - viewHeight - 1*1000;
		targetX = viewX;
		targetY = viewY;
		stepLimit = GameState.elapsed*4000/25;	
		altViewX = viewX + 120*1000;
		altViewY = viewY + 120*1000;
		altTargetX = altViewX;
		altTargetY = altViewY;
	}
}
