package es.ixlefen.sefarad.db.tables;

/**
 * Cursor indices follow COLS, not the CREATE order: _ID is 0, CITYID 1, NAME 2. IF NOT EXISTS
 * leaves an existing table unchanged.
 */
public class CiudadesTable implements CiudadesColumns {
	
	/** The table name on data base */
	public final static String TABLE_NAME = "ciudades";
	
	/** The table columns */
	public final static String[] COLS = {
		_ID, CITYID, NAME, LAT, LON, INTRO, INFO, LANG 
		};
	
	/**
	 * SQL to create table
	 */
	public static final String SQL_CREATE = "CREATE TABLE IF NOT EXISTS " 
			+ TABLE_NAME 
			+ " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
			+ ", " + NAME + " TEXT NOT NULL"
			+ ", " + CITYID + " TEXT"
			+ ", " + LAT + " FLOAT"
			+ ", " + LON + " FLOAT"
			+ ", " + INTRO + " TEXT"
			+ ", " + INFO + " TEXT"
			+ ", " + LANG + " INTEGER"
			+ " );";
}
