/*
 * Builds an AlertDialog with the message resource and one accept button that dismisses it, adding
 * a title only when the caller passes a real one.
 */
package es.ixlefen.sefarad.utilities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import es.ixlefen.sefarad.R;

/**
 * Shows a message in a dialog with one button that closes it. A title of "no_title" means none.
 */
public class DialogHelper {

	public static void showDialog(String title, int message, Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(R.string.bt_accept, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		// The string "no_title" is how a caller asks for no title.
		if (!title.equals("no_title")) {
			builder.setTitle(title);
		}
		builder.create().show();
	}
}
