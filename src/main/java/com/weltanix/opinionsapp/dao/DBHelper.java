/*
 * Defines the schema of the app's local SQLite database and builds or rebuilds it through
 * Android's SQLiteOpenHelper callbacks. Each table has a CREATE statement and a matching DROP
 * statement, both held as constants. The framework calls onCreate when the database file is new
 * and onUpgrade when the stored version is below BuildConfig.BD_VERSION. onUpgrade drops the
 * tables and then calls onCreate to build them again, so both methods rely on the same statement
 * constants. The user table survives upgrades except in one build community at one target version.
 */
package com.weltanix.opinionsapp.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.weltanix.BuildConfig;
import com.weltanix.opinionsapp.model.enums.Comunity;

public class DBHelper extends SQLiteOpenHelper {

	/**
	 * File name of the database in the app's private storage; changing it makes the app start on a
	 * new, empty file instead of upgrading the old one.
	 */
	private static final String DATABASE_NAME =  "weltanix-apk-db";



	/**
	 * Comes from the build configuration; raising it makes the next open run onUpgrade, which
	 * empties every table except, in most builds, the user table.
	 */
	private static final int DATABASE_VERSION =  BuildConfig.BD_VERSION;

	/*
	CREATE TABLES
	 */
	private static final String DATABASE_CREATE_USER = 
		"CREATE TABLE IF NOT EXISTS tbl_userOpinionsApp (" +
			"idOpinionsApp VARCHAR , " +
			"firstnameOpinionsApp VARCHAR, " +
			"lastnameOpinionsApp VARCHAR, " +
			"languageOpinionsApp INTEGER, " +
			"nameCountryOpinionsApp VARCHAR, " +
			"emailOpinionsApp VARCHAR, " +
			"passwordMD5OpinionsApp VARCHAR, " +
			"idUserNetOpinionsApp INTEGER, " +
			"passwordOpinionsApp VARCHAR, " +
			"personTypeOpinionsApp VARCHAR, " +
			"verifiedAccountOpinionsApp VARCHAR" +
		"); ";

	/**
	 * Plain CREATE TABLE without IF NOT EXISTS, so it fails if the table already exists; onUpgrade
	 * must drop it before calling onCreate. No column is a key, so rows with the same id can
	 * coexist.
	 */
	private static final String DATABASE_CREATE_PRODUCT = 
		"CREATE TABLE tbl_productOpinionsApp (" +
			"idOpinionsApp INTEGER , " +
			"typeOpinionsApp INTEGER, " +
			"pointsOpinionsApp INTEGER, " +
			"imagePathOpinionsApp VARCHAR, " +
			"descriptionOpinionsApp VARCHAR  " +
		");";

	/**
	 * The only table with a primary key, so inserting a second row with the same idOpinionsApp
	 * breaks the constraint, unlike in the other tables.
	 */
	private static final String DATABASE_CREATE_NOTIFICATION = 
		"CREATE TABLE tbl_notificationOpinionsApp (" +
			"idOpinionsApp INTEGER  PRIMARY KEY, " +
			"descriptionOpinionsApp VARCHAR, " +
			"iconOpinionsApp INTEGER," +
			" dateOpinionsApp VARCHAR, " +
			"typeOpinionsApp INTEGER  " +
		");";

	/**
	 * Package-private rather than private, so other classes in the dao package can read it.
	 */
	static final String COLUMN_NAME_NULLABLE = "null";

	/**
	 * Uses IF NOT EXISTS like the user table, so onCreate would still succeed if this table were
	 * left in place; onUpgrade drops it anyway.
	 */
	private static final String DATABASE_CREATE_BOTTOM =
			"CREATE TABLE IF NOT EXISTS tbl_bottomOpinionsApp (" +
					"idOpinionsApp INTEGER , " +
					"nameOpinionsApp VARCHAR , " +
					"descriptionOpinionsApp VARCHAR , " +
					"isEarnedOpinionsApp INTEGER, " +
					" titleOpinionsApp VARCHAR , " +
					"botton_long_descriptionOpinionsApp VARCHAR " +
					"); ";

