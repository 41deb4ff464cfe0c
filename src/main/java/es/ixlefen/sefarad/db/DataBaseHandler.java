package es.ixlefen.sefarad.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import es.ixlefen.sefarad.db.tables.UserImagesTable;
import es.ixlefen.sefarad.db.tables.UserInteractionsTable;

import java.util.ArrayList;

/**
 * Helper for the "userData" SQLite database with three tables: users, user_images and
 * interactions. Each method fetches its connection from the helper. Some methods close it
 * afterwards; a later call reopens it through getReadableDatabase or getWritableDatabase.
 */
public class DataBaseHandler extends SQLiteOpenHelper {

	// Versión de la BD
	private static final int DATABASE_VERSION = 1;

	// Nombre de la BD
	private static final String DATABASE_NAME = "userData";

	/**
	 * Crea una instancia de DataBaseHandler
	 * 
	 * @param context
	 */
	public DataBaseHandler(Context context) {
		// The null factory means default cursors. Raising DATABASE_VERSION makes onUpgrade run on
		// existing installs, and onUpgrade drops all stored data.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}

	/**
	 * Runs only when the database file does not exist yet, and again from onUpgrade after the
	 * drops. IF NOT EXISTS makes a repeated call leave existing tables untouched.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// Crear la tabla de usuarios
		String sql = "CREATE TABLE IF NOT EXISTS users(" //
				+ "id INTEGER PRIMARY KEY," // 0: ID
				+ "name TEXT," // 1: NOMBRE
				+ "username TEXT," // 2: USERNAME
				+ "email TEXT," // 3: EMAIL
				+ "password TEXT," // 4: PASSWORD
				+ "userType TEXT," // 5: TIPO DE USUARIO
				+ "registerDate TEXT," // 6: FECHA DE REGISTRO
				+ "born TEXT," // 7: NACIMIENTO
				+ "city TEXT," // 8: CIUDAD
				+ "facebookId TEXT)"; // 9: FACEBOOK ID
		// "id INTEGER PRIMARY KEY" aliases the SQLite rowid. addUser writes id explicitly, so
		// inserting an id that already exists fails instead of adding a second row.
		db.execSQL(sql);

		// Crear la tabla de user_images
		sql = "CREATE TABLE IF NOT EXISTS user_images(" //
				+ "id INTEGER PRIMARY KEY," // 0: ID
				+ "name TEXT," // 1: TITULO
				+ "caption TEXT," // 2: DESCRIPCIÓN
				+ "cityId TEXT," // 3: CIUDAD
				+ "poiId TEXT," // 4: ENCLAVE ID
				+ "userId INT(6)," // 5: USUARIO ID
				+ "filename TEXT," // 6: FILENAME
				+ "timestamp TEXT," // 7: HORA
				+ "facebookId TEXT)"; // 8: FACEBOOK ID
		// The id column is again a rowid alias and addImage never writes it, so SQLite picks it:
		// with ids 3 and 7 stored, the next image gets 8. INT(6) only gives integer affinity; the
		// 6 limits nothing.
		db.execSQL(sql);

		// Crear la tabla de interactions
		sql = "CREATE TABLE IF NOT EXISTS interactions(" //
				+ "_id INTEGER PRIMARY KEY," // 0: ID
				+ "_interactionType INTEGER," // 1: TIPO DE INTERACCION
				+ "_userId INTEGER," // 2: ID USUARIO
				+ "_poiId TEXT," // 3: ID POI
				+ "_cityId TEXT," // 4: ID CIUDAD
				+ "_poiName TEXT," // 5: NOMBRE POI
				+ "_cityName TEXT," // 6: NOMBRE CIUDAD
				+ "_date TEXT," // 7: FECHA DE LA INTERACCIÓN
				+ "_wasUserInCity INTEGER)"; // 8: ESTABA USUARIO EN CIUDAD CUANDO INTERACCIÓN REALIZADA
		// Column names carry a leading underscore, and every query here spells them that way. A
		// rename has to be made in the queries and in UserInteractionsTable.COLS too. _id is
		// assigned by SQLite because addUserInteraction leaves it out.
		db.execSQL(sql);

	} // onCreate

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Borrar tablas anteriores si existen
		String sql = "DROP TABLE IF EXISTS users";
		// oldVersion and newVersion are ignored: any version change wipes all three tables and
		// rebuilds them. The drops must come before onCreate, or IF NOT EXISTS would keep the old
		// layout.
		db.execSQL(sql);
		sql = "DROP TABLE IF EXISTS user_images";
		db.execSQL(sql);
		sql = "DROP TABLE IF EXISTS interactions";
		db.execSQL(sql);

		// Crearlas de nuevo
		onCreate(db);

	} // onUpgrade

	/**
	 * Introduce un usuario
	 * 
	 * @param user 		Objeto User
	 */
	public void addUser(User user) {
		// All ten columns are written, including id taken from user._id. insert() returns -1
		// instead of throwing on a failed row, for example a duplicate id, and that result is not
		// checked here.
		SQLiteDatabase db = getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("id", user._id); 						// ID
		values.put("name", user._name); 					// NOMBRE
		values.put("username", user._username); 			// USERNAME
		values.put("email", user._email); 					// EMAIL
		values.put("password", user._password); 			// PASSWORD
		values.put("userType", user._userType); 			// TIPO DE USUARIO
		values.put("registerDate", user._registerDate); 	// FECHA DE REGISTRO
		values.put("born", user._born); 					// NACIMIENTO
		values.put("city", user._city); 					// CIUDAD
		values.put("facebookId", user._facebookId); 		// FACEBOOKID
		
		// Insertar columna
		db.insert("users", null, values);
		db.close();
		
	} // addUser

	/**
	 * Añade una nueva imagen a la base de datos
	 * 
	 * @param userImage	imagen a insertar
	 */
	public void addImage(UserImage userImage) {
		// No id is put, so SQLite assigns the rowid; the _id field of the passed UserImage is not
		// used.
		SQLiteDatabase db = getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("name", userImage._name); 				// TITULO
		values.put("caption", userImage._caption); 			// DESCRIPCIÓN
		values.put("cityId", userImage._cityId); 			// CITYID
		values.put("poiId", userImage._poiId); 				// POIID
		values.put("userId", userImage._userId); 			// USUARIOID
		values.put("filename", userImage._filename); 			// FILENAME
		values.put("timestamp", userImage._timestamp);		// TIMESTAMP
		values.put("facebookId", userImage._facebookId);	// FACEBOOKID

		// Insertar columna
		db.insert("user_images", null, values);
		db.close(); // Closing database connection
		
	} // addImage

	/**
	 * Añade una nueva interacción con un POI
	 * 
	 * @param type			tipo de interacción
	 * @param userId		ID del usuario
	 * @param poiId			ID del punto de interes
	 * @param cityId		ID de la ciudad
	 * @param poiName		nombre del punto de interes
	 * @param cityName		nombre de la ciudad
	 * @param date			fecha de la interacción
	 * @param wasUserInCity	si el usuario estaba en la ciudad
	 */
	public void addUserInteraction(int type, int userId, String poiId, String cityId, String poiName, String cityName, String date, int wasUserInCity) {
		// wasUserInCity is stored as an INTEGER flag and read back with getInt. date is stored as
		// the text given, with no format check.
		SQLiteDatabase db = getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("_interactionType", type); 	// TIPO DE INTERACCIÓN
		values.put("_userId", userId); 						// USUARIOID
		values.put("_poiId", poiId); 				// POIID
		values.put("_cityId", cityId); 					// CITYID
		values.put("_poiName", poiName); 			// POINAME
		values.put("_cityName", cityName); 			// CITYNAME
		values.put("_date", date);		// FECHA DE LA INTERACCION
		values.put("_wasUserInCity", wasUserInCity);// UserInCity

		// Insertar columna
		db.insert("interactions", null, values);
		db.close(); // Closing database connection
		
	} // addUserInteraction
	
	/**
	 * Devuelve el ID máximo de la tabla de usuarios
	 * @return ID máximo
	 */
	public int getMaxUserID() {
		// An aggregate with no GROUP BY always returns exactly one row, so the getCount check
		// always passes. On an empty table that row holds NULL rather than no row. Example: ids 2,
		// 5 and 9 give 9.
		int result = 0;
		
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT MAX(id) AS id FROM users", null);

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			result = cursor.getInt(cursor.getColumnIndex("id"));
		}
		cursor.close();

		return result;
		
	} // getMaxUserID
	
