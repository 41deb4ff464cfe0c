/*
 * Shows a long toast and posts its cancel after duration ms, so the toast can be cut short but
 * never outlasts LENGTH_LONG; the Handler needs a Looper on the calling thread.
 */
package es.ixlefen.sefarad.utilities;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

/**
 * Shows a toast for a given number of milliseconds.
 */
public class ToastHelper {

	public static void showToast(Context context, String message, int duration) {
		final Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
		toast.show();
		new Handler().postDelayed(new Runnable() {
			public void run() {
				toast.cancel();
			}
		}, duration);
	}
}
