/*
 * Keeps Facebook users in an insertion-ordered map keyed by user id, plus a parallel list of those
 * ids so users can be fetched by position. Every add rebuilds the id list from the map's keys, and
 * every accessor first makes sure the map exists. Lookups by position or id return "" or null
 * instead of throwing on a missing entry or out-of-range position.
 */
package com.obvitia.android.loco.common.models;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public class FacebookUserList implements Serializable{
	private static final String TAG = FacebookUserList.class
			.getSimpleName();
	private static final long serialVersionUID = 1L;

	public LinkedHashMap<String, FacebookUser> facebookUserList = null;     
	public LinkedList<String> facebookUserIds = null;
    
	public Hashtable extraData= new Hashtable();
	
	public FacebookUserList() {
		checkInitFacebookUserList();
	}
	
	public boolean containsLocDetails(){
		return false;
	}

	private void checkInitFacebookUserList(){
		if (facebookUserList==null){
			facebookUserList = new LinkedHashMap<String, FacebookUser>();
		}
	}
	
	/**
	 * When the map is empty the list is not touched, so it can stay null; the getters below handle
	 * that case.
	 */
	private void reInitFacebookUserIds(){
		checkInitFacebookUserList();
		
		if (facebookUserList.size()!=0){
			if (facebookUserIds!=null){
				facebookUserIds.clear();
			}else{
				facebookUserIds = new LinkedList<String>();
			}
			
			// The list holds the keys the users were stored under, so index lookups find them.
			facebookUserIds.addAll(facebookUserList.keySet());
		}
	}
	
    public void addFacebookUserList(LinkedHashMap<String, FacebookUser> fbUserList) {
    	checkInitFacebookUserList();
    	
    	facebookUserList.putAll(fbUserList);
    	reInitFacebookUserIds();
    }
    
    /**
     * Users are keyed by getId, so adding one with an existing id replaces it but keeps its
     * original position in the order.
     */
    public void addFacebookUser(FacebookUser fbUser) {
    	checkInitFacebookUserList();
    	
    	facebookUserList.put(fbUser.getId(), fbUser);
    	reInitFacebookUserIds();
    }
    
    /**
	 * Returns the user's id at the given position. 
	 * 
	 * @param index
	 * @return User's ID / String
	 */
	public String getFacebookUserId(int index){
		String poiId = "";
		
		checkInitFacebookUserList();
		if(facebookUserIds!=null){
			if (index < facebookUserIds.size()){
				poiId = facebookUserIds.get(index);
			}
		}
		return poiId;
	}

    /**
	 * Returns the FacebookUser at the given position. 
	 * 
	 * @param index
	 * @return FacebookUser 
	 */
	public FacebookUser getFacebookUser(int index){
		FacebookUser poi=null;
		checkInitFacebookUserList();
		if(facebookUserIds!=null){
			if (index < facebookUserIds.size()){
				poi = (FacebookUser) facebookUserList.get(facebookUserIds.get(index));
			}
		}
		return poi;
	}
	
	/**
	 * Looks up by id directly in the map, so it works even when the id list was never built.
	 */
	public FacebookUser getFacebookUser(String fbUserId){
		checkInitFacebookUserList();
		return (FacebookUser) facebookUserList.get(fbUserId);
	}
	
	/**
	 * Returns the first user, in insertion order, whose name equals the argument ignoring case; a
	 * null name throws, and no match gives null.
	 */
	public FacebookUser searchFacebookUser(String name){
		checkInitFacebookUserList();
		
		FacebookUser fbUser=null;
		for (FacebookUser fu : facebookUserList.values()) {
			if (name.equalsIgnoreCase(fu.getName())){
				fbUser = fu;
				break;
			}
		}
		return fbUser;
	}
	
	public int size(){
		checkInitFacebookUserList();
		return facebookUserList.size();
	}
 
	public String toString(){
		return "FacebookUserList ["
				+"facebookUserIds="+facebookUserIds
				+", facebookUserList="+facebookUserList
				+", extraData="+extraData
				+"]";
	}
}
