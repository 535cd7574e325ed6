package com.velmelor.radio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * SQLite database handler for general purpose
 */
public class DBUtil {

	/**
	 * Static and shared by every instance. createDatabase sets it, and setDb, getDB and
	 * deleteDatabase depend on it being set first.
	 */
	public static String databaseName = "";
	private Context mCtx;

	public DBUtil(Context mCtx) {
		this.mCtx = mCtx;
	}

	/**
	 * It creates a database with given name
	 *
	 * @param databaseName as string
	 *            name of the database
	 */
	public void createDatabase(String databaseName) {
		DBUtil.databaseName = databaseName;
		SQLiteDatabase dbLocal;

		// Opened only to create the file and set its version, then closed.
		dbLocal = mCtx.openOrCreateDatabase(DBUtil.databaseName,
				SQLiteDatabase.CREATE_IF_NECESSARY, null);
		dbLocal.setVersion(1);
		dbLocal.setLockingEnabled(true);
		dbLocal.close();
	}

	/**
	 * returns the database,it it is no there then a new one is created with
	 * given name
	 *
	 * @param databaseName
	 *            as string value name of the database
	 * @return database as sqlite object
	 */
	public SQLiteDatabase getDatabase(String databaseName) {
		SQLiteDatabase dbLocal;

		dbLocal = mCtx.openOrCreateDatabase(databaseName,
				SQLiteDatabase.CREATE_IF_NECESSARY, null);
		dbLocal.setVersion(1);
		dbLocal.setLockingEnabled(true);

		// The caller must close the returned database.
		return dbLocal;
	}

	/**
	 * inserts the data in databse
	 *
	 * @param tableName
	 *            as string value , name of the table to bind with data to be
	 *            inserted
	 * @param data
	 *            as string value, data to be inserted
	 * @return string value confirmation message
	 */
	public String setDb(String tableName, String data) {
		SQLiteDatabase dbLocal = getDatabase(DBUtil.databaseName);
		// The table name is concatenated into SQL, so it must be a valid identifier. Each table
		// has a single text column.
		dbLocal.execSQL("CREATE TABLE IF NOT EXISTS " + tableName
				+ " (tempField text) ;");
		// Deleting before the insert keeps at most one row per table, so every call overwrites the
		// previous value.
		dbLocal.execSQL("delete from " + tableName + ";");
		ContentValues cv = new ContentValues();
		cv.put("tempField", data);
		dbLocal.insert(tableName, null, cv);
		dbLocal.close();
		return "done";
	}

	/**
	 * This Method gets data from database
	 *
	 * @param tableName
	 *            represents the table name
	 * @return string value, data related to the field name
	 */
	public String getDB(String tableName) {
		SQLiteDatabase dbLocal = getDatabase(DBUtil.databaseName);
		Cursor cur;
		String result = "";

		try {
			// A missing table throws here. The exception is caught and "" is returned.
			cur = dbLocal.query(tableName, null, null, null, null, null, null);
			cur.moveToFirst();
			// Runs at most once and reads the first column of the first row. An empty table leaves
			// the result as "".
			while (!cur.isAfterLast()) {
				result = cur.getString(0);
				break;
			}
			cur.close();

		} catch (Exception exp) {
			exp.printStackTrace();
		} finally {
			if (dbLocal.isOpen())
				dbLocal.close();
		}
		return result;
	}

	// This method delete the databse
	public void deleteDatabase() {
		// Deletes the database named by the last createDatabase call.
		mCtx.deleteDatabase(DBUtil.databaseName);
		Log.v("database deletion request", "database deleted named: "
				+ DBUtil.databaseName);
	}

}
