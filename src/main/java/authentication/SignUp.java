/*
 * Registers a new Parse user from a name, an email and a password, then creates their credit
 * record. The email field is prefilled from a device lookup, and the button requires all three
 * fields to be non-empty before signUp runs. signUp shows a progress dialog and saves the user
 * with activated and registerNetwork set false. On success it chains a UserCredit creation whose
 * callback cancels the dialog, marks the user as new in preferences, plays a sound and offers a
 * dialog leading to the invitation screen. Sign-up errors map to taken-username, taken-email or
 * generic messages.
 */
package authentication;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SignUpCallback;
import com.ralnedor.R;

import interfaces.ProcessCallback;
import interfaces.RalnedorDialogActionListener;

import invitations.Invitation;

import managers.RalnedorDeviceManager;
import managers.RalnedorPreferencesManager;

import network.register.NetworkRegisterationActivity;

import parse.UserCredit;

import setup.UserEmailFetcher;

import utilities.ToastMessage;
import utilities.YouttaDialog;
import utilities.YouttaMedia;

/**
 * 
 * SignUp Activity
 * 
 * This activity responsible for registering user into the system with email :)
 * 
 * */
public class SignUp extends ActionBarActivity {

	private EditText userEmail_ed, userName_ed, userPassword;
	private Button signUpBtn;
	RalnedorPreferencesManager prefManager;
	ProgressDialog progressDialog;
	YouttaDialog dialog;
	RalnedorDeviceManager deviceManager;
	UserCredit userCredit;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Finishes for any menu item selected, including the up arrow enabled in setupActionBar.
		finish();
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_up);
		deviceManager = new RalnedorDeviceManager(getBaseContext());
		prefManager = new RalnedorPreferencesManager(getBaseContext());
		dialog = new YouttaDialog(SignUp.this, SignUp.this);
		setupActionBar();
		initializeComponent();
	}

	/**
	 * SETUP ACTIONBAR Setting the App ActionBar
	 * 
	 * */
	private void setupActionBar() {

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setBackgroundDrawable(new ColorDrawable(Color.rgb(89,
					138, 191)));
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}

	}

	/**
	 * INITIALIZE COMPONENT
	 * */
	private void initializeComponent() {
		signUpBtn = (Button) findViewById(R.id.signUpBtn);
		userEmail_ed = (EditText) findViewById(R.id.userEmail);
		userName_ed = (EditText) findViewById(R.id.userName);
		userPassword = (EditText) findViewById(R.id.pwd);

		// Prefilled with UserEmailFetcher's result; the field stays editable, and its current text
		// is what gets submitted.
		userEmail_ed.setText(UserEmailFetcher.getEmail(getBaseContext()));

		signUpBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String userName = userName_ed.getText().toString();
				String userEmail = userEmail_ed.getText().toString();
				String password = userPassword.getText().toString();

				// Same exact-empty-string test as the login screen, applied to all three fields.
				if (!userEmail.equals("") && !userName.equals("")
						&& !password.equals("")) {

					signUp(userName, userEmail, password);

				} else {
					ToastMessage.show(SignUp.this, "Fill All data");
				}

			}
		});

	}

	/**
	 * this method sign up user into the user system :)
	 * 
	 * @param name
	 * @param email
	 * @param passwd
	 * 
	 * */
	private void signUp(String name, String email, String passwd) {

		progressDialog = ProgressDialog.show(SignUp.this, "", "Registering...",
				true);

		ParseUser parseUser = new ParseUser();
		parseUser.setUsername(email);
		parseUser.setEmail(email);
		parseUser.setPassword(passwd);
		// This second setUsername replaces the email set above, so the account's username is the
		// entered name and the email lives only in the email field; USERNAME_TAKEN below therefore
		// refers to the name.
		parseUser.setUsername(name);
		// With both flags false, LoginEmail routes this user to the invitation screen on a later
		// login.
		parseUser.put("activated", false);
		parseUser.put("registerNetwork", false);
		parseUser.put("deviceID", deviceManager.getDeviceId());

		parseUser.signUpInBackground(new SignUpCallback() {

			@Override
			public void done(ParseException e) {
				dialog = new YouttaDialog(SignUp.this, SignUp.this);

				if (e == null) {
					// Create UserCredit, now that the signed-up user is the current one
					userCredit = new UserCredit(SignUp.this);
					userCredit.setOnProcessFinished(new ProcessCallback() {

						@Override
						public void onProcessFinished(Exception exception,
								long credit) {

						}

						@Override
						public void onProcessFinished(ParseException e) {
							// On the credit path the dialog is cancelled here; the sign-up failure
							// branch cancels it itself, so each path closes it once.
							progressDialog.cancel();
							if (e == null) {
								// Save That this user is a new.
								prefManager.setUserNew(true);
								new YouttaMedia(SignUp.this).playSound(R.raw.bonus);
								dialog = new YouttaDialog(SignUp.this,SignUp.this);
								 // Positive opens the invitation screen and finishes this one;
								 // negative does nothing and leaves the user on the sign-up form.
								 dialog.setActionListener(new RalnedorDialogActionListener() {
									@Override
									public void onClickPositiveButton() {
										openInvitationActivity();

									}
    
									@Override
									public void onClickNegativeButton() {
									}
								});
								 dialog.showMessageDialog("Congratulations", "You earn 100 Ralnedor Points to access Intenet", "Continue ?");

							} else
								ToastMessage.show(getBaseContext(), "Try Again!");

						}

					});
					userCredit.createUserCredit();
				} else {
					progressDialog.cancel();
					// Codes are checked in order; any other code gets the generic message.
					if (e.getCode() == ParseException.USERNAME_TAKEN) {
						dialog.showMessageDialog("Error!", "Username is Taken");

					} else if (e.getCode() == ParseException.EMAIL_TAKEN) {
						dialog.showMessageDialog("Error!", "Email is Taken");

					} else
						dialog.showMessageDialog("Error!",
								"Something wrong. Try again.");
				}
			}
		});

	}

	/**
	 * 
	 * this method used to open Invitation Activity
	 * */
	private void openInvitationActivity() {
		try {
			Intent intent = new Intent(SignUp.this, Invitation.class);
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
	public void openRegisterationActivity() {
		try {
			Intent intent = new Intent(SignUp.this,
					NetworkRegisterationActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			startActivity(intent);
			finish();
		} catch (Exception e) {

		}

	}

}
