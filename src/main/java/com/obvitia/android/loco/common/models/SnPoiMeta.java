/*
 * Describes a place, event or photo taken from a social network, with each network's fields stored
 * in sn_meta under keys made of a network name and a suffix name. locType decides which networks
 * getPoiName and getPoiImageUrl read, and in what order they fall back. Distance text uses the
 * location inherited from BaseLocations. The createdAt setters also keep a formatted copy in
 * createdAtStr.
 */
package com.obvitia.android.loco.common.models;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obvitia.android.loco.R;
import com.obvitia.android.loco.common.AppContext;
import com.obvitia.android.loco.common.CommonUtils;
import com.obvitia.android.loco.common.location.MyGeoPoint;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class SnPoiMeta extends BaseLocations implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final String TAG = "SnPoiMeta";

	public AppContext.FILTER FILTER;
	
	public boolean isUserDefinedLoc = false;
	
	@Expose
    @SerializedName("id")
	public String oid;
	public SnPoiMeta() {
	}
	
	//attributes
	@Expose
	@SerializedName("loc_type")
	public BaseMeta.LocType locType = BaseMeta.LocType.SN_POIMETA;
	@Expose
	public Map<String,String> sn_meta = new LinkedHashMap<String, String>();

	@Expose
	public Long _created;
	@Expose
	public Long _modified;
	
	@Expose
	@SerializedName("createdAt")
	public Long createdAt;
	@Expose
	@SerializedName("createdAtStr")
	public String createdAtStr;
	
	public String getPoiName() {
		String poiName = "";
		// Places try foursquare then facebook names, events try songkick then lastfm, photos use
		// the instagram username and loco places use the loco name. Any other type gives an empty
		// string.
		if(BaseMeta.LocType.SN_POIMETA == locType) {
			poiName = getSnMeta(BaseMeta.SN.foursquare, BaseMeta.Suffix._name);
			if(TextUtils.isEmpty(poiName)) {
				poiName = getSnMeta(BaseMeta.SN.facebook, BaseMeta.Suffix._name);
			}
		} else if(BaseMeta.LocType.SN_EVENTMETA == locType){
			poiName = getSnMeta(BaseMeta.SN.songkick, BaseMeta.Suffix._name);
			if(TextUtils.isEmpty(poiName)) {
				poiName = getSnMeta(BaseMeta.SN.lastfm, BaseMeta.Suffix._name);
			}
		} else if(BaseMeta.LocType.SN_PHOTOMETA == locType){
			poiName = getSnMeta(BaseMeta.SN.instagram, BaseMeta.Suffix._username);
		} else if(BaseMeta.LocType.SN_LOCOPOIMETA == locType){
			poiName = getSnMeta(BaseMeta.SN.loco, BaseMeta.Suffix._name);
		}
		return poiName;
	}

	public String getPoiImageUrl() {
		return getPoiImageUrl(true);
	}
	public String getPoiImageUrl(boolean isThumbnail) {
		String poiImgUrl = "";
		if(BaseMeta.LocType.SN_POIMETA == locType) {
			// Thumbnail order for places: foursquare thumbnail, facebook thumbnail, foursquare
			// full image, then facebook full image.
			if(isThumbnail) {
				poiImgUrl = getSnMeta(BaseMeta.SN.foursquare, BaseMeta.Suffix._thumbnail_image_url);
				if(TextUtils.isEmpty(poiImgUrl)) {
					poiImgUrl = getSnMeta(BaseMeta.SN.facebook, BaseMeta.Suffix._thumbnail_image_url);
				}
				if(TextUtils.isEmpty(poiImgUrl)) {
					poiImgUrl = getSnMeta(BaseMeta.SN.foursquare, BaseMeta.Suffix._image_url);
					if(TextUtils.isEmpty(poiImgUrl)) {
						poiImgUrl = getSnMeta(BaseMeta.SN.facebook, BaseMeta.Suffix._image_url);
					} else {
						// A foursquare full image used as a thumbnail is rewritten by its file
						// ending, for example ".../icon_256.png" becomes ".../icon_88.png"; other
						// endings are left alone.
						if(poiImgUrl.endsWith("_256.png"))
							poiImgUrl = poiImgUrl.replace("_256.png", "_88.png");
					}
				}				
			} else {
				// Full size reads only the full-image keys, foursquare first.
				poiImgUrl = getSnMeta(BaseMeta.SN.foursquare, BaseMeta.Suffix._image_url);
				if(TextUtils.isEmpty(poiImgUrl)) {
					poiImgUrl = getSnMeta(BaseMeta.SN.facebook, BaseMeta.Suffix._image_url);
				}			
			}			
			if(TextUtils.isEmpty(poiImgUrl)) {
			}
		} else if(BaseMeta.LocType.SN_EVENTMETA == locType){
			
		} else if(BaseMeta.LocType.SN_PHOTOMETA == locType){
			// Photos take the instagram thumbnail or full URL depending on isThumbnail; events and
			// any other type return an empty string.
			poiImgUrl = getSnMeta(BaseMeta.SN.instagram, isThumbnail?BaseMeta.Suffix._thumbnail_image_url:BaseMeta.Suffix._image_url);
		}
		return poiImgUrl;
	}
	
	/**Get the distance String to current location
	 * 
	 * @param currentGeoPoint
	 * @param mContext
	 * @return
	 */
	public String getDistanceText(MyGeoPoint currentGeoPoint, Context mContext) {
		return getDistanceText(currentGeoPoint, mContext, false);
	}
	
	/**Get the distance String to current location
	 * 
	 * @param currentGeoPoint
	 * @param mContext
	 * @param includesTime
	 * @return
	 */
	public String getDistanceText(MyGeoPoint currentGeoPoint, Context mContext, boolean includesTime) {
		String distanceText = "";
		String tempLat = getGeoLat();
		String tempLng = getGeoLng();
		// Passes unless both lat and lng are empty strings. For example, 1500 m is formatted by
		// asKilometerString, 250 m gives "ca 250 meters", and 0 m shows a string resource.
		if(currentGeoPoint!=null && !TextUtils.isEmpty(tempLat+tempLng)) {		
			long distInMeters = currentGeoPoint.getDistanceMeters(new MyGeoPoint(tempLat, tempLng));
			distanceText+="ca ";
			if(distInMeters>=1000)
				distanceText+= CommonUtils.asKilometerString((int) distInMeters);
			else
				distanceText+= (distInMeters>0 ? distInMeters+" meters" : mContext.getString(R.string.tagaction_text_urhere));
			if(includesTime)
				distanceText = CommonUtils.getTimeBetweenNowNiceStr(createdAtStr) + " |\ufffd" +distanceText;
		}
		return distanceText;
	}
	
	public String getCommunityList() {
		String strRet ="";
		for (BaseMeta.SN sn : BaseMeta.SN.values()) {
			// Only _id keys count here, not _userid keys; matches come in the order of
			// BaseMeta.SN.values().
			if(sn_meta.containsKey(sn.name()+BaseMeta.Suffix._id)) {
				strRet += sn.name()+",";
			}
		}
		if(strRet.endsWith(",")) 
			strRet = strRet.substring(0, strRet.length()-1);
		
		return strRet;
	}
	
	public String getCreatedTime() {
		return _created!=null ? CommonUtils.getFormattedDate(_created) : "";
	}
	public String getUpdatedTime() {
		return _modified!=null ? CommonUtils.getFormattedDate(_modified) : "";
	}
	
	public void setSnMeta(BaseMeta.SN sn, BaseMeta.Suffix suffix, String data) {
		String key = sn.name()+suffix.name();
		// Null and empty data are both skipped, so a blank value never replaces a stored one.
		if(!TextUtils.isEmpty(data)) {
			this.sn_meta.put(key, data);
		}
	}
	
	public void setSnMeta(Map<String, String> sn_meta) {
		this.sn_meta.putAll(sn_meta);
	}
	
	public String getSnMeta(BaseMeta.SN sn, BaseMeta.Suffix suffix) {
		String key = sn.name()+suffix.name();
		return (sn_meta.containsKey(key)) ? sn_meta.get(key) : "";
	}
	
	public void setCreatedAt(Long createdAt) {
		try {
			this.createdAt = createdAt;
			// createdAt is set first, so it stays set even when formatting throws. A null or zero
			// time leaves createdAtStr unchanged, and any exception is swallowed.
			if(createdAt!=null && createdAt!=0)
				this.createdAtStr = CommonUtils.getFormattedDate(createdAt);
		} catch (Exception e) {
		}
	}
	
	public void setCreatedAt(Long createdAt, String locServerDef) {
		try {
			this.createdAt = createdAt;
			if(createdAt!=null && createdAt!=0)
				this.createdAtStr = CommonUtils.getFormattedDate(createdAt, locServerDef);
		} catch (Exception e) {
		}
	}

	@Override
	public String toString() {
		return "SnPoiMeta [locType=" + locType + ", oid=" + oid
				+ ", _created=" + _created + ", _modified=" + _modified
				+ ", sn_meta=" + sn_meta + ", createdAt=" + createdAt
				+ ", createdAtStr=" + createdAtStr + ", lat=" + lat + ", lng="
				+ lng + ", distance=" + distance + "]";
	}
	
	public String toJsonString() {
		return ""+CommonUtils.getGsonWithPrettyPrinting().toJson(this);
	}
	
	
}
