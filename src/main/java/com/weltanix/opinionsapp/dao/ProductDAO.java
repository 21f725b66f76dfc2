/*
 * Stores products in tbl_productOpinionsApp: an id, an integer type flag, points, an image path
 * and a description. Products are saved by a transactional upsert keyed on id, and read back
 * either all at once or filtered by type. They are removed either by type or all together. Each
 * method opens the inherited database handle and closes it before returning, and both readers
 * build items through bindSQLite.
 */
package com.weltanix.opinionsapp.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.weltanix.opinionsapp.model.Product;

import java.util.ArrayList;
import java.util.List;

public class ProductDAO extends BaseDAO{
	protected static final String TABLE_NAME = "tbl_productOpinionsApp";
	
	protected static final String COLUMN_NAME_ID = "idOpinionsApp";
	protected static final String COLUMN_NAME_TYPE = "typeOpinionsApp";
	protected static final String COLUMN_NAME_POINTS = "pointsOpinionsApp";
	protected static final String COLUMN_NAME_IMAGE_PATH = "imagePathOpinionsApp";
	protected static final String COLUMN_NAME_DESCRIPTION = "descriptionOpinionsApp";
	
	public ProductDAO(Context context) {
		super(context);
	}

	/**
	 * Deletes the products whose type equals typeFlag. The flag is bound as text through toString.
	 */
	public void removeByType(Integer typeFlag){		
		openWritable();
		String[] args = {typeFlag.toString()};
		database.delete(TABLE_NAME, COLUMN_NAME_TYPE + " == ?" , args);
		close();
	}
	
	/**
	 * A null where clause matches every row, so this empties the table.
	 */
	public void remove(){		
		openWritable();
		database.delete(TABLE_NAME, null , null);
		close();
	}
	
	/**
	 * No ORDER BY is given, so rows come back in SQLite's scan order. An empty table gives null
	 * rather than an empty list.
	 */
	public List<Product> findAll() {
		openReadable();
		List<Product> itemList = null;
		Cursor cursor;
		String[] columns = new String[] {
				COLUMN_NAME_ID, COLUMN_NAME_POINTS, 
				COLUMN_NAME_TYPE,  COLUMN_NAME_IMAGE_PATH, COLUMN_NAME_DESCRIPTION}; 
		try {
			cursor = database.query(TABLE_NAME, columns, null, null, null, null, null);
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				itemList = new ArrayList<Product>();
				do {
					itemList.add(bindSQLite(cursor));
				} while (cursor.moveToNext());
			}
			
			cursor.close();
		} catch (SQLException e) {
			throw new SQLException(e.getMessage());
		} finally {
			close();
		}
		
	    return itemList;
	}
	
	/**
	 * Works like findAll but keeps only one type, passed as a bound parameter. Returns null when
	 * no product has that type.
	 */
	public List<Product> findByType(Integer typeFlag) {
		openReadable();
		List<Product> itemList = null;
		Cursor cursor;
		String[] columns = new String[] {
				COLUMN_NAME_ID, COLUMN_NAME_POINTS, 
				COLUMN_NAME_TYPE,  COLUMN_NAME_IMAGE_PATH, COLUMN_NAME_DESCRIPTION}; 
		try {
			String[] args = {typeFlag.toString()};
			cursor = database.query(TABLE_NAME, columns, COLUMN_NAME_TYPE + " == ?", args, null, null, null);
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				itemList = new ArrayList<Product>();
				do {
					itemList.add(bindSQLite(cursor));
				} while (cursor.moveToNext());
			}
			
			cursor.close();
		} catch (SQLException e) {
			throw new SQLException(e.getMessage());
		} finally {
			close();
		}
		
	    return itemList;
	}

	//TODO consider creating new models, to use generics and create a general implementation for this methods
	
	public void insert(List<Product> itemList) {
		openWritable();
		ContentValues cv;
		try {
			// One transaction covers the whole batch. setTransactionSuccessful is reached only if
			// every product was processed; otherwise endTransaction in the finally block rolls
			// back.
			database.beginTransaction();
			for (Product obj : itemList) {
				cv = new ContentValues();
				cv.put(COLUMN_NAME_ID, obj.getId());
				cv.put(COLUMN_NAME_DESCRIPTION, obj.getDescription());
				cv.put(COLUMN_NAME_POINTS, obj.getPoints());
				cv.put(COLUMN_NAME_IMAGE_PATH, obj.getImagePath());
				cv.put(COLUMN_NAME_TYPE, obj.getType());
				
				String[] args = {String.valueOf(obj.getId())};
				// update returns the number of rows changed, and 0 means the id is absent, so the
				// product is inserted instead. Reloading the same product therefore replaces its
				// row rather than adding a second one.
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
	 * Matches columns by name: id and points are read as longs, type as an int, and image path and
	 * description as strings.
	 */
	private Product bindSQLite(Cursor cursor) {
		Product item = new Product();
		
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			if(COLUMN_NAME_ID.equals(cursor.getColumnName(i))){
				item.setId(cursor.getLong(i));
			}else if(COLUMN_NAME_TYPE.equals(cursor.getColumnName(i))){
				item.setType(cursor.getInt(i));
			}else if(COLUMN_NAME_POINTS.equals(cursor.getColumnName(i))){
				item.setPoints(cursor.getLong(i));
			}else if(COLUMN_NAME_IMAGE_PATH.equals(cursor.getColumnName(i))){
				item.setImagePath(cursor.getString(i));
			}else if(COLUMN_NAME_DESCRIPTION.equals(cursor.getColumnName(i))){
				item.setDescription(cursor.getString(i));
			}
		}
		
		return item;
	}
}
