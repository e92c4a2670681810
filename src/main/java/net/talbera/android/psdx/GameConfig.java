/*
 * Holds the game's constant lookup data as static arrays: numeric balance tables and two-language
 * interface text. Most int tables have four rows of ten, read with a row index of 0–3 and a column
 * index of 0–9. Each one-dimensional int table has one value per row index, except indexTable,
 * which has ten. Each text entry pairs English at index 0 with Japanese at index 1, so a single
 * language index selects the string. Several menus reuse rows of earlier menus, so the order of
 * the declarations matters.
 */
package net.talbera.android.psdx;

public class GameConfig {
	/**
	 * The first row repeats 16000 in its first three columns, so those columns give the same rate.
	 */
	public final static int[][] bitRates = {
		{16000, 16000, 16000, 32000, 48000, 64000, 80000, 96000, 128000, 160000},
		{16000, 32000, 48000, 64000, 80000, 96000, 128000, 160000, 192000, 224000},
		{16000, 32000, 48000, 64000, 96000, 128000, 160000, 192000, 224000, 256000},
		{32000, 48000, 64000, 128000, 160000, 192000, 224000, 256000, 288000, 320000}
	};
	/**
	 * Each row falls as the column rises, and each row starts two lower than the one before it
	 * (19, 17, 15, 13).
	 */
	public final static int[][] kickPowerTable = {
		{19, 18, 17, 16, 15, 14, 13, 12, 11, 10},
		{17, 16, 15, 14, 13, 12, 11, 10, 9, 7},
		{15, 14, 13, 12, 11, 10, 9, 8, 7, 6},
		{13, 12, 11, 10, 9, 8, 7, 6, 5, 4}
	};
	/**
	 * Each entry is 35 minus 5 per row minus 2 per column, so row 2, column 3 gives 35 - 10 - 6 =
	 * 19.
	 */
	public final static int[][] passPowerTable = {
		{35, 33, 31, 29, 27, 25, 23, 21, 19, 17},
		{30, 28, 26, 24, 22, 20, 18, 16, 14, 12},
		{25, 23, 21, 19, 17, 15, 13, 11, 9, 7},
		{20, 18, 16, 14, 12, 10, 8, 6, 4, 2}
	};
	/**
	 * Each entry is 29 minus 5 per row minus 1 per column, so row 1, column 4 gives 29 - 5 - 4 =
	 * 20.
	 */
	public final static int[][] shootPowerTable = {
		{29, 28, 27, 26, 25, 24, 23, 22, 21, 20},
		{24, 23, 22, 21, 20, 19, 18, 17, 16, 15},
		{19, 18, 17, 16, 15, 14, 13, 12, 11, 10},
		{14, 13, 12, 11, 10, 9, 8, 7, 6, 5}
	};
	/**
	 * All four rows are identical, so only the column index changes the value.
	 */
	public final static int[][] staminaTable = {
		{48, 48, 64, 64, 80, 96, 112, 128, 144, 160},
		{48, 48, 64, 64, 80, 96, 112, 128, 144, 160},
		{48, 48, 64, 64, 80, 96, 112, 128, 144, 160},
		{48, 48, 64, 64, 80, 96, 112, 128, 144, 160}
	};
	/**
	 * Each entry is 22000 plus 10000 per row plus 2000 per column, so row 2, column 3 gives 22000
	 * + 20000 + 6000 = 48000.
	 */
	public final static int[][] priceTable = {
		{22000, 24000, 26000, 28000, 30000, 32000, 34000, 36000, 38000, 40000},
		{32000, 34000, 36000, 38000, 40000, 42000, 44000, 46000, 48000, 50000},
		{42000, 44000, 46000, 48000, 50000, 52000, 54000, 56000, 58000, 60000},
		{52000, 54000, 56000, 58000, 60000, 62000, 64000, 66000, 68000, 70000}
	};
	/**
	 * There is one value per row index 0–3, and each value is 50 lower than the one before it.
	 */
	public final static int[] delayTable = {800, 750, 700, 650};
	/**
	 * Each entry is row + 2 + (column + 1) / 2 in integer division, so columns change the value in
	 * pairs; row 3, column 9 gives 3 + 2 + 5 = 10.
	 */
	public final static int[][] levelTable = {
		{2, 3, 3, 4, 4, 5, 5, 6, 6, 7},
		{3, 4, 4, 5, 5, 6, 6, 7, 7, 8},
		{4, 5, 5, 6, 6, 7, 7, 8, 8, 9},
		{5, 6, 6, 7, 7, 8, 8, 9, 9, 10}
	};
	/**
	 * Each value is 200 times (row + 1); in rewardTable on the next line, each row adds 10000 to
	 * 90000.
	 */
	public final static int[] distanceTable = {200, 400, 600, 800};
	public final static int[] rewardTable = {90000, 100000, 110000, 120000};
	/**
	 * Each entry is 80 minus 10 per row minus 5 per column, so row 3, column 9 reaches the lowest
	 * value of 5.
	 */
	public final static int[][] accuracyTable = {
		{80, 75, 70, 65, 60, 55, 50, 45, 40, 35},
		{70, 65, 60, 55, 50, 45, 40, 35, 30, 25},
		{60, 55, 50, 45, 40, 35, 30, 25, 20, 15},
		{50, 45, 40, 35, 30, 25, 20, 15, 10, 5}
	};
	/**
	 * Holds ten values, as many as the columns above; position i holds 126 + 2i.
	 */
	public final static int[] indexTable = {126, 128, 130, 132, 134, 136, 138, 140, 142, 144};
	
