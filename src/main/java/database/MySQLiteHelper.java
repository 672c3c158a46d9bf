/*
 * Defines the single ConnectedNetwork table in Networks.db and lets SQLiteOpenHelper create it on
 * first open. When a file with an older version is opened, the table is dropped and rebuilt,
 * discarding saved networks, and a toast reports the upgrade. DataSource uses these column
 * constants for its queries and inserts.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import utilities.ToastMessage;

public class MySQLiteHelper extends SQLiteOpenHelper {

	public static final String TABLE_Networks = "ConnectedNetwork";
	public static final String COLUMN_ID = "_id";
	public static final String NETWORK_OBJ_ID = "network_id";
	public static final String twitterID ="twitterID" ;
	public static final String userObjId ="userObjId" ;
	public static final String latitudeKey="latitude";
	public static final String longitudeKey ="longitude";
	public static final String pointKey ="location";
	public static final String SSIDKey = "SSID";
	public static final String PasswdKey = "Password";
	public static final String BSSIDKey = "BSSID";
	public static final String DATABASE_NAME = "Networks.db";
	/**
	 * Raising this makes existing databases go through onUpgrade, which empties the table.
	 */
	public static final int DATABASE_VERSION = 3;
	Context context;

	// Database creation sql statement
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_Networks + "(" + COLUMN_ID
			+ " integer primary key autoincrement, "
			+ NETWORK_OBJ_ID + " text not null, "
			+ SSIDKey + " text not null, "
			+ PasswdKey + " text not null, "
			+	BSSIDKey + " text not null unique, "
			+ userObjId + " text not null, "
			+ latitudeKey + " REAL, "
			+ longitudeKey + " REAL " + ");";

	public MySQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context= context ;
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// Runs only when the database file doesn't exist yet; every text column is not null and
		// BSSID is unique, while latitude and longitude may be null.
		database.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops rather than migrating, so every saved row is discarded before onCreate rebuilds
		// the empty table.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_Networks);
		ToastMessage.show(context, "on Upgrade");
		onCreate(db);
	}

}
