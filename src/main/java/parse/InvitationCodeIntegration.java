/*
 * Reserves an invitation code for the current Parse user in the InvitationCodes class and copies
 * it onto the user record. The usual entry is isAvailable, which rejects a code already held by
 * any row. If the code is free, it moves on to doUserQuery, which either rewrites the user's
 * existing row or falls through to saveInvitationCode to create one. Both paths end in updateUser,
 * which saves invitationCode on the user. When set, ProcessCallback gets a single call for the
 * chain: null on success, otherwise the error.
 */
package parse;

import android.content.Context;
import android.util.Log;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import interfaces.ProcessCallback;

import utilities.ToastMessage;

public class InvitationCodeIntegration {

	Context context;
	ParseUser currentUser;
	ProcessCallback processCallback;
	private static final String invitationCodesClass = "InvitationCodes";

	public InvitationCodeIntegration(Context context) {
		this.context = context;
		// The user is captured once here, and every query and save below uses it.
		this.currentUser = ParseUser.getCurrentUser();
	}

	public void setProcessCallback(ProcessCallback processCallback) {
		this.processCallback = processCallback;
	}

	public void doUserQuery(final String code) {
		Log.e("Do User Query", "USER QUERY");
		ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(invitationCodesClass);
		// Rows are keyed by userObjId, so each user's code lives in one row that later calls
		// overwrite.
		query.whereEqualTo("userObjId", currentUser.getObjectId());
		query.getFirstInBackground(new GetCallback<ParseObject>() {
			public void done(ParseObject object, ParseException e) {
				if (object != null) {
					object.put("Code", code);
					object.put("userObjId", currentUser.getObjectId());
					// Saved with no callback, so updateUser runs without waiting for it, and a
					// failure of this save is not reported.
					object.saveInBackground();
					updateUser(code);
				} else if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
					saveInvitationCode(code);
				} else if (processCallback != null) {
					processCallback.onProcessFinished(e);
				}
			}
		});
	}

	public void saveInvitationCode(final String code) {
		Log.e("Invitation Query", "Ivnitation QUERY Save");
		ParseObject object = new ParseObject(invitationCodesClass);
		object.put("Code", code);
		object.put("userObjId", currentUser.getObjectId());
		object.saveInBackground(new SaveCallback() {
			@Override
			public void done(ParseException e) {
				if (e == null) {
					updateUser(code);
				} else if (processCallback != null) {
					processCallback.onProcessFinished(e);
				}
			}
		});
	}

	private void updateUser(String code) {
		currentUser.put("invitationCode", code);
		currentUser.saveInBackground(new SaveCallback() {
			@Override
			public void done(ParseException e) {
				if (processCallback != null) {
					processCallback.onProcessFinished(e);
				}
			}
		});
	}

	public void isAvailable(final String code) {
		ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(invitationCodesClass);
		query.whereEqualTo("Code", code);
		query.getFirstInBackground(new GetCallback<ParseObject>() {
			public void done(ParseObject object, ParseException e) {
				// Any row holding the code counts as used, including one owned by the current
				// user.
				if (object != null) {
					if (processCallback != null) {
						processCallback.onProcessFinished(new ParseException(
								ParseException.DUPLICATE_VALUE, "Code already used"));
					}
					ToastMessage.show(context, "Sorry, This code is already used.");
				} else if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
					doUserQuery(code);
				} else if (processCallback != null) {
					processCallback.onProcessFinished(e);
				}
			}
		});
	}

}