	/**
	 * Each row is {English, Japanese}, and column 0 or 1 picks the language here and in every text
	 * table below.
	 */
	public final static String[][] mainMenu = {
		{"PLAY", "はじめる"},
		{"EDITOR", "チーム編集"},
		{"SETTING", "オプション"},
		{"HELP", "説明書"}
	};
	/**
	 * Shares the mainMenu rows by reference rather than copying them, and puts CONTINUE at index
	 * 1, so EDITOR moves from index 1 to 2. mainMenu must be declared above this line, because a
	 * static initializer cannot read a field declared later by its simple name.
	 */
	public final static String[][] continueMenu = {
		mainMenu[0],
		{"CONTINUE", "つづきから"},
		mainMenu[1],
		mainMenu[2],
		mainMenu[3]
	};
	/**
	 * Adds FULL VERSION as index 4, after the four shared mainMenu rows.
	 */
	public final static String[][] fullMenu = {
		mainMenu[0],
		mainMenu[1],
		mainMenu[2],
		mainMenu[3],
		{"FULL VERSION", "完全版で遊ぶ"}
	};
	/**
	 * Built from fullMenu rows, which are themselves mainMenu rows, so mainMenu[0] is the same
	 * array object in all four of these menus.
	 */
	public final static String[][] fullContinueMenu = {
		fullMenu[0],
		{"CONTINUE", "つづきから"},
		fullMenu[1],
		fullMenu[2],
		fullMenu[3],
		fullMenu[4]
	};
	public final static String[][] championshipModes = {
		{"WORLD CHAMPIONSHIP", "ワールドチャンピオン"},
		{"FRIENDLY MATCH", "親善試合"},
		{"PK MATCH", "ＰＫ戦" }
	};
	public final static String[][] worldCupYears = {
		{"2018 (RUSSIA)", "2018 (ロシア)"},
		{"2014 (BRAZIL)", "2014 (ブラジル)"},
		{"2010 (SOUTH AFRICA)", "2010 (南アフリカ)"},
		{"ALL TEAMS", "全チーム"}
	};
	public final static String[][] settingMenu = {
		{"GAME RULES", "ゲーム設定"},
		{"CONTROLLER", "キー設定"},
		{"SCREEN", "画面表示設定"},
		{"SOUND", "サウンド設定"},
		{"BALL", "ボール設定"},
		{"SYSTEM", "その他"}
	};
	/**
	 * The last two rows are mainMenu[2] and mainMenu[3], shared by reference.
	 */
	public final static String[][] editorMenu = {
		{"KICK OFF", "試合"},
		{"TEAM DATA", "チーム設定"},
		{"RANKING", "ランキング"},
		mainMenu[2],
		mainMenu[3]
	};
	/**
	 * Swaps KICK OFF for RESULTS and reuses editorMenu rows 1–4, so its last two rows are again
	 * the mainMenu rows.
	 */
	public final static String[][] resultMenu = {
		{"RESULTS", "試合結果"},
		editorMenu[1],
		editorMenu[2],
		editorMenu[3],
		editorMenu[4]
	};
	/**
	 * Both columns hold the same text, so either language index gives YES and NO.
	 */
	public final static String[][] yesNoOptions = {
		{"YES", "YES"},
		{"NO", "NO"}
	};
	/**
	 * Column 0 already names both languages and column 1 is empty, so only index 0 yields any
	 * text.
	 */
	public final static String[][] languageOptions = {
		{"ENGLISH  (英語)", ""},
		{"JAPANESE (日本語)", ""}
	};
	public final static String[][] pauseMenu = {
		{"RESUME", "再開する"},
		{"FORMATION", "フォーメーション"},
		{"QUIT", "中断する"}
	};
	/**
	 * Inserts SUBSTITUTION at index 1, which moves FORMATION to 2 and QUIT to 3 relative to
	 * pauseMenu.
	 */
	public final static String[][] inGameMenu = {
		pauseMenu[0],
		{"SUBSTITUTION", "選手交代"},
		pauseMenu[1],
		pauseMenu[2]
	};
	/**
	 * The pairs of empty strings act as blank lines between the three labelled blocks.
	 */
	public final static String[][] creditsText = {
		{"[PRODUCT]","【製品名】"},
		{"PORTABLE SOCCER DX", "ポータブルサッカーDX"},
		{"", ""},
		{"[VENDER]", "【製作者】"},
		{"studio.example", "DEVELOPER(studio.example)"},
		{"", ""},
		{"[MAIL]", "【問合せ】"},
		{"info@studio.example", "info@studio.example"}
	};
	/**
	 * One-dimensional messages are indexed directly by language, 0 for English and 1 for Japanese,
	 * and an embedded \n splits a line.
	 */
	public final static String[] fullVersionOnlyMessage = {
		"SORRY...\nTHIS OPTION IS AVAILABLE IN FULL VERSION ONLY.",
		"ごめんなさい...\nこの機能は完全版のみ利用することができますm(__)m"
	};
	public final static String[] noMoreCoinsMessage = {
		"NO MORE COINS\n\nTIME TO NEXT COIN: ",
		"コインが足りません\n\n残り時間: "
	};
	public final static String[] resetTeamDataMessage = {
		"RESET TEAM DATA.\nARE YOU SURE?",
		"チームデータを初期化しますか?"
	};
	public final static String[] reallyMessage = {
		"REALLY ?",
		"本当ですか?"
	};
	public final static String[] substitutionMessage = {
		"SUBSTITUTION",
		"選手交代しますか?"
	};
	public final static String[] substitutionLimitMessage = {
		"SUBSTITUTION IS UP TO 3 PLAYERS PER MATCH.",
		"選手交代は1試合3人までしかできません。"
	};
	public final static String[] selectGoalKeeperMessage = {
		"PLEASE SELECT A NEW GOAL KEEPER.",
		"新しいゴールキーパーを選択してください。"
	};
	public final static String[] suspendedPlayersMessage = {
		"SUSPENDED PLAYERS CAN\'T PLAY IN THE GAME.\nPLEASE CHANGE THE START-ING LINEUP.",
		"出場停止中の選手がいます。先発選手を変更して下さい。"
	};
	public final static String[] pushEditKeyMessage = {
		"PUSH [EDIT] KEY TO EDIT PARAMETERS. ",
		"編集するには[EDIT]ボタンを押して下さい。"
	};
	public final static String[] exitToTitleMessage = {
		"EXIT TO TITLE ?",
		"タイトルに戻りますか?"
	};
	public final static String[] autoGameModeMessage = {
		"AUTO GAME MODE ?",
		"自動試合モードにしますか?"
	};
	public final static String[] yesOption = {
		"YES",
		"YES"
	};
	public final static String[] noOption = {
		"NO",
		"NO"
	};
	public final static String[] upgradeButton = {
		"UPGRADE",
		"完全版"
	};
	public final static String[] closeButton = {
		"CLOSE",
		"閉じる"
	};
	public final static String[] updateButton = {
		"UPDATE",
		"更新する"
	};
	public final static String[] declineButton = {
		"NO",
		"しない"
	};
	public final static String[] okButton = {
		"OK",
		"決定"
	};
	public final static String[] cancelButton = {
		"CANCEL",
		"キャンセル"
	};
	
