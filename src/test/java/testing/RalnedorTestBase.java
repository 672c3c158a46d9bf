package testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseFacebookUtils;
import com.parse.ParseTestSupport;
import com.parse.ParseTwitterUtils;
import com.parse.ParseUser;
import com.ralnedor.R;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * Runs a test against the local Parse server (server/start) on a device that Robolectric plays:
 * the RalraRo helper installed, the app's permissions granted, no sign-in account set.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RalnedorTestBase {

	protected static final String SERVER = "http://localhost:1337/parse";
	protected Application app;
	/** Unique to this test, for names that must not clash with earlier runs' data. */
	protected String tag;

	@Before
	public void setUpDevice() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(permission.READ_PHONE_STATE,
				permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION,
				permission.GET_ACCOUNTS);
		PackageInfo helper = new PackageInfo();
		helper.packageName = app.getString(R.string.ralraRoPackage);
		shadowOf(app.getPackageManager()).installPackage(helper);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(
				"356938035643809");
		// Base 36 of nanoTime, prefixed with a letter. It also serves as username and e-mail name.
		tag = "t" + Long.toString(System.nanoTime(), 36);
		// Clears accounts an earlier test set, so no sign-in account is preset.
		ParseFacebookUtils.setAccount(null, null, null);
		ParseTwitterUtils.setAccount(null, null);
	}

	/** Classes whose operations refuse() took from clients. */
	private final List<String> refused = new ArrayList<String>();

	@After
	public void resetParse() throws Exception {
		ParseTestSupport.reset();
		// Calling refuse with no operations gives everything back. It does not add to the list, so
		// iterating it here cannot be modified midway.
		for (String className : refused) {
			refuse(className);
		}
	}

	/**
	 * Has the server refuse clients these operations on a Parse class, as its owner may set, until
	 * the test ends; with none, gives them all back.
	 */
	protected void refuse(String className, String... operations) throws Exception {
		// Every operation listed is set to {}, allowing no client, and all others to everyone. The
		// master key is not bound by class-level permissions, so master() still works.
		String permissions = "\"ACL\":{\"*\":{\"read\":true,\"write\":true}},"
				+ "\"protectedFields\":{\"*\":[]}";
		for (String operation : new String[] { "find", "get", "count", "create", "update",
				"delete", "addField" }) {
			permissions += ",\"" + operation + "\":"
					+ (Arrays.asList(operations).contains(operation) ? "{}" : "{\"*\":true}");
		}
		String schema = "{\"classLevelPermissions\":{" + permissions + "}}";
		// PUT fails when the class has no schema yet (getInputStream throws on an error status),
		// and POST then creates it. Any other IOException also leads to the POST.
		try {
			master("PUT", "/schemas/" + className, schema);
		} catch (IOException missing) {
			master("POST", "/schemas/" + className, schema);
		}
		// Refusing the same class twice records it twice, and giving it back twice is harmless.
		if (operations.length > 0) {
			refused.add(className);
		}
	}

	/** Runs the main looper until the condition holds, while Parse works in the background. */
	protected static void await(String what, BooleanSupplier condition) {
		// A 20 s limit. The condition is tested after each idle, so it is checked at least once
		// before timing out.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				// 50 ms between checks leaves time to the background threads.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Signs up a new user, its e-mail verified, as the current user. */
	protected ParseUser signUp(boolean activated, boolean registerNetwork) throws Exception {
		ParseUser user = new ParseUser();
		user.setUsername(tag);
		user.setPassword("secret");
		user.setEmail(tag + "@example.com");
		user.put("activated", activated);
		user.put("registerNetwork", registerNetwork);
		user.signUp();
		// Verifies the e-mail with the master key, as a mail link would. The fetch then brings the
		// flag to the local user.
		master("PUT", "/users/" + user.getObjectId(), "{\"emailVerified\":true}");
		user.fetch();
		return user;
	}

	/**
	 * A request with the master key, standing for what the server's owner or a mail link does.
	 * Returns the answer's body.
	 */
	protected static String master(String method, String path, String json) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path)
				.openConnection();
		connection.setRequestMethod(method);
		connection.setRequestProperty("X-Parse-Application-Id", "PARSE_APPLICATION_ID_PLACEHOLDER");
		connection.setRequestProperty("X-Parse-Master-Key", "ralnedor-local-master");
		connection.setRequestProperty("Content-Type", "application/json");
		if (json != null) {
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(json.getBytes("UTF-8"));
			}
		}
		// getInputStream throws IOException on an error status, so a refused request surfaces as
		// an exception.
		try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
			// An empty body gives "".
			return in.useDelimiter("\\A").hasNext() ? in.next() : "";
		}
	}

	/** The rows of a Parse class whose field equals the value, as the server's JSON answer. */
	protected static String rows(String className, String field, String value) throws Exception {
		// The value goes into the JSON unescaped, so it must not contain quotes.
		return master("GET", "/classes/" + className + "?where="
				+ URLEncoder.encode("{\"" + field + "\":\"" + value + "\"}", "UTF-8"), null);
	}

	/** Waits until the rows of a Parse class whose field equals the value contain the text. */
	protected static void awaitRows(String className, String field, String value, String text) {
		// An array so the lambda can keep the last answer for the failure message.
		String[] found = { "" };
		try {
			await(text + " in " + className, () -> {
				try {
					found[0] = rows(className, field, value);
				} catch (Exception e) {
					throw new AssertionError(e);
				}
				return found[0].contains(text);
			});
		} catch (AssertionError e) {
			// Adds the last rows seen to the timeout message.
			throw new AssertionError(e.getMessage() + ": " + found[0]);
		}
	}

	/** Gives the user a UserCredit row with this credit. */
	protected static void credit(String userObjId, long credit) throws Exception {
		// POST always adds a row, so crediting a user twice leaves two rows.
		master("POST", "/classes/UserCredit", "{\"userObjId\":\"" + userObjId
				+ "\",\"userCredit\":" + credit + "}");
	}

	/** The device's last location fix, from an enabled GPS. */
	protected void locate(double latitude, double longitude) {
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// The provider is enabled before the fix is set, so it counts as a live GPS.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	/** The message of the latest alert dialog, or "" when none is showing. */
	protected static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Gives "" for no dialog, a dismissed dialog, or one without a message view.
		if (dialog == null || !dialog.isShowing()) {
			return "";
		}
		TextView message = (TextView) dialog.findViewById(android.R.id.message);
		return message == null ? "" : message.getText().toString();
	}

	/** Connects or disconnects the device's network of the given ConnectivityManager type. */
	protected void setNetwork(int type, boolean connected) {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(type, ShadowNetworkInfo.newInstance(connected ? DetailedState.CONNECTED
						: DetailedState.DISCONNECTED, type, 0, true, connected ? State.CONNECTED
						: State.DISCONNECTED));
	}

	/** The Wi-Fi radio's scan finds these networks. */
	protected void scan(ScanResult... results) {
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(
				new ArrayList<ScanResult>(Arrays.asList(results)));
		// Announced as the system does after a scan, then idled so the receivers run.
		app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static ScanResult network(String ssid, String bssid, String capabilities) {
		// 2412 MHz with a -50 dBm level.
		return ShadowScanResult.newInstance(ssid, bssid, capabilities, 2412, -50);
	}

	protected static void clickItem(ListView list, int position) {
		// The position doubles as the item id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void clickDialog(int which) {
		// Throws if no dialog was ever shown.
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A Wi-Fi radio whose joins don't connect by themselves, as with a wrong password. */
	@Implements(WifiManager.class)
	public static class WifiOutOfReach extends ShadowWifiManager {
		@Implementation
		protected boolean reconnect() {
			return true;
		}
	}

	protected static final int YES = DialogInterface.BUTTON_POSITIVE;
	protected static final int NO = DialogInterface.BUTTON_NEGATIVE;
}
