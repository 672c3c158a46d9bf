/*
 * Exercises the TrafficCounter service, which meters Wi-Fi traffic on a network and settles it in
 * credit on the Parse server. join gives the user credit, stores the network's object id, provider
 * and Wi-Fi network id in the preferences, connects Wi-Fi, sets the traffic counters' starting
 * totals and starts the service. useTheNetwork raises those totals and runs one period of the main
 * looper, after which the tests poll the server for usage and credit rows. Cases cover another
 * user's network, used-up credit, the user's own network, logout, and a thank-you tweet to a
 * provider who has a Twitter id.
 */
package services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.parse.ParseTwitterUtils;
import com.parse.ParseUser;
import com.ralnedor.AppConfig;
import com.ralnedor.R;
import com.sun.net.httpserver.HttpServer;

import invitations.Invitation;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import managers.RalnedorPreferencesManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTrafficStats;

import testing.RalnedorTestBase;
import utilities.Tweet;

public class TrafficCounterTest extends RalnedorTestBase {

	private ParseUser user;
	private String provider;

	/**
	 * Takes the first number after the quoted key, parses it as a double so a decimal value still
	 * matches, and truncates it; -1 when the key is absent, which the first test uses to create
	 * the missing RalnedorCredit row.
	 */
	private static long number(String json, String key) {
		Matcher matcher = Pattern.compile("\"" + key + "\":([0-9.]+)").matcher(json);
		return matcher.find() ? (long) Double.parseDouble(matcher.group(1)) : -1;
	}

	/** The signed-in user, with this credit, joined to a network of the given provider. */
	private ServiceController<TrafficCounter> join(ParseUser signedIn, long userCredit,
			String providerObjId) throws Exception {
		user = signedIn;
		credit(user.getObjectId(), userCredit);
		// A null provider makes the user the network's provider, which is the own-network case.
		provider = providerObjId == null ? user.getObjectId() : providerObjId;
		RalnedorPreferencesManager preferences = new RalnedorPreferencesManager(app);
		preferences.setNetObjId("net" + tag);
		preferences.setProviderObjId(provider);
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"Cafe\"";
		// The id that addNetwork returns is stored so the service can find this configured
		// network; the used-up-credit test expects the configured list to end up empty.
		preferences.setNetworkId(((WifiManager) app.getSystemService(Context.WIFI_SERVICE))
				.addNetwork(config));
		setNetwork(ConnectivityManager.TYPE_WIFI, true);
		// These totals are the starting point from which the counter measures the traffic that
		// useTheNetwork adds.
		ShadowTrafficStats.setTotalRxBytes(1000000);
		ShadowTrafficStats.setTotalTxBytes(500000);
		return Robolectric.buildService(TrafficCounter.class).create().startCommand(0, 1);
	}

	/** 20 kB received and 10 kB sent, then one period of the counter. */
	private static void useTheNetwork() {
		// 20 × 1024 + 100 = 20580 bytes received and 10240 sent; the tests expect 20 and 10, so
		// the extra 100 bytes, less than one kB, are not counted.
		ShadowTrafficStats.setTotalRxBytes(1000000 + 20 * 1024 + 100);
		ShadowTrafficStats.setTotalTxBytes(500000 + 10 * 1024);
		// Advancing the main looper's clock by PERIOD lets exactly one scheduled run of the
		// counter take place.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TrafficCounter.PERIOD));
	}

	@Test
	public void trafficOnAnotherUsersNetworkIsSentAndPaidFor() throws Exception {
		String ralnedor = master("GET", "/classes/RalnedorCredit", null);
		// The row is created when missing, so that the balance before the test is a real number.
		if (number(ralnedor, "ralnedorCredit") < 0) {
			master("POST", "/classes/RalnedorCredit", "{\"ralnedorCredit\":0}");
		}
		long ralnedorBefore = number(master("GET", "/classes/RalnedorCredit", null),
				"ralnedorCredit");
		credit("provider" + tag, 1000);
		join(signUp(true, true), 102400, "provider" + tag);
		useTheNetwork();
		awaitRows("NetworksUsage", "userObjId", user.getObjectId(), "\"total\":30");
		String usage = rows("NetworksUsage", "userObjId", user.getObjectId());
		assertTrue(usage, usage.contains("\"received\":20") && usage.contains("\"sent\":10")
				&& usage.contains("\"netObjId\":\"net" + tag));
		// 102400 − 30 = 102370: the user pays one credit for each of the 30 kB used.
		awaitRows("UserCredit", "userObjId", user.getObjectId(), "\"userCredit\":102370");
		// 1000 + 24 = 1024: the provider earns 80% of the 30, and the remaining 6, 20%, is awaited
		// next on Ralnedor's credit.
		awaitRows("UserCredit", "userObjId", "provider" + tag, "\"userCredit\":1024");
		await("Ralnedor's 20%", () -> {
			try {
				return number(master("GET", "/classes/RalnedorCredit", null), "ralnedorCredit")
						== ralnedorBefore + 6;
			} catch (Exception e) {
				// BooleanSupplier cannot throw checked exceptions, so a failed request is rethrown
				// as an AssertionError.
				throw new AssertionError(e);
			}
		});
	}