	/**
	 * Devuelve el ID máximo de la tabla de images
	 * @return ID máximo
	 */
	public int getMaxImageID() {
		// Same single-row MAX query as getMaxUserID. Rowids assigned by addImage make this the id
		// of the last image added while no larger id has been deleted.
		int result = 0;
		
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT MAX(id) AS id FROM user_images", null);

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			result = cursor.getInt(cursor.getColumnIndex("id"));
		}
		cursor.close();

		return result;
		
	} // getMaxImageID
	
	/**
	 * Devuelve el ID máximo de la tabla de interactions
	 * @return ID máximo
	 */
	public int getMaxInteractionID() {
		int result = 0;
		
		SQLiteDatabase db = getReadableDatabase();
		// The alias renames _id to id so that the getColumnIndex("id") lookup below matches.
		Cursor cursor = db.rawQuery("SELECT MAX(_id) AS id FROM interactions", null);

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			result = cursor.getInt(cursor.getColumnIndex("id"));
		}
		cursor.close();

		return result;
		
	} // getMaxInteractionID
	
	/**
	 * Obtiene el usuario de la BD según su ID
	 * 
	 * @param id	ID del usuario
	 * @return	Objeto User
	 */
	public User getUser(int id) {
		// Only seven columns are fetched. The returned User always has null password, userType and
		// born. Returns null when no row has this id.
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor result = db.query("users", new String[] { "id", "name", "city", "username", "email", "registerDate", "facebookId" }, "id=?", new String[] { String.valueOf(id) }, null, null, null, null);
		
		User user = null;
		result.moveToFirst();
		while (result.isAfterLast() == false) {
			// Argument order follows the seven-arg User constructor: city comes before username,
			// unlike the table order.
			user = new User(result.getInt(result.getColumnIndex("id")), result.getString(result.getColumnIndex("name")), result.getString(result.getColumnIndex("city")), result.getString(result.getColumnIndex("username")), result.getString(result.getColumnIndex("email")), result.getString(result.getColumnIndex("registerDate")), result.getString(result.getColumnIndex("facebookId")));
			result.moveToNext();
		}
		result.close();
		
		return user;
		
	} // getUser

	/**
	 * Obtiene el usuario según su email
	 * @param email
	 * @return	Objeto User
	 */
	public User getUserByEmail(String email) {
		// email is not unique in the schema, so with several matches the last row read wins. A
		// null email becomes the text "null" through String.valueOf and is searched as such.
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor result = db.query("users", new String[] { "id", "name", "city", "username", "email", "registerDate", "facebookId" }, "email=?", new String[] { String.valueOf(email) }, null, null, null);
		
		User user = null;
		result.moveToFirst();
		while (result.isAfterLast() == false) {
			user = new User(result.getInt(result.getColumnIndex("id")), result.getString(result.getColumnIndex("name")), result.getString(result.getColumnIndex("city")), result.getString(result.getColumnIndex("username")), result.getString(result.getColumnIndex("email")), result.getString(result.getColumnIndex("registerDate")), result.getString(result.getColumnIndex("facebookId")));
			result.moveToNext();
		}
		result.close();

		// Logging only; the result is not affected.
		if (user == null)
			Log.i("CLICK", "null");
		else Log.e("CLICK", "ok");
		
		return user;
		
	} // getUserByEmail

	/**
	 * Obtiene la imagen según su ID
	 * 
	 * @param id	ID de la imagen 
	 * @return	Objeto UserImage
	 */
	public UserImage getImage(String id) {
		SQLiteDatabase db = this.getReadableDatabase();

		// Values below are read by position, so this column array must stay in the order id, name,
		// caption, facebookId to match the constructor. Column 0 goes through Integer.parseInt.
		Cursor cursor = db.query("user_images", new String[] { "id", "name", "caption", "facebookId" }, "id=?", new String[] { String.valueOf(id) }, null, null, null, null);
		
		// Null when no image has this id, as getUser does for users.
	    UserImage userImage = null;
		if (cursor.moveToFirst())
			userImage = new UserImage(Integer.parseInt(cursor.getString(0)), cursor.getString(1), cursor.getString(2), cursor.getString(3));
		cursor.close();

	    return userImage;
		
	} // getImage
	
	/**
	 * Devuelve las interacciones del usuario con un POI
	 * 
	 * @param userId	ID del usuario
	 * @param cityId	ID de la ciudad del POI
	 * @param poiId	ID del POI del que queremos obtener las interacciones
	 * 
	 * @return Listado de UserInteraction
	 */
	public ArrayList<UserInteraction> getUserInteractionByPOI(int userId, String cityId, String poiId) {
		
		ArrayList<UserInteraction> interactionsList = new ArrayList<UserInteraction>();
		
		// All three conditions are bound as arguments. cityId and poiId compare as text. There is
		// no ORDER BY, so the list order is unspecified. Empty list when nothing matches.
		SQLiteDatabase db = getWritableDatabase();
		
		Cursor result = db.query("interactions", UserInteractionsTable.COLS, "_userId=? AND _cityId=? AND _poiId=?", new String[] { String.valueOf(userId), cityId, poiId}, null, null, null, null);
		
	    if (result.moveToFirst()) {
			do {
				// UserInteractionsTable.COLS must include _interactionType, _date and
				// _wasUserInCity, or getColumnIndex returns -1 for them.
				interactionsList.add(new UserInteraction(result.getInt(result.getColumnIndex("_interactionType")), // 0: tipo de Interacción del POI
														 result.getString(result.getColumnIndex("_date")), // 1: fecha de la Interacción
														 result.getInt(result.getColumnIndex("_wasUserInCity")))); // 2: estaba localizado el dispositivo en la ciudad 
		    } while (result.moveToNext());
		}
		result.close();

		db.close();	
		
		return interactionsList;
		
	} // getUserInteractionByPOI
	
	/**
	 * Devuelve la interacción del usuario
	 * 
	 * @param userId	ID del usuario
	 * @param type	tipo de interacción
	 * 
	 * @return Listado de UserInteraction
	 */
	public ArrayList<UserInteraction> getUserInteraction(int userId, int type) {
		
		ArrayList<UserInteraction> interactionsList = new ArrayList<UserInteraction>();
		
		SQLiteDatabase db = getWritableDatabase();
		
		// Sorted by _cityId, then by _id. _cityId is TEXT, so "10" sorts before "9". Within one
		// city the rows come in insertion order of their rowid.
		Cursor result = db.query("interactions", UserInteractionsTable.COLS, "_userId=? AND _interactionType=?", new String[] { String.valueOf(userId), String.valueOf(type)}, null, null, "_cityId, _id", null);
		
	    if (result.moveToFirst()) {
			do {
				interactionsList.add(new UserInteraction(result.getInt(result.getColumnIndex("_id")), // 0: id
														 result.getInt(result.getColumnIndex("_interactionType")), // 1: tipo de Interacción del POI
														 result.getInt(result.getColumnIndex("_userId")), // 2: id del usuario
														 result.getString(result.getColumnIndex("_poiId")), // 3: Id del POI
														 result.getString(result.getColumnIndex("_cityId")), // 4: Id de la ciudad
														 result.getString(result.getColumnIndex("_poiName")), // 5: Nombre del POI
														 result.getString(result.getColumnIndex("_cityName")), // 6: nombre de la ciudad a la que pertenece
														 result.getString(result.getColumnIndex("_date")), // 7: fecha de la Interacción
														 result.getInt(result.getColumnIndex("_wasUserInCity")))); // 8: estaba localizado el dispositivo en la ciudad 
		    } while (result.moveToNext());
		}
		result.close();

		db.close();	
		
		return interactionsList;
		
	} // getUserInteraction
	
	/**
	 * Obtiene todas las imágenes del usuario
	 * 
	 * @param userId	ID del usuario que ha subido las imágenes 
	 * @return	Devuelve un listado de imágenes
	 */
	public ArrayList<UserImage> getAllImagesFromUser(int userId) {
		ArrayList<UserImage> imageList = new ArrayList<UserImage>();
		
		// userId is an int, so the concatenated filter can only hold digits and a sign. id DESC
		// puts the newest rowid first: ids 4, 7 and 12 come back as 12, 7, 4.
		SQLiteDatabase db = getWritableDatabase();

		Cursor result = db.query("user_images", UserImagesTable.COLS, "userId=" + userId, null, null, null, "id DESC");
		
	    if (result.moveToFirst()) {
			do {
				// Reads nine named columns, so UserImagesTable.COLS must contain all of them.
				imageList.add(new UserImage(result.getInt(result.getColumnIndex("id")), // 0: ID de la imagen
																  result.getString(result.getColumnIndex("name")), // 1: Nombre de la imagen
																  result.getString(result.getColumnIndex("caption")), // 2: Caption de la imagen
																  result.getString(result.getColumnIndex("cityId")), // 3: ID de la ciudad a la que pertenece
																  result.getString(result.getColumnIndex("poiId")), // 4: ID del POI al que pertenece
																  result.getInt(result.getColumnIndex("userId")), // 5: ID del usuario que ha insertado la imagen
																  result.getString(result.getColumnIndex("filename")), // 6: Filename
																  result.getString(result.getColumnIndex("timestamp")), // 7: Hora de inserción de la imagen
																  result.getString(result.getColumnIndex("facebookId")))); // 8: Id en Facebook
		    } while (result.moveToNext());
		}
		result.close();

		db.close();	
		
		return imageList;
		
	} // getAllImagesFromUser

	/**
	 * Actualiza el nombre de una imagen
	 * @param userImage	imagen con el nuevo nombre
	 * @return	número de filas actualizadas
	 */
	public int updateImage(UserImage userImage) {
		// Only the name column changes; the row is matched by getID(). Returns the number of rows
		// changed, 0 when no image has that id.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("name", userImage.getName());
		
		// update
		return db.update("user_images", values, "id = ?", new String[] { String.valueOf(userImage.getID()) });
		
	} // updateImage
	
	/**
	 * Actualiza el caption de una imagen
	 * @param caption	Nuevo caption
	 * @param id		ID de la imagen a la que cambiaremos el caption
	 * @return	1 OK - 0 NOK
	 */
	public int updateCaption(String caption, int id) {
		// id is the primary key, so the count returned is 1 or 0.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("caption", caption);
		
		// Actualizar la imagen según su ID
		return db.update("user_images", values, "id = ?", new String[] { String.valueOf(id) });
		
	} // updateCaption
	
	/**
	 * Borra una imagen de la BD
	 * 
	 * @param id	ID de la imagen a borrar
	 * @return		Devuelve true si funcó
	 */
    public boolean deleteImage(String id) {
		SQLiteDatabase db = getWritableDatabase();
		// True when at least one row was removed. id is bound as text against the integer column.
		return db.delete("user_images", "id=?", new String[] { String.valueOf(id) }) > 0;
	} // deleteImage
	
	/**
	 * Borra un usuario de la BD
	 * 
	 * @param id	ID del usuario que se va a borrar
	 * @return		Devuelve true si funcó
	 */
	public boolean deleteUser(int id) {
		SQLiteDatabase db = getWritableDatabase();
		// Only the users row is removed. Images and interactions that carry this user's id stay,
		// since the schema has no foreign keys.
		return db.delete("users", "id=" + id, null) > 0;
	} // deleteUser
	
	/**
	 * Borra una interaccion con un punto de interes de la BD
	 * 
	 * @param type		tipo de interacción
	 * @param cityId	ID de la ciudad
	 * @param poisId	ID del punto de interes
	 * @return		Devuelve true si funcó
	 */
	public boolean deleteUserInteractionByType(int type, String cityId, String poisId) {

		SQLiteDatabase db = getWritableDatabase();
		// There is no user condition: matching interactions of every user for this city, POI and
		// type are removed. type is an int, so concatenating it adds only digits.
		return db.delete("interactions", "_cityId = ? AND _poiId=? AND _interactionType=" + type, new String[] { String.valueOf(cityId), String.valueOf(poisId) }) > 0;
		
	} // deleteUserInteractionByType
	
	/**
	 * Obtiene el número de imágenes de la BD
	 * @return	Número de imágenes
	 */
	public int getImagesCount() {
		SQLiteDatabase db = this.getReadableDatabase();

		// The count comes from loading every row through the COLS projection; the sort does not
		// change it. An empty table gives 0.
		Cursor result = db.query("user_images", UserImagesTable.COLS, null, null, null, null, "id");
		
		int count = result.getCount();
		result.close();

		return count;
	} // getImagesCount
	
} // DataBaseHandler
