/*
 * Robolectric shadow of Toast: makeText builds the usual shadow toast and then attaches a TextView
 * with id android.R.id.message holding the text, so code that looks up the toast's message view
 * finds it.
 */
package es.ixlefen.sefarad;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Text toasts as Android gives them to apps that target an SDK below 30: with a view whose
 * android.R.id.message shows the text. Robolectric's own toasts have no view.
 */
@Implements(Toast.class)
public class ShadowLegacyToast extends ShadowToast {

	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration) {
		Toast toast = ShadowToast.makeText(context, text, duration);
		TextView message = new TextView(context);
		message.setId(android.R.id.message);
		message.setText(text);
		toast.setView(message);
		return toast;
	}

	@Implementation
	protected static Toast makeText(Context context, int resId, int duration) {
		// The resource variant resolves the string first and then takes the same path, so both
		// kinds of toast get the view.
		return makeText(context, context.getString(resId), duration);
	}
}
