package es.ixlefen.sefarad.db.tables;

import android.provider.BaseColumns;

/**
 * _ID equals BaseColumns' "_id". Each name matches a public field of UserInteraction, so a column
 * and the field it fills share one name.
 */
public interface UserInteractionsColumns extends BaseColumns {
	
	/**
	 * User interactions identificator 
	 */
	public static final String _ID = "_id";
	
	/**
	 * User interactions type identifier
	 */
	public static final String _TYPE = "_interactionType";
	
	/**
	 * Related user 
	 */
	public static final String _USERID = "_userId";
	
	/** 
	 * Related city 
	 */
	public static final String _CITYID = "_cityId";
	
	/** 
	 * Related POI 
	 */
	public static final String _POIID = "_poiId";
	
	/** 
	 * POI's name 
	 */
	public static final String _POINAME = "_poiName";
	
	/** 
	 * City's name 
	 */
	public static final String _CITYNAME = "_cityName";

	/**
	 * Date in which interaction took place
	 */
	public static final String _DATE = "_date";
	
	/**
	 * A value indicating whether user was in city or not
	 */
	public static final String _WASUSERINCITY = "_wasUserInCity";
	
}
