/*
 * Exercises the register button of YouttaMap, which records the connected Wi-Fi network, with its
 * password and location, on the Parse server. joinCafe prepares an activated user who has an
 * inviter, credit for both, a GPS fix and a connection to "Cafe"; register opens the map with the
 * "register" and "PASSWD" extras and clicks the button. Tests cover a new network, a known one
 * that is refused or updated, and a failed save.
 */
package utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import authentication.AuthenticationActivity;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.parse.ParseUser;
import com.ralnedor.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import testing.RalnedorTestBase;

public class YouttaMapTest extends RalnedorTestBase {

	private ParseUser user;
	private String bssid;

	/** A signed-in user with credit, joined to the Wi-Fi "Cafe", at a known place. */
	private void joinCafe() throws Exception {
		user = signUp(true, false);
		// The inviter's id is set so the reward for a new network can be checked on the inviter's
		// credit too.
		user.put("InvitationSender", "inviter" + tag);
		user.save();
		credit(user.getObjectId(), 102400);
		credit("inviter" + tag, 102400);
		locate(30.5, 31.25);
		// The BSSID is built from the tag so that Networks rows from earlier runs never match it.
		bssid = "e0:" + tag;
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("\"Cafe\"");
		shadowOf(info).setBSSID(bssid);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	private YouttaMap register(boolean register, String password) {
		// The extras travel in the starting intent, and setup runs the activity through to resumed
		// before the click.
		YouttaMap map = Robolectric.buildActivity(YouttaMap.class, new Intent(app, YouttaMap.class)
				.putExtra("register", register).putExtra("PASSWD", password)).setup().get();
		map.findViewById(R.id.registerNetworkBtn).performClick();
		return map;
	}

	@Test
	public void registersANewNetworkWithItsLocationAndRewardsUserAndInviter() throws Exception {
		joinCafe();
		YouttaMap map = register(true, "p4ss");
		// The first marker is expected at the location from locate, so its longitude is 31.25.
		Marker here = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(
				R.id.mapContainer)).getMap().getMarkers().get(0);
		assertEquals("You are here!", here.getTitle());
		assertEquals(31.25, here.getPosition().longitude, 0);

		await("thanks", () -> ("Thanks for adding your network.You Got 50 Ralnedor Points for "
				+ "adding your network.").equals(dialogMessage()));
		awaitRows("Networks", "BSSID", bssid, "\"SSID\":\"Cafe\",\"Password\":\"p4ss\"");
		awaitRows("Networks", "BSSID", bssid, "\"latitude\":30.5,\"longitude\":31.25");
		awaitRows("Networks", "BSSID", bssid, "\"userObjId\":\"" + user.getObjectId());
		// 102400 + 50 × 1024 = 153600: the 50 points are paid as 50 kB, and the inviter gets the
		// same.
		awaitRows("UserCredit", "userObjId", user.getObjectId(), "\"userCredit\":153600");
		awaitRows("UserCredit", "userObjId", "inviter" + tag, "\"userCredit\":153600");
		// The user's registerNetwork, false since sign-up, is expected to become true.
		awaitRows("_User", "objectId", user.getObjectId(), "\"registerNetwork\":true");
		clickDialog(YES);
		// Confirming the thanks dialog is expected to lead to AuthenticationActivity.
		assertEquals(AuthenticationActivity.class.getName(), shadowOf(map)
				.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void knownNetworkIsRefusedOrHasItsPasswordUpdated() throws Exception {
		joinCafe();
		// A row with this BSSID, owned by another user with password "old", makes the network a
		// known one.
		master("POST", "/classes/Networks", "{\"BSSID\":\"" + bssid
				+ "\",\"SSID\":\"Cafe\",\"Password\":\"old\",\"userObjId\":\"someone\"}");
		// Registering a known network as new is refused.
		register(true, "p4ss");
		await("refusal", () -> "This network is already Registered.".equals(dialogMessage()));

		// With "register" false the known network is updated: the password becomes "n3w" and 5
		// points, 5 × 1024, give 107520.
		register(false, "n3w");
		await("thanks", () -> ("Thanks for your Feedback.\nYou Got 5 Ralnedor Points for "
				+ "updating this network.").equals(dialogMessage()));
		awaitRows("Networks", "BSSID", bssid, "\"Password\":\"n3w\"");
		awaitRows("UserCredit", "userObjId", user.getObjectId(), "\"userCredit\":107520");
	}

	@Test
	public void aFailedSaveRegistersNothing() throws Exception {
		joinCafe();
		// Refusing creation of Networks rows makes the registration's save fail.
		refuse("Networks", "create");
		register(true, "p4ss");
		await("the save's error", () -> "Something Error".equals(ShadowToast
				.getTextOfLatestToast()));
		// A failed save shows only a toast, and registerNetwork must stay false as signUp set it.
		assertEquals("", dialogMessage());
		String saved = master("GET", "/users/" + user.getObjectId(), null);
		assertTrue(saved, saved.contains("\"registerNetwork\":false"));
	}
}
