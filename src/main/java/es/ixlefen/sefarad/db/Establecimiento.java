package es.ixlefen.sefarad.db;

/**
 * Plain POI holder. Unlike Enclave, it is neither Serializable nor an Item.
 */
public class Establecimiento {
	public int _id;
	public String _name;
	public String _category;
	public String _distance;
	public String _image;
	public String _info;
	public float _lat;
	public float _lon;

	/**
	 * Nueva instancia de la clase POI
	 */
	public Establecimiento() {
		super();
	}

	/**
	 * @param id
	 * @param name
	 * @param category
	 * @param distance
	 * @param image
	 * @param lat
	 * @param lon
	 */
	public Establecimiento(int id, String name, String category,
			String distance, String image, float lat, float lon) {
		// distance is set and info stays null.
		super();

		set_id(id);
		set_name(name);
		set_category(category);
		set_distance(distance);
		set_image(image);
		set_lat(lat);
		set_lon(lon);
	}

	/**
	 * Realiza una nueva instancia de un POI
	 * 
	 * @param id
	 *            id del objeto
	 * @param name
	 *            Nombre del objeto
	 * @param category
	 *            Categoria del objeto
	 * @param lat
	 *            Latitud
	 * @param lon
	 *            Longitud
	 */
	public Establecimiento(int id, String name, String category, String info,
			float lat, float lon, String image) {
		// info is set and distance stays null. image comes last here, after lat and lon.
		super();

		set_id(id);
		set_name(name);
		set_category(category);
		set_info(info);
		set_lat(lat);
		set_lon(lon);
		set_image(image);
	}

	public Establecimiento(int id) {
		super();

		// Only id is set; the other fields stay null or 0.
		set_id(id);
	}

	public int get_id() {
		return _id;
	}

	public String get_name() {
		return _name;
	}

	public String get_category() {
		return _category;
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

	public String get_image() {
		return _image;
	}

	public String get_distance() {
		return _distance;
	}

	public void set_id(int id) {
		_id = id;
	}

	public void set_name(String name) {
		_name = name;
	}

	public void set_category(String category) {
		_category = category;
	}

	public void set_info(String info) {
		this._info = info;
	}

	public void set_lat(float lat) {
		_lat = lat;
	}

	public void set_lon(float lon) {
		_lon = lon;
	}

	public void set_image(String image) {
		_image = image;
	}

	public void set_distance(String distance) {
		_distance = distance;
	}

}
