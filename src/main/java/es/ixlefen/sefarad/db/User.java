package es.ixlefen.sefarad.db;

/**
 * Holder for a users row. The public fields mirror the table columns.
 */
public class User {
	public int _id;
	public String _name;
	public String _city;
	public String _username;
	public String _facebookId;
	public String _email;
	public String _password;
	public String _userType;
	public String _registerDate;
	public String _born;

	/**
	 * Constructor vacío
	 */
	public User() {

	} // New User

	/**
	 * @param id			id del usuario
	 * @param name			nombre del usuario
	 * @param username		nombre de usuario
	 * @param email			email del usuario
	 * @param password		password del usuario
	 * @param userType		tipo de usuario
	 * @param registerDate	fecha de registro
	 * @param born			fecha de nacimiento
	 * @param city			ciudad
	 * @param facebookId	ID de facebook
	 */
	public User(int id, String name, String username, String email, String password, String userType, String registerDate, String born, String city, String facebookId) {
		// Parameter order follows the table: name, username, email, password, userType,
		// registerDate, born, city, facebookId.
		_id = id;
		_name = name;
		_username = username;
		_email = email;
		_password = password;
		_userType = userType;
		_registerDate = registerDate;
		_born = born;
		_city = city;
		_facebookId = facebookId;
		
	} // New User
	
	/**
	 * @param id			id del usuario
	 * @param name			nombre del usuario
	 * @param city			ciudad
	 * @param username		nombre de usuario
	 * @param email			email del usuario
	 * @param registerDate	fecha de registro
	 * @param facebookId	ID de facebook
	 */
	public User(int id, String name, String city, String username, String email, String registerDate, String facebookId) {
		// city comes second here, before username, unlike the ten-arg form. password, userType and
		// born stay null. DataBaseHandler.getUser and getUserByEmail build users this way.
		_id = id;
		_name = name;
		_city = city;
		_username = username;
		_email = email;
		_registerDate = registerDate;
		_facebookId = facebookId;

	} // New User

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
	 * @return the _username
	 */
	public String getUsername() {
		return _username;
	}

	/**
	 * @return the _email
	 */
	public String getEmail() {
		return _email;
	}

	/**
	 * @return the _password
	 */
	public String getPassword() {
		return _password;
	}

	/**
	 * @return the _userType
	 */
	public String getUserType() {
		return _userType;
	}

	/**
	 * @return the _registerDate
	 */
	public String getRegisterDate() {
		return _registerDate;
	}

	/**
	 * @return the _born
	 */
	public String getBorn() {
		return _born;
	}

	/**
	 * @return the _city
	 */
	public String getCity() {
		return _city;
	}

	/**
	 * @return the _facebookId
	 */
	public String getFacebookId() {
		return _facebookId;
	}

	/**
	 * @param _id the _id to set
	 */
	public void setID(int _id) {
		this._id = _id;
	}

	/**
	 * @param _name the _name to set
	 */
	public void setName(String _name) {
		this._name = _name;
	}

	/**
	 * @param name_user the _username to set
	 */
	public void setUsername(String name_user) {
		this._username = name_user;
	}

	/**
	 * @param _email the _email to set
	 */
	public void setEmail(String _email) {
		this._email = _email;
	}

	/**
	 * @param _password the _password to set
	 */
	public void setPassword(String _password) {
		this._password = _password;
	}

	/**
	 * @param _userType the _userType to set
	 */
	public void setUserType(String _userType) {
		this._userType = _userType;
	}

	/**
	 * @param _registerDate the _registerDate to set
	 */
	public void setRegisterDate(String _registerDate) {
		this._registerDate = _registerDate;
	}

	/**
	 * @param _born the _born to set
	 */
	public void setBorn(String _born) {
		this._born = _born;
	}

	/**
	 * @param _city the _city to set
	 */
	public void setCity(String _city) {
		this._city = _city;
	}

	/**
	 * @param _facebookId the _facebookId to set
	 */
	public void setFacebookId(String _facebookId) {
		this._facebookId = _facebookId;
	}

} // User
