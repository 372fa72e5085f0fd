/*
 * Handles taps in the location chooser's list. It asks the dialog's adapter for the row's city
 * key, a "Name,id" string such as "London,2643743", saves it through LocationHelper and finishes
 * the dialog with RESULT_OK.
 */
package util;

import app.theme.the.tiger.sportup.LocationChooserDialog;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

/**
 * A tapped city becomes the weather location and closes the dialog; the automatic row only
 * starts locating (its key is empty).
 */
public class CityClickListener implements AdapterView.OnItemClickListener {
	private final LocationChooserDialog dialog;

	public CityClickListener(LocationChooserDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String cityKey = LocationChooserDialog.getAdapter(dialog).getCityKey(position);
		// An empty key is the automatic row, which this listener leaves alone, so the dialog stays
		// open.
		if (cityKey.length() > 0) {
			LocationHelper.saveLocation(dialog.getContentResolver(), cityKey);
			LocationChooserDialog.setChosen(dialog, true);
			dialog.setResult(Activity.RESULT_OK);
			dialog.finish();
		}
	}
}
