package com.parse;

import bolts.Continuation;
import bolts.Task;

/**
 * Part of the Facebook and Twitter sign-in stand-ins: signs an account into the Parse server
 * through the Parse SDK's own user calls, creating the user on its first sign-in. A sign-in
 * belongs to the Parse user that it signed in, and ends once that user is no longer the current
 * one (after a logout).
 */
final class StandInSignIn {

	private StandInSignIn() {
	}

	static void signIn(final String username, final String password, final LogInCallback callback) {
		ParseUser.logInInBackground(username, password).continueWithTask(
				new Continuation<ParseUser, Task<ParseUser>>() {
					@Override
					public Task<ParseUser> then(Task<ParseUser> task) {
						Exception error = task.getError();
						if (!(error instanceof ParseException)
								|| ((ParseException) error).getCode() != ParseException.OBJECT_NOT_FOUND) {
							return task;
						}
						final ParseUser user = new ParseUser();
						user.setUsername(username);
						user.setPassword(password);
						return user.signUpInBackground().onSuccess(new Continuation<Void, ParseUser>() {
							@Override
							public ParseUser then(Task<Void> signUp) {
								return user;
							}
						});
					}
				}).continueWith(new Continuation<ParseUser, Void>() {
					@Override
					public Void then(Task<ParseUser> task) {
						Exception error = task.getError();
						callback.done(task.getResult(), error == null ? null
								: error instanceof ParseException ? (ParseException) error
										: new ParseException(error));
						return null;
					}
				}, Task.UI_THREAD_EXECUTOR);
	}

	/** Whether the current Parse user is still the one with this object id. */
	static boolean stillSignedIn(String userObjectId) {
		ParseUser current = ParseUser.getCurrentUser();
		return userObjectId != null && current != null
				&& userObjectId.equals(current.getObjectId());
	}

	static void notSignedIn(LogInCallback callback, String service) {
		callback.done(null, new ParseException(ParseException.OTHER_CAUSE, "Not signed in to "
				+ service));
	}
}
