package es.ixlefen.sefarad.db;

/**
 * Holder for a user_images row. The public fields mirror the table columns.
 */
public class UserImage {
	public int _id;
	
	public String _name;
	public String _caption;
	
	public String _cityId;
	public String _poiId;
	
	public int _userId;
	public String _filename;
	
	public String _timestamp;
	public String _facebookId;
	
	/**
	 * Constructor vacío
	 */
	public UserImage() {

	} // New UserImage

	/**
	 * @param keyId			id de la imagen
	 * @param name			nombre de la imagen
	 * @param caption		descripcion de la imagen
	 * @param cityId		ID de la ciudad
	 * @param poiId			ID del POI
	 * @param userId		ID del usuario
	 * @param filename		filename
	 * @param timestamp		hora de inserción
	 * @param facebookId	ID de facebook
	 */
	public UserImage(int keyId, String name, String caption, String cityId, String poiId, int userId, String filename, String timestamp, String facebookId) {
		// Full form, used when reading rows back. Parameter order matches the user_images columns.
		_id = keyId;
		_name = name;
		_caption = caption;
		_cityId = cityId;
		_poiId = poiId;
		_userId = userId;
		_filename = filename;
		_timestamp = timestamp;
		_facebookId = facebookId;
		
	} // New UserImage
	
	/**
	 * @param name			nombre de la imagen
	 * @param caption		descripcion de la imagen
	 * @param cityId		ID de la ciudad
	 * @param poiId			ID del POI
	 * @param userId		ID del usuario
	 * @param filename		filename
	 * @param timestamp		hora de inserción
	 * @param facebookId	ID de facebook
	 */
	public UserImage(String name, String caption, String cityId, String poiId, int userId, String filename, String timestamp, String facebookId) {
		// _id stays 0. addImage never writes the id, so SQLite assigns the real one.
		_name = name;
		_caption = caption;
		_cityId = cityId;
		_poiId = poiId;
		_userId = userId;
		_filename = filename;
		_timestamp = timestamp;
		_facebookId = facebookId;
		
	} // New UserImage
	
	/**
	 * @param keyId			id de la imagen
	 * @param name			nombre de la imagen
	 * @param caption		descripcion de la imagen
	 * @param facebookId	ID de facebook
	 */
	public UserImage(int keyId, String name, String caption, String facebookId) {
		// Form used by DataBaseHandler.getImage. cityId, poiId, filename and timestamp stay null,
		// and userId stays 0.
		_id = keyId;
		_name = name;
		_caption = caption;
		_facebookId = facebookId;
		
	} // New UserImage
	
	/**
	 * @param name			nombre de la imagen
	 * @param caption		descripcion de la imagen
	 * @param facebookId	ID de facebook
	 */
	public UserImage(String name, String caption, String facebookId) {
		// _id and userId stay 0; the other fields not passed stay null.
		_name = name;
		_caption = caption;
		_facebookId = facebookId;
		
	} // New UserImage
	
	/**
	 * @param keyId	id de la imagen
	 */
	public UserImage(int keyId) {
		// Only the id is set. updateImage also needs a name, or it writes null into that column.
		_id = keyId;
		
	} // New UserImage

	/**
	 * @return the _id
	 */
	public int getID() {
		return _id;
	}

	/**
	 * @return the _name
	 */
	public String getName() {
		return _name;
	}

	/**
	 * @return the _caption
	 */
	public String getCaption() {
		return _caption;
	}

	/**
	 * @return the _cityId
	 */
	public String getCityId() {
		return _cityId;
	}

	/**
	 * @return the _poiId
	 */
	public String getPoiId() {
		return _poiId;
	}

	/**
	 * @return the _userId
	 */
	public int getUserId() {
		return _userId;
	}

	/**
	 * @return the _filename
	 */
	public String getFilename() {
		return _filename;
	}

	/**
	 * @return the _timestamp
	 */
	public String getTimestamp() {
		return _timestamp;
	}

	/**
	 * @return the _facebookId
	 */
	public String getFacebookId() {
		return _facebookId;
	}

	/**
	 * @param keyId the _id to set
	 */
	public void setID(int keyId) {
		this._id = keyId;
	}

	/**
	 * @param _name the _name to set
	 */
	public void setName(String _name) {
		this._name = _name;
	}
	
	/**
	 * @param _caption the _caption to set
	 */
	public void setCaption(String _caption) {
		this._caption = _caption;
	}

	/**
	 * @param _cityId the _cityId to set
	 */
	public void setCityId(String _cityId) {
		this._cityId = _cityId;
	}

	/**
	 * @param _poiId the _poiId to set
	 */
	public void setPoiId(String _poiId) {
		this._poiId = _poiId;
	}

	/**
	 * @param _userId the _userId to set
	 */
	public void setUserId(int _userId) {
		this._userId = _userId;
	}

	/**
	 * @param _filename the _filename to set
	 */
	public void setFilename(String _filename) {
		this._filename = _filename;
	}

	/**
	 * @param _timestamp the _timestamp to set
	 */
	public void setTimestamp(String _timestamp) {
		this._timestamp = _timestamp;
	}

	public void setFacebookId(String _facebookId) {
		this._facebookId = _facebookId;
	}

} // UserImage
