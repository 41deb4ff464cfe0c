package es.ixlefen.sefarad.db.tables;

import android.provider.BaseColumns;

/**
 * _ID restates BaseColumns' own value "_id", so it hides the inherited constant without changing
 * the column name. CITYID is kept as text, not a number.
 */
public interface EnclavesColumns extends BaseColumns {

	/** City id */
	public static final String CITYID = "_cityId";
	
	/** POI's name */
	public static final String NAME = "_name";

	/** POI's identifier */
	public static final String _ID = "_id";
	
	/** POI's latitude */
	public static final String LAT = "_lat";
	
	/** POI's longitude */
	public static final String LON = "_lon";
	
	/** POI's category */
	public static final String CATEGORY = "_category";
	
	/** POI's information */
	public static final String INFO = "_info";
	
	/** POI's status */
	public static final String STATUS = "_status";
	
	/** POI's image */
	public static final String IMAGE = "_image";
	
	/** POI's promotion id */
	public static final String PROMOTION = "_promotion";

	/** POI's language */
	public static final String LANG = "_lang";
	
}