	/**
	 * starsOpinionsApp is the only REAL column in the schema, so it can hold fractional values
	 * while the other counts are integers.
	 */
	private static final String DATABASE_CREATE_RANKING =
			"CREATE TABLE tbl_ranking_userOpinionsApp (" +
					"positionOpinionsApp INTEGER, " +
					"id_usernetOpinionsApp INTEGER , " +
					"id_personOpinionsApp VARCHAR, " +
					"nameOpinionsApp VARCHAR, " +
					"likesOpinionsApp INTEGER, " +
					"dislikesOpinionsApp INTEGER, " +
					"starsOpinionsApp REAL, " +
					"diamondsOpinionsApp INTEGER, " +
					"dialogsOpinionsApp INTEGER, " +
					"monthOpinionsApp INTEGER, " +
					"weekOpinionsApp INTEGER , " +
					"rankOpinionsApp INTEGER , " +
					"id_usernet_social_pointOpinionsApp INTEGER , " +
					"id_person_social_pointOpinionsApp INTEGER , " +
					"firstnameOpinionsApp VARCHAR , " +
					"qtdOpinionsApp INTEGER " +
					" " +
					");";

	private static final String DATABASE_CREATE_ADVANCED_PROFILE =
			"CREATE TABLE tbl_advanced_profileOpinionsApp (" +
					"urlOpinionsApp VARCHAR, " +
					"identifierOpinionsApp VARCHAR, " +
					"descriptionOpinionsApp VARCHAR, " +
					"closedOpinionsApp VARCHAR " +
					");";



	private static final String DATABASE_CREATE_COMMUNITY =
			"CREATE TABLE tbl_communityOpinionsApp (" +
					"idOpinionsApp INTEGER, " +
					"nameOpinionsApp VARCHAR, " +
					"descriptionOpinionsApp VARCHAR, " +
					"followebByContextUserOpinionsApp INTEGER, " +
					"memberCountOpinionsApp INTEGER, " +
					"feedCountOpinionsApp INTEGER, " +
					"typeOpinionsApp VARCHAR, " +
					"idMembershipOpinionsApp VARCHAR" +
					");";

	/**
	 * Feed columns carry no OpinionsApp suffix and each is joined with a leading comma; the rating
	 * totals are stored as five separate integer columns.
	 */
	private static final String DATABASE_CREATE_FEED =
			"CREATE TABLE tbl_feed (" +
					"id VARCHAR "				 +
					",text VARCHAR "				 +
					",createdAt VARCHAR "				 +
					",totalComments INTEGER "				 +
					",resourceId INTEGER "				 +
					",resourcePath VARCHAR "				 +
					",resourceType VARCHAR "				 +
					",resourceTitle VARCHAR "				 +
					",resourceDescription VARCHAR "				 +
					",resourceUrl VARCHAR "				 +
					",ratingMetricsTotalHated INTEGER "				 +
					",ratingMetricsTotalDisliked INTEGER "			 +
					",ratingMetricsTotalNeutral INTEGER "				 +
                    ",ratingMetricsTotalLiked INTEGER "				 +
					",ratingMetricsTotalLoved INTEGER "				 +
                    ",authorId VARCHAR "				 +
					",authorName VARCHAR " 			 +
                    ",type VARCHAR "				 +
					",authorLastName VARCHAR" +
					",userActionRatingValue VARCHAR " +

			" );";


	/**
	 * contactOpinionsApp and idSubcategoryOpinionsApp are the only INTEGER columns, so the end
	 * date and incentive quantity are stored and compared as text.
	 */
	private static final String DATABASE_CREATE_PROJECT_POINT =
			"CREATE TABLE tbl_projectPointOpinionsApp (" +
					"contactOpinionsApp INTEGER , " +
					"idProjectOpinionsApp VARCHAR ," +
					"descriptionProjectOpinionsApp VARCHAR ," +
					"timeOpinionsApp VARCHAR ," +
					"descriptionOpinionsApp VARCHAR ," +
					"subcategoryOpinionsApp VARCHAR ," +
					"idSubcategoryOpinionsApp INTEGER ," +
					"dtEndOpinionsApp VARCHAR ," +
					"urlOpinionsApp VARCHAR ," +
					"incentiveTypeOpinionsApp VARCHAR ," +
					"incentiveDescriptionOpinionsApp VARCHAR ," +
					"instructionOpinionsApp VARCHAR ," +
					"projectTypeOpinionsApp VARCHAR , " +
					"incentiveqtdOpinionsApp VARCHAR  " +
					");";

