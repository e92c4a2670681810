/*
 * Exercises the settings end to end: two tests launch the app through StartupTest and Start.Host,
 * walk the title and setting menus by taps and keys, and check that choices reach settingsStore
 * and survive a relaunch. The others work on the statics directly, switching the language through
 * applySettings, and storing and reloading the custom ball tuning through SaveData.
 */
package net.talbera.android.psdx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.talbera.android.psdx.app.MainActivityBase;
import net.talbera.android.psdx.app.SaveData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingScreenTest {
	/** Screen position (480 x 800) of the cross key's right side. */
	private static final int RIGHT_X = 94, CROSS_Y = 736;


	@Test
	public void aChangedOptionIsKeptAfterARestart() throws Exception {
		Start.Host host = StartupTest.launch();
		try {
			// Title row 2, then row 0 of the menu it opens, whose first row is GAME LEVEL.
			host.choose(2);
			host.choose(0);
			// GAME LEVEL: NORMAL to HARD.
			host.tap(RIGHT_X, CROSS_Y);
			host.key(android.view.KeyEvent.KEYCODE_BACK);
			host.key(android.view.KeyEvent.KEYCODE_BACK);
			host.stop();
			// Resets the in-memory choice, so a 2 after the relaunch can only come from record (0,
			// 4).
			Settings.gameSetting.selectIndex(0, 0);

			host = StartupTest.launch();
			assertEquals(2, Settings.gameSetting.getSelected(0));
			assertEquals(2, MainActivityBase.settingsStore.readRecordInt(0, 4));
		} finally {
			host.stop();
		}
	}

	@Test
	public void anAssignedKeyActsAsItsPadControl() throws Exception {
		Start.Host host = StartupTest.launch();
		try {
			host.choose(2);
			host.choose(1);
			host.key(android.view.KeyEvent.KEYCODE_BACK);
			// The key list opens on row 0, UP; key 62 is assigned to it, once pressed with the list open.
			for (int i = 0; i < 10 && MainActivityBase.settingsStore.readRecordInt(0, 14) != 62; i++)
				host.key(62);
			assertEquals(62, MainActivityBase.settingsStore.readRecordInt(0, 14));
			host.key(android.view.KeyEvent.KEYCODE_BACK);
			host.key(android.view.KeyEvent.KEYCODE_BACK);
			// On the title, SETTING still selected, key 62 moves the selection up like the cross key.
			assertTrue(host.waitFor(() -> StartupTest.selected(2)));
			host.key(62);
			assertTrue(host.waitFor(() -> StartupTest.selected(1)));
		} finally {
			host.stop();
		}
	}

	@Test
	public void theLanguageReachesEveryMenu() {
		// Loaded without a launch: only the statics, no game thread.
		GameState game = MatchTest.loaded();
		// System row 0 picks the text column; column 1 holds the Japanese text.
		Settings.systemSetting.selectIndex(0, 1);
		game.applySettings();
		assertEquals(1, GameState.textIndex);
		for (ChoiceSetting group : Settings.allSettings)
			assertEquals(1, group.column);
		assertEquals("難易度", Settings.gameSetting.getItem(0));
		// The team list shows the description of this stage's team at index 0.
		assertEquals(Puzzle.descriptions[GameConfig.formationIndexTable[GameState.currentStage][0]], game.teamList().getItem(0));
		// Set back to column 0, since the settings are statics shared with later tests.
		Settings.systemSetting.selectIndex(0, 0);
		game.applySettings();
		assertEquals("GAME LEVEL", Settings.gameSetting.getItem(0));
	}

	@Test
	public void theCustomBallIsStoredInStepsAndReloaded() {
		SaveData data = new SaveData(RuntimeEnvironment.getApplication());
		data.migrateLegacyFile();
		TuningOptions tuning = new TuningOptions(0);
		tuning.initialize();
		int[] steps = {11, 4, 10, 1, 7, 3};
		for (int row = 0; row < steps.length; row++)
			tuning.selectIndex(row, steps[row]);
		tuning.apply();
		Ball.saveSettings(data);
		// Row 4 at step 7 is stored in record 53 as 5500 + 7 x 1500 = 16000.
		assertEquals(5500 + 7 * 1500, data.readRecordInt(0, 53));
		assertEquals(10000, data.readRecordInt(0, 50));
		for (int[] table : Ball.settingTables)
			table[6] = 0;
		Ball.loadSettings(data);
		TuningOptions again = new TuningOptions(0);
		again.initialize();
		for (int row = 0; row < steps.length; row++)
			assertEquals("row " + row, steps[row], again.getSelected(row));
	}
}
