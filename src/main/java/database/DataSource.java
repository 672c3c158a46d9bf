/*
 * Wraps the local SQLite table of saved networks. open fetches the writable database that every
 * other method uses, so it must be called before any query, insert or delete, and close releases
 * it through the helper. addNetwork stores a network with its password encrypted, while the read
 * methods rebuild each row through getNetwork and hand back the password column as stored. Read
 * failures are swallowed and give an empty or partial list or null; an insert exception shows a
 * toast.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import encryption.Encryption;

import interfaces.ProcessCallback;

import java.util.ArrayList;
import java.util.List;

import utilities.ToastMessage;

public class DataSource {

    // Database fields
    private SQLiteDatabase database;
    /**
     * Creates or upgrades the schema when open first asks for the database.
     */
    private MySQLiteHelper dbHelper;
    Context context ;
    Encryption encryption ;
	/**
	 * This order fixes the indexes getNetwork reads: 0 row id, 1 object id, 2 SSID, 3 password, 4
	 * BSSID, 5 user id, 6 latitude, 7 longitude; change both together.
	 */
	private String[] allColumns = { MySQLiteHelper.COLUMN_ID,
			MySQLiteHelper.NETWORK_OBJ_ID,MySQLiteHelper.SSIDKey,
			MySQLiteHelper.PasswdKey,MySQLiteHelper.BSSIDKey ,
			MySQLiteHelper.userObjId,MySQLiteHelper.latitudeKey,MySQLiteHelper.longitudeKey};

    ProcessCallback onProcessFinished ;
    private String seedValue="ENCRYPTION_SEED_PLACEHOLDER";

	public DataSource(Context context) {
		dbHelper = new MySQLiteHelper(context);
		this.context=context;
		encryption=new Encryption(context,true);
	}

	public void deleteDB(){
		context.deleteDatabase(MySQLiteHelper.DATABASE_NAME);
	}

	
	public void clearTable(){
		// A null where clause matches every row, so the table is emptied; requires open first.
		database.delete(MySQLiteHelper.TABLE_Networks,null,null);
	}
	
	public void setOnQueryFinished(ProcessCallback onProcessFinished ){
		this.onProcessFinished=onProcessFinished;
	}

	public void open() throws SQLException {
		// The first call runs MySQLiteHelper's onCreate or onUpgrade as needed.
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	public void addNetwork(RalnedorNetwork connectedNetwork) {
		try {
			ContentValues values = new ContentValues();
			values.put(MySQLiteHelper.NETWORK_OBJ_ID,
					connectedNetwork.getNetObjID());
			// Only the password is encrypted; every other column is stored as given.
			String encryptedPasswd= encryption.encrypt(seedValue, connectedNetwork.getPasswd());
			values.put(MySQLiteHelper.SSIDKey, connectedNetwork.getSSID());
			values.put(MySQLiteHelper.PasswdKey, encryptedPasswd);
			values.put(MySQLiteHelper.BSSIDKey, connectedNetwork.getBSSID());
			values.put(MySQLiteHelper.userObjId, connectedNetwork.getUserObjId());
			values.put(MySQLiteHelper.latitudeKey, connectedNetwork.getLatitude());
			values.put(MySQLiteHelper.longitudeKey, connectedNetwork.getLongitude());

			// BSSID is unique in the schema, so inserting a BSSID already present fails; insert
			// reports this by returning -1 rather than throwing, so no toast appears and the older
			// row stays.
			database.insert(MySQLiteHelper.TABLE_Networks,
					null, values);

		} catch (Exception e) {
			ToastMessage.show(context, "Inserting Row : \n"+e);
		}

	}

	public void deleteNetwork(int id) {
		// Matches the autoincrement row id, which getNetwork does not copy into RalnedorNetwork.
		database.delete(MySQLiteHelper.TABLE_Networks, MySQLiteHelper.COLUMN_ID
				+ " = " + id, null);
	}

	public List<RalnedorNetwork> getNetworksFromDatabase() {
		List<RalnedorNetwork> networklist = new ArrayList<RalnedorNetwork>();
		// If the query or a row read throws, the rows gathered so far are returned.
		try {
			Cursor cursor = database.query(MySQLiteHelper.TABLE_Networks,
					allColumns, null, null, null, null, null);

			// On an empty table moveToFirst leaves the cursor past the end, so the loop runs zero
			// times and the list stays empty.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				RalnedorNetwork network = getNetwork(cursor);
				networklist.add(network);
				cursor.moveToNext();
			}
			// make sure to close the cursor
			cursor.close();

		} catch (Exception e) {
		}
		return networklist;
	}
	
	/**
	 * Returns null when no row matches.
	 */
	public RalnedorNetwork findNetwork(String BSSID){
		RalnedorNetwork connectedNetwork=null;
		try {
			// The BSSID is passed as a bound argument, and because the column is unique at most
			// one row matches.
			Cursor cursor = database.query(MySQLiteHelper.TABLE_Networks,
					allColumns, MySQLiteHelper.BSSIDKey+"=?", new String[] { BSSID }, null, null, null);

			cursor.moveToFirst();
			
			// getCount guards the empty result, where reading the unpositioned cursor would throw;
			// column 0 is the row id.
			if(cursor.getCount() > 0 && !cursor.isNull(0)){
				connectedNetwork = getNetwork(cursor);
			}else{
				
				connectedNetwork=null;
			}
			
			cursor.close();

		} catch (Exception e) {
		}
		return connectedNetwork ;
		
	}
	
	/**
	 * Reads the row the cursor is already on, by the fixed indexes of allColumns; the caller
	 * positions the cursor.
	 */
	private RalnedorNetwork getNetwork(Cursor cursor) {
		RalnedorNetwork connectedNetwork = new RalnedorNetwork();
		connectedNetwork.setNetObjID(cursor.getString(1));
		connectedNetwork.setSSID(cursor.getString(2));
		connectedNetwork.setPasswd(cursor.getString(3));
		connectedNetwork.setBSSID(cursor.getString(4));
		connectedNetwork.setUserObjId(cursor.getString(5));
		connectedNetwork.setLatitude(cursor.getDouble(6));
		connectedNetwork.setLongitude(cursor.getDouble(7));
		return connectedNetwork;
	}
}