	/*
	UPGRADE TABLE
	 */

	private static final String DATABASE_DROP_USER = 
		"DROP TABLE IF EXISTS tbl_userOpinionsApp; ";

	/**
	 * Each DROP uses IF EXISTS, so onUpgrade does not fail when a table is absent from the
	 * database being upgraded.
	 */
	private static final String DATABASE_DROP_PRODUCT = 
			"DROP TABLE IF EXISTS tbl_productOpinionsApp; ";

	private static final String DATABASE_DROP_NOTIFICATION = 
				"DROP TABLE IF EXISTS tbl_notificationOpinionsApp; ";

	private static final String DATABASE_DROP_BOTTON =
				"DROP TABLE IF EXISTS tbl_bottomOpinionsApp; ";

	private static final String DATABASE_DROP_RANKING =
			"DROP TABLE IF EXISTS tbl_ranking_userOpinionsApp; ";

	private static final String DATABASE_DROP_ADVANCED_PROFILE =
			"DROP TABLE IF EXISTS tbl_advanced_profileOpinionsApp; ";

	private static final String DATABASE_DROP_COMMUNITY =
			"DROP TABLE IF EXISTS tbl_communityOpinionsApp; ";

	private static final String DATABASE_DROP_FEED =
			"DROP TABLE IF EXISTS tbl_feed; ";

	private static final String DATABASE_DROP_PROJECT_POINT =
			"DROP TABLE IF EXISTS tbl_projectPointOpinionsApp; ";


	/**
	 * A null cursor factory gives the default cursors. The file is not opened here but on the
	 * first getReadableDatabase or getWritableDatabase call, which is when onCreate or onUpgrade
	 * runs.
	 */
	public DBHelper(Context context) {  
		super(
			context, 
			DATABASE_NAME, 
			null, 
			DATABASE_VERSION

		);
	}  

	@Override  
	public void onCreate(SQLiteDatabase _db) {  
		// Runs when the file is new and again at the end of every onUpgrade; the user statement
		// uses IF NOT EXISTS so a user table kept through an upgrade does not make this call fail.
		_db.execSQL(DATABASE_CREATE_USER);
		_db.execSQL(DATABASE_CREATE_PRODUCT);
		_db.execSQL(DATABASE_CREATE_NOTIFICATION);
		_db.execSQL(DATABASE_CREATE_BOTTOM);
		_db.execSQL(DATABASE_CREATE_RANKING);
		_db.execSQL(DATABASE_CREATE_ADVANCED_PROFILE);
		_db.execSQL(DATABASE_CREATE_COMMUNITY);
		_db.execSQL(DATABASE_CREATE_FEED);
		_db.execSQL(DATABASE_CREATE_PROJECT_POINT);


	}

	@Override  
	public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion) {
		// Drops every table except the user table, so its rows survive an app update while all
		// other stored rows are lost.
		_db.execSQL(DATABASE_DROP_PRODUCT);
		_db.execSQL(DATABASE_DROP_NOTIFICATION);
		_db.execSQL(DATABASE_DROP_BOTTON);
		_db.execSQL(DATABASE_DROP_RANKING);
		_db.execSQL(DATABASE_DROP_ADVANCED_PROFILE);
		_db.execSQL(DATABASE_DROP_COMMUNITY);
		_db.execSQL(DATABASE_DROP_FEED);
		_db.execSQL(DATABASE_DROP_PROJECT_POINT);


		// Example: upgrading from 36 to 37 in that community drops the user table and onCreate
		// rebuilds it empty; upgrading from 35 straight to 38 keeps it, since only the target
		// version is checked.
		if(BuildConfig.COMMUNITY.equals(Comunity.HBOMAXVIP.getId()) && _newVersion == 37) { // the user table is only recreated for this community when upgrading to version 37
			_db.execSQL(DATABASE_DROP_USER);
		}
		// Must come after the drops, because the plain CREATE TABLE statements for product,
		// notification and the others fail on a table that still exists.
		onCreate(_db);
	}
}
