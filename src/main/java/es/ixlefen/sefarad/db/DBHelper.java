/*
 * SQLiteOpenHelper calls onCreate only when the database has no schema yet, so the asset is read
 * once per install. onUpgrade drops the four tables and rebuilds them, so raising DATABASE_VERSION
 * reloads the content. Columns named in NUMERIC are declared NUMERIC and all others TEXT, and rows
 * go in exactly as the data file lists them.
 */
package es.ixlefen.sefarad.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import es.ixlefen.sefarad.db.tables.CiudadesTable;
import es.ixlefen.sefarad.db.tables.EnclavesTable;
import es.ixlefen.sefarad.db.tables.EstablecimientosTable;
import es.ixlefen.sefarad.db.tables.ImagenesTable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;

/**
 * The content database (cities, POIs, establishments and pictures in every language), built on
 * first use from the tab-separated data file in the assets. A line "@table col col ..." names the
 * table and columns of the rows below it; lines starting with # are comments.
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "sefaradContent";
	private static final int DATABASE_VERSION = 1;
	private static final String DATA_FILE = "content.tsv";
	private static final List<String> NUMERIC = Arrays.asList("_id", "_lat", "_lon", "_lang");

	private final Context context;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	/**
	 * The first call creates and fills the database, so it can take as long as reading the whole
	 * data file.
	 */
	public SQLiteDatabase getDataBase() {
		return getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Rows repeat their _id once per language, so no column is a key.
		createTable(db, CiudadesTable.TABLE_NAME, CiudadesTable.COLS);
		createTable(db, EnclavesTable.TABLE_NAME, EnclavesTable.COLS);
		createTable(db, EstablecimientosTable.TABLE_NAME, EstablecimientosTable.COLS);
		createTable(db, ImagenesTable.TABLE_NAME, new String[] { ImagenesTable._ID, ImagenesTable.CITYID, ImagenesTable.POIID,
				ImagenesTable.NAME, ImagenesTable.TITLE, ImagenesTable.LANG });
		try {
			loadData(db);
		} catch (IOException e) {
			// onCreate cannot throw IOException, so the failure is rethrown unchecked and the
			// database open fails.
			throw new IllegalStateException("The content data file could not be read", e);
		}
	}

	private void createTable(SQLiteDatabase db, String table, String[] columns) {
		StringBuilder sql = new StringBuilder("CREATE TABLE " + table + " (");
		for (int i = 0; i < columns.length; i++) {
			// Columns _id and name in table t give CREATE TABLE t (_id NUMERIC, name TEXT).
			sql.append(i > 0 ? ", " : "").append(columns[i]).append(NUMERIC.contains(columns[i]) ? " NUMERIC" : " TEXT");
		}
		db.execSQL(sql.append(")").toString());
	}

	private void loadData(SQLiteDatabase db) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(DATA_FILE), "UTF-8"));
		String table = null;
		String[] columns = null;
		String line;
		while ((line = reader.readLine()) != null) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] fields = line.split("\t");
			// A header such as @t, _id, name separated by tabs sets the table t and columns _id
			// and name for the rows after it; one must come before the first data row.
			if (line.startsWith("@")) {
				table = fields[0].substring(1);
				columns = Arrays.copyOfRange(fields, 1, fields.length);
				continue;
			}
			ContentValues values = new ContentValues();
			// Missing trailing fields become "" and fields past the last column are ignored; split
			// also drops trailing empty fields, so a row ending in tabs is padded the same way.
			for (int i = 0; i < columns.length; i++) {
				values.put(columns[i], i < fields.length ? fields[i] : "");
			}
			// A row that SQLite rejects throws and stops the whole load.
			db.insertOrThrow(table, null, values);
		}
		reader.close();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (String table : new String[] { CiudadesTable.TABLE_NAME, EnclavesTable.TABLE_NAME, EstablecimientosTable.TABLE_NAME,
				ImagenesTable.TABLE_NAME }) {
			db.execSQL("DROP TABLE IF EXISTS " + table);
		}
		onCreate(db);
	}
}
