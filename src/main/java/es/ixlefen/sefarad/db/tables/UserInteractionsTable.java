/*
 * Defines the interactions table that UserInteraction mirrors field for field; COLS lists the
 * columns in the same order as the create statement, so cursor index 0 is _id and index 8 is
 * _wasUserInCity.
 */
package es.ixlefen.sefarad.db.tables;

public class UserInteractionsTable implements UserInteractionsColumns {

	/**
	 * User interactions table name
	 */
	public final static String TABLE_USER_INTERACTIONS = "interactions";
	
	/** 
	 * The table columns 
	 */
	public final static String[] COLS = {
		_ID, _TYPE, _USERID, _POIID, _CITYID, _POINAME, _CITYNAME, _DATE, _WASUSERINCITY
		};
	
	/**
	 * SQL to create user interactions table
	 */
	public static final String SQL_CREATE_USER_INTERACTIONS_TABLE = "CREATE TABLE IF NOT EXISTS " 
		+ TABLE_USER_INTERACTIONS + "("
		+ _ID + " INTEGER PRIMARY KEY,"
		+ _TYPE + " INTEGER,"
		+ _USERID + " INTEGER,"
		+ _POIID + " TEXT,"
		+ _CITYID + " TEXT,"
		+ _POINAME + " TEXT,"
		+ _CITYNAME + " TEXT,"
		+ _DATE + " TEXT,"
		+ _WASUSERINCITY + " INTEGER)";
	
}
