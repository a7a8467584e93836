/*
 * Keeps POI metadata in a LinkedHashMap keyed by oid, with a parallel array of oids in insertion
 * order so that entries can be read by position as well as by id. Every add rebuilds that array
 * from the map. clear drops both, then recreates an empty map, and the array stays null until the
 * next add.
 */
package com.obvitia.android.loco.common.models;

import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class SnPoiMetaList implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private static final String TAG = "SnPoiMetaList";
	
	/**
	 * Adding a POI whose oid is already a key replaces its value but keeps its original position,
	 * so indexes of the other entries do not shift.
	 */
	public Map<String, SnPoiMeta> poiDataList = null;
	public String poiDataIds[] = null;
	
	public SnPoiMetaList() {
		checkInitPoiList();
	}

	public void clear() {
		poiDataList = null;
		poiDataIds = null;
		checkInitPoiList();
	}
	
	public boolean isEmpty() {
		if (poiDataList != null) {
			return poiDataList.size() == 0 ? true : false;
		}
		return true;
	}

	private void checkInitPoiList() {
		if (poiDataList == null)
			poiDataList = new LinkedHashMap<String, SnPoiMeta>();
	}
	
	// rebuilds the index -> id lookup in insertion order
	private void reInitPoiIds() {
		checkInitPoiList();
		if (poiDataList.size() == 0) return;
		int ind=0;
		poiDataIds = new String[poiDataList.size()];
		for (Map.Entry<String, SnPoiMeta> entry : poiDataList.entrySet()) {
			SnPoiMeta thisValue = entry.getValue();
			// The array takes each value's oid, not the map key. For addPoi these are the same,
			// but for addPoiList an entry's position only maps back to it when its key equals its
			// oid.
			poiDataIds[ind] = thisValue.oid;
			ind++;
		}
		
	}

	public void addPoiList(Map<String, SnPoiMeta> poiList) {
		checkInitPoiList();
		poiDataList.putAll(poiList);
		reInitPoiIds();
	}
	
	public void addPoi(SnPoiMeta poi) {
		checkInitPoiList();
		poiDataList.put(poi.oid, poi);
		reInitPoiIds();
	}
	
	public String getPoiId(int index) {
		String poiId = "";
		checkInitPoiList();
		// An index past the end, or no array yet (after construction or clear), returns the empty
		// string instead of throwing.
		if (poiDataIds == null || index >= poiDataIds.length) {
			return poiId;
		}
		poiId = poiDataIds[index];
		return poiId;
	}

	public SnPoiMeta getPoi(int index) {
		SnPoiMeta poi = null;
		checkInitPoiList();
		if (poiDataIds == null || index >= poiDataIds.length) {
			return poi;
		}
		poi = poiDataList.get(poiDataIds[index]);
		return poi;
	}

	public SnPoiMeta getPoi(String poiId) {
		checkInitPoiList();
		if (poiDataList.containsKey(poiId)) {
			return poiDataList.get(poiId);
		}else {
			return null;
		}
	}

	public int size() {
		checkInitPoiList();
		return poiDataList.size();
	}

	@Override
	public String toString() {
		return "SnPoiMetaList [" + ", poiDataIds=" + Arrays.toString(poiDataIds)
				+ ", poiDataList=" + poiDataList + "]";
	}


}
