/*
 * Runs post-login bookkeeping for the cached Parse user and passes the credit-load result on to an
 * optional listener. loadUserData clears the new-user flag and requests invitation-code handling
 * when the user has none. It starts a credit fetch with this object as callback, opens the
 * complete-authentication screen when the user has no email, and tags the current installation
 * with the user's object id. onProcessFinished reads prefs, which loadUserData creates, so
 * loadUserData must run before the credit callback fires.
 */
package authentication;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseUser;

import interfaces.ProcessCallback;

import managers.RalnedorPreferencesManager;

import parse.InvitationCodeIntegration;
import parse.UserCredit;

public class NativeUserAuthentication implements ProcessCallback {
	ParseUser currentUser;
	Context context;
	ProcessCallback onProcessFinished;
	RalnedorPreferencesManager prefs;
	/**
	 * Refreshed from the stored credit each time the credit fetch reports back.
	 */
	long credit; // temp User credit

	public NativeUserAuthentication(Context context) {
		this.context = context;
	}

	public void setCreditCallBack(ProcessCallback onProcessFinished) {
		this.onProcessFinished = onProcessFinished;
	}

	public void loadUserData() {
		try {
			currentUser = ParseUser.getCurrentUser();
			prefs = new RalnedorPreferencesManager(context);
			if (currentUser != null) {
				//! Check if it's a New User.
				boolean userNew = prefs.isUserNew();
				if (userNew) {
					prefs.setUserNew(false);
				}
				currentUser.getBoolean("emailVerified");
				
				//! Check user invitation Code
				if (currentUser.getString("invitationCode") == null) {
					InvitationCodeIntegration invitationCodeIntegration = new InvitationCodeIntegration(
							context);
					invitationCodeIntegration.doUserQuery(currentUser
							.getObjectId());
				}
				//! get Current User Credit.
				UserCredit userCredit = new UserCredit(context);
				userCredit.setOnProcessFinished(this);
				userCredit.getUserCredit();

				// To Complete Authentication
				if (currentUser.getEmail() == null) {
					openCompleteAuthentication();

				}

				/**
				 * Link the current installation to the authenticated user.
				 */
				ParseInstallation installation = ParseInstallation
						.getCurrentInstallation();
				installation.put("userObjId", currentUser.getObjectId());
				installation.saveInBackground();
			

			}
		}

		catch (Exception e) {
			// Any exception in the sequence above ends up here with a fixed log line, and the
			// steps after the failing one are skipped.
			Log.e("ERROR", "ERROR");
		}

	}

	private void openCompleteAuthentication() {
		try {
			Intent intent = new Intent(context, CompleteAuthentication.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			Log.e("Complete Authentication From Native", "" + e);
		}
	}

	@Override
	public void onProcessFinished(ParseException exception) {
		// Integer division: a stored 5120 gives 5, and anything below 1024 gives 0. The outer
		// listener is told whether or not the exception is null.
		credit = prefs.getUserCredit() / 1024;
		if (onProcessFinished != null)
			onProcessFinished.onProcessFinished(exception);
	}

	@Override
	public void onProcessFinished(Exception exception, long result) {
		
	}

}
