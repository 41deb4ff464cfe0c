/*
 * Names the establecimientos table and its create statement; COLS orders the columns differently
 * from the create statement, so cursor indexes from a query on COLS follow COLS, with _id first
 * and LANG last.
 */
package es.ixlefen.sefarad.db.tables;

public class EstablecimientosTable implements EstablecimientosColumns {
	
	/** The table name on data base */
	public final static String TABLE_NAME = "establecimientos";
	
	/** The table columns */
	public final static String[] COLS = {
		_ID, CITYID, NAME, LAT, LON, CATEGORY, INFO, IMAGE, LANG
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
			+ ", " + CATEGORY + " TEXT"
			+ ", " + INFO + " TEXT"
			+ "," + IMAGE + " INT"
			+ ", " + LANG + " INTEGER"
			+ ");";

}
