/*
 * Stores search keywords in a one-table SQLite database, each row with an autoincrement id. One
 * shared instance is made by initSingleton and read through instance(). open() must run first,
 * since insert, delete and fetch use the handle it sets, and close() releases the helper. On a
 * version change the helper drops and recreates the table, losing every row.
 */
package com.evnevo.TWifiZone;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class HistoryDatabase {

	private static final String TAG = AppConf.TAG;
	private static final String DATABASE_NAME = "history.db";
	private static final String DATABASE_TABLE = "keyword_history_table";
	private static final int DATABASE_VERSION = 1;
	public static final String KEY_ROWID = "_id";

	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private final Context mCtx;

	private static final String DATABASE_CREATE = "create table keyword_history_table (_id integer primary key autoincrement,keyword text);";

	private static HistoryDatabase singleton = null;

	public HistoryDatabase(Context ctx) {
		this.mCtx = ctx;
	}

	public HistoryDatabase open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
	}

	public long insertData(String keyword) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("keyword", keyword);
		// Returns the new row id, or -1 when SQLite rejects the insert.
		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}

	public boolean deleteData(int rowID) {
		// True only when at least one row matched; an unknown id deletes nothing and gives false.
		return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowID, null) > 0;
	}

	public Cursor fetchAllData() {
		// Distinct on the single keyword column, so a keyword saved twice shows once; with no
		// order clause the row order is up to SQLite.
		return mDb.query(true, DATABASE_TABLE,
				new String[] { "keyword" }, null,
				null, null, null,
				null, null);
	}

	private class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading db from version" + oldVersion + " to"
					+ newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}
	}

	public static void initSingleton(Context mContext) {
		singleton = new HistoryDatabase(mContext);
	}

	public static HistoryDatabase instance() {
		// Null until initSingleton has run.
		return singleton;
	}
}
