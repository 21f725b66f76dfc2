/*
 * Keeps a local copy of feed items in one flat SQLite table, spreading each Feed's nested data
 * into columns next to its text, creation time, type and comment count. The nested data is the
 * first resource, the five rating totals, the author, and the current user's own rating value.
 * Writes copy Feed getters into ContentValues, either to insert one row, to insert a batch inside
 * one transaction, or to update the row with the same id. find reads every row back, and
 * bindSQLite rebuilds the nested objects by matching cursor columns by name. Each public method
 * opens the inherited database handle first and calls close before returning, so no handle stays
 * open between calls.
 */
package com.weltanix.opinionsapp.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.weltanix.opinionsapp.model.Author;
import com.weltanix.opinionsapp.model.Feed;
import com.weltanix.opinionsapp.model.RatingData;
import com.weltanix.opinionsapp.model.RatingMetrics;
import com.weltanix.opinionsapp.model.Resource;
import com.weltanix.opinionsapp.model.ResourceData;
import com.weltanix.opinionsapp.model.UserAction;

import java.util.ArrayList;
import java.util.List;

//TODO idea, use inner classes for resources & ratings
public class FeedDAO extends BaseDAO{
	static final String TABLE_NAME = "tbl_feed";
	
	static final String COLUMN_NAME_ID = "id";
	static final String COLUMN_NAME_TEXT = "text";
	static final String COLUMN_NAME_CREATED_AT = "createdAt";
	static final String COLUMN_NAME_TYPE = "type";
	static final String COLUMN_NAME_TOTAL_COMMENTS = "totalComments";
	
	/**
	 * The six resource columns hold only the first entry of a feed's resource list. bindSQLite
	 * needs resourceId to be read before the other five resource columns.
	 */
	static final String COLUMN_NAME_RESOURCE_ID = "resourceId";
	static final String COLUMN_NAME_RESOURCE_PATH = "resourcePath";
	static final String COLUMN_NAME_RESOURCE_TYPE = "resourceType";
	static final String COLUMN_NAME_RESOURCE_TITLE = "resourceTitle";
	static final String COLUMN_NAME_RESOURCE_DESCRIPTION = "resourceDescription";
	static final String COLUMN_NAME_RESOURCE_URL = "resourceUrl";
	 
	/**
	 * These are the five rating totals. They are written from the RatingMetrics getters and read
	 * back with getLong.
	 */
	static final String COLUMN_NAME_RATING_METRICS_HATED = "ratingMetricsTotalHated";
	static final String COLUMN_NAME_RATING_METRICS_DISLIKED = "ratingMetricsTotalDisliked";
	static final String COLUMN_NAME_RATING_METRICS_NEUTRAL = "ratingMetricsTotalNeutral";
	static final String COLUMN_NAME_RATING_METRICS_LIKED = "ratingMetricsTotalLiked";
	static final String COLUMN_NAME_RATING_METRICS_LOVED = "ratingMetricsTotalLoved";
	
	static final String COLUMN_NAME_AUTHOR_ID = "authorId";
	static final String COLUMN_NAME_AUTHOR_NAME = "authorName";
	static final String COLUMN_NAME_AUTHOR_LAST_NAME = "authorLastName";
	
	/**
	 * Holds the current user's own rating value. It is read back as text with getString.
	 */
	static final String COLUMN_NAME_USER_ACTION_RATING_VALUE = "userActionRatingValue";
	
	/**
	 * Log tag used only when find catches an SQLException.
	 */
	private static String TAG = "BaseDAO";
	
	public FeedDAO(Context context) {
		super(context);
	}
	
	/**
	 * A null where clause matches every row, so this empties the whole table.
	 */
	public void remove(){		
		openWritable();
		database.delete(TABLE_NAME, null , null);
		close();
	}
	
	/**
	 * The id is bound as a parameter, so no quoting is needed. An id that matches no row deletes
	 * nothing.
	 */
	public void removeById(final String id){
		openWritable();
		String[] args = {id};
		database.delete(TABLE_NAME, COLUMN_NAME_ID + " == ?" , args);
		close();
	}
	
