/*
 * Stores favourite POIs in a SQLite table, one row per POIData keyed by its id text. Callers run
 * initSingleton once, get the shared object with instance(), then call open() before any insert,
 * delete or query. mDb stays null until open runs, and close releases the helper.
 */
package com.evnevo.TWifiZone;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class FavoriteDatabase {

	public static final String KEY_ROWID = "id";

	private static final String TAG = AppConf.TAG;

	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	private static final String DATABASE_NAME = "favorite.db";
	private static final String DATABASE_TABLE = "favorite_table";
	/**
	 * Raising this number makes onUpgrade drop and recreate the table, losing every saved
	 * favourite.
	 */
	private static final int DATABASE_VERSION = 2;

	private final Context mCtx;

	private static final String DATABASE_CREATE = "create table favorite_table (id text primary key," + "name text not null," + "long_address text,"
			+ "address text," + "sale_info text," + "longitude double," + "latitude double," + "kind text," + "phone text," + "tmembership_cashback_sale text," + "tmembership_sale text," + "url text," + "image text," + "provider text);";

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading db from version" + oldVersion + " to" + newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS favorite_table");
			onCreate(db);
		}
	}

	public FavoriteDatabase(Context ctx) {
		this.mCtx = ctx;
	}

	public FavoriteDatabase open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
	}

	/**
	 * Columns come from POIData.fillContentValues. insert returns the new row id, or -1 on error,
	 * for example when a row with the same id already exists, since id is the primary key.
	 */
	public long insertData(POIData poi) {

		ContentValues initialValues = new ContentValues();

		poi.fillContentValues(initialValues);

		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}

	/**
	 * Passes the id as a bound argument rather than building it into the SQL, and returns true
	 * only if at least one row was removed.
	 */
	public boolean deleteData(String rowID) {
		// a null id matches no row
		if(rowID == null)
			return false;
		return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=?", new String[] { rowID }) > 0;
	}

	public Cursor fetchAllData() {

		return mDb.query(DATABASE_TABLE, new String[] { KEY_ROWID, "name", "long_address", "address", "sale_info", "longitude", "latitude", "kind", "phone", "tmembership_cashback_sale", "tmembership_sale", "url", "image", "provider" }, null, null, null, null, null);
	}

	private static FavoriteDatabase singleton;
	
	/**
	 * Only the first call creates the object and keeps its Context; later calls are ignored. Until
	 * then, instance() returns null.
	 */
	public static void initSingleton(Context context) {
		
		if(singleton == null) {
			singleton = new FavoriteDatabase(context);
		}
	}
	
	public static FavoriteDatabase instance() {		
		return singleton;
	}
	
}
