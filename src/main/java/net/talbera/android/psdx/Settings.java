/*
 * Holds static label and value tables for six setting groups, each wrapped in a ChoiceSetting.
 * Each label row pairs an English and a Japanese name, and row i of a labels table goes with row i
 * of its values table, whose position is the stored index. loadFrom and saveTo map every selected
 * index to a fixed slot of SaveData record 0. The two methods must list the same slot for each
 * field, or settings will load into the wrong rows.
 */
package net.talbera.android.psdx;

import net.talbera.android.psdx.app.SaveData;

public class Settings {
	/**
	 * Eleven steps, index 0 "OFF" through 10 "MAX"; both audio rows share this array.
	 */
	private static final String[] stepNames = { "OFF", "1", "2", "3", "4", "5",
			"6", "7", "8", "9", "MAX" };
	private static final String[] onOffNames = { "OFF", "ON" };
	private static final String[] minuteNames = { "1 MIN", "2 MIN", "3 MIN",
			"4 MIN", "5 MIN", "6 MIN", "7 MIN", "8 MIN", "9 MIN", "10 MIN" };
	/**
	 * Column 0 is English and column 1 is Japanese; setLanguage picks the column.
	 */
	public static final String gameLabels[][] = {
			{ "GAME LEVEL", "難易度" },
			{ "GAME TIME", "試合時間" },
			{ "HALF TIME", "後半戦" },
			{ "KICKOFF TEAM", "キックオフ" },
			{ "YOUR END", "自陣地" },
			{ "STAMINA", "スタミナモード" },
			{ "JUDGE LEVEL", "審判レベル" },
			{ "FINAL DRAW", "組み合せ抽選" }
	};
	/**
	 * Must keep the same row count and order as gameLabels, eight rows here.
	 */
	public static final String gameValues[][] = {
			{ "EASY", "NORMAL", "HARD", "EXTRA" },
			minuteNames,
			onOffNames,
			{ "YOU", "COM", "RANDOM" },
			{ "DOWN SIDE", "UP SIDE", "RANDOM" },
			{ "OFF", "EASY", "NORMAL", "HARD" },
			{ "OFF", "NO CARD", "EASY", "NORMAL", "HARD", "RANDOM" },
			{ "RANDOM", "REAL" }
	};
	public static final String controlLabels[][] = {
			{ "AUTO MODE", "自動移動モード" },
			{ "GOAL CURSOR", "ゴールカーソル" },
			{ "VIBRATION", "バイブレーション" },
			{ "BUTTON SIZE", "ボタンサイズ" }
	};
	/**
	 * Four rows to match controlLabels; the last row offers sizes 1 through 10.
	 */
	public static final String controlValues[][] = {
			onOffNames,
			onOffNames,
			onOffNames,
			{ "1", "2", "3", "4", "5", "6", "7", "8", "9", "10" }
	};
	public static final String displayLabels[][] = {
			{ "FULLSCREEN", "フルスクリーン" },
			{ "ORIENTATION", "画面の向き" },
			{ "UNIFORM", "ユニフォーム" },
			{ "UNIFORM NUMBER", "背番号" },
			{ "TIME", "試合時間" },
			{ "BALL MAKER", "ボール着地点" },
			{ "CONTROL GUIDE", "操作説明" }
	};
	/**
	 * Seven rows to match displayLabels.
	 */
	public static final String displayValues[][] = {
			{ "OFF", "ON" },
			{ "AUTO", "PORTRAIT", "LANDSCAPE" },
			{ "HOME", "AWAY", "RANDOM" },
			onOffNames,
			{ "REAL", "VIRTUAL" },
			onOffNames,
			onOffNames
	};
	public static final String audioLabels[][] = {
			{ "BGM VOLUME", "BGM音量" },
			{ "SE VOLUME", "SE音量" }
	};
	public static final String audioValues[][] = { stepNames, stepNames };
	public static final String ballLabels[][] = { { "BALL TYPE", "ボール種別" } };
	/**
	 * The ball-type names come from Ball, so this row grows with that array.
	 */
	public static final String ballValues[][] = { Ball.typeNames };
	public static final String systemLabels[][] = {
			{ "LANGUAGE", "言語" },
			{ "FPS", "FPS" }
	};
	/**
	 * ENGLISH and JAPANESE follow the same order as the label columns, which setLanguage depends
	 * on when it stores the column index as the selection.
	 */
	public static final String systemValues[][] = { { "ENGLISH", "JAPANESE" },
			{ "LOW", "MIDDLE", "HIGH" } };
	public static final ChoiceSetting gameSetting = new ChoiceSetting(
			gameLabels, gameValues, 0);
	public static final ChoiceSetting controlSetting = new ChoiceSetting(
			controlLabels, controlValues, 0);
	public static final ChoiceSetting displaySetting = new ChoiceSetting(
			displayLabels, displayValues, 0);
	public static final ChoiceSetting audioSetting = new ChoiceSetting(
			audioLabels, audioValues, 0);
	public static final ChoiceSetting ballSetting = new ChoiceSetting(
			ballLabels, ballValues, 0);
	public static final ChoiceSetting systemSetting = new ChoiceSetting(
			systemLabels, systemValues, 0);
	/**
	 * The order game, control, display, audio, ball, system is what getSettingValue's choice
	 * argument indexes.
	 */
	public static final ChoiceSetting allSettings[] = { gameSetting,
			controlSetting, displaySetting, audioSetting, ballSetting,
			systemSetting };
	/**
	 * These fields are static, so they are shared by every Settings instance.
	 */
	public static int currentIndex;
	public static ChoiceSetting currentSetting;

