package es.ixlefen.sefarad.db.tables;

import android.provider.BaseColumns;

/**
 * _ID is "id", which hides BaseColumns' "_id". The user type and both dates are stored as text, in
 * no format fixed here.
 */
public interface UsersColumns extends BaseColumns {

	/**
	 * User identificator 
	 */
	public static final String _ID = "id";
	
	/**
	 * User name
	 */
	public static final String _NAME = "name";
	
	/** 
	 * Username 
	 */
	public static final String _USERNAME = "username";
	
	/**
	 * User e-mail
	 */
	public static final String _EMAIL = "email";
	
	/** 
	 * User password 
	 */
	public static final String _PASSWORD = "password";
	
	/** Type of user: BASIC, ... */
	public static final String _USERTYPE = "userType";
	
	/**
	 * Date in which user was registered
	 */
	public static final String _REGISTERDATE = "registerDate";
	
	/**
	 * User birth date
	 */
	public static final String _BORN = "born";
	
	/**
	 * User city
	 */
	public static final String _CITY = "city";
	
	/**
	 * User's FacebookID (if it's logged that way)
	 */
	public static final String _FBID = "facebookId";
}