	/**
	 * Returns every row, with no ORDER BY, so the list follows SQLite's scan order. An empty table
	 * gives an empty list, not null. An SQLException is logged and swallowed, and the method
	 * returns the rows bound before the error.
	 */
	public List<Feed> find() {
		openReadable();
		List<Feed> itemList = new ArrayList<Feed>();
		Cursor cursor;
		// The order of this array matters. resourceId must come before resourcePath through
		// resourceUrl, because only the resourceId branch of bindSQLite creates the resource entry
		// that those columns fill in.
		String[] columns = {COLUMN_NAME_ID,
				COLUMN_NAME_TEXT, 
				COLUMN_NAME_CREATED_AT, 
				COLUMN_NAME_TOTAL_COMMENTS, 
				COLUMN_NAME_RESOURCE_ID, 
				COLUMN_NAME_RESOURCE_PATH, 
				COLUMN_NAME_RESOURCE_TYPE, 
				COLUMN_NAME_RESOURCE_TITLE, 
				COLUMN_NAME_RESOURCE_DESCRIPTION, 
				COLUMN_NAME_RESOURCE_URL, 
				COLUMN_NAME_RATING_METRICS_HATED, 
				COLUMN_NAME_RATING_METRICS_DISLIKED, 
				COLUMN_NAME_RATING_METRICS_NEUTRAL, 
				COLUMN_NAME_RATING_METRICS_LIKED, 
				COLUMN_NAME_RATING_METRICS_LOVED, 
				COLUMN_NAME_AUTHOR_ID, 
				COLUMN_NAME_AUTHOR_NAME, 
				COLUMN_NAME_AUTHOR_LAST_NAME, 
				COLUMN_NAME_USER_ACTION_RATING_VALUE,
				COLUMN_NAME_TYPE};
		
		try {
			cursor = database.query(TABLE_NAME, columns, null, null, null, null, null);
			// moveToFirst followed by isAfterLast detects an empty result. With no rows the
			// do-while is skipped, so no empty Feed is added.
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				itemList = new ArrayList<Feed>();
				do {
					itemList.add(bindSQLite(cursor));
				} while (cursor.moveToNext());
			}
			
			cursor.close();
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage());
		} finally {
			// Runs after both success and a caught error, so the handle opened at the top is
			// released either way.
			close();
		}
		
	    return itemList;
	}
	
	/**
	 * Overwrites the row whose id equals feed.getId(). If no row matches, nothing is written and
	 * no row is created. A null author, null rating metrics or missing user rating puts none of
	 * those columns into the ContentValues, and SQLite update leaves columns it is not given
	 * unchanged, so their stored values stay as they were.
	 */
	public void update(Feed feed){
		openWritable();
		ContentValues cv;
		try {
			cv = new ContentValues();
			cv.put(COLUMN_NAME_ID, feed.getId());
			cv.put(COLUMN_NAME_TEXT, feed.getText());
			cv.put(COLUMN_NAME_CREATED_AT, feed.getCreatedAt());
			cv.put(COLUMN_NAME_TYPE, feed.getType());
			cv.put(COLUMN_NAME_TOTAL_COMMENTS, feed.getTotalComments());
			
			// Only entry 0 of the resource list is saved. A null holder, null list or empty list
			// writes no resource columns.
			if(feed.getResources() != null && feed.getResources().getData() != null && feed.getResources().getData().size() > 0){
				cv.put(COLUMN_NAME_RESOURCE_ID, feed.getResources().getData().get(0).getId());
				cv.put(COLUMN_NAME_RESOURCE_PATH, feed.getResources().getData().get(0).getPath());
				cv.put(COLUMN_NAME_RESOURCE_TYPE, feed.getResources().getData().get(0).getType());
				cv.put(COLUMN_NAME_RESOURCE_TITLE, feed.getResources().getData().get(0).getTitle());
				cv.put(COLUMN_NAME_RESOURCE_DESCRIPTION, feed.getResources().getData().get(0).getDescription());
				cv.put(COLUMN_NAME_RESOURCE_URL, feed.getResources().getData().get(0).getUrl());
			}

			if(feed.getRatingMetrics() != null){
				cv.put(COLUMN_NAME_RATING_METRICS_HATED, feed.getRatingMetrics().getTotalHated());
				cv.put(COLUMN_NAME_RATING_METRICS_DISLIKED, feed.getRatingMetrics().getTotalDisliked());
				cv.put(COLUMN_NAME_RATING_METRICS_NEUTRAL, feed.getRatingMetrics().getTotalNeutral());
				cv.put(COLUMN_NAME_RATING_METRICS_LIKED, feed.getRatingMetrics().getTotalLiked());
				cv.put(COLUMN_NAME_RATING_METRICS_LOVED, feed.getRatingMetrics().getTotalLoved());
			}

			if(feed.getAuthor() != null){
				cv.put(COLUMN_NAME_AUTHOR_ID, feed.getAuthor().getId());
				cv.put(COLUMN_NAME_AUTHOR_NAME, feed.getAuthor().getFirstName());
				cv.put(COLUMN_NAME_AUTHOR_LAST_NAME, feed.getAuthor().getLastName());
			}

			// The rating value is written only when all three levels are non-null: the user
			// action, its rating and that rating's value.
			if(feed.getContextUserAction() != null && feed.getContextUserAction().getRating() != null && feed.getContextUserAction().getRating().getValue() != null){
				cv.put(COLUMN_NAME_USER_ACTION_RATING_VALUE, feed.getContextUserAction().getRating().getValue());
			}
			// The id is bound as text. String.valueOf turns a null id into the string "null".
			String[] whereArgs = {String.valueOf(feed.getId())};
			database.update(TABLE_NAME, cv, COLUMN_NAME_ID + " == ?", whereArgs );
		} catch (SQLException e) {
			// Rethrows a new SQLException that carries only the original message. close in the
			// finally block still runs.
			throw new SQLException(e.getMessage());
		} finally {
			close();
		}		
	}
	
	/**
	 * Builds a row the same way update does, and optional groups that are null are left out of it.
	 * No explicit transaction is opened, so under SQLite's autocommit the row commits on its own.
	 */
	public void insert(Feed feed) {
		openWritable();
		ContentValues cv;
		try {

			cv = new ContentValues();
			cv.put(COLUMN_NAME_ID, feed.getId());
			cv.put(COLUMN_NAME_TEXT, feed.getText());
			cv.put(COLUMN_NAME_CREATED_AT, feed.getCreatedAt());
			cv.put(COLUMN_NAME_TYPE, feed.getType());
			cv.put(COLUMN_NAME_TOTAL_COMMENTS, feed.getTotalComments());
			
			if(feed.getResources() != null && feed.getResources().getData() != null && feed.getResources().getData().size() > 0){
				cv.put(COLUMN_NAME_RESOURCE_ID, feed.getResources().getData().get(0).getId());
				cv.put(COLUMN_NAME_RESOURCE_PATH, feed.getResources().getData().get(0).getPath());
				cv.put(COLUMN_NAME_RESOURCE_TYPE, feed.getResources().getData().get(0).getType());
				cv.put(COLUMN_NAME_RESOURCE_TITLE, feed.getResources().getData().get(0).getTitle());
				cv.put(COLUMN_NAME_RESOURCE_DESCRIPTION, feed.getResources().getData().get(0).getDescription());
				cv.put(COLUMN_NAME_RESOURCE_URL, feed.getResources().getData().get(0).getUrl());
			}

			if(feed.getRatingMetrics() != null){
				cv.put(COLUMN_NAME_RATING_METRICS_HATED, feed.getRatingMetrics().getTotalHated());
				cv.put(COLUMN_NAME_RATING_METRICS_DISLIKED, feed.getRatingMetrics().getTotalDisliked());
				cv.put(COLUMN_NAME_RATING_METRICS_NEUTRAL, feed.getRatingMetrics().getTotalNeutral());
				cv.put(COLUMN_NAME_RATING_METRICS_LIKED, feed.getRatingMetrics().getTotalLiked());
				cv.put(COLUMN_NAME_RATING_METRICS_LOVED, feed.getRatingMetrics().getTotalLoved());
			}

			if(feed.getAuthor() != null){
				cv.put(COLUMN_NAME_AUTHOR_ID, feed.getAuthor().getId());
				cv.put(COLUMN_NAME_AUTHOR_NAME, feed.getAuthor().getFirstName());
				cv.put(COLUMN_NAME_AUTHOR_LAST_NAME, feed.getAuthor().getLastName());
			}

			if(feed.getContextUserAction() != null && feed.getContextUserAction().getRating() != null && feed.getContextUserAction().getRating().getValue() != null){
				cv.put(COLUMN_NAME_USER_ACTION_RATING_VALUE, feed.getContextUserAction().getRating().getValue());
			}

			// SQLiteDatabase.insert reports a rejected row by returning -1 instead of throwing.
			// The returned value is not checked here.
			database.insert(TABLE_NAME, "null", cv);
		} catch (SQLException e) {
			throw new SQLException(e.getMessage());
		} finally {
			close();
		}		
	}
	
	/**
	 * Inserts the whole list in one transaction, so the rows commit together. An empty list
	 * commits nothing. A null list throws NullPointerException inside the try block; that
	 * exception is not an SQLException, so it skips the catch but still reaches endTransaction and
	 * close.
	 */
	public void insert(List<Feed> feedList) {
		openWritable();
		ContentValues cv;
		try {
			// The transaction starts on the handle that openWritable just opened, which is the
			// same handle that finally ends and closes.
			database.beginTransaction();
			
			for(Feed feed: feedList){
				// A new ContentValues for each feed stops one feed's optional columns from
				// carrying over into the next row.
				cv = new ContentValues();
				cv.put(COLUMN_NAME_ID, feed.getId());
				cv.put(COLUMN_NAME_TEXT, feed.getText());
				cv.put(COLUMN_NAME_CREATED_AT, feed.getCreatedAt());
				cv.put(COLUMN_NAME_TYPE, feed.getType());
				cv.put(COLUMN_NAME_TOTAL_COMMENTS, feed.getTotalComments());
				
				if(feed.getResources() != null && feed.getResources().getData() != null && feed.getResources().getData().size() > 0){
					cv.put(COLUMN_NAME_RESOURCE_ID, feed.getResources().getData().get(0).getId());
					cv.put(COLUMN_NAME_RESOURCE_PATH, feed.getResources().getData().get(0).getPath());
					cv.put(COLUMN_NAME_RESOURCE_TYPE, feed.getResources().getData().get(0).getType());
					cv.put(COLUMN_NAME_RESOURCE_TITLE, feed.getResources().getData().get(0).getTitle());
					cv.put(COLUMN_NAME_RESOURCE_DESCRIPTION, feed.getResources().getData().get(0).getDescription());
					cv.put(COLUMN_NAME_RESOURCE_URL, feed.getResources().getData().get(0).getUrl());
				}

				if(feed.getRatingMetrics() != null){
					cv.put(COLUMN_NAME_RATING_METRICS_HATED, feed.getRatingMetrics().getTotalHated());
					cv.put(COLUMN_NAME_RATING_METRICS_DISLIKED, feed.getRatingMetrics().getTotalDisliked());
					cv.put(COLUMN_NAME_RATING_METRICS_NEUTRAL, feed.getRatingMetrics().getTotalNeutral());
					cv.put(COLUMN_NAME_RATING_METRICS_LIKED, feed.getRatingMetrics().getTotalLiked());
					cv.put(COLUMN_NAME_RATING_METRICS_LOVED, feed.getRatingMetrics().getTotalLoved());
				}

				if(feed.getAuthor() != null){
					cv.put(COLUMN_NAME_AUTHOR_ID, feed.getAuthor().getId());
					cv.put(COLUMN_NAME_AUTHOR_NAME, feed.getAuthor().getFirstName());
					cv.put(COLUMN_NAME_AUTHOR_LAST_NAME, feed.getAuthor().getLastName());
				}

				if(feed.getContextUserAction() != null && feed.getContextUserAction().getRating() != null && feed.getContextUserAction().getRating().getValue() != null){
					cv.put(COLUMN_NAME_USER_ACTION_RATING_VALUE, feed.getContextUserAction().getRating().getValue());
				}

				database.insert(TABLE_NAME, "null", cv);
			}
			
			// Marks the batch for commit. If anything throws before this line, endTransaction
			// rolls back every row inserted so far.
			database.setTransactionSuccessful();
		} catch (SQLException e) {
			throw new SQLException(e.getMessage());
		} finally {
			// endTransaction has to run before close, so the transaction is finished while its
			// handle is still open.
			database.endTransaction();
			close();
		}		
	}
	
	/**
	 * Builds one Feed from the cursor's current row by checking each column's name, so it works
	 * for any column order in which resourceId comes before the other resource columns. The nested
	 * holders are created up front, so every Feed returned has non-null rating metrics, a resource
	 * holder, an author and a user action, even when their columns are NULL.
	 */
	private Feed bindSQLite(Cursor cursor) {
		Feed feed = new Feed();
		feed.setRatingMetrics(new RatingMetrics());
		feed.setResources(new Resource());
		feed.setAuthor(new Author());
		feed.setContextUserAction(new UserAction());
		
		// Worked example with find's column array: i = 4 is resourceId, which puts a one-entry
		// data list on the resource holder. Then i = 5 to 9 set path, type, title, description and
		// url on entry 0 of that list.
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			if(COLUMN_NAME_ID.equals(cursor.getColumnName(i))){
				feed.setId(cursor.getString(i));
			}else if(COLUMN_NAME_TEXT.equals(cursor.getColumnName(i))){
				feed.setText(cursor.getString(i));
			}else if(COLUMN_NAME_CREATED_AT.equals(cursor.getColumnName(i))){
				feed.setCreatedAt(cursor.getString(i));
			}else if(COLUMN_NAME_TOTAL_COMMENTS.equals(cursor.getColumnName(i))){
				feed.setTotalComments(cursor.getLong(i));
			}else if(COLUMN_NAME_RESOURCE_ID.equals(cursor.getColumnName(i))){
				// The resource id is read as a long and wrapped in a new single-element list,
				// which replaces the holder's data.
				ResourceData resourceData = new ResourceData();
				resourceData.setId(cursor.getLong(i));
				
				List<ResourceData> resourceDataList = new ArrayList<ResourceData>();
				resourceDataList.add(resourceData);
				feed.getResources().setData(resourceDataList);
			}else if(COLUMN_NAME_RESOURCE_PATH.equals(cursor.getColumnName(i))){
				feed.getResources().getData().get(0).setPath(cursor.getString(i));
			}else if(COLUMN_NAME_RESOURCE_TYPE.equals(cursor.getColumnName(i))){
				feed.getResources().getData().get(0).setType(cursor.getString(i));
			}else if(COLUMN_NAME_RESOURCE_TITLE.equals(cursor.getColumnName(i))){
				feed.getResources().getData().get(0).setTitle(cursor.getString(i));
			}else if(COLUMN_NAME_RESOURCE_DESCRIPTION.equals(cursor.getColumnName(i))){
				feed.getResources().getData().get(0).setDescription(cursor.getString(i));
			}else if(COLUMN_NAME_RESOURCE_URL.equals(cursor.getColumnName(i))){
				feed.getResources().getData().get(0).setUrl(cursor.getString(i));
			}else if(COLUMN_NAME_RATING_METRICS_HATED.equals(cursor.getColumnName(i))){
				feed.getRatingMetrics().setTotalHated(cursor.getLong(i));
			}else if(COLUMN_NAME_RATING_METRICS_DISLIKED.equals(cursor.getColumnName(i))){
				feed.getRatingMetrics().setTotalDisliked(cursor.getLong(i));
			}else if(COLUMN_NAME_RATING_METRICS_NEUTRAL.equals(cursor.getColumnName(i))){
				feed.getRatingMetrics().setTotalNeutral(cursor.getLong(i));
			}else if(COLUMN_NAME_RATING_METRICS_LIKED.equals(cursor.getColumnName(i))){
				feed.getRatingMetrics().setTotalLiked(cursor.getLong(i));
			}else if(COLUMN_NAME_RATING_METRICS_LOVED.equals(cursor.getColumnName(i))){
				feed.getRatingMetrics().setTotalLoved(cursor.getLong(i));
			}else if(COLUMN_NAME_RATING_METRICS_DISLIKED.equals(cursor.getColumnName(i))){
				feed.getRatingMetrics().setTotalDisliked(cursor.getLong(i));
			}else if(COLUMN_NAME_RATING_METRICS_NEUTRAL.equals(cursor.getColumnName(i))){
				feed.getRatingMetrics().setTotalLoved(cursor.getLong(i));
			}else if(COLUMN_NAME_RATING_METRICS_LIKED.equals(cursor.getColumnName(i))){
				feed.getRatingMetrics().setTotalLiked(cursor.getLong(i));
			}else if(COLUMN_NAME_RATING_METRICS_LOVED.equals(cursor.getColumnName(i))){
				feed.getRatingMetrics().setTotalLoved(cursor.getLong(i));
			}else if(COLUMN_NAME_AUTHOR_ID.equals(cursor.getColumnName(i))){
				feed.getAuthor().setId(cursor.getString(i));
			}else if(COLUMN_NAME_AUTHOR_NAME.equals(cursor.getColumnName(i))){
				feed.getAuthor().setFirstName(cursor.getString(i));
			}else if(COLUMN_NAME_AUTHOR_LAST_NAME.equals(cursor.getColumnName(i))){
				feed.getAuthor().setLastName(cursor.getString(i));
			}else if(COLUMN_NAME_USER_ACTION_RATING_VALUE.equals(cursor.getColumnName(i))){
				// A new RatingData is attached on every row that has this column, so a Feed from
				// find always carries a rating object, even when the stored value is NULL.
				feed.getContextUserAction().setRating(new RatingData());
				feed.getContextUserAction().getRating().setValue(cursor.getString(i));
			}else if(COLUMN_NAME_TYPE.equals(cursor.getColumnName(i))){
				feed.setType(cursor.getString(i));
			}
		}
		
		return feed;
	}
}
