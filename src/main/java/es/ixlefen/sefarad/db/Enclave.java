/*
 * Holds one place in a city: its identity, city, category, status, distance, image, descriptive
 * text, coordinates and optional favourite, check-in and photo counts. Each constructor fills a
 * different subset of fields through the setters. Fields a constructor does not receive stay at
 * their defaults: null for strings and 0 for numbers. The fields are also public, so callers can
 * read or change them directly as well as through the accessors. As an Item it reports itself as
 * an ordinary entry, and SectionItem reuses it as a list header.
 */
package es.ixlefen.sefarad.db;

import java.io.Serializable;

public class Enclave implements Serializable, Item {
	/**
	 * Fixed at 1 so serialized instances can still be read after compatible field changes;
	 * changing it makes earlier serialized forms fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	public int _id;
	public String _cityId;
	public String _cityName;
	public String _name;
	public String _category;
	public String _status;
	/**
	 * Distance and the three totals are kept as text exactly as given; nothing here parses or
	 * checks them.
	 */
	public String _distance;
	public String _image;
	public String _info;
	/**
	 * Every constructor except the no-argument one sets both coordinates; that one leaves them at
	 * 0.0.
	 */
	public float _lat;
	public float _lon;
	public String _image_name;
	public String _total_favorites;
	public String _total_checkins;
	public String _total_photos;

	/**
	 * Nueva instancia de la clase POI
	 */
	public Enclave() {
		super();
	}

	/**
	 * @param id
	 * @param cityId
	 * @param cityName
	 * @param name
	 * @param category
	 * @param status
	 * @param distance
	 * @param image
	 * @param info
	 * @param lat
	 * @param lon
	 * @param image_name
	 * @param total_favorites
	 * @param total_checkins
	 * @param total_photos
	 */
	public Enclave(int id, String cityId, String cityName, String name,
			String category, String status, String distance, String image,
			String info, float lat, float lon, String image_name,
			String total_favorites, String total_checkins, String total_photos) {
		super();

		set_id(id);
		set_cityId(cityId);
		set_name(name);
		set_status(status);
		set_category(category);
		set_distance(distance);
		set_image(image);
		set_info(info);
		set_lat(lat);
		set_lon(lon);
		set_image_name(image_name);
		set_cityName(cityName);
		set_total_favorites(total_favorites);
		set_total_checkins(total_checkins);
		set_total_photos(total_photos);
	}

	/**
	 * Same as the full constructor but without the three totals, which stay null.
	 */
	public Enclave(int id, String cityId, String cityName, String name,
			String category, String status, String distance, String image,
			String info, float lat, float lon, String image_name) {
		super();

		set_id(id);
		set_cityId(cityId);
		set_name(name);
		set_status(status);
		set_category(category);
		set_distance(distance);
		set_image(image);
		set_info(info);
		set_lat(lat);
		set_lon(lon);
		set_image_name(image_name);
		set_cityName(cityName);
	}

	/**
	 * Overloads are told apart only by parameter count (15, 12, 11, 10, 8), and shared arguments
	 * sit in different orders, so swapped strings compile without error; this one leaves cityName
	 * and the totals null.
	 */
	public Enclave(int id, String cityId, String name, String category,
			String status, String distance, String image, String info,
			float lat, float lon, String image_name) {
		super();

		set_id(id);
		set_cityId(cityId);
		set_name(name);
		set_status(status);
		set_category(category);
		set_distance(distance);
		set_image(image);
		set_info(info);
		set_lat(lat);
		set_lon(lon);
		set_image_name(image_name);
	}

	/**
	 * Realiza una nueva instancia de Enclave
	 * 
	 * @param id
	 * @param cityId
	 * @param name
	 * @param category
	 * @param info
	 * @param lat
	 * @param lon
	 * @param status
	 * @param image
	 * @param image_name
	 */
	public Enclave(int id, String cityId, String name, String category,
			String info, float lat, float lon, String status, String image,
			String image_name) {
		// Unlike the 11-argument form, info, lat and lon come before status and image; distance,
		// cityName and the totals stay null.
		super();

		set_id(id);
		set_cityId(cityId);
		set_name(name);
		set_category(category);
		set_info(info);
		set_lat(lat);
		set_lon(lon);
		set_status(status);
		set_image(image);
		set_image_name(image_name);
	}

	/**
	 * Realiza una nueva instancia de Enclave
	 * 
	 * @param id
	 * @param cityId
	 * @param name
	 * @param category
	 * @param info
	 * @param lat
	 * @param lon
	 * @param image
	 */
	public Enclave(int id, String cityId, String name, String category,
			String info, float lat, float lon, String image) {
		// Leaves status, distance, image_name, cityName and the totals null.
		super();

		set_id(id);
		set_cityId(cityId);
		set_name(name);
		set_category(category);
		set_info(info);
		set_lat(lat);
		set_lon(lon);
		set_image(image);
	}

	public int get_id() {
		return _id;
	}

	public String get_cityId() {
		return _cityId;
	}

	public String get_cityName() {
		return _cityName;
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

	public String get_status() {
		return _status;
	}

	public String get_image() {
		return _image;
	}

	public String get_image_name() {
		return _image_name;
	}

	public String get_distance() {
		return _distance;
	}
	
	public String get_total_favorites() {
		return _total_favorites;
	}

	public String get_total_checkins() {
		return _total_checkins;
	}
	
	public String get_total_photos() {
		return _total_photos;
	}

	public void set_id(int id) {
		_id = id;
	}

	public void set_cityId(String _cityId) {
		this._cityId = _cityId;
	}

	public void set_cityName(String _cityName) {
		this._cityName = _cityName;
	}

	public void set_name(String _name) {
		this._name = _name;
	}

	public void set_category(String _category) {
		this._category = _category;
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

	public void set_status(String _status) {
		this._status = _status;
	}

	public void set_image(String _image) {
		this._image = _image;
	}

	public void set_image_name(String _image_name) {
		this._image_name = _image_name;
	}

	public void set_distance(String _distance) {
		this._distance = _distance;
	}
	
	public void set_total_favorites(String _total_favorites) {
		this._total_favorites = _total_favorites;
	}

	public void set_total_checkins(String _total_checkins) {
		this._total_checkins = _total_checkins;
	}
	
	public void set_total_photos(String _total_photos) {
		this._total_photos = _total_photos;
	}

	/**
	 * Always false, so list code treats every plain Enclave as a normal row; SectionItem overrides
	 * this to return true.
	 */
	@Override
	public boolean isSection() {
		return false;
	}
}
