/*
 * Exercises NetworkRegisterationActivity, where an activated user picks a scanned Wi-Fi network to
 * register. openAndScan signs the user up, checks the screen's prompt, feeds three scan results
 * and checks the list; awaitMap waits for YouttaMap to be started with "register" set. A secured
 * network must be given a password in a dialog, and the map opens only once the device reports
 * Wi-Fi as connected; an open network is joined without one.
 */
package network.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnedor.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import testing.RalnedorTestBase;
import utilities.YouttaMap;

public class NetworkRegisterationActivityTest extends RalnedorTestBase {

	private NetworkRegisterationActivity activity;
	private ListView list;

	private void openAndScan() throws Exception {
		signUp(true, false);
		activity = Robolectric.setupActivity(NetworkRegisterationActivity.class);
		assertEquals("You must register your network to access our services.", dialogMessage());
		// Capabilities give one WPA2 network, one WEP and one open; position 1, the WEP one, is
		// expected to be shown as Secured.
		scan(network("Home", "b0:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]"),
				network("Old", "b0:00:00:00:00:02", "[WEP][ESS]"),
				network("Cafe", "b0:00:00:00:00:03", "[ESS]"));
		list = (ListView) activity.findViewById(R.id.listView1);
		assertEquals(3, list.getAdapter().getCount());
		TextView state = (TextView) list.getAdapter().getView(1, null, list).findViewById(
				R.id.networkStateTV);
		assertEquals("Secured", state.getText().toString());
	}

	private Intent awaitMap() {
		await("the map screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent map = shadowOf(activity).getNextStartedActivity();
		assertEquals(YouttaMap.class.getName(), map.getComponent().getClassName());
		assertTrue(map.getBooleanExtra("register", false));
		return map;
	}

	@Test
	@Config(shadows = WifiOutOfReach.class)
	public void securedNetworkAsksForItsPasswordThenOpensTheMap() throws Exception {
		openAndScan();
		clickItem(list, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Register: Old", shadowOf(dialog).getTitle().toString());
		clickDialog(YES);
		// An empty password is answered with a toast, and the dialog must stay open for another
		// try.
		assertEquals("Type Password Please !", ShadowToast.getTextOfLatestToast());
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());

		// With Wi-Fi down, the try with "wrong" cannot succeed and its connectionTester thread
		// keeps polling.
		setNetwork(ConnectivityManager.TYPE_WIFI, false);
		((EditText) dialog.findViewById(R.id.editText1)).setText("wrong");
		clickDialog(YES);
		// The first try's thread is kept to check that starting a second try ends it.
		Thread first = activity.connectionTester;
		clickItem(list, 1);
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.editText1))
				.setText("p4ss");
		clickDialog(YES);
		// Wi-Fi is connected only after the first thread has ended, so the map that opens comes
		// from the second try, whose password the last line checks.
		await("the first try's polling to stop", () -> !first.isAlive());
		setNetwork(ConnectivityManager.TYPE_WIFI, true);
		assertEquals("p4ss", awaitMap().getStringExtra("PASSWD"));
	}

	@Test
	public void openNetworkIsJoinedAtOnce() throws Exception {
		openAndScan();
		setNetwork(ConnectivityManager.TYPE_WIFI, true);
		clickItem(list, 2);
		// An open network is joined without a dialog, so PASSWD is expected to be empty.
		assertEquals("", awaitMap().getStringExtra("PASSWD"));
	}
}
