package com.ralnedor;

import android.content.Context;

import com.parse.Parse;
import com.parse.ParseInstallation;
import com.parse.ParsePush;

/**
 * Parse set-up: initialises Parse and subscribes the installation to the app's push channel.
 */
public class ParseUtils {

	/**
	 * Initialise must come first, since the subscription and the installation save both go through
	 * Parse.
	 */
	public static void registerParse(Context context) {
		Parse.initialize(context, AppConfig.PARSE_APPLICATION_ID, AppConfig.PARSE_CLIENT_KEY);
		ParsePush.subscribeInBackground(AppConfig.PARSE_CHANNEL);
		ParseInstallation.getCurrentInstallation().saveInBackground();
	}
}
