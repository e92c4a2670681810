/*
 * Runs the whole game from one call to process: load sets up shared services and settings, then a
 * title loop dispatches to play, the editor, the settings or help, each built from runMenu and
 * menuFrame. Every screen keeps the same frame order: beginFrame reads input, the screen draws
 * into the buffer, and endFrame posts it and waits elapsed ms. A match is driven by runMatch,
 * which calls stepMatch once per frame. stepMatch picks the dead-ball countdown, the set-piece
 * wait, open play or the shoot-out, all sharing the static match state that other engine classes
 * read. Every loop ends as soon as the FrameTimer says to stop.
 */
package net.talbera.android.psdx;

import android.graphics.Color;
import android.view.KeyEvent;

import net.talbera.android.psdx.app.ActionHistory;
import net.talbera.android.psdx.app.DialogController;
import net.talbera.android.psdx.app.FrameTimer;
import net.talbera.android.psdx.app.GeometryMath;
import net.talbera.android.psdx.app.GameException;
import net.talbera.android.psdx.app.MainActivityBase;
import net.talbera.android.psdx.app.MathUtils;
import net.talbera.android.psdx.app.MessageThread;
import net.talbera.android.psdx.app.SaveData;
import net.talbera.android.psdx.app.ScreenSwitcher;
import net.talbera.android.psdx.app.SelectionList;
import net.talbera.android.psdx.app.SoundManager;
import net.talbera.android.psdx.app.VirtualPad;

