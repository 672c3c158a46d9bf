/*
 * Tests DrawerActivity for signed-up users: its seven menu items and header, a one-time fetch of
 * nearby networks into the local DataSource, and navigation through items and back. It also covers
 * logout, opening from a notification, and the credit threshold of Top Youtters. Server rows are
 * written directly with master before the activity starts. Asynchronous results are awaited, or
 * given time with a sleep between two idles of the main looper.
 */
package drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;
import android.widget.TextView;

import authentication.AuthenticationActivity;

import com.parse.ParseUser;
import com.ralnedor.R;

import database.DataSource;
import drawer.fragments.AboutRalnedor;
import drawer.fragments.TopYoutters;

import java.lang.reflect.Field;

import managers.RalnedorPreferencesManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import testing.RalnedorTestBase;
import utilities.YouttaNotification;

public class DrawerActivityTest extends RalnedorTestBase {

	/**
	 * Reads a TextView's current text by id.
	 */
	private static String text(DrawerActivity drawer, int id) {
		return ((TextView) drawer.findViewById(id)).getText().toString();
	}

	@Test
	public void listsItemsAndHeaderAndFetchesNearNetworksOnce() throws Exception {
		ParseUser user = signUp(false, true);
		// The latitude is random between -60 and 60; the network posted below shares the exact
		// point with the located user.
		double latitude = -60 + Math.random() * 120;
		locate(latitude, 20);
		// The prefix ends inside the opening BSSID string, so appending e.g. "first" + tag + "\"}"
		// closes it as valid JSON with an empty password.
		String near = "{\"SSID\":\"n\",\"Password\":\"\",\"userObjId\":\"x\",\"location\":{"
				+ "\"__type\":\"GeoPoint\",\"latitude\":" + latitude + ",\"longitude\":20},\"BSSID\":\"";
		master("POST", "/classes/Networks", near + "first" + tag + "\"}");
		ActivityController<DrawerActivity> controller = Robolectric
				.buildActivity(DrawerActivity.class).setup();
		DrawerActivity drawer = controller.get();
		ListView items = (ListView) drawer.findViewById(R.id.list_slidermenu);
		// Seven entries for this user, the fifth (index 4) being "Activate Account".
		assertEquals(7, items.getAdapter().getCount());
		assertEquals("Activate Account", ((NavDrawerItem) items.getAdapter().getItem(4))
				.getTitle());
		assertEquals(tag, text(drawer, R.id.name_header));
		assertEquals(user.getEmail(), text(drawer, R.id.email_header));

		DataSource dataSource = new DataSource(app);
		dataSource.open();
		// The fetch is asynchronous; the network appears in SQLite under its BSSID once it is
		// stored.
		await("near network stored", () -> dataSource.findNetwork("first" + tag) != null);
		// The loaded flag is what should stop any further fetch.
		assertTrue(new RalnedorPreferencesManager(app).areNetworksLoaded());
		// A second nearby network exists on the server only after the flag was set.
		master("POST", "/classes/Networks", near + "second" + tag + "\"}");
		controller.pause().resume();
		// The sleep and idle give any refetch started by the resume time to land before the
		// absence check.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		// Still missing locally, so resuming did not fetch again while the flag was set.
		assertNull(dataSource.findNetwork("second" + tag));
	}

	@Test
	public void itemsOpenTheirScreensBackGoesHomeAndLogoutSignsOut() throws Exception {
		signUp(true, true);
		DrawerActivity drawer = Robolectric.setupActivity(DrawerActivity.class);
		// Without a renderer the drawer doesn't slide: its listener hears it close.
		Field listener = DrawerLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		DrawerLayout.DrawerListener closed = (DrawerLayout.DrawerListener) listener.get(drawer
				.findViewById(R.id.drawer_layout));
		ListView items = (ListView) drawer.findViewById(R.id.list_slidermenu);
		String[] titles = app.getResources().getStringArray(R.array.nav_drawer_items);
		// Item 6 opens the logout dialog confirmed below and leaves the title unchanged, so titles
		// are only checked for items 1 to 5.
		for (int i = 1; i <= 6; i++) {
			clickItem(items, i);
			closed.onDrawerClosed(drawer.findViewById(R.id.lay));
			shadowOf(Looper.getMainLooper()).idle();
			if (i < 6) {
				assertEquals(titles[i], drawer.getSupportActionBar().getTitle());
			}
		}
		// Item 5's fragment is left on screen; its root view is the TextView holding the about
		// text.
		TextView about = (TextView) drawer.getSupportFragmentManager().findFragmentById(
				R.id.frame_container).getView();
		assertEquals(app.getString(R.string.about_text), about.getText().toString());
		// Back from any item fragment returns to Home; a null event is enough here.
		drawer.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Home", drawer.getSupportActionBar().getTitle());

		// Confirming the dialog opened by item 6 signs out and starts the sign-in screen.
		clickDialog(YES);
		assertNull(ParseUser.getCurrentUser());
		assertEquals(AuthenticationActivity.class.getName(), shadowOf(drawer)
				.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void notificationOpensTheDrawerWithItsMessage() throws Exception {
		signUp(true, true);
		new YouttaNotification(app).showNotification("Ralnedor", "Hello " + tag, 3);
		NotificationManager manager = (NotificationManager) app
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification's pending intent is unwrapped to the intent it carries, which holds the
		// message.
		Intent intent = shadowOf(shadowOf(manager).getNotification(3).contentIntent)
				.getSavedIntent();
		// Opening the drawer with that intent must show the message, here "Hello " + tag, in a
		// dialog.
		Robolectric.buildActivity(DrawerActivity.class, intent).setup();
		assertEquals("Hello " + tag, dialogMessage());
	}

	@Test
	public void topYouttersListsUsersWithAtLeast200000Credit() throws Exception {
		signUp(true, true);
		// 200000 is the threshold itself and must be listed; 199999 is one below and must not.
		credit("rich" + tag, 200000);
		credit("poor" + tag, 199999);
		DrawerActivity drawer = Robolectric.setupActivity(DrawerActivity.class);
		// Left before its answer comes
		drawer.displayFragment(new TopYoutters(), 7);
		drawer.displayFragment(new AboutRalnedor(), 5);
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();

		drawer.displayFragment(new TopYoutters(), 7);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Top Youtters", drawer.getSupportActionBar().getTitle());
		ListView list = (ListView) drawer.findViewById(R.id.topYouttersListV);
		// The adapter is set only once the answer arrives.
		await("top youtters", () -> list.getAdapter() != null);
		String shown = "";
		// Joins every item's string form so both names can be searched at once.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			shown += list.getAdapter().getItem(i) + " ";
		}
		assertTrue(shown, shown.contains("rich" + tag) && !shown.contains("poor" + tag));
	}
}
