/*
 * Stores notifications in tbl_notificationOpinionsApp, keyed by idOpinionsApp, with an integer
 * type, date text, a description and an integer icon. Writes are upserts: each notification is
 * first updated by id and inserted only if no row matched, either one at a time or as a batch
 * inside one transaction. findAll reads rows back newest day first through bindSQLite. Each method
 * opens the inherited database handle and closes it before returning.
 */
package com.weltanix.opinionsapp.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.weltanix.opinionsapp.model.Notification;

import java.util.ArrayList;
import java.util.List;

public class NotificationDAO extends BaseDAO{
	protected static final String TABLE_NAME = "tbl_notificationOpinionsApp";
	
	protected static final String COLUMN_NAME_ID = "idOpinionsApp";
	protected static final String COLUMN_NAME_TYPE = "typeOpinionsApp";
	protected static final String COLUMN_NAME_DATE = "dateOpinionsApp";
	protected static final String COLUMN_NAME_DESCRIPTION = "descriptionOpinionsApp";
	protected static final String COLUMN_NAME_ICON = "iconOpinionsApp";
	
	public NotificationDAO(Context context) {
		super(context);
	}

	/**
	 * Deletes every notification of the given type. The type is bound as text through toString.
	 */
	public void removeByType(Integer type){		
		openWritable();
		String[] args = {type.toString()};
		database.delete(TABLE_NAME, COLUMN_NAME_TYPE + " == ?" , args);
		close();
	}
	
	/**
	 * Deletes the row with this id. An id that matches no row deletes nothing.
	 */
	public void removeById(Long id){		
		openWritable();
		String[] args = {id.toString()};
		database.delete(TABLE_NAME, COLUMN_NAME_ID + " == ?" , args);
		close();
	}
	
	public void remove(){		
		openWritable();
		database.delete(TABLE_NAME, null , null);
		close();
	}
	
	/**
	 * Returns null, not an empty list, when the table has no rows, so callers have to check for
	 * null.
	 */
	public List<Notification> findAll() {
		openReadable();
		List<Notification> itemList = null;
		Cursor cursor;
		String[] columns = new String[] {
				COLUMN_NAME_ID, COLUMN_NAME_DATE, COLUMN_NAME_TYPE,  COLUMN_NAME_ICON, COLUMN_NAME_DESCRIPTION}; 
		try {
			// SQLite's date() keeps only the calendar day, so rows from the same day have no set
			// order among themselves. Values that date() cannot parse become NULL, and NULL sorts
			// last in descending order.
			String orderBy = "date("+COLUMN_NAME_DATE+") DESC";
			cursor = database.query(TABLE_NAME, columns, null, null, null, null, orderBy);
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				itemList = new ArrayList<Notification>();
				do {
					itemList.add(bindSQLite(cursor));
				} while (cursor.moveToNext());
			}
			
			cursor.close();
		} catch (SQLException e) {
			// Rethrows a new SQLException that carries only the message. close still runs in the
			// finally block.
			throw new SQLException(e.getMessage());
		} finally {
			close();
		}
		
	    return itemList;
	}

	//TODO consider creating new models, to use generics and create a general implementation for this methods
	
	public void insert(List<Notification> itemList) {
		// The batch upsert runs inside one transaction. Rows commit together only if the loop
		// finishes; otherwise endTransaction rolls them all back.
		openWritable();
		ContentValues cv;
		try {
			database.beginTransaction();
			for (Notification obj : itemList) {
				cv = new ContentValues();
				cv.put(COLUMN_NAME_ID, obj.getId());
				cv.put(COLUMN_NAME_DESCRIPTION, obj.getDescription());
				cv.put(COLUMN_NAME_DATE, obj.getDate());
				cv.put(COLUMN_NAME_TYPE, obj.getType());
				cv.put(COLUMN_NAME_ICON, obj.getIcon());
				
				String[] args = {String.valueOf(obj.getId())};
				// update returns the number of rows it changed, so 0 means the id is new and the
				// row is inserted. Example: with id 7 already stored, a notification with id 7
				// replaces that row's fields, while one with id 8 is added as a new row.
				if (database.update(TABLE_NAME, cv, COLUMN_NAME_ID + " == ?", args) == 0) {
					database.insert(TABLE_NAME, "null", cv);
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
	 * Upserts a single notification with the same update-then-insert rule, without an explicit
	 * transaction.
	 */
	public void insert(Notification item) {
		openWritable();
		ContentValues cv;
		try {
			cv = new ContentValues();
			cv.put(COLUMN_NAME_ID, item.getId());
			cv.put(COLUMN_NAME_DESCRIPTION, item.getDescription());
			cv.put(COLUMN_NAME_DATE, item.getDate());
			cv.put(COLUMN_NAME_TYPE, item.getType());
			cv.put(COLUMN_NAME_ICON, item.getIcon());
			
			String[] args = {String.valueOf(item.getId())};
			if (database.update(TABLE_NAME, cv, COLUMN_NAME_ID + " == ?", args) == 0) {
				database.insert(TABLE_NAME, "null", cv);
			}
		} catch (SQLException e) {
			throw new SQLException(e.getMessage());
		} finally {
			close();
		}		
	}
	
	/**
	 * Matches columns by name: id is read as a long, type and icon as ints, and date and
	 * description as strings.
	 */
	private Notification bindSQLite(Cursor cursor) {
		Notification item = new Notification();
		
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			if(COLUMN_NAME_ID.equals(cursor.getColumnName(i))){
				item.setId(cursor.getLong(i));
			}else if(COLUMN_NAME_TYPE.equals(cursor.getColumnName(i))){
				item.setType(cursor.getInt(i));
			}else if(COLUMN_NAME_DATE.equals(cursor.getColumnName(i))){
				item.setDate(cursor.getString(i));
			}else if(COLUMN_NAME_DESCRIPTION.equals(cursor.getColumnName(i))){
				item.setDescription(cursor.getString(i));
			}else if(COLUMN_NAME_ICON.equals(cursor.getColumnName(i))){
				item.setIcon(cursor.getInt(i));
			}
		}
		
		return item;
	}
}
