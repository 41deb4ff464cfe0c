/*
 * Holds one row of the interactions table as a plain mutable object. Each field is named exactly
 * like its column string in UserInteractionsColumns, so values can be moved between a cursor or
 * content values and this object by name. Fields are public and also reachable through getters and
 * setters, none of which validate or copy anything.
 */
package es.ixlefen.sefarad.db;

public class UserInteraction {
	
	//public variables
	public int		_id;
	
	public int		_interactionType;
	
	public int		_userId;
	
	public String 	_poiId;
	
	public String	_cityId;
	
	public String	_poiName;
	
	public String	_cityName;
	
	public String	_date;
	
	/**
	 * Stored as an int to match the INTEGER column of the same name; the code here attaches no
	 * meaning to particular values.
	 */
	public int	_wasUserInCity;

	// Empty constructor
	public UserInteraction() {
	}
	
	// constructor
	public UserInteraction(int id, int type, int user, String poi, String city,
						   String poiName, String cityName, String date, int wasUserInCity) {
		this._id = id;
		this._interactionType = type;
		this._userId = user;
		this._poiId = poi;
		this._cityId = city;
		this._poiName = poiName;
		this._cityName = cityName;
		this._date = date;
		this._wasUserInCity = wasUserInCity;
	}
	
	// constructor
	public UserInteraction(int type, String date, int wasUserInCity) {
		// Leaves the id, user, POI and city fields at their defaults, 0 for ints and null for
		// strings, so callers must set them before the row identifies anything.
		this._interactionType = type;
		this._date = date;
		this._wasUserInCity = wasUserInCity;
	}
	
	// constructor
	public UserInteraction(int id) {
		// Only the id is set; every other field keeps its default of 0 or null.
		this._id = id;
	}	
	
	// getting ID
	public int getID() {
		return this._id;
	}
	
	// getting InteractionType
	public int getInteractionType() {
		return this._interactionType;
	}
	
	// getting CityId
	public String getCityId() {
		return this._cityId;
	}
	
	// getting PoiId
	public String getPoiId() {
		return this._poiId;
	}
	
	// getting UserId
	public int getUserId() {
		return this._userId;
	}
	
	// getting PoiName
	public String getPoiName() {
		return this._poiName;
	}
		
	// getting CityName
	public String getCityName() {
		return this._cityName;
	}

	// getting Date
	public String getDate() {
		return this._date;
	}
	
	// getting wasUserInCity
	public int getWasUserInCity() {
		return this._wasUserInCity;
	}
	
	// setting id
	public void setID(int id) {
		this._id = id;
	}	
		
	// setting interactionType
	public void setInteractionType(int type) {
		this._interactionType = type;
	}
	
	// setting cityId
	public void setCityId(String cityId) {
		this._cityId = cityId;
	}
	
	// setting poiId
	public void setPoiId(String poi) {
		this._poiId = poi;
	}
	
	// setting UserId
	public void setUserId(int id) {
		this._userId = id;
	}
	
	// setting Poi's name
	public void setPoiName(String name) {
		this._poiName = name;
	}
	
	// setting city's name
	public void setCityName(String name) {
		this._cityName = name;
	}
	
	public void setDate(String date) {
		this._date = date;
	}

	public void setWasUserInCity(int wasUserInCity) {
		this._wasUserInCity = wasUserInCity;
	}
	
}
