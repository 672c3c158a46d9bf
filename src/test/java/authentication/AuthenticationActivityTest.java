/*
 * Robolectric checks of the entry screen: the application class and launcher, the rooted-device
 * and missing-helper dialogs, the offline check, and where a signed-in user is sent depending on
 * the Parse user's fields.
 */
package authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.ralnedor.R;

import drawer.DrawerActivity;
import invitations.Invitation;
import network.register.NetworkRegisterationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import testing.RalnedorTestBase;

public class AuthenticationActivityTest extends RalnedorTestBase {

	@Test
	public void startInitialisesParseAndOpensTheLoginScreen() {
		assertTrue(app instanceof com.ralnedor.Application);
		// The installation gets an object id only after its background save completes, so this
		// waits for it.
		await("the installation saved", () -> ParseInstallation.getCurrentInstallation()
				.getObjectId() != null);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		assertEquals(AuthenticationActivity.class.getName(), app.getPackageManager()
				.queryIntentActivities(launcher, 0).get(0).activityInfo.name);
	}

	@Test
	public void rootedDeviceIsTurnedAway() {
		// The test-keys tag alone is enough for RootUtil to report a rooted device, whatever su
		// files exist.
		ShadowBuild.setTags("test-keys");
		AuthenticationActivity activity = Robolectric.setupActivity(AuthenticationActivity.class);
		assertTrue(dialogMessage().contains("rooted"));
		clickDialog(YES);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void missingHelperAsksToInstallIt() {
		// With the helper's package gone, the screen opens on the install prompt instead.
		shadowOf(app.getPackageManager()).removePackage(app.getString(R.string.ralraRoPackage));
		AuthenticationActivity activity = Robolectric.setupActivity(AuthenticationActivity.class);
		assertEquals("\nYou must install RalraRo !\n", dialogMessage());
		clickDialog(YES);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Uri.parse("market://details?id=" + app.getString(R.string.ralraRoPackage)),
				install.getData());
		// Both buttons are checked on one screen: Yes opened the store page, and No must then
		// finish the activity.
		clickDialog(NO);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void offlineSignInAsksForAConnection() {
		// Wi-Fi and mobile are both reported down, so no connection type counts as online.
		setNetwork(ConnectivityManager.TYPE_WIFI, false);
		setNetwork(ConnectivityManager.TYPE_MOBILE, false);
		AuthenticationActivity activity = Robolectric.setupActivity(AuthenticationActivity.class);
		activity.findViewById(R.id.signInBtn).performClick();
		assertEquals("\nCheck Internet Connection !\n", dialogMessage());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/**
	 * Changes one field at a time on the same user and starts a fresh screen each time. Not
	 * activated leads to Invitation, and activated without a registered network leads to network
	 * registration. Both set leads to the drawer, and an empty email then wins over the drawer and
	 * leads to CompleteAuthentication.
	 */
	@Test
	public void signedInUserIsRoutedByState() throws Exception {
		ParseUser user = signUp(false, false);
		assertEquals(Invitation.class.getName(), routed());
		user.put("activated", true);
		assertEquals(NetworkRegisterationActivity.class.getName(), routed());
		user.put("registerNetwork", true);
		assertEquals(DrawerActivity.class.getName(), routed());
		user.setEmail("");
		assertEquals(CompleteAuthentication.class.getName(), routed());
	}

	private String routed() {
		ActivityController<AuthenticationActivity> controller = Robolectric
				.buildActivity(AuthenticationActivity.class).setup();
		// No toast may appear while routing, so an error can't pass silently as a route.
		assertNull(ShadowToast.getTextOfLatestToast());
		return shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName();
	}
}
