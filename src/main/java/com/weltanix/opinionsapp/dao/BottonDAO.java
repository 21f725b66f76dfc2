/*
 * Keeps Botton records in a local SQLite table, with a batch insert that upserts by id, full and
 * filtered reads, a count of earned rows and a table wipe. The earned flag is stored as the
 * integer 1 or 0 and turned back into a boolean in bindSQLite, which every read uses to fill a
 * Botton by column name. Each method opens the database inherited from BaseDAO and closes it
 * before returning. SQL errors caught in findAll, findLastEarned and insert are logged and
 * swallowed, so callers receive whatever result was built instead of an exception.
 */
package com.weltanix.opinionsapp.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.weltanix.opinionsapp.model.Botton;

import java.util.ArrayList;
import java.util.List;

public class BottonDAO extends BaseDAO {

	private static String TAG = "BaseDAO";

	protected static final String TABLE_NAME = "tbl_bottomOpinionsApp";
	protected static final String COLUMN_NAME_ID = "idOpinionsApp";
	protected static final String COLUMN_NAME_NAME = "nameOpinionsApp";
	protected static final String COLUMN_NAME_DESCRIPTION = "descriptionOpinionsApp";
	protected static final String COLUMN_NAME_EARNED = "isEarnedOpinionsApp";
	protected static final String COLUMN_NAME_TITLE = "titleOpinionsApp";
	protected static final String COLUMN_NAME_BOTTON_LONG_DESCRIPTION = "botton_long_descriptionOpinionsApp";

	public BottonDAO(Context context) {
		super(context);
	}

	public void remove() {
		openWritable();
		database.delete(TABLE_NAME, null, null);
		close();
	}

	public List<Botton> findAll() {
		openReadable();
		List<Botton> bottons = new ArrayList<Botton>();

		String[] columns = { COLUMN_NAME_ID, COLUMN_NAME_NAME,
				COLUMN_NAME_DESCRIPTION, COLUMN_NAME_EARNED, COLUMN_NAME_TITLE, COLUMN_NAME_BOTTON_LONG_DESCRIPTION };

		try {
			Cursor cursor = database.query(TABLE_NAME, columns, null, null,
					null, null, COLUMN_NAME_ID + ", " + COLUMN_NAME_EARNED + " DESC");
			cursor.moveToFirst();

			if (!cursor.isAfterLast()) {
				bottons = new ArrayList<Botton>();
				do {
					Botton botton = bindSQLite(cursor);
					bottons.add(botton);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage());
		} finally {
			close();
		}
		// Empty list, not null, when the table has no rows; after a logged failure it holds the
		// rows bound before the error.
		return bottons;
	}
	
	public Integer countEarned() {
		openReadable();
		// count(*) returns exactly one row, with 0 when nothing matches, so column 0 can be read
		// after moveToFirst without an empty check.
		String QUERY = "SELECT count(*) FROM tbl_bottomOpinionsApp WHERE isEarnedOpinionsApp ==1";
		Cursor cursor = database.rawQuery(QUERY, null);
		cursor.moveToFirst();
		Integer count = cursor.getInt(0);
		cursor.close();
		close();
		return count;
	}
	
	/**
	 * With earned true this returns the earned row with the highest id. With earned false it returns the
	 * unearned row with the lowest id. When nothing matches, a new empty Botton is returned, never
	 * null.
	 */
	public Botton findLastEarned(Boolean earned){
		openReadable();
		Botton botton = new Botton();

		String[] columns = { COLUMN_NAME_ID, COLUMN_NAME_NAME,
				COLUMN_NAME_DESCRIPTION, COLUMN_NAME_EARNED, COLUMN_NAME_TITLE, COLUMN_NAME_BOTTON_LONG_DESCRIPTION };
		
        // The flag is compared against the stored integer as text. earned must not be null, or
        // unboxing it throws.
        String[] selectionArgs = {earned ? String.valueOf(1) : String.valueOf(0)};
        // The limit rides on the order clause because this query overload takes no limit argument;
        // for example, earned true gives "idOpinionsApp DESC LIMIT 1".
        String orderBy = earned ? COLUMN_NAME_ID + " DESC LIMIT 1" : COLUMN_NAME_ID + " LIMIT 1";
        String selection = "isEarnedOpinionsApp == ? ";

		try {
			Cursor cursor = database.query(TABLE_NAME, columns, selection,
					selectionArgs, null, null, orderBy);
			cursor.moveToFirst();

			if (!cursor.isAfterLast()) {
				botton = bindSQLite(cursor);
			}
			cursor.close();
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage());
		} finally {
			close();
		}
		return botton;

	}

	public void insert(List<Botton> bottons) {
		openWritable();
		try {
			database.beginTransaction();

			for (Botton botton : bottons) {
				ContentValues values = new ContentValues();
				values.put(COLUMN_NAME_ID, botton.getId());
				values.put(COLUMN_NAME_NAME, botton.getName());
				values.put(COLUMN_NAME_DESCRIPTION, botton.getDesciption());
				values.put(COLUMN_NAME_EARNED, botton.isEarned() ? 1 : 0);
				values.put(COLUMN_NAME_TITLE, botton.getTitle());
				values.put(COLUMN_NAME_BOTTON_LONG_DESCRIPTION, botton.getBottonLongDescription());

				// Overwrites the row with this id, and the record is inserted only when no row
				// matched. If any statement fails, setTransactionSuccessful is skipped and
				// endTransaction rolls back the whole batch.
				long rows = database.update(TABLE_NAME, values, COLUMN_NAME_ID
						+ " == ?", new String[] { String.valueOf(botton.getId()) });

				if (rows == 0) {
					database.insert(TABLE_NAME, "null", values);
				}
			}

			database.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage());
		} finally {
			database.endTransaction();
			close();
		}
	}

	private Botton bindSQLite(Cursor cursor) {
		Botton botton = new Botton();

		for (int i = 0; i < cursor.getColumnCount(); i++) {
			if (COLUMN_NAME_ID.equals(cursor.getColumnName(i))) {
				botton.setId(cursor.getInt(i));
			} else if (COLUMN_NAME_NAME.equals(cursor.getColumnName(i))) {
				botton.setName(cursor.getString(i));
			} else if (COLUMN_NAME_DESCRIPTION.equals(cursor.getColumnName(i))) {
				botton.setDesciption(cursor.getString(i));
			} else if (COLUMN_NAME_EARNED.equals(cursor.getColumnName(i))) {
				// Only the value 1 reads as earned; 0, NULL or any other number reads as false.
				botton.setEarned(cursor.getInt(i) == 1 ? true : false);
			} else if (COLUMN_NAME_TITLE.equals(cursor.getColumnName(i))) {
				botton.setTitle(cursor.getString(i));
			} else if (COLUMN_NAME_BOTTON_LONG_DESCRIPTION.equals(cursor.getColumnName(i))) {
				botton.setBottonLongDescription(cursor.getString(i));
			}
		}

		return botton;
	}
}
