package com.obvitia.android.loco.common.location;

import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.obvitia.android.loco.common.AppContext;
import com.obvitia.android.loco.common.CommonUtils;
import com.obvitia.android.loco.common.models.BaseMeta;
import com.obvitia.android.loco.common.models.SnPoiMeta;
import com.obvitia.android.loco.common.models.SnPoiMetaList;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * My location custom GeoPoint. allow storing currentAddress, Serializable, etc
 * 
 */
public class MyGeoPoint implements Serializable {
  /** The Constant serialVersionUID. */
  private static final long serialVersionUID = -8291913597851561467L;

  /** The Constant TAG. */
  static final String TAG = MyGeoPoint.class.getSimpleName();

  /**
   * LocationReceiver replaces this list in place, and it is saved together with the point.
   */
  public SnPoiMetaList mSnPoiMetaList = new SnPoiMetaList();

  /** The Constant DEFAULT_POINT. */
  public static final MyGeoPoint DEFAULT_POINT = new MyGeoPoint(BigDecimal.ZERO, BigDecimal.ZERO);

  /** The current address. */
  private String currentAddress;

  /**
   * Instantiates a new my location.
   *
   * @param latitude the latitude
   * @param longitude the longitude
   */
  public MyGeoPoint(final BigDecimal latitude, final BigDecimal longitude) {
    // Throws IllegalArgumentException when the latitude is outside ±90 or the longitude is outside
    // ±180. A null coordinate fails in isValid with a NullPointerException.
    super();

    this.longitude = longitude;
    this.latitude = latitude;

    if (!this.isValid()) {
      throw new IllegalArgumentException("Coordinates provided are not a valid Geographical Point.");
    }
  }
  
  private BigDecimal geohacc = null;
  private BigDecimal geovacc = null;
  private BigDecimal geoalt = null;  
  public BigDecimal getGeohacc() {
    return geohacc;
  }
  /**
   * new BigDecimal(String) throws NumberFormatException for null or unparseable text. The same
   * applies to the other two setters.
   */
  public void setGeohacc(String geohacc) {
    this.geohacc = new BigDecimal(geohacc);
  }
  public BigDecimal getGeovacc() {
    return geovacc;
  }
  public void setGeovacc(String geovacc) {
    this.geovacc = new BigDecimal(geovacc);
  }
  public BigDecimal getGeoalt() {
    return geoalt;
  }
  public void setGeoalt(String geoalt) {
    this.geoalt = new BigDecimal(geoalt);
  }  

  /**
   * Instantiates a new my location, from string of latitude and longitude.
   *
   * @param latitude
   * the latitude
   * @param longitude
   * the longitude
   */
  public MyGeoPoint(final String latitude, final String longitude) {
    this(new BigDecimal(latitude), new BigDecimal(longitude));
  }

  /**
   * Instantiate a new MyLocation from double latitude and longitude values.
   *
   * @param latitude the double latitude value.
   * @param longitude the double longitude value.
   */
  public MyGeoPoint(final double latitude, final double longitude) {
    // new BigDecimal(double) keeps the exact binary value. For example, 0.1 becomes
    // 0.1000000000000000055…, which is not equal to a point built from the string "0.1".
    this(new BigDecimal(latitude), new BigDecimal(longitude));
  }

  /**
   * Instantiate a new MyLocation from GeoPoint. 
   *
   * @param geoPoint the geo point in microdegrees.
   */
  public MyGeoPoint(final GeoPoint geoPoint) {
    // The value goes through a double's string form, so 52520000 microdegrees becomes
    // BigDecimal("52.52") rather than an exact binary expansion.
    this(
        new BigDecimal(""+ (double) geoPoint.getLatitudeE6() / 1E6),
        new BigDecimal(""+ (double) geoPoint.getLongitudeE6() / 1E6));
  }

  /**
   * Checks if is valid.
   *
   * @return true, if is valid
   */
  private boolean isValid() {
    return Math.abs(longitude.doubleValue()) <= 180 && Math.abs(latitude.doubleValue()) <= 90;
  }

  /** The longitude. */
  private BigDecimal longitude;

  /** The latitude. */
  private BigDecimal latitude;

