/*
 * Launches the game activity under Robolectric with native graphics and judges progress by reading
 * pixels from CanvasRenderer's off-screen buffer, polling until the title menu's first row is
 * drawn highlighted. The first test then checks that the save written on first launch is the two
 * bundled asset groups joined, and that the first-launch flag in group 0 is set. The second test
 * pauses and resumes, clears the buffer and waits for the title to be redrawn. launch() and
 * selected() are shared helpers for other tests.
 */
package net.talbera.android.psdx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import net.talbera.android.psdx.app.AssetLoader;
import net.talbera.android.psdx.app.CanvasRenderer;
import net.talbera.android.psdx.app.FileUtil;
import net.talbera.android.psdx.app.MainActivityBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartupTest {
	@Test
	public void firstLaunchMakesTheSaveAndReachesTheTitle() throws Exception {
		Start.newProcess();
		Start.Host host = new Start.Host(Robolectric.buildActivity(PtSoccerActivity.class));
		try {
			// The title menu's selected row (PLAY) is drawn highlighted.
			assertTrue(host.waitFor(() -> selected(0)));
			byte[] save = FileUtil.readFile(host.activity, "sp.data");
			byte[] group0 = AssetLoader.readAsset(host.activity, "0.dat");
			byte[] group1 = AssetLoader.readAsset(host.activity, "1.dat");
			// The save is group 0 followed by group 1, so only the tail is compared byte for byte;
			// group 0 is not, since record 56 in it has been written.
			assertEquals(group0.length + group1.length, save.length);
			assertArrayEquals(group1, java.util.Arrays.copyOfRange(save, group0.length, save.length));
			// The first-launch overlay was taken, so the next launch shows none.
			assertEquals(1, MainActivityBase.settingsStore.readRecordInt(0, 56));
		} finally {
			host.stop();
		}
	}

	/** Leaving the app and coming back is no quit: the activity stays and the game starts over. */
	@Test
	public void leavingTheAppAndComingBackKeepsItRunning() throws Exception {
		Start.Host host = launch();
		try {
			host.pause();
			host.resume();
			assertFalse(host.activity.isFinishing());
			// Blacking the buffer means the wait below can pass only on a frame drawn after the
			// resume, not on the one left from before the pause.
			CanvasRenderer.buffer.getBitmap().eraseColor(Color.BLACK);
			assertTrue(host.waitFor(() -> selected(0)));
		} finally {
			host.stop();
		}
	}

	/** A new process's launch, on to the title. */
	public static Start.Host launch() {
		Start.newProcess();
		Start.Host host = new Start.Host(Robolectric.buildActivity(PtSoccerActivity.class));
		assertTrue(host.waitFor(() -> selected(0)));
		return host;
	}

	/** The menu on screen has this row selected: drawn highlighted. */
	public static boolean selected(int row) {
		// Before the renderer has a buffer, or after it is recycled, this answers false so waitFor
		// keeps polling rather than failing.
		if (CanvasRenderer.buffer == null || CanvasRenderer.buffer.isRecycled())
			return false;
		// Rows are 32 pixels apart in a column at x 240: row 0 is sampled at y 146, row 2 at y
		// 210.
		int pixel = CanvasRenderer.buffer.getBitmap().getPixel(240, 146 + row * 32);
		// Blue must beat red by over 80 and green by over 60: (0, 0, 255) passes, white (255, 255,
		// 255) fails.
		return Color.blue(pixel) > Color.red(pixel) + 80 && Color.blue(pixel) > Color.green(pixel) + 60;
	}
}
