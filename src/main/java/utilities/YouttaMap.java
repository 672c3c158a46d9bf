/*
 * Centers a map on the user's last known location. The register button builds a RalnedorNetwork
 * from the current Wi-Fi connection, that location, the password extra and the signed-in user's
 * id, and hands it to NetworkIntegration. A progress dialog covers the upload and is closed by the
 * ParseException callback.
 */
package utilities;

import android.app.ProgressDialog;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.ralnedor.R;

import database.RalnedorNetwork;

import interfaces.ProcessCallback;

import managers.RalnedorWifiManager;

import parse.NetworkIntegration;

import services.GPSTracker;

/**
 * Shows the user's location and registers the joined Wi-Fi network there (extras: "register",
 * true for a new registration, and "PASSWD", the network's password).
 */
public class YouttaMap extends YouttaActivity implements View.OnClickListener {

	SupportMapFragment mapFragment;
	GPSTracker gpsTracker;
	ProgressDialog progressDialog;
	Button registerBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.youtta_map);
		registerBtn = (Button) findViewById(R.id.registerNetworkBtn);
		registerBtn.setOnClickListener(this);
		mapFragment = SupportMapFragment.newInstance();
		getSupportFragmentManager().beginTransaction().replace(R.id.mapContainer, mapFragment)
				.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilt on each resume, so coming back from location settings checks the providers
		// again. When none is enabled the alert is shown and the map is left as it was.
		gpsTracker = new GPSTracker(this);
		LocationManager locationManager = gpsTracker.getLocation();
		if (locationManager == null) {
			gpsTracker.showSettingsAlert();
			return;
		}
		gpsTracker.locateFromGPS();
		// With nothing cached, a fresh tracker's coordinates stay 0.0, so the marker is drawn at
		// 0,0.
		LatLng point = new LatLng(gpsTracker.getLatitude(), gpsTracker.getLongitude());
		GoogleMap map = mapFragment.getMap();
		map.clear();
		map.addMarker(new MarkerOptions().position(point).title("You are here!")
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_here)));
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 15));
	}

	@Override
	public void onClick(View v) {
		RalnedorWifiManager wifiManager = new RalnedorWifiManager(this);
		WifiInfo info = wifiManager.getWifiInfo();
		// gpsTracker is created at the start of every onResume, before its early return, so it
		// exists here. Reading again picks up a location found since resume.
		gpsTracker.locateFromGPS();

		RalnedorNetwork network = new RalnedorNetwork();
		// Any double quotes are removed, so "\"Home\"" becomes Home.
		network.setSSID(wifiManager.getSSID(info).replace("\"", ""));
		network.setBSSID(wifiManager.getBSSID(info));
		network.setPasswd(getIntent().getStringExtra("PASSWD"));
		network.setLatitude(gpsTracker.getLatitude());
		network.setLongitude(gpsTracker.getLongitude());
		network.setUserObjId(ParseUser.getCurrentUser().getObjectId());

		progressDialog = ProgressDialog.show(this, "", "Registering your network...", true);
		NetworkIntegration integration = new NetworkIntegration(this);
		integration.setOnProcessFinished(new ProcessCallback() {
			@Override
			public void onProcessFinished(ParseException e) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.cancel();
				}
			}

			@Override
			public void onProcessFinished(Exception e, long creditValue) {
			}
		});
		// Without the "register" extra this is taken as a new registration (true).
		integration.checkNetwork(network, getIntent().getBooleanExtra("register", true));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item, the Up arrow included, closes the screen.
		finish();
		return super.onOptionsItemSelected(item);
	}
}
