/*
 * Runs the app under Robolectric outside the test suite: run() reads a script named by a system
 * property, turns each line into a Host call and stops once the activity finishes. Host owns one
 * ActivityController and sends the surface callbacks Robolectric leaves out, so the game's own
 * thread runs; idle() lets it work while the main looper is advanced in step, and every input call
 * idles afterwards so its effect reaches a frame. newProcess() resets the app's statics and is
 * used by the other tests before they create an activity.
 */
package net.talbera.android.psdx;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.talbera.android.psdx.app.ActionHistory;
import net.talbera.android.psdx.app.CanvasRenderer;
import net.talbera.android.psdx.app.FrameTimer;
import net.talbera.android.psdx.app.GameView;
import net.talbera.android.psdx.app.MainActivityBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host: runs PtSoccerActivity under Robolectric as Android would, feeding it the input lines
 * of a script file (-Dscript=FILE) and writing the frames it is asked for as PNG files
 * (-Dshots=DIR, default target/shots). Not part of the test run.
 *
 * Script lines: wait MS | tap X Y | down X Y | up | key BACK|MENU|CODE | dialog ok|cancel|text WORDS
 * | broadcast REFERRER | pause | resume | shot NAME. Coordinates are screen pixels (480 x 800). Lines starting with
 * # are comments. The app's log goes to standard output.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	private PtSoccerActivity activity;

	@Test
	public void run() throws Exception {
		List<String> script = new ArrayList<>();
		// With no script property the script is empty: the activity starts and is stopped at once.
		String file = System.getProperty("script");
		if (file != null)
			script = Files.readAllLines(new File(file).toPath());
		// Sends the app's log to standard output.
		ShadowLog.stream = System.out;
		File shots = new File(System.getProperty("shots", "target/shots"));
		shots.mkdirs();
		Host host = new Host(Robolectric.buildActivity(PtSoccerActivity.class));
		activity = host.activity;
		for (String line : script) {
			String[] w = line.trim().split("\\s+");
			// A blank line splits to an empty first word and is skipped like a comment.
			if (w[0].isEmpty() || w[0].startsWith("#"))
				continue;
			// Reading stops once the app has finished itself.
			if (activity.isFinishing())
				break;
			System.out.println("> " + line);
			switch (w[0]) {
			case "wait":
				host.idle(Integer.parseInt(w[1]));
				break;
			case "tap":
				host.tap(Float.parseFloat(w[1]), Float.parseFloat(w[2]));
				break;
			case "down":
				host.touch(MotionEvent.ACTION_DOWN, Float.parseFloat(w[1]), Float.parseFloat(w[2]));
				break;
			case "up":
				// up releases at the spot of the last down or tap.
				host.touch(MotionEvent.ACTION_UP, host.lastX, host.lastY);
				break;
			case "key":
				host.key(w[1].equals("BACK") ? KeyEvent.KEYCODE_BACK
						: w[1].equals("MENU") ? KeyEvent.KEYCODE_MENU : Integer.parseInt(w[1]));
				break;
			case "dialog":
				// The words are everything after the second token, spaces kept; without them an
				// empty string is passed.
				host.answer(w[1], line.trim().split("\\s+", 3).length > 2 ? line.trim().split("\\s+", 3)[2] : "");
				break;
			case "broadcast":
				activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
						.putExtra("referrer", line.trim().split("\\s+", 2)[1]));
				host.idle(100);
				break;
			case "pause":
				host.pause();
				break;
			case "resume":
				host.resume();
				break;
			case "shot":
				host.shot(new File(shots, w[1] + ".png"));
				break;
			default:
				System.out.println("unknown script line: " + line);
			}
		}
		System.out.println("finishing: " + activity.isFinishing());
		host.stop();
	}

	/**
	 * The process-wide statics a new process starts without; tests that run one after another in
	 * one JVM clear them as a fresh start of the app would.
	 */
	public static void newProcess() {
		// Nulls the stores, dialogs, players and renderer MainActivityBase keeps, so none is
		// carried from one test's activity to the next.
		MainActivityBase.settingsStore = null;
		MainActivityBase.settingValue = 0;
		MainActivityBase.overlayManager = null;
		MainActivityBase.dialogs = null;
		MainActivityBase.screenController = null;
		MainActivityBase.musicPlayer = null;
		MainActivityBase.soundPlayer = null;
		MainActivityBase.renderer = null;
		CanvasRenderer.buffer = null;
		GameView.thread = null;
		GameView.loopReady = true;
		// Robolectric's clock starts anew for each test; the frame timer counts from it.
		new FrameTimer(new ActionHistory(), null).markTime();
	}

	/** Drives one activity: surface callbacks, input events, dialogs and frames. */
	public static class Host {
		public final ActivityController<PtSoccerActivity> controller;
		public final PtSoccerActivity activity;
		public float lastX, lastY;

		public Host(ActivityController<PtSoccerActivity> controller) {
			// setup() takes the activity through create, start and resume before the surface
			// exists.
			this.controller = controller.setup();
			activity = controller.get();
			// Robolectric gives a SurfaceView no surface; call back as Android would.
			for (SurfaceHolder.Callback callback : callbacks())
				callback.surfaceCreated(activity.gameScene.getHolder());
		}

		/**
		 * Lets the game thread run for ms of real time while the main looper handles what it
		 * posts. Robolectric's clock, which the game's frame timer reads, moves on with it.
		 */
		public void idle(int ms) {
			// Works in 10 ms slices, so ms is rounded up to a multiple of 10 and 0 runs only the
			// final idle; each slice sleeps for real so the game thread runs, then moves the
			// looper's clock by the same 10 ms.
			for (int t = 0; t < ms; t += 10) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			}
			// Runs whatever is already due before returning.
			shadowOf(Looper.getMainLooper()).idle();
		}

		public void tap(float x, float y) {
			touch(MotionEvent.ACTION_DOWN, x, y);
			// Each phase idles 120 ms, giving the game thread frames in which to see the press and
			// then the release.
			idle(120);
			touch(MotionEvent.ACTION_UP, x, y);
			idle(120);
		}

		/**
		 * Chooses a row of a menu that was just opened (its first row selected): a tap selects the
		 * row, a tap on the selected row chooses it.
		 */
		public void choose(int row) {
			// Row 0 is already selected, so one tap chooses it; another row needs a first tap to
			// select it. Rows are 32 px apart from y 146, so row 2 is at y 210.
			if (row != 0)
				tap(240, 146 + row * 32);
			tap(240, 146 + row * 32);
			idle(200);
		}

		/** Idles until the condition holds, for up to 10 seconds; false if it never did. */
		public boolean waitFor(java.util.function.BooleanSupplier condition) {
			// 400 rounds of 25 ms make the 10 seconds.
			for (int i = 0; i < 400 && !condition.getAsBoolean(); i++)
				idle(25);
			// Checked once more, so a condition that became true in the last idle counts.
			return condition.getAsBoolean();
		}

		public void touch(int action, float x, float y) {
			lastX = x;
			lastY = y;
			// Down and event time are both now, on the uptime clock the looper advances.
			long now = SystemClock.uptimeMillis();
			activity.gameScene.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		}

		/** Presses a key for 150 ms, and on until two frames have ended since, however slow they are. */
		public void key(int code) {
			// The frame end before the press, so only frames ending after it count.
			long last = frameEnd();
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			idle(150);
			// After the first 150 ms, up to 300 rounds of 10 ms wait for the frame end to change
			// twice; only then is the key released, so a slow frame cannot miss the press.
			for (int ends = 0, i = 0; i < 300 && ends < 2; i++) {
				if (frameEnd() != last) {
					last = frameEnd();
					ends++;
				}
				idle(10);
			}
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			idle(50);
		}

		/** When the game thread's last frame ended, as its frame timer keeps it. */
		private static long frameEnd() {
			try {
				// lastFrameTime is a private static field of FrameTimer, read by reflection; a
				// missing field becomes IllegalStateException.
				java.lang.reflect.Field field = FrameTimer.class.getDeclaredField("lastFrameTime");
				field.setAccessible(true);
				return field.getLong(null);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}

		/** Answers the dialog on screen: ok, cancel, or text WORDS (typed, then OK). */
		public boolean answer(String how, String words) {
			// Waits up to 200 x 25 ms for a dialog to show.
			for (int i = 0; i < 200 && !showing(); i++)
				idle(25);
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (!showing())
				return false;
			if (how.equals("text"))
				MainActivityBase.dialogs.inputField.setText(words);
			((AlertDialog) dialog).getButton(how.equals("cancel") ? AlertDialog.BUTTON_NEGATIVE
					: AlertDialog.BUTTON_POSITIVE).performClick();
			// cancel clicks the negative button, anything else the positive; the idle lets the
			// click be handled.
			idle(100);
			return true;
		}

		public boolean showing() {
			Dialog dialog = ShadowDialog.getLatestDialog();
			return dialog != null && dialog.isShowing();
		}

		/** Writes the frame with the pad drawn over it by its own draw, as the surface shows it. */
		public void shot(File file) throws Exception {
			try (FileOutputStream out = new FileOutputStream(file)) {
				// A mutable copy, since a Canvas needs one and the pad drawn on it must not land
				// in the game's buffer.
				Bitmap frame = CanvasRenderer.buffer.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
				((GameScreen) activity.gameScene).input.draw(new Canvas(frame));
				// PNG is lossless, so the quality value 100 changes nothing.
				frame.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}

		/** As HOME: the activity is paused and stopped, and its surface goes. */
		public void pause() {
			// Pause then stop, as leaving for the home screen does, before the surface is
			// destroyed.
			controller.pause().stop();
			for (SurfaceHolder.Callback callback : callbacks())
				callback.surfaceDestroyed(activity.gameScene.getHolder());
			idle(100);
		}

		/** Back to the app: restarted and resumed, and the surface is made again. */
		public void resume() {
			// Restart then resume brings the stopped activity back to the foreground.
			controller.restart().resume();
			for (SurfaceHolder.Callback callback : callbacks())
				callback.surfaceCreated(activity.gameScene.getHolder());
			idle(100);
		}

		private java.util.Set<SurfaceHolder.Callback> callbacks() {
			// Robolectric's holder for the SurfaceView keeps the callbacks the view registered.
			return ((ShadowSurfaceView.FakeSurfaceHolder) activity.gameScene.getHolder()).getCallbacks();
		}

		/** Ends the run as Android would: finish, surface gone, game thread ended. */
		public void stop() throws Exception {
			// Finishes only if the app has not finished itself.
			if (!activity.isFinishing())
				activity.finish();
			// Taken before the surface goes, so the wait below follows this thread whatever the
			// field holds later.
			Thread thread = GameView.thread;
			for (SurfaceHolder.Callback callback : callbacks())
				callback.surfaceDestroyed(activity.gameScene.getHolder());
			// Up to 400 x 25 ms for the game thread to end before the activity is torn down.
			for (int i = 0; i < 400 && thread != null && thread.isAlive(); i++)
				idle(25);
			controller.pause().stop().destroy();
		}
	}
}
