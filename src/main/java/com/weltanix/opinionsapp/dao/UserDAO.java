/*
 * Keeps user records in a local SQLite table but reads back only one. insert upserts keyed by the
 * id column: it updates first and inserts only when no row changed. findUser binds just the first
 * row of an unfiltered query and returns null when the table is empty. remove deletes every row.
 * Each public method opens the inherited database handle and closes it when done.
 */
package com.weltanix.opinionsapp.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.weltanix.opinionsapp.model.User;

public class UserDAO extends BaseDAO {

	/**
	 * Nome da tabela no banco de dados
	 */
	protected static final String TABLE_NAME = "tbl_userOpinionsApp";
	protected static final String COLUMN_NAME_ID = "idOpinionsApp";
	protected static final String COLUMN_NAME_FIRST_NAME = "firstnameOpinionsApp";
	protected static final String COLUMN_NAME_LAST_NAME = "lastnameOpinionsApp";
	protected static final String COLUMN_NAME_EMAIL = "emailOpinionsApp";
	protected static final String COLUMN_NAME_PASSWORD = "passwordMD5OpinionsApp";
	protected static final String COLUMN_NAME_PASSWORD_STR = "passwordOpinionsApp";
	protected static final String COLUMN_NAME_USERNET_ID = "idUserNetOpinionsApp";
	protected static final String COLUMN_NAME_LANGUAGE = "languageOpinionsApp";
	protected static final String COLUMN_NAME_COUNTRY_NAME = "nameCountryOpinionsApp";
	protected static final String COLUMN_NAME_PERSON_TYPE = "personTypeOpinionsApp";
	protected static final String COLUMN_NAME_VERIFIED_ACCOUNT = "verifiedAccountOpinionsApp";
		
	public UserDAO(final Context context) {
		super(context);						
	}

	/**
	 * Remove todos os itens da tabela
	 */
	public void remove(){
		openWritable();

		database.delete(TABLE_NAME, null, null);

		close();
	}

	/**
	 * Recupera o usuário do banco de dados
	 * @return User do usuário existente 
	 */
	public User findUser() {
		openReadable();

		User user = null;

		String[] columns = {
				COLUMN_NAME_ID,
				COLUMN_NAME_FIRST_NAME,
				COLUMN_NAME_LAST_NAME,
				COLUMN_NAME_LANGUAGE,
				COLUMN_NAME_COUNTRY_NAME,
				COLUMN_NAME_EMAIL,
				COLUMN_NAME_PASSWORD,
				COLUMN_NAME_USERNET_ID,
				COLUMN_NAME_PERSON_TYPE,
				COLUMN_NAME_PASSWORD_STR,
				COLUMN_NAME_VERIFIED_ACCOUNT
		};
		
		try {
			// With no selection or ORDER BY, if the table holds several users, which one comes
			// first is not fixed.
			Cursor cursor = database.query(TABLE_NAME, columns, null, null, null, null, null);

			cursor.moveToFirst();

			// Usa apenas a primeira linha
			if ( !cursor.isAfterLast())
				user = this.bindSQLite(cursor);

			cursor.close();
		}
		catch(SQLException sqle) {
			// Only the message survives the rethrow. The finally block still closes the database.
			throw new SQLException(sqle.getMessage());
		}
		finally {
			close();
		}

		return user;
	}

	/**
	 * Insere ou atualiza o usuário
	 * @param user - User
	 */
	public void insert(final User user) {
		openWritable();

		// Unlike the list inserts, there is no transaction: the update and the insert that may
		// follow are separate statements.
		try {
				ContentValues contt = new ContentValues();
				contt.put(COLUMN_NAME_ID, user.getId());
				contt.put(COLUMN_NAME_FIRST_NAME, user.getFirstName());
				contt.put(COLUMN_NAME_LAST_NAME, user.getLastName());
				contt.put(COLUMN_NAME_LANGUAGE, user.getLanguage());
				contt.put(COLUMN_NAME_COUNTRY_NAME, user.getNameCountry());
				contt.put(COLUMN_NAME_EMAIL, user.getEmail());
				// Both password columns receive getPassword(). On read, bindSQLite passes both to
				// setPassword, and PASSWORD_STR comes later in the projection, so its value is the
				// one kept.
				contt.put(COLUMN_NAME_PASSWORD, user.getPassword());
				contt.put(COLUMN_NAME_USERNET_ID, user.getIdUserNet());
				contt.put(COLUMN_NAME_PERSON_TYPE, user.getPersonType());
				contt.put(COLUMN_NAME_PASSWORD_STR, user.getPassword());
				contt.put(COLUMN_NAME_VERIFIED_ACCOUNT, user.getVerifiedAccount());

				String[] arrWhereId = { String.valueOf(user.getId())};
				// Matching on id makes this an upsert. For id "7", the first call updates 0 rows
				// and inserts, and later calls overwrite that row. The id is passed as text
				// through String.valueOf.
				long value = database.update(TABLE_NAME, contt, COLUMN_NAME_ID + " == ?", arrWhereId);

				if (value == 0)
					database.insert(TABLE_NAME, "null", contt);

		}
		catch(SQLException sqle) {
			throw new SQLException(sqle.getMessage());
		}
		finally {
			close();
		}
	}

	/**
	 * Faz o bind dos campos na Cursor para o Model User
	 * @param cursor - Cursor
	 * @return User
	 */
	private User bindSQLite(final Cursor cursor) {
		User user = new User();

		// Fields are matched by column name, so the projection order only decides which of the two
		// password columns is applied last.
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			if(COLUMN_NAME_ID.equals(cursor.getColumnName(i)))
				user.setId(cursor.getString(i));
			else if(COLUMN_NAME_FIRST_NAME.equals(cursor.getColumnName(i)))
				user.setFirstname(cursor.getString(i));
			else if(COLUMN_NAME_LAST_NAME.equals(cursor.getColumnName(i)))
				user.setLastname(cursor.getString(i));
			else if(COLUMN_NAME_EMAIL.equals(cursor.getColumnName(i)))
				user.setEmail(cursor.getString(i));
			else if(COLUMN_NAME_LANGUAGE.equals(cursor.getColumnName(i)))
				user.setLanguage(cursor.getInt(i));
			else if(COLUMN_NAME_COUNTRY_NAME.equals(cursor.getColumnName(i)))
				user.setNameCountry(cursor.getString(i));
			else if(COLUMN_NAME_PASSWORD.equals(cursor.getColumnName(i)))
				user.setPassword(cursor.getString(i));
			else if(COLUMN_NAME_USERNET_ID.equals(cursor.getColumnName(i)))
				user.setIdUserNet(cursor.getLong(i));
			else if(COLUMN_NAME_PERSON_TYPE.equals(cursor.getColumnName(i)))
				user.setPersonType(cursor.getString(i));
			else if(COLUMN_NAME_PASSWORD_STR.equals(cursor.getColumnName(i)))
				user.setPassword(cursor.getString(i));
			else if(COLUMN_NAME_VERIFIED_ACCOUNT.equals(cursor.getColumnName(i)))
				user.setVerifiedAccount(cursor.getString(i));

		}

		return user;
	}
}
