/*
 * Runs as a bound Android service that opens the SQLite database when created and answers lookups
 * of cities, points, establishments and images. Clients bind, take the instance from
 * LocalBinder.getService, and call the query methods directly; all of them share the db handle set
 * in onCreate and closed in onDestroy, so queries work only between those two calls. Every query
 * filters on _lang using the static MainActivity.languageId as read at call time, maps each cursor
 * row into a Ciudad, Enclave or Imagen, and closes the cursor before returning. List methods
 * return an empty list when nothing matches.
 */
package es.ixlefen.sefarad.db;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.IBinder;

import es.ixlefen.sefarad.MainActivity;
import es.ixlefen.sefarad.db.tables.CiudadesTable;
import es.ixlefen.sefarad.db.tables.EnclavesTable;
import es.ixlefen.sefarad.db.tables.EstablecimientosTable;
import es.ixlefen.sefarad.db.tables.ImagenesTable;

import java.util.ArrayList;

public class DBAdapter extends Service {
	private SQLiteDatabase db;
	private DBHelper dbHelper;
	// we get an instance of the binder.
	private final IBinder mBinder = new LocalBinder();

	// and we implement a function that returns the Service itself,
	public class LocalBinder extends Binder {
		public DBAdapter getService() {
			return DBAdapter.this;
		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		// Every query method below dereferences db, so none may run before this assignment.
		dbHelper = new DBHelper(this);
		db = dbHelper.getDataBase();

	}

	@Override
	public void onDestroy() {
		// After this the shared handle is closed, and any later query on it throws.
		db.close();
	}

