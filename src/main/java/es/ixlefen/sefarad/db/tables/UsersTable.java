/*
 * Defines the users table with an id column from UsersColumns, which hides BaseColumns' _id; every
 * other column is TEXT, so dates such as registerDate and born are kept as strings, not numbers.
 */
package es.ixlefen.sefarad.db.tables;

public class UsersTable implements UsersColumns {

	/**
	 * Users table name
	 */
	public final static String TABLE_USERS = "users";
	
	/** 
	 * The table columns 
	 */
	public final static String[] COLS = {
		_ID, _NAME, _USERNAME, _EMAIL, _PASSWORD, _USERTYPE, _REGISTERDATE, _BORN, _CITY, _FBID
		};
	
	/**
	 * SQL to create users table
	 */
	public static final String SQL_CREATE_USERS_TABLE = "CREATE TABLE IF NOT EXISTS " 
		+ TABLE_USERS + "("
		+ _ID + " INTEGER PRIMARY KEY,"
		+ _NAME + " TEXT,"
		+ _USERNAME + " TEXT,"
		+ _EMAIL + " TEXT,"
		+ _PASSWORD + " TEXT,"
		+ _USERTYPE + " TEXT,"
		+ _REGISTERDATE + " TEXT,"
		+ _BORN + " TEXT,"
		+ _CITY + " TEXT,"
		+ _FBID + " TEXT)";
	
}
