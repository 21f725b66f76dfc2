/*
 * Caches ranking entries in one SQLite table that holds both a monthly and a weekly list, told
 * apart by two 0/1 flag columns. insert writes one period's list inside a transaction.
 * findByFilter reads one period back, ordered by position. remove(Boolean) deletes a single
 * period, so it can be replaced without touching the other. SQL errors here are logged under TAG
 * and not rethrown, so callers see a null result or a silently rolled-back insert.
 */
package com.weltanix.opinionsapp.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.weltanix.opinionsapp.model.Ranking;

import java.util.ArrayList;
import java.util.List;

public class RankingDAO extends BaseDAO {

	/**
	 * Log tag for the SQLExceptions caught in findByFilter and insert.
	 */
	private String TAG = RankingDAO.class.getSimpleName();

	/**
	 * Nome da tabela no banco de dados
	 */
	protected static final String TABLE_NAME = "tbl_ranking_userOpinionsApp";
	protected static final String COLUMN_NAME_POSITION = "positionOpinionsApp";
	protected static final String COLUMN_NAME_ID_USERNET = "id_usernetOpinionsApp";
	protected static final String COLUMN_NAME_ID_PERSON = "id_personOpinionsApp";
	protected static final String COLUMN_NAME_NAME = "nameOpinionsApp";
	protected static final String COLUMN_NAME_LIKES = "likesOpinionsApp";
	protected static final String COLUMN_NAME_DISLIKES = "dislikesOpinionsApp";
	protected static final String COLUMN_NAME_STARS = "starsOpinionsApp";
	protected static final String COLUMN_NAME_DIAMONDS = "diamondsOpinionsApp";
	protected static final String COLUMN_NAME_MONTH = "monthOpinionsApp";
	protected static final String COLUMN_NAME_WEEK = "weekOpinionsApp";
	protected static final String COLUMN_NAME_DIALOGS = "dialogsOpinionsApp";
	protected static final String COLUMN_NAME_RANK = "rankOpinionsApp";
	protected static final String COLUMN_NAME_ID_USERNET_SOCIAL_POINT = "id_usernet_social_pointOpinionsApp";
	protected static final String COLUMN_NAME_ID_PERSON_SOCIAL_POINT = "id_person_social_pointOpinionsApp";
	protected static final String COLUMN_NAME_FIRST_NAME = "firstnameOpinionsApp";
	protected static final String COLUMN_NAME_QTD = "qtdOpinionsApp";
		
	public RankingDAO(Context context) {
		super(context);						
	}

	/**
	 * Remove todos os itens da tabela
	 */
	public void remove(){
		openWritable();

		// Clears both the monthly and the weekly rows at once.
		database.delete(TABLE_NAME, null, null);

		close();
	}

	/**
	 * Remove itens da tabela com base em um filtro
	 * @param isMonth
	 */
	public void remove(Boolean isMonth){
		openWritable();

		// A null isMonth throws NullPointerException during unboxing, before the delete runs.
		String where = isMonth ? COLUMN_NAME_MONTH + " == ? " : COLUMN_NAME_WEEK+ " == ?";
		// "1" matches the flag that insert writes. For example, remove(true) deletes rows whose
		// month column is 1 and leaves every weekly row in place.
		String[] args = new String[]{"1"};
		
		database.delete(TABLE_NAME, where, args);

		close();
	}

	/**
	 * Recupera todos os ranks ordenados pela posicao de acordo com o filtro
	 * @param isMonth
	 * @return List<Ranking> dos Ranks de acordo com o filtro;
	 */
	public List<Ranking> findByFilter(Boolean isMonth) {
		openReadable();

		// This stays null unless at least one row matches, so an empty period or a logged SQL
		// error returns null, not an empty list.
		List<Ranking> rankings = null;

		String[] columns = {
				COLUMN_NAME_POSITION,
				COLUMN_NAME_ID_USERNET,
				COLUMN_NAME_ID_PERSON,
				COLUMN_NAME_NAME,
				COLUMN_NAME_LIKES,
				COLUMN_NAME_DISLIKES,
				COLUMN_NAME_STARS,
				COLUMN_NAME_DIAMONDS,
				COLUMN_NAME_DIALOGS,
				COLUMN_NAME_MONTH,
				COLUMN_NAME_WEEK,
				COLUMN_NAME_RANK,
				COLUMN_NAME_ID_USERNET_SOCIAL_POINT,
				COLUMN_NAME_ID_PERSON_SOCIAL_POINT,
				COLUMN_NAME_FIRST_NAME,
				COLUMN_NAME_QTD
		};
		
		try {
			String where = isMonth ? COLUMN_NAME_MONTH + " == ? " : COLUMN_NAME_WEEK+ " == ?";
			String[] args = new String[]{"1"};
			
			// Sorting by the position column, ascending by SQLite default, returns the list in
			// ranking order whatever order the rows were inserted in.
			Cursor cursor = database.query(TABLE_NAME, columns, where, args, null, null, COLUMN_NAME_POSITION);

			cursor.moveToFirst();

			// This guards the empty result: without it the do-while would bind a row that does not
			// exist.
			if ( !cursor.isAfterLast()) {
				rankings = new ArrayList<Ranking>();
				do {
					rankings.add(this.bindSQLite(cursor));
				} while( cursor.moveToNext());
			}

			cursor.close();
		}
		catch(SQLException sqle) {
			// The error is only logged. The method goes on to return whatever rankings holds,
			// which may be null or a partial list.
			Log.e(TAG , sqle.getMessage());
		}
		finally {
			close();
		}

		return rankings;
	}

