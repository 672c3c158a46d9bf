/*
 * Main screen after login, built around a navigation drawer whose entries map by position to
 * fragments: 0 Home, 1 NearNetworks, 2 Statistics, 3 DailyBonus, 4 Invitations, 5 AboutRalnedor,
 * and 6 a logout dialog. Choosing an entry only builds the fragment in displayView and closes the
 * drawer; the drawer's close callback then swaps it into frame_container through addFragment, so
 * the fragment and position fields carry the choice between those two steps. Each start checks for
 * a companion app and reads the GPS position; each resume reopens the local DataSource and, while
 * a preferences flag is unset, fetches nearby networks from Parse when connected. Fragments can
 * swap themselves in through the Communicator method displayFragment.
 */
package drawer;

import adpters.NavDrawerListAdapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import authentication.AuthenticationActivity;

import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseUser;
import com.ralnedor.R;

import database.DataSource;

import drawer.fragments.AboutRalnedor;
import drawer.fragments.DailyBonus;
import drawer.fragments.Home;
import drawer.fragments.Invitations;
import drawer.fragments.NearNetworks;
import drawer.fragments.Statistics;

import interfaces.Communicator;

import java.util.ArrayList;

import managers.RalnedorConnectivityManager;
import managers.RalnedorPreferencesManager;

import parse.NetworkIntegration;

import services.GPSTracker;

import setup.Availability;

import utilities.ToastMessage;
import utilities.YouttaActivity;
import utilities.YouttaDialog;

@SuppressLint("NewApi")
public class DrawerActivity extends YouttaActivity implements Communicator{

	// nav drawer title
	 private CharSequence mDrawerTitle;

	// used to store app title
	private CharSequence mTitle;

	// slide menu items
	private String[] navMenuTitles;
	private TypedArray navMenuIcons;

	private ArrayList<NavDrawerItem> navDrawerItems;
	private NavDrawerListAdapter adapter;