/**
 * The game driver. GameView's thread calls process once; it runs the whole program (title,
 * menus, matches, editor) and returns false to close the activity, true when the loop stopped
 * (the surface went; a new thread starts over). The match state is static because the engine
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
	/**
	 * teams[0] is built with control type 1, which the code treats as human-steered, and teams[1]
	 * with type 2, which tackles treats as CPU; each index equals the team's side.
	 */
	public static Puzzle[] teams = new Puzzle[2];
	/**
	 * One planner per team, made from its grid; startRestart picks it by team.side.
	 */
	public static FormationPlanner[] formations = new FormationPlanner[2];
	public static Ball ball;
	/** The unit in possession, or the one a pass or cross runs to. */
	public static Unit carrier;
	/** The unit the human steers. */
	public static Unit controlledUnit;
	/** The set-piece taker. */
	public static Unit setPieceUnit;
	/** The penalty aim (a type 4 HeadingController). */
	public static HeadingController penaltyAim;
	/**
	 * What the camera aims at each frame; resetPlay and handBall set it to the ball.
	 */
	public static GameObject focusObject;
	public static SoundManager soundPlayer;
	public static Settings settings = new Settings();
	public static MatchView screen;
	/**
	 * refereeLevel comes from game option 6, with choice 5 replaced by a random 0 to 4; clock
	 * holds the ms left in the current half.
	 */
	public static int refereeLevel, staminaMode, staminaFactor, clock;
	/**
	 * conditionTier is indexed [slot][team], but cards and unitStatus are [team][slot]; setupMatch
	 * clears all 23 slots of each.
	 */
	public static int[][] conditionTier = new int[23][2];
	public static int[][] cards = new int[2][23];
	public static int[][] unitStatus = new int[2][23];
	public static Unit sentOffUnit, bookedUnit, crosser;
	public static boolean replaying, offsideFlag, leadPasses;

	/**
	 * Input bits: the pad's collectState bits plus the assigned hardware keys (the goal cursor
	 * keys have no pad control).
	 */
	public static final int UP = 0x100, DOWN = 0x200, LEFT = 0x400, RIGHT = 0x800, BUTTON_A = 1, BUTTON_B = 2,
			BUTTON_C = 4, TAP = Integer.MIN_VALUE, MENU_BUTTON = 0x800000, SOUND = 0x2000000,
			CURSOR_LEFT = 0x4000000, CURSOR_RIGHT = 0x8000000;
	/** VirtualPad.setPressedFlags: the controls shown in menus and in a match. */
	private static final int MENU_PAD = 1 | 2 | 4 | 32 | 262144, MATCH_PAD = 1 | 2 | 4 | 8 | 65536 | 262144;
	/** Frame times of the FPS setting LOW, MIDDLE, HIGH. */
	public static final int[] frameTimes = {50, 33, 25};

	/**
	 * Set by load; the frame helpers use the pad, timer and view, so load must run before any menu
	 * or match.
	 */
	protected GameScreen view;
	protected VirtualPad pad;
	protected FrameTimer timer;
	protected SaveData data;
	protected DialogController dialogs;
	/** This frame's input bits and those that were not held in the previous frame. */
	protected int input, pressed;
	/**
	 * The previous frame's bits, so pressed holds only newly held bits and a held button acts
	 * once.
	 */
	private int lastInput;
	/** While keys are being assigned they stand for nothing. */
	private boolean keysRaw;

	/**
	 * Returns false only when the user confirms quitting after BACK on the title; title rows map
	 * to play (0), editor (1), settings (2), and any other row to help.
	 */
	public boolean process(GameScreen view) throws GameException {
		load(view);
		SelectionList title = new SelectionList(GameConfig.mainMenu, null, textIndex);
		while (timer.shouldContinue()) {
			// Restarted on every pass, because a match switches to music 1 and its result to music
			// 2.
			MainActivityBase.musicPlayer.play(0);
			int row = runMenu(title, GameConfig.creditsText[1][textIndex]);
			if (row == -1) {
				// A menu also leaves when the loop stops (the surface went): that is no quit.
				if (timer.shouldContinue() && confirm(GameConfig.quitConfirmMessage))
					return false;
			} else if (row == 0) {
				play();
			} else if (row == 1) {
				editor();
			} else if (row == 2) {
				settingMenu();
			} else {
				showUntilDismissed(() -> screen.drawHelp());
			}
		}
		// The loop stopped: the activity stays, and a new thread starts the game again.
		return true;
	}

	/**
	 * Once, while the loading banner shows: the save (made from the assets on the first launch),
	 * the settings, the custom ball, the team table, the map and the sound effects; then the
	 * settings take effect.
	 */
	public void load(GameScreen view) {
		this.view = view;
		pad = view.input;
		data = MainActivityBase.settingsStore;
		dialogs = new DialogController(MainActivityBase.dialogs);
		timer = new FrameTimer(new ActionHistory(), view);
		timer.setScene(view);
		soundPlayer = MainActivityBase.soundPlayer;
		screen = new MatchView(view);
		// The banner runs on its own thread at the frame rate while the loading below proceeds;
		// finally halts it even when a load throws, and applySettings is then skipped because the
		// exception propagates.
		MessageThread banner = new MessageThread(view, screen.offscreen, elapsed, "NOW LOADING");
		banner.start();
		try {
			// Runs before anything is read, so the settings, ball and key records below come from
			// the migrated save.
			data.migrateLegacyFile();
			settings.loadFrom(data);
			Ball.loadSettings(data);
			// Records 14 to 22 of record set 0, the same ones assignKeys writes.
			for (int i = 0; i < keyCodes.length; i++)
				keyCodes[i] = data.readRecordInt(0, 14 + i);
			// The first team set is the default until play picks one.
			currentStage = 0;
			Puzzle.loadLevels(data);
			MapViewport.loadMap(view.context);
			soundPlayer.loadAll();
		} finally {
			banner.halt();
		}
		applySettings();
	}

	/** Puts the loaded settings into effect: language, volumes, frame time, screen and pad. */
	public void applySettings() {
		// System choice 0 is the language column and choice 1 indexes frameTimes: choice 1 gives
		// elapsed 33 ms; volumes are choice × 10, so choice 5 gives 50.
		textIndex = Settings.systemSetting.getSelected(0);
		Settings.setLanguage(textIndex);
		MainActivityBase.musicPlayer.setVolume(Settings.audioSetting.getSelected(0) * 10);
		soundPlayer.setVolume(Settings.audioSetting.getSelected(1) * 10);
		elapsed = frameTimes[Settings.systemSetting.getSelected(1)];
		// Scales with the frame time so turning per second stays the same at any FPS: 25 ms gives
		// 64000 per frame, 50 ms gives 128000.
		Unit.turnSpeed = elapsed * 2560;
		ScreenSwitcher switcher = new ScreenSwitcher(MainActivityBase.screenController);
		switcher.setFullScreen(view, Settings.displaySetting.getSelected(0) == 1);
		switcher.setOrientation(view, Settings.displaySetting.getSelected(1), false);
		pad.setScale(Settings.controlSetting.getSelected(3));
		pad.placeButton(262144, 0, 0, 0);
		// Haptics follow control choice 2; the pad scale follows control choice 3.
		pad.hapticsEnabled = Settings.controlSetting.getSelected(2) == 1;
	}

	/** Reads this frame's input; BACK and MENU are taken from the activity's key flags. */
	protected void readInput() {
		// The pad's bits first; assigned hardware keys are OR'd in below only while keysRaw is
		// false, so during key assignment a pressed key moves nothing.
		input = pad.collectState();
		int code = view.inputHandler.keyCode;
		// A key code of 0 or less matches no assignment.
		for (int i = 0; i < keyCodes.length && !keysRaw; i++)
			if (code > 0 && code == keyCodes[i])
				input |= keyBits[i];
		// Rising edges only: last 0x100, now 0x101 gives pressed 0x001.
		pressed = input & ~lastInput;
		lastInput = input;
		// Mute flips once per press of SOUND, and the pad's sound icon follows it.
		if ((pressed & SOUND) != 0) {
			SoundManager.muted = !SoundManager.muted;
			pad.setSoundOn(!SoundManager.muted);
		}
	}

	/**
	 * Clears the flag it reads, so a single BACK press is seen by only one caller; menuPressed
	 * works the same way.
	 */
	protected boolean backPressed() {
		if (view.inputHandler.isBackPressed()) {
			view.inputHandler.setBackPressed(false);
			return true;
		}
		return false;
	}

	protected boolean menuPressed() {
		if (view.inputHandler.isMenuPressed()) {
			view.inputHandler.setMenuPressed(false);
			return true;
		}
		return false;
	}

	/** Posts the frame drawn into the buffer with the pad on top, and waits for the next one. */
	protected void endFrame() {
		// The buffer is copied to the locked canvas before the pad so the pad draws on top;
		// resetAll clears its touch state for the next frame before the wait.
		screen.fadeIn();
		MatchView.surface.drawBufferToLocked();
		pad.draw(MatchView.surface.lockedCanvas);
		pad.resetAll();
		timer.waitFrame(elapsed);
	}

	protected void beginFrame() {
		// The surface is flushed before input is read, so each frame starts from a fresh surface.
		screen.flushSurface();
		readInput();
	}

	/**
	 * Runs a menu until a row is chosen (returned) or BACK is pressed (-1). The cross key moves
	 * the selection with wrap-around, a tap selects the touched row and a tap on the selected row
	 * or button A chooses it. On a row with choices, left returns PREVIOUS and right (or a tap on
	 * the selected row's value) NEXT, for the list to step its choice.
	 */
	public int runMenu(SelectionList list, String title) {
		// Mode 1 is the menu pad; runMatch sets 0 again when returning from the pause menu.
		pad.setMode(1);
		list.setColumn(textIndex);
		int result = STAY;
		// STAY keeps the loop going; a timer stop mid-menu turns STAY into -1, so callers see it
		// as BACK, which is why process checks shouldContinue before asking to quit.
		while (result == STAY && timer.shouldContinue())
			result = menuFrame(list, title);
		return result == STAY ? -1 : result;
	}

	/** One frame of a menu: what runMenu returns, or STAY. */
	public int menuFrame(SelectionList list, String title) {
		pad.setPressedFlags(MENU_PAD);
		int result = STAY;
		beginFrame();
		int rows = list.getRowCount();
		if (backPressed()) {
			soundPlayer.playSound(2);
			result = -1;
		} else if ((pressed & UP) != 0) {
			// Moves up with wrap-around: from row 0 of 4 rows, (0 + 4 - 1) % 4 = 3.
			list.selectedRow = (list.selectedRow + rows - 1) % rows;
			soundPlayer.playSound(1);
		} else if ((pressed & DOWN) != 0) {
			list.selectedRow = (list.selectedRow + 1) % rows;
			soundPlayer.playSound(1);
		} else if ((pressed & (LEFT | RIGHT)) != 0 && !list.isRowEmpty(list.selectedRow)) {
			soundPlayer.playSound(1);
			result = (pressed & LEFT) != 0 ? PREVIOUS : NEXT;
		} else if ((pressed & BUTTON_A) != 0) {
			soundPlayer.playSound(0);
			result = list.selectedRow;
		} else if (input == TAP) {
			int before = list.selectedRow;
			if (list.hitTest(pad.getTouchX(), pad.getTouchY())) {
				list.updateSelection(pad.getTouchX(), pad.getTouchY());
				soundPlayer.playSound(before == list.selectedRow ? 0 : 1);
				// A tap on the already-selected row chooses it, or returns NEXT when the row has
				// choices and the touch lies right of its middle: with originX 40 and width 400, a
				// touch past x 240 steps the choice.
				if (before == list.selectedRow)
					result = !list.isRowEmpty(before) && pad.getTouchX() > list.originX + list.width / 2
							? NEXT : before;
			}
		}
		// The background is cleared and the menu redrawn every frame, whatever was chosen.
		screen.clear(Color.rgb(24, 72, 32));
		screen.drawMenu(list, title, 40);
		endFrame();
		return result;
	}

	/** What runMenu returns for left and right on a row with choices. */
	public static final int PREVIOUS = -2, NEXT = -3, STAY = -4;

	/**
	 * SETTING: each group of options in its own screen. Every change takes effect at once; leaving
	 * a group saves it. CONTROLLER goes on to the key assignment, BALL's CUSTOM type to the custom
	 * ball.
	 */
	public void settingMenu() {
		SelectionList menu = new SelectionList(GameConfig.settingMenu, null, textIndex);
		while (timer.shouldContinue()) {
			int row = runMenu(menu, GameConfig.mainMenu[2][textIndex]);
			if (row < 0)
				return;
			Settings.currentIndex = row;
			Settings.currentSetting = Settings.allSettings[row];
			ChoiceSetting group = settings.getCurrentSetting();
			// Each group opens on its first row.
			group.selectedRow = 0;
			while (timer.shouldContinue()) {
				// NEXT and PREVIOUS step the selected row's choice; any other non-negative result,
				// such as button A, only reapplies the settings.
				int choice = runMenu(group, GameConfig.settingMenu[row][textIndex]);
				if (choice == NEXT)
					group.next();
				else if (choice == PREVIOUS)
					group.previous();
				else if (choice < 0)
					break;
				// Ball choice 6 is the CUSTOM type, so every change that leaves it selected,
				// button A included, enters the tuner.
				if (group == Settings.ballSetting && group.getSelected(0) == 6)
					tuneBall();
				// Runs after every change, so the change takes effect while the menu is still
				// open.
				applySettings();
			}
			// Saved whenever the group is left, also when the timer stopped.
			settings.saveTo(data);
			Ball.saveSettings(data);
			if (group == Settings.controlSetting)
				assignKeys();
		}
	}

	/** The custom ball: each property in steps, kept in the CUSTOM column of the ball tables. */
	public void tuneBall() {
		TuningOptions tuning = new TuningOptions(textIndex);
		// The tuner is initialised before its menu and applied after it, even when the loop ended
		// because the timer stopped.
		tuning.initialize();
		while (timer.shouldContinue()) {
			int choice = runMenu(tuning, Ball.typeNames[6]);
			if (choice == NEXT)
				tuning.next();
			else if (choice == PREVIOUS)
				tuning.previous();
			else if (choice < 0)
				break;
		}
		tuning.apply();
		Ball.saveSettings(data);
	}

	/** Assigned hardware keys (records 14 to 22) and the input bits each one stands for. */
	public int[] keyCodes = new int[9];
	/**
	 * Parallel to keyCodes: a press of keyCodes[i] adds keyBits[i], so index 4 gives BUTTON_A.
	 */
	public static final int[] keyBits = {UP, DOWN, LEFT, RIGHT, BUTTON_A, BUTTON_B, BUTTON_C, CURSOR_LEFT, CURSOR_RIGHT};

	/** The key assignment: on the selected row, the next hardware key pressed is assigned. */
	public void assignKeys() {
		KeyConfigMenu menu = new KeyConfigMenu(textIndex);
		String[][] names = new String[keyCodes.length][1];
		// Each row's single value column shows the key currently assigned to it.
		menu.subItems = names;
		keysRaw = true;
		// Starts from the key already down, so the key held while entering this screen is not
		// assigned.
		int lastKey = view.inputHandler.keyCode;
		while (timer.shouldContinue()) {
			int code = view.inputHandler.keyCode;
			// Only a change of key code assigns, so a held key is assigned once, and a code of 0
			// or less never is.
			if (code > 0 && code != lastKey) {
				keyCodes[menu.selectedRow] = code;
				// Written straight to record 14 + row, the record load reads.
				data.writeInt(0, 14 + menu.selectedRow, code);
				soundPlayer.playSound(0);
			}
			lastKey = code;
			// Names are rebuilt every frame from the codes, without the KEYCODE_ prefix.
			for (int i = 0; i < names.length; i++)
				names[i][0] = KeyEvent.keyCodeToString(keyCodes[i]).replace("KEYCODE_", "");
			// Only BACK leaves; the chosen rows and step results menuFrame returns are ignored.
			if (menuFrame(menu, GameConfig.settingMenu[1][textIndex]) == -1)
				break;
		}
		// Keys map to their input bits again once the screen is left.
		keysRaw = false;
	}

	/**
	 * EDITOR: choose a team, then its players (rename one in an input dialog), its level, or put
	 * back its factory record. Every change goes to the save at once.
	 */
	public void editor() {
		// The editor always lists the first team set.
		currentStage = 0;
		SelectionList teamList = teamList();
		while (timer.shouldContinue()) {
			int slot = runMenu(teamList, GameConfig.mainMenu[1][textIndex]);
			if (slot < 0)
				return;
			OptionItem item = new OptionItem(textIndex);
			item.load(data, slot);
			while (timer.shouldContinue()) {
				int row = runMenu(item, teamList.getItem(slot));
				// A stepped choice is written to the save at once.
				if (row == NEXT || row == PREVIOUS) {
					if (row == NEXT)
						item.next();
					else
						item.previous();
					item.save(data, slot);
				} else if (row < 0) {
					break;
				} else if (row == 0) {
					editPlayers(slot, teamList.getItem(slot));
				} else if (row == 2 && confirm(GameConfig.resetTeamDataMessage) && confirm(GameConfig.reallyMessage)) {
					new Profile(slot).importFromAssets(view.context, data);
					item.load(data, slot);
				}
				// The matches use the stored level.
				Puzzle.loadLevel(data, slot);
			}
		}
	}

	/** The team's players; the chosen one is renamed, cut to fit its field. */
	public void editPlayers(int slot, String title) {
		Profile profile = new Profile(slot);
		// Only the current language's text of the chosen row is edited.
		profile.read(data, false);
		SelectionList list = new SelectionList(profile.texts, null, textIndex);
		while (timer.shouldContinue()) {
			int row = runMenu(list, title);
			if (row < 0)
				return;
			// 0 is the OK result; a null text is treated like cancel.
			if (dialogs.showInput(profile.texts[row][textIndex], GameConfig.okButton[textIndex],
					GameConfig.cancelButton[textIndex], 0) == 0 && dialogs.getInputText() != null) {
				// Cut to 20 bytes in English and 40 in Japanese.
				profile.texts[row][textIndex] = MathUtils.truncateToBytes(dialogs.getInputText(), textIndex == 0 ? 20 : 40);
				profile.write(data, false);
			}
		}
	}

	/** Asks a yes/no question in an Android confirm dialog; true for yes. */
	public boolean confirm(String[] message) {
		// 0 is the first option, yes.
		return dialogs.showConfirm(0, null, message[textIndex], GameConfig.yesOption[textIndex],
				GameConfig.noOption[textIndex]) == 0;
	}

	/**
	 * PLAY: the match type (FRIENDLY MATCH or PK MATCH), the team set, your team and the
	 * opponent, then the match and its result.
	 */
	public void play() {
		// Row 0 is the friendly match and row 1 the PK match, so mode + 1 indexes the same
		// championshipModes rows for titles and mode 1 asks for a shoot-out.
		SelectionList modes = new SelectionList(new String[][] {GameConfig.championshipModes[1],
				GameConfig.championshipModes[2]}, null, textIndex);
		SelectionList sets = new SelectionList(GameConfig.worldCupYears, null, textIndex);
		while (timer.shouldContinue()) {
			int mode = runMenu(modes, GameConfig.mainMenu[0][textIndex]);
			if (mode < 0)
				return;
			// BACK from any later menu returns to the match type rather than to the title.
			int set = runMenu(sets, GameConfig.championshipModes[mode + 1][textIndex]);
			if (set < 0)
				continue;
			// Maps the listed row to the team set's row in formationIndexTable.
			currentStage = GameConfig.reverseIndexTable[set];
			SelectionList list = teamList();
			// One list serves both choices, so the away menu opens on the home team's row.
			int home = runMenu(list, SIDE_NAMES[0][textIndex]);
			if (home < 0)
				continue;
			int away = runMenu(list, SIDE_NAMES[1][textIndex]);
			if (away < 0)
				continue;
			setupMatch(home, away, mode == 1);
			runMatch();
			// One match, then back to the title.
			return;
		}
	}

	/** The names of the current team set, in the current language. */
	public SelectionList teamList() {
		int[] set = GameConfig.formationIndexTable[currentStage];
		String[][] names = new String[set.length][];
		// Each row takes the team's name and description from Puzzle's tables via the set's team
		// index.
		for (int i = 0; i < set.length; i++)
			names[i] = new String[] {Puzzle.names[set[i]], Puzzle.descriptions[set[i]]};
		return new SelectionList(names, null, textIndex);
	}

	/**
	 * Titles of the home and away team menus, one column per language.
	 */
	public static final String[][] SIDE_NAMES = {{"YOUR TEAM", "自チーム"}, {"OPPONENT", "対戦相手"}};

	/** Set pieces, also the HUD captions: index into MatchView.captions. */
	public static final int KICKOFF = 0, THROW_IN = 1, CORNER = 2, GOAL_KICK = 3, FREE_KICK = 4, PENALTY = 5,
			GOAL = 6, HALF_TIME = 7, FULL_TIME = 8, OFFSIDE = 9, SAVED = 10, MISSED = 11;
	/** HeadingController type of each set piece (a kick-off aims like a free kick). */
	private static final int[] aimTypes = {3, 0, 1, 2, 3, 4};
	/** Elevation of each set piece's kick, in 1280000 per turn. */
	private static final int[] elevations = {0, 106667, 124444, 142222, 53333};
	/** Pose the taker keeps after the kick until someone else touches the ball. */
	private static final int[] takerStates = {12, 8, 10, 12, 11};

	/**
	 * Goals per side, indexed by Puzzle.side.
	 */
	public int[] score = new int[2];
	/**
	 * half is 0 or 1; halfLength is in ms; firstKickoff is the team index that kicked off the
	 * first half.
	 */
	public int half, halfLength, firstKickoff;
	public boolean shootout, matchOver;
	public Unit[] units = new Unit[22];
	/**
	 * Made by GoalPost.create at match start and ticked every frame.
	 */
	public GoalPost[] flags;
	/** The caption on screen and how long it stays. */
	public int caption = -1, captionTime;
	/** Dead-ball time left before the restart, and the restart waiting for it. */
	public int deadTime, restart = -1, restartX, restartY;
	public Puzzle restartTeam;
	/** The set piece being taken: its aim and how long it has waited. */
	public HeadingController aim;
	/**
	 * pieceType indexes aimTypes, elevations and takerStates; setPieceTime counts ms since
	 * handBall.
	 */
	public int pieceType, setPieceTime;
	public boolean setPiece;
	/** Shoot-out: kicks taken and scored per team, the kicking team and its kickers' order. */
	public int[][] tally = new int[2][];
	/**
	 * Kicks taken per team; tally[t][k] is 1 for a goal and 2 otherwise.
	 */
	public int[] kicks = new int[2];
	/**
	 * kickTime counts ms since the current penalty was struck.
	 */
	public int kickingTeam, kickTime;
	/**
	 * Ten kicker slots per team, cycled by nextKick.
	 */
	private int[][] kickOrder = new int[2][10];
	/**
	 * 0 until a key is held; 1 after LEFT, 2 after RIGHT; it is passed to dive.
	 */
	private int diveDirection;

	/** Builds both teams from their records, places them and starts the clock. */
	public void setupMatch(int home, int away, boolean shootout) {
		this.shootout = shootout;
		ball = new Ball();
		// The ball type is ball choice 0.
		ball.setClassID(Settings.ballSetting.getSelected(0));
		int level = Settings.gameSetting.getSelected(0);
		staminaFactor = Settings.gameSetting.getSelected(1);
		int[] slots = {home, away};
		for (int i = 0; i < 2; i++) {
			Profile profile = new Profile(slots[i]);
			profile.read(data, false);
			// Team 0 gets control type 1 and team 1 control type 2.
			teams[i] = new Puzzle(slots[i], i, i == 0 ? 1 : 2, 0, level);
			teams[i].init(profile);
			formations[i] = new FormationPlanner(teams[i].getGrid());
			// A human-controlled team's span comes from endTimes[0], any other from endTimes[1].
			MapViewport.formationSpans[i] = formations[i].endTimes[teams[i].controlType == 1 ? 0 : 1];
			// Team 0 fills units 0 to 10, team 1 units 11 to 21.
			for (int j = 0; j < 11; j++)
				units[i * 11 + j] = teams[i].units[j];
			for (int j = 0; j < 23; j++) {
				cards[i][j] = 0;
				unitStatus[i][j] = 0;
				conditionTier[j][i] = 0;
			}
		}
		int end = Settings.gameSetting.getSelected(4);
		// Choice 2 picks a random end for team 0; team 1 always gets the other one.
		teams[0].end = end == 2 ? MathUtils.randomInt(2) : end;
		teams[1].end = 1 - teams[0].end;
		refereeLevel = Settings.gameSetting.getSelected(6);
		if (refereeLevel == 5)
			refereeLevel = MathUtils.randomInt(5);
		staminaMode = Settings.gameSetting.getSelected(5);
		// (choice + 1) × 60000 ms: choice 2 gives 180000; with the halves option on, each half
		// gets 90000, and stepPlay allows a second half only then.
		halfLength = (Settings.gameSetting.getSelected(1) + 1) * 60000;
		if (Settings.gameSetting.getSelected(2) == 1)
			halfLength /= 2;
		clock = halfLength;
		half = 0;
		score[0] = score[1] = 0;
		matchOver = false;
		caption = -1;
		// These are static and outlive a match, so the previous match's references are dropped
		// here.
		controlledUnit = carrier = setPieceUnit = null;
		Unit.receiver = null;
		sentOffUnit = bookedUnit = crosser = null;
		offsideFlag = false;
		ShotZones.resetTargets();
		ShotZones.createAll();
		flags = GoalPost.create();
		screen.startMatch(this);
		// A shoot-out has no kick-off; it goes straight to the first penalty.
		if (shootout) {
			startShootout();
			return;
		}
		int kickoff = Settings.gameSetting.getSelected(3);
		firstKickoff = kickoff == 2 ? MathUtils.randomInt(2) : kickoff;
		// Kick-off type with KICKOFF caption, so deadBall gives it a single frame's wait and play
		// starts next frame.
		deadBall(KICKOFF, teams[firstKickoff], 444000, 708000, KICKOFF, 7);
	}

	/** Runs the match loop until the result has been shown or the match is quit. */
	public void runMatch() {
		MainActivityBase.musicPlayer.play(1);
		pad.setMode(0);
		while (timer.shouldContinue()) {
			beginFrame();
			pad.setPressedFlags(MATCH_PAD);
			// The MENU key, the pad's menu control or BACK opens the pause menu; on resume the pad
			// goes back to mode 0, since runMenu set mode 1.
			if (menuPressed() || (input & MENU_BUTTON) != 0 || backPressed()) {
				if (pause())
					return;
				pad.setMode(0);
				continue;
			}
			stepMatch();
			screen.drawMatch(this);
			endFrame();
			// The loop ends only after the final dead-ball countdown, so the FULL_TIME caption
			// stays up for its 2000 ms.
			if (matchOver && deadTime <= 0)
				break;
		}
		// No result screen when the timer stopped.
		if (timer.shouldContinue())
			showResult();
	}

	/** The pause menu: RESUME, or QUIT to the title after asking. True when quitting. */
	public boolean pause() {
		// Two rows only, so row 1 is the QUIT row.
		SelectionList menu = new SelectionList(new String[][] {GameConfig.pauseMenu[0], GameConfig.pauseMenu[2]},
				null, textIndex);
		while (timer.shouldContinue()) {
			int row = runMenu(menu, null);
			// Any result but row 1, BACK included, resumes.
			if (row == 1) {
				BaseReportItem ask = new BaseReportItem(GameConfig.exitToTitleMessage[textIndex],
						GameConfig.yesOption[textIndex], GameConfig.noOption[textIndex], 1, 20, 80, 200, 80, true,
						elapsed);
				ask.setListener(soundPlayer);
				// True when yes was answered.
				boolean quit = ask.run(screen, view, pad, timer);
				// The dialog's guide line goes; a header from before the dialog comes back.
				screen.setHeader(null, null);
				ask.drawHint(screen);
				if (quit)
					return true;
			} else
				return false;
		}
		// A timer stop counts as quitting.
		return true;
	}

	/** Shows the final score until a tap, button or BACK. */
	public void showResult() {
		MainActivityBase.musicPlayer.play(2);
		showUntilDismissed(() -> screen.drawResult(this));
	}

	/** Draws a screen each frame until a tap, button A or BACK. */
	public void showUntilDismissed(Runnable draw) {
		pad.setMode(1);
		pad.setPressedFlags(MENU_PAD);
		while (timer.shouldContinue()) {
			beginFrame();
			// Checked before drawing, so the dismissing frame is neither drawn nor posted.
			if (backPressed() || (pressed & BUTTON_A) != 0 || input == TAP)
				return;
			draw.run();
			endFrame();
		}
	}

	/** One frame of the match: input, the engine's rules and the clock. */
	public void stepMatch() {
		// Caption and card timers count down in ms every frame, also during dead balls.
		if (captionTime > 0)
			captionTime -= elapsed;
		if (screen.cardTime > 0)
			screen.cardTime -= elapsed;
		soundPlayer.tickCooldowns(elapsed);
		for (GoalPost flag : flags)
			flag.tick();
		// The shoot-out has its own dead-ball handling; in a match the dead-ball countdown comes
		// first, then the set-piece wait, then open play.
		if (shootout) {
			stepShootout();
		} else if (deadTime > 0) {
			deadTime -= elapsed;
			updateUnits();
			// Once matchOver is set the pending restart is never started.
			if (deadTime <= 0 && !matchOver)
				startRestart();
		} else if (setPiece) {
			stepSetPiece();
		} else {
			stepPlay();
		}
		// The camera follows in every branch.
		camera();
	}

	private void stepPlay() {
		// Steering and AI come first, then motion, then the rules that can stop play, each
		// returning once a dead ball is set.
		controlHuman();
		for (int i = 0; i < 2; i++)
			teams[i].apply(ball, teams[1 - i].units, false, false);
		controlCarrier();
		updateUnits();
		ball.update();
		// Before the take-overs, which drop a pending offside check.
		if (Unit.checkOffside()) {
			offsideFlag = true;
			deadBall(FREE_KICK, Unit.freeKickTeam, Unit.freeKickX, Unit.freeKickY, OFFSIDE, 7);
			return;
		}
		// Sent-off units are skipped, so they cannot touch the ball.
		for (Unit unit : units)
			if (!unit.sentOff)
				ball.kickObject(unit);
		tackles();
		ShotZones.hitGoalFrames(ball);
		for (Unit unit : units)
			ShotZones.pushOutOfGoals(unit);
		ShotZones.moveTargets();
		if (ball.foulPending) {
			ball.foulPending = false;
			// The fouling team is the one that did not get the free kick.
			Puzzle fouler = other(Unit.freeKickTeam);
			boolean penalty = MapViewport.inPenaltyArea(Unit.freeKickX, Unit.freeKickY, fouler.end);
			// Inside the fouler's penalty area the kick moves to a penalty spot: y 1187000 before
			// the goal at 1334000 when the fouler's end is 0, else 229000 before 82000, both
			// 147000 from their goal line.
			deadBall(penalty ? PENALTY : FREE_KICK, Unit.freeKickTeam, penalty ? 444000 : Unit.freeKickX,
					penalty ? (fouler.end == 0 ? 1187000 : 229000) : Unit.freeKickY, penalty ? PENALTY : FREE_KICK, 7);
			return;
		}
		checkBall();
		// A dead ball from checkBall stops the clock for this frame.
		if (deadTime > 0)
			return;
		clock -= elapsed;
		if (clock <= 0) {
			clock = 0;
			soundPlayer.playSound(8);
			// A second half exists only with the halves option on; otherwise the first expiry ends
			// the match.
			if (half == 0 && Settings.gameSetting.getSelected(2) == 1) {
				// Half time: the ends swap and the other team kicks off.
				half = 1;
				clock = halfLength;
				for (Puzzle team : teams)
					team.end = 1 - team.end;
				// No sound here, since the whistle above already played.
				deadBall(KICKOFF, teams[1 - firstKickoff], 444000, 708000, HALF_TIME, -1);
			} else {
				matchOver = true;
				// No team and type -1: the restart never starts because matchOver blocks it.
				deadBall(-1, null, ball.posX, ball.posY, FULL_TIME, -1);
			}
		}
	}

	/**
	 * Anything other than teams[0], null included, gives teams[0].
	 */
	public Puzzle other(Puzzle team) {
		return team == teams[0] ? teams[1] : teams[0];
	}

	/** Goals, and the ball over a touch line or a goal line. */
	public void checkBall() {
		boolean north = ball.posY < 82000, south = ball.posY > 1334000;
		Unit last = ball.currentPlayer != null ? ball.currentPlayer : Unit.lastTouch;
		if (north || south) {
			// The team that attacks this goal line: end 0 attacks the north one.
			Puzzle attackers = teams[0].end == (north ? 0 : 1) ? teams[0] : teams[1];
			int y = north ? 82000 : 1334000;
			// A goal needs x strictly between 378000 and 509000 and a height under 46000.
			if (ball.posX > 378000 && ball.posX < 509000 && ball.heightMilli < 46000) {
				score[attackers.side]++;
				soundPlayer.playSound(9);
				deadBall(KICKOFF, other(attackers), 444000, 708000, GOAL, -1);
			} else if (last != null && last.group == other(attackers)) {
				deadBall(CORNER, attackers, ball.posX < 444000 ? 34000 : 854000, y, CORNER, 7);
			} else {
				// Otherwise a goal kick for the defenders from x 400000 or 488000, 68000 inside
				// the goal line.
				deadBall(GOAL_KICK, other(attackers), ball.posX < 444000 ? 400000 : 488000,
						north ? 150000 : 1266000, GOAL_KICK, 7);
			}
		} else if (ball.posX < 34000 || ball.posX > 854000) {
			// The throw goes to the team that did not touch last; with no last touch teams[0] gets
			// it.
			Puzzle team = last != null && last.group == teams[0] ? teams[1] : teams[0];
			deadBall(THROW_IN, team, ball.posX < 34000 ? 34000 : 854000, ball.posY, THROW_IN, 7);
		}
	}

	/**
	 * The ball is dead: the caption shows and after a pause the restart (a set piece of the given
	 * type for team at x, y) begins. sound -1 plays none.
	 */
	public void deadBall(int type, Puzzle team, int x, int y, int caption, int sound) {
		restart = type;
		restartTeam = team;
		restartX = x;
		restartY = y;
		this.caption = caption;
		captionTime = 2000;
		// Only the match's first kick-off carries both type and caption KICKOFF and waits a single
		// frame; one after a goal or at half time has caption GOAL or HALF_TIME and waits 2000 ms
		// like every other restart.
		deadTime = type == KICKOFF && caption == KICKOFF ? elapsed : 2000;
		// The ball stops and is held by nobody until the restart.
		ball.power = 0;
		ball.holder = null;
		if (sound >= 0)
			soundPlayer.playSound(sound);
		// Play stops: everyone slows to a halt, then faces the ball.
		for (Unit unit : units) {
			unit.loseBall();
			unit.hold();
		}
	}

	/** Lays the teams out for the waiting set piece and gives the taker the ball. */
	public void startRestart() {
		int type = restart;
		Puzzle team = restartTeam;
		// Offside checks and the keeper's hold time from the stopped play are cleared.
		Unit.clearOffside();
		offsideFlag = false;
		Unit.keeperHoldTime = 0;
		resetPlay();
		ball.init(false);
		ball.posX = ball.prevX = restartX;
		ball.posY = ball.prevY = restartY;
		ball.setCurrentPlayer(null);
		// The formation mode per set piece: kick-off 1, corner 2, goal kick 3, throw-in 5, free
		// kick and penalty 4.
		int mode = type == KICKOFF ? 1 : type == CORNER ? 2 : type == GOAL_KICK ? 3 : type == THROW_IN ? 5 : 4;
		if (type == FREE_KICK || type == PENALTY) {
			Unit.freeKickX = restartX;
			Unit.freeKickY = restartY;
		}
		// Both teams lay out around the restarting team's end.
		for (Puzzle t : teams)
			t.setHandler(formations[t.side], t.end, mode, team.end);
		// The goal the restarting team attacks: end 0 attacks the north line at 82000.
		int goalY = team.end == 0 ? 82000 : 1334000;
		// The keeper takes a goal kick, findActiveSlot picks the penalty taker, and findBestSlot
		// picks anyone else near the spot.
		Unit taker = team.units[type == GOAL_KICK ? 0 : type == PENALTY ? team.findActiveSlot()
				: team.findBestSlot(restartX, restartY, 3)];
		// sectorAngle uses 1280 sectors per turn; × 1000 gives the 1280000-per-turn scale the aims
		// and headings share.
		int angle = GeometryMath.sectorAngle(restartX, restartY, 444000, goalY, 1280) * 1000;
		if (type == KICKOFF)
			angle = team.end == 0 ? 960000 : 320000;
		pieceType = type;
		aim = new HeadingController(aimTypes[type], restartX, restartY, angle, taker);
		aim.clampToZone();
		// The taker stands ten table steps behind the ball, opposite the aim.
		taker.placeAt(restartX - GeometryMath.cosineTable[aim.angle / 1000] * 10,
				restartY - GeometryMath.sineTable[aim.angle / 1000] * 10);
		taker.setState(0);
		taker.speed = 0;
		taker.heading = taker.targetHeading = aim.angle;
		// The taker's teammates stand back from him, but for the kick-off's partner beside him.
		if (type != KICKOFF)
			FormationPlanner.assignPair(taker);
		if (type == PENALTY) {
			penaltyAim = aim;
			Puzzle defenders = other(team);
			// The defending keeper is put near the goal the taker attacks: y 95000 for end 0,
			// 1320000 for end 1.
			defenders.units[0].placeAt(444000, team.end == 0 ? 95000 : 1320000);
		}
		handBall(taker);
		// playState values match the field's comment: penalty 15, kick-off 17, free kick 14,
		// others 13.
		playState = type == PENALTY ? 15 : type == KICKOFF ? 17 : type == FREE_KICK ? 14 : 13;
		if (team == teams[0] && team.controlType == 1)
			controlledUnit = taker;
		// -1 marks the restart as used.
		restart = -1;
	}

	/** The set piece's taker holds the ball, the view jumps there and the set piece waits. */
	private void handBall(Unit taker) {
		taker.target = ball;
		ball.holder = taker;
		taker.hasBall = true;
		ball.setCurrentPlayer(taker);
		Unit.lastTouch = taker;
		setPieceUnit = taker;
		focusObject = ball;
		MapViewport.resetView();
		setPiece = true;
		setPieceTime = 0;
		// Each set piece starts with no dive side chosen.
		diveDirection = 0;
	}

	/** The set piece waits for its taker: the human aims and kicks, the CPU after a pause. */
	private void stepSetPiece() {
		setPieceTime += elapsed;
		Unit taker = aim.owner;
		// The human aims only for team 0 with control type 1; anyone else gets the CPU aim.
		boolean human = taker.group == teams[0] && teams[0].controlType == 1;
		// In a penalty the goal cursor lines follow the aim.
		if (aim.type == 4)
			ShotZones.moveTargets();
		if (human) {
			// Held keys move the aim every frame; only a fresh button press kicks, and none within
			// the first 300 ms.
			if ((input & LEFT) != 0)
				aim.rotateBackward();
			if ((input & RIGHT) != 0)
				aim.rotateForward();
			if ((input & UP) != 0)
				aim.raisePower();
			if ((input & DOWN) != 0)
				aim.lowerPower();
			if ((pressed & (BUTTON_A | BUTTON_B | BUTTON_C)) != 0 && setPieceTime > 300)
				takeKick();
		} else {
			// setPieceTime starts at 0 and grows by elapsed, so this matches on the first frame
			// only.
			if (setPieceTime == elapsed)
				chooseAim(taker);
			controlKeeper(other(taker.group));
			// An aim outside the set piece's zone is never reached: the kick goes anyway.
			if (aim.updateTracking() && setPieceTime > 1500 || setPieceTime > 3000)
				takeKick();
		}
		// The taker turns with the aim every frame.
		taker.heading = taker.targetHeading = aim.angle;
	}

	/** The CPU's aim: a teammate for most set pieces, a corner of the goal for a penalty. */
	private void chooseAim(Unit taker) {
		int x, y;
		Puzzle team = taker.group;
		if (aim.type == 4) {
			// A random x from 391000 to 496999 on the attacked goal line.
			x = 391000 + MathUtils.randomInt(106000);
			y = team.end == 0 ? 82000 : 1334000;
		} else {
			int[] near = FormationPlanner.findNearest(team.units, taker.posX, taker.posY, 4, false, false);
			// One of the entries 1 to 3 of the four nearest; entry 0 is never used.
			Unit mate = team.units[near[1 + MathUtils.randomInt(3)]];
			x = mate.posX;
			y = mate.posY;
		}
		// Measured on coordinates / 100 and scaled back, so the distance drops its remainder below
		// 100.
		int distance = (int) GeometryMath.euclideanDistance(taker.posX / 100, taker.posY / 100, x / 100, y / 100) * 100;
		// Power grows with distance: 200000 gives 40 + 40 = 80.
		aim.setTarget(40 + distance / 5000, GeometryMath.sectorAngle(taker.posX, taker.posY, x, y, 1280) * 1000);
	}

	/** The human keeper facing a CPU penalty: the cross key picks a side, a button dives. */
	private void controlKeeper(Puzzle defenders) {
		// Only a CPU penalty against team 0 steered by the human.
		if (aim.type != 4 || defenders != teams[0] || teams[0].controlType != 1)
			return;
		if ((input & LEFT) != 0)
			diveDirection = 1;
		// With both keys held, RIGHT wins; a press with no key held dives with 0.
		if ((input & RIGHT) != 0)
			diveDirection = 2;
		if ((pressed & (BUTTON_A | BUTTON_B | BUTTON_C)) != 0)
			defenders.units[0].dive(diveDirection);
	}

	/** The taker kicks along the aim, with the set piece's elevation and the aim's power. */
	public void takeKick() {
		Unit taker = aim.owner;
		int type = pieceType;
		// Play resumes next frame in stepPlay, or in the shoot-out's kick phase.
		Unit.freeKickTeam = null;
		setPiece = false;
		if (type == PENALTY) {
			// A penalty is a shot: aimed by the goal cursor lines that the penalty aim drives. A
			// keeper who has dived keeps his side, and the ball is let go so that his dive lasts.
			int diveX = Unit.aimX;
			taker.shoot();
			if (other(taker.group).units[0].diveTimer > 0) {
				Unit.aimX = diveX;
				ball.holder = null;
			}
			// A shoot-out penalty keeps state 16 after the kick; a match penalty returns to open
			// play.
			playState = shootout ? 16 : 0;
			return;
		}
		// Aim power 80 gives 3600 for a kick-off and 8600 otherwise.
		int power = type == KICKOFF ? 2000 + aim.power * 20 : 3000 + aim.power * 70;
		taker.kick(aim.angle, elevations[type], power, type != KICKOFF);
		taker.setState(takerStates[type]);
		playState = 0;
	}

	/** The human's unit: the carrier when the team has the ball, else the one nearest it. */
	private void controlHuman() {
		Puzzle team = teams[0];
		if (team.controlType != 1) {
			controlledUnit = null;
			return;
		}
		Unit unit = controlledUnit;
		// A team-mate in possession is always the steered unit.
		if (carrier != null && carrier.group == team && !carrier.sentOff) {
			unit = carrier;
		} else {
			Unit nearest = team.units[FormationPlanner.findNearest(team.units, ball.posX, ball.posY, 1, false, false)[0]];
			// Switch to the unit nearest the ball when there is none, it is sent off or the keeper
			// (role 1), B is pressed, or the nearest is more than 30000 closer: 65000 against
			// 100000 switches, 75000 does not.
			if (unit == null || unit.sentOff || unit.role == 1 || (pressed & BUTTON_B) != 0
					|| nearest.distanceTo(ball) + 30000 < unit.distanceTo(ball))
				unit = nearest;
		}
		controlledUnit = unit;
		int direction = direction(input);
		if (direction >= 0) {
			unit.turnTo(direction);
			unit.accelerate();
			// The cross key curls the team's kick in flight toward it, once off by more than the
			// ball's sensitivity.
			int off = GeometryMath.signedDistance(ball.direction, direction, 1280000);
			// Curling needs a free ball in the air, last kicked by this team, off by more than its
			// class's sensitivity.
			if (ball.holder == null && ball.heightMilli > 0 && Unit.lastKicker != null && Unit.lastKicker.group == team
					&& Math.abs(off) > Ball.sensitivity[ball.classID])
				ball.curve(off < 0 ? 1 : -1, Unit.lastKicker);
		} else {
			unit.decelerate();
			if (!unit.hasBall)
				unit.faceBall();
		}
		// With the ball, A shoots, B passes and C crosses in a corner zone or kicks long; without
		// it, A slides and C jumps, while B switches units above.
		if (unit.hasBall) {
			if ((pressed & BUTTON_A) != 0)
				unit.shoot();
			else if ((pressed & BUTTON_B) != 0)
				unit.pass(team.units);
			else if ((pressed & BUTTON_C) != 0) {
				if (MapViewport.inCornerZone(unit.posX, unit.posY, team.end))
					unit.cross();
				else
					unit.longKick();
			}
		} else if ((pressed & BUTTON_A) != 0) {
			unit.slide();
		} else if ((pressed & BUTTON_C) != 0) {
			unit.jump();
		}
		// The goal cursor keys act only with control option 1 set to 1.
		if (Settings.controlSetting.getSelected(1) == 1) {
			if ((input & CURSOR_LEFT) != 0)
				ShotZones.moveTargetLeft();
			if ((input & CURSOR_RIGHT) != 0)
				ShotZones.moveTargetRight();
		}
		// With control option 0 set to 1, releasing the cross key without the ball drops control;
		// the next frame picks the nearest unit.
		if (Settings.controlSetting.getSelected(0) == 1 && direction < 0 && !unit.hasBall)
			controlledUnit = null;
	}

	/** The direction of the cross key bits, or -1 for none. */
	public static int direction(int bits) {
		// Keeps only the four direction bits; angles step by 160000, an eighth of the 1280000
		// turn, and opposite pairs such as UP | DOWN give -1.
		switch (bits & 0xf00) {
		case RIGHT: return 0;
		case RIGHT | DOWN: return 160000;
		case DOWN: return 320000;
		case DOWN | LEFT: return 480000;
		case LEFT: return 640000;
		case LEFT | UP: return 800000;
		case UP: return 960000;
		case UP | RIGHT: return 1120000;
		default: return -1;
		}
	}

	/** A carrier the human does not steer runs at goal, passes under pressure and shoots in range. */
	private void controlCarrier() {
		Unit unit = carrier;
		// Only a CPU-driven holder who is free to act; a keeper waits while keeperHoldTime runs.
		if (unit == null || !unit.hasBall || unit.target == null || unit.equals(controlledUnit) || unit.passing
				|| unit.shooting || unit.crossing || unit.actionDelay > 0 || unit.role == 1 && Unit.keeperHoldTime > 0)
			return;
		int goalY = unit.group.end == 0 ? 82000 : 1334000;
		// Within 260000 of goal it shoots; in a corner zone it crosses 1 frame in 10; with an
		// opponent within 40000 it passes 1 frame in 15.
		if (MapViewport.distanceToGoal(unit.posX, unit.posY, unit.group.end) < 260000)
			unit.shoot();
		else if (MapViewport.inCornerZone(unit.posX, unit.posY, unit.group.end) && MathUtils.randomInt(10) == 0)
			unit.cross();
		else if (unit.nearestOpponentDistance() < 40000 && MathUtils.randomInt(15) == 0)
			unit.pass(unit.group.units);
		else if (unit.moveMode != 1 || unit.destY != goalY)
			unit.moveTo(444000 + (unit.posX - 444000) / 2, goalY);
	}

	/**
	 * A CPU outfield unit close to the opponent with the ball and facing him now and then slides at
	 * him; a sliding unit that reaches him tackles him.
	 */
	private void tackles() {
		Unit holder = ball.holder;
		// No tackles while nobody holds the ball, the holder is in state 14 or his action delay
		// runs.
		if (holder == null || holder.state == 14 || holder.actionDelay > 0)
			return;
		for (Unit unit : units)
			if (unit.group != holder.group && !unit.sentOff) {
				// A CPU outfielder within 40000, facing within an eighth turn of the holder,
				// slides 1 frame in 20.
				if (unit.group.controlType == 2 && unit.role != 1 && unit.distanceTo(holder) < 40000 && MathUtils.randomInt(20) == 0
						&& GeometryMath.wrapDistance(unit.heading,
								GeometryMath.sectorAngle(unit.posX, unit.posY, holder.posX, holder.posY, 1280) * 1000, 1280000) < 160000)
					unit.slide();
				// Any opponent in state 13 touching the holder tackles him, and only the first one
				// found counts.
				if (unit.state == 13 && unit.collideWith(holder)) {
					holder.onTackled(unit);
					return;
				}
			}
	}

	private void updateUnits() {
		for (Unit unit : units)
			unit.update();
	}

	private void camera() {
		// The camera is aimed at the focus, then follows in x and in y.
		MapViewport.aimAt(focusObject);
		MapViewport.followTarget();
		MapViewport.followTargetY();
	}

	/** The shoot-out: both teams line up and take penalties in turn at the north goal. */
	public void startShootout() {
		for (int t = 0; t < 2; t++) {
			// Starts with room for 32 kicks; kickResult grows it.
			tally[t] = new int[32];
			kicks[t] = score[t] = 0;
			// Kickers in the order findActiveSlot ranks them.
			for (int k = 0; k < 10; k++) {
				int slot = teams[t].findActiveSlot();
				kickOrder[t][k] = slot;
				teams[t].units[slot].sentOff = true;
			}
			for (int k = 0; k < 10; k++)
				teams[t].units[kickOrder[t][k]].sentOff = false;
		}
		// The first kicker follows the kick-off option, with choice 2 random.
		kickingTeam = Settings.gameSetting.getSelected(3) == 2 ? MathUtils.randomInt(2)
				: Settings.gameSetting.getSelected(3);
		nextKick();
	}

	/** Puts the next kicker on the spot and the other team's keeper in goal. */
	private void nextKick() {
		Puzzle team = teams[kickingTeam], defenders = teams[1 - kickingTeam];
		// The ends are set every kick, so the kicking team always attacks the north goal.
		team.end = 0;
		defenders.end = 1;
		ball.init(false);
		// The spot is 147000 from the line at 82000, as for a match penalty.
		ball.posX = ball.prevX = 444000;
		ball.posY = ball.prevY = 229000;
		for (Unit unit : units) {
			unit.loseBall();
			unit.setState(0);
			unit.speed = 0;
		}
		resetPlay();
		// The others line up on the halfway line.
		FormationPlanner.placeSides(teams[0].units, teams[1].units, 0);
		// kicks % 10 cycles the order: the 11th kick goes to the first kicker again.
		Unit taker = team.units[kickOrder[kickingTeam][kicks[kickingTeam] % 10]];
		taker.placeAt(444000, 241000);
		defenders.units[0].placeAt(444000, 95000);
		pieceType = PENALTY;
		aim = penaltyAim = new HeadingController(4, 444000, 229000, 960000, taker);
		taker.heading = taker.targetHeading = 960000;
		handBall(taker);
		playState = 16;
		// Steers the taker when team 0 kicks and its keeper when it defends.
		controlledUnit = team == teams[0] ? taker : defenders.units[0];
		kickTime = 0;
	}

	private void stepShootout() {
		// After the pause the other team kicks; once matchOver is set nothing more happens.
		if (deadTime > 0) {
			deadTime -= elapsed;
			if (deadTime <= 0) {
				if (matchOver)
					return;
				kickingTeam = 1 - kickingTeam;
				nextKick();
			}
			return;
		}
		Puzzle defenders = teams[1 - kickingTeam];
		Unit goalkeeper = defenders.units[0];
		if (setPiece) {
			stepSetPiece();
			return;
		}
		kickTime += elapsed;
		// Only the keeper, the taker and the ball move during a kick.
		goalkeeper.update();
		aim.owner.update();
		ball.update();
		ball.kickObject(goalkeeper);
		formations[defenders.side].assignMoves(defenders.units, ball, defenders.end, new int[] {1, 2});
		ShotZones.hitGoalFrames(ball);
		int result = -1;
		// Past the north line the result is a goal or a miss; a keeper with a target has saved; a
		// stopped ball, 4000 ms or a touch line gives saved if the keeper touched it last, else
		// missed.
		if (ball.posY < 82000)
			result = ball.posX > 378000 && ball.posX < 509000 && ball.heightMilli < 46000 ? GOAL : MISSED;
		else if (goalkeeper.target != null)
			result = SAVED;
		else if (ball.power == 0 || kickTime > 4000 || ball.posX < 34000 || ball.posX > 854000)
			result = ball.currentPlayer == goalkeeper ? SAVED : MISSED;
		if (result >= 0)
			kickResult(result);
	}

	/** Counts the kick; the shoot-out ends when one side can no longer be caught. */
	public void kickResult(int result) {
		int t = kickingTeam;
		// Doubles when full: 32 entries become 64 at the 33rd kick.
		if (kicks[t] == tally[t].length)
			tally[t] = java.util.Arrays.copyOf(tally[t], kicks[t] * 2);
		tally[t][kicks[t]] = result == GOAL ? 1 : 2;
		kicks[t]++;
		if (result == GOAL) {
			score[t]++;
			soundPlayer.playSound(9);
		} else {
			soundPlayer.playSound(result == SAVED ? 5 : 7);
		}
		caption = result;
		captionTime = 2000;
		deadTime = 2000;
		matchOver = shootoutDecided();
		if (matchOver)
			soundPlayer.playSound(8);
	}

	/**
	 * Five kicks each, ended early when the leader is out of reach; after that, sudden death
	 * after each pair of kicks.
	 */
	public boolean shootoutDecided() {
		if (kicks[0] <= 5 && kicks[1] <= 5) {
			int left0 = 5 - kicks[0], left1 = 5 - kicks[1];
			// Within five kicks each, a lead bigger than the other side's kicks left ends it: 3
			// goals from 3 against 0 from 3 leaves 2 kicks, and 3 > 0 + 2.
			return score[0] > score[1] + left1 || score[1] > score[0] + left0
					|| kicks[0] == 5 && kicks[1] == 5 && score[0] != score[1];
		}
		// Sudden death: decided only when both have kicked equally often and the scores differ.
		return kicks[0] == kicks[1] && score[0] != score[1];
	}

	/** The activity is done: the drawing's bitmaps go. */
	public void release() {
		if (screen != null)
			screen.release();
	}

	/**
	 * After a post or bar rebound, and at a restart, the keepers' predictions, the receiver and the
	 * carrier are stale.
	 */
	public static void resetPlay() {
		// Both keepers' dive timing and reach are cleared.
		for (Puzzle team : teams) {
			team.units[0].diveTimer = 0;
			team.units[0].diveReach = 0;
		}
		Unit.receiver = null;
		carrier = null;
		focusObject = ball;
	}

	/** The keeper has committed to a jump or dive: in a shoot-out the kick is now in play. */
	public static void advanceTurn() {
		// Only in penalty states 15 and 16 does the taker stop counting as the set-piece unit.
		if (playState == 15 || playState == 16)
			setPieceUnit = null;
	}

	/** One of the user's units was sent off: control passes to another unit. */
	public static void onSentOff(int slot) {
		// Compares the slot only, not the team.
		if (controlledUnit != null && controlledUnit.slot == slot)
			controlledUnit = null;
	}
}

