/*
 * Base for models with a location: it keeps lat and lng as separate Doubles plus a two-element
 * latlng array rebuilt from them. Readers prefer the array and fall back to the separate values;
 * setLocation is what keeps the two in step. A location counts as empty if either coordinate is
 * missing or zero, or the array is absent.
 */
package com.obvitia.android.loco.common.models;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.obvitia.android.loco.common.AppContext;
import com.obvitia.android.loco.common.location.MyGeoPoint;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BaseLocations implements Serializable{
	private static final long serialVersionUID = 1L;
	
	@Expose 
	public Double lat;
	@Expose 
	public Double lng;
	@Expose
	public Double[] latlng;
	@Expose
	public Long distance;  
	
	/**
	 * The array changes only when the pair is valid per MyGeoPoint, so after an invalid set the
	 * old array remains and getLatLng keeps returning the previous point.
	 */
	public void updateLatlng(){
        if (MyGeoPoint.isLatLngValid(lat, lng)){
        	latlng = new Double[]{lat, lng};
        }
	}
	
	public String getGeoLat() {
		if (latlng != null && latlng.length==2){
			return latlng[0]+"";
		}else{
			return lat !=null? String.valueOf(lat) : "";
		}
	}
	public String getGeoLng() {
		if (latlng != null && latlng.length==2){
			return latlng[1]+"";
		}else{
			return lng !=null? String.valueOf(lng) : "";
		}
	}

	/**
	 * Double.parseDouble throws on null or unparsable text, and the exception reaches the caller.
	 */
	public void setLocation(String lat, String lng){
		this.setLocation(Double.parseDouble(lat), Double.parseDouble(lng));
	}
	public void setLocation(Double lat, Double lng){
		this.lat = lat;
		this.lng = lng;
		
		// rebuild the latlng array
		updateLatlng();
	}
	
	public boolean isNewLocation(String lat, String lng){
		return this.isNewLocation(Double.parseDouble(lat), Double.parseDouble(lng));
	}
	/**
	 * Returns false both when the point matches the stored one and when nothing is stored yet or
	 * the new pair is invalid; only a valid point that differs from a non-empty stored location
	 * returns true. The comparison is on string form, so stored 1.5,2.0 against 1.5,2.0 gives
	 * equal "1.5,2.0" strings.
	 */
	public boolean isNewLocation(Double lat, Double lng){
		boolean isNew = false;
		
		if (isNotEmptyLatLng() && MyGeoPoint.isLatLngValid(lat, lng)){
			if ( (this.lat+","+this.lng).equals(lat+","+lng) ) {
				isNew = false;
			}else{
				isNew = true;
			}
		}
		return isNew;
	}
	
	public String getLatLng(){
		if (latlng != null && latlng.length==2){
			return latlng[0]+"," +latlng[1];
		}else{
			return (lat !=null && lng !=null? String.valueOf(lat)+","+String.valueOf(lng) : "");
		}
	}
	public boolean isNotEmptyLatLng(){
		return !isEmptyLatLng();
	}
	
	/**
	 * A zero in either coordinate counts as empty, so a point on the equator or prime meridian is
	 * treated as having no location; null checks come first so the later unboxing cannot throw.
	 */
	public boolean isEmptyLatLng(){
		boolean isEmpty;
		if (    (lat==null && lng==null) 
			 || (lat==null)		||	(lng==null)
			 ||	TextUtils.isEmpty( new StringBuilder().append(Double.toString(lat)).append(Double.toString(lng)).toString())
	    	 || lat==0 || lng==0
	    	 || latlng==null || latlng.length!=2
	    	 ){
			isEmpty = true;
		}else{
			isEmpty = false;
		}
		return isEmpty;
	}
	
	/**
	 * getLatLng makes the combined value follow the array when present, so it may differ from the
	 * separate lat and lng after an invalid update.
	 */
	public Map<String, Object> toMap(){
		Map<String, Object> data = new HashMap<String, Object>();
		data.put(AppContext.PARAMS_LAT, lat);
		data.put(AppContext.PARAMS_LNG, lng);
		data.put(AppContext.PARAMS_LATLNG, getLatLng());
		return data;
	}

}
