/*
 * Exchanges network records with the Parse Networks class. getNearNetworksFromParse fetches
 * networks near a point, replaces the local database table with them through NetworkStore, and
 * then notifies NetworkListener. checkNetwork looks a network up by BSSID. If it is absent,
 * sendNetwork creates it and grants credit; if it is present, its SSID and password are updated
 * and the user is either thanked with credit or told it is already registered. The dialogs shown
 * on success open AuthenticationActivity from their positive button, and ProcessCallback receives
 * the Parse error or null.
 */
package parse;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;

import authentication.AuthenticationActivity;

import com.google.android.gms.maps.model.LatLng;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import database.DataSource;
import database.RalnedorNetwork;

import interfaces.ProcessCallback;
import interfaces.RalnedorDialogActionListener;

import java.util.ArrayList;
import java.util.List;

import services.GPSTracker;

import utilities.ToastMessage;
import utilities.YouttaDialog;

public class NetworkIntegration {

	private ProcessCallback onProcessFinished;
	public AlertDialog dialog;
	NetworkListener networkListener;
	public interface NetworkListener {
		public void networkIsLoaded();
	}

	List<ParseObject> list;
	Activity activity;
	private static final String pointKey = "location";
	private static final String SSIDKey = "SSID";
	private static final String PasswdKey = "Password";
	private static final String BSSIDKey = "BSSID";
	private static final String VerificationKey = "isVerified";
	private static final String userObjIdKey = "userObjId";
	private static final String networkClassName = "Networks";
	DataSource dataSource;

	public NetworkIntegration(Activity activity) {
		this.activity = activity;
		dataSource = new DataSource(activity);
		// Kept open so the query callback can clear the table; NetworkStore then opens its own
		// DataSource to add rows.
		dataSource.open();
		list = new ArrayList<ParseObject>();
	}

	public void setOnProcessFinished(ProcessCallback onProcessFinished) {
		this.onProcessFinished = onProcessFinished;
	}

	public void onNetworkLoaded(NetworkListener networkListener) {
		this.networkListener = networkListener;
	}

	public void getNearNetworksFromParse(LatLng latLngPoint) {

		final ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage("Please Wait");
		dialog.setCancelable(false);
		dialog.show();

		ParseGeoPoint point = new ParseGeoPoint(latLngPoint.latitude, latLngPoint.longitude);
		ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(networkClassName);
		// Only networks whose location lies within 20 km of the point are returned.
		query.whereWithinKilometers(pointKey, point, 20);
		query.findInBackground(new FindCallback<ParseObject>() {
			public void done(List<ParseObject> objects, ParseException e) {
				dialog.cancel();
				if (e == null) {
					// An empty result leaves the local table and the listener untouched, so
					// previously stored networks remain.
					if (!objects.isEmpty()) {
						ToastMessage.show(activity, "Ralnedor got " + objects.size() + " Network.");
						// Cleared first so each load replaces the stored set instead of adding to
						// it.
						dataSource.clearTable();
						list.clear();
						for (int i = 0; i < objects.size(); i++) {
							list.add(objects.get(i));
						}
						new NetworkStore(activity).storeNetworksInDatabase(list);
						if (networkListener != null) {
							networkListener.networkIsLoaded();
						}
					}
				} else {
					ToastMessage.show(activity, "Something Error");
				}
			}
		});
	}
	
	/**
	 * register only chooses the reply when the BSSID already exists: true reports it as already
	 * registered, false counts the call as an update and grants a bonus.
	 */
	public void checkNetwork(final RalnedorNetwork network, final boolean register) {
		ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(networkClassName);
		query.whereEqualTo(BSSIDKey, network.getBSSID());
		query.getFirstInBackground(new GetCallback<ParseObject>() {
			public void done(ParseObject object, ParseException e) {
				// BSSID is the identity: a different SSID with a known BSSID updates the existing
				// row instead of adding one.
				if (object == null && e.getCode() == ParseException.OBJECT_NOT_FOUND) {
					sendNetwork(network);
				} else if (object != null) {
					object.put(SSIDKey, network.getSSID());
					object.put(PasswdKey, network.getPasswd());
					// Saved with no callback, so the thanks and the bonus follow whatever the
					// outcome of this save.
					object.saveInBackground();

					YouttaDialog dialog = new YouttaDialog(activity, null);
					dialog.setActionListener(new RalnedorDialogActionListener() {
						@Override
						public void onClickPositiveButton() {
							openActivity();
						}

						@Override
						public void onClickNegativeButton() {

						}
					});
					if (!register) {
						dialog.showMessageDialog("Thanks!",
								"Thanks for your Feedback.\nYou Got 5 Ralnedor Points for updating this network.");
						// The amount passed is 5 * 1024 = 5120.
						new UserCredit(activity).checkCurrentUserCreditBonus(5 * 1024);
					} else {
						dialog.showMessageDialog("Sorry!", "This network is already Registered.");
					}
				} else {
					ToastMessage.show(activity, "Something Error");
				}
				// For a new network this runs with the not-found error right after sendNetwork
				// starts its save, and sendNetwork reports a second time when that save ends.
				if (onProcessFinished != null) {
					onProcessFinished.onProcessFinished(e);
				}
			}
		});
	}

	private void sendNetwork(final RalnedorNetwork network) {
		GPSTracker gpsTracker = new GPSTracker(activity);
		gpsTracker.locateFromGPS();

		ParseObject object = new ParseObject(networkClassName);
		// The stored point comes from the network's own coordinates, not from the tracker started
		// just above.
		ParseGeoPoint point = new ParseGeoPoint(network.getLatitude(), network.getLongitude());

		// Double quotes are removed, so a quoted Home is stored as Home.
		object.put(SSIDKey, network.getSSID().replace("\"", ""));
		object.put(PasswdKey, network.getPasswd());
		object.put(BSSIDKey, network.getBSSID());
		object.put(pointKey, point);
		object.put(userObjIdKey, network.getUserObjId());
		object.put(VerificationKey, true);
		object.saveInBackground(new SaveCallback() {
			@Override
			public void done(ParseException e) {
				if (e == null) {
					ParseUser currentUser = ParseUser.getCurrentUser();
					// Marks on the user record that a network has been registered.
					currentUser.put("registerNetwork", true);
					currentUser.saveInBackground();

					YouttaDialog dialog = new YouttaDialog(activity, null);
					dialog.setActionListener(new RalnedorDialogActionListener() {
						@Override
						public void onClickPositiveButton() {
							openActivity();
						}

						@Override
						public void onClickNegativeButton() {

						}
					});
					dialog.showMessageDialog("Thanks!",
							"Thanks for adding your network.You Got 50 Ralnedor Points for adding your network.");

					UserCredit userCredit = new UserCredit(activity);
					userCredit.checkCurrentUserCreditBonus(50 * 1024);
					// Both credit checks receive 50 * 1024 = 51200.
					userCredit.checkProviderUserCreditBonus(50 * 1024);
				} else {
					ToastMessage.show(activity, "Something Error");
				}
				if (onProcessFinished != null) {
					onProcessFinished.onProcessFinished(e);
				}
			}

		});
	}

	private void openActivity() {
		// Any failure to start the activity is dropped without notice.
		try {
			Intent intent = new Intent(activity, AuthenticationActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
			activity.finish();
		} catch (Exception e) {
		}
	}
}
