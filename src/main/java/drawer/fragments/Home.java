/*
 * Lists nearby Wi-Fi networks, marking those found in the local database, joins the one the user
 * taps, and then watches whether the join succeeds. onActivityCreated opens the data source and
 * preferences, shows the credit, sets the tap handler and loads user data, while onStart wires the
 * buttons and starts a scan whose results WifiReceiver turns into list rows. A tap goes through
 * determineConnectionWay to a connect or connectExist variant, which rebuilds the Wi-Fi entry and
 * calls checkConnectionTimer. That starts a one-shot timer task and a polling thread; both read
 * the shared state, SSID and PASSWD fields and stop each other once either finishes.
 */
package drawer.fragments;

import adpters.ScannedNetworkListAdapter;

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
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import authentication.CompleteAuthentication;
import authentication.FacebookUserAuthentication;
import authentication.NativeUserAuthentication;

import com.parse.ParseException;
import com.parse.ParseTwitterUtils;
import com.parse.ParseUser;
import com.ralnedor.R;
import com.ralnedor.RalnedorScanResult;

import database.DataSource;
import database.RalnedorNetwork;

import encryption.Encryption;

import interfaces.Communicator;
import interfaces.ProcessCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import managers.RalnedorConnectivityManager;
import managers.RalnedorPreferencesManager;

import services.TrafficCounter;

import utilities.ToastMessage;
import utilities.YouttaMap;
import utilities.YouttaMedia;

@SuppressLint("InflateParams")
public class Home extends Fragment implements View.OnClickListener {
	/**
	 * The host activity, cast in onStart; onClick asks it to swap fragments.
	 */
	Communicator communicator;
	WifiManager wifiManager;
	WifiReceiver wifiReceiver;
	List<WifiConfiguration> wifiList;
	List<ScanResult> scanResult;
	/**
	 * Rebuilt by WifiReceiver on each scan; list positions index straight into it.
	 */
	List<RalnedorScanResult> ralnedorScanResult;
	TextView progressTV, creditTV;
	Button nearNetworksBtn, statisticsBtn, bonusBtn, invitationsBtn;

