package net.talbera.android.psdx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import net.talbera.android.psdx.app.SaveData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	private SaveData data;

	@Before
	public void load() {
		data = new SaveData(RuntimeEnvironment.getApplication());
		data.migrateLegacyFile();
		GameState.currentStage = 0;
		Puzzle.loadLevels(data);
	}

	@Test
	public void writeThenReadGivesTheSameTeam() {
		Profile profile = new Profile(3);
		profile.read(data, false);
		byte[] before = data.readBytes(1, GameConfig.formationIndexTable[0][3]);
		profile.write(data, false);
		assertArrayEquals(before, data.readBytes(1, GameConfig.formationIndexTable[0][3]));

		profile.texts[4][0] = "NEWNAME";
		profile.team = 7;
		profile.values[4][0] = 90;
		profile.write(data, false);
		Profile again = new Profile(3);
		again.read(data, false);
		assertEquals("NEWNAME", again.texts[4][0]);
		assertEquals(7, again.team);
		assertEquals(90, again.values[4][0]);
		assertEquals(profile.texts[5][0], again.texts[5][0]);
		assertEquals(profile.texts[4][1], again.texts[4][1]);
		assertEquals(7, data.readBytes(1, GameConfig.formationIndexTable[0][3])[71]);
	}

	@Test
	public void detailedWriteGoesToTheSettingsGroupOnly() {
		Profile profile = new Profile(0);
		profile.read(data, false);
		byte[] team = data.readBytes(1, GameConfig.formationIndexTable[0][0]);
		profile.ranks[0] = 5;
		profile.ranks[5] = 0;
		profile.write(data, true);
		assertArrayEquals(team, data.readBytes(1, GameConfig.formationIndexTable[0][0]));
		assertEquals(5, data.readBytes(0, 31)[0]);
		Profile detailed = new Profile(0);
		detailed.read(data, true);
		assertEquals(5, detailed.ranks[0]);
		assertEquals(0, detailed.ranks[5]);
	}
}
