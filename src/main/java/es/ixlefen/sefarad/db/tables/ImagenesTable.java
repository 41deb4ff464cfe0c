package es.ixlefen.sefarad.db.tables;

/**
 * COLS lists the columns in CREATE order, so cursor index 2 is POIID, which is declared INT here.
 */
public class ImagenesTable implements ImagenesColumns {

	/** The table name on data base */
	public final static String TABLE_NAME = "imagenes";
	
	/** The table columns */
	public final static String[] COLS = {
		_ID, CITYID, POIID, NAME, TITLE
		};
	
	/**
	 * SQL to create table
	 */
	public static final String SQL_CREATE = "CREATE TABLE IF NOT EXISTS " 
			+ TABLE_NAME
			+ " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
			+ ", " + CITYID + " TEXT"
			+ ", " + POIID + " INT"
			+ ", " + NAME + " TEXT"
			+ ", " + TITLE + " TEXT"
			+ ", " + LANG + " INTEGER"
			+ " );";
}
