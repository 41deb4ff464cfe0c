package es.ixlefen.sefarad.db.tables;

import android.provider.BaseColumns;

/**
 * _ID is inherited from BaseColumns as "_id". Names like "_cityId" and "_name" recur in the other
 * table interfaces.
 */
public interface CiudadesColumns extends BaseColumns {
	
	/** City's name */
	public static final String NAME = "_name";

	/** City's identifier */
	public static final String CITYID = "_cityId";
	
	/** City's latitude */
	public static final String LAT = "_lat";
	
	/** City's longitude */
	public static final String LON = "_lon";
	
	/** City's language */
	public static final String LANG = "_lang";
	
	/** Free city's introduction */
	public static final String INTRO = "_intro";
	
	/** Free city's extra info */
	public static final String INFO = "_info";

}
