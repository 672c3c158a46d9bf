/*
 * Exercises the Facebook and Twitter buttons of the sign-in screen against the Parse server, each
 * with a test account set on the social utility first, or with none. A sign-up test waits for the
 * congratulation dialog, reads the new _User row back as JSON text and checks its fields by
 * substring. It then confirms the dialog and checks which activity starts next. After a logout it
 * checks what the same account does next: Facebook routes a returning user, and Twitter's username
 * and password log in. Without an account each button must fail and leave no current user.
 */
package authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.parse.ParseFacebookUtils;
import com.parse.ParseTwitterUtils;
import com.parse.ParseUser;
import com.ralnedor.R;

import invitations.Invitation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import testing.RalnedorTestBase;

public class SocialSignInTest extends RalnedorTestBase {

	/**
	 * Builds the activity through create, start and resume, so its buttons exist and listen, then
	 * clicks one; the activity is returned so a test can read which activities it starts.
	 */
	private AuthenticationActivity clickOnLoginScreen(int button) {
		AuthenticationActivity activity = Robolectric.setupActivity(AuthenticationActivity.class);
		activity.findViewById(button).performClick();
		return activity;
	}

	/** Waits for the new user's field on the server and returns the user as JSON. */
	private static String serverUser(String field) throws Exception {
		// Needs a signed-in user: with no current user this call throws before any server read.
		String id = ParseUser.getCurrentUser().getObjectId();
		// The field name is matched with its quotes, e.g. "\"invitationCode\"", so only that key
		// in the row's JSON satisfies the wait.
		awaitRows("_User", "objectId", id, "\"" + field + "\"");
		return rows("_User", "objectId", id);
	}

	@Test
	public void newFacebookUserGetsProfileCodeAndCreditThenInvitation() throws Exception {
		ParseFacebookUtils.setAccount("fb" + tag, "Fay Book", tag + "@example.com");
		AuthenticationActivity activity = clickOnLoginScreen(R.id.btnFacebookLogin);
		await("congratulations", () -> "You earn 100 Ralnedor Points to access Intenet"
				.equals(dialogMessage()));
		String user = serverUser("invitationCode");
		// Several entries are open prefixes that stop right after a known part, e.g. the
		// invitation code only has to start with the user's object id.
		for (String field : new String[] { "\"name\":\"Fay Book\"", "\"email\":\"" + tag,
				"\"facebookId\":\"fb" + tag, "\"passwd\":\"fb" + tag, "\"activated\":false",
				"\"registerNetwork\":false", "\"deviceID\":\"356938035643809\"",
				"\"invitationCode\":\"" + ParseUser.getCurrentUser().getObjectId() }) {
			assertTrue(field + " in " + user, user.contains(field));
		}
		// 102400 is the 100 points of the dialog times 1024, the same unit in which 51200 shows as
		// 50 on Home.
		assertTrue(rows("UserCredit", "userObjId", ParseUser.getCurrentUser().getObjectId())
				.contains("\"userCredit\":102400"));
		clickDialog(YES);
		assertEquals(Invitation.class.getName(), shadowOf(activity).getNextStartedActivity()
				.getComponent().getClassName());

		// The session ends with the logout; the same account again is a returning user, routed
		// by its state.
		ParseUser.logOut();
		assertEquals(null, ParseFacebookUtils.getSession());
		AuthenticationActivity again = clickOnLoginScreen(R.id.btnFacebookLogin);
		// Routing is asynchronous; peeking leaves the intent queued so the next line can take and
		// check it.
		await("routing", () -> shadowOf(again).peekNextStartedActivity() != null);
		assertEquals(Invitation.class.getName(), shadowOf(again).getNextStartedActivity()
				.getComponent().getClassName());
	}

	@Test
	public void newTwitterUserGetsCredentialsAndCreditThenCompletesAuthentication()
			throws Exception {
		// Judging by the checks below, the first value becomes the username and the second both
		// the password and the twitterID.
		ParseTwitterUtils.setAccount("tw" + tag, "42" + tag);
		AuthenticationActivity activity = clickOnLoginScreen(R.id.btnTwitterLogin);
		await("congratulations", () -> "You earn 100 Ralnedor Points to access Intenet"
				.equals(dialogMessage()));
		String user = serverUser("invitationCode");
		assertTrue(user, user.contains("\"username\":\"tw" + tag + "\"")
				&& user.contains("\"passwd\":\"42" + tag + "\"")
				&& user.contains("\"twitterID\":\"42" + tag + "\""));
		clickDialog(YES);
		// Unlike Facebook, a new Twitter user is sent to CompleteAuthentication rather than
		// Invitation.
		assertEquals(CompleteAuthentication.class.getName(), shadowOf(activity)
				.getNextStartedActivity().getComponent().getClassName());
		// The account ends with the logout; the user id is the password.
		ParseUser.logOut();
		assertEquals(null, ParseTwitterUtils.getTwitter().getScreenName());
		// A plain login with the screen name and the id proves the stored passwd is the account's
		// real password.
		assertEquals("tw" + tag, ParseUser.logIn("tw" + tag, "42" + tag).getUsername());
	}

	@Test
	public void withoutAnAccountEachSignInFails() {
		clickOnLoginScreen(R.id.btnFacebookLogin);
		// Each network reports its failure differently: Facebook with a toast, Twitter with a
		// dialog.
		await("facebook's error", () -> "Try again...".equals(ShadowToast.getTextOfLatestToast()));
		clickOnLoginScreen(R.id.btnTwitterLogin);
		await("twitter's error", () -> "Something wrong.".equals(dialogMessage()));
		assertEquals(null, ParseUser.getCurrentUser());
	}
}
