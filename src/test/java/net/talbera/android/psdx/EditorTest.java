package net.talbera.android.psdx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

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

			host = StartupTest.launch();
			byte[] after = record(0);
			assertEquals("A VERY LONG NEW NAME", Profile.readText(MainActivityBase.settingsStore, GameConfig.formationIndexTable[0][0], 1, 0));
			// Cut to its 20 bytes: the second name that follows it is untouched.
			assertArrayEquals(Arrays.copyOfRange(before, 72 + 70 + 21, 72 + 140), Arrays.copyOfRange(after, 72 + 70 + 21, 72 + 140));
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
			host.idle(300);
			assertArrayEquals(before, record(0));
		} finally {
			host.stop();
		}
	}

	@Test
	public void theTeamLevelIsStoredInByte71OfItsRecord() {
		SaveData data = new SaveData(RuntimeEnvironment.getApplication());
		data.migrateLegacyFile();
		GameState.currentStage = 0;
		Puzzle.loadLevels(data);
		OptionItem item = new OptionItem(0);
		item.load(data, 5);
		int level = item.getSelected(1);
		item.selectedRow = 1;
		item.measureLayout();
		item.save(data, 5);
		assertEquals((level + 1) % 10, data.readBytes(1, GameConfig.formationIndexTable[0][5])[71]);
		assertEquals(data.readBytes(1, GameConfig.formationIndexTable[0][4])[71], Puzzle.levels[GameConfig.formationIndexTable[0][4]]);
	}

	@Test
	public void initializeBringsBackTheFactoryRecord() {
		SaveData data = new SaveData(RuntimeEnvironment.getApplication());
		data.migrateLegacyFile();
		GameState.currentStage = 0;
		Puzzle.loadLevels(data);
		int real = GameConfig.formationIndexTable[0][7];
		data.writeRecord(1, real, new byte[1763]);
		new Profile(7).importFromAssets(RuntimeEnvironment.getApplication(), data);
		assertArrayEquals(AssetLoader.readIndexedAsset(RuntimeEnvironment.getApplication(), "CN", real), data.readBytes(1, real));
	}
}
