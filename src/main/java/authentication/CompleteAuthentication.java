/*
 * Collects an e-mail for the current Parse user and saves it in the background. On success it
 * opens the invitation screen in a cleared task. Empty input only shows a message, and a failed
 * save shows an error while the screen stays open.
 */
package authentication;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.ralnedor.R;

import drawer.DrawerActivity;

import invitations.Invitation;

import network.register.NetworkRegisterationActivity;

import utilities.ToastMessage;
import utilities.YouttaActivity;
import utilities.YouttaDialog;

public class CompleteAuthentication extends YouttaActivity {

	Button confirmBtn;
	EditText mail;
	ProgressDialog progressDialog;
	YouttaDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.complete_twitter_auth);
		initializeViews();

	}

	/**
	 * This method will initialize views.
	 * 
	 */
	private void initializeViews() {
		confirmBtn = (Button) findViewById(R.id.confirmBtn);
		mail = (EditText) findViewById(R.id.userMail_ed);

		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String email = mail.getText().toString();
				// Only an exact empty string is rejected. Whitespace or a malformed address goes
				// to the server, and any save failure there shows "Invalid Email".
				if (!email.equals("")) {
					// The last argument makes the dialog non-cancelable, so Back cannot dismiss it
					// while the save is pending.
					progressDialog = ProgressDialog.show(
							CompleteAuthentication.this, "",
							"Complete Authentication...", true, false);
					ParseUser user = ParseUser.getCurrentUser();
					if (user != null) {
						user.setEmail(email);
						user.saveInBackground(new SaveCallback() {

							@Override
							public void done(ParseException e) {
								// The dialog is built inside the callback because the field is not
								// set anywhere else in this class.
								dialog = new YouttaDialog(
										CompleteAuthentication.this,
										CompleteAuthentication.this);
								progressDialog.cancel();
								if (e == null) {
									openInvitationActivity();
								} else {
									dialog.showMessageDialog("Error",
											"Invalid Email");
								}
							}
						});
					}

				} else {
					try {
						new YouttaDialog(CompleteAuthentication.this,
								CompleteAuthentication.this).showMessageDialog(
								"", "\nFill Al Data !\n");
					} catch (Exception e) {
						ToastMessage.show(getBaseContext(), "" + e);
					}
				}
			}
		});
	}

	public void openDrawerActivity() {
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

	protected void openRegisterationActivity() {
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
	 * Any menu item, including Up, closes this screen.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		finish();
		return super.onOptionsItemSelected(item);
	}
}
