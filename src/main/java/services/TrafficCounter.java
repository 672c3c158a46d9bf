package services;

import android.app.Service;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.IBinder;

import authentication.TwitterUserAuthentication;

import com.parse.ParseTwitterUtils;
import com.ralnedor.AppConfig;

import interfaces.UserCreditFinished;

import managers.RalnedorConnectivityManager;
import managers.RalnedorPreferencesManager;

import parse.NetworkUsage;

import utilities.YouttaNotification;

/**
 * Counts the traffic on another user's network while the Wi-Fi stays connected and sends it, in
 * kilobytes, as network usage; drops the network when the user's credit is used up.
 */
public class TrafficCounter extends Service implements UserCreditFinished {

	/** How often the traffic counters are read. */
	public static final long PERIOD = 60 * 1000;
	RalnedorPreferencesManager preferences;
	RalnedorConnectivityManager connectivityManager;
	Handler handler;
	Runnable counter = new Runnable() {
		@Override
		public void run() {
			count();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		preferences = new RalnedorPreferencesManager(this);
		connectivityManager = new RalnedorConnectivityManager(this);
		handler = new Handler();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A repeated start drops the pending count so only one loop runs. The baseline is reset to
		// the current totals, so traffic before this start is never counted.
		handler.removeCallbacks(counter);
		preferences.networksUsageCount(TrafficStats.getTotalRxBytes(),
				TrafficStats.getTotalTxBytes());
		if (ParseTwitterUtils.getTwitter().getScreenName() != null) {
			// A Twitter user thanks the network's provider once per connection.
			new TwitterUserAuthentication(this).tweetThanks(preferences
					.getProviderObjId());
		}
		// The first count comes one period after the start.
		handler.postDelayed(counter, PERIOD);
		// Not restarted after being killed; counting resumes only on the next start.
		return START_NOT_STICKY;
	}

	private void count() {
		// Leaving Wi-Fi ends counting, and traffic since the last reading is not sent.
		if (!connectivityManager.isWifiConnected()) {
			stopSelf();
			return;
		}
		long lastReceived = preferences.getReceivedData();
		long lastSent = preferences.getSentData();
		// Whole kilobytes since the baseline: 5000 bytes received gives 4, and the remaining 904
		// bytes wait for the next reading.
		long received = (TrafficStats.getTotalRxBytes() - lastReceived) / 1024;
		long sent = (TrafficStats.getTotalTxBytes() - lastSent) / 1024;
		if (received + sent > 0) {
			// Only whole kilobytes are taken from the readings; the rest counts next time.
			preferences.networksUsageCount(lastReceived + received * 1024, lastSent + sent * 1024);
			NetworkUsage networkUsage = new NetworkUsage(this);
			networkUsage.setOnUserCreditFinished(this);
			networkUsage.sendNetworkUsage(received, sent);
		}
		// Rescheduled only while the Wi-Fi stays connected.
		handler.postDelayed(counter, PERIOD);
	}

	@Override
	public void onCreditFinished() {
		connectivityManager.disconnect(preferences.getNetworkId());
		new YouttaNotification(this).showNotification("Ralnedor",
				"Your Ralnedor Points are used up, so you were disconnected from this network.",
				AppConfig.NOTIFICATION_ID);
		stopSelf();
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(counter);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
