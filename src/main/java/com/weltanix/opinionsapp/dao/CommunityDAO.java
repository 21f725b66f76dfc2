/*
 * Persists Community records in a local SQLite table and reads them back as all rows, as the
 * followed channels, or as one row by id. Writes come in two forms: insert upserts a whole list by
 * id inside one transaction, while edit only updates an existing row. The followed flag is stored
 * as 1 or 0, and bindSQLite rebuilds each Community by matching column names, so the order of the
 * projected columns does not matter. Every method opens the database inherited from BaseDAO and
 * closes it before returning. SQL errors caught in the read and write methods are logged, not
 * thrown.
 */
package com.weltanix.opinionsapp.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.weltanix.opinionsapp.model.Community;
import com.weltanix.opinionsapp.model.enums.CommunityType;

import java.util.ArrayList;
import java.util.List;

public class CommunityDAO extends BaseDAO {

	private static String TAG = "BaseDAO";

	protected static final String TABLE_NAME = "tbl_communityOpinionsApp";
	protected static final String COLUMN_NAME_ID = "idOpinionsApp";
	protected static final String COLUMN_NAME_ID_MEMBERSHIP = "idMembershipOpinionsApp";
	protected static final String COLUMN_NAME_NAME = "nameOpinionsApp";
	protected static final String COLUMN_NAME_DESCRIPTION = "descriptionOpinionsApp";
	protected static final String COLUMN_NAME_FOLLOWE_BY_CONTEXT_USER = "followebByContextUserOpinionsApp";
	protected static final String COLUMN_NAME_FEED_COUNT = "feedCountOpinionsApp";
	protected static final String COLUMN_NAME_MEMBER_COUNT = "memberCountOpinionsApp";
	protected static final String COLUMN_NAME_TYPE = "typeOpinionsApp";

	public CommunityDAO(Context context) {
		super(context);
	}

	public void remove() {
		openWritable();
		database.delete(TABLE_NAME, null, null);
		close();
	}

