package es.ixlefen.sefarad.db;

import java.io.Serializable;

/**
 * Serializable image reference. Fields are private and reached only through the getters and
 * setters.
 */
public class Imagen implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String _name;
	private String _title;
	private String _cityId;
	private String _poiId;
	private int _owner;
	private String _facebookId;
	
	/**
	 * Nueva instancia de Imagen
	 * @param cityId
	 * @param poiId
	 * @param name
	 * @param title
	 */
	public Imagen(String cityId, String poiId, String name, String title) {
		// Arguments are cityId, poiId, name, title, in that order. owner stays 0 and facebookId
		// stays null.
		super();

		set_name(name);
		set_title(title);
		set_poiId(poiId);
		set_cityId(cityId);
	}
	
	/**
	 * 
	 * @param name
	 * @param title
	 * @param owner
	 */
	public Imagen(String name, String title, int owner) {
		// owner is set; cityId, poiId and facebookId stay null.
		super();

		set_name(name);
		set_title(title);
		set_owner(owner);
	}
	
	/**
	 * 
	 * @param name
	 * @param title
	 * @param owner
	 * @param facebookId
	 */
	public Imagen(String name, String title, int owner, String facebookId) {
		super();

		set_name(name);
		set_title(title);
		set_owner(owner);
		set_facebookId(facebookId);
	}
	
	/**
	 * 
	 * @param name
	 */
	public Imagen(String name) {
		// Only name is set; owner is 0.
		super();

		set_name(name);
	}

	/**
	 * @return String _cityId
	 */
	public String get_cityId() {
		return _cityId;
	}
	
	/**
	 * @return String _name
	 */
	public String get_name() {
		return _name;
	}
	
	/**
	 * @return the _title
	 */
	public String get_title() {
		return _title;
	}
	
	/**
	 * @return the _poiId
	 */
	public String get_poiId() {
		return _poiId;
	}
	
	/**
	 * @return the _owner
	 */
	public int get_owner() {
		return _owner;
	}
	
	/**
	 * @return the _facebookId
	 */
	public String get_facebookId() {
		return _facebookId;
	}
	
	/**
	 * @param _cityId
	 */
	public void set_cityId(String _cityId) {
		this._cityId = _cityId;
	}
	
	/**
	 * @param _name
	 */
	public void set_name(String _name) {
		this._name = _name;
	}
	
	/**
	 * @param _title
	 */
	public void set_title(String _title) {
		this._title = _title;
	}

	/**
	 * @param _poiId
	 */
	public void set_poiId(String _poiId) {
		this._poiId = _poiId;
	}

	/**
	 * @param _owner
	 */
	public void set_owner(int _owner) {
		this._owner = _owner;
	}

	/**
	 * @param _facebookId
	 */
	public void set_facebookId(String _facebookId) {
		this._facebookId = _facebookId;
	}
}
