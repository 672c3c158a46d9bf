/*
 * Refuses rooted devices and needs a companion package installed before anything else runs. After
 * that, initialize() binds the views and creates the helpers, and determineUserState() routes from
 * the cached Parse user. A login callback either sends a returning user to loading and routing, or
 * gives a new user default flags through prepareNewUser and then runs a profile loader that has
 * this activity as its ProcessCallback. The fields progressDialog, twitterUser and newUser are
 * written in those callbacks and read later in onProcessFinished, where a bonus dialog decides the
 * next screen.
 */
package authentication;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseTwitterUtils;
import com.parse.ParseUser;
import com.ralnedor.R;

import drawer.DrawerActivity;

import interfaces.ProcessCallback;
import interfaces.RalnedorDialogActionListener;

import invitations.Invitation;

import java.util.Arrays;
import java.util.List;

import managers.RalnedorConnectivityManager;
import managers.RalnedorDeviceManager;
import managers.RalnedorPreferencesManager;

import network.register.NetworkRegisterationActivity;

import parse.UserCredit;

import setup.Availability;

import utilities.RootUtil;
import utilities.ToastMessage;
import utilities.YouttaDialog;
import utilities.YouttaMedia;

/**
 * 
 * Entry screen: signs the user in via Facebook, Twitter or e-mail and routes
 * to the next screen based on the account state (activated / network
 * registered).
 * 
 */
