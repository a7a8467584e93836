/*
 * Keeps interactions in insertion order, keyed by oid, and beside them an array of ids so items
 * can be fetched by position. Each add rebuilds that array from the map, and the index getters
 * read through it, so both views match after every add.
 */
package com.obvitia.android.loco.common.models;

import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class InteractionList implements Serializable {
	private static final long serialVersionUID = 1L;
	@SuppressWarnings("unused")
	private static final String TAG = InteractionList.class.getSimpleName();
	
	//attributes
	public Map<String, Interaction> poiDataList = null;
	public String[] poiDataIds = null;

	public InteractionList() {
		checkInitPoiList();
	}
	
	public void clear() {
		poiDataList = null;
		poiDataIds = null;
		checkInitPoiList();
	}
	
	public boolean isEmpty() {
		return (poiDataList==null)||(poiDataList.size()==0);
	}
	
	private void checkInitPoiList() {
		if(poiDataList==null)
			poiDataList = new LinkedHashMap<String, Interaction>();
	}
	
	/**
	 * Returns early on an empty map, which leaves poiDataIds as it was.
	 */
	private void reInitPoiIds() {
		checkInitPoiList(); 
		if(poiDataList.size()==0)
			return;
		// - reset ids
		poiDataIds = new String[poiDataList.size()];
		int ind = 0;
		for (Interaction poi : poiDataList.values()) {
			poiDataIds[ind] = poi.oid;
			ind++;
		}
	}
		
	public void addPoiList(Map<String, Interaction> poiList) {
		checkInitPoiList();
		poiDataList.putAll(poiList);
		reInitPoiIds();
	}
	
	public void addPoi(Interaction poi) {
		checkInitPoiList();
		// An oid already present replaces its value but keeps its place: adding A, then B, then A
		// again leaves the ids as [A, B].
		poiDataList.put(poi.oid, poi);
		reInitPoiIds();
	}
	
	public String getPoiId(int index) {
		String poiId = "";
		checkInitPoiList();
		// Only the upper bound is checked; an index past the end gives an empty string.
		if(poiDataIds!=null && index < poiDataIds.length) {
			poiId = poiDataIds[index]; 
		}
		return poiId;
	}
	
	public Interaction getPoi(int index) {
		Interaction poi = null;
		checkInitPoiList();
		if(poiDataIds!=null && index < poiDataIds.length) {
			poi = poiDataList.get(poiDataIds[index]);
		}
		return poi;
	}
	
	public Interaction getPoi(String poiId) {
		checkInitPoiList();
		return poiDataList.containsKey(poiId)?poiDataList.get(poiId):null;
	}

	public int size() {
		checkInitPoiList();
		return poiDataList.size();
	}
	
	@Override
	public String toString() {
		return "InteractionList [, poiDataIds=" + Arrays.toString(poiDataIds)
				+ ", poiDataList=" + poiDataList + "]";
	}
}
