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
		// A different value for every option, each within its choices.
		int n = 0;
		for (ChoiceSetting group : Settings.allSettings)
			for (int row = 0; row < group.getRowCount(); row++)
				group.selectIndex(row, n++ % group.subItems[row].length);
		settings.saveTo(data);
		int[][] saved = new int[Settings.allSettings.length][];
		for (int i = 0; i < saved.length; i++) {
			saved[i] = Settings.allSettings[i].selectedIndices.clone();
			for (int row = 0; row < saved[i].length; row++)
				Settings.allSettings[i].selectIndex(row, 0);
		}
		settings.loadFrom(data);
		for (int i = 0; i < saved.length; i++)
			for (int row = 0; row < saved[i].length; row++)
				assertEquals("group " + i + " row " + row, saved[i][row], settings.getSettingValue(i, row));
		// UNIFORM is display row 2, kept in record 43; SE VOLUME is audio row 1, in record 11.
		assertEquals(Settings.displaySetting.getSelected(2), data.readRecordInt(0, 43));
		assertEquals(Settings.audioSetting.getSelected(1), data.readRecordInt(0, 11));
	}
}
