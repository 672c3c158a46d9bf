/*
 * Holds one network's registration record as plain fields with getters and setters. Nothing is
 * checked, so any value, null included, is stored as given. The coordinates stay 0.0 until they
 * are set, and that can't be told apart from a real reading at 0,0.
 */
package database;

/**
 * A registered network: its Parse object id, SSID, password, BSSID, the provider's user object
 * id and its location.
 */
public class RalnedorNetwork {

	private String netObjID;
	private String SSID;
	/**
	 * Kept exactly as set; this class doesn't encrypt or decode it.
	 */
	private String passwd;
	private String BSSID;
	private String userObjId;
	private double latitude;
	private double longitude;

	public String getNetObjID() {
		return netObjID;
	}

	public void setNetObjID(String netObjID) {
		this.netObjID = netObjID;
	}

	public String getSSID() {
		return SSID;
	}

	public void setSSID(String SSID) {
		this.SSID = SSID;
	}

	public String getPasswd() {
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public String getBSSID() {
		return BSSID;
	}

	public void setBSSID(String BSSID) {
		this.BSSID = BSSID;
	}

	public String getUserObjId() {
		return userObjId;
	}

	public void setUserObjId(String userObjId) {
		this.userObjId = userObjId;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
