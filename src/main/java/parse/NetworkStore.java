/*
 * Copies Parse Networks rows into the local database: each row's object id, SSID, password, BSSID,
 * owner id and location are set on a RalnedorNetwork and added through a DataSource that this
 * method opens and closes itself.
 */
package parse;

import android.content.Context;

import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

import database.DataSource;
import database.RalnedorNetwork;

import java.util.List;

public class NetworkStore {

	private static final String SSIDKey = "SSID";
	private static final String PasswdKey = "Password";
	private static final String BSSIDKey = "BSSID";
	private static final String userIdKey = "userObjId";

	Context context;
	public NetworkStore(Context context) {
		this.context = context;
	}

	public void storeNetworksInDatabase(List<ParseObject> list) {
		DataSource dataSource = new DataSource(context);
		dataSource.open();
		// One object serves every row; all fields are set again on each pass, so no value from the
		// previous row carries over.
		RalnedorNetwork network = new RalnedorNetwork();
		for (int i = 0; i < list.size(); i++) {
			// Same "location" key that NetworkIntegration uses for its distance query.
			ParseGeoPoint point = list.get(i).getParseGeoPoint("location");

			network.setNetObjID(list.get(i).getObjectId());
			network.setSSID(list.get(i).getString(SSIDKey));
			network.setPasswd(list.get(i).getString(PasswdKey));
			network.setBSSID(list.get(i).getString(BSSIDKey));
			network.setUserObjId(list.get(i).getString(userIdKey));
			network.setLatitude(point.getLatitude());
			network.setLongitude(point.getLongitude());
			dataSource.addNetwork(network);
		}
		dataSource.close();
	}

}
