package interfaces;

/**
 * Callback type for code that yields a single String result.
 */
public interface TweetCallback {
    // Called with the response.
    void done(String response);
}
