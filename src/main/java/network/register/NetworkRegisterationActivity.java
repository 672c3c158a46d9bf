/*
 * Scans for nearby wifi networks, lists them, connects to the one the user taps, then waits for
 * wifi to come up before opening the map screen. When a Parse user is logged in, onStart starts a
 * scan, and WifiReceiver fills the list from the results. A tap on a secured network opens a
 * password dialog; any other network connects with no key. Each connect call replaces any saved
 * entry for that SSID, stores the new network id in preferences, and starts a polling thread plus
 * a 10-second timer. Whichever of the two sees wifi connected first opens YouttaMap with the
 * password and closes this screen; if the timer finds no connection, it shows the password dialog
 * again.
 */
package network.register;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseUser;
import com.ralnedor.R;

import interfaces.Communicator;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import managers.RalnedorConnectivityManager;
import managers.RalnedorPreferencesManager;

import utilities.ToastMessage;
import utilities.YouttaActivity;
import utilities.YouttaDialog;
import utilities.YouttaMap;

@SuppressLint("InflateParams")
public class NetworkRegisterationActivity extends YouttaActivity {

	WifiManager wifiManager;
	ParseUser currentUser;
	ListView listV;
	/**
	 * Filled by WifiReceiver; the list adapter is built from this same list, so a tapped position
	 * indexes straight into it.
	 */
	List<ScanResult> scanResult;
	WifiReceiver wifiReceiver;

	Button logoutBtn;

	YouttaDialog dialog;
	RalnedorConnectivityManager connManager;

