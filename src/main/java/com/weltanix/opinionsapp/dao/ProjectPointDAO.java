/*
 * Stores project points in one local SQLite table, flattening each ProjectPoint, its nested
 * Project and its optional Incentive into a single row keyed by the contact column. insert upserts
 * a whole list inside one transaction: it updates the row with the same contact and inserts only
 * when nothing was updated. findAll reads every row back, and bindSQLite rebuilds the nested
 * objects by matching column names. Each public method opens the inherited database handle and
 * closes it when done.
 */
package com.weltanix.opinionsapp.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.weltanix.opinionsapp.model.Incentive;
import com.weltanix.opinionsapp.model.Project;
import com.weltanix.opinionsapp.model.ProjectPoint;

import java.util.ArrayList;
import java.util.List;

public class ProjectPointDAO extends BaseDAO {

	/**
	 * Nome da tabela no banco de dados
	 */
	protected static final String TABLE_NAME = "tbl_projectPointOpinionsApp";
	/**
	 * These names are used in three places: the projection in findAll, the ContentValues keys in
	 * insert and the name matching in bindSQLite. This class never creates the table, so they must
	 * match the existing schema.
	 */
	protected static final String COLUMN_NAME_CONTACT = "contactOpinionsApp";
	protected static final String COLUMN_NAME_URL = "urlOpinionsApp";
	protected static final String COLUMN_NAME_INCENTIVE_TYPE = "incentiveTypeOpinionsApp";
	protected static final String COLUMN_NAME_INCENTIVE_DESCRIPTION = "incentiveDescriptionOpinionsApp";
	protected static final String COLUMN_NAME_INCENTIVE_QTD = "incentiveqtdOpinionsApp";
	protected static final String COLUMN_NAME_PROJECT_ID = "idProjectOpinionsApp";
	protected static final String COLUMN_NAME_TIME = "timeOpinionsApp";
	protected static final String COLUMN_NAME_PROJECT_DESCRIPTION = "descriptionProjectOpinionsApp";
	protected static final String COLUMN_NAME_DESCRIPTION = "descriptionOpinionsApp";
	protected static final String COLUMN_NAME_END_DATE = "dtEndOpinionsApp";
	protected static final String COLUMN_NAME_ID_SUBCATEGORY = "idSubcategoryOpinionsApp";
	protected static final String COLUMN_NAME_SUBCATEGORY = "subcategoryOpinionsApp";
	protected static final String COLUMN_NAME_PROJECT_TYPE = "projectTypeOpinionsApp";
	protected static final String COLUMN_NAME_INSTRUCTION = "instructionOpinionsApp";
		
	public ProjectPointDAO(final Context context) {
		super(context);						
	}

	/**
	 * Remove todos os itens da tabela
	 */
	public void remove(){
		// A null where clause makes delete remove every row.
		openWritable();

		// Remove todos os itens da tabela
		database.delete(TABLE_NAME, null, null);

		close();
	}

	/**
	 * Recupera todos os ProjectPoints do banco de dados
	 * @return List<ProjectPoint> dos ProjectPoints existentes 
	 */
	public List<ProjectPoint> findAll() {
		openReadable();

		// The list starts empty, so an empty table gives an empty list rather than null.
		List<ProjectPoint> projectPoints = new ArrayList<ProjectPoint>();

		String[] columns = {
				COLUMN_NAME_CONTACT,
				COLUMN_NAME_PROJECT_ID,
				COLUMN_NAME_PROJECT_DESCRIPTION,
				COLUMN_NAME_TIME,
				COLUMN_NAME_DESCRIPTION,
				COLUMN_NAME_SUBCATEGORY,
				COLUMN_NAME_END_DATE,
				COLUMN_NAME_URL,
				COLUMN_NAME_INCENTIVE_TYPE,
				COLUMN_NAME_INCENTIVE_DESCRIPTION,
				COLUMN_NAME_ID_SUBCATEGORY,
				COLUMN_NAME_INCENTIVE_QTD,
				COLUMN_NAME_PROJECT_TYPE,
				COLUMN_NAME_INSTRUCTION
		};
		
		try {
			// There is no selection and no ORDER BY, so all rows come back in whatever order
			// SQLite returns them.
			Cursor cursor = database.query(TABLE_NAME, columns, null, null, null, null, null);

			cursor.moveToFirst();

			// moveToFirst on an empty cursor leaves it after the last row, so this check skips the
			// do-while, which would otherwise bind a row that does not exist.
			if ( !cursor.isAfterLast()) {
				do {
					projectPoints.add(this.bindSQLite(cursor));
				} while( cursor.moveToNext());
			}

			cursor.close();
		}
		catch(SQLException sqle) {
			// Only the message is carried into the new exception. The finally block still closes
			// the database.
			throw new SQLException(sqle.getMessage());
		}
		finally {
			close();
		}

		return projectPoints;
	}

