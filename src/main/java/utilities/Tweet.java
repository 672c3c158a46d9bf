/*
 * Posts a status update as a form-encoded POST on a background thread, signed through Parse's
 * Twitter helper. A non-2xx code or any exception becomes a string starting "Failed".
 * onPostExecute hands that string to the callback on the main thread just like a real response, so
 * the callback must tell them apart.
 */
package utilities;

import android.os.AsyncTask;

import com.parse.ParseTwitterUtils;
import com.parse.twitter.Twitter;

import interfaces.TweetCallback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts its text as a status of the signed-in Twitter account, off the main thread, and hands
 * the response, or a text containing "Failed", to the TweetCallback.
 */
public class Tweet extends AsyncTask<String, Void, String> {

	/** Twitter's status update endpoint. */
	public static String statusUrl = "https://api.twitter.com/1.1/statuses/update.json";
	TweetCallback tweetCallback;

	public void setTweetCallback(TweetCallback tweetCallback) {
		this.tweetCallback = tweetCallback;
	}

	@Override
	protected String doInBackground(String... status) {
		try {
			// The same body string is signed and then written, so the bytes sent match what was
			// signed.
			String body = "status=" + Twitter.encode(status[0]);
			HttpURLConnection connection = (HttpURLConnection) new URL(statusUrl)
					.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// Must run before getOutputStream, which connects and fixes the request headers.
			ParseTwitterUtils.getTwitter().signRequest(connection, body);
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			int code = connection.getResponseCode();
			// Example: 201 / 100 is 2 and passes; 403 / 100 is 4 and returns "Failed: HTTP 403".
			if (code / 100 != 2) {
				return "Failed: HTTP " + code;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream response = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				response.write(buffer, 0, n);
			}
			in.close();
			return response.toString("UTF-8");
		} catch (Exception e) {
			return "Failed: " + e;
		}
	}

	@Override
	protected void onPostExecute(String response) {
		if (tweetCallback != null) {
			tweetCallback.done(response);
		}
	}
}
