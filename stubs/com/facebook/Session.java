package com.facebook;

import com.facebook.model.GraphUser;

/**
 * Stand-in for the Facebook SDK's Session (sign-in services are not rebuilt): open while the
 * Facebook account that ParseFacebookUtils signed in is known.
 */
public class Session {

	private final GraphUser user;

	public Session(GraphUser user) {
		this.user = user;
	}

	public boolean isOpened() {
		return user != null;
	}

	GraphUser getUser() {
		return user;
	}
}
