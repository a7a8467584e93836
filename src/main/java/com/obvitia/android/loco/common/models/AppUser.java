/*
 * Aggregates one user's token, interaction statistics, linked Facebook profile and interaction
 * list with the inherited location fields, and renders them as text or pretty-printed JSON.
 * interactionStats stays null until assigned, while interactions starts as an empty linked list.
 */
package com.obvitia.android.loco.common.models;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.obvitia.android.loco.common.CommonUtils;

import java.util.LinkedList;
import java.util.List;

public class AppUser extends BaseLocations{

	private static final long serialVersionUID = 1L;

	@Expose
	public String userid;
	@Expose
	public String username;
	
	@Expose
	public AppToken appToken;
	@Expose
	public InteractionStats interactionStats = null;
	
	@Expose
	public FacebookUser facebookUser;
	
	@Expose
	public List<Interaction> interactions = new LinkedList<Interaction>();
	
	public AppUser(){}
	
	public String toString(){
		return "AppUser ["
				+"userid=" + userid 
				+", username=" + username 
				+", appToken="+appToken
				+", interactionStats="+interactionStats
				+", facebookUser="+facebookUser
				+", interactions="+interactions
				+", latlng="+super.getLatLng()
				+"]";
	}
	
	public String toJsonString(){
		Gson gson = CommonUtils.getGsonWithPrettyPrinting();
		return "" + gson.toJson(this); 
	}
}
