/*
 * Holds the consumer key and secret and the signed-in account's screen name and id, but, unlike
 * Parse's Twitter class, it keeps no user auth token or token secret.
 */
package com.parse.twitter;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for Parse's Twitter account holder (sign-in services are not rebuilt): the signed-in
 * account's screen name and user id, and OAuth 1.0a (HMAC-SHA1) signing of a request with the
 * consumer key and secret.
 */
public class Twitter {

	private String consumerKey;
	private String consumerSecret;
	private String screenName;
	private String userId;

	public String getConsumerKey() {
		return consumerKey;
	}

	public void setConsumerKey(String consumerKey) {
		this.consumerKey = consumerKey;
	}

	public void setConsumerSecret(String consumerSecret) {
		this.consumerSecret = consumerSecret;
	}

	public String getScreenName() {
		return screenName;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/** Adds the OAuth Authorization header to a request whose form-encoded body is given. */
	public void signRequest(HttpURLConnection request, String body) throws Exception {
		Map<String, String> oauth = new TreeMap<String, String>();
		oauth.put("oauth_consumer_key", consumerKey);
		oauth.put("oauth_nonce", Long.toHexString(new SecureRandom().nextLong()));
		oauth.put("oauth_signature_method", "HMAC-SHA1");
		oauth.put("oauth_timestamp", Long.toString(System.currentTimeMillis() / 1000));
		oauth.put("oauth_version", "1.0");

		Map<String, String> params = new TreeMap<String, String>(oauth);
		URL url = request.getURL();
		for (String query : new String[] { url.getQuery(), body }) {
			if (query != null && !query.isEmpty()) {
				for (String pair : query.split("&")) {
					String[] kv = pair.split("=", 2);
					params.put(URLDecoder.decode(kv[0], "UTF-8"),
							kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
				}
			}
		}
		StringBuilder normalized = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			normalized.append(normalized.length() == 0 ? "" : "&").append(encode(param.getKey()))
					.append('=').append(encode(param.getValue()));
		}
		String baseUrl = url.getProtocol() + "://" + url.getAuthority() + url.getPath();
		String base = request.getRequestMethod() + "&" + encode(baseUrl) + "&"
				+ encode(normalized.toString());

		Mac mac = Mac.getInstance("HmacSHA1");
		// The key is the consumer secret plus an empty token secret, and no oauth_token is sent,
		// so the request is signed for the app alone, whereas Parse's class also signs with the
		// user's token.
		mac.init(new SecretKeySpec((encode(consumerSecret) + "&").getBytes("UTF-8"), "HmacSHA1"));
		oauth.put("oauth_signature",
				Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes("UTF-8"))));

		StringBuilder header = new StringBuilder("OAuth ");
		for (Map.Entry<String, String> param : oauth.entrySet()) {
			header.append(header.length() == 6 ? "" : ", ").append(encode(param.getKey()))
					.append("=\"").append(encode(param.getValue())).append('"');
		}
		request.setRequestProperty("Authorization", header.toString());
	}

	/** RFC 3986 percent-encoding, as OAuth requires. */
	public static String encode(String value) throws UnsupportedEncodingException {
		return URLEncoder.encode(value == null ? "" : value, "UTF-8").replace("+", "%20")
				.replace("*", "%2A").replace("%7E", "~");
	}
}
