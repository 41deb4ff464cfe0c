package es.ixlefen.sefarad.db.tables;

import android.provider.BaseColumns;

/**
 * _ID restates BaseColumns' "_id" and hides the inherited constant with the same value. The other
 * names match those used for enclaves, e.g. "_category".
 */
public interface EstablecimientosColumns extends BaseColumns {

	/** City id */
	public static final String CITYID = "_cityId";
	
	/** Establecimiento's name */
	public static final String NAME = "_name";

	/** Establecimiento's identifier */
	public static final String _ID = "_id";
	
	/** Establecimiento's latitude */
	public static final String LAT = "_lat";
	
	/** Establecimiento's longitude */
	public static final String LON = "_lon";
	
	/** Establecimiento's category */
	public static final String CATEGORY = "_category";
	
	/** Establecimiento's information */
	public static final String INFO = "_info";
	
	/** Establecimiento's image */
	public static final String IMAGE = "_image";
	
	/** Establecimiento language */
	public static final String LANG = "_lang";
}
