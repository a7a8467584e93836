/*
 * A map overlay item that also carries the data behind one map point: either an SnPoiMeta or an
 * Interaction, plus an id, tag, community id, extra data, a Google Maps Marker and a
 * current-location flag. getFilter and getItemImageUrl read from the SnPoiMeta first and fall back
 * to the Interaction, so the SnPoiMeta wins when both are set. The two getMarker methods let a
 * caller test many items for the one matching a picked object or a title. Each returns this item's
 * marker on a match and null otherwise.
 */
package com.obvitia.android.loco.common;

import android.util.Log;

import com.google.android.gms.maps.model.Marker;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;
import com.obvitia.android.loco.common.models.Interaction;
import com.obvitia.android.loco.common.models.SnPoiMeta;

public class MyOverlayItem extends OverlayItem {
	final String TAG = MyOverlayItem.class.getSimpleName();
	
	String id = "";
	String tag = "";
	/**
	 * Defaults to 0, unlike ListRowData, where the default is -1.
	 */
	int communityId;
	public String extraData = "";
	/**
	 * Set by the caller; both getMarker methods return this reference, and the text search reads
	 * its title.
	 */
	public Marker	marker = null;
	public boolean isCurrentLoc = false;
	public AppContext.FILTER FILTER = null;
	

	public SnPoiMeta mSnPoiMeta;
	public Interaction mInteraction;
	
	public MyOverlayItem(GeoPoint point, String title, String snippet) {
		super(point, title, snippet);
	}
	
	/**
	 * Returns null when neither model is set.
	 */
	public AppContext.FILTER getFilter(){
		AppContext.FILTER filter = null;
		if (mSnPoiMeta != null){
			filter = mSnPoiMeta.FILTER;
		}else if (mInteraction != null){
			filter = mInteraction.FILTER;
		}
		return filter;
	}
	
	public String getItemImageUrl() {
		// Passes true for isThumbnail, so the thumbnail variant is returned.
		return getItemImageUrl(true);
	}
	
	/**
	 * Returns an empty string when neither model is set; otherwise isThumbnail is passed through
	 * to the model's own getPoiImageUrl.
	 */
	public String getItemImageUrl(boolean isThumbnail) {
		
		String itemImgUrl = "";
		
		if (mSnPoiMeta != null) {
			itemImgUrl = mSnPoiMeta.getPoiImageUrl(isThumbnail);
		} else if (mInteraction != null) {
			itemImgUrl = mInteraction.getPoiImageUrl(isThumbnail);
		}
		
		return itemImgUrl;
	}


	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}


	public int getCommunityId() {
		return communityId;
	}

	public void setCommunityId(int communityId) {
		this.communityId = communityId;
	}

	public boolean isCurrentLoc() {
		return isCurrentLoc;
	}

	public void setIsCurrentLoc(boolean isCurrentLoc) {
		this.isCurrentLoc = isCurrentLoc;
	}
	
	
	/**
	 * Matches by oid, not by identity: the picked object must be the same kind as this item's
	 * model and have an equal oid. A null poi, or a poi of any other type, returns null. The
	 * picked object's oid is dereferenced, so it has to be non-null.
	 */
	public Marker getMarkerFromGivenPoi(Object poi) {
		Marker pickedMarker = null;
		
		if (poi != null) {
			SnPoiMeta pickedSnPoiMeta = null;
			Interaction pickedInteraction = null;
			if (poi instanceof SnPoiMeta) {
				pickedSnPoiMeta = (SnPoiMeta) poi;
				pickedInteraction = null;
			} else if (poi instanceof Interaction) {
				pickedInteraction = (Interaction) poi;
				pickedSnPoiMeta = null;
			}
			
			if (AppContext.isDebugMode()) Log.d(TAG, "pickedSnPoiMeta: " + pickedSnPoiMeta + " | pickedInteraction:" + pickedInteraction);
			// Only one of the two picked variables can be non-null, so at most one branch can
			// match.
			if (mSnPoiMeta != null 
					&& pickedSnPoiMeta != null 
					&& pickedSnPoiMeta.oid.equals(mSnPoiMeta.oid)) {
				if (AppContext.isDebugMode()) Log.d(TAG, "found it!!! marker: " + marker);
				pickedMarker = marker;
			} 
			else if (mInteraction != null 
					&& pickedInteraction != null 
					&& pickedInteraction.oid.equals(mInteraction.oid)) {
				
				if (AppContext.isDebugMode()) Log.d(TAG, "found it!!! marker: " + marker);
				pickedMarker = marker;
			} 
			
		}
		
		
		return pickedMarker;
	}
	
	/**
	 * Matches when searchTxt equals the marker title, ignoring case; for example, "cafe" matches
	 * the title "Cafe". Both searchTxt and marker are dereferenced before any check, so they must
	 * be non-null.
	 */
	public Marker getMarkerFromGivenTextSearch(String searchTxt) {
		Marker pickedMarker = null;
		
		SnPoiMeta pickedSnPoiMeta = null;
		Interaction pickedInteraction = null;

		if (searchTxt.equalsIgnoreCase(marker.getTitle())){
			if (mSnPoiMeta != null) {
				pickedSnPoiMeta = mSnPoiMeta;
			} else if (mInteraction != null) {
				pickedInteraction = mInteraction;
			} 
		}
		
			
		if (AppContext.isDebugMode()) Log.d(TAG, "pickedSnPoiMeta: " + pickedSnPoiMeta + " | pickedInteraction:" + pickedInteraction);
		// The picked value is this item's own model, so the oid check compares the model's oid
		// with itself. It succeeds whenever the title matched, a model is set and that oid is
		// non-null.
		if (mSnPoiMeta != null 
				&& pickedSnPoiMeta != null 
				&& pickedSnPoiMeta.oid.equals(mSnPoiMeta.oid)) {
			if (AppContext.isDebugMode()) Log.d(TAG, "found it!!! marker: " + marker);
			pickedMarker = marker;
		} 
		else if (mInteraction != null 
				&& pickedInteraction != null 
				&& pickedInteraction.oid.equals(mInteraction.oid)) {
			
			if (AppContext.isDebugMode()) Log.d(TAG, "found it!!! marker: " + marker);
			pickedMarker = marker;
		} 
		
		
		
		return pickedMarker;
	}

	@Override
	public String toString() {
		return "MyOverlayItem [id=" + id + ", tag=" + tag + ", communityId="
				+ communityId + ", extraData=" + extraData + ", isCurrentLoc="
				+ isCurrentLoc + ", mSnPoiMeta=" + mSnPoiMeta
				+ ", mInteraction=" + mInteraction + "]";
	}

	
}
