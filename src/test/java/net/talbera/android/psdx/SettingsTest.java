/*
 * Saves every ChoiceSetting row through Settings.saveTo into SaveData, wipes the rows and loads
 * them back, so two options sharing a record or reading each other's record would show as a wrong
 * value.
 */
package net.talbera.android.psdx;

import static org.junit.Assert.assertEquals;

import net.talbera.android.psdx.app.SaveData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Test
	public void eachOptionKeepsItsOwnRecord() {
		SaveData data = new SaveData(RuntimeEnvironment.getApplication());
		data.migrateLegacyFile();
		Settings settings = new Settings();
		// A different value for every option, none of them the 0 it is reset to.
		int n = 0;
		for (ChoiceSetting group : Settings.allSettings)
			for (int row = 0; row < group.selectedIndices.length; row++)
				group.selectedIndices[row] = ++n;
		settings.saveTo(data);
		for (ChoiceSetting group : Settings.allSettings)
			java.util.Arrays.fill(group.selectedIndices, 0);
		settings.loadFrom(data);
		n = 0;
		for (ChoiceSetting group : Settings.allSettings)
			for (int row = 0; row < group.selectedIndices.length; row++)
				assertEquals(++n, group.getSelected(row));
		// UNIFORM is display row 2, kept in record 43; SE VOLUME is audio row 1, in record 11.
		assertEquals(Settings.displaySetting.getSelected(2), data.readRecordInt(0, 43));
		assertEquals(Settings.audioSetting.getSelected(1), data.readRecordInt(0, 11));
	}
}
