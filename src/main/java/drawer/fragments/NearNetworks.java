/*
 * Shows a Google Map with a marker for the device position and markers for nearby networks.
 * onResume does the setup only while googleMap is null. That setup reads the position from
 * GPSTracker and opens a DataSource. When connected, it starts a NetworkIntegration fetch whose
 * listener rereads the local database and redraws; offline, it reads the database directly.
 * dataSource is shared by onResume, the load listener and onDetach, which closes it. Any options
 * item re-locates the device and fetches again.
 */
package drawer.fragments;

import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.parse.ParseObject;
import com.ralnedor.R;

import database.DataSource;
import database.RalnedorNetwork;

import java.util.ArrayList;
import java.util.List;

import managers.RalnedorConnectivityManager;
import managers.RalnedorPreferencesManager;

import parse.NetworkIntegration;

import services.GPSTracker;

import utilities.ToastMessage;
import utilities.YouttaDialog;

public class NearNetworks extends Fragment {

	private GoogleMap googleMap;
	private SupportMapFragment fragment;
	private LatLng locationPoint;
	private double longitude;
	private double latitude;
	List<ParseObject> list;
	List<RalnedorNetwork> networkList;
	DataSource dataSource;
	RalnedorPreferencesManager preferences;
	private GPSTracker gpsTracker;
	/**
	 * Static, so it is shared by all instances; any earlier view is removed from its parent before
	 * a new one is inflated.
	 */
	private static View view;
	YouttaDialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null)
				parent.removeView(view);
		}
		try {
			view = inflater.inflate(R.layout.map_fragment, container, false);
		} catch (Exception e) {
			// If inflation throws, the exception is toasted and the previous static view, possibly
			// null, is returned.
			ToastMessage.show(getActivity(), e + "");
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initializeMap();
	}

	private void initializeMap() {

		// The map is a child fragment, so it is looked up in the child manager; if absent, a new
		// SupportMapFragment is placed into R.id.mapFragment.
		FragmentManager fragmentManager = getChildFragmentManager();
		fragment = (SupportMapFragment) fragmentManager
				.findFragmentById(R.id.mapFragment);
		// Needed so onCreateOptionsMenu is called for this fragment.
		setHasOptionsMenu(true);

		if (fragment == null) {
			fragment = SupportMapFragment.newInstance();
			fragmentManager.beginTransaction()
					.replace(R.id.mapFragment, fragment).commit();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Setup runs only while googleMap is null; each early return below leaves it null, so the
		// next resume tries again.
		if (googleMap == null) {
			preferences = new RalnedorPreferencesManager(getActivity());
			dialog = new YouttaDialog(getActivity(), getActivity());

			try {
				gpsTracker=new GPSTracker(getActivity());
				LocationManager lm = gpsTracker.getLocation();
				// A null LocationManager means no location source; the settings alert is shown and
				// setup stops.
				if (lm == null) {
					gpsTracker.showSettingsAlert();
					return;
				}
				gpsTracker.locateFromGPS();
				latitude = gpsTracker.getLatitude();
				longitude = gpsTracker.getLongitude();
				locationPoint = new LatLng(latitude, longitude);
			} catch (Exception sec) {
				// Without a location nothing can be drawn; the next resume tries again.
				ToastMessage.show(getActivity(), sec + "");
				return;
			}
			preferences = new RalnedorPreferencesManager(getActivity());
			// A resume that retries may reach here again, so any earlier DataSource is closed
			// before it is replaced.
			if (dataSource != null)
				dataSource.close();
			dataSource = new DataSource(getActivity());
			networkList = new ArrayList<RalnedorNetwork>();
			dataSource.open();
			RalnedorConnectivityManager connManager = new RalnedorConnectivityManager(getActivity());
			// When connected, networkList stays the empty list here; network markers come later
			// from the load listener.
			if (connManager.isConnected()) {
				getNearNetworksFromParse();
			} else {
				networkList = dataSource.getNetworksFromDatabase();
			}
			// If getMap returns null, nothing is drawn and googleMap stays null, so setup repeats
			// on the next resume.
			googleMap = fragment.getMap();
			if (googleMap != null) {
				googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

					@Override
					public void onMapClick(LatLng point) {
					}
				});
				// The user marker is added with setZoom true, which also centres and zooms the
				// camera.
				addMarkOption(locationPoint.latitude, locationPoint.longitude,
						"You are here!",true);
				try {
					if (networkList != null && !networkList.isEmpty()) {
						setPoints(networkList);
					}
				} catch (Exception e) {
					ToastMessage.show(getActivity(), e + "");
				}
			}
		}
	}

	private void getNearNetworksFromParse() {

		try {
			NetworkIntegration parseIntegration = new NetworkIntegration(getActivity());
			parseIntegration.onNetworkLoaded(new NetworkIntegration.NetworkListener() {
				
				@Override
				public void networkIsLoaded() {
					// The list is reread from the local database, not from the fetch result; the
					// map is then cleared and redrawn with the user and the network markers.
					networkList=dataSource.getNetworksFromDatabase();
					try{
					googleMap.clear();
					addMarkOption(locationPoint.latitude, locationPoint.longitude,"You are here!",true);
					if(networkList!=null && !networkList.isEmpty())
						setPoints(networkList);
					} catch (Exception e) {
						ToastMessage.show(getActivity(), "Near Networks 163\n" + e);
					}
					
				}
			});
			// The listener is registered before the fetch starts, using the current locationPoint.
			parseIntegration.getNearNetworksFromParse(locationPoint);
			
		} catch (Exception e1) {
			ToastMessage.show(getActivity(), e1 + "");
		}

	}

	private void setPoints(List<RalnedorNetwork> networkList) {
		// One plain marker per network, with its SSID as the title and no camera move.
		for (int i = 0; i < networkList.size(); i++) {
			addMarkOption(networkList.get(i).getLatitude(), networkList.get(i)
					.getLongitude(), networkList.get(i).getSSID(),false);
		}
	}

	/**
	 * Adds a marker at the given position; locationPoint stays the user's.
	 */
	private void addMarkOption(double latitude, double longitude, String markerName,boolean setZoom) {

		try {
			LatLng point = new LatLng(latitude, longitude);
			MarkerOptions mark;
			if (setZoom) {
				mark = new MarkerOptions().position(point)
						.title(markerName)
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.ic_map_here));
				googleMap.getUiSettings().setZoomGesturesEnabled(true);
				// The camera jumps to zoom 3 on the point, then animates to zoom 10 over 2000 ms.
				googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
						point, 3));
				googleMap.animateCamera(CameraUpdateFactory.zoomTo(10), 2000,
						null);
			} else
				mark = new MarkerOptions()
						.position(point)
						.title(markerName)
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.ic_map));
			googleMap.addMarker(mark);
		} catch (Exception e) {
			ToastMessage.show(getActivity(), e + "");
		}

	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Closes the shared DataSource when detaching; any exception from close is ignored.
			if(dataSource!=null)
				dataSource.close();
		} catch (Exception e) {

		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu,MenuInflater inflater) {

		// Inflate the menu; this adds items to the action bar if it is present.
		inflater = getActivity().getMenuInflater();
		inflater.inflate(R.menu.map_menu, menu);
		MenuItem item = menu.findItem(R.id.searchIcon);
		item.setVisible(true);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// No item id is checked, so any item re-locates and refetches; it always returns true.
		try {
			gpsTracker = new GPSTracker(getActivity());
			LocationManager lm = gpsTracker.getLocation();
			if (lm == null) {
				gpsTracker.showSettingsAlert();
				return true;
			}
			gpsTracker.locateFromGPS();
			latitude = gpsTracker.getLatitude();
			longitude = gpsTracker.getLongitude();
			locationPoint = new LatLng(latitude, longitude);
			// Markers are not cleared here; the load listener clears and redraws them.
			getNearNetworksFromParse();
		} catch (Exception sec) {
			ToastMessage.show(getActivity(), sec + "");
		}
		return true;
	}
}
