/*
 * Treats a device as rooted when its build tags contain "test-keys" or any listed su or Superuser
 * path exists, returning true on the first match. showMSG shows a dialog that can't be cancelled,
 * and its OK button finishes the given activity.
 */
package utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import java.io.File;

/**
 * Tells whether the device is rooted; a rooted device can't use the app.
 */
public class RootUtil {

	private static final String[] suPaths = { "/system/bin/su", "/system/xbin/su", "/sbin/su",
			"/system/app/Superuser.apk", "/data/local/xbin/su", "/data/local/bin/su" };

	public static boolean isDeviceRooted(Context context) {
		String tags = Build.TAGS;
		// Null tags skip straight to the file checks.
		if (tags != null && tags.contains("test-keys")) {
			return true;
		}
		for (String path : suPaths) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}

	public static void showMSG(final Activity activity) {
		new AlertDialog.Builder(activity).setTitle("Note")
				.setMessage("\nRalnedor can't be used on a rooted device.\n").setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				}).show();
	}
}