	/**
	 * Each construction resets the shared cursor to the game group.
	 */
	public Settings() {
		currentIndex = 0;
		currentSetting = allSettings[currentIndex];
	}

	/**
	 * Switches every group to the same label column and records the choice in the system group's
	 * first row, keeping the menu value and the display language in step.
	 */
	public static void setLanguage(int index) {
		gameSetting.setColumn(index);
		controlSetting.setColumn(index);
		displaySetting.setColumn(index);
		audioSetting.setColumn(index);
		ballSetting.setColumn(index);
		systemSetting.setColumn(index);
		systemSetting.selectedIndices[0] = index;
	}

	/**
	 * Example: choice 3 and index 1 read the SE volume row of the audio group.
	 */
	public int getSettingValue(int choice, int index) {
		return allSettings[choice].getSelected(index);
	}

	public ChoiceSetting getCurrentSetting() {
		return currentSetting;
	}

	/**
	 * Slots are not in row order; for example, game level comes from slot 4 and final draw from
	 * slot 58. Values are stored without any range check against the value tables.
	 */
	public void loadFrom(SaveData data) {
		gameSetting.selectedIndices[0] = data.readRecordInt(0, 4);
		gameSetting.selectedIndices[1] = data.readRecordInt(0, 5);
		gameSetting.selectedIndices[2] = data.readRecordInt(0, 6);
		gameSetting.selectedIndices[3] = data.readRecordInt(0, 8);
		gameSetting.selectedIndices[4] = data.readRecordInt(0, 9);
		gameSetting.selectedIndices[5] = data.readRecordInt(0, 38);
		gameSetting.selectedIndices[6] = data.readRecordInt(0, 40);
		gameSetting.selectedIndices[7] = data.readRecordInt(0, 58);
		controlSetting.selectedIndices[0] = data.readRecordInt(0, 7);
		controlSetting.selectedIndices[1] = data.readRecordInt(0, 37);
		controlSetting.selectedIndices[2] = data.readRecordInt(0, 46);
		controlSetting.selectedIndices[3] = data.readRecordInt(0, 55);
		displaySetting.selectedIndices[0] = data.readRecordInt(0, 44);
		displaySetting.selectedIndices[1] = data.readRecordInt(0, 45);
		displaySetting.selectedIndices[2] = data.readRecordInt(0, 43);
		displaySetting.selectedIndices[3] = data.readRecordInt(0, 39);
		displaySetting.selectedIndices[4] = data.readRecordInt(0, 41);
		displaySetting.selectedIndices[5] = data.readRecordInt(0, 42);
		displaySetting.selectedIndices[6] = data.readRecordInt(0, 47);
		audioSetting.selectedIndices[0] = data.readRecordInt(0, 10);
		audioSetting.selectedIndices[1] = data.readRecordInt(0, 11);
		ballSetting.selectedIndices[0] = data.readRecordInt(0, 13);
		systemSetting.selectedIndices[0] = data.readRecordInt(0, 36);
		systemSetting.selectedIndices[1] = data.readRecordInt(0, 34);
	}

	/**
	 * Writes each field to the same slot that loadFrom reads it from.
	 */
	public void saveTo(SaveData data) {
		data.writeInt(0, 4, gameSetting.selectedIndices[0]);
		data.writeInt(0, 5, gameSetting.selectedIndices[1]);
		data.writeInt(0, 6, gameSetting.selectedIndices[2]);
		data.writeInt(0, 8, gameSetting.selectedIndices[3]);
		data.writeInt(0, 9, gameSetting.selectedIndices[4]);
		data.writeInt(0, 38, gameSetting.selectedIndices[5]);
		data.writeInt(0, 40, gameSetting.selectedIndices[6]);
		data.writeInt(0, 58, gameSetting.selectedIndices[7]);
		data.writeInt(0, 7, controlSetting.selectedIndices[0]);
		data.writeInt(0, 37, controlSetting.selectedIndices[1]);
		data.writeInt(0, 46, controlSetting.selectedIndices[2]);
		data.writeInt(0, 55, controlSetting.selectedIndices[3]);
		data.writeInt(0, 44, displaySetting.selectedIndices[0]);
		data.writeInt(0, 45, displaySetting.selectedIndices[1]);
		data.writeInt(0, 43, displaySetting.selectedIndices[2]);
		data.writeInt(0, 39, displaySetting.selectedIndices[3]);
		data.writeInt(0, 41, displaySetting.selectedIndices[4]);
		data.writeInt(0, 42, displaySetting.selectedIndices[5]);
		data.writeInt(0, 47, displaySetting.selectedIndices[6]);
		data.writeInt(0, 10, audioSetting.selectedIndices[0]);
		data.writeInt(0, 11, audioSetting.selectedIndices[1]);
		data.writeInt(0, 13, ballSetting.selectedIndices[0]);
		data.writeInt(0, 36, systemSetting.selectedIndices[0]);
		data.writeInt(0, 34, systemSetting.selectedIndices[1]);
	}
}
