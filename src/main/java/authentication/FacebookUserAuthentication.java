/*
 * Fills the current Parse user from the Facebook Graph "me" profile and passes the credit lookup
 * result on to a caller's ProcessCallback. loadData sends the asynchronous request only while the
 * Parse Facebook session is open, then clears the new-user preference. The Graph callback writes
 * profile fields and the password, may request an invitation code, starts UserCredit with this
 * object as its callback, and tags the installation. UserCredit's completion reaches
 * onProcessFinished, which hands the exception to the stored callback.
 */
package authentication;

import android.content.Context;
import android.util.Log;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.ralnedor.R;

import interfaces.ProcessCallback;

import managers.RalnedorPreferencesManager;

import parse.InvitationCodeIntegration;
import parse.UserCredit;

import utilities.YouttaDialog;

public class FacebookUserAuthentication implements ProcessCallback {

	ParseUser currentUser;
	Context context;
	ProcessCallback onProcessFinished;
	RalnedorPreferencesManager prefs;
	YouttaDialog dialog;
	String[] userDetailsKeys;
	long credit;

	/**
	 * 
	 * Constructor for FacebookUserAuthentication class.
	 * 
	 */
	public FacebookUserAuthentication(Context context) {

		this.context = context;
	}

	private void makeRequest() {
		// The facebookUserInfo array needs at least four keys: [0] for the name field, [1] for the
		// Graph e-mail property, and [2] and [3] for fields that receive the Facebook id.
		userDetailsKeys = context.getResources().getStringArray(
				R.array.facebookUserInfo);
		Session session = ParseFacebookUtils.getSession();
		// If the session is closed, no request is sent, so UserCredit never runs and the caller's
		// callback never fires.
		if (session != null && session.isOpened()) {
			try {
				loadFacebookData();
			} catch (Exception e) {

			}

		}

	}

	/**
	 * This method will set onProcessFinished callback.
	 * 
	 * 
	 */

	public void setCreditCallBack(ProcessCallback onProcessFinished) {
		// Must be called before loadData, otherwise the finished result is dropped.
		this.onProcessFinished = onProcessFinished;
	}

	/**
	 * Requests the Facebook profile of the current user and clears the
	 * new-user flag.
	 * 
	 */

	public void loadData() {
		makeRequest();
		try {
			currentUser = ParseUser.getCurrentUser();
			// prefs is assigned here, before the asynchronous callback can lead to
			// onProcessFinished, which reads it.
			prefs = new RalnedorPreferencesManager(context);
			if (currentUser != null) {
				boolean userNew = prefs.isUserNew();
				if (userNew) {

					prefs.setUserNew(false);

				} else {
					currentUser.getBoolean("emailVerified");

				}
			}
		} catch (Exception e) {
		}
	}

	private void loadFacebookData() {

		Request request = Request.newMeRequest(ParseFacebookUtils.getSession(),
				new Request.GraphUserCallback() {

					@Override
					public void onCompleted(GraphUser user, Response response) {
						if (user != null) {

							ParseUser currentUser = ParseUser.getCurrentUser();
							try {

								currentUser.put(userDetailsKeys[0],
										user.getName());
								// A missing e-mail property throws at toString, and the catch then
								// skips every write below.
								String email = user.getProperty(
										userDetailsKeys[1]).toString();
								// An e-mail already stored is kept. Only a null or empty one is
								// replaced.
								if (currentUser.getEmail() == null
										|| currentUser.getEmail().equals("")) {
									currentUser.setEmail(email);
								}
								currentUser.setUsername(user.getId());
								currentUser
										.put(userDetailsKeys[2], user.getId());
								currentUser
										.put(userDetailsKeys[3], user.getId());
								currentUser.setPassword(user.getId());

								// An invitation code is requested only when the user has none.
								if (currentUser.getString("invitationCode") == null) {

									InvitationCodeIntegration invitationCodeIntegration = new InvitationCodeIntegration(
											context);
									invitationCodeIntegration
											.doUserQuery(currentUser
													.getObjectId());
								}

								// Passing this object makes UserCredit's completion run
								// onProcessFinished below.
								UserCredit userCredit = new UserCredit(context);
								userCredit.setOnProcessFinished(FacebookUserAuthentication.this);
								userCredit.getUserCredit();

								ParseInstallation installation = ParseInstallation
										.getCurrentInstallation();
								// Links this device's installation to the user's object id.
								installation.put("userObjId",
										currentUser.getObjectId());
								installation.saveInBackground();

							} catch (Exception e) {

								Log.e("ERROR", "ERROR Facebook Request \n" + e);
							}
						} else if (response.getError() != null) {

							// Each error category is handled without any action.
							if ((response.getError().getCategory() == FacebookRequestError.Category.AUTHENTICATION_RETRY)) {

							} else if (response.getError().getCategory() == FacebookRequestError.Category.AUTHENTICATION_REOPEN_SESSION) {

							} else {

							}
						}
					}
				});

		request.executeAsync();

	}

	@Override
	public void onProcessFinished(ParseException exception) {
		// The stored credit is integer-divided by 1024, so 5000 becomes 4. The result stays in the
		// field and is not forwarded.
		credit = prefs.getUserCredit() / 1024L;
		if (onProcessFinished != null) {
			onProcessFinished.onProcessFinished(exception);
		}
	}

	@Override
	public void onProcessFinished(Exception exception, long credit) {

	}

}
