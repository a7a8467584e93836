/*
 * Shared vocabulary for the models: enums for networks, key suffixes, privacy, gender, image
 * sizes, location and interaction kinds, each paired with a lookup that maps a string to a
 * constant and a default on no match. Per-network keys are a network name followed by a suffix
 * name, built by getSnPrefix and taken apart by containsSN and containsSuffix. Nested serializable
 * classes carry a search area (GeoSpan) and interaction payloads such as likes, tags, captions,
 * comments and images, each tagged with a network.
 */
package com.obvitia.android.loco.common.models;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obvitia.android.loco.common.CommonUtils;
import com.obvitia.android.loco.common.location.MyGeoPoint;

import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class BaseMeta  implements Serializable{
	private static final long serialVersionUID = 1L;
	
	
	public enum LocType{
		GEO_SPAN, 
		SN_POIMETA,
		SN_EVENTMETA,
		SN_PHOTOMETA,
		SN_INTERACTIONMETA,
		SN_LOCOPOIMETA,
		
		INSTAGRAM_SUBSCRIPTION,
		INSTAGRAM_UPDATE,
		INSTAGRAM_PHOTO,
		FACEBOOK_CHECKIN,
		FACEBOOK_POI,
		FOURSQUARE_POI,
		FOURSQUARE_TRENDING,
		FOURSQUARE_HERENOW,
		SONGKICK_EVENT,
		LASTFM_EVENT
	}
	
	public enum SN{
		loco,
		facebook,
		foursquare,
		twitter,
		google,
		instagram,
		yelp,
		klout,
		songkick,
		lastfm;
	}
	
	/**
	 * Matching ignores case; no match, including a null or empty id, falls back to facebook rather
	 * than null.
	 */
	public static SN getSN(String snid){
		SN result = SN.facebook;
		for(SN o : SN.values()){
		  if( o.name().equalsIgnoreCase(snid) ){
			  result = o;
			  break;
		  }
		}
		return result;
	}
	/**
	 * Takes the first network, in declaration order, whose name starts the key, e.g.
	 * "instagram_photo" gives instagram; a key with no network prefix yields facebook and a null
	 * key throws.
	 */
	public static SN containsSN(String snkey){
		SN result = SN.facebook;
		for(SN o : SN.values()){
			if( snkey.startsWith(
					o.name()
					)){
			  result = o;
			  break;
		  }
		}
		return result;
	}
	
	public enum Suffix{
		
		_id, _name, _nickname,
		_userid, _username, _userfullname, _userpicture,
		_email, _gender, 
		_token, _expires_in, _expires_at,
		_profile_extras, _reference,
		_url, _mobile_url, _image_url, _thumbnail_image_url,
		_category_ids,
		_subid,
		_address,
		
		_photo_caption_text, _photo_caption_id, _photo_caption_time,
		
		_poi_name, _poi_address,
		_event_type, _event_name, _event_artists, _event_url, _event_datetime, _event_venue_name, _event_venue_id, _event_venue_url,
		
		_tagle_why, _tagle_how,
		_explorer_userid, _friendof_userid, _share_id, _response_message, _tagle_message,
		
		_tagle, _checkin, _like, _comment, _photo, _photo_like, _photo_comment, _photo_tag, _tips, _herenow,
		_users, _talkingabout, _were_here, _mentions,
		_followers, _statuses, _listed,
		_retweet,
		_score, _score_daychange, _score_weekchange, _score_monthchange,
		_rating, _reviews, _deals,
		_photos, _photo_likes, _photo_comments, _photo_tags, 
		_daychange, _weekchange, _monthchange, 
		
		 ;
	}
	
	/**
	 * Same key shape as the AppToken accessors, e.g. loco with _userid gives "loco_userid".
	 */
	public static String getSnPrefix(SN sn, Suffix suffix){
		return new StringBuilder().append(sn.name()).append(suffix.name()).toString();
	}
	
	/**
	 * Order matters here: "_were_here" anywhere in the string wins even when another suffix ends
	 * it, e.g. "facebook_were_here_daychange" gives _were_here. Otherwise the first constant in
	 * declaration order whose name ends the string wins, so "foursquare_poi_name" gives _name and
	 * "instagram_photo_like" gives _like, because those shorter suffixes are declared earlier. No
	 * match yields _id.
	 */
	public static Suffix containsSuffix(String snsuffix){
		Suffix result = Suffix._id;
		
		if(snsuffix.contains(Suffix._were_here.name()))result = Suffix._were_here;
		else{
			for(Suffix o : Suffix.values()){
				if( snsuffix.endsWith(
						o.name()
						)){
					result = o;
					break;
				}
			}
		}
		return result;
	}
	
	public enum Privacy{
		red,
		green,
		yellow;
	}
	
	/**
	 * Null, empty and unknown values all give green; matching ignores case.
	 */
	public static Privacy getPrivacy(String privacy){
		Privacy result = Privacy.green;
		
		if(!TextUtils.isEmpty(privacy)){
			for(Privacy o : Privacy.values()){
				if( o.name().equalsIgnoreCase(privacy)){
					result = o;
					break;
				}
			}
		}
		
		return result;
	}
	public enum Gender{
		male, female, none
	}
	/**
	 * Null, empty and unknown values all give none.
	 */
	public static Gender getGender(String gender){
		Gender result = Gender.none;
		
		if(!TextUtils.isEmpty(gender)){
			for(Gender o : Gender.values()){
				if( o.name().equalsIgnoreCase(gender)){
					result = o;
					break;
				}
			}
		}
		
		return result;
	}
	
	public enum ImageType{
		small, normal, large, xlarge,
		low_resolution, thumbnail, standard_resolution
	}
	
	/**
	 * Unknown or null sizes give normal.
	 */
	public static ImageType getImageType(String imgsize){
		ImageType result = ImageType.normal;
		for(ImageType o : ImageType.values()){
		  if( o.name().equalsIgnoreCase(imgsize) ){
			  result = o;
			  break;
		  }
		}
		return result;
	}
		
	/**
	 * A search area: centre point, radius, optional place fields, free-text query, and the
	 * networks and categories to search. Its location rules differ from BaseLocations in the
	 * methods below.
	 */
	public static class GeoSpan implements Serializable{
		@Expose
		LocType locType = LocType.GEO_SPAN;
		@Expose
		public Double lat;
		@Expose
		public Double lng;
		@Expose
		public Long radius;
		
		public Double[] latlng;
		
		@Expose
		public String oid, name, address;
		@Expose
		public String query;
		@Expose
		public List<SN> sn_list = new LinkedList<BaseMeta.SN>();
		@Expose
		public List<String> category_ids = new LinkedList<String>();
		
		public GeoSpan(){}
		
		public void updateLatlng(){
	        if (MyGeoPoint.isLatLngValid(lat, lng)){
	        	latlng = new Double[]{lat, lng};
	        }
		}
		
		/**
		 * Unparsable or null text is swallowed here, leaving the previous location untouched.
		 */
		public void setLocation(String lat, String lng){
			try{
				this.setLocation(Double.parseDouble(lat), Double.parseDouble(lng));
			}catch(Exception e){}
		}
		
		public void setLocation(Double lat, Double lng){
			this.lat = lat;
			this.lng = lng;
			
			// rebuild the latlng array
			updateLatlng();
		}
		
		public boolean isNewLocation(String lat, String lng){
			return isNewLocation(Double.parseDouble(lat), Double.parseDouble(lng));
		}
		
		/**
		 * The default is reversed from BaseLocations: with no stored location, or when the new
		 * pair is invalid, the point counts as new; it is old only when a valid pair equals the
		 * stored one in string form.
		 */
		public boolean isNewLocation(Double lat, Double lng){
			boolean isNew = true;
	    	
			if (isNotEmptyLatLng()){
				if ( MyGeoPoint.isLatLngValid(lat, lng) 
						&& (this.lat+","+this.lng).equals(lat+","+lng)
						) {
					isNew = false;
				}else{
					isNew = true;
				}
			}
			return isNew;
		}
		
		/**
		 * No fallback to the separate fields: without a two-element array this returns "".
		 */
		public String getLatLng(){
			if (latlng != null && latlng.length==2){
				return latlng[0]+"," +latlng[1];
			}else{
				return "";
			}
		}
		
		public boolean isNotEmptyLatLng(){
			return !isEmptyLatLng();
		}
		/**
		 * Double.equals(0.0) matches only positive zero, so -0.0 passes this check, unlike the ==
		 * test in BaseLocations.
		 */
		public boolean isEmptyLatLng(){
			boolean isEmpty;
			
			if (    (lat==null && lng==null) 
					 || (lat==null)		||	(lng==null)
					 ||	TextUtils.isEmpty( new StringBuilder().append(Double.toString(lat)).append(Double.toString(lng)).toString())
		    	 || lat.equals(0.0) || lng.equals(0.0)
		    	 || latlng==null || latlng.length!=2
		    	 ){
				isEmpty = true;
			}else{
				isEmpty = false;
			}
			
			return isEmpty;
		}
		
		@Override
		public String toString(){
			return "GeoSpan ["
					+"locType="+locType
					+", lat="+lat+", lng="+lng+", radius="+radius
					+", latlng="+ Arrays.toString(latlng)
					+", oid="+oid
					+", name="+name+", address="+address
					+", query="+query
					+", sn_list="+sn_list
					+ "]";
		}
	}
	
		
	public enum InteractionType{
		tagle, checkin, like, comment, share, read, photo;
	}
	
	/**
	 * Unlike the other lookups this returns null on no match, so callers must check for it.
	 */
	public static InteractionType getInteractionType(String interaction){
		InteractionType result = null;
		for(InteractionType o : InteractionType.values()){
		  if( o.name().equalsIgnoreCase(interaction) ){
			  result = o;
			  break;
		  }
		}
		return result;
	}
	
	
	/**
	 * User Meta
	 */
	public static class BaseInteraction implements Serializable{
		@Expose SN sn;
		@Expose
		public String user_id, user_name;
		@Expose
		public String user_fullname, user_picture;
		
		/**
		 * getSN("") matches nothing, so an interaction built without an id is tagged facebook;
		 * subclasses whose no-argument constructor calls super() inherit that default.
		 */
		public BaseInteraction(){sn = BaseMeta.getSN("");}
		public BaseInteraction(String snid){sn = BaseMeta.getSN(snid);}
	}

	public static class InteractionUser extends BaseInteraction{
		@Expose
		public String user_twitter, user_website;
		
		public InteractionUser(){super("");}
		public InteractionUser(String snid){super(snid);}
		
		@Override
		public String toString(){
			return "InteractionUser ["
					+"user_twitter="+user_twitter
					+", user_website="+user_website
					+", sn="+sn
					+", user_id="+user_id
					+", user_name="+user_name
					+", user_fullname="+user_fullname
					+", user_picture="+user_picture
					+ "]";
		}
	}
	
	public static class Like extends BaseInteraction{
		
		public Like(){}
		public Like(String snid){super(snid);}
		
		@Override
		public String toString(){
			return "Like ["
					+"sn="+sn
					+", user_id="+user_id
					+", user_name="+user_name
					+", user_fullname="+user_fullname
					+", user_picture="+user_picture
					+ "]";
		}
	}
	
	public static class Tag extends BaseInteraction{
		@Expose
		public String user_message;
		
		public Tag(){}
		public Tag(String snid){super(snid);}
		
		@Override
		public String toString(){
			return "Tag ["
					+"sn="+sn
					+", user_id="+user_id
					+", user_name="+user_name
					+", user_fullname="+user_fullname
					+", user_picture="+user_picture
					+", user_message="+user_message
					+ "]";
		}
	}
	public static class Caption extends BaseInteraction{
		@Expose
		public String id, text;
		
		@Expose @SerializedName("time")
		public Long time;
		@Expose @SerializedName("timeStr")
		public String timeStr;
		@Expose
		public InteractionUser from_user;
		
		/**
		 * Captions built without an id default to instagram, as do images below.
		 */
		public Caption(){super("instagram");}
		public Caption(String snid){super(snid);}
		
		// time is given in seconds and stored in milliseconds
		public void setTime(Long time){
			try{
				this.time = time * 1000;
				timeStr = CommonUtils.getFormattedDate(this.time); 
			}catch(Exception e){}
		}
		
		@Override
		public String toString(){
			return "Caption ["
					+"sn="+sn
					+", id="+id
					+", text="+text
					+", time="+time
					+", timeStr="+timeStr
					+", from_user="+from_user
					+ "]";
		}
	}
	
	public static class Comment extends BaseInteraction{
		@Expose
		public String id, user_message;
		@Expose @SerializedName("createdAt")
		public Long createdAt;
		@Expose @SerializedName("createdAtStr")
		public String createdAtStr;
		
		public Comment(){}
		public Comment(String snid){super(snid);}
		
		@Override
		public String toString(){
			return "Comment ["
					+"sn="+sn
					+", user_id="+user_id
					+", user_name="+user_name
					+", user_message="+user_message
					+", user_fullname="+user_fullname
					+", user_picture="+user_picture
					+", id="+id
					+", createdAt="+createdAt
					+", createdAtStr="+createdAtStr
					+ "]";
		}
	}
	

	public static class Image implements Serializable{
		@Expose
		SN sn;
		@Expose
		public ImageType imageType;
		@Expose
		public String url;
		@Expose
		public Integer width, height;
		
		public Image(){sn = BaseMeta.getSN("instagram");}
		public Image(String snid){sn = BaseMeta.getSN(snid);}
		
		public String toString(){
			return "Image ["
					+"sn="+sn
					+", imageType="+imageType
					+", url="+url
					+", width="+width+", height="+height
					+ "]";
		}
	}
	
	
	
}
