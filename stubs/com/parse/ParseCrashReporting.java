package com.parse;

import android.content.Context;

/** Stand-in for Parse's crash reporting, which no served Parse version has: it reports nothing. */
public final class ParseCrashReporting {

	private ParseCrashReporting() {
	}

	public static void enable(Context context) {
	}
}