	ParseUser currentUser;
	List<ScanResult> scanResultTemp;
	DataSource dataSource;
	ListView listV;
	Encryption encryption;
	RalnedorConnectivityManager connectivityManager;
	private Timer timer;
	private ConnectionTimerTask myTimerTask = null;
	/**
	 * SSID and password of the latest join attempt; the timer task reopens the dialog for this
	 * SSID and both checkers pass PASSWD to the map screen.
	 */
	private String PASSWD, SSID;
	YouttaMedia media;
	/**
	 * Passed with each stored password to Encryption.decrypt in determineConnectionWay.
	 */
	private String seedValue = "ENCRYPTION_SEED_PLACEHOLDER";
	RalnedorPreferencesManager preferences;
	/**
	 * Polling thread from checkConnectionThread; the timer task, a newer attempt and onDetach
	 * interrupt it.
	 */
	Thread connectionTester;
	// This state is to tell the connection timer some thing. 0 means register
	// mode ,1 Existed Mode and 2 exist native network
	private int state = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// false leaves attaching the view to the fragment manager, which adds it to container
		// itself.
		return inflater.inflate(R.layout.home_fragment, container, false);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			encryption = new Encryption(getActivity());
			dataSource = new DataSource(getActivity());
			dataSource.open();
			preferences = new RalnedorPreferencesManager(getActivity());
			// Integer division drops the remainder: a stored 5120 shows as 5, and anything under
			// 1024 shows as 0.
			long credit = preferences.getUserCredit() / 1024;
			scanResultTemp = new ArrayList<ScanResult>();
			progressTV = (TextView) getActivity().findViewById(
					R.id.progressTV);
			creditTV = (TextView) getActivity()
					.findViewById(R.id.creditTV);
			creditTV.setText("" + credit);
			listV = (ListView) getActivity().findViewById(R.id.listView1);
			listV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// While Wi-Fi is off a tap only turns it on; the user must tap again to join.
					if (!wifiManager.isWifiEnabled())
						wifiManager.setWifiEnabled(true);
					else
						determineConnectionWay(position);

				}

			});
			// Runs last because both auth callbacks read preferences and write creditTV, which
			// must be set by then.
			checkUser();
		} catch (Exception e) {
			// Any failure above shows as a toast and skips the remaining setup steps.
			ToastMessage.show(getActivity(), ""+e);
		}
	}

	/**
	 * this method sets the status progress text on the UI thread
	 */
	private void setProgressMSG(final String text) {
		// connectExist runs on a background thread, where touching progressTV directly would
		// throw, so the text is posted to the UI thread.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				progressTV.setText(text);
			}
		});
	}

	/*
	 * This method connection way that determine weather a method of connection
	 * is exists or not;
	 */
	private void determineConnectionWay(int position) {
		try {
			// Positions match the list because the adapter is built from this same
			// ralnedorScanResult list.
			final RalnedorScanResult scanResultItem = ralnedorScanResult.get(position);
			SSID = scanResultItem.scanResult.SSID;
			if(scanResultItem.isExist){
				// State 2 tells both connection checkers this is a known network, so success skips
				// the map screen.
				state = 2;
				preferences.setNetObjId(scanResultItem.netObjId);
				preferences.setProviderObjId(scanResultItem.providerObjId);
				// The stored password is decrypted and the Wi-Fi calls made off the UI thread;
				// connectExist therefore updates the UI only through setProgressMSG.
				Thread t = new Thread(new Runnable() {

					@Override
					public void run() {
						// An empty stored password means the network was saved as open and is
						// joined without a key.
						if (!scanResultItem.password.equals("")) {
							try {
								String decryptedPasswd = encryption.decrypt(
										seedValue, scanResultItem.password);
								connectExist(scanResultItem.scanResult.SSID,
										decryptedPasswd,
										scanResultItem.netObjId,
										scanResultItem.providerObjId);
							} catch (Exception e) {

							}
						} else
							connectExist(scanResultItem.scanResult.SSID,
									scanResultItem.netObjId,
									scanResultItem.providerObjId);
					}
				});
				t.start();
		
			}
			else{
				state = 0;
				// Capability strings that contain "WEP" or "WPA" open the password dialog; every
				// other network is joined as an open one.
				if (scanResultItem.scanResult.capabilities.contains("WEP")
						|| scanResultItem.scanResult.capabilities.contains("WPA"))
					showDialog(scanResultItem.scanResult.SSID, "");
				else
					connect(scanResultItem.scanResult.SSID);
		}
		} catch (Exception e) {
			ToastMessage.show(getActivity(), "Connection Way \n"+e);
		}
	}

	/**
	 * This method loads the data of a native or twitter user and updates the
	 * credit
	 */
	private void authNativeAndTwitter() {
		// Only the ParseException overload of the callback acts; it re-reads the credit from
		// preferences and applies the same divide by 1024 as onActivityCreated.
		NativeUserAuthentication nativeUserAuth = new NativeUserAuthentication(
				getActivity());
		nativeUserAuth.setCreditCallBack(new ProcessCallback() {

			@Override
			public void onProcessFinished(Exception exception, long credit) {

			}

			@Override
			public void onProcessFinished(ParseException exception) {
				long credit = preferences.getUserCredit() / 1024;
				creditTV.setText("" + credit);

			}
		});
		nativeUserAuth.loadUserData();
	}

	private void checkUser() {
		// Kept for the connection checkers, which compare its object id with the provider id of a
		// known network.
		currentUser = ParseUser.getCurrentUser();
		// A Twitter screen name, or no facebookId (an e-mail or Twitter user), takes the native
		// path; every other user is loaded through the Facebook path.
		if (ParseTwitterUtils.getTwitter().getScreenName() != null)
			authNativeAndTwitter();
		else {
			if (currentUser.getString("facebookId") == null)
				authNativeAndTwitter();
			else {
				FacebookUserAuthentication facebookAuthentication = new FacebookUserAuthentication(
						getActivity());
				facebookAuthentication
						.setCreditCallBack(new ProcessCallback() {

							@Override
							public void onProcessFinished(Exception exception,
									long credit) {
							}

							@Override
							public void onProcessFinished(
									ParseException exception) {
								long credit = preferences.getUserCredit() / 1024;
								creditTV.setText("" + credit);
							}
						});
				facebookAuthentication.loadData();
			}

		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Throws ClassCastException unless the host activity implements Communicator.
		communicator = (Communicator) getActivity();
		initializeViews();
		// Runs on every start, so each return to the fragment triggers a fresh scan.
		startDigging();

	}

	/**
	 * This method will initialize views of this fragment
	 */
	private void initializeViews() {
		nearNetworksBtn = (Button) getActivity().findViewById(
				R.id.nearNetworksBtn);
		statisticsBtn = (Button) getActivity().findViewById(
				R.id.statisticsBtn);
		bonusBtn = (Button) getActivity().findViewById(
				R.id.bonusBtn);
		invitationsBtn = (Button) getActivity()
				.findViewById(R.id.invitationsBtn);

		nearNetworksBtn.setOnClickListener(this);
		statisticsBtn.setOnClickListener(this);
		bonusBtn.setOnClickListener(this);
		invitationsBtn.setOnClickListener(this);

	}

	/**
	 * This method will initialize wifi and check if it is not enabled it will
	 * enable it
	 */
	public void startDigging() {
		wifiManager = (WifiManager) getActivity().getSystemService(
				Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled())
			wifiManager.setWifiEnabled(true);

		// A start after a stop replaces the receiver of the last start.
		if (wifiReceiver != null)
			getActivity().unregisterReceiver(wifiReceiver);
		wifiReceiver = new WifiReceiver();
		getActivity().registerReceiver(wifiReceiver,
				new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		// Results arrive later through WifiReceiver.onReceive, which fills the list.
		wifiManager.startScan();

	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// The receiver, the polling thread and the timer all start in onStart, so each is
			// stopped here before the fragment goes, and the database opened with it is closed.
			if (wifiReceiver != null)
				getActivity().unregisterReceiver(wifiReceiver);
			if (connectionTester != null)
				if (!connectionTester.isInterrupted())
					connectionTester.interrupt();
			if (timer != null)
				timer.cancel();
			if (dataSource != null)
				dataSource.close();
		} catch (Exception e) {
			ToastMessage.show(getActivity(), "Home Detatch\n"+e);
		}

	}

	/**
	 * An empty msg leaves the dialog without a message line; it can't be cancelled, so the user
	 * must press Connect or No.
	 */
	public void showDialog(final String SSID, final String msg) {

		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				getActivity());
		if (!msg.equals(""))
			alertDialog.setMessage(msg);
		alertDialog.setTitle("Register: " + SSID);
		alertDialog.setCancelable(false);

		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.alert_view, null);

		final EditText passEd1 = (EditText) view
				.findViewById(R.id.editText1);

		alertDialog.setView(view);

		alertDialog.setPositiveButton("Connect",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// An empty password reopens the same dialog with the same message instead
						// of trying to join.
						String password = passEd1.getText().toString(); // this field is compulsory
						if (!password.equals(""))
							try {
								// This runs on the UI thread, which is why the keyed connect sets
								// progressTV directly.
								connect(SSID, password);
							} catch (Exception e) {
								ToastMessage.show(getActivity(), ""+e);
							}
						else {
							ToastMessage.show(getActivity(), "Type Password Please !");
							showDialog(SSID, msg);
						}

					}
				});
		// No just closes the dialog; state and any pending timer are left as they are.
		alertDialog.setNegativeButton(android.R.string.no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		alertDialog.show();

	}

	private void connect(String SSID, String password) {
		progressTV.setText("Connecting...");
		WifiConfiguration wifiConfig = new WifiConfiguration();
		// WifiConfiguration wants text SSIDs and keys in double quotes: SSID Home becomes "Home"
		// with the quotes included.
		wifiConfig.SSID = String.format("\"%s\"", SSID);
		wifiConfig.preSharedKey = String.format("\"%s\"", password);
		WifiManager wifiManager = (WifiManager) getActivity()
				.getSystemService(Context.WIFI_SERVICE);
		List<WifiConfiguration> wifiList = wifiManager.getConfiguredNetworks();
		// A saved entry for the same SSID is removed first so addNetwork leaves only the new key;
		// matching ignores quotes and case.
		int netId = getConfigured(wifiList, SSID);
		Log.e("ID", "" + netId);
		if (netId > -1)
			wifiManager.removeNetwork(netId);

		// addNetwork returns -1 when the entry is refused, and that -1 is what gets enabled and
		// saved to preferences.
		netId = wifiManager.addNetwork(wifiConfig);
		Log.e("ID", "" + netId);
		wifiManager.disconnect();
		// true disables the other saved networks so the device joins this one, and reconnect
		// starts the join after the disconnect above.
		boolean enabled = wifiManager.enableNetwork(netId, true);
		boolean reconnected = wifiManager.reconnect();
		Log.e("Enabled", enabled + "");
		Log.e("Reconnected", reconnected + "");
		PASSWD = password;
		this.SSID = SSID;
		preferences.setNetworkId(netId);
		// Starts the timer and the polling thread that decide whether the join worked.
		checkConnectionTimer();
		media = new YouttaMedia(getActivity());

		media.playSound(R.raw.connecting);

	}

	/**
	 * Joins an open network: key management NONE and no preSharedKey, so PASSWD is set empty for
	 * the map screen.
	 */
	private void connect(String SSID) {
		setProgressMSG("Connecting...");
		WifiConfiguration wifiConfig = new WifiConfiguration();
		wifiConfig.SSID = String.format("\"%s\"", SSID);
		wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		WifiManager wifiManager = (WifiManager) getActivity()
				.getSystemService(Context.WIFI_SERVICE);
		wifiList = wifiManager.getConfiguredNetworks();
		int netId = getConfigured(wifiList, SSID);
		Log.e("ID", "" + netId);
		if (netId > -1)
			wifiManager.removeNetwork(netId);

		netId = wifiManager.addNetwork(wifiConfig);
		Log.e("ID", "" + netId);
		wifiManager.disconnect();
		wifiManager.enableNetwork(netId, true);
		wifiManager.reconnect();
		PASSWD = "";
		this.SSID = SSID;
		preferences.setNetworkId(netId);
		media = new YouttaMedia(getActivity());
		media.playSound(R.raw.connecting);
		checkConnectionTimer();

	}

	/**
	 * Joins a known open network on the background thread from determineConnectionWay; it also
	 * stores the network and provider ids that the connection checkers read.
	 */
	private void connectExist(String SSID, String networkObjID,
			String providerObjId) {
		setProgressMSG("Connecting...");
		WifiConfiguration wifiConfig = new WifiConfiguration();
		wifiConfig.SSID = String.format("\"%s\"", SSID);
		wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		WifiManager wifiManager = (WifiManager) getActivity()
				.getSystemService(Context.WIFI_SERVICE);
		List<WifiConfiguration> wifiList = wifiManager.getConfiguredNetworks();
		int netId = getConfigured(wifiList, SSID);
		Log.e("ID", "" + netId);
		if (netId > -1)
			wifiManager.removeNetwork(netId);

		netId = wifiManager.addNetwork(wifiConfig);
		Log.e("ID", "" + netId);
		wifiManager.disconnect();
		boolean enabled = wifiManager.enableNetwork(netId, true);
		boolean reconnected = wifiManager.reconnect();
		Log.e("Enabled", enabled + "");
		Log.e("Reconnected", reconnected + "");
		PASSWD = "";
		this.SSID = SSID;
		preferences.setNetworkId(netId);
		preferences.setNetObjId(networkObjID);
		preferences.setProviderObjId(providerObjId);
		checkConnectionTimer();
		media = new YouttaMedia(getActivity());

		media.playSound(R.raw.connecting);

	}

	/**
	 * Same as the open variant but with the decrypted key, which is also kept in PASSWD.
	 */
	private void connectExist(String SSID, String password,
			String networkObjID, String providerObjId) {
		setProgressMSG("Connecting...");
		WifiConfiguration wifiConfig = new WifiConfiguration();
		wifiConfig.SSID = String.format("\"%s\"", SSID);
		wifiConfig.preSharedKey = String.format("\"%s\"", password);
		WifiManager wifiManager = (WifiManager) getActivity()
				.getSystemService(Context.WIFI_SERVICE);
		List<WifiConfiguration> wifiList = wifiManager.getConfiguredNetworks();
		int netId = getConfigured(wifiList, SSID);
		Log.e("ID", "" + netId);
		if (netId > -1)
			wifiManager.removeNetwork(netId);

		netId = wifiManager.addNetwork(wifiConfig);
		Log.e("ID", "" + netId);
		wifiManager.disconnect();
		boolean enabled = wifiManager.enableNetwork(netId, true);
		boolean reconnected = wifiManager.reconnect();
		Log.e("Enabled", enabled + "");
		Log.e("Reconnected", reconnected + "");
		PASSWD = password;
		this.SSID = SSID;
		preferences.setNetworkId(netId);
		preferences.setNetObjId(networkObjID);
		preferences.setProviderObjId(providerObjId);
		checkConnectionTimer();
		media = new YouttaMedia(getActivity());
		media.playSound(R.raw.connecting);

	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.nearNetworksBtn:
			// Each button opens its own fragment, with the index passed alongside it by
			// Communicator.
			communicator.displayFragment(new NearNetworks(), 1);
			break;
		case R.id.statisticsBtn:
			communicator.displayFragment(new Statistics(), 2);
			break;
		case R.id.bonusBtn:
			communicator.displayFragment(new DailyBonus(), 3);
			break;
		case R.id.invitationsBtn:
			communicator.displayFragment(new Invitations(), 4);
			break;
		default:
			break;
		}

	}

	public void openCompleteTwitterAuth() {
		try {
			Intent intent = new Intent(getActivity(),
					CompleteAuthentication.class);
			// CLEAR_TOP with NEW_TASK plus finish() removes this screen, so Back does not return
			// to it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			getActivity().finish();

		} catch (Exception e) {
			ToastMessage.show(getActivity(), ""+e);
		}
	}

	/**
	 * Handles each scan broadcast by rebuilding the list rows and replacing the list adapter.
	 */
	class WifiReceiver extends BroadcastReceiver {

		public void onReceive(Context c, Intent intent) {
			try {
				scanResult = wifiManager.getScanResults();
				ralnedorScanResult = new ArrayList<RalnedorScanResult>();
				scanResultTemp = new ArrayList<ScanResult>();
				if (scanResultTemp.isEmpty()) {
					try {
						scanResultTemp = scanResult;
						for (int i = 0; i < scanResultTemp.size(); i++) {
							RalnedorScanResult ralnedorScanResultItem = new RalnedorScanResult();
							ralnedorScanResultItem.scanResult = scanResultTemp.get(i);
							// Networks are looked up by BSSID; a match marks the row as known and
							// copies its stored password, still encrypted, and its two ids.
							RalnedorNetwork network = dataSource
									.findNetwork(scanResultTemp.get(i).BSSID);
							if (network != null) {
								ralnedorScanResultItem.isExist = true;
								ralnedorScanResultItem.password = network.getPasswd();
								ralnedorScanResultItem.netObjId = network
										.getNetObjID();
								ralnedorScanResultItem.providerObjId = network
										.getUserObjId();
							}
							ralnedorScanResult.add(ralnedorScanResultItem);
						}
					} catch (Exception e) {
						ToastMessage.show(getActivity(), ""+e);
					} finally {
						scanResultTemp.clear();
						// Set in finally, so a failure midway still shows the rows built before
						// it.
						listV.setAdapter(new ScannedNetworkListAdapter(
								getActivity(), ralnedorScanResult));

					}
				}
			} catch (Exception e) {
				ToastMessage.show(getActivity(), ""+e);
			}
		}

	}

	/**
	 * This method will be called after a specific time to determine weather or
	 * not we connected successfully to the internet
	 */
	private void checkConnectionTimer() {
		// A cancelled Timer throws if reused, so each attempt gets a new one and the old attempt's
		// pending task is dropped.
		if (timer != null)
			timer.cancel();
		timer = new Timer();
		myTimerTask = new ConnectionTimerTask();

		// One-shot after 10 s with no repeat; if neither this task nor the polling thread sees a
		// connection, the user is asked for the password again. The polling thread starts once
		// the timer is set, so that a connection it sees at once cancels this timer.
		timer.schedule(myTimerTask, 10000);
		checkConnectionThread();

	}

	/**
	 * Runs on the Timer thread, so all of its work is posted to the UI thread.
	 */
	class ConnectionTimerTask extends TimerTask {

		@Override
		public void run() {
			// we use this method to call a new Thread then call a runuithread
			// on the current thread to apply some changes on U.I
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						connectivityManager = new RalnedorConnectivityManager(
								getActivity());
						progressTV.setText("Searching...");
						if (media != null)
							media.stopSound();
						// Stops the polling thread so it can't act on the same attempt after this
						// task.
						if (connectionTester != null && !connectionTester.isInterrupted())
							connectionTester.interrupt();
						if (connectivityManager.isWifiConnected())
							try {
								// State 0 opens the map with register true and state 1 with
								// register false; state 2 opens no map.
								if(state != 2){
								Intent intent = new Intent(getActivity(),
										YouttaMap.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								if(state == 0)
								intent.putExtra("register", true);
								else if(state == 1)
									intent.putExtra("register", false);
								intent.putExtra("PASSWD", PASSWD);
								startActivity(intent);
								}
								else if(!preferences.getProviderObjId().equalsIgnoreCase(currentUser.getObjectId()))
									getActivity().startService(new Intent(getActivity(),TrafficCounter.class));
								if (timer != null)
									timer.cancel();
							} catch (Exception e) {
								ToastMessage.show(getActivity(), "" + e);
							}
						else {
							// A failed join on a known network, or a failed retry, sets state 1 so
							// the next success opens the map with register false; a failed new
							// network stays in state 0 and is offered Try again.
							if(state == 2 || state == 1){
								// must write the new password, which the map then registers
								state = 1;
								String msg = "Obviously, Password has been changed.\n Type the right password";
								showDialog(SSID, msg);
							}
							
							else
							showDialog(SSID, "Try again.");
						}
					} catch (Exception e) {
						ToastMessage.show(getActivity(), ""+e);
					}

				}
			});

		}

	}
	
	/**
	 * Polls connectivity in a loop until it is interrupted or sees Wi-Fi connected.
	 */
	private void checkConnectionThread() {
		// A new try stops the polling of the last one.
		if (connectionTester != null)
			connectionTester.interrupt();
		connectionTester = new Thread(new Runnable() {

			@Override
			public void run() {
				// stops polling once the timer task or onDetach interrupts it
				while (!Thread.currentThread().isInterrupted()) {
					connectivityManager = new RalnedorConnectivityManager(
							getActivity());
					if (connectivityManager.isWifiConnected()) {
						// Sends a broadcast with the custom CONNECTIVITY_CHANGE action for other
						// parts of the app, and tells the user they are connected.
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Intent intent = new Intent();
								intent.setAction("com.ralnedor.CONNECTIVITY_CHANGE");
								getActivity().sendBroadcast(intent);
								ToastMessage.show(getActivity(), "You are Connected");
								progressTV.setText("Searching...");
								if (media != null)
									media.stopSound();
							}
						});
						try {
							// Same state rules as the timer task: map screen for states 0 and 1,
							// TrafficCounter check for state 2.
							if (state != 2) {
								Intent intent = new Intent(getActivity(),
										YouttaMap.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								if (state == 0)
									intent.putExtra("register", true);
								else if (state == 1)
									intent.putExtra("register", false);
								intent.putExtra("PASSWD", PASSWD);
								startActivity(intent);
							} else if (!preferences.getProviderObjId().equalsIgnoreCase(currentUser.getObjectId()))
								getActivity().startService(new Intent(getActivity(), TrafficCounter.class));
							if (timer != null)
								timer.cancel();
							// Leaves the loop after the first success; if the code above throws,
							// the toast shows and polling goes on.
							break;
						} catch (Exception e) {
							ToastMessage.show(getActivity(), ""+e);
						}
					}
				}

			}
		});
		connectionTester.start();
	}

	/**
	 * Returns the networkId of the first saved entry whose SSID, with every double quote removed,
	 * equals SSID ignoring case, or -1 when none does, including for an empty list: a saved "Cafe"
	 * matches cafe.
	 */
	public int getConfigured(List<WifiConfiguration> wifiList, String SSID) {

		int id = -1;
		for (int i = 0; i < wifiList.size(); i++) {
			String ssid = wifiList.get(i).SSID.replace("\"", "");
			Log.e("SSID", ssid);
			if (ssid.equalsIgnoreCase(SSID)) {
				id = wifiList.get(i).networkId;
				break;
			}
		}
		return id;

	}

}