  /**
   * Gets the longitude.
   *
   * @return the longitude
   */
  public BigDecimal getLongitude() {
    return longitude;
  }

  /**
   * Gets the latitude.
   *
   * @return the latitude
   */
  public BigDecimal getLatitude() {
    return latitude;
  }

  /**
   * Gets the longitude as double.
   *
   * @return the longitude as double
   */
  public double getLongitude_asDouble() {
    return CommonUtils.stringToDouble(""+ longitude);
  }

  /**
   * Gets the latitude as double.
   *
   * @return the latitude as double
   */
  public double getLatitude_asDouble() {
    return CommonUtils.stringToDouble(""+ latitude);
  }

  /**
   * Check if is default point.
   *
   * @return true, if is default point
   */
  public boolean isDefaultPoint() {
    // compareTo ignores the scale, so "0.0" is the default point too
    return latitude.compareTo(DEFAULT_POINT.latitude) == 0 && longitude.compareTo(DEFAULT_POINT.longitude) == 0;
  }

  /**
   * Creates the location from this point.
   *
   * @return the location
   */
  public Location createLocation_fromThis() {
    Location location = new Location("customLocation");
    location.setLatitude(this.getLatitude_asDouble());
    location.setLongitude(this.getLongitude_asDouble());
    // The accuracy is always fixed at 100 m, whatever precision the point has.
    location.setAccuracy(100f);
    return location;
  }

  /**
   * creates the location from given string input.
   *
   * @param lat the lat
   * @param lng the lng
   * @return the location
   */
  public static Location createLocation_fromInput(String lat, String lng) {
    Location location = new Location("customLocation");
    location.setLatitude(CommonUtils.stringToDouble(lat));
    location.setLongitude(CommonUtils.stringToDouble(lng));
    location.setAccuracy(100f);
    return location;
  }

  /**
   * Creates the geo point from this instance.
   *
   * @return the geo point
   */
  public GeoPoint createGeoPoint_fromThis() {
    // The cast truncates toward zero. For example, 52.5200009 becomes 52520000 microdegrees.
    return new GeoPoint(
        (int) (getLatitude_asDouble() * 1E6), 
        (int) (getLongitude_asDouble() * 1E6));
  }

  /**
   * Creates the geo point from given string input.
   *
   * @param lat
   * -- string.
   * @param lng
   * -- string.
   * @return the geo point
   */
  public static GeoPoint createGeoPoint_fromInput(String lat, String lng) {
    return new GeoPoint(
        (int) (CommonUtils.stringToDouble(lat) * 1E6),
        (int) (CommonUtils.stringToDouble(lng) * 1E6));
  }

  /**
   * The address meta is added only when an address is set. The name is always "CURRENT_LOCATION".
   */
  public SnPoiMeta createSnPoiMeta_fromThis() { 
    SnPoiMeta mSnPoiMeta = new SnPoiMeta();
    mSnPoiMeta.setLocation(getLatitude_asDouble(), getLongitude_asDouble());
    mSnPoiMeta.isUserDefinedLoc = true;
    mSnPoiMeta.FILTER = AppContext.FILTER.USER_CUSTOMLOCATION; 
    if (!TextUtils.isEmpty(this.currentAddress)){
      mSnPoiMeta.setSnMeta(BaseMeta.SN.loco, BaseMeta.Suffix._poi_address, this.currentAddress);
    }
    mSnPoiMeta.setSnMeta(BaseMeta.SN.loco, BaseMeta.Suffix._poi_name, "CURRENT_LOCATION");
    return mSnPoiMeta;
  }

  /**
   * Gets the distance meters from some point.
   *
   * @param otherPoint2 the other point2
   * @return the distance meters
   */
  public long getDistanceMeters(MyGeoPoint otherPoint2){
    // This is the spherical law of cosines on a sphere of radius 6,378,100 m. One degree of arc is
    // about 111,317 m.
    final double radi_earth = 6378100;

    final double l1 = Math.toRadians(latitude.doubleValue());
    final double l2 = Math.toRadians(otherPoint2.latitude.doubleValue());
    final double g1 = Math.toRadians(longitude.doubleValue());
    final double g2 = Math.toRadians(otherPoint2.longitude.doubleValue());

    // Rounding can push the acos argument just past 1. Math.acos then returns NaN and
    // Math.round(NaN) is 0, so near-identical points give 0.
    double dist = Math.acos(Math.sin(l1)*Math.sin(l2)+Math.cos(l1)*Math.cos(l2)*Math.cos(g1-g2));
    if (dist < 0) {
      dist = dist + Math.PI;
    }
    return Math.round(dist * radi_earth);
  }

