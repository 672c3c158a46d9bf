/*
 * Sets up Parse-based services once, when the application process starts. It enables crash
 * reporting, initializes the Parse client and the Facebook and Twitter helpers with the keys from
 * AppConfig, then saves the current installation in the background.
 */
package com.ralnedor;

import com.parse.Parse;
import com.parse.ParseCrashReporting;
import com.parse.ParseFacebookUtils;
import com.parse.ParseInstallation;
import com.parse.ParseTwitterUtils;

import utilities.ToastMessage;

public class Application extends android.app.Application {
    @Override
    public void onCreate() {
        super.onCreate();

        // A failing step stops the steps after it, and the exception is shown as a toast instead
        // of crashing startup.
        try {
            // Crash reporting is enabled before Parse.initialize, the order the Parse SDK
            // requires.
            ParseCrashReporting.enable(getBaseContext());

            Parse.initialize(this, AppConfig.PARSE_APPLICATION_ID,
                    AppConfig.PARSE_CLIENT_KEY);

            ParseFacebookUtils.initialize(AppConfig.FACEBOOK_APP_ID);

            ParseTwitterUtils.initialize(AppConfig.TWITTER_CONSUMER_KEY,
                    AppConfig.TWITTER_CONSUMER_SECRET);

            ParseInstallation installation = ParseInstallation.getCurrentInstallation();

            installation.saveInBackground();

        } catch (Exception e) {
            ToastMessage.show(getBaseContext(), "" + e);
        }

    }


}