	public ArrayList<Ciudad> getCiudades() {
		ArrayList<Ciudad> ciudad = new ArrayList<Ciudad>();
		// Ordered by _cityId, and that order also fixes the position number stored in each Ciudad.
		Cursor cursor = db.query("ciudades", CiudadesTable.COLS, "_lang=?", new String[] { String.valueOf(MainActivity.languageId) }, null, null, "_cityId");
		// moveToPosition(0) behaves like moveToFirst: it returns false on an empty result, leaving
		// the list empty.
		if (cursor.moveToPosition(0)) {
			do {

				// The last Ciudad constructor is used, so intro and info stay null; _id receives
				// the cursor position, not a table column, e.g. the third city in _cityId order
				// gets 2, and distance starts as an empty string.
				ciudad.add(new Ciudad(cursor.getString(cursor.getColumnIndex("_cityId")), cursor.getString(cursor.getColumnIndex("_name")), cursor.getFloat(cursor.getColumnIndex("_lat")), cursor.getFloat(cursor
						.getColumnIndex("_lon")), cursor.getPosition(), ""));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return ciudad;
	}

	public Ciudad getCiudad(String cityId) {
		// Stays null when no row matches the id in the current language, so callers must check for
		// null.
		Ciudad ciudad = null;
		// If several rows match, ordering by _id and reading only the first picks the lowest _id.
		Cursor cursor = db.query("ciudades", CiudadesTable.COLS, "_cityId=? AND _lang=?", new String[] { String.valueOf(cityId), String.valueOf(MainActivity.languageId) }, null, null, "_id");
		if (cursor.moveToPosition(0)) {

			// Argument order follows Ciudad(name, cityId, intro, info, lat, lon): name first, then
			// cityId.
			ciudad = new Ciudad(cursor.getString(cursor.getColumnIndex("_name")), cursor.getString(cursor.getColumnIndex("_cityId")),
					cursor.getString(cursor.getColumnIndex("_intro")),

					cursor.getString(cursor.getColumnIndex("_info")), cursor.getFloat(cursor.getColumnIndex("_lat")),
					cursor.getFloat(cursor.getColumnIndex("_lon")));

		}
		cursor.close();
		return ciudad;
	}

	public ArrayList<Enclave> getAllEnclaves() {
		ArrayList<Enclave> enclaves = new ArrayList<Enclave>();
		// Sorted by city, then by _id within each city.
		Cursor cursor = db.query("enclaves", EnclavesTable.COLS, "_lang=?", new String[] { String.valueOf(MainActivity.languageId) }, null, null, "_cityId,_id");
		if (cursor.moveToFirst()) {
			do {
				// The thumbnail name is built as cityId + "_thumb_" + image and the full image as
				// image + ".jpg"; for cityId c1 and image p3 that gives c1_thumb_p3 and p3.jpg.
				enclaves.add(new Enclave(cursor.getInt(cursor.getColumnIndex("_id")), cursor.getString(cursor.getColumnIndex("_cityId")), cursor
						.getString(cursor.getColumnIndex("_name")), cursor.getString(cursor.getColumnIndex("_category")), cursor.getString(cursor
						.getColumnIndex("_info")), cursor.getFloat(cursor.getColumnIndex("_lat")), cursor.getFloat(cursor.getColumnIndex("_lon")),
						cursor.getString(cursor.getColumnIndex("_status")),
						cursor.getString(cursor.getColumnIndex("_cityId")) + "_thumb_" + cursor.getString(cursor.getColumnIndex("_image")),
						cursor.getString(cursor.getColumnIndex("_image")) + ".jpg"));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return enclaves;
	}

	public ArrayList<Enclave> getAllEstablecimientos() {
		ArrayList<Enclave> enclaves = new ArrayList<Enclave>();
		// Ordered only by _cityId, so rows within one city come back in no fixed order.
		Cursor cursor = db.query("establecimientos", EstablecimientosTable.COLS, "_lang=?", new String[] { String.valueOf(MainActivity.languageId) }, null, null,
				"_cityId");
		if (cursor.moveToFirst()) {
			do {
				// Establishments use the shorter Enclave constructor, which takes no status and
				// passes the raw _image value without the thumbnail or .jpg naming used for
				// enclaves.
				enclaves.add(new Enclave(cursor.getInt(cursor.getColumnIndex("_id")), cursor.getString(cursor.getColumnIndex("_cityId")),
						cursor.getString(cursor.getColumnIndex("_name")), cursor.getString(cursor.getColumnIndex("_category")),
						cursor.getString(cursor.getColumnIndex("_info")), cursor.getFloat(cursor.getColumnIndex("_lat")),
						cursor.getFloat(cursor.getColumnIndex("_lon")), cursor.getString(cursor.getColumnIndex("_image"))));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return enclaves;
	}

	public ArrayList<Enclave> getEnclavesFromCity(String cityId) {
		ArrayList<Enclave> enclaves = new ArrayList<Enclave>();
		// Same filter, ordering and row mapping as getEnclavesFromCityId(String).
		Cursor cursor = db.query("enclaves", EnclavesTable.COLS, "_cityId=? AND _lang=?", new String[] { String.valueOf(cityId), String.valueOf(MainActivity.languageId) }, null, null, "_id");

		if (cursor.moveToFirst()) {
			do {
				enclaves.add(new Enclave(cursor.getInt(cursor.getColumnIndex("_id")), cursor.getString(cursor.getColumnIndex("_cityId")), cursor
						.getString(cursor.getColumnIndex("_name")), cursor.getString(cursor.getColumnIndex("_category")), cursor.getString(cursor
						.getColumnIndex("_info")), cursor.getFloat(cursor.getColumnIndex("_lat")), cursor.getFloat(cursor.getColumnIndex("_lon")),
						cursor.getString(cursor.getColumnIndex("_status")),
						cursor.getString(cursor.getColumnIndex("_cityId")) + "_thumb_" + cursor.getString(cursor.getColumnIndex("_image")),
						cursor.getString(cursor.getColumnIndex("_image")) + ".jpg"));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return enclaves;
	}

	public Enclave getEnclaveFromId(String poisId, String cityId) {
		// No ORDER BY: if more than one row matched, which one is read is up to SQLite.
		Cursor cursor = db.query("enclaves", EnclavesTable.COLS, "_id=? AND _cityId=? AND _lang=?",
				new String[] { String.valueOf(poisId), String.valueOf(cityId), String.valueOf(MainActivity.languageId) }, null, null, null);

		// Starts as an empty Enclave rather than null, so a missed lookup returns a blank object
		// and callers cannot test for null to detect absence.
		Enclave enclave = new Enclave();
		if (cursor.moveToFirst()) {

			enclave = new Enclave(cursor.getInt(cursor.getColumnIndex("_id")), cursor.getString(cursor.getColumnIndex("_cityId")), cursor.getString(cursor
					.getColumnIndex("_name")), cursor.getString(cursor.getColumnIndex("_category")), cursor.getString(cursor
					.getColumnIndex("_info")), cursor.getFloat(cursor.getColumnIndex("_lat")), cursor.getFloat(cursor.getColumnIndex("_lon")),
					cursor.getString(cursor.getColumnIndex("_status")),
					cursor.getString(cursor.getColumnIndex("_cityId")) + "_thumb_" + cursor.getString(cursor.getColumnIndex("_image")),
					cursor.getString(cursor.getColumnIndex("_image")) + ".jpg");

		}
		cursor.close();
		return enclave;
	}

	public ArrayList<Enclave> getEnclavesFromCityId(String cityId) {
		ArrayList<Enclave> enclaves = new ArrayList<Enclave>();
		Cursor cursor = db.query("enclaves", EnclavesTable.COLS, "_cityId=? AND _lang=?", new String[] { String.valueOf(cityId), String.valueOf(MainActivity.languageId) }, null, null, "_id");

		if (cursor.moveToFirst()) {
			do {
				enclaves.add(new Enclave(cursor.getInt(cursor.getColumnIndex("_id")), cursor.getString(cursor.getColumnIndex("_cityId")), cursor
						.getString(cursor.getColumnIndex("_name")), cursor.getString(cursor.getColumnIndex("_category")), cursor.getString(cursor
						.getColumnIndex("_info")), cursor.getFloat(cursor.getColumnIndex("_lat")), cursor.getFloat(cursor.getColumnIndex("_lon")),
						cursor.getString(cursor.getColumnIndex("_status")),
						cursor.getString(cursor.getColumnIndex("_cityId")) + "_thumb_" + cursor.getString(cursor.getColumnIndex("_image")),
						cursor.getString(cursor.getColumnIndex("_image")) + ".jpg"));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return enclaves;
	}

	public ArrayList<Enclave> getEnclavesFromCityId(String cityId, String category) {
		ArrayList<Enclave> enclaves = new ArrayList<Enclave>();
		// Adds an exact match on _category to the city and language filter; results are ordered by
		// _id.
		Cursor cursor = db.query("enclaves", EnclavesTable.COLS, "_cityId=? AND _category=? AND _lang=?",
				new String[] { String.valueOf(cityId), String.valueOf(category), String.valueOf(MainActivity.languageId) }, null, null, "_id");

		if (cursor.moveToFirst()) {
			do {
				enclaves.add(new Enclave(cursor.getInt(cursor.getColumnIndex("_id")), cursor.getString(cursor.getColumnIndex("_cityId")), cursor
						.getString(cursor.getColumnIndex("_name")), cursor.getString(cursor.getColumnIndex("_category")), cursor.getString(cursor
						.getColumnIndex("_info")), cursor.getFloat(cursor.getColumnIndex("_lat")), cursor.getFloat(cursor.getColumnIndex("_lon")),
						cursor.getString(cursor.getColumnIndex("_status")),
						cursor.getString(cursor.getColumnIndex("_cityId")) + "_thumb_" + cursor.getString(cursor.getColumnIndex("_image")),
						cursor.getString(cursor.getColumnIndex("_image")) + ".jpg"));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return enclaves;
	}

	public ArrayList<Imagen> getImagenesFromPoiId(String cityId, String poiId) {
		ArrayList<Imagen> imagenes = new ArrayList<Imagen>();
		// Ordered by _id, so images keep their stored sequence for the point.
		Cursor cursor = db.query("imagenes", ImagenesTable.COLS, "_cityId=? AND _poiId=? AND _lang=?",
				new String[] { String.valueOf(cityId), String.valueOf(poiId), String.valueOf(MainActivity.languageId) }, null, null, "_id");
		if (cursor.moveToFirst()) {
			do {
				// Only the thumbnail name is built here, prefixing the row's _name with the cityId
				// argument and "_thumb_"; the title comes from _title.
				Imagen imagen = new Imagen(cityId + "_thumb_" + cursor.getString(cursor.getColumnIndex("_name")), cursor.getString(cursor
						.getColumnIndex("_title")), 0);
				imagenes.add(imagen);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return imagenes;
	}

	public ArrayList<Imagen> getImagenesFromCityId(String cityId) {
		// first image of each point of the city, at most 15
		ArrayList<Imagen> imagenes = new ArrayList<Imagen>();
		// _id is compared with the literal '1' rather than a bound parameter, and the trailing
		// "15" goes in as the query's limit argument. With no ORDER BY, which rows fill those 15
		// is up to SQLite.
		Cursor cursor = db.query("imagenes", ImagenesTable.COLS, "_cityId=? AND _id= '1' AND _lang=?",
				new String[] { String.valueOf(cityId), String.valueOf(MainActivity.languageId) }, null, null, null, "15");
		if (cursor.moveToFirst()) {
			do {
				// Stores the raw _name with no city prefix or thumbnail marker, unlike
				// getImagenesFromPoiId.
				Imagen imagen = new Imagen(cursor.getString(cursor.getColumnIndex("_name")));
				imagenes.add(imagen);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return imagenes;
	}

	public ArrayList<Enclave> getEstablecimientosFromCityId(String cityId, String category) {
		ArrayList<Enclave> establecimientos = new ArrayList<Enclave>();

		// sorted by category: rr, ra, rs, rg, ro; any other category first
		Cursor cursor = db.query("establecimientos", EstablecimientosTable.COLS, "_cityId=? AND _category=? AND _lang=?",
				new String[] { String.valueOf(cityId), String.valueOf(category), String.valueOf(MainActivity.languageId) }, null, null,
				" CASE _category WHEN 'rr' THEN 1 "
						+ " WHEN 'ra' THEN 2 "
						+ " WHEN 'rs' THEN 3 "
						+ " WHEN 'rg' THEN 4 "
								+ " WHEN 'ro' THEN 5 "+ " ELSE 0 "
						+ " END ");
		if (cursor.moveToFirst()) {
			do {
				// Same short Enclave mapping as getAllEstablecimientos, with the raw _image value.
				establecimientos.add(new Enclave(cursor.getInt(cursor.getColumnIndex("_id")), cursor.getString(cursor.getColumnIndex("_cityId")),
						cursor.getString(cursor.getColumnIndex("_name")), cursor.getString(cursor.getColumnIndex("_category")),
						cursor.getString(cursor.getColumnIndex("_info")), cursor.getFloat(cursor.getColumnIndex("_lat")),
						cursor.getFloat(cursor.getColumnIndex("_lon")), cursor.getString(cursor.getColumnIndex("_image"))));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return establecimientos;
	}

	public ArrayList<Enclave> getEstablecimientosFromCityId(String cityId) {
		ArrayList<Enclave> establecimientos = new ArrayList<Enclave>();
		// sorted by category: rr, ra, rs, rg, ro; any other category first
		Cursor cursor = db.query("establecimientos", EstablecimientosTable.COLS, "_cityId=? AND _lang=?",
				new String[] { String.valueOf(cityId), String.valueOf(MainActivity.languageId) }, null, null, " CASE _category WHEN 'rr' THEN 1  WHEN 'ra' THEN 2 " + " WHEN 'rs' THEN 3 " + " WHEN 'rg' THEN 4 "
				+ " WHEN 'ro' THEN 5 " + " ELSE 0 " + " END ");
		if (cursor.moveToFirst()) {
			do {
				establecimientos.add(new Enclave(cursor.getInt(cursor.getColumnIndex("_id")), cursor.getString(cursor.getColumnIndex("_cityId")),
						cursor.getString(cursor.getColumnIndex("_name")), cursor.getString(cursor.getColumnIndex("_category")),
						cursor.getString(cursor.getColumnIndex("_info")), cursor.getFloat(cursor.getColumnIndex("_lat")),
						cursor.getFloat(cursor.getColumnIndex("_lon")), cursor.getString(cursor.getColumnIndex("_image"))));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return establecimientos;
	}

	public Enclave getEstablecimientoFromId(String id, String cityId) {
		// A blank Enclave is returned when no establishment matches, never null.
		Enclave establecimiento = new Enclave();
		// Bound parameters follow the clause order, cityId before id, which is the reverse of the
		// method's argument order.
		Cursor cursor = db.query("establecimientos", EstablecimientosTable.COLS, "_cityId=? AND _id=? AND _lang=?",
				new String[] { String.valueOf(cityId), String.valueOf(id), String.valueOf(MainActivity.languageId) }, null, null, "_id");
		if (cursor.moveToFirst()) {
			establecimiento = new Enclave(cursor.getInt(cursor.getColumnIndex("_id")), cursor.getString(cursor.getColumnIndex("_cityId")),
					cursor.getString(cursor.getColumnIndex("_name")), cursor.getString(cursor.getColumnIndex("_category")),
					cursor.getString(cursor.getColumnIndex("_info")), cursor.getFloat(cursor.getColumnIndex("_lat")),
					cursor.getFloat(cursor.getColumnIndex("_lon")), cursor.getString(cursor.getColumnIndex("_image")));

		}
		cursor.close();
		return establecimiento;
	}

}
