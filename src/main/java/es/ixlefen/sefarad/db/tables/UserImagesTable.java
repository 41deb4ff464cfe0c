/*
 * Defines the user_images table; because the interface redeclares _ID, the primary key column here
 * is called id rather than BaseColumns' _id, and INTEGER PRIMARY KEY makes SQLite fill it with the
 * row id when none is given.
 */
package es.ixlefen.sefarad.db.tables;

public class UserImagesTable implements UserImagesColumns {

	/**
	 * User images table name
	 */
	public final static String TABLE_USER_IMAGES = "user_images";
	
	/** 
	 * The table columns 
	 */
	public final static String[] COLS = {
		_ID, _NAME, _CAPTION, _CITYID, _POIID, _USERID, _FILENAME, _TIMESTAMP, _FBID
		};
	
	/**
	 * SQL to create user images table
	 */
	public static final String SQL_CREATE_USER_IMAGES_TABLE = "CREATE TABLE IF NOT EXISTS " 
		+ TABLE_USER_IMAGES + "("
		+ _ID + " INTEGER PRIMARY KEY,"
		+ _NAME + " TEXT,"
		+ _CAPTION + " TEXT,"
		+ _CITYID + " TEXT,"
		+ _POIID + " TEXT,"
		+ _USERID + " INT(6),"
		+ _FILENAME + " TEXT,"
		+ _TIMESTAMP + " TEXT,"
		+ _FBID + " TEXT)";
	
}
