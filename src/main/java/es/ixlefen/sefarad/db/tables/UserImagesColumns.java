package es.ixlefen.sefarad.db.tables;

import android.provider.BaseColumns;

/**
 * _ID is "id", which hides BaseColumns' "_id", so implementing classes resolve _ID to "id". Unlike
 * the content tables, these names have no leading underscore.
 */
public interface UserImagesColumns extends BaseColumns {
	
	/**
	 * Image identifier
	 */
	public static final String _ID = "id";
	
	/**
	 * File name 
	 */
	public static final String _NAME = "name";
	
	/**
	 * Caption
	 */
	public static final String _CAPTION = "caption";
	
	/**
	 * Related city 
	 */
	public static final String _CITYID = "cityId";
	
	/** 
	 * Related POI 
	 */
	public static final String _POIID = "poiId";
	
	/** 
	 * User which owns the image 
	 */
	public static final String _USERID = "userId";
	
	/**
	 * Folder where image is stored
	 */
	public static final String _FILENAME = "filename";
	
	/**
	 * Timestamp in which the picture was taken
	 */
	public static final String _TIMESTAMP = "timestamp";
	
	/**
	 * User's Facebook identifier
	 */
	public static final String _FBID = "facebookId";
}
