/*
 * Holds one app user's identity, privacy, gender, API token and per-network values, on top of the
 * location fields it inherits. The per-network values live in two insertion-ordered maps keyed by
 * the network name followed by a suffix name, and every item accessor builds that key the same
 * way. Creation and modification times are epoch milliseconds, formatted on demand, and the whole
 * object can be dumped as pretty-printed JSON.
 */
package com.obvitia.android.loco.common.models;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obvitia.android.loco.common.AppContext;
import com.obvitia.android.loco.common.CommonUtils;
import com.obvitia.android.loco.common.models.BaseMeta.Gender;
import com.obvitia.android.loco.common.models.BaseMeta.Privacy;
import com.obvitia.android.loco.common.models.BaseMeta.SN;
import com.obvitia.android.loco.common.models.BaseMeta.Suffix;

import java.util.LinkedHashMap;
import java.util.Map;

public class AppToken extends BaseLocations{
	
	private static final long serialVersionUID = 1L;
	
	@Expose
	public String username;
	
	@Expose
	public String userid;
	
	/**
	 * getPrivacy("") finds no match, so a new token starts as green; the gender below starts as
	 * none in the same way.
	 */
	@Expose
	public Privacy privacy = BaseMeta.getPrivacy("");
	@Expose
	public Gender gender = BaseMeta.getGender("");
	
	@Expose @SerializedName("sn_token")
	public Map<String, String> sn_token  = new LinkedHashMap<String, String>();
	@Expose @SerializedName("sn_user")
	public Map<String, String> sn_user  = new LinkedHashMap<String, String>();
	
	@Expose
	public String token;
	
	@Expose
	public Long _created;
	@Expose
	public Long _modified;
	
	public AppToken(){}
	/**
	 * Builds a placeholder token for a device: the caller's id becomes userid, and both timestamps
	 * take the same current time so a fresh token reads as unmodified.
	 */
	public AppToken(String androidId){
		username = "default-user";
		userid = androidId;
		token = AppContext.API_DEFAULT_APPTOKEN;
		
		_created = System.currentTimeMillis();
		_modified = _created;
	}
	
	/**
	 * The key is the two enum names joined, e.g. SN.facebook with Suffix._token gives
	 * "facebook_token"; a null or empty value is ignored, so it never clears an existing entry.
	 */
	public void setSnTokenItem(SN sn, Suffix token, String value){
		String key = new StringBuilder().append(sn.name()).append(token.name()).toString();
		if (!TextUtils.isEmpty(value)){
			sn_token.put(key, value);
		}
	}
	/**
	 * putAll overwrites entries that share a key and keeps all others, so this merges rather than
	 * replaces.
	 */
	public void setSnToken(Map<String, String> sn_token){
		this.sn_token.putAll(sn_token);
	}
	/**
	 * A missing key yields "" rather than null, so callers cannot tell an absent entry from one
	 * stored as "" through setSnToken.
	 */
	public String getSnTokenItem(SN sn, Suffix token){
		String key = new StringBuilder().append(sn.name()).append(token.name()).toString();
		if (sn_token.containsKey(key)){
			return sn_token.get(key);
		}else{
			return "";
		}
	}
	
	public void setSnUserItem(SN sn, Suffix token, String value){
		String key = new StringBuilder().append(sn.name()).append(token.name()).toString();
		if (!TextUtils.isEmpty(value)){
			sn_user.put(key, value);
		}
	}
	public void setSnUser(Map<String, String> sn_user){
		this.sn_user.putAll(sn_user);
	}
	public String getSnUserItem(SN sn, Suffix token){
		String key = new StringBuilder().append(sn.name()).append(token.name()).toString();
		if (sn_user.containsKey(key)){
			return sn_user.get(key);
		}else{
			return "";
		}
	}
	public boolean containsSnUserItem(SN sn, Suffix token){
		String key = new StringBuilder().append(sn.name()).append(token.name()).toString();
		return sn_user.containsKey(key);
	}
	/**
	 * The only way to delete a user entry, since setSnUserItem skips empty values.
	 */
	public void removeSnUserItem(SN sn, Suffix token){
		String key = new StringBuilder().append(sn.name()).append(token.name()).toString();
		if (sn_user.containsKey(key)){
			sn_user.remove(key);
		}
	}
	
	/**
	 * Returns "" when the creation time was never set, for example on an instance built with the
	 * no-argument constructor.
	 */
	public String getCreatedTime() {
		if ( _created != null ){
			return CommonUtils.getFormattedDate(_created);
		}else{
			return "";
		}
	}
	
	public String getUpdatedTime() {
		if ( _modified != null ){
			return CommonUtils.getFormattedDate(_modified);
		}else{
			return "";
		}
	}
	
	public String toString(){
		return "AppToken ["
				+"userid=" + userid 
				+", username=" + username 
				+", privacy="+privacy
				+", sn_token="+sn_token
				+", sn_user="+sn_user
				+", token=" + token +", _created=" + _created +", _modified=" + _modified 
				+", latlng="+super.getLatLng()
				+"]";
	}
	
	/**
	 * Serializes through the shared Gson instance from CommonUtils, so which fields appear depends
	 * on how that instance is configured.
	 */
	public String toJsonString(){
		Gson gson = CommonUtils.getGsonWithPrettyPrinting();
		return "" + gson.toJson(this); 
	}
	
}