	/**
	 * Insere os Ranks de acordo com o filtro
	 * @param rankings - List<Ranking>
	 * @param isMonth - Boolean
	 */
	public void insert(final List<Ranking> rankings, Boolean isMonth) {
		// Rows are appended, never upserted. Inserting the same period twice duplicates every
		// entry unless remove(isMonth) runs first.
		openWritable();

		try {
			database.beginTransaction();

			for (Ranking ranking : rankings) {
				ContentValues contt = new ContentValues();
				contt.put(COLUMN_NAME_POSITION, ranking.getPosition());
				contt.put(COLUMN_NAME_ID_USERNET, ranking.getIdUsernet());
				contt.put(COLUMN_NAME_ID_PERSON, ranking.getIdPerson());
				contt.put(COLUMN_NAME_NAME, ranking.getName());
				contt.put(COLUMN_NAME_LIKES, ranking.getLikes());
				contt.put(COLUMN_NAME_DISLIKES, ranking.getDisLikes());
				contt.put(COLUMN_NAME_STARS, ranking.getStars());
				contt.put(COLUMN_NAME_DIAMONDS, ranking.getDiamonds());
				contt.put(COLUMN_NAME_DIALOGS, ranking.getDialogs());
				// The two flags are always complementary, so each inserted row belongs to exactly
				// one period. For example, isMonth=false stores month 0 and week 1.
				contt.put(COLUMN_NAME_MONTH, isMonth ? 1 : 0);
				contt.put(COLUMN_NAME_WEEK, isMonth ? 0 : 1);
				contt.put(COLUMN_NAME_RANK, ranking.getRank());
				contt.put(COLUMN_NAME_ID_USERNET_SOCIAL_POINT, ranking.getIdUsernetSocialPoint());
				contt.put(COLUMN_NAME_ID_PERSON_SOCIAL_POINT, ranking.getIdPersonSocialPoint());
				contt.put(COLUMN_NAME_FIRST_NAME, ranking.getFirstname());
				contt.put(COLUMN_NAME_QTD, ranking.getQtd());

				database.insert(TABLE_NAME, "null", contt);
			}
			
			database.setTransactionSuccessful();
		}
		catch(SQLException sqle) {
			// setTransactionSuccessful is skipped when this is reached, so endTransaction rolls
			// back the whole batch. The caller is not told.
			Log.e(TAG , sqle.getMessage());
		}
		finally {
			database.endTransaction();
			close();
		}
	}

	/**
	 * Faz o bind dos campos da Cursor para o Model Ranking
	 * @param cursor - Cursor
	 * @return Ranking
	 */
	private Ranking bindSQLite(final Cursor cursor) {
		// Flag columns are mapped back as 1 → true and any other value → false. All other fields
		// are matched by column name, so the projection order does not matter.
		Ranking ranking = new Ranking();

		for (int i = 0; i < cursor.getColumnCount(); i++) {
			if(COLUMN_NAME_POSITION.equals(cursor.getColumnName(i)))
				ranking.setPosition(cursor.getLong(i));
			else if (COLUMN_NAME_ID_USERNET.equals(cursor.getColumnName(i)))
				ranking.setIdUsernet(cursor.getLong(i));
			else if (COLUMN_NAME_ID_PERSON.equals(cursor.getColumnName(i)))
				ranking.setIdPerson(cursor.getString(i));
			else if (COLUMN_NAME_NAME.equals(cursor.getColumnName(i)))
				ranking.setName(cursor.getString(i));
			else if (COLUMN_NAME_LIKES.equals(cursor.getColumnName(i)))
				ranking.setLikes(cursor.getLong(i));
			else if (COLUMN_NAME_DISLIKES.equals(cursor.getColumnName(i)))
				ranking.setDisLikes(cursor.getLong(i));
			else if (COLUMN_NAME_STARS.equals(cursor.getColumnName(i)))
				ranking.setStars(cursor.getFloat(i));
			else if (COLUMN_NAME_DIAMONDS.equals(cursor.getColumnName(i)))
				ranking.setDiamonds(cursor.getLong(i));
			else if (COLUMN_NAME_DIALOGS.equals(cursor.getColumnName(i)))
				ranking.setDialogs(cursor.getLong(i));
			else if (COLUMN_NAME_MONTH.equals(cursor.getColumnName(i)))
				ranking.setMonth(cursor.getInt(i) == 1 ? true : false);
			else if (COLUMN_NAME_WEEK.equals(cursor.getColumnName(i)))
				ranking.setWeek(cursor.getInt(i) == 1 ? true : false);
			else if (COLUMN_NAME_RANK.equals(cursor.getColumnName(i)))
				ranking.setRank(cursor.getLong(i));
			else if (COLUMN_NAME_ID_USERNET_SOCIAL_POINT.equals(cursor.getColumnName(i)))
				ranking.setIdUsernetSocialPoint(cursor.getLong(i));
			else if (COLUMN_NAME_ID_PERSON_SOCIAL_POINT.equals(cursor.getColumnName(i)))
				ranking.setIdPersonSocialPoint(cursor.getLong(i));
			else if (COLUMN_NAME_FIRST_NAME.equals(cursor.getColumnName(i)))
				ranking.setFirstname(cursor.getString(i));
			else if (COLUMN_NAME_QTD.equals(cursor.getColumnName(i)))
				ranking.setQtd(cursor.getLong(i));
		}

		return ranking;
	}
}