	public final static String[] teamDataUpdateMessage = {
		" TEAM DATA HAS BEEN UPDATED IN DECEMBER 2017 VERSION.\n\nARE YOU SURE YOU WANT TO CHANGE TO THE LATEST TEAM DATA?\n\n * IF YOU UPDATE, ALL DATA WILL BE INITIALIZED.",
		"新しいチームデータ(2017年12月版)が配信されています。\n\n最新データで上書きしてもよろしいですか?\n\n※更新するとチームデータが全て初期化されます。"
	};
	
	public final static String[] quitConfirmMessage = {
		"Are you sure you want to quit?",
		"アプリを終了しますか?"
	};
	
	public final static String[] updateCompleteMessage = {
		"Update is completed.",
		"アプリがバージョンアップしました"
	};
	
	public final static String[] freeCoinsButton = {
		"FREE COINS",
		"コインを回復"
	};
	
	public final static String[] tapHereButton = {
		"TAP HERE!",
		"ここをタップ!"
	};
	public final static String[] watchVideoMessage = {
		" Would you like to\nwatch video for coins?　", 
		"動画広告をみてコインを回復しますか？"
	};
	public final static String[] watchButton = {
		"WATCH",
		"みる"
	};
	public final static String[] quitCancelButton = {
		"CANCEL",
		"やめる"
	};
	
