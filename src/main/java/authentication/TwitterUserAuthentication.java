/*
 * Fetches a user record by object id in the background and posts a thank-you tweet whose wording
 * depends on whether that record has a twitterID. A successful tweet shows a notification and
 * applies a credit bonus. Nothing happens when the fetch fails.
 */
package authentication;

import android.content.Context;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import interfaces.TweetCallback;

import parse.UserCredit;

import utilities.Tweet;
import utilities.YouttaNotification;

public class TwitterUserAuthentication {
	Context context;
	String thankTweet = "";
	Tweet tweet;

	public TwitterUserAuthentication(Context context) {
		this.context = context;
	}

	/**
	 * 
	 * this method looks up the given user and tweets a thank-you message;
	 * a successful tweet earns a credit bonus.
	 * 
	 * @param objId
	 * 
	 */
	public void tweetThanks(String objId) {
		ParseQuery<ParseObject> query = ParseQuery.getQuery("_User");

		query.getInBackground(objId, new GetCallback<ParseObject>() {
			public void done(ParseObject object, ParseException e) {
				if (e == null) {
					tweet = new Tweet();

					// Only the presence of twitterID is checked; the tweet mentions the record's
					// username field instead.
					if (object.getString("twitterID") != null) {
						thankTweet = "I'm using free internet from @"
								+ object.getString("username")
								+ " network using @example_net Application #ralnedor";
					} else
						thankTweet = "I'm using free internet Using @example_net Application #ralnedor";

					tweet.setTweetCallback(new TweetCallback() {

						@Override
						public void done(String result) {
							// Any result without the substring Failed counts as success and earns
							// the 5 * 1024 = 5120 bonus.
							if (!(result.contains("Failed"))) {
								new YouttaNotification(context)
										.showNotification(
												"Ralnedor",
												"Thanks for tweeting you got 5 Megabytes free ",
												3);
								new UserCredit(context).checkCurrentUserCreditBonus(5 * 1024);
							}
						}
					});
					tweet.execute(thankTweet);
				}
			}
		});

	}

}
