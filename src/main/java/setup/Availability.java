package setup;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.ralnedor.R;

/**
 * Checks for, installs and starts the RalraRo helper app that Ralnedor needs.
 */
public class Availability {

	Activity activity;

	public Availability(Activity activity) {
		this.activity = activity;
	}

	/**
	 * GET_ACTIVITIES only adds detail; the result just tells whether the package exists.
	 */
	public boolean appInstalledOrNot(String packageName) {
		try {
			activity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Opens the helper's install page in the app store.
	 */
	public void installApp() {
		String packageName = activity.getString(R.string.ralraRoPackage);
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
				+ packageName)));
	}

	/**
	 * Starts the service that the helper app offers, if it has one.
	 */
	public void startService() {
		Intent intent = new Intent();
		intent.setPackage(activity.getString(R.string.ralraRoPackage));
		// resolveService picks one service from the helper's package; if none resolves, nothing
		// starts.
		ResolveInfo info = activity.getPackageManager().resolveService(intent, 0);
		if (info != null) {
			activity.startService(intent.setComponent(new ComponentName(
					info.serviceInfo.packageName, info.serviceInfo.name)));
		}
	}
}
