package net.talbera.android.psdx.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

/**
 * @brief Implementation of Android dialogs. DialogState class is the
 *        dialog container class to hold dialog objects and functions.
 */
public class DialogState {

	/**
	 * @brief Text string shown as a title on the dialog.
	 */
	public String title;

	/**
	 * @brief Text string shown as a label on the positive button.
	 */
	public String positiveLabel;

	/**
	 * @brief Text string shown as a label on the negative button.
	 */
	public String negativeLabel;

	/**
	 * @brief Text string shown as a default value on input field.
	 */
	public String defaultText;

	/**
	 * @brief Input type for the input field.
	 */
	public int inputType;

	/**
	 * @brief Result value after an action made on the dialog.
	 */
	private int result;
	
	/**
	 * @brief Text string set as the input text by the user.
	 */
	private String inputText;

	/**
	 * @brief Message string shown on the dialog.
	 */
	public String message;
	
	/**
	 * @brief Builder for the dialog being created.
	 */
	private AlertDialog.Builder builder;
	
	/**
	 * @brief Android alert dialog to be shown.
	 */
	private AlertDialog dialog;
	
	/**
	 * @brief Input field on the input dialog.
	 */
	public EditText inputField;
	
	/**
	 * @brief Host carrying the dialog.
	 */
	private GameView host;
	
	/**
	 * @brief Dialog icon resource id.
	 */
	public int icon;
	
	/**
	 * @brief Is the host busy for the current dialog?
	 */
	private volatile boolean busy = false;
	
	/**
	 * @brief Holds the state of the alert, confirm and input dialogs. The
	 *        result code is 0 when the positive button was pressed and 1
	 *        when the negative button was pressed or a confirm or input
	 *        dialog was cancelled; a cancelled alert dialog gives 0.
	 *        Result code -1 means no response yet.
	 * @param host the view that opens this dialog
	 */
	public DialogState(GameView host) {
		this.host = host;
		busy = false;
	}

	/**
	 * @brief Create Android alert dialog.
	 */
	private void buildAlert() {
		builder = new AlertDialog.Builder(host.context);
	    builder.setTitle(title);
	    builder.setMessage(message);
	    builder.setIcon(icon);
	    builder.setCancelable(true);
	    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
	    	@Override
	    	public void onCancel(DialogInterface d) {
	    		// An alert has only one answer, so cancelling reports 0 like the button.
	    		setResult(0);
	    		clearBusy();
	    	}
	    });
	    builder.setPositiveButton(positiveLabel, new Dialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int arg1) {
				setResult(0);
				clearBusy();
			}
		});
	    dialog = builder.create();
	}
	
	/**
	 * @brief Create Android confirm dialog.
	 */
	private void buildConfirm() {
		builder = new AlertDialog.Builder(host.context);
	    builder.setTitle(title);
	    builder.setMessage(message);
	    builder.setIcon(icon);
	    builder.setCancelable(true);
	    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
	    	@Override
	    	public void onCancel(DialogInterface d) {
	    		// Cancelling counts as the negative answer, 1.
	    		setResult(1);
	    		clearBusy();
	    	}
	    });
	    builder.setPositiveButton(positiveLabel, new Dialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int arg1) {
				setResult(0);
				clearBusy();		
			}
		});
	    builder.setNegativeButton(negativeLabel, new Dialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int arg1) {
				setResult(1);
				clearBusy();		
			}
		});
	    dialog = builder.create();
	}

	/**
	 * @brief Create Android input dialog.
	 */
	private void buildInput() {
		builder = new AlertDialog.Builder(host.context);
		builder.setCancelable(true);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				// Cancelling counts as the negative answer, 1, and leaves inputText unchanged.
				setResult(1);
				clearBusy();
			}
		});
		builder.setPositiveButton(positiveLabel, new Dialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int arg1) {
				setResult(0);
				// Only this button and the IME done action copy the text. Other exits leave
				// inputText as it was.
				inputText = inputField.getText().toString();
				clearBusy();
			}
		});
		builder.setNegativeButton(negativeLabel, new Dialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int arg1) {
				setResult(1);
				clearBusy();
			}
		});
		dialog = builder.create();
		int inputType = InputType.TYPE_CLASS_TEXT;
		// inputType 1 gives e-mail entry and 2 gives phone entry. Any other value gives plain
		// text.
		switch (inputType) {
		case 1:
			inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
			break;
		case 2:
			inputType = InputType.TYPE_CLASS_PHONE;
			break;
		}
		// The IME done action accepts the input and closes the dialog directly.
		inputField = new EditText(host.context);
		inputField.setText(defaultText);
		inputField.setInputType(inputType);
		inputField.setImeOptions(EditorInfo.IME_ACTION_DONE);
		inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView arg0, int actionId,
					KeyEvent arg2) {
				boolean handled = true;
				switch(actionId) {
				case EditorInfo.IME_ACTION_DONE:
		    		setResult(0);
		    		inputText = inputField.getText().toString();
		    		((MainActivityBase) host.context).removeDialog(2);
		    		if (dialog != null) {
		    					dialog.dismiss();
		    					dialog = null;
		    		}
		    		clearBusy();
		    		handled = false;
				}
				return handled;
			}
		});
		dialog.setView(inputField);
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				// Asks for the keyboard only once the dialog is shown and the field sits in a
				// visible window.
				InputMethodManager imm = (InputMethodManager) host.context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(inputField, 0);
			}
		});
	}
	
	/**
	 * @brief Result code -1 means no response yet.
	 * @return result code of the dialog
	 */
	public int getResult() {
		return result;
	}
	
	/**
	 * @brief Create a new dialog of the given type.
	 * @param dialogId type of the dialog to create
	 * @return Android dialog to show
	 */
	public Dialog createDialog(int dialogId) {
		// An unknown id builds nothing and returns the last built dialog, or null if none has been
		// built.
		switch (dialogId) {
		case 0:
		 	buildAlert();
		 	break;
		case 1:
			buildConfirm();
			break;
		case 2:
			buildInput();
			break;
		}
		return dialog;
	}
	
	public String getInputText() {
		return inputText;
	}
	
	/**
	 * @brief Get the current dialog host, which is null if
	 *        dialog host has not been set.
	 * @return the GameView
	 */
	public GameView getHost() {
		return host;
	}

	public void markBusy() {
		// Polled by DialogController from another thread while the dialog is open. Only the dialog
		// listeners clear it.
		busy = true;
	}

	public void setResult(int result) {
		this.result = result;		
	}

	public void resetInput(String defaultText) {
		// Ignores its argument and uses the defaultText field. Does nothing before the first input
		// dialog is built.
		if (inputField != null)
			inputField.setText(this.defaultText);
	}

	public void setHost(GameView host) {
		this.host = host;
	}

	public boolean isBusy() {
		return busy;
	}

	public void clearBusy() {
		busy = false;
	}

	public void setInputText(String inputText) {
		this.inputText = inputText;
	}

}
