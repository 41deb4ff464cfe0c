package es.ixlefen.sefarad.db.tables;

import android.provider.BaseColumns;

/**
 * _ID comes from BaseColumns as "_id". These names share the leading underscore of the other
 * content tables.
 */
public interface ImagenesColumns extends BaseColumns {

	/** City id */
	public static final String CITYID = "_cityId";
	
	/** Poi id */
	public static final String POIID = "_poiId";
	
	/** Image name */
	public static final String NAME = "_name";
	
	/** Image title */
	public static final String TITLE = "_title";

	/** Image language */
	public static final String LANG = "_lang";
	
}
