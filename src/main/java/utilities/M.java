package utilities;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a short message to the user.
 */
public class M {

	public static void m(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
