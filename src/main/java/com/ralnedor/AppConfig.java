/*
 * Holds the fixed values the app's startup code hands to Parse and its Facebook and Twitter
 * helpers, plus a channel name and a notification id.
 */
package com.ralnedor;

public class AppConfig {

    public static final String PARSE_APPLICATION_ID = "PARSE_APPLICATION_ID_PLACEHOLDER";
    public static final String PARSE_CLIENT_KEY = "PARSE_CLIENT_KEY_PLACEHOLDER";
    public static final String FACEBOOK_APP_ID = "FACEBOOK_APP_ID_PLACEHOLDER";
    public static final String TWITTER_CONSUMER_KEY = "TWITTER_CONSUMER_KEY_PLACEHOLDER";
    public static final String TWITTER_CONSUMER_SECRET = "TWITTER_CONSUMER_SECRET_PLACEHOLDER";
    public static final String PARSE_CHANNEL = "Ralnedor_FREE_INTERNET";
    public static final int NOTIFICATION_ID = 100;

}
