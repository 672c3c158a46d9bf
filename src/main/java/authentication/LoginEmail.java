/*
 * Signs a user in with email and password through Parse, then sends them to one of three screens
 * based on two boolean fields on the user. onStart first requires an app whose package name comes
 * from a string resource. Without it, a non-cancelable alert offers to install it or closes the
 * screen. With it present, an already cached Parse user is routed at once by the same rule that
 * logIn applies after a fresh login. onClick checks connectivity before sign-in or the sign-up
 * link, and each open helper and the sign-up link finish this activity.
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
import android.widget.EditText;
import android.widget.TextView;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;
import com.ralnedor.R;

import drawer.DrawerActivity;

import invitations.Invitation;

import managers.RalnedorConnectivityManager;
import managers.RalnedorPreferencesManager;

import network.register.NetworkRegisterationActivity;

import setup.Availability;

import utilities.ToastMessage;
import utilities.YouttaDialog;

/**
 * LoginEmail Activity
 * 
 * This activity responsible for User authentication via Email and Password
 **/
public class LoginEmail extends Activity implements View.OnClickListener {
	Button signInBtn;
	EditText userEmail_ed, userPasswd_ed;
	TextView signUpSt;
	RalnedorPreferencesManager prefManager;
	/**
	 * Shared by logIn and onActivityResult; each show replaces the reference, so a later cancel
	 * only reaches the most recently shown dialog.
	 */
	ProgressDialog progressDialog;
	Intent intent;
	Availability availability;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_email);

		prefManager = new RalnedorPreferencesManager(getBaseContext());
		initializeComponent();

	}

	/**
	 * Runs each time the screen comes to the foreground, not just once, so the install check and
	 * the routing repeat, for example when the user returns from installing the required app.
	 */
	protected void onStart() {
		super.onStart();
		availability = new Availability(this);
		String ralraRoPackage = getResources().getString(R.string.ralraRoPackage);
		boolean isInstalled = availability.appInstalledOrNot(ralraRoPackage);
		if (!isInstalled) {
			showAlert();
		} else {
			availability.startService();
			ParseUser currentUser = ParseUser.getCurrentUser();
			// First: Check if it's a late Registered user then check
			// if it's activate or activate through the invitation number and
			// third check if it's activated yet and have not Registered
			// Network.
			if (currentUser != null) {
				// Routing rule: activated and registerNetwork both true opens the drawer;
				// activated false opens the invitation screen whatever registerNetwork holds;
				// activated true with registerNetwork false opens network registration. A missing
				// field reads as false, so a user with neither field lands on the invitation
				// screen.
				if (currentUser.getBoolean("activated")
						&& currentUser.getBoolean("registerNetwork")) {
					openDrawerActivity();
				} else if (!(currentUser.getBoolean("activated"))) {
					openInvitationActivity();
				} else {
					openNetworkRegisterationActivity();
				}
			} // This means user is new.
		}
	}

	private void showAlert() {
		// shows when RalraRo is not installed
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Note");
		alert.setMessage("\nYou must install RalraRo !\n");
		alert.setPositiveButton(android.R.string.yes,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						availability.installApp();
					}
				});
		alert.setNegativeButton(android.R.string.no,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						finish();
					}

				});

		alert.setIcon(android.R.drawable.ic_dialog_alert);
		// Not cancelable, so back cannot dismiss it; the user must either install or leave, which
		// finishes this screen.
		alert.setCancelable(false);
		alert.show();
	}

	/**
	 * INITIALIZE COMPONENT
	 */
	private void initializeComponent() {
		signInBtn = (Button) findViewById(R.id.signInBtn);

		signUpSt = (TextView) findViewById(R.id.signUpSt);

		userEmail_ed = (EditText) findViewById(R.id.userName_ed);
		userPasswd_ed = (EditText) findViewById(R.id.passwd_ed);

		signInBtn.setOnClickListener(this);
		signUpSt.setOnClickListener(this);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the activity result to Parse's Facebook login flow; if it throws, any showing
		// progress dialog is cancelled and a generic toast appears.
		try {
			ParseFacebookUtils.finishAuthentication(requestCode, resultCode,
					data);
			progressDialog = ProgressDialog.show(LoginEmail.this, "",
					"Connecting to Facebook...", true);
		} catch (Exception e) {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.cancel();
			ToastMessage.show(getBaseContext(), "Something Error");
		}
	}

	/**
	 * 
	 * this method log user into the user system
	 * 
	 * @param username
	 * @param passwd
	 */
	private void logIn(String username, String passwd) {
		// Shown before the background call; the callback cancels it first, on both success and
		// failure.
		progressDialog = ProgressDialog.show(LoginEmail.this, "", "Logging in...", true);
		ParseUser.logInInBackground(username, passwd, new LogInCallback() {
			public void done(ParseUser currentUser, ParseException e) {
				
				progressDialog.cancel();
				// Any ParseException lands in the else branch below and shows the same
				// invalid-credentials message, whatever its cause.
				if (e == null ) {
					if (currentUser.getBoolean("activated") && currentUser.getBoolean("registerNetwork")) {
						
						openDrawerActivity();
					} else if (!currentUser.getBoolean("activated")) {
						openInvitationActivity();
					} else {
						openNetworkRegisterationActivity();
					}
				} else {
					ToastMessage.show(getBaseContext(), "Invalid Username or password");
				}
			}
		});
	}

	public void onClick(View v) {

		int btnId = v.getId();
		// Connectivity is checked before the clicked view is examined, so an offline user gets the
		// dialog even for the sign-up link.
		RalnedorConnectivityManager connectivityManager = new RalnedorConnectivityManager(
				LoginEmail.this);
		if (connectivityManager.isConnected()) {

			switch (btnId) {
			case R.id.signInBtn:
				String userMail = userEmail_ed.getText().toString();
				String password = userPasswd_ed.getText().toString();

				// Only an exact empty string is rejected; a field holding just spaces passes and
				// is sent to Parse as typed.
				if (!userMail.equals("") && !password.equals("")) {
					logIn(userMail, password);
				} else {
					ToastMessage.show(this, "Fill All data");
				}
				break;

			case R.id.signUpSt:
				// Finishing here means leaving SignUp does not return to this login screen.
				startActivity(new Intent(this, SignUp.class));
				finish();

				break;
			default:
				break;
			}
		} else
			new YouttaDialog(LoginEmail.this, LoginEmail.this)
					.showMessageDialog("", "\nCheck Internet Connection !\n");

	}

	/**
	 * 
	 * this method used to open Main Activity
	 * */
	private void openDrawerActivity() {
		try {
			Intent intent = new Intent(LoginEmail.this, DrawerActivity.class);
			// Together with finish() below, these flags keep the login screen from staying beneath
			// the drawer, so back from the drawer does not return here.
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
	 * this method used to open Network Registeration Activity
	 * */
	private void openNetworkRegisterationActivity() {
		try {
			Intent intent = new Intent(LoginEmail.this,
					NetworkRegisterationActivity.class);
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
	 * this method used to open Invitation Activity
	 * */
	private void openInvitationActivity() {
		try {
			Intent intent = new Intent(LoginEmail.this, Invitation.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
		} catch (Exception e) {
			ToastMessage.show(getBaseContext(), "" + e);
		}

	}

}