	/**
	 * Insere ou atualiza os ProjectPoints
	 * @param projectPoints - List<ProjectPoint>
	 */
	public void insert(final List<ProjectPoint> projectPoints) {
		openWritable();

		try {
			// The whole list is one unit. If any row fails, endTransaction runs without
			// setTransactionSuccessful and rolls back every row written so far.
			database.beginTransaction();

			for (ProjectPoint projectPoint : projectPoints) {
				ContentValues contt = new ContentValues();
				contt.put(COLUMN_NAME_CONTACT, projectPoint.getContact());
				// getProject() must not be null. A NullPointerException is not caught here, but
				// the finally block still ends the transaction, which rolls back, and closes the
				// database.
				contt.put(COLUMN_NAME_PROJECT_ID, projectPoint.getProject().getId());
				contt.put(COLUMN_NAME_PROJECT_DESCRIPTION, projectPoint.getProject().getDescription());
				contt.put(COLUMN_NAME_TIME, projectPoint.getProject().getTime());
				contt.put(COLUMN_NAME_DESCRIPTION, projectPoint.getDescription());
				contt.put(COLUMN_NAME_END_DATE, projectPoint.getProject().getDtEnd());
				contt.put(COLUMN_NAME_ID_SUBCATEGORY, projectPoint.getProject().getIdCategory());
				contt.put(COLUMN_NAME_SUBCATEGORY, projectPoint.getProject().getCategory());
				contt.put(COLUMN_NAME_URL, projectPoint.getUrl());
				contt.put(COLUMN_NAME_PROJECT_TYPE, projectPoint.getProject().getType());
				contt.put(COLUMN_NAME_INSTRUCTION, projectPoint.getInstruction());
					
				// Without an incentive, its three columns are left out. An update then keeps the
				// row's earlier incentive values, and a new insert leaves them NULL unless the
				// schema gives a default.
				if (projectPoint.getIncentive() != null){
					contt.put(COLUMN_NAME_INCENTIVE_TYPE, projectPoint.getIncentive().getType());
					contt.put(COLUMN_NAME_INCENTIVE_DESCRIPTION, projectPoint.getIncentive().getType());
					contt.put(COLUMN_NAME_INCENTIVE_QTD, projectPoint.getIncentive().getValue());
				}

				// String.valueOf turns a null contact into the text "null", so it matches only a
				// row stored with that literal text.
				String[] arrWhereId = { String.valueOf(projectPoint.getContact())};
				// update returns the number of rows changed. On the first sync of contact "A" it
				// returns 0, so the row is inserted. A second sync returns 1 and only overwrites
				// it.
				long value = database.update(TABLE_NAME, contt, COLUMN_NAME_CONTACT + " == ?", arrWhereId);

				if (value == 0)
					database.insert(TABLE_NAME, "null", contt);
			}
			
			// Without this call, endTransaction in the finally block would roll back every write.
			database.setTransactionSuccessful();
		}
		catch(SQLException sqle) {
			throw new SQLException(sqle.getMessage());
		}
		finally {
			database.endTransaction();
			close();
		}
	}

	/**
	 * Faz o bind dos campos na Cursor para o Model ProjectPoint
	 * @param cursor - Cursor
	 * @return ProjectPoint
	 */
	private ProjectPoint bindSQLite(final Cursor cursor) {
		ProjectPoint projectPoint = new ProjectPoint();
		// The empty Incentive and Project give the setters below something to fill. A row read
		// back therefore has a non-null incentive even if it was stored without one.
		projectPoint.setIncentive(new Incentive());
		projectPoint.setProject(new Project());		

		// Matching by name makes the order of the projection irrelevant, and columns not listed
		// are ignored.
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			if(COLUMN_NAME_CONTACT.equals(cursor.getColumnName(i)))
				projectPoint.setContact(cursor.getString(i));
			else if(COLUMN_NAME_PROJECT_ID.equals(cursor.getColumnName(i)))
				projectPoint.getProject().setId(cursor.getLong(i));
			else if(COLUMN_NAME_PROJECT_DESCRIPTION.equals(cursor.getColumnName(i)))
				projectPoint.getProject().setDescription(cursor.getString(i));
			else if(COLUMN_NAME_TIME.equals(cursor.getColumnName(i)))
				projectPoint.getProject().setTime(cursor.getInt(i));
			else if(COLUMN_NAME_DESCRIPTION.equals(cursor.getColumnName(i)))
				projectPoint.setDescription(cursor.getString(i));
			else if (COLUMN_NAME_SUBCATEGORY.equals(cursor.getColumnName(i)))
				projectPoint.getProject().setCategory(cursor.getString(i));
			else if(COLUMN_NAME_ID_SUBCATEGORY.equals(cursor.getColumnName(i)))
				projectPoint.getProject().setIdCategory(cursor.getInt(i));
			else if (COLUMN_NAME_END_DATE.equals(cursor.getColumnName(i)))
				projectPoint.getProject().setDtEnd(cursor.getString(i));
			else if(COLUMN_NAME_URL.equals(cursor.getColumnName(i)))
				projectPoint.setUrl(cursor.getString(i));
			else if (COLUMN_NAME_INCENTIVE_TYPE.equals(cursor.getColumnName(i)))
				projectPoint.getIncentive().setType(cursor.getString(i));
			else if(COLUMN_NAME_INCENTIVE_DESCRIPTION.equals(cursor.getColumnName(i)))
				projectPoint.getIncentive().setType(cursor.getString(i));
			else if (COLUMN_NAME_INCENTIVE_QTD.equals(cursor.getColumnName(i)))
				projectPoint.getIncentive().setValue(cursor.getLong(i));
			else if (COLUMN_NAME_PROJECT_TYPE.equals(cursor.getColumnName(i)))
				projectPoint.getProject().setType(cursor.getString(i));
			else if (COLUMN_NAME_INSTRUCTION.equals(cursor.getColumnName(i)))
				projectPoint.setInstruction(cursor.getString(i));
		}

		return projectPoint;
	}
}
