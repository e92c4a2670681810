package net.talbera.android.psdx.app;

/**
 * @brief Implementation of Android dialogs. It is a convenience class that
 *        manages alert, confirm, and input dialog displays using blocking
 *        calls.
 */
public class DialogController {
	
	/**
	 * @brief Host dialog to interact with the user.
	 */
	public DialogState dialog;
	
	/**
	 * @brief Dialog ID corresponding to types of the Android dialog.
	 */
	private int dialogId;
	
	/**
	 * @brief DialogController class constructor.
	 * @param dialog host dialog to interact with the user to set
	 */
	public DialogController(DialogState dialog) {
		this.dialog = dialog;
	}
	
	/**
	 * @brief Reset the dialog state and show the dialog on the activity's
	 *        UI thread.
	 */
	private void showDialogOnUi() {
		// Reset before posting so that waitForDismiss on this thread sees busy even before the UI
		// thread shows the dialog.
		dialog.setResult(-1);
		dialog.markBusy();
		((MainActivityBase) dialog.getHost().context).runOnUiThread(new Runnable() {
				// dialogId is read when the runnable runs, not when it is posted.
				public void run() {
					// The activity keeps a dialog per id; this one is built anew for its texts.
					((MainActivityBase) dialog.getHost().context).removeDialog(dialogId);
					((MainActivityBase) dialog.getHost().context).showDialog(dialogId);
				}
			});
	}
	
	/**
	 * @brief The dialog waiting loop.
	 * @param host dialog host to interact with the user
	 */
	private void waitForDismiss(GameView host) {
		// Blocks the calling thread, polling every 25 ms. The listeners that clear busy run on the
		// UI thread, so this must not be called from it.
		while (dialog.isBusy()) {
			try {
				Thread.sleep(25);
			} catch (Exception ex) {
				// An interrupted sleep clears GameView.thread, so the check below ends the loop.
				GameView.thread = null;
			}
			// Leaving through a dismissed host can return a result of -1.
			if (host.isStopped())
				break;
		}
	}
	
	/**
	 * @brief Show an alert dialog and block until it is closed.
	 * @param icon icon resource to display
	 * @param title title of the alert dialog to display to create
	 * @param message message of the alert to display
	 * @param positiveText text for the positive button on the dialog
	 * @return result after dialog action
	 */
	public int showAlert(int icon, String title, String message, String positiveText) {
		dialogId = 0;
		dialog.icon = icon;
		dialog.title = title;
		dialog.message = message;
		dialog.positiveLabel = positiveText;
		showDialogOnUi();
		waitForDismiss(dialog.getHost());
	    return dialog.getResult();
	}
	
	/**
	 * @brief Show a confirm dialog and block until it is closed.
	 * @param icon icon resource to display
	 * @param title title of the confirm dialog to display
	 * @param message message of the confirm dialog to display
	 * @param positiveText label text of the positive button
	 * @param negativeLabel label text of the negative button
	 * @return result after dialog action(0 if positive, 1 if negative)
	 */
	public int showConfirm(int icon, String title, String message, String positiveText, String negativeLabel) {
		dialogId = 1;
		dialog.icon = icon;
		dialog.title = title;
		dialog.message = message;
		dialog.positiveLabel = positiveText;
		dialog.negativeLabel = negativeLabel;
		dialog.setResult(-1);
		dialog.markBusy();
		showDialogOnUi();
		waitForDismiss(dialog.getHost());
	    return dialog.getResult();
	}

	/**
	 * @brief Show an input dialog for a string and block until it is closed.
	 * @param defaultText default text to set on the input field
	 * @param positiveText positive text to show on positive button
	 * @param negativeText negative text to show on negative button
	 * @param inputType type of the value input from the field
	 * @return result after dialog action(0 if positive, 1 if negative)
	 */
	public int showInput(String defaultText, String positiveText, String negativeText, int inputType) {
		dialogId = 2;
		dialog.defaultText = defaultText;
		// resetInput reads dialog.defaultText rather than its argument, so that field must be
		// assigned first.
		dialog.resetInput(defaultText);
		dialog.positiveLabel = positiveText;
		dialog.negativeLabel = negativeText;
		dialog.inputType = inputType;
		// Cleared so that a cancel or negative answer leaves getInputText() null.
		dialog.setInputText(null);
		dialog.setResult(-1);
		dialog.markBusy();
		showDialogOnUi();
		waitForDismiss(dialog.getHost());
		return dialog.getResult();
	}

	/**
	 * @brief Get the input text value from the field.
	 * @return input text set by the user
	 */
	public String getInputText() {
		return dialog.getInputText();
	}
}