	private DrawerLayout drawerLayout;
	private ListView drawerList;
	private ActionBarDrawerToggle drawerToggle;
	/**
	 * Fragment picked by displayView or displayFragment; the close callback adds whatever is held
	 * here, so it is re-added on every drawer close.
	 */
	private Fragment fragment = null;
	private DataSource dataSource ;
	private GPSTracker gpsTracker ;
	Availability availability ;
	YouttaDialog dialog ;
	private RalnedorPreferencesManager preferences;
	/**
	 * Set only by locate when a location manager is available; while it is null,
	 * getNearNetworksFromParse throws inside its try and fetches nothing.
	 */
	private LatLng userLocationPoint ;
	private double longitude;
	private double latitude ;
	RalnedorConnectivityManager connManager;
	LinearLayout lay;
	ParseUser currentUser;
	/**
	 * Drawer index last chosen, read by the back key and the close callback.
	 */
	int position=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.drawe_activity_main);

			dialog = new YouttaDialog(this,this);

			availability = new Availability(this);

			currentUser = ParseUser.getCurrentUser();

			// Both titles start as the activity title; setTitle later replaces mTitle while
			// mDrawerTitle stays for the open drawer.
			mTitle = mDrawerTitle = getTitle();

			// load slide menu items
			navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);

			// nav drawer icons from resources
			navMenuIcons = getResources()
					.obtainTypedArray(R.array.nav_drawer_icons);

			drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			lay = (LinearLayout) findViewById(R.id.lay);
			drawerList = (ListView) findViewById(R.id.list_slidermenu);
			drawerList.setOnItemClickListener(new SlideMenuClickListener());

			// Must run before the adapter is built, because the adapter receives navDrawerItems.
			setNavDrawerItems();
			// setting the nav drawer list adapter
			adapter = new NavDrawerListAdapter(this,
					navDrawerItems);
			drawerList.setAdapter(adapter);

			drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
					R.drawable.ic_drawer_about, R.string.app_name) {
				// Showing the fragment waits until the drawer has finished closing; each close
				// re-adds the held fragment at the stored position.
				public void onDrawerClosed(View view) {
					getSupportActionBar().setTitle(mTitle);
					// calling onPrepareOptionsMenu() to show action bar icons
					invalidateOptionsMenu();
					addFragment(fragment,position);
				}

				public void onDrawerOpened(View drawerView) {
					getSupportActionBar().setTitle(mDrawerTitle);
					// calling onPrepareOptionsMenu() to hide action bar icons
					invalidateOptionsMenu();
				}
			};

			            drawerLayout.setDrawerListener(drawerToggle);

			 // initialize may start the login screen and finish this activity, but the rest of
			 // onCreate still runs.
			 initialize();

			// Only on a fresh start; after recreation the fragment manager restores the fragment
			// shown before.
			if (savedInstanceState == null) {
				// on first time display view for first nav item
				displayView(0);
				// Added directly rather than waiting for a drawer close callback.
				addFragment(fragment,0);
			}

			showNotify();
		} catch (Exception e) {
			ToastMessage.show(this, "Drawer Activity 145 : \n"+e);
		}
		
	}

	/**
	 * Slide menu item click listener
	 * */
	class SlideMenuClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				// display view for selected nav drawer item
				displayView(position);
			} catch (Exception e) {
				ToastMessage.show(DrawerActivity.this, "Drawer Activity 189 : \n"+e);
			}
			
		}
	}

	/**
	 * Builds seven entries in the order displayView's switch expects, taking title and icon by the
	 * same index; entry 4 is labelled "Activate Account" when the user's activated flag is false
	 * but keeps position 4. The icon array is recycled after the last read, so it must not be read
	 * again.
	 */
	private void setNavDrawerItems() {
		try {
			navDrawerItems = new ArrayList<NavDrawerItem>();
			// adding nav drawer items to array
			// Home
			navDrawerItems.add(new NavDrawerItem(navMenuTitles[0], navMenuIcons
					.getResourceId(0, 0)));
			// Near Networks
			navDrawerItems.add(new NavDrawerItem(navMenuTitles[1], navMenuIcons
					.getResourceId(1, 0)));

			navDrawerItems.add(new NavDrawerItem(navMenuTitles[2], navMenuIcons
					.getResourceId(2, 0)));
			// Daily Bonus
			navDrawerItems.add(new NavDrawerItem(navMenuTitles[3], navMenuIcons
					.getResourceId(3, 0)));

			// activation
			if(currentUser.getBoolean("activated")){
			navDrawerItems.add(new NavDrawerItem(navMenuTitles[4], navMenuIcons
					.getResourceId(4, 0)));
			}else{
				navDrawerItems.add(new NavDrawerItem("Activate Account",navMenuIcons.getResourceId(4, 0)));
			}
			
			// About Ralnedor
			navDrawerItems.add(new NavDrawerItem(navMenuTitles[5], navMenuIcons
					.getResourceId(5, 0)));

			
			// Logout
			navDrawerItems.add(new NavDrawerItem(navMenuTitles[6], navMenuIcons
					.getResourceId(6, 0)));

			
			// Recycle the typed array
			navMenuIcons.recycle();
		} catch (Exception e) {
			ToastMessage.show(this, "Drawer Activity 178 : \n"+e);
		}
		
	}

	private void initialize() {
		// Re-reads the current user instead of using the field set in onCreate.
		ParseUser currentUser = ParseUser.getCurrentUser();
		
		if (currentUser == null) {
			// Start an intent for the login activity
			startLoginActivity();
			// Finishing after starting login keeps back from returning to this screen.
			finish();
		}
	}

	/**
	 * The toggle consumes taps on the app icon to open or close the drawer; other items fall
	 * through.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// toggle nav drawer on selecting action bar app icon/title
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		// Handle action bar actions click
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Selects the fragment for the chosen nav drawer item and closes the drawer.
	 */
	private void displayView(int position) {
		// Reset first so a position with no fragment, such as 6 or an unknown index, leaves
		// nothing for addFragment to show.
		fragment = null;
		
		// Stored even for logout, so back from there returns to Home.
		this.position=position;

		switch (position) {
		case 0:
			fragment = new Home();
			break;
		case 1:
			fragment = new NearNetworks();
			break;
		case 2:
			fragment = new Statistics();
			break;

		case 3:
			fragment = new DailyBonus();
			break;
		
		case 4:
			fragment = new Invitations();
			break;

		case 5:
			fragment = new AboutRalnedor();
			break;
		case 6 : 
			dialog.showLogoutDialog();
			break;
			

		default:
			break;
		}
		
		// Closing an open drawer fires onDrawerClosed, which shows the chosen fragment.
		drawerLayout.closeDrawer(lay);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back from any entry but Home returns to Home; only at position 0 does it finish.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(position==0){
				finish();
			}else{
				displayView(0);
				// displayView has just set this.position to 0, so Home is added as position 0.
				addFragment(fragment,this.position);
			}
		}
		
		return false;
	}
	
	
	/**
	 * A null fragment does nothing; a position of 7 shows the fragment without overwriting the
	 * stored position.
	 */
	private void addFragment(Fragment fragment, int position){
		try {
			if (fragment != null) {
				
				if (position!=7){
					this.position=position;
				}
				
					 
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				// replace removes whatever fragment frame_container held.
				fragmentTransaction.replace(R.id.frame_container, fragment);
				fragmentTransaction.commit();
				// update selected item and title
				drawerList.setItemChecked(position, true);
				
				// Position 0 gets the fixed title "Home"; others use the resource title at that
				// index, so entry 4 shows its resource title even when the drawer lists "Activate
				// Account".
				if(position==0){
					setTitle("Home");
				}else{
					setTitle(navMenuTitles[position]);
				}
				
			}
		} catch (Exception e) {
			ToastMessage.show(this, "Drawer Activity Add Fragment : \n"+e);
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		mTitle = title;
		getSupportActionBar().setTitle(mTitle);
	}

	/**
	 * When using the ActionBarDrawerToggle, you must call it during
	 * onPostCreate() and onConfigurationChanged()...
	 */

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		drawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggls
		drawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Starts an activity that will prompt the user for a username and a
	 * password.
	 */
	private void startLoginActivity() {
		// FLAG_ACTIVITY_NEW_TASK is added with CLEAR_TOP so the login screen opens in a new task.
		Intent intent = new Intent(this, AuthenticationActivity.class);
		// Clears history.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	
	/**
	 * Yes asks Availability to install the missing app; No finishes this activity.
	 */
	private void showAlert(){
		new AlertDialog.Builder(this)
	    .setTitle("Note")
	    .setMessage("You must install RalraRo!")
	    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	availability.installApp();
	        }
	     })
	    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	finish();
	        }
	     })
	    .setIcon(android.R.drawable.ic_dialog_alert)
	     .show();
	}
	
	private void showNotify(){
		// Any extras bundle opens the dialog, with a null message when there is no "message" key.
		Bundle bundle= getIntent().getExtras();
		if(bundle!=null){
			String message = bundle.getString("message");
			dialog.showMessageDialog("Ralnedor Notification", message);
		}
	}
	
	@Override
	protected void onStart() {
		// Runs on every start, so the app check and location read repeat each time the screen
		// returns; it runs before onResume, so a location is read before the fetch is tried.
		super.onStart();
		try {
			String ralraRoPackage = getResources().getString(R.string.ralraRoPackage);
			boolean isInstalled = availability.appInstalledOrNot(ralraRoPackage);
			if(!isInstalled){
				showAlert();
			}else{
				availability.startService();
			}
			
			locate();
		} catch (Exception e) {
			ToastMessage.show(this, "Start Drawer \n"+e);
		}
		
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
			prepareHeader();
			// A new DataSource is opened on every resume, once the last resume's one is closed.
			preferences= new RalnedorPreferencesManager(this);
			if(dataSource!=null)
				dataSource.close();
			dataSource= new DataSource(this);
			dataSource.open();
			connManager= new RalnedorConnectivityManager(this);
			// The fetch is attempted until getNearNetworksFromParse sets the loaded flag; later
			// resumes skip it while the flag stays set.
			if(connManager.isConnected()&&!preferences.areNetworksLoaded()){
				getNearNetworksFromParse();
			}
		} catch (Exception e) {
			ToastMessage.show(this, "Prepare Header \n"+e);
		}
		
		
	}
	
	private void locate(){
		try {
			gpsTracker= new GPSTracker(this);
			// When getLocation returns null the settings prompt is shown and the stored point is
			// left as it was.
			LocationManager locationManager = gpsTracker.getLocation();
			if(locationManager==null){
				gpsTracker.showSettingsAlert();
			}else{
				gpsTracker.locateFromGPS();
				latitude=gpsTracker.getLatitude();
				longitude= gpsTracker.getLongitude();
				userLocationPoint =new LatLng(latitude, longitude) ;
			}
		} catch (Exception e) {
			ToastMessage.show(this, "GPS Location "+e);
		}
	}
	
	private void getNearNetworksFromParse(){
		try {
			NetworkIntegration integration= new NetworkIntegration(this);
			// A zero latitude or longitude is treated as no fix, and a verified email is required;
			// the loaded flag is set only when the fetch starts, so a skipped attempt is retried
			// on a later resume.
			if((userLocationPoint.latitude != 0) && (userLocationPoint.longitude != 0) && (currentUser.getBoolean("emailVerified"))){
				integration.getNearNetworksFromParse(userLocationPoint);
				preferences.setNetworksLoaded(true);
			}
		} catch (Exception e) {
			
		}
		
	}

	@Override
	public void displayFragment(Fragment fragment,int position) {
		this.fragment = fragment ;
		addFragment(fragment,position);
		
	}
	
	private void prepareHeader(){
		// Re-read on each resume so the header follows the logged-in user.
		ParseUser currentUser = ParseUser.getCurrentUser();
		
		TextView emailTV=(TextView) findViewById(R.id.email_header);
		TextView nameTV = (TextView) findViewById(R.id.name_header);
		
		// With no logged-in user the header views keep their previous text.
		if (currentUser != null) {
			
			// check if facebook authenticated or not
			// if facebook it has facebookId otherWise doesnt
			if ((currentUser.getString("facebookId") != null)) {
				emailTV.setText(currentUser.getEmail());
				nameTV.setText(currentUser.getString("name"));
			}else{
				emailTV.setText(currentUser.getEmail());
				nameTV.setText(currentUser.getUsername());
			} 
			
		} 
	}

}
