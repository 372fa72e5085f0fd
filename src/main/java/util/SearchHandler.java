/*
 * Runs the queries posted by QueryTextWatcher on the main looper, whatever thread builds it, so
 * adapter changes happen on the UI thread.
 */
package util;

import app.theme.the.tiger.sportup.LocationChooserDialog;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

/**
 * The dialog's Handler: a message carries a query; an empty one brings back the automatic row,
 * any other is searched.
 */
public class SearchHandler extends Handler {
	private final LocationChooserDialog dialog;

	public SearchHandler(LocationChooserDialog dialog) {
		super(Looper.getMainLooper());
		this.dialog = dialog;
	}

	@Override
	public void handleMessage(Message msg) {
		String query = (String) msg.obj;
		// TextUtils.isEmpty also accepts null; the adapter is cleared at once, with no request,
		// and the message's what is not checked.
		if (TextUtils.isEmpty(query)) {
			LocationChooserDialog.getAdapter(dialog).clear();
		} else {
			LocationChooserDialog.search(dialog, query);
		}
	}
}