	@Test
	public void usedUpCreditDropsTheNetworkAndNotifies() throws Exception {
		// A credit of 10 is less than the 30 kB that one period uses.
		ServiceController<TrafficCounter> service = join(signUp(true, true), 10, "provider" + tag);
		useTheNetwork();
		NotificationManager manager = (NotificationManager) app
				.getSystemService(Context.NOTIFICATION_SERVICE);
		await("notification", () -> shadowOf(manager).getNotification(AppConfig.NOTIFICATION_ID)
				!= null);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		await("network dropped", () -> wifi.getConfiguredNetworks().isEmpty());
	}

	@Test
	public void ownNetworkCountsNothingAndTheCounterStopsWithTheWifi() throws Exception {
		ServiceController<TrafficCounter> service = join(signUp(true, true), 102400, null);
		useTheNetwork();
		// No row is expected to appear, so there is nothing to await; the sleep and idle give
		// background work time to write one if it wrongly would.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("{\"results\":[]}", rows("NetworksUsage", "userObjId", user.getObjectId()));
		// With Wi-Fi gone, the next period is expected to make the service stop itself.
		setNetwork(ConnectivityManager.TYPE_WIFI, false);
		useTheNetwork();
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void logoutStopsTheCounter() throws Exception {
		ServiceController<TrafficCounter> service = join(signUp(true, true), 102400, "provider"
				+ tag);
		Invitation screen = Robolectric.setupActivity(Invitation.class);
		screen.findViewById(R.id.logOutBtn).performClick();
		clickDialog(YES);
		assertEquals(TrafficCounter.class.getName(), shadowOf(app).getNextStoppedService()
				.getComponent().getClassName());
		// As Android does for a stopped service.
		service.destroy();
		// After destroy, a further period must record no usage at all.
		useTheNetwork();
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("{\"results\":[]}", rows("NetworksUsage", "userObjId", user.getObjectId()));
	}

	@Test
	public void twitterUserThanksTheProviderAndATweetThatWentThroughEarns5MB() throws Exception {
		// The server's handler thread stores the posted body in slot 0 and the Authorization
		// header in slot 1.
		String[] request = new String[2];
		// Port 0 lets the system choose a free port, which is then put into Tweet.statusUrl.
		HttpServer twitter = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		twitter.createContext("/", exchange -> {
			request[1] = exchange.getRequestHeaders().getFirst("Authorization");
			request[0] = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
			// The declared length 2 matches the two bytes of "{}".
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("{}".getBytes());
			exchange.close();
		});
		twitter.start();
		// The URL is put back in the finally block so tests that run later keep the usual address.
		String statusUrl = Tweet.statusUrl;
		Tweet.statusUrl = "http://127.0.0.1:" + twitter.getAddress().getPort() + "/statuses";
		try {
			// The provider is created with a twitterID, and the regex takes its objectId from the
			// server's answer.
			String providerId = master("POST", "/users", "{\"username\":\"prov" + tag
					+ "\",\"password\":\"x\",\"twitterID\":\"99\"}").replaceAll(
					".*\"objectId\":\"([^\"]+)\".*", "$1");
			ParseTwitterUtils.setAccount("me" + tag, "7" + tag);
			ParseUser[] signedIn = new ParseUser[1];
			ParseTwitterUtils.logIn(app, (twitterUser, e) -> signedIn[0] = twitterUser);
			await("twitter sign-in", () -> signedIn[0] != null);
			join(signedIn[0], 102400, providerId);
			NotificationManager manager = (NotificationManager) app
					.getSystemService(Context.NOTIFICATION_SERVICE);
			await("thanks for tweeting", () -> shadowOf(manager).getNotification(3) != null);
			// The status arrives form-encoded, so it is decoded before looking for the mention of
			// the provider's username.
			assertTrue(URLDecoder.decode(request[0], "UTF-8").contains("@prov" + tag));
			assertTrue(request[1], request[1].startsWith("OAuth ")
					&& request[1].contains("oauth_signature="));
			// 102400 + 5 × 1024 = 107520; no traffic was used here, so the whole change is the 5
			// MB reward.
			awaitRows("UserCredit", "userObjId", user.getObjectId(), "\"userCredit\":107520");
		} finally {
			Tweet.statusUrl = statusUrl;
			twitter.stop(0);
		}
	}
}
