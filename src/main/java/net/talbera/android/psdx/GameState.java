package net.talbera.android.psdx;

import android.graphics.Color;

import net.talbera.android.psdx.app.ActionHistory;
import net.talbera.android.psdx.app.DialogController;
import net.talbera.android.psdx.app.FrameTimer;
import net.talbera.android.psdx.app.GameException;
import net.talbera.android.psdx.app.MainActivityBase;
import net.talbera.android.psdx.app.MessageThread;
import net.talbera.android.psdx.app.SaveData;
import net.talbera.android.psdx.app.ScreenSwitcher;
import net.talbera.android.psdx.app.SelectionList;
import net.talbera.android.psdx.app.SoundManager;
import net.talbera.android.psdx.app.VirtualPad;

/**
 * The game driver. GameView's thread calls process once; it runs the whole program (title,
 * menus, matches, editor) until it returns false. The match state is static because the engine
 * classes read it as GameState.x.
 */
public class GameState {
	/** ms per frame; the engine classes' static initialisers read it, so it is set first. */
	public static int elapsed = 25;
	/** Main view size in map pixels (MapViewport reads it when it loads). */
	public static final int viewWidthUnits = 480, viewHeightUnits = 480;
	/** Row of GameConfig.formationIndexTable: the team set. */
	public static int currentStage;
	/** Language: 0 English, 1 Japanese. */
	public static int textIndex;
	/** 0 open play; 13, 14, 17 set pieces; 15, 16 penalties. */
	public static int playState;
	public static Puzzle[] teams = new Puzzle[2];
	public static FormationPlanner[] formations = new FormationPlanner[2];
	public static Ball ball;
	/** The unit in possession, or the one a pass or cross runs to. */
	public static Unit carrier;
	/** The unit the human steers. */
	public static Unit pendingPlayer;
	/** The set-piece taker. */
	public static Unit keeper;
	/** The penalty aim (a type 4 HeadingController). */
	public static HeadingController penaltyAim;
	public static GameObject focusObject;
	public static SoundManager soundPlayer;
	public static Settings settings = new Settings();
	public static MatchView screen;
	public static int refereeLevel, staminaMode, staminaFactor, clock;
	public static int[][] conditionTier = new int[23][2];
	public static int[][] cards = new int[2][23];
	public static int[][] unitStatus = new int[2][23];
	public static Unit sentOffUnit, bookedUnit, crosser;
	public static boolean replaying, offsideFlag, leadPasses;

	/** Input bits: the pad's collectState bits plus the assigned hardware keys. */
	public static final int UP = 0x100, DOWN = 0x200, LEFT = 0x400, RIGHT = 0x800, BUTTON_A = 1, BUTTON_B = 2,
			BUTTON_C = 4, TAP = Integer.MIN_VALUE, SOUND = 0x2000000;
	/** Frame times of the FPS setting LOW, MIDDLE, HIGH. */
	public static final int[] frameTimes = {50, 33, 25};

	protected GameScreen view;
	protected VirtualPad pad;
	protected FrameTimer timer;
	protected SaveData data;
	protected DialogController dialogs;
	/** This frame's input bits and those that were not held in the previous frame. */
	protected int input, pressed;
	private int lastInput;

	public boolean process(GameScreen view) throws GameException {
		this.view = view;
		pad = view.input;
		data = MainActivityBase.settingsStore;
		dialogs = new DialogController(MainActivityBase.dialogs);
		timer = new FrameTimer(new ActionHistory(), view);
		timer.setScene(view);
		soundPlayer = MainActivityBase.musicPlayer;
		screen = new MatchView(view);
		MessageThread banner = new MessageThread(view, screen.offscreen, elapsed, "NOW LOADING");
		banner.start();
		try {
			data.migrateLegacyFile();
			settings.loadFrom(data);
			Ball.loadSettings(data);
			currentStage = 0;
			Puzzle.loadLevels(data);
			MapViewport.loadMap(view.context);
			soundPlayer.loadAll2();
		} finally {
			banner.halt();
		}
		applySettings();
		SelectionList title = new SelectionList(GameConfig.mainMenu, null, textIndex);
		while (timer.shouldContinue()) {
			MainActivityBase.soundPlayer.play(0);
			int row = runMenu(title, GameConfig.creditsText[1][textIndex]);
			if (row == -1) {
				if (confirm(GameConfig.quitConfirmMessage))
					return false;
			}
		}
		return false;
	}

