/*
 * Tests the Home fragment that DrawerActivity shows first: credit and invitation code, joining
 * scanned Wi-Fi networks and the buttons that open other screens. Scan tests store one network
 * from a Parse row in the local database, then scan it together with an unknown one, so the list
 * holds a known network at 0 and an unknown one at 1. Connection outcomes are driven by setting
 * the Wi-Fi state before or after a click; success starts TrafficCounter or opens YouttaMap with
 * the password.
 */
package drawer.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.ralnedor.R;

import drawer.DrawerActivity;

import java.util.Arrays;

import managers.RalnedorPreferencesManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import parse.NetworkStore;
import services.TrafficCounter;
import testing.RalnedorTestBase;
import utilities.YouttaMap;

public class HomeTest extends RalnedorTestBase {

	private DrawerActivity drawer;
	private ListView list;

	/** Home for a signed-in user, over a scan of a network stored from Parse and an unknown one. */
	private void openHomeAndScan() throws Exception {
		// A signed-in user must exist before the drawer starts.
		signUp(true, true);
		drawer = Robolectric.setupActivity(DrawerActivity.class);
		// The row is built locally, never saved, and stored only in the device database; its BSSID
		// matches the first scan result.
		ParseObject row = ParseObject.createWithoutData("Networks", "net" + tag);
		row.put("SSID", "Cafe");
		row.put("Password", "p4ss");
		row.put("BSSID", "c0:" + tag);
		row.put("userObjId", "provider" + tag);
		row.put("location", new ParseGeoPoint(30.5, 31.25));
		new NetworkStore(drawer).storeNetworksInDatabase(Arrays.asList(row));
		scan(network("Cafe", "c0:" + tag, "[WPA2-PSK-CCMP]"), network("Other", "d0:" + tag,
				"[WPA2-PSK-CCMP]"));
		list = (ListView) drawer.findViewById(R.id.listView1);
	}

