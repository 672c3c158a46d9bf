/*
 * Tests the drawer's Statistics, Daily Bonus and Invitations fragments against server rows that
 * the test writes or refuses. Each fragment is shown through the activity, and clicks and shows
 * idle the main looper so views and dialogs are in place before checks. Answers from the server
 * are awaited; the offline and local-validation cases are checked at once.
 */
package drawer.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseUser;
import com.ralnedor.R;

import drawer.DrawerActivity;

import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import testing.RalnedorTestBase;

public class DrawerFragmentsTest extends RalnedorTestBase {

	private DrawerActivity drawer;

	/**
	 * Idling the main looper runs the fragment transaction so its views can be found right away.
	 */
	private void show(Fragment fragment, int position) {
		drawer.displayFragment(fragment, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) drawer.findViewById(id)).getText().toString();
	}

	/**
	 * Idles afterwards so any dialog or fragment change from the click is visible.
	 */
	private void click(int id) {
		drawer.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void statisticsListsUsageNewestFirstInMegabytesOrSaysWhyNot() throws Exception {
		ParseUser user = signUp(true, true);
		drawer = Robolectric.setupActivity(DrawerActivity.class);
		show(new Statistics(), 2);
		// A signed-up user with no usage rows gets this message.
		await("no statistics", () -> "No Statistics Available".equals(text(R.id.tv)));

		// 5120 is posted before 2048; newest first puts 2048 / 1024 = 2 before 5120 / 1024 = 5.
		for (int total : new int[] { 5120, 2048 }) {
			master("POST", "/classes/NetworksUsage", "{\"userObjId\":\"" + user.getObjectId()
					+ "\",\"total\":" + total + "}");
		}
		show(new Statistics(), 2);
		ListView list = (ListView) drawer.findViewById(R.id.usageListV);
		await("usage rows", () -> list.getAdapter() != null);
		String[] shown = new String[2];
		for (int i = 0; i < 2; i++) {
			shown[i] = ((TextView) list.getAdapter().getView(i, null, list).findViewById(
					R.id.usage)).getText().toString();
		}
		assertEquals("2 Megabyte(s)", shown[0]);
		assertEquals("5 Megabyte(s)", shown[1]);

		// With both connection types down the message is set without a server call, so no await is
		// needed.
		setNetwork(ConnectivityManager.TYPE_WIFI, false);
		setNetwork(ConnectivityManager.TYPE_MOBILE, false);
		show(new Statistics(), 2);
		assertEquals("Check Internet Connection", text(R.id.tv));
	}

	@Test
	public void dailyBonusGivesTenToNineteenMegabytesOncePerDay() throws Exception {
		ParseUser user = signUp(true, true);
		credit(user.getObjectId(), 102400);
		drawer = Robolectric.setupActivity(DrawerActivity.class);
		show(new DailyBonus(), 3);
		// A freshly signed-up user is refused the bonus.
		click(R.id.bonusBtn);
		assertEquals("Sorry, you can get bonus every 24 hours", dialogMessage());

		// Moving the local bonus date 25 hours back puts the last bonus past the 24-hour window.
		user.put("bonusDate", new Date(System.currentTimeMillis() - 25 * 3600 * 1000L));
		click(R.id.bonusBtn);
		String prefix = "Congratulations\nYou Got ";
		await("the bonus", () -> dialogMessage().startsWith(prefix));
		// Takes the number after the prefix, e.g. "Congratulations\nYou Got 12 ..." gives 12.
		int megabytes = Integer.parseInt(dialogMessage().substring(prefix.length()).split(" ")[0]);
		assertTrue(megabytes >= 10 && megabytes <= 19);
		// The credit grows by megabytes times 1024, e.g. 12 gives 102400 + 12288 = 114688.
		awaitRows("UserCredit", "userObjId", user.getObjectId(), "\"userCredit\":"
				+ (102400 + megabytes * 1024));

		click(R.id.bonusBtn);
		// Right after a bonus the wait is 24 hours and 0 minutes, or 23 and 59 if a minute has
		// turned meanwhile.
		assertTrue(dialogMessage(), dialogMessage().matches("Sorry, You can get Bonus after "
				+ "(24 Hour\\(s\\) and, 0|23 Hour\\(s\\) and, 59) Minute \\(s\\)"));
	}

	@Test
	public void invitationsShowsAndCustomisesTheCodeAndInvitesAnEmailOnce() throws Exception {
		ParseUser user = signUp(true, true);
		// Saved before the drawer opens so the fragment shows this code.
		user.put("invitationCode", "mine" + tag);
		user.save();
		// Another user's code, so the first customisation attempt collides.
		master("POST", "/classes/InvitationCodes", "{\"Code\":\"taken" + tag
				+ "\",\"userObjId\":\"other\"}");
		drawer = Robolectric.setupActivity(DrawerActivity.class);
		show(new Invitations(), 4);
		// The code is shown after a tab.
		assertEquals("\tmine" + tag, text(R.id.invitationCodeTv));

		// The first click only reveals the code editor; the second submits it.
		click(R.id.customizeCodeBtn);
		EditText code = (EditText) drawer.findViewById(R.id.codeED);
		assertEquals(View.VISIBLE, code.getVisibility());
		code.setText("taken" + tag);
		click(R.id.customizeCodeBtn);
		await("refusal", () -> "Sorry, This code is already used.".equals(ShadowToast
				.getTextOfLatestToast()));
		// An empty message means no dialog came with the refusal.
		assertEquals("", dialogMessage());
		code.setText("free" + tag);
		click(R.id.customizeCodeBtn);
		await("new code", () -> ("Your Code: free" + tag).equals(dialogMessage()));
		// The new code's row must carry this user's id.
		awaitRows("InvitationCodes", "Code", "free" + tag, user.getObjectId());

		// The email field is still empty, so it is rejected locally.
		click(R.id.sendInvitationBtn);
		assertEquals("Input invalid Email.", dialogMessage());
		((EditText) drawer.findViewById(R.id.userEmail)).setText("friend" + tag + "@example.com");
		click(R.id.sendInvitationBtn);
		await("thanks", () -> dialogMessage().startsWith("Your invitation will be sent soon."));
		// Sending the same email a second time is refused.
		click(R.id.sendInvitationBtn);
		await("already invited", () -> "This email is already invited.".equals(dialogMessage()));

		// Makes the server refuse creates on Invitations, so the next send fails.
		refuse("Invitations", "create");
		((EditText) drawer.findViewById(R.id.userEmail)).setText("lost" + tag + "@example.com");
		click(R.id.sendInvitationBtn);
		await("the save's error", () -> "Something wrong. Try again.".equals(dialogMessage()));
		// The failed send leaves no row for that email.
		assertEquals("{\"results\":[]}", rows("Invitations", "email", "lost" + tag
				+ "@example.com"));
	}
}
