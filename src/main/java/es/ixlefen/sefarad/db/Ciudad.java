/*
 * Holds one city row: identifiers, name, intro and info text, coordinates, a position number and a
 * distance string, exposed both as public fields and through getters and setters. Each constructor
 * fills only the values it takes and leaves the rest at Java defaults, null for strings and 0 for
 * numbers, so callers must know which constructor built an instance before reading intro, info or
 * distance.
 */
package es.ixlefen.sefarad.db;

public class Ciudad {
	public String _cityId;
	public String _name;
	private String _intro;
	private String _info;
	public float _lat;
	public float _lon;
	/**
	 * Set only by the last full constructor or set_id; DBAdapter.getCiudades stores the cursor
	 * position here.
	 */
	public int _id;
	public String _distance;

	/**
	 * Constructor de clase
	 * 
	 * @param name
	 * @param cityId
	 * @param intro
	 * @param info
	 * @param lat
	 * @param lon
	 */
	public Ciudad(String name, String cityId, String intro, String info, float lat, float lon) {
		set_name(name);
		set_cityId(cityId);
		set_intro(intro);
		set_info(info);
		set_lat(lat);
		set_lon(lon);

	}

	public Ciudad(String name, String intro, String info) {
		set_name(name);
		set_intro(intro);
		set_info(info);

	}

	public Ciudad(String name, String intro) {
		set_name(name);
		set_intro(intro);
	}

	/**
	 * Unlike the six-argument constructor above, cityId comes before name here; swapping two
	 * String arguments still compiles, so check the order when calling.
	 */
	public Ciudad(String cityId, String name, float lat, float lon, int posId, String distance) {
		set_cityId(cityId);
		set_name(name);
		set_id(posId);
		set_lat(lat);
		set_lon(lon);
		set_distance(distance);
	}

	public Ciudad() {

	}

	// getters
	public String get_cityId() {
		return _cityId;
	}

	public String get_name() {
		return _name;
	}

	public String get_intro() {
		return _intro;
	}

	public String get_info() {
		return _info;
	}

	public float get_lat() {
		return _lat;
	}

	public float get_lon() {
		return _lon;
	}

	public int get_id() {
		return _id;
	}

	public String get_distance() {
		return _distance;
	}

	// Setters
	public void set_cityId(String cityId) {
		this._cityId = cityId;
	}

	public void set_name(String _name) {
		this._name = _name;
	}

	public void set_intro(String _intro) {
		this._intro = _intro;
	}

	public void set_info(String _info) {
		this._info = _info;
	}

	public void set_lat(float _lat) {
		this._lat = _lat;
	}

	public void set_lon(float _lon) {
		this._lon = _lon;
	}

	public void set_id(int posId) {
		this._id = posId;
	}

	public void set_distance(String distance) {
		this._distance = distance;
	}

}