  /**
   * Gets the lat lng, in "lat,lng" format.
   *
   * @return the lat lng
   */
  public String getLatLng() { 
    // Returns "" for an empty point, otherwise the text of two doubles, for example
    // "52.52,13.405".
    return isNotEmptyLatLng()
        ? CommonUtils.stringToDouble(""+ this.latitude) 
            +","+ CommonUtils.stringToDouble(""+ this.longitude) 
            : ""; 
  }

  public boolean isNotEmptyLatLng() {
    return !isEmptyLatLng();
  }

  // empty when both are missing or either coordinate is zero
  public boolean isEmptyLatLng() {
    // A point lying exactly on the equator or the prime meridian also counts as empty.
    return( 
        (this.latitude == null && this.longitude == null) 
        || CommonUtils.stringToDouble(""+ this.latitude) == 0
        || CommonUtils.stringToDouble(""+ this.longitude) == 0
    );
  } 

  // great-circle distance in meters between two lat/lng pairs
  public static long getDistanceMeters(double mLat, double mLng, double xLat, double xLng){
    final double radi_earth = 6378100;
    final double l1 = Math.toRadians(mLat);
    final double l2 = Math.toRadians(xLat);
    final double g1 = Math.toRadians(mLng);
    final double g2 = Math.toRadians(xLng);
    double dist = Math.acos(Math.sin(l1)*Math.sin(l2)+Math.cos(l1)*Math.cos(l2)*Math.cos(g1-g2));
    if (dist < 0) {
      dist = dist + Math.PI;
    }
    return Math.round(dist * radi_earth);
  }
  
  
  public static boolean isLatLngValid(Double mLat, Double mLng){
    boolean result = false;
    try { 
      // Unboxing a null argument throws NullPointerException here. That is caught, so a null
      // coordinate gives false.
      if(Math.abs(mLng) <= 180 && Math.abs(mLat) <= 90){
        return true;
      }
    } catch (Exception ex) {
      if(AppContext.isDebugMode()){
        Log.e(TAG, "ex: "+ ex.toString() +" |\ufffd" 
            +"lat,lng: "+ mLat +","+ mLng);
      }
    }
    return result;
  }
  
  
  public MyGeoPoint getGeoLocation() {
    // This returns this same instance, not a copy.
    return this;
  }
  


  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // This stays consistent with equals. Both rely on BigDecimal equality, which includes scale,
    // so "1.0" and "1.00" are different points.
    result = prime * result + ((latitude == null) ? 0 : latitude.hashCode());
    result = prime * result + ((longitude == null) ? 0 : longitude.hashCode());
    return result;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    MyGeoPoint other = (MyGeoPoint) obj;
    if (latitude == null) {
      if (other.latitude != null)
        return false;
    } else if (!latitude.equals(other.latitude))
      return false;
    if (longitude == null) {
      if (other.longitude != null)
        return false;
    } else if (!longitude.equals(other.longitude))
      return false;
    return true;
  }

  /**
   * Gets the current address.
   *
   * @return the current address
   */
  public String getCurrentAddress() {
    return currentAddress;
  }

  /**
   * Sets the current address.
   *
   * @param currentAddress the new current address
   */
  public void setCurrentAddress(String currentAddress) {
    this.currentAddress = currentAddress;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {

    // %3.10f formats BigDecimal values with 10 decimal places. The accuracy and altitude values
    // print "null" when unset.
    return (String.format("GeoPoint [latitude=%1$3.10f, longitude=%2$3.10f]", latitude, longitude)
        + " |currentAddress->"+ this.currentAddress)
        +" |geohacc:" + geohacc
        +"|geovacc"  + geovacc
        +"|geoalt:"  + geoalt ;
  }
}