	/**
	 * Reads the state label of a list row, rendered through the adapter.
	 */
	private String rowState(int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(
				R.id.networkStateTV)).getText().toString();
	}

	@Test
	public void emailUserSeesHisCreditAndGetsAnInvitationCode() throws Exception {
		ParseUser user = signUp(true, true);
		credit(user.getObjectId(), 51200);
		drawer = Robolectric.setupActivity(DrawerActivity.class);
		TextView credit = (TextView) drawer.findViewById(R.id.creditTV);
		// 51200 / 1024 gives the 50 shown.
		await("credit in MB", () -> "50".equals(credit.getText().toString()));
		// The code is assigned asynchronously after the drawer starts.
		await("invitation code", () -> ParseUser.getCurrentUser().getString("invitationCode")
				!= null);
		drawer.displayFragment(new Invitations(), 4);
		shadowOf(Looper.getMainLooper()).idle();
		String code = ParseUser.getCurrentUser().getString("invitationCode");
		assertEquals("\t" + code, ((TextView) drawer.findViewById(R.id.invitationCodeTv))
				.getText().toString());
		assertTrue(rows("InvitationCodes", "Code", code).contains(user.getObjectId()));
	}

	@Test
	public void joinsAKnownNetworkOfAnotherUserWithItsStoredPassword() throws Exception {
		openHomeAndScan();
		// The BSSID found in storage marks row 0 as a known network; the unknown row only shows it
		// is secured.
		assertEquals("Ralnedor network", rowState(0));
		assertEquals("Secured", rowState(1));

		// Wi-Fi is reported connected before the click, so the join with the stored password
		// succeeds.
		setNetwork(ConnectivityManager.TYPE_WIFI, true);
		clickItem(list, 0);
		await("traffic counter", () -> shadowOf(app).peekNextStartedService() != null);
		assertEquals(TrafficCounter.class.getName(), shadowOf(app).getNextStartedService()
				.getComponent().getClassName());
		boolean joined = false;
		// Android keeps SSID and key in quotes, hence "\"Cafe\"" and "\"p4ss\"".
		for (WifiConfiguration config : ((WifiManager) app.getSystemService(Context.WIFI_SERVICE))
				.getConfiguredNetworks()) {
			joined |= "\"Cafe\"".equals(config.SSID) && "\"p4ss\"".equals(config.preSharedKey);
		}
		assertTrue(joined);
		RalnedorPreferencesManager preferences = new RalnedorPreferencesManager(app);
		// Both ids come from the stored row, e.g. "net" + tag and "provider" + tag.
		assertEquals("net" + tag, preferences.getNetObjID());
		assertEquals("provider" + tag, preferences.getProviderObjId());
	}

	/** Gives the password that the dialog asks for. */
	private void answer(String password) {
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.editText1))
				.setText(password);
		// Confirms the password dialog once the field is filled.
		clickDialog(YES);
	}

	private Intent awaitMap() {
		// Waits until Home starts an activity, then checks it is the map.
		await("the map screen", () -> shadowOf(drawer).peekNextStartedActivity() != null);
		Intent map = shadowOf(drawer).getNextStartedActivity();
		assertEquals(YouttaMap.class.getName(), map.getComponent().getClassName());
		return map;
	}

	@Test
	@Config(shadows = WifiOutOfReach.class)
	public void unknownNetworkAsksForItsPasswordThenOpensTheMap() throws Exception {
		openHomeAndScan();
		Home home = (Home) drawer.getSupportFragmentManager().findFragmentById(
				R.id.frame_container);
		// With Wi-Fi down the first password cannot connect, so its connection test keeps polling.
		setNetwork(ConnectivityManager.TYPE_WIFI, false);
		clickItem(list, 1);
		answer("wrong");
		// The first attempt's connection tester, kept so its end can be checked after a second
		// attempt.
		Thread first = home.connectionTester;
		clickItem(list, 1);
		answer("s3cret");
		// A second attempt must stop the first one's polling thread.
		await("the first try's polling to stop", () -> !first.isAlive());
		setNetwork(ConnectivityManager.TYPE_WIFI, true);
		Intent map = awaitMap();
		// An unknown network goes to the map for registration with the password that worked.
		assertTrue(map.getBooleanExtra("register", false));
		assertEquals("s3cret", map.getStringExtra("PASSWD"));
	}

	@Test
	@Config(shadows = WifiOutOfReach.class)
	public void aChangedPasswordOfAKnownNetworkIsAskedForThenUpdatedOnTheMap() throws Exception {
		openHomeAndScan();
		setNetwork(ConnectivityManager.TYPE_WIFI, false);
		// With Wi-Fi down the stored password fails, so Home asks whether it has changed.
		clickItem(list, 0);
		await("the question", () -> dialogMessage().startsWith("Obviously, Password has been"));
		setNetwork(ConnectivityManager.TYPE_WIFI, true);
		answer("n3w");
		Intent map = awaitMap();
		// The known network is updated rather than registered.
		assertFalse(map.getBooleanExtra("register", true));
		assertEquals("n3w", map.getStringExtra("PASSWD"));
	}

	@Test
	public void listensToScansOnceAfterAStop() throws Exception {
		signUp(true, true);
		// A full stop and start runs registration again; exactly one scan receiver must remain.
		Robolectric.buildActivity(DrawerActivity.class).setup().pause().stop().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(
				WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)).size());
	}

	@Test
	public void buttonsOpenTheirScreens() throws Exception {
		signUp(true, true);
		drawer = Robolectric.setupActivity(DrawerActivity.class);
		// Buttons and titles line up by index.
		int[] buttons = { R.id.nearNetworksBtn, R.id.statisticsBtn, R.id.bonusBtn,
				R.id.invitationsBtn };
		String[] titles = { "Near Networks", "Statistics", "Daily Bonus", "Invitations" };
		for (int i = 0; i < buttons.length; i++) {
			drawer.findViewById(buttons[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(titles[i], drawer.getSupportActionBar().getTitle());
			// Back after each button must return to Home before the next click.
			drawer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
					KeyEvent.KEYCODE_BACK));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("Home", drawer.getSupportActionBar().getTitle());
		}
	}
}