	public List<Community> findAll() {
		openReadable();
		// Returned as an empty list when the table has no rows or the query fails, never as null.
		List<Community> communities = new ArrayList<Community>();

		String[] columns = { COLUMN_NAME_ID, COLUMN_NAME_NAME,
				COLUMN_NAME_FOLLOWE_BY_CONTEXT_USER,
				COLUMN_NAME_DESCRIPTION, COLUMN_NAME_FEED_COUNT,
				COLUMN_NAME_MEMBER_COUNT, COLUMN_NAME_TYPE,
				COLUMN_NAME_ID_MEMBERSHIP };

		try {
			Cursor cursor = database.query(TABLE_NAME, columns, null,
					null, null, null, null);
			cursor.moveToFirst();

			if (!cursor.isAfterLast()) {
				communities = new ArrayList<Community>();
				do {
					Community community = bindSQLite(cursor);
					communities.add(community);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage());
		} finally {
			close();
		}
		return communities;
	}
	
	public List<Community> findMyChannels() {
		openReadable();
		List<Community> communities = new ArrayList<Community>();

		String[] columns = { COLUMN_NAME_ID, COLUMN_NAME_NAME,
				COLUMN_NAME_FOLLOWE_BY_CONTEXT_USER,
				COLUMN_NAME_DESCRIPTION, COLUMN_NAME_FEED_COUNT,
				COLUMN_NAME_MEMBER_COUNT, COLUMN_NAME_TYPE,
				COLUMN_NAME_ID_MEMBERSHIP };
		
		// Two bound arguments: the channel type text from CommunityType, and "1", the stored value
		// of a followed community.
		String [] args = new String[]{CommunityType.CHANNEL.getType(), new Integer(1).toString()};
		
		// Matches only channels the context user follows; any other type, or a followed flag of 0,
		// is left out.
		String QUERY = "typeOpinionsApp == ? AND followebByContextUserOpinionsApp == ?";

		try {
			Cursor cursor = database.query(TABLE_NAME, columns, QUERY,
					args, null, null, null);
			cursor.moveToFirst();

			if (!cursor.isAfterLast()) {
				communities = new ArrayList<Community>();
				do {
					Community community = bindSQLite(cursor);
					communities.add(community);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage());
		} finally {
			close();
		}
		return communities;
	}

	public Community findById(Integer idCommunity) {
		openReadable();
		// Returned with no fields set when no row has this id, so callers get an empty Community
		// instead of null.
		Community community = new Community();
		String[] columns = { COLUMN_NAME_ID, COLUMN_NAME_NAME,
				COLUMN_NAME_FOLLOWE_BY_CONTEXT_USER,
				COLUMN_NAME_DESCRIPTION, COLUMN_NAME_TYPE,
				COLUMN_NAME_FEED_COUNT, COLUMN_NAME_MEMBER_COUNT, COLUMN_NAME_ID_MEMBERSHIP };

		String selection = COLUMN_NAME_ID + " == ?";
		// idCommunity must not be null, because toString on null throws before the query runs.
		String[] selectionArgs = { idCommunity.toString() };

		try {
			Cursor cursor = database.query(TABLE_NAME, columns, selection,
					selectionArgs, null, null, null);
			cursor.moveToFirst();

			if (!cursor.isAfterLast()) {
				community = bindSQLite(cursor);
			}
			cursor.close();
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage());
		} finally {
			close();
		}
		return community;
	}

	public void insert(List<Community> communities) {
		openWritable();
		try {
			database.beginTransaction();

			for (Community community : communities) {
				ContentValues values = new ContentValues();
				values.put(COLUMN_NAME_ID, community.getId());
				values.put(COLUMN_NAME_NAME, community.getName());
				values.put(COLUMN_NAME_DESCRIPTION, community.getDescription());
				values.put(COLUMN_NAME_FOLLOWE_BY_CONTEXT_USER, community.isFollowebByContextUser() ? 1 : 0);
				values.put(COLUMN_NAME_FEED_COUNT, community.getFeedCount());
				values.put(COLUMN_NAME_MEMBER_COUNT, community.getMemberCount());
				values.put(COLUMN_NAME_ID_MEMBERSHIP, community.getIdMembership());
				values.put(COLUMN_NAME_TYPE, community.getType());

				// Upsert by id: an existing row is overwritten, otherwise the community is
				// inserted. A failure skips setTransactionSuccessful, so endTransaction rolls back
				// every community in the list, and the error is only logged.
				long rows = database.update(TABLE_NAME, values, COLUMN_NAME_ID + " == ?", new String[] { String.valueOf(community.getId()) });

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

	public void edit(Community community) {
		openWritable();
		try {

			ContentValues values = new ContentValues();
			values.put(COLUMN_NAME_ID, community.getId());
			values.put(COLUMN_NAME_NAME, community.getName());
			values.put(COLUMN_NAME_DESCRIPTION, community.getDescription());
			values.put(COLUMN_NAME_FOLLOWE_BY_CONTEXT_USER, community.isFollowebByContextUser() ? 1 : 0);
			values.put(COLUMN_NAME_FEED_COUNT, community.getFeedCount());
			values.put(COLUMN_NAME_MEMBER_COUNT, community.getMemberCount());
			values.put(COLUMN_NAME_ID_MEMBERSHIP, community.getIdMembership());
			values.put(COLUMN_NAME_TYPE, community.getType());

			// Unlike insert, nothing is added when no row has this id. The update also runs
			// outside any transaction, so in that case the call returns quietly with the table
			// unchanged.
			database.update(TABLE_NAME, values, COLUMN_NAME_ID + " == ?",
					new String[] { String.valueOf(community.getId()) });

		} catch (SQLException e) {
			Log.e(TAG, e.getMessage());
		} finally {
			close();
		}
	}

	/**
	 * Bind the cursors values in the object.
	 * 
	 * @param cursor
	 *            - Cursor containing the values.
	 * @return Community - The values already storage into the object.
	 */
	private Community bindSQLite(Cursor cursor) {
		Community community = new Community();

		for (int i = 0; i < cursor.getColumnCount(); i++) {
			if (COLUMN_NAME_ID.equals(cursor.getColumnName(i))) {
				community.setId(cursor.getInt(i));
			} else if (COLUMN_NAME_NAME.equals(cursor.getColumnName(i))) {
				community.setName(cursor.getString(i));
			} else if (COLUMN_NAME_DESCRIPTION.equals(cursor.getColumnName(i))) {
				community.setDescription(cursor.getString(i));
			} else if (COLUMN_NAME_FOLLOWE_BY_CONTEXT_USER.equals(cursor.getColumnName(i))) {
				// Any stored value other than 1, including 0 or NULL, reads as not followed.
				community.setFollowebByContextUser(cursor.getInt(i) == 1 ? true : false);
			} else if (COLUMN_NAME_FEED_COUNT.equals(cursor.getColumnName(i))) {
				community.setFeedCount(cursor.getLong(i));
			} else if (COLUMN_NAME_MEMBER_COUNT.equals(cursor.getColumnName(i))) {
				community.setMemberCount(cursor.getLong(i));
			} else if (COLUMN_NAME_ID_MEMBERSHIP.equals(cursor.getColumnName(i))) {
				// The membership id is read back as text, while the community id is read as an
				// integer.
				community.setIdMembership(cursor.getString(i));
			} else if (COLUMN_NAME_TYPE.equals(cursor.getColumnName(i))) {
				community.setType(cursor.getString(i));
			}
		}
		return community;
	}
}
