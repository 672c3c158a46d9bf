/*
 * Drives the email sign-in, sign-up and email-completion screens through their fields and buttons,
 * waiting for asynchronous results. It checks toasts, dialogs, the next started screen and stored
 * rows.
 */
package authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.widget.EditText;

import com.parse.ParseUser;
import com.ralnedor.R;

import invitations.Invitation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import testing.RalnedorTestBase;

public class EmailAccountTest extends RalnedorTestBase {

	/**
	 * Sets the text directly; the screens read their fields only when the button is clicked.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String awaitNextScreen(Activity activity) {
		// peek doesn't consume the intent, so the get below still returns it.
		await("the next screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void emailSignInRoutesByStateAndRefusesBadInput() throws Exception {
		// Creates the user and then logs out, so the login screen starts with no current user.
		signUp(false, false);
		ParseUser.logOut();
		LoginEmail activity = Robolectric.setupActivity(LoginEmail.class);
		activity.findViewById(R.id.signInBtn).performClick();
		// Checked without waiting, so the empty-form refusal must happen synchronously on the
		// click.
		assertEquals("Fill All data", ShadowToast.getTextOfLatestToast());

		type(activity, R.id.userName_ed, tag);
		type(activity, R.id.passwd_ed, "wrong");
		activity.findViewById(R.id.signInBtn).performClick();
		await("the refusal", () -> "Invalid Username or password".equals(ShadowToast
				.getTextOfLatestToast()));

		type(activity, R.id.passwd_ed, "secret");
		activity.findViewById(R.id.signInBtn).performClick();
		// The right password for this not-yet-activated user leads to Invitation, matching the
		// routing test.
		assertEquals(Invitation.class.getName(), awaitNextScreen(activity));
	}

	@Test
	public void signUpCreatesUserAndCreditThenInvitation() throws Exception {
		// SignUp pre-fills the email field with this device account's name, as the next assertion
		// checks.
		shadowOf(AccountManager.get(app)).addAccount(new Account(tag + "@example.com",
				"com.google"));
		SignUp activity = Robolectric.setupActivity(SignUp.class);
		assertEquals(tag + "@example.com", ((EditText) activity.findViewById(R.id.userEmail))
				.getText().toString());
		activity.findViewById(R.id.signUpBtn).performClick();
		assertEquals("Fill All data", ShadowToast.getTextOfLatestToast());

		type(activity, R.id.userName, tag);
		type(activity, R.id.pwd, "secret");
		activity.findViewById(R.id.signUpBtn).performClick();
		await("congratulations", () -> "You earn 100 Ralnedor Points to access Intenet"
				.equals(dialogMessage()));
		// 102400 is 100 × 1024, the 100 points from the message above times 1024.
		assertTrue(rows("UserCredit", "userObjId", ParseUser.getCurrentUser().getObjectId())
				.contains("\"userCredit\":102400"));
		clickDialog(YES);
		assertEquals(Invitation.class.getName(), awaitNextScreen(activity));
	}

	@Test
	public void signUpRefusesTakenNameAndEmail() throws Exception {
		signUp(false, false);
		ParseUser.logOut();
		SignUp activity = Robolectric.setupActivity(SignUp.class);
		// Only the user name collides on the first try and only the email on the second, so each
		// refusal is shown on its own.
		type(activity, R.id.userEmail, "other" + tag + "@example.com");
		type(activity, R.id.userName, tag);
		type(activity, R.id.pwd, "secret");
		activity.findViewById(R.id.signUpBtn).performClick();
		await("username taken", () -> "Username is Taken".equals(dialogMessage()));

		type(activity, R.id.userEmail, tag + "@example.com");
		type(activity, R.id.userName, "other" + tag);
		activity.findViewById(R.id.signUpBtn).performClick();
		await("email taken", () -> "Email is Taken".equals(dialogMessage()));
	}

	@Test
	public void completeAuthenticationSavesTheEmail() throws Exception {
		ParseUser user = signUp(false, false);
		CompleteAuthentication activity = Robolectric.setupActivity(CompleteAuthentication.class);
		// An empty email is refused with a dialog here, not a toast.
		activity.findViewById(R.id.confirmBtn).performClick();
		assertEquals("\nFill Al Data !\n", dialogMessage());

		type(activity, R.id.userMail_ed, "new" + tag + "@example.com");
		activity.findViewById(R.id.confirmBtn).performClick();
		assertEquals(Invitation.class.getName(), awaitNextScreen(activity));
		// Reads the stored user through master to confirm the new email was saved.
		assertTrue(master("GET", "/users/" + user.getObjectId(), null).contains("\"email\":\"new"
				+ tag));
	}
}
