/*
 * Holds one user's interaction with a place as a Gson-mapped record and turns its fields into
 * display text. Each network's details live in sn_interaction_meta under keys made of a network
 * name plus a suffix name. The setters and getSnInteractionMeta share that key scheme. getPoiName
 * and getPoiImageUrl read the map first and then fall back to the attached poi_meta. Distance text
 * combines the location inherited from BaseLocations with a current point the caller supplies, and
 * a missing value usually comes back as an empty string.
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

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Interaction extends BaseLocations {

	private static final long serialVersionUID = 1L;
	private static final String TAG = Interaction.class.getSimpleName();
	
	public AppContext.FILTER FILTER;
	
	public boolean isUserDefinedLoc = false;
	
	@Expose
    @SerializedName("id")
	public String oid;
	public Interaction() {
	}
	
	//#region attributes
	@Expose
	public Long _created; //1386547888000;
	@Expose
	public Long _modified; //1386547888000;
	
	@Expose
	public String userid; //local or social networks userid_
	@Expose
	public String username;
	
	@Expose
	public Long createdAt;
	@Expose
	public String createdAtStr;
	
	@Expose
	public BaseMeta.InteractionType type = BaseMeta.InteractionType.tagle;
	@Expose
	public BaseMeta.SN sn_source = BaseMeta.SN.loco;
	@Expose
	public List<BaseMeta.SN> sn_share = new LinkedList<BaseMeta.SN>();
	@Expose
	public Map<String,String> sn_interaction_meta = new LinkedHashMap<String, String>();	
	@Expose
	InteractionStats sn_interaction_stats = null;
	//sn_interaction_meta like 
	//"sn_interaction_meta" : {
	//		    "facebook_id" : "fbid",
	//		    "facebook_userid" : "fb_user_id",
	//		    "facebook_userfullname" : "fb user fullname",
	//		    "foursquare_id" : "4sqid",
	//		    "foursquare_userid" : "4sq_user_id",
	//		    "twitter_id" : "twid",
	//		    "twitter_userid" : "tw_user_id",
	//		    "google_id" : "goid",
	//		    "google_userid" : "go_user_id",
	//		    "instagram_id" : "myid",
	//		    "instagram_userid" : "in_user_id",
	//		    "instagram_userfullname" : "in_user_fullname", //fullname = @name, username = @username
	//		    "instagram_image_url" : "420x420",
	//		    "instagram_thumbnail_image_url" : "99x99",
	//		    "songkick_id" : "skid",
	//		    "songkick_name" : "song kick event name"
	//		},
	
	@Expose
	public String why;
	@Expose
	public Integer how;
	@Expose
	public BaseMeta.LocType poi_meta_type;
	@Expose
	public String poi_meta_id;
	@Expose
	public SnPoiMeta poi_meta;
	
	//#endregion attributes
	
	public String getPoiMetaName() {
		return poi_meta!=null ? poi_meta.getPoiName() : "";
	}

	/**get username -> get sn_interaction_meta.facebook_userfullname -> poi_meta name 
	 * 
	 * @return
	 */
	public String getPoiName() {
		String poiName ="";
		if(!TextUtils.isEmpty(username)) {
			poiName = username;
		} else {
			// Reached only when username is null or empty. It falls back to poi_meta when the
			// Facebook full name is also empty, and the result stays empty when poi_meta is null.
			poiName = getSnInteractionMeta(BaseMeta.SN.facebook, BaseMeta.Suffix._userfullname);
			if(TextUtils.isEmpty(poiName)) {
				if(poi_meta!=null)
					poiName = poi_meta.getPoiName();
			}
		}
		return poiName;
	}
	
	//facebook, instagram, then poi_meta
	public String getPoiImageUrl() {
		return getPoiImageUrl(true);
	}
	public String getPoiImageUrl(boolean isThumbnail) {
		String imgUrl = "";
		// A Facebook user id wins: CommonUtils builds the image URL from it, asking for the normal
		// size for thumbnails and large otherwise.
		String userid = getSnInteractionMeta(BaseMeta.SN.facebook, BaseMeta.Suffix._userid);
		if(!TextUtils.isEmpty(userid)) {
			imgUrl = CommonUtils.getSnItemImgUrl(userid, isThumbnail?BaseMeta.ImageType.normal:BaseMeta.ImageType.large);
		}
		if(TextUtils.isEmpty(imgUrl)) {
			// Instagram keeps separate thumbnail and full-size URLs, so isThumbnail picks the
			// suffix.
			imgUrl = getSnInteractionMeta(BaseMeta.SN.instagram, isThumbnail?BaseMeta.Suffix._thumbnail_image_url:BaseMeta.Suffix._image_url);
		}		
		if(TextUtils.isEmpty(imgUrl)) {
			if(poi_meta!=null)
				imgUrl = poi_meta.getPoiImageUrl(isThumbnail);
		}
		return imgUrl;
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
		// The check is on the joined strings, so it passes unless both lat and lng are empty.
		if(currentGeoPoint!=null && !TextUtils.isEmpty(tempLat+tempLng)) {		
			long distInMeters = currentGeoPoint.getDistanceMeters(new MyGeoPoint(tempLat, tempLng));
			distanceText+="ca ";
			// Example: 1500 m goes through asKilometerString, 250 m gives "ca 250 meters", and 0 m
			// or less shows the string resource instead of a number.
			if(distInMeters>=1000)
				distanceText+= CommonUtils.asKilometerString((int) distInMeters);
			else
				distanceText+= (distInMeters>0 ? distInMeters+" meters" : mContext.getString(R.string.tagaction_text_urhere));
			// With includesTime, the relative age of createdAtStr is put in front of the distance.
			if(includesTime)
				distanceText = CommonUtils.getTimeBetweenNowNiceStr(createdAtStr) + " |\ufffd" +distanceText;
		}
		return distanceText;
	}

	public String getCommunityList() {
		String strRet ="";
		// A network is listed when either its id key or its userid key exists, in the order of
		// BaseMeta.SN.values(). With two matches the result is "a,b" once the trailing comma is
		// cut, and with none it is an empty string.
		for (BaseMeta.SN sn : BaseMeta.SN.values()) {
			if(sn_interaction_meta.containsKey(sn.name()+BaseMeta.Suffix._id)
					|| sn_interaction_meta.containsKey(sn.name()+BaseMeta.Suffix._userid)) {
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

	/**
	 * Null data is ignored, so an existing value under the key is kept; empty strings are still
	 * stored.
	 */
	public void setSnInteractionMeta(BaseMeta.SN sn, BaseMeta.Suffix suffix, String data) {
		String key = sn.name()+suffix.name();
		if(data!=null) {
			this.sn_interaction_meta.put(key, data);
		}
	}
	
	/**
	 * Merges the given entries; keys already present are overwritten.
	 */
	public void setSnInteractionMeta(Map<String, String> sn_interaction) {
		this.sn_interaction_meta.putAll(sn_interaction);
	}
	
	public String getSnInteractionMeta(BaseMeta.SN sn, BaseMeta.Suffix suffix) {
		String key = sn.name()+suffix.name();
		// A missing key gives an empty string, so callers can test the result with
		// TextUtils.isEmpty.
		return (sn_interaction_meta.containsKey(key)) ? sn_interaction_meta.get(key) : "";
	}
	
	@Override
	public String toString() {
		return "Interaction [oid=" + oid + ", _created=" + getCreatedTime() + ", _modified="
				+ getUpdatedTime() + ", type=" + type + ", userid=" + userid
				+ ", sn_source=" + sn_source + ", sn_share=" + sn_share
				+ ", why=" + why + ", how=" + how + ", sn_interaction_meta="
				+ sn_interaction_meta + ", poi_meta_id=" + poi_meta_id
				+ ", poi_meta_type=" + poi_meta_type + ", poi_meta=" + poi_meta
				+ ", latlng=" + getLatLng() + "]";
	}
	
	public String toJsonString() {
		return ""+CommonUtils.getGsonWithPrettyPrinting().toJson(this);
	}
	
}