	/** Puts the loaded settings into effect: language, volumes, frame time, screen and pad. */
	public void applySettings() {
		textIndex = Settings.systemSetting.getSelected(0);
		Settings.setAllValues(textIndex);
		MainActivityBase.soundPlayer.setVolume(Settings.audioSetting.getSelected(0) * 10);
		soundPlayer.setVolume(Settings.audioSetting.getSelected(1) * 10);
		elapsed = frameTimes[Settings.systemSetting.getSelected(1)];
		Unit.turnSpeed = elapsed * 2560;
		ScreenSwitcher switcher = new ScreenSwitcher(MainActivityBase.inputController);
		switcher.setFullScreen(view, Settings.displaySetting.getSelected(0) == 1);
		switcher.setOrientation(view, Settings.displaySetting.getSelected(1), false);
		pad.setScale(Settings.controlSetting.getSelected(3));
		pad.hapticsEnabled = Settings.controlSetting.getSelected(2) == 1;
	}

	/** Reads this frame's input; BACK and MENU are taken from the activity's key flags. */
	protected void readInput() {
		input = pad.collectState();
		pressed = input & ~lastInput;
		lastInput = input;
		if ((pressed & SOUND) != 0) {
			SoundManager.muted = !SoundManager.muted;
			pad.setSoundOn(!SoundManager.muted);
		}
	}

	protected boolean backPressed() {
		if (view.inputHandler.isDragging()) {
			view.inputHandler.setDragging(false);
			return true;
		}
		return false;
	}

	protected boolean menuPressed() {
		if (view.inputHandler.isPressed()) {
			view.inputHandler.setPressed(false);
			return true;
		}
		return false;
	}

	/** Posts the frame drawn into the buffer with the pad on top, and waits for the next one. */
	protected void endFrame() {
		screen.fadeIn();
		MatchView.surface.drawBufferToLocked();
		pad.draw(MatchView.surface.lockedCanvas);
		pad.resetAll();
		timer.waitFrame(elapsed);
	}

	protected void beginFrame() {
		screen.flushSurface();
		readInput();
	}

	/**
	 * Runs a menu until a row is chosen (returned) or BACK is pressed (-1). The cross key moves
	 * the selection with wrap-around, a tap selects the touched row and a tap on the selected row
	 * or button A chooses it. Left and right change the row's choice, if it has any.
	 */
	public int runMenu(SelectionList list, String title) {
		pad.setMode(1);
		pad.setPressedFlags(1 | 2 | 4 | 32 | 262144);
		list.setColumn(textIndex);
		while (timer.shouldContinue()) {
			beginFrame();
			if (backPressed()) {
				soundPlayer.playSound(2);
				return -1;
			}
			int rows = list.getRowCount();
			if ((pressed & UP) != 0) {
				list.selectedRow = (list.selectedRow + rows - 1) % rows;
				soundPlayer.playSound(1);
			} else if ((pressed & DOWN) != 0) {
				list.selectedRow = (list.selectedRow + 1) % rows;
				soundPlayer.playSound(1);
			} else if ((pressed & (LEFT | RIGHT)) != 0 && !list.isRowEmpty(list.selectedRow)) {
				int count = list.subItems[list.selectedRow].length;
				int step = (pressed & LEFT) != 0 ? count - 1 : 1;
				list.selectIndex(list.selectedRow, (list.getSelectedIndex() + step) % count);
				soundPlayer.playSound(1);
				return -2 - list.selectedRow;
			} else if ((pressed & BUTTON_A) != 0) {
				soundPlayer.playSound(0);
				return list.selectedRow;
			} else if (input == TAP) {
				int before = list.selectedRow;
				if (list.hitTest(pad.getBoundsWidth(), pad.getBoundsHeight())) {
					list.updateSelection(pad.getBoundsWidth(), pad.getBoundsHeight());
					if (before == list.selectedRow) {
						soundPlayer.playSound(0);
						return list.selectedRow;
					}
					soundPlayer.playSound(1);
				}
			}
			screen.clear(Color.rgb(24, 72, 32));
			screen.drawMenu(list, title, 40);
			endFrame();
		}
		return -1;
	}

	/** Asks a yes/no question in an Android confirm dialog; true for yes. */
	public boolean confirm(String[] message) {
		return dialogs.showConfirm(0, null, message[textIndex], GameConfig.yesOption[textIndex],
				GameConfig.noOption[textIndex]) == 0;
	}

	public void release() {
	}

	public static void resetPlay() {
	}

	public static void advanceTurn() {
	}

	public static void onSentOff(int slot) {
	}
}
