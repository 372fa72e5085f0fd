/*
 * Every edit drops the pending SEARCH message on the dialog's Handler and posts a new one, so only
 * text left unchanged for 500 ms reaches SearchHandler.
 */
package util;

import app.theme.the.tiger.sportup.LocationChooserDialog;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Searches for the typed text once typing has paused; each change restarts the wait.
 */
public class QueryTextWatcher implements TextWatcher {
	private static final int SEARCH = 1;
	private static final long PAUSE_MILLIS = 500;
	private final LocationChooserDialog dialog;

	public QueryTextWatcher(LocationChooserDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		Handler handler = LocationChooserDialog.getHandler(dialog);
		handler.removeMessages(SEARCH);
		// toString copies the text, because the Editable keeps changing. Typing "p", "a", "r" 100
		// ms apart sends only "par", 500 ms after the last key.
		handler.sendMessageDelayed(handler.obtainMessage(SEARCH, s.toString()),
				PAUSE_MILLIS);
	}
}