public class AuthenticationActivity extends Activity implements
		View.OnClickListener, ProcessCallback {

	Button facebookLoginBtn, twitterLoginBtn, signInBtn;
	TextView signUpSt;

	UserCredit userCredit;
	ParseUser currentUser;
	Intent intent;
	Availability availability;
	YouttaDialog dialog;
	RalnedorDeviceManager deviceManager;
	RalnedorPreferencesManager preferences;

	ProgressDialog progressDialog;
	/**
	 * Set by each login callback before prepareNewUser. It picks the profile loader there and, in
	 * the bonus dialog, the screen that comes next.
	 */
	boolean twitterUser = false;
	/**
	 * Set only in prepareNewUser, so onProcessFinished shows the bonus dialog only after a new
	 * account was created in this activity.
	 */
	boolean newUser = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

	}

	/**
	 * Runs on every start, so coming back to this screen checks root, the package and the user
	 * state again. On the rooted path initialize() is skipped, which leaves dialog, availability
	 * and the other helpers null.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		boolean rooted = RootUtil.isDeviceRooted(this);

		if (rooted) {

			RootUtil.showMSG(this);

		} else {
			initialize();

			// The package name comes from string resources. If that package is missing, the user
			// is only asked to install it and nothing is routed.
			String ralraRoPackage = getResources().getString(
					R.string.ralraRoPackage);
			boolean isInstalled = availability
					.appInstalledOrNot(ralraRoPackage);

			if (!isInstalled) {
				showAlert();
			} else {
				availability.startService();
				determineUserState();
			}
		}
	}

	/**
	 * Does nothing when no user is cached, which leaves the login buttons on screen. The checks
	 * run in order: missing e-mail first, then both flags true goes to the drawer, then activated
	 * false goes to invitation. Example: activated=true, registerNetwork=false and an e-mail set
	 * reaches NetworkRegisterationActivity.
	 */
	private void determineUserState() {

		try {
			currentUser = ParseUser.getCurrentUser();
			if (currentUser != null) {

				// && binds tighter than ||, so this holds for a Twitter screen name with a null
				// e-mail, or for any user whose e-mail is empty. A null e-mail with no screen name
				// throws at equals and ends in the catch toast.
				if ((ParseTwitterUtils.getTwitter().getScreenName() != null && currentUser
						.getEmail() == null)
						|| currentUser.getEmail().equals("")) {
					// It means new user was logged-in via Twitter || EMAIL
					openCompleteAuthentication();
				} else if (currentUser.getBoolean("activated")
						&& currentUser.getBoolean("registerNetwork")) {
					// It means user registered and activated
					openDrawerActivity();
				} else if (!currentUser.getBoolean("activated")) {
					openInvitationActivity();
				} else {
					// user not registered in local application
					openNetworkRegisterationActivity();
				}

			}

		} catch (Exception e) {

			ToastMessage.show(this, "Error 105" + e);
		}
	}

	/**
	 * The dialog cannot be cancelled, so the user must either start the install through
	 * availability or close this screen.
	 */
	private void showAlert() {

		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Note");
		alert.setMessage("\nYou must install RalraRo !\n");
		alert.setPositiveButton(android.R.string.yes,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						availability.installApp();

					}
				});

		alert.setNegativeButton(android.R.string.no,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});

		alert.setIcon(android.R.drawable.ic_dialog_alert);
		alert.setCancelable(false);
		alert.show();

	}

	/**
	 * This method uses for initialize all variables
	 * 
	 */

	private void initialize() {

		signInBtn = (Button) findViewById(R.id.signInBtn);
		signUpSt = (TextView) findViewById(R.id.signUpSt);
		facebookLoginBtn = (Button) findViewById(R.id.btnFacebookLogin);
		twitterLoginBtn = (Button) findViewById(R.id.btnTwitterLogin);

		facebookLoginBtn.setOnClickListener(this);
		twitterLoginBtn.setOnClickListener(this);
		signInBtn.setOnClickListener(this);
		signUpSt.setOnClickListener(this);

		// These helpers exist only after this point. onClick, determineUserState and the login
		// callbacks all use dialog, preferences or deviceManager.
		dialog = new YouttaDialog(this, this);
		preferences = new RalnedorPreferencesManager(getBaseContext());
		availability = new Availability(this);
		deviceManager = new RalnedorDeviceManager(getBaseContext());
	}

	/**
	 * 
	 * Completes the Facebook login flow when the login screen returns
	 * successfully.
	 */

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {

		// Only RESULT_OK is handled. The Facebook login started in onFacebookLoginButtonClicked
		// gets its result here, and ParseFacebookUtils.finishAuthentication then completes that
		// login.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			try {

				// Completing authentication for Facebook

				ParseFacebookUtils.finishAuthentication(requestCode,
						resultCode, data);
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				// Any visible progress dialog is replaced by a new indeterminate one.
				// onProcessFinished later cancels it.
				progressDialog = ProgressDialog.show(this, "",
						"Connecting to Facebook...", true);

			} catch (Exception e) {

				if (progressDialog != null && progressDialog.isShowing()) {

					progressDialog.cancel();
				}
				ToastMessage.show(getBaseContext(), "Something Error");
			}

		}

	}

	/**
	 * Signs in with Facebook using the requested permissions. A new user is
	 * prepared and saved, an existing one has its data loaded and is routed.
	 * 
	 */
	private void onFacebookLoginButtonClicked() {

		try {

			progressDialog = ProgressDialog.show(this, "",
					"Connecting to facebook...", true);

			List<String> permissions = Arrays.asList("public_profile", "email",
					"user_friends");
			ParseFacebookUtils.logIn(permissions, this, new LogInCallback() {

				@Override
				public void done(ParseUser user, ParseException err) {

					// A fresh dialog is built for this callback, so the message and bonus dialogs
					// belong to the activity as it is now.
					dialog = new YouttaDialog(AuthenticationActivity.this,
							AuthenticationActivity.this);
					// err is not read. A null user just cancels the progress dialog and asks the
					// user to retry.
					if (user == null) {
						if (progressDialog != null
								&& progressDialog.isShowing()) {

							progressDialog.cancel();
						}
						ToastMessage.show(getBaseContext(), "Try again...");
					} else if (user.isNew()) {

						// The user is new

						twitterUser = false;
						prepareNewUser(user);

					} else {

						// Returning user
						loadFacebookData();
						determineUserState();
					}
				}
			});
		} catch (Exception e) {

			ToastMessage.show(getBaseContext(), "" + e);
		}
	}

	/**
	 * Signs in with Twitter. A new user gets the Twitter screen name and id as
	 * credentials and is prepared, an existing one has its data loaded and is
	 * routed.
	 * 
	 */

	private void onTwitterLoginButtonClicked() {
		progressDialog = ProgressDialog.show(this, "",
				"Connecting to Twitter...", true);

		ParseTwitterUtils.logIn(this, new LogInCallback() {

			@Override
			public void done(ParseUser user, ParseException err) {

				// Only err == null with a user goes on. A non-null err with a non-null user
				// matches neither branch.
				if (err == null && user != null) {

					if (user.isNew()) {

						// This user is new at twitter

						user.setUsername(ParseTwitterUtils.getTwitter()
								.getScreenName());
						user.put("passwd", ParseTwitterUtils.getTwitter()
								.getUserId());
						// TwitterUserAuthentication names a provider by this field.
						user.put("twitterID", ParseTwitterUtils.getTwitter()
								.getUserId());
						user.setPassword(ParseTwitterUtils.getTwitter()
								.getUserId());

						// Must be set before prepareNewUser, which reads it to choose
						// loadNativeData.
						twitterUser = true;
						prepareNewUser(user);

					} else {
						// Returning user
						loadNativeData();
						determineUserState();
					}

				} else if (user == null) {

					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.cancel();
					}
					dialog.showMessageDialog("Error", "Something wrong.");
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Connectivity is checked on every click before any action. When offline, a click only
		// shows the warning dialog.
		int btnId = v.getId();

		RalnedorConnectivityManager connectivityManager = new RalnedorConnectivityManager(
				this);
		if (connectivityManager.isConnected()) {
			switch (btnId) {
			case R.id.btnFacebookLogin:
				onFacebookLoginButtonClicked();
				break;

			case R.id.btnTwitterLogin:
				onTwitterLoginButtonClicked();
				break;

			case R.id.signInBtn:
				// E-mail sign-in replaces this screen, while sign-up keeps it on the back stack.
				Intent intent = new Intent(this, LoginEmail.class);
				startActivity(intent);
				finish();
				break;

			case R.id.signUpSt:
				startActivity(new Intent(this, SignUp.class));
				break;
			default:
				break;
			}
		} else {

			dialog.showMessageDialog("Warning!", "\nCheck Internet Connection !\n");
		}

	}

	/**
	 * Each open* method starts its screen with CLEAR_TOP and NEW_TASK and then finishes this
	 * activity, so Back does not return to login.
	 */
	private void openDrawerActivity() {

		try {
			Intent intent = new Intent(this, DrawerActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();

		} catch (Exception e) {
			ToastMessage.show(getBaseContext(), "" + e);
		}

	}

	private void openNetworkRegisterationActivity() {
		try {
			Intent intent = new Intent(this, NetworkRegisterationActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();

		} catch (Exception e) {
			ToastMessage.show(getBaseContext(), "" + e);
		}

	}

	private void openInvitationActivity() {
		try {
			Intent intent = new Intent(this, Invitation.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();

		} catch (Exception e) {
			ToastMessage.show(getBaseContext(), "" + e);
		}
	}

	/**
	 * 
	 * this method will open the complete authentication activity based on the
	 * mail
	 */
	private void openCompleteAuthentication() {
		try {

			Intent intent = new Intent(this, CompleteAuthentication.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();

		} catch (Exception e) {
			ToastMessage.show(getBaseContext(), "" + e);
		}

	}

	/**
	 * Marks the account as neither activated nor network-registered, which makes
	 * determineUserState send it to invitation once it has an e-mail. The save runs in the
	 * background without waiting. The preference and newUser are set before the loader starts.
	 */
	private void prepareNewUser(ParseUser currentUser) {

		try {
			currentUser.put("activated", false);
			currentUser.put("registerNetwork", false);
			currentUser.put("deviceID", deviceManager.getDeviceId());
			currentUser.saveInBackground();
			preferences.setUserNew(true);
			newUser = true;

			if (!twitterUser) {
				loadFacebookData();
			} else {
				loadNativeData();
			}
		} catch (Exception e) {
			ToastMessage.show(this, "" + e);
		}
	}

	private void loadFacebookData() {

		// The loader reports back through onProcessFinished on this activity once its credit
		// lookup finishes.
		FacebookUserAuthentication facebookAuthentication = new FacebookUserAuthentication(
				this);
		facebookAuthentication.setCreditCallBack(this);
		facebookAuthentication.loadData();
		// We must call the determine state method to ensure prpper login.
		determineUserState();

	}

	private void loadNativeData() {

		// Unlike loadFacebookData, this does not call determineUserState, so a new Twitter user is
		// routed only from the bonus dialog.
		NativeUserAuthentication nativeUserAuth = new NativeUserAuthentication(
				this);
		nativeUserAuth.setCreditCallBack(this);
		nativeUserAuth.loadUserData();
	}

	@Override
	public void onProcessFinished(ParseException exception) {

		try {
			// Runs for new and returning users alike, so the progress dialog is always cleared
			// here.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}

			// A returning user was routed already: only a new one earns the bonus.
			if (exception == null && newUser) {

				// Sets the preference back to true after FacebookUserAuthentication.loadData
				// cleared it.
				preferences.setUserNew(true);
				new YouttaMedia(this).playSound(R.raw.bonus);

				// Confirming sends Facebook users to invitation and Twitter users to e-mail
				// completion. Declining does nothing and leaves the user on this screen.
				dialog.setActionListener(new RalnedorDialogActionListener() {

					@Override
					public void onClickPositiveButton() {
						if (!twitterUser) {
							openInvitationActivity();
						} else {
							openCompleteAuthentication();
						}
					}

					@Override
					public void onClickNegativeButton() {

					}
				});

				dialog.showMessageDialog("Congratulations",
						"You earn 100 Ralnedor Points to access Intenet",
						"Continue ?");

			} else if (exception != null) {

				ToastMessage.show(getBaseContext(), "Try Again!");

			}

		} catch (Exception e) {

			ToastMessage.show(getBaseContext(), "" + e);
		}

	}

	/**
	 * The variant that carries credit is a no-op here.
	 */
	@Override
	public void onProcessFinished(Exception exception, long credit) {

	}
}
