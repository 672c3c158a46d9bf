package com.parse;

import android.app.Activity;
import android.content.Intent;

import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.util.Collection;

/**
 * Stand-in for Parse's Facebook sign-in helper (sign-in services are not rebuilt). It answers
 * "not signed in" until a test's or a run's own call to setAccount gives it a Facebook account;
 * then logIn signs that account into the Parse server (user name and password: the Facebook id)
 * and opens a session whose "me" request answers with the account. The session belongs to that
 * Parse user and is gone once he is no longer the current user (after a logout).
 */
public final class ParseFacebookUtils {

	private static String appId;
	private static GraphUser account;
	private static Session session;
	private static String sessionUserId;

	private ParseFacebookUtils() {
	}

	public static void initialize(String facebookAppId) {
		appId = facebookAppId;
	}

	public static void setAccount(String id, String name, String email) {
		account = id == null ? null : new GraphUser(id, name, email);
		session = null;
	}

	public static Session getSession() {
		if (!StandInSignIn.stillSignedIn(sessionUserId)) {
			session = null;
		}
		return session;
	}

	public static void logIn(Collection<String> permissions, Activity activity,
			final LogInCallback callback) {
		// Permissions and activity are ignored.
		if (appId == null || account == null) {
			StandInSignIn.notSignedIn(callback, "Facebook");
			return;
		}
		final GraphUser user = account;
		StandInSignIn.signIn(user.getId(), user.getId(), new LogInCallback() {
			@Override
			public void done(ParseUser parseUser, ParseException e) {
				session = parseUser == null ? null : new Session(user);
				sessionUserId = parseUser == null ? null : parseUser.getObjectId();
				callback.done(parseUser, e);
			}
		});
	}

	/**
	 * Does nothing here, whereas Parse's version completes a pending Facebook sign-in from
	 * onActivityResult.
	 */
	public static void finishAuthentication(int requestCode, int resultCode, Intent data) {
	}
}
