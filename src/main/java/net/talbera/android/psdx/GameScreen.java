/*
 * Drives the game from a GameView. The constructor creates a GameState and stores it as the
 * activity's session. update() builds the VirtualPad, and render() advances the state once per
 * call, closing the activity when it finishes or fails.
 */
package net.talbera.android.psdx;

import android.content.Context;

import net.talbera.android.psdx.app.GameException;
import net.talbera.android.psdx.app.GameView;
import net.talbera.android.psdx.app.MainActivityBase;
import net.talbera.android.psdx.app.VirtualPad;
import net.talbera.android.psdx.app.extra.ErrorReporter;

public class GameScreen extends GameView {

	private GameState controller;
	public VirtualPad input;

	@Override
	public void update() {
		input = new VirtualPad(inputHandler, this, frameDelay);
		input.setAlpha(255);
	}

	public GameScreen(Context context) {
		super(context);
		controller = new GameState();
		((MainActivityBase) context).session = controller;
		// Hardware keys other than BACK and MENU reach GameView.onKeyDown only with the focus.
		setFocusableInTouchMode(true);
		requestFocus();
	}

	@Override
	public void render() {
		boolean isComplete;
		try {
			// A false result from process, or a GameException, ends the game; the exception is
			// also sent to the configured report URL.
			isComplete = !controller.process(this);
		} catch (GameException ex) {
			ex.printStackTrace();
			GameException.setVersionInfo(context);
			new ErrorReporter(context.getString(R.string.report_url), false).reportError(ex);
			isComplete = true;
		} finally {
			// Runs even on error and relies on update() having already created input.
			input.recycleBitmaps();
		}
		
		if (isComplete) {
			closeActivity();
		}
	}
}
