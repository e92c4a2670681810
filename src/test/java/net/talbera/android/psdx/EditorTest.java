/*
 * Robolectric tests of the team editor. They drive the app through Start.Host with menu choices
 * and taps, then check the team records in MainActivityBase.settingsStore. record(slot) maps a
 * stage-0 team slot through formationIndexTable to its key in record group 1. Every launched host
 * is stopped in a finally block, so a failed assertion does not leave it running into the next
 * test.
 */
package net.talbera.android.psdx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.talbera.android.psdx.app.AssetLoader;
import net.talbera.android.psdx.app.MainActivityBase;
import net.talbera.android.psdx.app.SaveData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {


	/** EDITOR, the first team, PLAYERS, the second player: the input dialog is up. */
	private static void openPlayer(Start.Host host) {
		host.choose(1);
		host.choose(0);
		host.choose(0);
		host.choose(1);
	}

	private static byte[] record(int slot) {
		return MainActivityBase.settingsStore.readBytes(1, GameConfig.formationIndexTable[0][slot]);
	}

	@Test
	public void aRenamedPlayerIsInTheSaveAfterARestart() throws Exception {
		Start.Host host = StartupTest.launch();
		try {
			byte[] before = record(0);
			openPlayer(host);
			assertTrue(host.answer("text", "A VERY LONG NEW NAME INDEED"));
			host.stop();

			// A fresh launch makes the checks below read what survived the restart.
			host = StartupTest.launch();
			byte[] after = record(0);
			// The 27-character answer comes back cut to its first 20 characters.
			assertEquals("A VERY LONG NEW NAME", Profile.readText(MainActivityBase.settingsStore, GameConfig.formationIndexTable[0][0], 1, 0));
			// Cut to its 20 bytes; the rest of the record is untouched.
			System.arraycopy(after, 72 + 70 + 1, before, 72 + 70 + 1, 20);
			assertArrayEquals(before, after);
		} finally {
			host.stop();
		}
	}

	@Test
	public void aCancelledInputLeavesTheRecord() throws Exception {
		Start.Host host = StartupTest.launch();
		try {
			byte[] before = record(0);
			openPlayer(host);
			assertTrue(host.answer("cancel", ""));
			// Gives the app time to write anything it would write before the record is compared.
			host.idle(300);
			assertArrayEquals(before, record(0));
		} finally {
			host.stop();
		}
	}

	@Test
	public void aSteppedTeamLevelGoesToByte71AndToTheMatches() throws Exception {
		Start.Host host = StartupTest.launch();
		try {
			int real = GameConfig.formationIndexTable[0][0], level = Puzzle.levels[real];
			host.choose(1);
			host.choose(0);
			// TEAM LEVEL, row 1, then the cross key's right side.
			host.tap(240, 146 + 32);
			host.tap(94, 736);
			// The level wraps modulo 10, so level 9 steps to 0.
			assertTrue(host.waitFor(() -> Puzzle.levels[real] == (level + 1) % 10));
			assertEquals((level + 1) % 10, record(0)[71]);
		} finally {
			host.stop();
		}
	}

	@Test
	public void initializeBringsBackTheFactoryRecord() {
		SaveData data = new SaveData(RuntimeEnvironment.getApplication());
		data.migrateLegacyFile();
		// formationIndexTable is read below with stage 0, and the levels are loaded for that
		// stage.
		GameState.currentStage = 0;
		Puzzle.loadLevels(data);
		int real = GameConfig.formationIndexTable[0][7];
		// Overwrites the team's record with 1763 bytes of zeros, so only importFromAssets can
		// bring back the asset's contents.
		data.writeRecord(1, real, new byte[1763]);
		new Profile(7).importFromAssets(RuntimeEnvironment.getApplication(), data);
		assertArrayEquals(AssetLoader.readIndexedAsset(RuntimeEnvironment.getApplication(), "CN", real), data.readBytes(1, real));
	}
}
