/*
 * Stores and reads advanced profile rows in one local SQLite table, mapping each row to an
 * AdvancedProfile through the database inherited from BaseDAO. Each public method opens the
 * inherited database before using it and closes it afterwards, so every call stands on its own.
 * insert writes a batch as upserts keyed on the URL column inside a single transaction. findAll
 * reads every row back through bindSQLite, and remove clears the table.
 */
package com.weltanix.opinionsapp.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.weltanix.opinionsapp.model.AdvancedProfile;

import java.util.ArrayList;
import java.util.List;

public class AdvancedProfileDAO extends BaseDAO {

	protected static final String TABLE_NAME = "tbl_advanced_profileOpinionsApp";
	protected static final String COLUMN_NAME_URL = "urlOpinionsApp";
	protected static final String COLUMN_NAME_IDENTIFIER = "identifierOpinionsApp";
	protected static final String COLUMN_NAME_CLOSED = "closedOpinionsApp";
	protected static final String COLUMN_NAME_DESCRIPTION = "descriptionOpinionsApp";

	public AdvancedProfileDAO(Context context) {
		super(context);
	}

	public void remove() {
		openWritable();
		database.delete(TABLE_NAME, null, null);
		close();
	}

	public List<AdvancedProfile> findAll() {
		openReadable();
		String[] columns = { COLUMN_NAME_URL, COLUMN_NAME_IDENTIFIER,
				COLUMN_NAME_CLOSED, COLUMN_NAME_DESCRIPTION };
		// Stays null when the table has no rows, so callers get null rather than an empty list.
		List<AdvancedProfile> advancedProfiles = null;

		try {
			Cursor cursor = database.query(TABLE_NAME, columns, null, null,
					null, null, null);
			cursor.moveToFirst();

			if (!cursor.isAfterLast()) {
				advancedProfiles = new ArrayList<AdvancedProfile>();
				do {
					AdvancedProfile advancedProfile = bindSQLite(cursor);
					advancedProfiles.add(advancedProfile);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (SQLException e) {
			// The failure is rethrown as a new SQLException carrying only the message, after the
			// finally block has closed the database.
			throw new SQLException(e.getMessage());
		} finally {
			close();
		}
		return advancedProfiles;
	}


	public void insert(List<AdvancedProfile> advancedProfiles) {
		openWritable();
		try {
			database.beginTransaction();

			for (AdvancedProfile advancedProfile : advancedProfiles) {
				ContentValues values = new ContentValues();
				values.put(COLUMN_NAME_URL, advancedProfile.getUrl());
				values.put(COLUMN_NAME_IDENTIFIER, advancedProfile.getIdentifier());
				values.put(COLUMN_NAME_CLOSED, advancedProfile.getClosed());
				values.put(COLUMN_NAME_DESCRIPTION, advancedProfile.getDescription());

				// Upsert by URL: rows whose URL equals this one are overwritten, and a new row is
				// inserted below only when none matched. A null URL becomes the text "null" here,
				// which never equals a NULL column, so such a profile is inserted again on every
				// call.
				long rows = database.update(TABLE_NAME, values, COLUMN_NAME_URL
						+ " == ?", new String[] { String.valueOf(advancedProfile.getUrl()) });

				if (rows == 0) {
					database.insert(TABLE_NAME, "null", values);
				}
			}

			database.setTransactionSuccessful();
		} catch (SQLException e) {
			throw new SQLException(e.getMessage());
		} finally {
			database.endTransaction();
			close();
		}
	}

	/**
	 * Bind the cursors values in the object.
	 * 
	 * @param cursor
	 *            - Cursor containing the values.
	 * @return AdvancedProfile - The values already storage into the object.
	 */
	private AdvancedProfile bindSQLite(Cursor cursor) {
		AdvancedProfile advancedProfile = new AdvancedProfile();

		for (int i = 0; i < cursor.getColumnCount(); i++) {
			if (COLUMN_NAME_URL.equals(cursor.getColumnName(i))) {
				advancedProfile.setUrl(cursor.getString(i));
			} else if (COLUMN_NAME_IDENTIFIER.equals(cursor.getColumnName(i))) {
				advancedProfile.setIdentifier(cursor.getString(i));
			} else if (COLUMN_NAME_CLOSED.equals(cursor.getColumnName(i))) {
				advancedProfile.setClosed(cursor.getString(i));
			} else if (COLUMN_NAME_DESCRIPTION.equals(cursor.getColumnName(i))) {
				advancedProfile.setDescription(cursor.getString(i));
			}
		}

		return advancedProfile;
	}
}
