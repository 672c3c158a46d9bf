/*
 * Builds the app's non-cancelable message dialogs and a logout confirmation. A listener given to
 * setActionListener is taken by the next message dialog and the field is cleared at once. Each
 * listener therefore serves one dialog only, and later dialogs without one just close on their
 * buttons. The two-argument form shows OK alone; the three-argument form adds Cancel.
 */
package utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import authentication.AuthenticationActivity;

import com.parse.ParseUser;

import interfaces.RalnedorDialogActionListener;

import managers.RalnedorPreferencesManager;

import services.TrafficCounter;

/**
 * The app's message and logout dialogs. The action listener, when set, receives the buttons of
 * the next dialog shown.
 */
public class YouttaDialog {

	Context context;
	Activity activity;
	RalnedorDialogActionListener actionListener;

	public YouttaDialog(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;
	}

	public void setActionListener(RalnedorDialogActionListener actionListener) {
		this.actionListener = actionListener;
	}

	public void showMessageDialog(String title, String message) {
		show(title, message, context.getString(android.R.string.ok), null);
	}

	public void showMessageDialog(String title, String message, String positiveText) {
		show(title, message, positiveText, context.getString(android.R.string.cancel));
	}

	private void show(String title, String message, String positiveText, String negativeText) {
		// Copied to a final local before the field is cleared, so the click handlers still reach
		// it and a listener set for a later dialog can't replace it.
		final RalnedorDialogActionListener listener = actionListener;
		actionListener = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title)
				.setMessage(message).setCancelable(false)
				.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							listener.onClickPositiveButton();
						}
					}
				});
		// Null only from the two-argument form, which then gives no way to reach
		// onClickNegativeButton.
		if (negativeText != null) {
			builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (listener != null) {
						listener.onClickNegativeButton();
					}
				}
			});
		}
		builder.show();
	}

	/**
	 * Asks to confirm, then stops the traffic counter, which counts for the signed-in user only,
	 * signs the user out, clears the stored data and opens the login screen.
	 */
	public void showLogoutDialog() {
		new AlertDialog.Builder(context).setTitle("Logout")
				.setMessage("Do you want to logout?")
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.stopService(new Intent(context, TrafficCounter.class));
						ParseUser.logOut();
						new RalnedorPreferencesManager(context).clearData();
						Intent intent = new Intent(context, AuthenticationActivity.class);
						// NEW_TASK lets a non-activity context start the login screen. CLEAR_TOP
						// removes the screens above it when it is already on the stack.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
						// Null when only a context was given; then no screen is finished here.
						if (activity != null) {
							activity.finish();
						}
					}
				}).setNegativeButton(android.R.string.no, null).show();
	}
}
