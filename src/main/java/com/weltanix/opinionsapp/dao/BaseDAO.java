package com.weltanix.opinionsapp.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Base of the DAOs: opens the local database through DBHelper into database and closes it.
 */
public class BaseDAO {

	protected SQLiteDatabase database;
	private DBHelper dbHelper;

	public BaseDAO(Context context) {
		dbHelper = new DBHelper(context);
	}

	protected void openWritable() {
		// database is null until one of the open methods has run.
		database = dbHelper.getWritableDatabase();
	}

	protected void openReadable() {
		database = dbHelper.getReadableDatabase();
	}

	/**
	 * database keeps its reference after closing; open again before the next query.
	 */
	protected void close() {
		dbHelper.close();
	}
}
