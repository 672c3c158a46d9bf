/*
 * Exercises the Invitation screen against the local Parse server through RalnedorTestBase:
 * activating with a code, requesting an invitation, and logging out. Each test signs up a fresh
 * user who is neither activated nor registered, opens the activity with Robolectric, clicks its
 * buttons and waits for the toast, dialog or started activity that follows. A class's operations
 * are refused to force a failed save, then given back so that the retry can succeed.
 */
package invitations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import authentication.AuthenticationActivity;

import com.parse.ParseUser;
import com.ralnedor.R;

import network.register.NetworkRegisterationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import testing.RalnedorTestBase;

public class InvitationTest extends RalnedorTestBase {

	@Test
	public void codeActivatesTheUserAndNamesItsSender() throws Exception {
		ParseUser user = signUp(false, false);
		// The code row points at "sender" plus tag, which the last assertion expects to be copied
		// into the user's InvitationSender field.
		master("POST", "/classes/InvitationCodes", "{\"Code\":\"code" + tag
				+ "\",\"userObjId\":\"sender" + tag + "\"}");
		Invitation activity = Robolectric.setupActivity(Invitation.class);
		EditText code = (EditText) activity.findViewById(R.id.codeEd);

		activity.findViewById(R.id.activateBtn).performClick();
		// An empty field is expected to be answered at once with a toast, so no await is needed
		// here.
		assertEquals("Type your Code.", ShadowToast.getTextOfLatestToast());

		code.setText("unknown" + tag);
		activity.findViewById(R.id.activateBtn).performClick();
		await("refusal", () -> "Invalid Code.".equals(dialogMessage()));

		code.setText("code" + tag);
		// Only updates of _User are refused, so the code lookup still works and only the
		// activation's save fails.
		refuse("_User", "update");
		activity.findViewById(R.id.activateBtn).performClick();
		await("the save's error", () -> "Something wrong. Try again.".equals(dialogMessage()));
		// With no operations listed, refuse gives every operation back, so this click is expected
		// to succeed.
		refuse("_User");
		activity.findViewById(R.id.activateBtn).performClick();
		await("registration screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(NetworkRegisterationActivity.class.getName(), shadowOf(activity)
				.getNextStartedActivity().getComponent().getClassName());
		// Reading the user with the master key shows what the server stored, not the client's
		// cached copy.
		String saved = master("GET", "/users/" + user.getObjectId(), null);
		assertTrue(saved, saved.contains("\"activated\":true")
				&& saved.contains("\"InvitationSender\":\"sender" + tag + "\""));
	}

	@Test
	public void requestsAnInvitationOnce() throws Exception {
		signUp(false, false);
		Invitation activity = Robolectric.setupActivity(Invitation.class);
		// Creating Invitations rows is refused, so the first request must fail.
		refuse("Invitations", "create");
		activity.findViewById(R.id.requestBtn).performClick();
		await("the save's error", () -> "Something wrong. Try again.".equals(dialogMessage()));
		refuse("Invitations");
		activity.findViewById(R.id.requestBtn).performClick();
		await("thanks", () -> "You will receive an email soon.\n".equals(dialogMessage()));
		// The request is found by the sign-up e-mail, tag plus "@example.com", and is expected to
		// start unsent.
		assertTrue(rows("Invitations", "email", tag + "@example.com").contains("\"sent\":false"));
		// A third click, after one request has succeeded, must be refused as a duplicate.
		activity.findViewById(R.id.requestBtn).performClick();
		await("already invited", () -> "You are already invited.".equals(dialogMessage()));
	}

	@Test
	public void logoutSignsOutAndOpensTheLoginScreen() throws Exception {
		signUp(false, false);
		Invitation activity = Robolectric.setupActivity(Invitation.class);
		activity.findViewById(R.id.logOutBtn).performClick();
		// Logging out asks for confirmation; only after YES is the user expected to be signed out.
		clickDialog(YES);
		assertNull(ParseUser.getCurrentUser());
		assertEquals(AuthenticationActivity.class.getName(), shadowOf(activity)
				.getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