	/**
	 * Index 1 here holds English text, unlike most pairs.
	 */
	public final static String[] settingOption = {
		"SETTING",
		"OPTION"
	};
	
	/**
	 * Maps i to 3 - i, so 0 gives 3 and 2 gives 1.
	 */
	public final static int[] reverseIndexTable = {3, 2, 1, 0};
	
	/**
	 * Not final, so the table and its rows can be replaced at run time. Row 0 has 50 entries and
	 * rows 1–3 have 32, with every value in 0–49. Row 1 is simply 0–31 in order. Row 4 is null, so
	 * reading its length or elements throws NullPointerException.
	 */
	public static int[][] formationIndexTable = {
		{0, 1, 2, 32, 33, 3, 4, 5, 34, 35, 6, 36, 7, 37, 41, 8, 9, 10, 11, 12, 13, 44, 38, 14, 15, 16, 17, 18, 42, 19, 20, 21, 46, 22, 43, 48, 23, 39, 40, 49, 24, 25, 26, 27, 28, 45, 29, 47, 30, 31}, 
		{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31}, 
		{0, 1, 2, 32, 33, 3, 4, 5, 34, 35, 6, 36, 37, 8, 9, 10, 11, 12, 13, 14, 38, 15, 17, 18, 19, 21, 23, 39, 28, 29, 30, 31}, 
		{1, 2, 32, 3, 34, 35, 36, 7, 41, 8, 9, 10, 44, 38, 15, 17, 18, 42, 21, 46, 43, 48, 23, 39, 40, 49, 24, 28, 45, 29, 47, 30}, 
		null};
	
	/**
	 * Fifty entries, all true, indexed 0–49, the same range as the values in formationIndexTable.
	 */
	public final static boolean[] enabledFlags = {
		true, true, true, true, true, true, true, true, true, true, 
		true, true, true, true, true, true, true, true, true, true, 
		true, true, true, true, true, true, true, true, true, true, 
		true, true, true, true, true, true, true, true, true, true, 
		true, true, true, true, true, true, true, true, true, true
	};
	
}
