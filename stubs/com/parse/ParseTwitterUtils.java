package com.parse;

import android.content.Context;

import com.parse.twitter.Twitter;

/**
 * Stand-in for Parse's Twitter sign-in helper (sign-in services are not rebuilt). It answers
 * "not signed in" until a test's or a run's own call to setAccount gives it a Twitter account;
 * then logIn signs that account into the Parse server (user name: the screen name, password: the
 * user id) and getTwitter() holds the signed-in account. The account belongs to that Parse user
 * and is gone once he is no longer the current user (after a logout).
 */
public final class ParseTwitterUtils {

	private static final Twitter twitter = new Twitter();
	private static String accountScreenName;
	private static String accountUserId;
	private static String signedInUserId;

	private ParseTwitterUtils() {
	}

	public static void initialize(String consumerKey, String consumerSecret) {
		twitter.setConsumerKey(consumerKey);
		twitter.setConsumerSecret(consumerSecret);
	}

	public static void setAccount(String screenName, String userId) {
		accountScreenName = screenName;
		accountUserId = userId;
		twitter.setScreenName(null);
		twitter.setUserId(null);
	}

	public static Twitter getTwitter() {
		if (!StandInSignIn.stillSignedIn(signedInUserId)) {
			twitter.setScreenName(null);
			twitter.setUserId(null);
		}
		return twitter;
	}

	public static void logIn(Context context, final LogInCallback callback) {
		// The context is ignored, where Parse would open a Twitter sign-in dialog with it.
		if (twitter.getConsumerKey() == null || accountScreenName == null) {
			StandInSignIn.notSignedIn(callback, "Twitter");
			return;
		}
		final String screenName = accountScreenName;
		final String userId = accountUserId;
		StandInSignIn.signIn(screenName, userId, new LogInCallback() {
			@Override
			public void done(ParseUser user, ParseException e) {
				if (user != null) {
					signedInUserId = user.getObjectId();
					twitter.setScreenName(screenName);
					twitter.setUserId(userId);
				}
				callback.done(user, e);
			}
		});
	}
}