	boolean removed;
	List<WifiConfiguration> wifiList;
	Communicator communicator;
	Thread connectionTester;
	TextView progressTV;
	RalnedorPreferencesManager preferences;
	/**
	 * Credentials of the latest attempt: PASSWD is passed to the map screen and is empty for open
	 * networks, and SSID titles the timer's retry dialog.
	 */
	String PASSWD, SSID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.network_registeration);
		dialog = new YouttaDialog(this, this);
		dialog.showMessageDialog("Note", "You must register your network to access our services.");
	}

	@Override
	protected void onStart() {
		super.onStart();
		currentUser = ParseUser.getCurrentUser();
		connManager = new RalnedorConnectivityManager(this);
		preferences = new RalnedorPreferencesManager(this);
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		logoutBtn = (Button) findViewById(R.id.logoutBtn);
		listV = (ListView) findViewById(R.id.listView1);
		progressTV = (TextView) findViewById(R.id.progressTV);

		// Without a logged-in user the screen closes and no scan starts.
		if (currentUser != null) {
			startDigging();
		} else {
			finish();
		}

		logoutBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View e) {
				YouttaDialog dialog = new YouttaDialog(NetworkRegisterationActivity.this,
						NetworkRegisterationActivity.this);
				dialog.showLogoutDialog();
			}
		});

		listV.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Drops the network added by the previous attempt before trying another, so a
				// failed try is not left configured; only a non-negative stored id is removed.
				int netId = preferences.getNetworkId();
				if (netId > -1) {
					wifiManager.removeNetwork(netId);
				}
				// Matching is by substring, so a capabilities string such as
				// "[WPA2-PSK-CCMP][ESS]" contains "WPA" and leads to the password dialog.
				if (scanResult.get(position).capabilities.contains("WEP")
						|| scanResult.get(position).capabilities.contains("WPA")) {
					showDialog(scanResult.get(position).SSID, "");
					return;
				}
				connect(scanResult.get(position).SSID);
			}
		});
	}

	public void startDigging() {
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
		// onStart runs each time the screen becomes visible, so a new receiver is registered each
		// time; onPause unregisters it.
		wifiReceiver = new WifiReceiver();
		/*
		 * registering the broadcast receiver and setting the action to listen
		 */
		registerReceiver(wifiReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		wifiManager.startScan();
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			if (wifiReceiver != null) {
				unregisterReceiver(wifiReceiver);
			}
			// Interrupting ends the polling loop, whose condition checks the interrupt flag.
			if (connectionTester != null && !connectionTester.isInterrupted()) {
				connectionTester.interrupt();
			}
			if (timer != null) {
				timer.cancel();
			}
		} catch (Exception e) {
			ToastMessage.show(this, "" + e);
		}
	}

	/**
	 * An empty msg leaves out the message line; the timer passes "Try again." when a connection
	 * did not come up.
	 */
	public void showDialog(final String SSID, final String msg) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		if (!msg.equals("")) {
			alertDialog.setMessage(msg);
		}
		alertDialog.setTitle("Register: " + SSID);
		alertDialog.setCancelable(true);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.alert_view, null);
		final EditText passEd1 = (EditText) view.findViewById(R.id.editText1);
		alertDialog.setView(view);

		alertDialog.setPositiveButton("Connect", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				final String password = passEd1.getText().toString();
				if (!password.equals("")) {
					try {
						connect(SSID, password);
					} catch (Exception e) {
						ToastMessage.show(NetworkRegisterationActivity.this, "" + e);
					}
				} else {
					ToastMessage.show(NetworkRegisterationActivity.this, "Type Password Please !");
					// The button click closes the dialog, so an empty password reopens a fresh one
					// with the same title and message.
					showDialog(SSID, msg);
				}
			}
		});

		alertDialog.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog.show();
	}

	private void connect(String SSID, String password) {
		WifiConfiguration wifiConfig = new WifiConfiguration();
		setProgressMsg("Connecting...");
		// WifiConfiguration expects quoted ASCII values, so SSID Home becomes "Home" with the
		// double quotes included; the key is quoted the same way.
		wifiConfig.SSID = String.format("\"%s\"", SSID);
		wifiConfig.preSharedKey = String.format("\"%s\"", password);
		
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		wifiList = wifiManager.getConfiguredNetworks();
		// An entry with the same name is removed so addNetwork creates a fresh one carrying the
		// new password.
		int netId = getConfigured(wifiList, SSID);
		Log.e("ID", ""+netId);

		if (netId > -1) {
			removed = wifiManager.removeNetwork(netId);
		}
		// On failure addNetwork returns -1, and that value is then passed on to enableNetwork and
		// stored as it is.
		netId = wifiManager.addNetwork(wifiConfig);
		Log.e("ID", ""+netId);
		wifiManager.disconnect();
		// Passing true disables the other configured networks, so the reconnect that follows joins
		// this one.
		wifiManager.enableNetwork(netId, true);
		wifiManager.reconnect();
		PASSWD = password;
		this.SSID = SSID;
		// Kept so that the next tap in the list can remove this entry before another attempt.
		preferences.setNetworkId(netId);
		checkConnectionTimer();
	}

	private void connect(String SSID) {
		setProgressMsg("Connecting...");
		WifiConfiguration wifiConfig = new WifiConfiguration();
		wifiConfig.SSID = String.format("\"%s\"", SSID);
		// Open network: key management NONE and no key; everything after this matches the password
		// version.
		wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		wifiList = wifiManager.getConfiguredNetworks();
		int netId = getConfigured(wifiList, SSID);
		Log.e("ID", ""+netId);

		if (netId > -1) {
			removed = wifiManager.removeNetwork(netId);
		}
		netId = wifiManager.addNetwork(wifiConfig);
		Log.e("ID", ""+netId);
		wifiManager.disconnect();
		wifiManager.enableNetwork(netId, true);
		wifiManager.reconnect();
		PASSWD = "";
		this.SSID = SSID;
		preferences.setNetworkId(netId);
		checkConnectionTimer();
	}

	private void setProgressMsg(final String text) {
		// Posts the change to the UI thread so the view is touched only there, whichever thread
		// calls.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressTV.setText(text);
			}
		});
	}

	/**
	 * At most one pending 10-second check exists; each new attempt cancels the previous one.
	 */
	private Timer timer;

	private void checkConnectionTimer() {
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		myTimerTask = new ConnectionTimerTask();
		// Fires once, 10000 ms after the connect call.
		timer.schedule(myTimerTask, 10000);
		// started once the timer is set, so that a connection it sees at once cancels the timer
		checkConnectionThread();
	}

	private void checkConnectionThread() {
		// a new try stops the polling of the last one
		if (connectionTester != null) {
			connectionTester.interrupt();
		}
		connectionTester = new Thread(new Runnable() {
			@Override
			public void run() {
				// polls until wifi is connected or the thread is interrupted
				while (!Thread.currentThread().isInterrupted()) {
					try {
						if (connManager.isWifiConnected()) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ToastMessage.show(NetworkRegisterationActivity.this, "You are Connected");
									setProgressMsg("Scanning");
								}
							});

							// CLEAR_TOP, with register=true and the password as extras, hands the
							// result to the map screen.
							Intent intent = new Intent(NetworkRegisterationActivity.this, YouttaMap.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("register", true);
							intent.putExtra("PASSWD", PASSWD);
							startActivity(intent);
							finish();
							// Cancelling the timer keeps its retry dialog from appearing after
							// this screen has closed.
							if (timer != null) {
								timer.cancel();
							}
							return;
						}
					} catch (Exception e) {
						ToastMessage.show(NetworkRegisterationActivity.this, "" + e);
					}
				}
			}
		});
		connectionTester.start();
	}

	private int getConfigured(List<WifiConfiguration> wifiList, String SSID) {
		int id = -1;
		for (int i = 0; i < wifiList.size(); i++) {
			// Configured SSIDs carry quotes, so they are stripped and compared without case: a
			// stored "Home" in quotes matches home. The first match wins, and -1 means none was
			// found.
			if (wifiList.get(i).SSID.replace("\"", "").equalsIgnoreCase(SSID)) {
				id = wifiList.get(i).networkId;
				break;
			}
		}
		return id;
	}

	private ConnectionTimerTask myTimerTask = null;

	/**
	 * Runs once on the Timer's own thread, so its work is posted to the UI thread, where it can
	 * show a dialog and start an activity.
	 */
	class ConnectionTimerTask extends TimerTask {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						setProgressMsg("Searching...");
						if (connManager.isWifiConnected()) {
							// Stops the polling thread so it does not open the map screen a second
							// time.
							if (connectionTester != null && !connectionTester.isInterrupted()) {
								connectionTester.interrupt();
							}
							Intent intent = new Intent(NetworkRegisterationActivity.this, YouttaMap.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("register", true);
							intent.putExtra("PASSWD", PASSWD);
							startActivity(intent);
							finish();
							if (timer != null) {
								timer.cancel();
							}
						} else {
							// Reopens the password dialog even after an open-network attempt,
							// using the last SSID.
							showDialog(SSID, "Try again.");
						}
					} catch (Exception e) {
						ToastMessage.show(NetworkRegisterationActivity.this, "" + e);
					}
				}
			});
		}
	}
	
	/**
	 * Each scan-results broadcast replaces scanResult and rebuilds the adapter, keeping list rows
	 * and tap positions in step.
	 */
	class WifiReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context c, Intent intent) {
			try {
				scanResult = wifiManager.getScanResults();
				listV.setAdapter(new ScannedNetworkListAdapter(NetworkRegisterationActivity.this, scanResult));
			} catch (Exception e) {
				ToastMessage.show(NetworkRegisterationActivity.this, "" + e);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item, including the home arrow, closes this screen.
		finish();
		return super.onOptionsItemSelected(item);
	}
}
