/*
 * Tests the NearNetworks fragment's map markers: the user's position and stored networks within 20
 * km. Networks are posted to the server around a random latitude, with offline and refresh cases.
 * Each show() places a new fragment and idles the main looper; markers are read as titles from the
 * child map fragment.
 */
package drawer.fragments;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.ralnedor.R;

import drawer.DrawerActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import testing.RalnedorTestBase;

public class NearNetworksTest extends RalnedorTestBase {

	private DrawerActivity drawer;

	/**
	 * A new fragment each time, so every call rebuilds its map.
	 */
	private NearNetworks show() {
		NearNetworks nearNetworks = new NearNetworks();
		drawer.displayFragment(nearNetworks, 1);
		shadowOf(Looper.getMainLooper()).idle();
		return nearNetworks;
	}

	/**
	 * Collects the title of each marker on the fragment's child map.
	 */
	private static List<String> markers(NearNetworks nearNetworks) {
		List<String> titles = new ArrayList<String>();
		for (Marker marker : ((SupportMapFragment) nearNetworks.getChildFragmentManager()
				.findFragmentById(R.id.mapFragment)).getMap().getMarkers()) {
			titles.add(marker.getTitle());
		}
		return titles;
	}

	private void addNetwork(String ssid, double latitude, double longitude) throws Exception {
		// The SSID also serves as BSSID and as the marker title.
		master("POST", "/classes/Networks", "{\"SSID\":\"" + ssid + "\",\"BSSID\":\"" + ssid
				+ "\",\"Password\":\"\",\"userObjId\":\"x\",\"location\":{\"__type\":\"GeoPoint\","
				+ "\"latitude\":" + latitude + ",\"longitude\":" + longitude + "}}");
	}

	@Test
	public void showsTheUserAndNetworksWithin20KmOnlineOfflineAndOnRefresh() throws Exception {
		// Random latitude between -60 and 60; all networks share the user's longitude of 10.
		double latitude = -60 + Math.random() * 120;
		signUp(true, true);
		locate(latitude, 10);
		// 0.1 degree of latitude is about 11 km, inside 20 km; 0.3 is about 33 km, outside.
		addNetwork("near" + tag, latitude + 0.1, 10);
		addNetwork("far" + tag, latitude + 0.3, 10);
		drawer = Robolectric.setupActivity(DrawerActivity.class);

		NearNetworks online = show();
		await("near network's marker", () -> markers(online).contains("near" + tag));
		assertTrue(markers(online).contains("You are here!"));
		assertTrue(!markers(online).contains("far" + tag));

		setNetwork(ConnectivityManager.TYPE_WIFI, false);
		setNetwork(ConnectivityManager.TYPE_MOBILE, false);
		// Offline, markers still include the near network, from data stored while online, and the
		// user.
		List<String> offline = markers(show());
		assertTrue(offline.toString(), offline.contains("near" + tag)
				&& offline.contains("You are here!"));

		setNetwork(ConnectivityManager.TYPE_MOBILE, true);
		// Posted after the first fetch, so it can appear only through a refresh.
		addNetwork("later" + tag, latitude - 0.1, 10);
		NearNetworks refreshed = show();
		// The search icon item triggers a fresh fetch.
		refreshed.onOptionsItemSelected(new RoboMenuItem(R.id.searchIcon));
		await("refreshed marker", () -> markers(refreshed).contains("later" + tag));
	}
}
